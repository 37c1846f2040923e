package os.simulation.gui.swing.internal;

import java.util.IdentityHashMap;
import java.util.Map;

import os.simulation.Container;
import os.simulation.Item;

/**
 * Keeps one component per item. Identity keys mean equal but distinct items get separate
 * components.
 */
public class ComponentFactory {
    protected static Map<Item, Component<?>> map = new IdentityHashMap<Item, Component<?>>();

    /**
     * A null item gives null, and a known item gets its existing component back. Thread is tested
     * before Container, so it takes precedence.
     */
    public static synchronized Component<?> createComponent(Item item) {
        if (item == null) return null;

        // if an object is already created for the item, return it
        if (map.containsKey(item)) return map.get(item);

        // create a swing component for an item
        Component<?> component = null;

        if (item instanceof os.simulation.Thread thread) {
            component = new ThreadComponent(thread);
        }
        else if (item instanceof Container container) {
            switch (container.getLayout()) {
                case ROW:
                    component = new RowContainerComponent(container);
                    break;

                case COLUMN:
                    component = new ColumnContainerComponent(container);
                    break;

                case CIRCLE:
                    component = new CircleContainerComponent(container);
                    break;

                // Any other layout falls back to the flowing box.
                default:
                    component = new BoxContainerComponent(container);
            }
        }

        if (component == null) {
            // Items that are neither threads nor containers get the generic component.
            component = new ItemComponent(item);
        }

        // register the component with the item
        map.put(item, component);

        // ask the component to register the listeners
        component.registerListeners();

        // return the component
        return component;
    }
    
    /**
     * Drops the item from the map and stops listening to it; the component is returned to the
     * caller.
     */
    public static synchronized Component<?> destroyComponent(Item item) {
        Component<?> component = map.remove(item);
        component.unregisterListeners();
        return component;
    }
}
