/*
 * Checks Container, which holds an ordered list of items and has a fixed layout chosen by its
 * factory method. Every change to the list is reported to property-change listeners, and readers
 * get copies that later changes leave alone. An item's container property and the container's list
 * are kept in step in both directions.
 */
package os.simulation;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ContainerTest {

    /**
     * A subclass that gives the filtering tests a second item type, so stream(Class) and
     * getItems(Class) can be told apart from the unfiltered readers.
     */
    public static class Apple extends Item {}

    @Test
    public void layoutsAndNames() {
        assertEquals(ContainerLayout.BOX, Container.box("Box").getLayout());
        assertEquals(ContainerLayout.CIRCLE, Container.circle("Ring").getLayout());
        var apple = new Apple();
        // The null among the factory's items is dropped, so only apple ends up in the list; with
        // no name given, the container is named "Container #" plus its ID.
        var row = Container.row(apple, null);
        assertEquals(ContainerLayout.ROW, row.getLayout());
        assertEquals("Container #" + row.getID(), row.getName());
        assertEquals(List.of(apple), row.getItems());
        var column = Container.column();
        // The layout can be read as a property but not changed: setting it or removing it throws,
        // and the items property refuses a value that is not items.
        assertEquals(ContainerLayout.COLUMN, column.getProperty(Container.PROPERTY_LAYOUT));
        assertThrows(IllegalArgumentException.class, () -> column.setProperty(Container.PROPERTY_LAYOUT, ContainerLayout.ROW));
        assertThrows(IllegalArgumentException.class, () -> column.removeProperty(Container.PROPERTY_LAYOUT));
        assertThrows(IllegalArgumentException.class, () -> column.setProperty(Container.PROPERTY_ITEMS, "x"));
    }

    @Test
    public void addRemoveSetAndClearReportTheirEvents() {
        var box = Container.box("Box");
        var events = new ArrayList<PropertyChangeEvent>();
        // The method reference collects the events in the order they fire, so the whole sequence
        // can be compared by property name.
        box.addPropertyChangeListener(events::add);
        var apple = new Apple();
        var item = new Item();

        box.addItem(apple);
        box.addItem(item);
        box.removeItem(apple);
        box.setItems(List.of(apple, item));
        // The items property also accepts an Item array, and removing it returns that same array.
        box.setProperty(Container.PROPERTY_ITEMS, new Item[] {item});
        assertArrayEquals(new Item[] {item}, (Item[]) box.removeProperty(Container.PROPERTY_ITEMS));
        box.setItems(apple);
        box.clearItems();

        var names = events.stream().map(PropertyChangeEvent::getPropertyName).toList();
        // Each add or remove fires "items" and then "items.add" or "items.remove"; every other
        // call fires a single "items", which makes 11 events for these 8 calls.
        assertEquals(List.of("items", "items.add", "items", "items.add", "items", "items.remove", "items", "items", "items", "items", "items"), names);
        // Event 1 is the add of apple and event 5 is its remove, and both carry apple as the new
        // value.
        assertSame(apple, events.get(1).getNewValue());
        assertSame(apple, events.get(5).getNewValue());
        assertEquals(0, box.countItems());
    }

    @Test
    public void readersGetSnapshotsAndFilterByType() {
        var apple = new Apple();
        var item = new Item();
        var box = Container.box("Box");
        box.setItems(apple, item);

        assertEquals(List.of(apple, item), box.getItems());
        assertEquals(List.of(apple), box.getItems(Apple.class));
        assertEquals(List.of(apple), box.stream(Apple.class).toList());
        assertEquals(2, box.stream(Item.class).count());
        assertThrows(IllegalArgumentException.class, () -> box.stream(null));

        // The array and the stream are taken before clearItems, and both still hold the two items
        // afterwards.
        var array = box.getItemArray();
        var stream = box.stream();
        box.clearItems();
        assertArrayEquals(new Item[] {apple, item}, array);
        assertEquals(2, stream.count());
        // After clearing, the items property reads as an empty list rather than null.
        assertEquals(List.of(), box.getProperty(Container.PROPERTY_ITEMS));
    }

    @Test
    public void anItemMovesBetweenContainers() {
        var kitchen = Container.box("Kitchen");
        var table = Container.circle("Table");
        var apple = new Apple();

        // Setting the item's container adds the item to that container's list, and setting it
        // again moves the item, taking it out of the first list.
        apple.setContainer(kitchen);
        assertEquals(List.of(apple), kitchen.getItems());
        apple.setContainer(table);
        assertEquals(List.of(), kitchen.getItems());
        assertEquals(List.of(apple), table.getItems());
        assertSame(table, apple.getContainer());
        // Removing the container property returns the old container and takes the item out of that
        // container's list.
        assertSame(table, apple.removeProperty(Item.PROPERTY_CONTAINER));
        assertEquals(0, table.countItems());
    }
}
