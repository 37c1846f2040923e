/*
 * Puts the first child at the center and spreads the rest evenly on a true circle.
 */
package os.simulation.gui.swing.internal;

import os.simulation.Container;

public class CircleContainerComponent extends LargeComponent {
    public CircleContainerComponent(Container container) {
        super(container);
        setLayout(new CircleLayout(-1, true, true));
    }
}
