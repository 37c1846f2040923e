/*
 * Checks Item, whose fluent setters and setProperty each fire one property-change event. The
 * built-in properties check their names and value types, and any other name stores a custom value.
 * updateProperty seeds a missing value before updating it, and IDs are counted separately for each
 * class.
 */
package os.simulation;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ItemTest {

    public static class Apple extends Item {}

    public static class Pear extends Item {}

    /**
     * Attaches a listener that appends every event to the returned list, so a test can read back
     * the events in the order they fired.
     */
    private static List<PropertyChangeEvent> record(Item item) {
        var events = new ArrayList<PropertyChangeEvent>();
        item.addPropertyChangeListener(events::add);
        return events;
    }

    @Test
    public void everyChangeIsReported() {
        var item = new Item();
        var events = record(item);
        var box = Container.box("Box");

        // The chained setters return the item, and together with setContainer and a custom
        // property they give six events in call order, the custom one named after its key.
        item.name("Apple").text("red").color(Color.WHITE).active(false);
        item.setContainer(box);
        item.setProperty("weight", 120);

        var names = events.stream().map(PropertyChangeEvent::getPropertyName).toList();
        assertEquals(List.of("name", "text", "color", "active", "container", "weight"), names);
        assertEquals(120, events.get(5).getNewValue());
        assertEquals("Apple", item.getProperty(Item.PROPERTY_NAME));
        assertEquals(false, item.getProperty(Item.PROPERTY_ACTIVE));
        assertSame(box, item.getProperty(Item.PROPERTY_CONTAINER));
        assertEquals(120, item.getProperty("weight"));
        // A property that was never set reads as null instead of throwing.
        assertNull(item.getProperty("absent"));

        // A listener for one property hears only that one.
        var texts = new ArrayList<PropertyChangeEvent>();
        item.addPropertyChangeListener(Item.PROPERTY_TEXT, texts::add);
        // A non-string name is stored in its string form, so 7 becomes "7"; that change does not
        // reach the text-only listener, so texts gets just the one event, whose old value is the
        // earlier "red".
        item.setProperty(Item.PROPERTY_NAME, 7);
        item.setProperty(Item.PROPERTY_TEXT, "green");
        assertEquals("7", item.getName());
        assertEquals(1, texts.size());
        assertEquals("red", texts.get(0).getOldValue());
    }

    @Test
    public void propertiesCheckTheirNamesAndTypes() {
        var item = new Item();
        // ID and unique ID are read-only, color needs a Color, active refuses null and container
        // refuses anything that is not a container.
        assertThrows(IllegalArgumentException.class, () -> item.setProperty(Item.PROPERTY_ID, 3));
        assertThrows(IllegalArgumentException.class, () -> item.setProperty(Item.PROPERTY_UNIQUE_ID, 3));
        assertThrows(IllegalArgumentException.class, () -> item.removeProperty(Item.PROPERTY_ID));
        assertThrows(IllegalArgumentException.class, () -> item.setProperty(Item.PROPERTY_COLOR, "red"));
        assertThrows(IllegalArgumentException.class, () -> item.setProperty(Item.PROPERTY_ACTIVE, null));
        assertThrows(IllegalArgumentException.class, () -> item.setProperty(Item.PROPERTY_CONTAINER, "box"));
        assertEquals(item.getID(), item.getProperty(Item.PROPERTY_ID));
        // The unique ID is the JVM identity hash of the item.
        assertEquals(System.identityHashCode(item), item.getProperty(Item.PROPERTY_UNIQUE_ID));

        item.name("Apple").color(Color.BLACK);
        item.setProperty("weight", 120);
        // removeProperty returns the previous value and resets the property: name goes to null and
        // active goes to false, after reporting the true it held by default.
        assertEquals("Apple", item.removeProperty(Item.PROPERTY_NAME));
        assertNull(item.getName());
        assertEquals(Color.BLACK, item.removeProperty(Item.PROPERTY_COLOR));
        assertEquals(true, item.removeProperty(Item.PROPERTY_ACTIVE));
        assertFalse(item.isActive());
        assertEquals(120, item.removeProperty("weight"));
        assertNull(item.getProperty("weight"));
    }

    @Test
    public void updatePropertyStartsWithTheInitialValue() {
        var item = new Item();
        // With "count" missing, the initial 1 is stored; the next call applies the function to get
        // 2, and the supplier form gets 3 because its supplier is not used once a value exists.
        assertEquals(1, item.<Integer>updateProperty("count", 1, v -> v + 1));
        assertEquals(2, item.<Integer>updateProperty("count", 1, v -> v + 1));
        assertEquals(3, item.<Integer>updateProperty("count", () -> 1, v -> v + 1));
        assertEquals(3, item.getProperty("count"));
        assertEquals("a", item.<String>updateProperty("letters", () -> "a", v -> v + "b"));
        assertEquals("ab", item.<String>updateProperty("letters", () -> "a", v -> v + "b"));
    }

    @Test
    public void eachClassNumbersItsOwnItems() {
        var apple = new Apple();
        var pear = new Pear();
        var secondApple = new Apple();
        // Each class counts on its own: the first Apple and the first Pear both get 0, and the
        // second Apple gets 1.
        assertEquals(0, apple.getID());
        assertEquals(0, pear.getID());
        assertEquals(1, secondApple.getID());
        // Items refuse to be cloned.
        assertThrows(CloneNotSupportedException.class, () -> apple.clone());
    }
}
