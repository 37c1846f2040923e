package os.simulation.gui.swing.internal;

import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;

import os.simulation.Container;

/**
 * {@link Container} view implementation (large version).
 *
 * <p>Graphic representation consist of the following:</p>
 *
 * <ul>
 * <li>rectangle colored by {@link Container#getColor}</li>
 * <li>{@link Container#getName} top</li>
 * <li>{@link Container#getText} right top</li>
 * </ul>
 */
public class LargeComponent extends ContainerComponent
{
  protected final static Font NAME_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 16);
  protected final static Font TEXT_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 16);

  public LargeComponent(Container container)
  {
    super(container, true);

    registerHandler(propertyChangeHandler, "name", "color", "text", "active");

    // The 40-pixel top inset keeps children placed by the layout clear of the name and text drawn
    // at the top.
    setBorder(BorderFactory.createEmptyBorder(40, 8, 8, 8));
  }

  /**
   * Field initializers run after super() returns, so this is set before the constructor body
   * passes it to registerHandler.
   */
  protected Runnable propertyChangeHandler = () -> repaint();

  @Override
  protected void draw(Graphics2D canvas, int x, int y, int width, int height)
  {
    drawRectBackground(canvas, x, y, width, height, 4);
    drawTopText(canvas, x, y, width, height, 16, NAME_FONT, item.getName());
    drawTopRightText(canvas, x, y, width, height, 16, 16, TEXT_FONT, item.getText());
  }
}
