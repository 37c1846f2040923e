package os.simulation.gui.swing.internal;

import java.awt.Graphics2D;

import os.simulation.Item;

/**
 * {@link Item} view implementation.
 *
 * <p>Graphic representation consist of the following:</p>
 *
 * <ul>
 * <li>circle colored by {@link Item#getColor}</li>
 * <li>{@link Item#getName} centered top</li>
 * <li>{@link Item#getText} centered bottom</li>
 * </ul>
 */
public class ItemComponent extends SmallComponent<Item>
{
    public ItemComponent(Item item)
    {
        // SmallComponent fixes the size at 64 by 64 and repaints on name, color, text or active
        // changes.
        super(item);

        addAnnotationActions(item, true);
    }

    /**
     * The background is drawn first, so the name and text are painted over the oval.
     */
    @Override
    protected void draw(Graphics2D canvas, int x, int y, int width, int height)
    {
        drawOvalBackground(canvas, x, y, width, height, 16);

        drawTopText(canvas, x, y, width, height, 0, NAME_FONT, item.getName());
        drawBottomText(canvas, x, y, width, height, 0, TEXT_FONT, item.getText());
    }
}
