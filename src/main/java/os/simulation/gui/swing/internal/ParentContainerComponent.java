package os.simulation.gui.swing.internal;

import javax.swing.BoxLayout;

import os.simulation.Container;

/**
 * {@link Container} view implementation (parent version).
 *
 * <p>Children are laid out in a {@link BoxLayout} along the given axis.</p>
 */
public class ParentContainerComponent extends ContainerComponent
{
  public ParentContainerComponent(Container container, int axis)
  {
    super(container, false);

    // BoxLayout is bound to this component, and axis must be a BoxLayout axis constant.
    setLayout(new BoxLayout(this, axis));
  }
}
