/*
 * Passes the vertical BoxLayout axis to ParentContainerComponent to show a container's items.
 */
package os.simulation.gui.swing.internal;

import javax.swing.BoxLayout;

import os.simulation.Container;

public class ColumnContainerComponent extends ParentContainerComponent {
    public ColumnContainerComponent(Container container) {
        super(container, BoxLayout.Y_AXIS);
    }
}
