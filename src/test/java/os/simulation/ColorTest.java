/*
 * Checks Color's conversions and arithmetic against exact expected values. It covers palette
 * codes, hex strings and web or X11 names, and round trips between RGB, HSL, HSV and CMYK across
 * all six hue sectors. It also covers grays, several lightness measures, brightening, darkening,
 * blends in RGB and HSL, and the AWT and string outputs. assertRgb compares a colour's RGB
 * components, each in 0 to 1, within 1e-9, and names the colour in the failure message.
 */
package os.simulation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class ColorTest {

    private static void assertRgb(double r, double g, double b, Color color) {
        var rgb = color.toRgb();
        assertArrayEquals(new double[] {r, g, b}, rgb, 1e-9, color.toString());
    }

    @Test
    public void paletteCodes() {
        // The same code yields the same instance, so palette colours are cached.
        assertSame(Color.fromPalette("R8"), Color.fromPalette("R8"));
        assertEquals(Color.fromPalette("G").toHex(), Color.fromPalette("G5/10").toHex());
        // A percent part of 80 matches an HSL blend with weight 0.2 on gray and 0.8 on the base
        // colour.
        assertEquals(Color.hslBlend(Color.GRAY, Color.fromPalette("G"), 0.2).toHex(), Color.fromPalette("G5/10%80/100").toHex());
        assertEquals("#FFFFFF", Color.fromPalette("R10").toHex());
        assertEquals("#000000", Color.fromPalette("B0").toHex());
        assertEquals(Color.GRAY.toHex(), Color.fromPalette("Y%0").toHex());
        // Lightness 0.75 is half way from the base colour to white.
        assertEquals(Color.rgbBlend(Color.fromPalette("B"), Color.WHITE, 0.5).toHex(), Color.fromPalette("B75/100").toHex());
        assertThrows(IllegalArgumentException.class, () -> Color.fromPalette("Q5"));
        // A percent sign with no number after it is rejected.
        assertThrows(IllegalArgumentException.class, () -> Color.fromPalette("R5%"));
    }

    @Test
    public void hexAndNames() {
        assertEquals("#FF8000", Color.fromHex("#ff8000").toHex());
        // Three hex digits expand by doubling each one, so F80 becomes FF8800; the leading # is
        // optional.
        assertEquals("#FF8800", Color.fromHex("F80").toHex());
        assertEquals("#FF8800", Color.fromString("#F80").toHex());
        assertThrows(IllegalArgumentException.class, () -> Color.fromHex("#12"));
        assertThrows(IllegalArgumentException.class, () -> Color.fromHex(null));

        assertEquals("#FF69B4", Color.fromWeb("HotPink").toHex());
        // Web and X11 disagree on Gray, 808080 against BEBEBE, and names must match case exactly.
        assertEquals("#808080", Color.fromWeb("Gray").toHex());
        assertEquals("#BEBEBE", Color.fromX11("Gray").toHex());
        assertEquals("#FF69B4", Color.fromX11("HotPink").toHex());
        assertThrows(IllegalArgumentException.class, () -> Color.fromWeb("hotpink"));
        assertThrows(IllegalArgumentException.class, () -> Color.fromX11("NoSuchColour"));
    }

    @Test
    public void colourSpacesInAndOut() {
        // Hue 30 at full saturation and lightness 0.5 has max 1 and min 0, with green half way
        // between: (1, 0.5, 0).
        var orange = Color.fromHsl(30, 1, 0.5);
        assertRgb(1, 0.5, 0, orange);
        assertArrayEquals(new double[] {30, 1, 0.5}, Color.fromRgb(1, 0.5, 0).toHsl(), 1e-9);
        assertArrayEquals(new double[] {30, 1, 1}, orange.toHsv(), 1e-9);
        // K = 1 - max = 0, and each of C, M and Y is 1 minus its channel, giving (0, 0.5, 1, 0).
        assertArrayEquals(new double[] {0, 0.5, 1, 0}, orange.toCmyk(), 1e-9);
        assertRgb(1, 0.5, 0, Color.fromHsv(30, 1, 1));
        assertRgb(1, 0.5, 0, Color.fromCmyk(0, 0.5, 1, 0));
        // Hue 390 wraps to 30, and value 0.5 halves the orange: (0.5, 0.25, 0).
        assertRgb(0.5, 0.25, 0, Color.fromHsv(390, 1, 0.5));
        // Black gives K = 1, with C, M and Y all 0.
        assertArrayEquals(new double[] {0, 0, 0, 1}, Color.BLACK.toCmyk(), 1e-9);

        // Each sector of the hue circle.
        assertRgb(0.5, 1, 0, Color.fromHsl(90, 1, 0.5));
        assertRgb(0, 1, 0.5, Color.fromHsl(150, 1, 0.5));
        assertRgb(0, 0.5, 1, Color.fromHsl(210, 1, 0.5));
        assertRgb(0.5, 0, 1, Color.fromHsl(270, 1, 0.5));
        assertRgb(1, 0, 0.5, Color.fromHsl(330, 1, 0.5));
        assertEquals(330, Color.fromRgb(1, 0, 0.5).getHue(), 1e-9);
        assertEquals(210, Color.fromRgb(0, 0.5, 1).getHue(), 1e-9);

        // Grays carry no hue.
        assertFalse(Color.fromHsl(120, 0, 0.3).hasHue());
        assertFalse(Color.fromRgb(0.3, 0.3, 0.3).hasHue());
        assertTrue(Color.fromRgb(1, 1, 1).isBlackOrWhite());
        assertRgb(0.25, 0.25, 0.25, Color.fromGrayscale(0.25));
        // Gray levels above 1 are clamped, giving the WHITE constant itself.
        assertSame(Color.WHITE, Color.fromGrayscale(2));
    }

    @Test
    public void lightnessFigures() {
        assertEquals(1, Color.WHITE.getW3cLightness(), 1e-9);
        assertEquals(0, Color.BLACK.getW3cLightness(), 1e-9);
        // Pure blue contributes only its weight of 0.114 in the W3C brightness formula.
        assertEquals(0.114, Color.fromRgb(0, 0, 1).getW3cLightness(), 1e-9);
        assertEquals(1, Color.WHITE.getPerceivedLightness(), 1e-9);
        assertEquals(Math.sqrt(0.691), Color.fromRgb(0, 1, 0).getPerceivedLightness(), 1e-9);
        assertEquals(1, Color.WHITE.getLuma(), 1e-9);
        assertEquals(Math.sqrt(0.2126), Color.fromRgb(1, 0, 0).getLuma(), 1e-9);
        // HSL (0, 1, 0.25) is RGB (0.5, 0, 0), whose HSV value is 0.5 and saturation 1.
        assertEquals(0.5, Color.fromHsl(0, 1, 0.25).getValueBrightness(), 1e-9);
        assertEquals(1, Color.fromHsl(0, 1, 0.25).getValueSaturation(), 1e-9);
        assertEquals(0, Color.BLACK.getValueSaturation(), 1e-9);
    }

    @Test
    public void brighterDarkerAndBlends() {
        var red = Color.fromRgb(1, 0, 0);
        // brighter moves each channel the given fraction toward 1: 0 + 0.5 × 1 = 0.5. darker
        // scales toward 0: 1 × 0.5 = 0.5. brighter(2) is clamped at white.
        assertRgb(1, 0.5, 0.5, red.brighter(0.5));
        assertRgb(0.5, 0, 0, red.darker(0.5));
        assertRgb(1, 1, 1, red.brighter(2));

        assertRgb(0.5, 0.5, 0.5, Color.rgbBlend(Color.BLACK, Color.WHITE, 0.5));
        // Weights 1 and 3 give (1 × 1 + 3 × 0) / 4 = 0.25 per channel.
        assertRgb(0.25, 0.25, 0.25, Color.rgbBlend(Color.WHITE, Color.BLACK, 1, 3));
        var steps = Color.rgbBlend(Color.BLACK, Color.WHITE, 3);
        // Three steps plus both ends make five colours at quarter intervals, so steps[1] is 0.25.
        assertEquals(5, steps.length);
        assertRgb(0.25, 0.25, 0.25, steps[1]);

        // An HSL blend takes the hue of the coloured side and mixes across 0°.
        var blend = Color.hslBlend(Color.fromHsl(350, 1, 0.5), Color.fromHsl(30, 1, 0.5), 0.5);
        // The short way from 350° to 30° spans 40°, and half of it from 350° gives 10°.
        assertEquals(10, blend.getHue(), 1e-9);
        // The fraction weights the first colour. With 0.75 on 350°, a quarter of 40° is added: 350
        // + 10 = 360, which is 0°. Swapped, 30 - 10 gives 20°.
        assertEquals(0, Color.hslBlend(Color.fromHsl(350, 1, 0.5), Color.fromHsl(30, 1, 0.5), 0.75).getHue(), 1e-9);
        assertEquals(20, Color.hslBlend(Color.fromHsl(30, 1, 0.5), Color.fromHsl(350, 1, 0.5), 0.75).getHue(), 1e-9);
        // Gray has no hue, so the blend takes 120° from the green side.
        assertEquals(120, Color.hslBlend(Color.GRAY, Color.fromHsl(120, 1, 0.5), 0.5).getHue(), 1e-9);
        assertEquals(1, Color.hslBlend(Color.WHITE, Color.fromHsl(120, 1, 0.5), 0.5).getSaturation(), 1e-9);
        // Equal weights 1 and 1 average lightness 1 and 0.5 to 0.75.
        assertEquals(0.75, Color.hslBlend(Color.WHITE, Color.fromHsl(120, 1, 0.5), 1, 1).getLightness(), 1e-9);
        // Two steps plus both ends make four colours.
        assertEquals(4, Color.hslBlend(Color.BLACK, Color.WHITE, 2).length);

        assertThrows(IllegalArgumentException.class, () -> Color.hslBlend(null, Color.WHITE, 0.5));
        assertThrows(IllegalArgumentException.class, () -> Color.rgbBlend(Color.WHITE, null, 0.5));
        assertThrows(IllegalArgumentException.class, () -> Color.hslBlend(Color.WHITE, Color.BLACK, Double.NaN, 1));
        assertThrows(IllegalArgumentException.class, () -> Color.rgbBlend(Color.WHITE, Color.BLACK, -1));
    }

    @Test
    public void outputs() {
        var orange = Color.fromHsl(30, 1, 0.5);
        // 0.5 × 255 = 127.5, which rounds to 128.
        assertEquals(new java.awt.Color(255, 128, 0), orange.toAwt());
        assertEquals(new java.awt.Color(255, 128, 0, 64), orange.toAwt(64));
        assertEquals(String.format("%1.0f° %1.0f%% %1.0f%%", 30.0, 100.0, 50.0), orange.toString());
        // White has no hue, so its HSL string has only saturation and lightness.
        assertEquals(String.format("%1.0f%% %1.0f%%", 0.0, 100.0), Color.WHITE.toHslString());
        assertEquals(String.format("%1.0f%% %1.0f%% %1.0f%%", 100.0, 50.0, 0.0), orange.toRgbString());
        assertEquals(String.format("%1.0f° %1.0f%% %1.0f%%", 30.0, 100.0, 100.0), orange.toHsvString());
        assertEquals(String.format("%1.0f%% %1.0f%% %1.0f%% %1.0f%%", 0.0, 50.0, 100.0, 0.0), orange.toCmykString());
    }
}
