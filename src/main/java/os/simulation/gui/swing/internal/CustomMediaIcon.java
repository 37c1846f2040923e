package os.simulation.gui.swing.internal;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

import os.simulation.Color;

/**
 * Round media icons of size by size pixels: a colored disc with a half-transparent outline, plus a
 * glyph drawn by each subclass.
 */
public abstract class CustomMediaIcon implements Icon {

    protected static final Color PLAY_BACKGROUND = Color.fromPalette("G4");
    protected static final Color PAUSE_BACKGROUND = Color.fromPalette("Y4");
    protected static final Color STOP_BACKGROUND = Color.fromPalette("R4");

    protected static final Color OFF_BACKGROUND = Color.fromPalette("B4");

    protected static final Color ALL_FOREGROUND = Color.fromPalette("W");
    protected static final Color ALL_OUTLINE = Color.fromPalette("K");

    protected final int size;
    protected Color background;
    protected Color foreground;
    protected Color outline;

    public static class Play extends CustomMediaIcon {

        public Play(int size) {
            super(size, PLAY_BACKGROUND, ALL_FOREGROUND, ALL_OUTLINE);
        }

        @Override
        protected void paintForeground(Graphics2D canvas, int x, int y) {
            // paint the foreground triangle, pointing right inside the middle half of the icon
            int[] xs = {x + 1 + size / 4, x + 1 + size / 4, x + size - 1 - size / 4};
            int[] ys = {y + 1 + size / 4, y + size - 1 - size / 4, y + size / 2};
            canvas.setColor(foreground.toAwt());
            canvas.fillPolygon(xs, ys, 3);

            // paint the outline of the triangle
            canvas.setColor(outline.toAwt(128));
            canvas.drawPolygon(xs, ys, 3);
        }
    }

    public static class Pause extends CustomMediaIcon {

        public Pause(int size) {
            super(size, PAUSE_BACKGROUND, ALL_FOREGROUND, ALL_OUTLINE);
        }

        @Override
        protected void paintForeground(Graphics2D canvas, int x, int y) {
            // paint the two foreground bars
            canvas.setColor(foreground.toAwt());
            // Each bar is a sixth of size wide, and the gap between them keeps the disc's color.
            // E.g. size 24 has bars starting at x+7 and x+15, each 2 px wide.
            canvas.fillRect(x + 1 + size / 4, y + 1 + size / 4, size / 6 - 2, size / 2 - 2);
            canvas.fillRect(x + 1 + size / 4 + size / 3, y + 1 + size / 4, size / 6 - 2, size / 2 - 2);

            // paint the two sides
            canvas.setColor(outline.toAwt(128));
            canvas.drawRect(x + 1 + size / 4, y + 1 + size / 4, size / 6 - 2, size / 2 - 2);
            canvas.drawRect(x + 1 + size / 4 + size / 3, y + 1 + size / 4, size / 6 - 2, size / 2 - 2);
        }
    }

    public static class Stop extends CustomMediaIcon {

        public Stop(int size) {
            super(size, STOP_BACKGROUND, ALL_FOREGROUND, ALL_OUTLINE);
        }

        @Override
        protected void paintForeground(Graphics2D canvas, int x, int y) {
            // paint the foreground rectangle
            canvas.setColor(foreground.toAwt());
            // Fills the middle half of the icon and outlines the same square.
            canvas.fillRect(x + 1 + size / 4, y + 1 + size / 4, size / 2 - 2, size / 2 - 2);

            // paint the outline of the rectangle
            canvas.setColor(outline.toAwt(128));
            canvas.drawRect(x + 1 + size / 4, y + 1 + size / 4, size / 2 - 2, size / 2 - 2);
        }
    }

    public static class Off extends CustomMediaIcon {

        public Off(int size) {
            super(size, OFF_BACKGROUND, ALL_FOREGROUND, ALL_OUTLINE);
        }

        /**
         * The colored disc alone is the glyph.
         */
        @Override
        protected void paintForeground(Graphics2D canvas, int x, int y) {
            // no need to draw anything, background is enough
        }
    }

    public CustomMediaIcon(int size, Color background, Color foreground, Color outline) {
        this.size = size;
        this.background = background;
        this.foreground = foreground;
        this.outline = outline;
    }

    /**
     * Painting uses a copy, so the rendering hint and colors never leak into the caller's
     * graphics; the copy is disposed at the end.
     */
    @Override
    public void paintIcon(java.awt.Component component, Graphics graphics, int x, int y) {
        // create a copy of graphics to prevent side effects
        Graphics2D canvas = (Graphics2D) graphics.create();
        canvas.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // paint the background circle
        paintBackground(canvas, x, y);

        // paint the foreground icon
        paintForeground(canvas, x, y);

        // dispose the graphics object
        canvas.dispose();
    }

    protected void paintBackground(Graphics2D canvas, int x, int y) {
        // paint the background circle
        canvas.setColor(background.toAwt());
        // Inset by 1 px so the outline, which covers one pixel more than the given size, fits;
        // e.g. size 24 spans x+1 to x+23.
        canvas.fillOval(x + 1, y + 1, size - 2, size - 2);

        // paint the circle outline
        canvas.setColor(outline.toAwt(128));
        canvas.drawOval(x + 1, y + 1, size - 2, size - 2);
    }

    protected abstract void paintForeground(Graphics2D canvas, int x, int y);

    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public int getIconHeight() {
        return size;
    }
}
