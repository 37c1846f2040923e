package os.simulation.gui.swing.internal;

import javax.swing.BoxLayout;

import os.simulation.Container;

/**
 * {@link Container} view implementation (parent version for child in row).
 *
 * @see ParentContainerComponent
 */
public class RowContainerComponent extends ParentContainerComponent
{
  public RowContainerComponent(Container container)
  {
    // X_AXIS places the children left to right in one row.
    super(container, BoxLayout.X_AXIS);
  }
}
