package os.simulation;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A color in HSL space.
 */
public class Color {
    
    /**
     * All fields are final and no method changes them. This is what allows WHITE, BLACK, GRAY and
     * the cached palette instances to be shared.
     */
    private final double hue;
    private final double saturation;
    private final double lightness;
    /**
     * HSV brightness, derived once from lightness and saturation and kept for getValueBrightness,
     * toHsv and toCmyk.
     */
    private final double value;
    
    private Color(
            double hue,
            double saturation,
            double lightness
            ) {
        // V = l + s * min(l, 1 - l). Example: l = 0.25 and s = 1 give 0.25 + 0.25 = 0.5, while l =
        // 0.5 and s = 1 give 1.
        this(hue, saturation, lightness, lightness + saturation * Math.min(lightness, 1d - lightness));
    } // Color ( )
    
    private Color(
            double hue,             // 0 <= h < 360
            double saturation,      // 0 <= s <= 1
            double lightness,       // 0 <= l <= 1
            double value            // V = l + s * min(l, 1 - l) (const)
            ) {
        this.hue        = hue;
        this.saturation = saturation;
        this.lightness  = lightness;
        this.value      = value;        
    } // Color ( )
    
    // CHARACTERISTICS
    
    /**
     * Does this color have a hue, i.e. is it not a gray value?
     */
    
    public boolean hasHue() {
        // A NaN hue marks a gray. The factories set it when saturation is zero or all RGB channels
        // are equal.
        return !Double.isNaN(hue);
    } // hasHue ( )
    
    /**
     * Is this pure black or pure white?
     */
    
    public boolean isBlackOrWhite() {
        // The exact comparison works for fromRgb(1, 1, 1) and fromRgb(0, 0, 0), which produce
        // saturation 0 with lightness exactly 1 or 0.
        if (saturation == 0.0
                && (lightness == 0.0 || lightness == 1.0)) {
            return true;
        }
        return false;
    } // isBlackOrWhite ( )
    
    // ATTRIBUTES
    
    /**
     * The hue in the range of “0” up to (but excluding) “360” [°], or NaN.
     */
    
    public double getHue()  {
        return hue;
    } // getHue ( )
    
    /**
     * The saturation in the range of “0” up to and including “1” [%].
     */
    
    public double getSaturation()  {
        return saturation;
    } // getSaturation ( )
    
    /**
     * The lightness in the range of “0” up to and including “1” [%].
     */
    
    public double getLightness()  {
        return lightness;
    } // getLightness ( )
    
    /**
     * The HSV saturation in the range of “0” up to and including “1” [%].
     */
    
    public double getValueSaturation()  {
        // Black has brightness 0, and this guard keeps the division below from being by zero.
        if (value == 0.0) {
            return 0.0;
        }
        // Example: lightness 0.5 with brightness 1 gives 2 - 1 = 1.
        return 2.0 - 2.0 * lightness / value;
    } // getValueSaturation ( )
    
    /**
     * The brightness in the range of “0” up to and including “1” [%]
     */
    
    public double getValueBrightness()  {
        return value;
    } // getValueBrightness ( )
    
    // SPECIAL LIGHTNESS VALUES
    
    /**
     * Calculates and returns the W3C lightness value.
     */
    
    public double getW3cLightness() {
        double rgb[] = toRgb();
        return 0.299d * rgb[0] + 0.587d * rgb[1] + 0.114d * rgb[2];
    } // getW3cLightness ( )
    
    /**
     * Calculates and returns the perceived lightness value.
     */
    
    public double getPerceivedLightness() {
        double rgb[] = toRgb();
        // The weights add up to 1, so white gives 1 and black gives 0.
        return Math.sqrt(
                0.241d * rgb[0] * rgb[0] +
                0.691d * rgb[1] * rgb[1] +
                0.068d * rgb[2] * rgb[2]
                );
    } // getPerceivedLightness ( )
    
    /**
     * Calculates and returns the luma value.
     */
    
    public double getLuma() {
        double rgb[] = toRgb();
        return Math.sqrt(
                0.2126 * rgb[0] +
                0.7152 * rgb[1] +
                0.0722 * rgb[2]
                );
    } // getLuma ( )
    
    // HELPERS
    
    /**
     * Limits a real value to the range from 0 to 1.
     * @param value the real value
     */
    
    protected static double clamp(double value) {
        // NaN fails both comparisons and is returned unchanged.
        return (value > 1D ? 1D : value < 0D ? 0D : value);
    } // clamp ( )
    
    /**
     * Wraps a angular value to the range from 0 to 360.
     * @param value the angular value in degrees
     */
    
    protected static double wrap(double value) {
        // Java's % keeps the sign of the dividend, hence the added 360 for negatives. Example: 370
        // becomes 10, -30 becomes 330, and 360 and -360 become 0.
        return (value >= 360D ? value % 360D : value < 0D ? (value % 360D + 360D) % 360D : value);
    } // wrap ( )
    
    // SPECIAL COLOR VALUES
    
    /** white (rgb: 255, 255, 255) */
    public static final Color WHITE = new Color(
            Double.NaN,
            0D,
            1D
            );
            
    /** black (rgb:   0,   0,   0) */
    public static final Color BLACK = new Color(
            Double.NaN,
            0D,
            0D
            );
            
    /** gray  (rgb: 153, 153, 153) */
    public static final Color GRAY = new Color(
            Double.NaN,
            0D,
            153D / 255D
            );
            
    /**
     * Returns a new Color instance representing the given gray value.
     * @param intensity the intensity in the range of “0” up to and including “1”
     */
    
    public static Color fromGrayscale(double intensity) {
        // The ends return the shared constants, not new instances.
        if (intensity <= 0.0) return BLACK;
        if (intensity >= 1.0) return WHITE;
        // With zero saturation, brightness equals lightness, so value is passed directly.
        return new Color(
                Double.NaN,
                0D,
                intensity,
                intensity
                );
    } // fromGrayscale ( )
    
    // FACTORY
    
    /**
     * Returns a new Color instance representing the given hue / saturation / lightness values.
     * @param hue        the hue in the range of “0” up to (but excluding) “360” [°]
     * @param saturation the sat.   in the range of “0” up to and including “1” [%]
     * @param lightness  the light. in the range of “0” up to and including “1” [%]
     */
    
    public static Color fromHsl(double hue, double saturation, double lightness) {
        
        // Saturation is clamped first because whether the hue is kept depends on the clamped
        // value. A negative saturation becomes a gray.
        saturation = clamp(saturation);
        if (saturation == 0D) {
            hue = Double.NaN;
        } else {
            hue = wrap(hue);
        }
        lightness = clamp(lightness);
        
        return new Color(
                hue,
                saturation,
                lightness
                );
    } // fromHsl ( )
    
    /**
     * Returns a new Color instance representing the given hue / saturation / brightness values.
     * @param hue        the hue        in the range of “0” up to (but excluding) “360” [°]
     * @param saturation the sat.   in the range of “0” up to and including “1” [%]
     * @param value      the brightness in the range of “0” up to and including “1” [%]
     */
    
    public static Color fromHsv(double hue, double saturation, double value) {
        
        saturation = clamp(saturation);
        if (saturation == 0D) {
            hue = Double.NaN;
        } else {
            hue = wrap(hue);
        }
        value = clamp(value);
        
        // Example: hue 30, saturation 1 and value 1 give l = 0.5, m = 0.5 and HSL saturation (1 -
        // 0.5) / 0.5 = 1.
        final double l = value - value * saturation / 2.0;
        final double m = Math.min(l, 1.0 - l);        
        // m is zero only for lightness 0 or 1, where HSL saturation has no meaning and is set to
        // 0.
        saturation = (m == 0D ? 0D : (value - l) / m);
        
        return new Color(
                hue,
                saturation,
                l,
                value
                );
    } // fromHsv ( )
    
    /**
     * Returns a new Color instance representing the given RGB values.
     * <p>
     * All values are in the range of zero to 1.
     */
    
    public static Color fromRgb(double red, double green, double blue) {
        
        red      = clamp(red);
        green    = clamp(green);
        blue     = clamp(blue);
        
        final double min   = Math.min(red, Math.min(green, blue));      // 0 <= min <= 1
        final double max   = Math.max(red, Math.max(green, blue));      // 0 <= max <= 1
        final double delta = max - min;                                 // 0 <= delta <= 1
        
        final double l = (max + min) / 2.0;
        
        // A zero delta is a gray. Returning here avoids the divisions by delta and by min(l, 1 -
        // l) below, which would be zero for black and white.
        if (delta == 0.0) {
            return new Color(
                    Double.NaN,
                    0D,
                    l,
                    max
                    );
        }
        
        // HSL saturation is delta / (2 * min(l, 1 - l)). Example: (1, 0.5, 0) gives l = 0.5 and s
        // = 1 / 0.5 / 2 = 1. Past the gray check, l lies strictly between 0 and 1, so the divisor
        // is positive.
        final double s = delta / Math.min(l, 1.0 - l) / 2.0;
        
        double h;
        // The channel holding the maximum picks the 120° sector, and the other two give the offset
        // in sixths of the circle. For (1, 0.5, 0) h = 0.5, which is 30°.
        if (max == red) {
            h = 0.0 + (green - blue)  / delta;
        } else if (max == green) {
            h = 2.0 + (blue  - red)   / delta;
        } else {
            h = 4.0 + (red   - green) / delta;
        }
        
        // The red sector gives negative offsets when blue exceeds green. Adding 6 maps them to
        // 300° up to 360°.
        if (h < 0.0) {
            h += 6.0;
        }
        
        return new Color(
                60.0 * h,
                s,
                l,
                max
                );
    } // fromRgb ( )
    
    /**
     * Returns a new Color instance representing the given CMYK values.
     * <p>
     * All values are in the range of zero to 1.
     */
    
    public static Color fromCmyk(double cyan, double magenta, double yellow, double black) {
        
        cyan     = clamp(cyan);
        magenta  = clamp(magenta);
        yellow   = clamp(yellow);
        black    = clamp(black);
        
        // Example: C 0, M 0.5, Y 1, K 0 gives RGB (1, 0.5, 0).
        final double v = 1.0 - black;
        final double r = (1.0 - cyan)    * v;
        final double g = (1.0 - magenta) * v;
        final double b = (1.0 - yellow)  * v;
        
        return Color.fromRgb(r, g, b);
    } // fromCmyk ( )
    
    // FACTORY - HEX
    
    private final static Pattern PATTERN_HEX_SHORT = Pattern.compile("#?(?<r>[0-9A-Fa-f])(?<g>[0-9A-Fa-f])(?<b>[0-9A-Fa-f])");
    private final static Pattern PATTERN_HEX_LONG  = Pattern.compile("#?(?<r>[0-9A-Fa-f]{2})(?<g>[0-9A-Fa-f]{2})(?<b>[0-9A-Fa-f]{2})");
    
    /**
     * Returns a new Color instance representing the given string as hexadecimal color.
     * @param hex a hexadecimal color string, e.g. {@code #0010E0}
     * @throws IllegalArgumentException if the argument cannot be resolved
     */
    
    public static Color fromHex(final String hex) {
        
        // A null is rejected here with IllegalArgumentException, as for any string that fails to
        // match.
        if (hex == null) {
            throw new IllegalArgumentException();
        }
        
        Matcher m;
        
        // matches() requires the whole string, and the leading "#" is optional. An empty string
        // matches neither pattern and ends in the exception below.
        m = PATTERN_HEX_LONG.matcher(hex);
        if (m.matches()) {
            int r = Integer.parseInt(m.group("r"), 16);
            int g = Integer.parseInt(m.group("g"), 16);
            int b = Integer.parseInt(m.group("b"), 16);
            return fromRgb(
                    r / 255d,
                    g / 255d,
                    b / 255d
                    );
        }
        
        m = PATTERN_HEX_SHORT.matcher(hex);
        if (m.matches()) {
            int r = Integer.parseInt(m.group("r"), 16);
            int g = Integer.parseInt(m.group("g"), 16);
            int b = Integer.parseInt(m.group("b"), 16);
            // A single digit d stands for the pair dd. Since 0xdd is 17 * d, 17 * d / 255 equals d
            // / 15; for example "8" gives 136 / 255.
            return fromRgb(
                    r / 15d,
                    g / 15d,
                    b / 15d
                    );
        }
        
        throw new IllegalArgumentException();
    } // fromHex ( )
    
    // FACTORY - WEB
    
    private static final Map<String, Color> W3C_COLORS = new HashMap<>();
    
    /**
     * Returns a new Color instance representing the given W3C color.
     * @param name the W3C color name, e.g. {@code HotPink}
     * @throws IllegalArgumentException if the argument cannot be resolved
     */
    
    public static Color fromWeb(String name) {
        // Lookup is case-sensitive. A null name finds nothing and also throws.
        Color color = W3C_COLORS.get(name);
        if (color == null) {
            throw new IllegalArgumentException();
        }
        return color;
    } // fromWeb ( )
    
    private static final Map<String, Color> X11_COLORS = new HashMap<>();
    
    /**
     * Returns a new Color instance representing the given X11 color, falling back to the W3C colors.
     * @param name the color name, e.g. {@code Maroon}
     * @throws IllegalArgumentException if the argument cannot be resolved
     */
    
    public static Color fromX11(String name) {
        Color color = X11_COLORS.get(name);
        if (color != null) {
            return color;
        }
        return fromWeb(name);
    } // fromX11 ( )
    
    // FACTORY - PALETTE
    
    private final static Map<String, Color> PALETTE_COLORS = new ConcurrentHashMap<>();
    
    /**
     * Matches a palette letter, then an optional lightness fraction, then an optional grayness
     * fraction after "%". A missing divisor means tenths, so "R3" gives lightness 0.3 and "R%5"
     * gives grayness 1 - 5/10 = 0.5.
     */
    private final static Pattern PATTERN_PALETTE = Pattern.compile(
            // hue                 = palette letter
            // dividend1/divisor1  = lightness
            // dividend2/divisor2  = complement of grayness
            "(?<hue>[ROYTGSCABPMEWKXHL])((?<dividend1>[0-9]+)(?:/(?<divisor1>[0-9]+))?)?(%(?<dividend2>[0-9]+)(?:/(?<divisor2>[0-9]+))?)?"
            );
            
    static {
        // Static initializers run in textual order. This call must stay below the PALETTE_COLORS
        // declaration, or the map is still null when resetPalette fills it.
        resetPalette();
    }
    
    /**
     * Resets the palette to its base colors and drops all cached palette colors.
     */
    
    public static void resetPalette() {
        PALETTE_COLORS.clear();
        PALETTE_COLORS.put( "R", fromHsl(    4d, 0.895d, 0.580d ) );
        PALETTE_COLORS.put( "O", fromHsl(   36d, 1.000d, 0.500d ) );
        PALETTE_COLORS.put( "Y", fromHsl(   54d, 1.000d, 0.615d ) );
        PALETTE_COLORS.put( "T", fromHsl(   88d, 0.490d, 0.520d ) );
        PALETTE_COLORS.put( "G", fromHsl(  122d, 0.400d, 0.490d ) );
        PALETTE_COLORS.put( "S", fromHsl(  174d, 1.000d, 0.295d ) );
        PALETTE_COLORS.put( "C", fromHsl(  187d, 1.000d, 0.415d ) );
        PALETTE_COLORS.put( "A", fromHsl(  207d, 0.890d, 0.540d ) );
        PALETTE_COLORS.put( "B", fromHsl(  231d, 0.485d, 0.480d ) );
        PALETTE_COLORS.put( "P", fromHsl(  262d, 0.520d, 0.470d ) );
        PALETTE_COLORS.put( "M", fromHsl(  291d, 0.645d, 0.420d ) );
        PALETTE_COLORS.put( "E", fromHsl(  340d, 0.815d, 0.515d ) );
        PALETTE_COLORS.put( "W", new Color( Double.NaN, 0.0d, 1.000d ) );
        PALETTE_COLORS.put( "K", new Color( Double.NaN, 0.0d, 0.000d ) );
        PALETTE_COLORS.put( "X", fromGrayscale(0.6d));
        PALETTE_COLORS.put( "H", fromHsl(   30d, 0.200d, 0.500d ) );
        PALETTE_COLORS.put( "L", fromHsl(  210d, 0.200d, 0.500d ) );
    } // resetPalette ( )
    
    /**
     * Returns a new Color instance representing the given palette color.
     * @param code the palette color code, e.g. {@code G5/10%80/100}
     * @throws IllegalArgumentException if the argument cannot be resolved
     */
    
    public static Color fromPalette(final String code) {
        
        final Matcher m = PATTERN_PALETTE.matcher(code);
        // The pattern admits only the letters stored by resetPalette, so the name lookup in the
        // protected overload finds a base color. A null code makes Pattern.matcher throw
        // NullPointerException.
        if (!m.matches()) {
            throw new IllegalArgumentException(code);
        }
        
        // The cache is keyed by the exact code string, so "G" and "G5/10" are separate entries
        // even though they give the same color. The base colors live under single letters, so a
        // bare letter returns its base entry without any computation.
        Color color = PALETTE_COLORS.get(code);
        if (color != null) {
            return color;
        }
        
        final String hue  = m.group("hue");
        
        final String dividend1Str = m.group("dividend1");
        // The defaults are 5/10 for lightness and 10/10 for grayness. A digit run beyond int range
        // makes parseInt throw NumberFormatException, which is itself an IllegalArgumentException.
        final double dividend1 = (dividend1Str == null ? 5D : Integer.parseInt(dividend1Str));
        final String divisor1Str = m.group("divisor1");
        final double divisor1 = (divisor1Str == null ? 10D : Integer.parseInt(divisor1Str));
        
        final String dividend2Str = m.group("dividend2");
        final double dividend2 = (dividend2Str == null ? 10D : Integer.parseInt(dividend2Str));
        final String divisor2Str = m.group("divisor2");
        final double divisor2 = (divisor2Str == null ? 10D : Integer.parseInt(divisor2Str));
        
        // With "G5/10%80/100", lightness is 5/10 = 0.5 and grayness is 1 - 80/100 = 0.2. A bare
        // letter gets 0.5 and 1 - 10/10 = 0, which leaves the base color unchanged.
        color = fromPalette(hue, dividend1 / divisor1, 1d - dividend2 / divisor2);
        // Two threads may both compute the same code. Each put then stores a color with identical
        // components, and the later one wins.
        PALETTE_COLORS.put(code, color);
        return color;
    } // fromPalette ( )
    
    /**
     * Returns a new Color instance representing the given palette color.
     */
    
    protected static Color fromPalette(
            String name,            // hue
            double lightness,       // 0 … 1    - lightness: 1.0 = white, …, 0.0 = black
            double grayness         // 0 … 1    - application: 1.0 = gray, …, 0.0 = unmodified
            ) {
            
        Color color;
        // Lightness at or beyond the ends picks WHITE or BLACK outright. The two mixing steps
        // below test strictly inside (0, 1), so these two are never remixed.
        if (lightness >= 1.0) {
            color = WHITE;
        } else if (lightness <= 0.0) {
            color = BLACK;
        } else {
            // The name must be a base palette key. An unknown name yields null, and the mixing
            // below fails on it.
            color = PALETTE_COLORS.get(name);
        }
        
        // For lightness 0.75, the base color gets weight 2 * (1 - 0.75) = 0.5 against white. At
        // exactly 0.5 neither step runs and the base color is kept.
        if (0.5 < lightness && lightness < 1.0) {
            color = Color.rgbMix(color, WHITE, 2.0 * (1.0 - lightness));
        }
        
        // For lightness 0.25, the base color gets weight 2 * 0.25 = 0.5 against black.
        if (0.0 < lightness && lightness < 0.5) {
            color = Color.rgbMix(color, BLACK, 2.0 * lightness);
        }
        
        // Full grayness returns GRAY whatever the lightness was.
        if (grayness >= 1D)return GRAY;
        if (grayness <= 0D) return color;
        // The first color takes the share p, so grayness 0.2 gives 20 % GRAY and 80 % of the
        // shaded color.
        return Color.hslBlend(Color.GRAY, color, grayness);
    } // fromPalette ( )
    
    // FACTORY - STRING
    
    /**
     * Returns a new Color instance representing the given hexadecimal color string.
     */
    
    public static Color fromString(final String string) {
        return fromHex(string);
    } // fromString ( )
    
    // STATIC
    
    static {
        // This block must stay below PATTERN_HEX_SHORT, PATTERN_HEX_LONG, W3C_COLORS and
        // X11_COLORS, because static initializers run in textual order. Keys are matched
        // case-sensitively, so each spelling such as Gray and Grey needs its own entry.
        W3C_COLORS.put( "AliceBlue"            , fromHex( "#F0F8FF" ) );
        W3C_COLORS.put( "AntiqueWhite"         , fromHex( "#FAEBD7" ) );
        W3C_COLORS.put( "Aqua"                 , fromHex( "#00FFFF" ) );
        W3C_COLORS.put( "Aquamarine"           , fromHex( "#7FFFD4" ) );
        W3C_COLORS.put( "Azure"                , fromHex( "#F0FFFF" ) );
        W3C_COLORS.put( "Beige"                , fromHex( "#F5F5DC" ) );
        W3C_COLORS.put( "Bisque"               , fromHex( "#FFE4C4" ) );
        W3C_COLORS.put( "Black"                , fromHex( "#000000" ) );
        W3C_COLORS.put( "BlanchedAlmond"       , fromHex( "#FFEBCD" ) );
        W3C_COLORS.put( "Blue"                 , fromHex( "#0000FF" ) );
        W3C_COLORS.put( "BlueViolet"           , fromHex( "#8A2BE2" ) );
        W3C_COLORS.put( "Brown"                , fromHex( "#A52A2A" ) );
        W3C_COLORS.put( "BurlyWood"            , fromHex( "#DEB887" ) );
        W3C_COLORS.put( "CadetBlue"            , fromHex( "#5F9EA0" ) );
        W3C_COLORS.put( "Chartreuse"           , fromHex( "#7FFF00" ) );
        W3C_COLORS.put( "Chocolate"            , fromHex( "#D2691E" ) );
        W3C_COLORS.put( "Coral"                , fromHex( "#FF7F50" ) );
        W3C_COLORS.put( "CornflowerBlue"       , fromHex( "#6495ED" ) );
        W3C_COLORS.put( "Cornsilk"             , fromHex( "#FFF8DC" ) );
        W3C_COLORS.put( "Crimson"              , fromHex( "#DC143C" ) );
        W3C_COLORS.put( "Cyan"                 , fromHex( "#00FFFF" ) );
        W3C_COLORS.put( "DarkBlue"             , fromHex( "#00008B" ) );
        W3C_COLORS.put( "DarkCyan"             , fromHex( "#008B8B" ) );
        W3C_COLORS.put( "DarkGoldenRod"        , fromHex( "#B8860B" ) );
        W3C_COLORS.put( "DarkGray"             , fromHex( "#A9A9A9" ) );
        W3C_COLORS.put( "DarkGrey"             , fromHex( "#A9A9A9" ) );
        W3C_COLORS.put( "DarkGreen"            , fromHex( "#006400" ) );
        W3C_COLORS.put( "DarkKhaki"            , fromHex( "#BDB76B" ) );
        W3C_COLORS.put( "DarkMagenta"          , fromHex( "#8B008B" ) );
        W3C_COLORS.put( "DarkOliveGreen"       , fromHex( "#556B2F" ) );
        W3C_COLORS.put( "DarkOrange"           , fromHex( "#FF8C00" ) );
        W3C_COLORS.put( "DarkOrchid"           , fromHex( "#9932CC" ) );
        W3C_COLORS.put( "DarkRed"              , fromHex( "#8B0000" ) );
        W3C_COLORS.put( "DarkSalmon"           , fromHex( "#E9967A" ) );
        W3C_COLORS.put( "DarkSeaGreen"         , fromHex( "#8FBC8F" ) );
        W3C_COLORS.put( "DarkSlateBlue"        , fromHex( "#483D8B" ) );
        W3C_COLORS.put( "DarkSlateGray"        , fromHex( "#2F4F4F" ) );
        W3C_COLORS.put( "DarkSlateGrey"        , fromHex( "#2F4F4F" ) );
        W3C_COLORS.put( "DarkTurquoise"        , fromHex( "#00CED1" ) );
        W3C_COLORS.put( "DarkViolet"           , fromHex( "#9400D3" ) );
        W3C_COLORS.put( "DeepPink"             , fromHex( "#FF1493" ) );
        W3C_COLORS.put( "DeepSkyBlue"          , fromHex( "#00BFFF" ) );
        W3C_COLORS.put( "DimGray"              , fromHex( "#696969" ) );
        W3C_COLORS.put( "DimGrey"              , fromHex( "#696969" ) );
        W3C_COLORS.put( "DodgerBlue"           , fromHex( "#1E90FF" ) );
        W3C_COLORS.put( "FireBrick"            , fromHex( "#B22222" ) );
        W3C_COLORS.put( "FloralWhite"          , fromHex( "#FFFAF0" ) );
        W3C_COLORS.put( "ForestGreen"          , fromHex( "#228B22" ) );
        W3C_COLORS.put( "Fuchsia"              , fromHex( "#FF00FF" ) );
        W3C_COLORS.put( "Gainsboro"            , fromHex( "#DCDCDC" ) );
        W3C_COLORS.put( "GhostWhite"           , fromHex( "#F8F8FF" ) );
        W3C_COLORS.put( "Gold"                 , fromHex( "#FFD700" ) );
        W3C_COLORS.put( "GoldenRod"            , fromHex( "#DAA520" ) );
        W3C_COLORS.put( "Gray"                 , fromHex( "#808080" ) );
        W3C_COLORS.put( "Grey"                 , fromHex( "#808080" ) );
        W3C_COLORS.put( "Green"                , fromHex( "#008000" ) );
        W3C_COLORS.put( "GreenYellow"          , fromHex( "#ADFF2F" ) );
        W3C_COLORS.put( "HoneyDew"             , fromHex( "#F0FFF0" ) );
        W3C_COLORS.put( "HotPink"              , fromHex( "#FF69B4" ) );
        W3C_COLORS.put( "IndianRed"            , fromHex( "#CD5C5C" ) );
        W3C_COLORS.put( "Indigo"               , fromHex( "#4B0082" ) );
        W3C_COLORS.put( "Ivory"                , fromHex( "#FFFFF0" ) );
        W3C_COLORS.put( "Khaki"                , fromHex( "#F0E68C" ) );
        W3C_COLORS.put( "Lavender"             , fromHex( "#E6E6FA" ) );
        W3C_COLORS.put( "LavenderBlush"        , fromHex( "#FFF0F5" ) );
        W3C_COLORS.put( "LawnGreen"            , fromHex( "#7CFC00" ) );
        W3C_COLORS.put( "LemonChiffon"         , fromHex( "#FFFACD" ) );
        W3C_COLORS.put( "LightBlue"            , fromHex( "#ADD8E6" ) );
        W3C_COLORS.put( "LightCoral"           , fromHex( "#F08080" ) );
        W3C_COLORS.put( "LightCyan"            , fromHex( "#E0FFFF" ) );
        W3C_COLORS.put( "LightGoldenRodYellow" , fromHex( "#FAFAD2" ) );
        W3C_COLORS.put( "LightGray"            , fromHex( "#D3D3D3" ) );
        W3C_COLORS.put( "LightGrey"            , fromHex( "#D3D3D3" ) );
        W3C_COLORS.put( "LightGreen"           , fromHex( "#90EE90" ) );
        W3C_COLORS.put( "LightPink"            , fromHex( "#FFB6C1" ) );
        W3C_COLORS.put( "LightSalmon"          , fromHex( "#FFA07A" ) );
        W3C_COLORS.put( "LightSeaGreen"        , fromHex( "#20B2AA" ) );
        W3C_COLORS.put( "LightSkyBlue"         , fromHex( "#87CEFA" ) );
        W3C_COLORS.put( "LightSlateGray"       , fromHex( "#778899" ) );
        W3C_COLORS.put( "LightSlateGrey"       , fromHex( "#778899" ) );
        W3C_COLORS.put( "LightSteelBlue"       , fromHex( "#B0C4DE" ) );
        W3C_COLORS.put( "LightYellow"          , fromHex( "#FFFFE0" ) );
        W3C_COLORS.put( "Lime"                 , fromHex( "#00FF00" ) );
        W3C_COLORS.put( "LimeGreen"            , fromHex( "#32CD32" ) );
        W3C_COLORS.put( "Linen"                , fromHex( "#FAF0E6" ) );
        W3C_COLORS.put( "Magenta"              , fromHex( "#FF00FF" ) );
        W3C_COLORS.put( "Maroon"               , fromHex( "#800000" ) );
        W3C_COLORS.put( "MediumAquaMarine"     , fromHex( "#66CDAA" ) );
        W3C_COLORS.put( "MediumBlue"           , fromHex( "#0000CD" ) );
        W3C_COLORS.put( "MediumOrchid"         , fromHex( "#BA55D3" ) );
        W3C_COLORS.put( "MediumPurple"         , fromHex( "#9370DB" ) );
        W3C_COLORS.put( "MediumSeaGreen"       , fromHex( "#3CB371" ) );
        W3C_COLORS.put( "MediumSlateBlue"      , fromHex( "#7B68EE" ) );
        W3C_COLORS.put( "MediumSpringGreen"    , fromHex( "#00FA9A" ) );
        W3C_COLORS.put( "MediumTurquoise"      , fromHex( "#48D1CC" ) );
        W3C_COLORS.put( "MediumVioletRed"      , fromHex( "#C71585" ) );
        W3C_COLORS.put( "MidnightBlue"         , fromHex( "#191970" ) );
        W3C_COLORS.put( "MintCream"            , fromHex( "#F5FFFA" ) );
        W3C_COLORS.put( "MistyRose"            , fromHex( "#FFE4E1" ) );
        W3C_COLORS.put( "Moccasin"             , fromHex( "#FFE4B5" ) );
        W3C_COLORS.put( "NavajoWhite"          , fromHex( "#FFDEAD" ) );
        W3C_COLORS.put( "Navy"                 , fromHex( "#000080" ) );
        W3C_COLORS.put( "OldLace"              , fromHex( "#FDF5E6" ) );
        W3C_COLORS.put( "Olive"                , fromHex( "#808000" ) );
        W3C_COLORS.put( "OliveDrab"            , fromHex( "#6B8E23" ) );
        W3C_COLORS.put( "Orange"               , fromHex( "#FFA500" ) );
        W3C_COLORS.put( "OrangeRed"            , fromHex( "#FF4500" ) );
        W3C_COLORS.put( "Orchid"               , fromHex( "#DA70D6" ) );
        W3C_COLORS.put( "PaleGoldenRod"        , fromHex( "#EEE8AA" ) );
        W3C_COLORS.put( "PaleGreen"            , fromHex( "#98FB98" ) );
        W3C_COLORS.put( "PaleTurquoise"        , fromHex( "#AFEEEE" ) );
        W3C_COLORS.put( "PaleVioletRed"        , fromHex( "#DB7093" ) );
        W3C_COLORS.put( "PapayaWhip"           , fromHex( "#FFEFD5" ) );
        W3C_COLORS.put( "PeachPuff"            , fromHex( "#FFDAB9" ) );
        W3C_COLORS.put( "Peru"                 , fromHex( "#CD853F" ) );
        W3C_COLORS.put( "Pink"                 , fromHex( "#FFC0CB" ) );
        W3C_COLORS.put( "Plum"                 , fromHex( "#DDA0DD" ) );
        W3C_COLORS.put( "PowderBlue"           , fromHex( "#B0E0E6" ) );
        W3C_COLORS.put( "Purple"               , fromHex( "#800080" ) );
        W3C_COLORS.put( "RebeccaPurple"        , fromHex( "#663399" ) );
        W3C_COLORS.put( "Red"                  , fromHex( "#FF0000" ) );
        W3C_COLORS.put( "RosyBrown"            , fromHex( "#BC8F8F" ) );
        W3C_COLORS.put( "RoyalBlue"            , fromHex( "#4169E1" ) );
        W3C_COLORS.put( "SaddleBrown"          , fromHex( "#8B4513" ) );
        W3C_COLORS.put( "Salmon"               , fromHex( "#FA8072" ) );
        W3C_COLORS.put( "SandyBrown"           , fromHex( "#F4A460" ) );
        W3C_COLORS.put( "SeaGreen"             , fromHex( "#2E8B57" ) );
        W3C_COLORS.put( "SeaShell"             , fromHex( "#FFF5EE" ) );
        W3C_COLORS.put( "Sienna"               , fromHex( "#A0522D" ) );
        W3C_COLORS.put( "Silver"               , fromHex( "#C0C0C0" ) );
        W3C_COLORS.put( "SkyBlue"              , fromHex( "#87CEEB" ) );
        W3C_COLORS.put( "SlateBlue"            , fromHex( "#6A5ACD" ) );
        W3C_COLORS.put( "SlateGray"            , fromHex( "#708090" ) );
        W3C_COLORS.put( "SlateGrey"            , fromHex( "#708090" ) );
        W3C_COLORS.put( "Snow"                 , fromHex( "#FFFAFA" ) );
        W3C_COLORS.put( "SpringGreen"          , fromHex( "#00FF7F" ) );
        W3C_COLORS.put( "SteelBlue"            , fromHex( "#4682B4" ) );
        W3C_COLORS.put( "Tan"                  , fromHex( "#D2B48C" ) );
        W3C_COLORS.put( "Teal"                 , fromHex( "#008080" ) );
        W3C_COLORS.put( "Thistle"              , fromHex( "#D8BFD8" ) );
        W3C_COLORS.put( "Tomato"               , fromHex( "#FF6347" ) );
        W3C_COLORS.put( "Turquoise"            , fromHex( "#40E0D0" ) );
        W3C_COLORS.put( "Violet"               , fromHex( "#EE82EE" ) );
        W3C_COLORS.put( "Wheat"                , fromHex( "#F5DEB3" ) );
        W3C_COLORS.put( "White"                , fromHex( "#FFFFFF" ) );
        W3C_COLORS.put( "WhiteSmoke"           , fromHex( "#F5F5F5" ) );
        W3C_COLORS.put( "Yellow"               , fromHex( "#FFFF00" ) );
        W3C_COLORS.put( "YellowGreen"          , fromHex( "#9ACD32" ) );
        
        // Only the names whose X11 value differs from the W3C value are listed here. fromX11 falls
        // back to W3C_COLORS for every other name.
        X11_COLORS.put( "Gray"                 , fromHex( "#BEBEBE" ) );
        X11_COLORS.put( "Green"                , fromHex( "#00FF00" ) );
        X11_COLORS.put( "Maroon"               , fromHex( "#B03060" ) );
        X11_COLORS.put( "Purple"               , fromHex( "#A020F0" ) );    
    }
    
    // MIXERS
    
    /**
     * Returns a Color instance whose RGB values are lighter than this. 
     * @param p the percentage in the range of “0” up to and including “1” [%]
     * @return a Color instance whose RGB values are lighter than this
     */
    
    public Color brighter(double p) {
        p = clamp(p);
        // The first color takes the share 1 - p, so p = 0.25 keeps 75 % of this color, and p = 1
        // gives white.
        return rgbMix(this, WHITE, 1.0 - p);
    } // brighter ( )
    
    /**
     * Returns a Color instance whose RGB values are darker than this. 
     * @param p the percentage in the range of “0” up to and including “1” [%]
     * @return a Color instance whose RGB values are darker than this
     */
    
    public Color darker(double p) {
        p = clamp(p);
        return rgbMix(this, BLACK, 1.0 - p);
    } // darker ( )
    
    // MIX
    
    /**
     * Returns a color by mixing two colors.
     * @param a the first  color
     * @param b the second color
     * @param p the percentage of the first color in the range of “0” up to and including “1” [%]
     * @return a color which is made of the first and second color
     */
    
    protected static Color rgbMix(final Color a, final Color b, final double p) {
        // p is the share of a, and b gets the remainder.
        return rgbMix(a, b, p, 1d - p);
    } // rgbMix ( )
    
    /**
     * Returns a color by mixing two colors.
     * @param a the first  color
     * @param b the second color
     * @param x the amount of the first color
     * @param y the amount of the second color
     * @return a color which is made of the first and second color
     */
    
    protected static Color rgbMix(final Color a, final Color b, final double x, final double y) {
        
        double rgb1[] = a.toRgb();
        double rgb2[] = b.toRgb();
        
        double rgb[] = new double[3];
        // x + y is the divisor, so the two amounts must not sum to zero.
        rgb[0] = (x * rgb1[0] + y * rgb2[0]) / (x + y);
        rgb[1] = (x * rgb1[1] + y * rgb2[1]) / (x + y);
        rgb[2] = (x * rgb1[2] + y * rgb2[2]) / (x + y);
        
        // The result is rebuilt through fromRgb, so hue, saturation and brightness are rederived
        // from the mixed channels.
        return fromRgb(
                rgb[0],
                rgb[1],
                rgb[2]
                );
    } // rgbMix ( )
    
    /**
     * Returns a color by mixing two colors.
     * @param a the first  color
     * @param b the second color
     * @param p the percentage of the first color in the range of “0” up to and including “1” [%]
     * @return a color which is made of the first and second color
     */
    
    protected static Color hslMix(final Color a, final Color b, final double p) {
        return hslMix(a, b, p, 1d - p);
    } // hslMix ( )
    
    /**
     * Returns a color by mixing two colors.
     * @param a the first  color
     * @param b the second color
     * @param x the amount of the first color
     * @param y the amount of the second color
     * @return a color which is made of the first and second color
     */
    
    protected static Color hslMix(final Color a, final Color b, final double x, final double y) {
        
        double h;
        
        // A gray side carries no hue, so it must not pull the mixed hue. The chromatic side's hue
        // is taken as is.
        if (!a.hasHue() && !b.hasHue()) {
            h = Double.NaN;
        } else if (!a.hasHue()) {
            h = b.hue;
        } else
        if (!b.hasHue()) {
            h = a.hue;
        } else {
            final double delta = Math.abs(a.hue - b.hue);
            
            // The weighted mean of the two hues. For 350° and 30° with equal amounts it is 190,
            // and the shift below turns that into 10, the midpoint across 0°.
            h = (x * a.hue + y * b.hue) / (x + y);
            
            // mix along the shorter way around the hue circle: the smaller hue counts as 360°
            // higher, so its share of 360° is added
            if (delta > 180.0) {
                h = (h + 360.0 * (a.hue < b.hue ? x : y) / (x + y)) % 360.0;
            }
        }
        
        final double s;
        
        // Pure black and white have zero saturation that says nothing about the color. They are
        // left out so mixing toward them does not wash out the other color's saturation.
        if (a.isBlackOrWhite() && b.isBlackOrWhite()) {
            s = 0.0;
        } else if (a.isBlackOrWhite()) {
            s = b.saturation;
        } else
        if (b.isBlackOrWhite()) {
            s = a.saturation;
        } else {
            s = (x * a.saturation + y * b.saturation) / (x + y);
        }
        
        final double l = (x * a.lightness + y * b.lightness) / (x + y);
        
        // HSV brightness is rederived from the mixed lightness and saturation rather than mixed
        // directly.
        final double v = l + s * Math.min(l, 1d - l);
        
        return new Color(
                h,
                s,
                l,
                v
                );
    } // hslMix ( )
    
    // BLEND
    
    /**
     * Returns a color by blending two colors in the HSL space.
     * @param color1 the first          color
     * @param color2 the second color
     * @param p the percentage of the first color in the range of “0” up to and including “1” [%]
     * @return a blended color which is made of the first and second color
     */
    
    public static Color hslBlend(final Color color1, final Color color2, double p) {
        
        if (color1 == null) {
            throw new IllegalArgumentException("color1");
        }
        if (color2 == null) {
            throw new IllegalArgumentException("color2");
        }
        
        // p = 1 yields color1 and p = 0 yields color2.
        p = clamp(p);
        
        return hslMix(color1, color2, p, 1.0 - p);
    } // hslBlend ( )
    
    /**
     * Returns a color by blending two colors in the HSL space.
     * @param color1  the first  color
     * @param color2  the second color
     * @param amount1 the amount of the first color
     * @param amount2 the amount of the second color
     * @return a blended color which is made of the first and second color
     */
    
    public static Color hslBlend(final Color color1, final Color color2, final double amount1, final double amount2) {
        
        if (color1 == null) {
            throw new IllegalArgumentException("color1");
        }
        if (color2 == null) {
            throw new IllegalArgumentException("color2");
        }
        
        // Only infinite and NaN amounts are rejected here. Negative amounts, or amounts summing to
        // zero, reach hslMix unchanged.
        if (Double.isInfinite(amount1) || Double.isNaN(amount1)) {
            throw new IllegalArgumentException("amount1");
        }
        if (Double.isInfinite(amount2) || Double.isNaN(amount2)) {
            throw new IllegalArgumentException("amount2");
        }
        
        return hslMix(color1, color2, amount1, amount2);
    } // hslBlend ( )
    
    /**
     * Returns an array of size {@code count} +2 the signature colors of which are gradually changed from color1 to color2.
     * @param color1 the first  color
     * @param color2 the second color
     * @param count the number of following colors
     * @return an array of size {@code count} +2 the signature colors of which are gradually changed from color1 to color2
     */
    
    public static Color[] hslBlend(final Color color1, final Color color2, final int count) {
        
        if (color1 == null) {
            throw new IllegalArgumentException("color1");
        }
        if (color2 == null) {
            throw new IllegalArgumentException("color2");
        }
        
        if (count < 0) {
            throw new IllegalArgumentException("count");
        }
        
        Color[] result = new Color[count + 2];
        result[0] = color1;
        int i;
        for (i = 1; i <= count; i ++) {
            // Step i weights color1 by count + 1 - i and color2 by i. With count 3 that gives 75
            // %, 50 % and 25 % of color1, and count 0 returns just the two ends.
            result[i] = hslMix(color1, color2, count + 1 - i, i);
        }
        result[count + 1] = color2;
        
        return result;
    } // hslBlend ( )
    
    /**
     * Returns a color by blending two colors in the RGB space.
     * @param color1  the first  color
     * @param color2  the second color
     * @param p       the percentage of the first color in the range of “0” up to and including “1” [%]
     * @return a blended color which is made of the first and second color
     */
    
    public static Color rgbBlend(final Color color1, final Color color2, double p) {
        
        if (color1 == null) {
            throw new IllegalArgumentException("color1");
        }
        if (color2 == null) {
            throw new IllegalArgumentException("color2");
        }
        
        p = clamp(p);
        
        return rgbMix(color1, color2, p, 1.0 - p);
    } // rgbBlend ( )
    
    /**
     * Returns a color by blending two colors in the RGB space.
     * <br>
     * @param color1  the first color
     * @param color2  the second color
     * @param amount1 the amount of the first color
     * @param amount2 the amount of the second color
     * @return a blended color which is made of the first and second color
     */
    
    public static Color rgbBlend(final Color color1, final Color color2, final double amount1, final double amount2) {
        
        if (color1 == null) {
            throw new IllegalArgumentException("color1");
        }
        if (color2 == null) {
            throw new IllegalArgumentException("color2");
        }
        
        if (Double.isInfinite(amount1) || Double.isNaN(amount1)) {
            throw new IllegalArgumentException("amount1");
        }
        if (Double.isInfinite(amount2) || Double.isNaN(amount2)) {
            throw new IllegalArgumentException("amount2");
        }
        
        return rgbMix(color1, color2, amount1, amount2);
    } // rgbBlend ( )
    
    /**
     * Returns an array of size {@code count} +2 the signature colors of which are gradually changed from color1 to color2.
     * @param color1 the first  color
     * @param color2 the second color
     * @param count the number of following colors
     * @return an array of size {@code count} +2 the signature colors of which are gradually changed from color1 to color2
     */
    
    public static Color[] rgbBlend(final Color color1, final Color color2, final int count) {
        
        if (color1 == null) {
            throw new IllegalArgumentException("color1");
        }
        if (color2 == null) {
            throw new IllegalArgumentException("color2");
        }
        
        if (count < 0) {
            throw new IllegalArgumentException("count");
        }
        
        Color[] result = new Color[count + 2];
        result[0] = color1;
        int i;
        for (i = 1; i <= count; i ++) {
            // Same weights as the HSL variant, applied per RGB channel.
            result[i] = rgbMix(color1, color2, count + 1 - i, i);
        }
        result[count + 1] = color2;
        
        return result;
    } // rgbBlend ( )
    
    // CONVERTER
    
    /**
     * Returns the HSL value as double array [hue, saturation, lightness].
     */
    
    public double[] toHsl() {
        return new double[]{hue, saturation, lightness};
    } // toHsl ( )
    
    /**
     * Returns the HSV value as double array [hue, saturation, brightness].
     */
    
    public double[] toHsv() {
        return new double[]{hue, getValueSaturation(), value};
    } // toHsv ( )
    
    /**
     * Returns the RGB (0..1) value as double array [red, green, blue].
     */
    
    public double[] toRgb() {
        
        // min is the smallest channel, max the largest and chroma the span between them. Example:
        // hue 30, saturation 1, lightness 0.5 gives chroma = 1, min = 0, max = 1 and med = 0.5, so
        // the result is (1, 0.5, 0).
        final double chroma = (1 - Math.abs(2 * lightness - 1)) * saturation;
        final double min = lightness - chroma / 2;
        final double max = min + chroma;
        // hue / 60 % 2 is the position inside a 120° span. med is therefore the third channel
        // rising or falling between min and max.
        final double med = min + chroma * (1 - Math.abs(hue / 60.0 % 2 - 1));
        
        // A gray has zero saturation, so chroma is 0 and every channel equals the lightness. med
        // is NaN in this case and is not used.
        if (Double.isNaN(hue)) {
            return new double[]{min, min, min};
        } else
        if (hue < 60.0) {
            return new double[]{max, med, min};
        } else
        if (hue < 120.0) {
            return new double[]{med, max, min};
        } else
        if (hue < 180.0) {
            return new double[]{min, max, med};
        } else
        if (hue < 240.0) {
            return new double[]{min, med, max};
        } else
        if (hue < 300.0) {
            return new double[]{med, min, max};
        } else {
            return new double[]{max, min, med};
        }
    } // toRgb ( )
    
    /**
     * Returns the CMYK value as double array [cyan, magenta, yellow, black].
     */
    
    public double[] toCmyk() {
        final double[] rgb = toRgb();
        final double k = 1.0 - value;
        // Black has brightness 0, and this guard avoids dividing by it. The result is K = 1 with
        // C, M and Y at 0.
        if (value == 0.0) {
            return new double[]{0.0, 0.0, 0.0, k};
        }
        // Example: RGB (1, 0.5, 0) has brightness 1 and K 0, which gives C 0, M 0.5 and Y 1.
        final double c = (1.0 - rgb[0] - k) / value;
        final double m = (1.0 - rgb[1] - k) / value;
        final double y = (1.0 - rgb[2] - k) / value;
        return new double[]{c, m, y, k};
    } // toCmyk ( )
    
    /**
     * Returns the color as hexadecimal color string, e.g. {@code #00F700}
     */
    
    public String toHex() {
        final double[] rgb = toRgb();
        // Adding 0.5 before truncating rounds non-negative channels to the nearest integer. A
        // channel of 0.5 becomes 128, written as "80".
        final int r = (int)(255.0 * rgb[0] + 0.5);
        final int g = (int)(255.0 * rgb[1] + 0.5);
        final int b = (int)(255.0 * rgb[2] + 0.5);
        return String.format("#%02X%02X%02X", r, g, b);
    } // toHex ( )
    
    /**
     * Returns a Java AWT color as instance of {@code java.awt.Color}.
     */
    
    public java.awt.Color toAwt() {
        final double[] rgb = toRgb();
        final int r = (int)(255.0 * rgb[0] + 0.5);
        final int g = (int)(255.0 * rgb[1] + 0.5);
        final int b = (int)(255.0 * rgb[2] + 0.5);
        return new java.awt.Color(r, g, b);
    } // toAwt ( )
    
    /**
     * Returns a Java AWT color as instance of {@code java.awt.Color}.
     */
    
    public java.awt.Color toAwt(final int alpha) {
        final double[] rgb = toRgb();
        final int r = (int)(255.0 * rgb[0] + 0.5);
        final int g = (int)(255.0 * rgb[1] + 0.5);
        final int b = (int)(255.0 * rgb[2] + 0.5);
        // java.awt.Color rejects an alpha outside 0 to 255 with IllegalArgumentException.
        return new java.awt.Color(r, g, b, alpha);
    } // toAwt ( )
    
    // TO STRING
    
    /**
     * Returns a HSL string representation of the color.
     */
    
    public String toHslString() {
        if (hasHue()) {
            // Each value is rounded to a whole number, for example "30° 100% 50%". Grays leave the
            // hue out.
            return String.format("%1.0f° %1.0f%% %1.0f%%", hue, saturation * 100.0, lightness * 100.0);
        }
        return String.format("%1.0f%% %1.0f%%", saturation * 100.0, lightness * 100.0);
    } // toHslString ( )
    
    /**
     * Returns a HSV string representation of the color.
     */
    
    public String toHsvString() {
        if (hasHue()) {
            return String.format("%1.0f° %1.0f%% %1.0f%%", hue, getValueSaturation() * 100.0, value * 100.0);
        }
        return String.format("%1.0f%% %1.0f%%", getValueSaturation() * 100.0, value * 100.0);
    } // toHsvString ( )
    
    /**
     * Returns a RGB string representation of the color.
     */
    
    public String toRgbString() {
        double[] rgb = toRgb();
        return String.format("%1.0f%% %1.0f%% %1.0f%%", rgb[0] * 100.0, rgb[1] * 100.0, rgb[2] * 100.0);
    } // toRgbString ( )
    
    /**
     * Returns a CMYK string representation of the color.
     */
    
    public String toCmykString() {
        double[] cmyk = toCmyk();
        return String.format("%1.0f%% %1.0f%% %1.0f%% %1.0f%%", cmyk[0] * 100.0, cmyk[1] * 100.0, cmyk[2] * 100.0, cmyk[3] * 100.0);
    } // toCmykString ( )
    
    /**
     * Returns a HSL string representation of the color.
     */
    
    @Override
    public String toString() {
        return toHslString();
    } // toString ( )
    
} // class Color
