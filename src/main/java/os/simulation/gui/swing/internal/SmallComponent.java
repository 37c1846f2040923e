package os.simulation.gui.swing.internal;

import java.awt.Dimension;
import java.awt.Font;

import os.simulation.Item;

/**
 * Small fixed-size {@link Item} view implementation.
 *
 * <p>Repaints when the name, color, text or active property of the item changes.</p>
 *
 * @param <T> {@link Item} subclass
 */
public class SmallComponent<T extends Item> extends Component<T>
{
  protected final static Dimension DIMENSION = new Dimension(64, 64);
  protected final static Font NAME_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
  protected final static Font TEXT_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 9);

  public SmallComponent(T item)
  {
    super(item, true);

    // Equal minimum, preferred and maximum sizes stop box layouts from stretching or shrinking the
    // view.
    setMinimumSize(DIMENSION);
    setPreferredSize(DIMENSION);
    setMaximumSize(DIMENSION);

    registerHandler(propertyChangeHandler, "name", "color", "text", "active");
  }

  /**
   * This is set before the constructor body runs, so registerHandler never sees null.
   */
  protected Runnable propertyChangeHandler = () -> repaint();
}
