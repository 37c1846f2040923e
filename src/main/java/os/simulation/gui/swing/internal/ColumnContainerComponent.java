package os.simulation.gui.swing.internal;

import os.simulation.Container;

public class ColumnContainerComponent extends ParentContainerComponent {
    public ColumnContainerComponent(Container container) {
        super(container, 1);
    }
}
