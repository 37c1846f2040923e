/*
 * Paints each media icon at 48 pixels into an image and counts or samples pixel colours, checking
 * the disc and glyph drawn for play, pause, stop and off.
 */
package os.simulation.gui.swing.internal;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import javax.swing.Icon;

import org.junit.jupiter.api.Test;

public class CustomMediaIconTest {

    private static BufferedImage paint(Icon icon) {
        var image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        var graphics = image.createGraphics();
        // The icon is painted with no component, at the image origin.
        icon.paintIcon(null, graphics, 0, 0);
        graphics.dispose();
        return image;
    }

    /**
     * Counts the pixels of the given colour in the middle half of the icon, inside the disc.
     */
    private static int countInside(Icon icon, java.awt.Color color) {
        var image = paint(icon);
        int count = 0;
        for (int x = 12; x < 36; x++) {
            for (int y = 12; y < 36; y++) {
                // Alpha is masked off on both sides so only RGB is compared; the window covers 24
                // by 24, or 576, pixels.
                if ((image.getRGB(x, y) & 0xFFFFFF) == (color.getRGB() & 0xFFFFFF)) count++;
            }
        }
        return count;
    }

    @Test
    public void eachIconIsAColouredDiscWithItsGlyph() {
        var white = CustomMediaIcon.ALL_FOREGROUND.toAwt();
        var play = new CustomMediaIcon.Play(48);
        assertEquals(48, play.getIconWidth());
        assertEquals(48, play.getIconHeight());
        assertTrue(countInside(play, white) > 50);
        assertTrue(countInside(new CustomMediaIcon.Pause(48), white) > 50);
        assertTrue(countInside(new CustomMediaIcon.Stop(48), white) > 50);
        // Off draws no foreground glyph, and over 400 of the 576 middle pixels carry its own
        // background colour.
        assertEquals(0, countInside(new CustomMediaIcon.Off(48), white));
        assertTrue(countInside(new CustomMediaIcon.Off(48), CustomMediaIcon.OFF_BACKGROUND.toAwt()) > 400);

        // The triangle points right: its left half holds more of the glyph than its right half.
        var image = paint(play);
        // (16, 24) lies left of centre on the middle row, (34, 16) in the upper right, away from a
        // right-pointing glyph.
        assertEquals(white.getRGB() & 0xFFFFFF, image.getRGB(16, 24) & 0xFFFFFF);
        assertNotEquals(white.getRGB() & 0xFFFFFF, image.getRGB(34, 16) & 0xFFFFFF);
    }

    @Test
    public void pauseFillsTwoBarsWithAGapBetween() {
        var white = CustomMediaIcon.ALL_FOREGROUND.toAwt().getRGB() & 0xFFFFFF;
        var image = paint(new CustomMediaIcon.Pause(48));
        // x 16 and x 32 fall in the two bars and x 24 in the gap, all on the middle row.
        assertEquals(white, image.getRGB(16, 24) & 0xFFFFFF);
        assertEquals(white, image.getRGB(32, 24) & 0xFFFFFF);
        assertNotEquals(white, image.getRGB(24, 24) & 0xFFFFFF);
    }
}
