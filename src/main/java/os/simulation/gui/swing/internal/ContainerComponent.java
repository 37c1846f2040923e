package os.simulation.gui.swing.internal;

import java.awt.Dimension;

import os.simulation.Container;
import os.simulation.Item;

public abstract class ContainerComponent extends Component<Container> {
    /**
     * A shared instance, set as both minimum and preferred size.
     */
    protected static final Dimension DIMENSION = new Dimension(128, 128);

    public ContainerComponent(Container container, boolean customDrawing) {
        super(container, customDrawing);

        setMinimumSize(DIMENSION);
        setPreferredSize(DIMENSION);
        // The handler field is initialized before this constructor body runs, so a non-null
        // handler is registered. Any "items" change rebuilds the children.
        registerHandler(childrenChangeHandler, "items");
    }

    // -----------------------------------------
    // UPDATE RELATED HANDLERS
    //------------------------------------------
    protected Runnable childrenChangeHandler = () -> {
        // clear all component
        removeAll();

        // add each item as component
        // Children come from the factory, so an item already shown reuses its component, and add()
        // moves it here from any previous parent.
        for (Item child : item.getItemArray()) {
            add(ComponentFactory.createComponent(child));
        }

        // update visually
        revalidate();
        repaint();
    };
}
