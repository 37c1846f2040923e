/*
 * Item that holds an ordered list of child items, with a layout fixed by whichever factory built
 * it. box and circle make named, empty containers, while row and column make unnamed ones that
 * hold the given items. Every change to the list happens while synchronized on the list itself and
 * fires an items property change once the lock is released. Readers return copies, so callers can
 * iterate without holding the lock. The generic property methods expose layout as read-only and
 * items as replaceable.
 */
package os.simulation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

public class Container extends Item {

    private final ContainerLayout layout;

    public static final String PROPERTY_LAYOUT = "layout";
    public static final String PROPERTY_ITEMS = "items";

    /**
     * The items field initializer has already run when this body starts, so setItems here fills
     * the list and fires its first change event during construction.
     */
    private Container(
            ContainerLayout layout,
            String name,
            Item... items
    ) {
        this.setName(name);
        this.layout = layout;
        this.setItems(items);
    }

    public static Container box(String name) {
        return new Container(ContainerLayout.BOX, name);
    }

    public static Container circle(String name) {
        return new Container(ContainerLayout.CIRCLE, name);
    }

    public static Container row(Item... items) {
        return new Container(ContainerLayout.ROW, null, items);
    }

    public static Container column(Item... items) {
        return new Container(ContainerLayout.COLUMN, null, items);
    }

    /**
     * A null name becomes "Container #" followed by getID, for example "Container #5" when the ID
     * is 5.
     */
    @Override
    public void setName(String newValue) {
        if (newValue == null) {
            newValue = "Container #" + this.getID();
        }
        super.setName(newValue);
    }

    /**
     * These overrides narrow the return type so that chained calls keep returning Container.
     */
    @Override
    public Container name(String newValue) {
        this.setName(newValue);
        return this;
    }

    @Override
    public Container color(Color newValue) {
        this.setColor(newValue);
        return this;
    }

    @Override
    public Container text(String newValue) {
        this.setText(newValue);
        return this;
    }

    @Override
    public Container active(boolean newValue) {
        this.setActive(newValue);
        return this;
    }

    public ContainerLayout getLayout() {
        return this.layout;
    }

    @Override
    public Object getProperty(String name) {
        if (Container.PROPERTY_LAYOUT.equals(name)) {
            return this.getLayout();
        }
        if (Container.PROPERTY_ITEMS.equals(name)) {
            return this.getItems();
        }
        return super.getProperty(name);
    }

    /**
     * items accepts null to clear the list or an Item[] to replace it; lists and other types are
     * rejected, as is any write to layout.
     */
    @Override
    public void setProperty(String name, Object newValue) {
        if (Container.PROPERTY_LAYOUT.equals(name)) {
            throw new IllegalArgumentException("name: " + name);
        }
        if (Container.PROPERTY_ITEMS.equals(name)) {
            if (newValue == null) {
                this.clearItems();
            } else if (newValue instanceof Item[]) {
                this.setItems((Item[]) newValue);
            } else {
                throw new IllegalArgumentException("name: " + name + ", value: " + newValue);
            }
            return;
        }
        super.setProperty(name, newValue);
    }

    /**
     * Returns the array taken before clearing, so the caller keeps the removed items.
     */
    @Override
    public Object removeProperty(String name) {
        if (Container.PROPERTY_LAYOUT.equals(name)) {
            throw new IllegalArgumentException("name: " + name);
        }
        if (Container.PROPERTY_ITEMS.equals(name)) {
            var oldValue = this.getItemArray();
            this.clearItems();
            return oldValue;
        }
        return super.removeProperty(name);
    }

    protected static final Item[] EMPTY_ITEM_ARRAY = new Item[0];
    /**
     * The list doubles as the lock for every access in this class, so subclasses touching it must
     * synchronize on it too, and it must never be reassigned.
     */
    protected List<Item> items = new ArrayList<>();

    public void clearItems() {
        synchronized (this.items) {
            this.items.clear();
        }
        // Both values passed are null, so listeners learn only that something changed and must
        // read the items again.
        this.firePropertyChange(Container.PROPERTY_ITEMS, null, null);
    }

    /**
     * Replaces the whole list and drops null entries but keeps duplicates, so setItems(a, null, a)
     * leaves [a, a].
     */
    public void setItems(Item... items) {

        synchronized (this.items) {

            this.items.clear();

            for (var item: items) {
                if (item == null) {
                    continue;
                }

                this.items.add(item);
            }
        }

        this.firePropertyChange(Container.PROPERTY_ITEMS, null, null);
    }

    public void setItems(Iterable<Item> items) {

        synchronized (this.items) {

            this.items.clear();

            for (var item : items) {
                if (item == null) {
                    continue;
                }
                this.items.add(item);
            }
        }

        this.firePropertyChange(Container.PROPERTY_ITEMS, null, null);
    }

    /**
     * A null item is ignored and fires no event. Otherwise the general items event fires first,
     * then items.add carrying the added item.
     */
    public void addItem(Item item) {
        if (item == null) {
            return;
        }

        synchronized (this.items) {
            this.items.add(item);
        }

        this.firePropertyChange(Container.PROPERTY_ITEMS, null, null);

        this.firePropertyChange(Container.PROPERTY_ITEMS + ".add", null, item);
    }

    /**
     * List.remove drops only the first equal entry, and both events fire even when the item was
     * not in the list.
     */
    public void removeItem(Item item) {
        if (item == null) {
            return;
        }

        synchronized (this.items) {
            this.items.remove(item);
        }

        this.firePropertyChange(Container.PROPERTY_ITEMS, null, null);

        this.firePropertyChange(Container.PROPERTY_ITEMS + ".remove", null, item);
    }

    public Item[] getItemArray() {

        synchronized (this.items) {

            return this.items.toArray(new Item[this.items.size()]);
        }
    }

    public List<Item> getItems() {
        var result = new ArrayList<Item>();

        synchronized (this.items) {

            for (var item : this.items) {
                result.add(item);
            }

            return result;
        }
    }

    /**
     * Matching uses isAssignableFrom on the runtime class, so subclasses of type are included.
     */
    public <T extends Item> List<T> getItems(Class<T> type) {
        var result = new ArrayList<T>();

        synchronized (this.items) {

            for (var item : this.items) {
                if (type.isAssignableFrom(item.getClass())) {
                    result.add(type.cast(item));
                }
            }

            return result;
        }
    }

    public int countItems() {
        synchronized (this.items) {
            return this.items.size();
        }
    }

    /**
     * Streams a snapshot, so later changes to the container do not affect the stream.
     */
    public Stream<Item> stream()
    {
        return Arrays.stream(this.getItemArray());
    }

    /**
     * The list is copied under the lock and the stream runs over the copy; a null type is rejected
     * up front.
     */
    public <T extends Item> Stream<T> stream(Class<T> type)
    {
        if (type == null) {
            throw new IllegalArgumentException();
        }

        synchronized (this.items) {

            List<T> items = new ArrayList<>();

            for (var item : this.items) {
                if (type.isAssignableFrom(item.getClass())) {
                    items.add(type.cast(item));
                }
            }

            return items.stream();
        }
    }
}
