/*
 * Lays a container's items out centered in wrapping rows, with 4-pixel gaps between them.
 */
package os.simulation.gui.swing.internal;

import java.awt.FlowLayout;

import os.simulation.Container;

public class BoxContainerComponent extends LargeComponent {
    public BoxContainerComponent(Container container) {
        super(container);
        setLayout(new FlowLayout(FlowLayout.CENTER, 4, 4));
    }
}
