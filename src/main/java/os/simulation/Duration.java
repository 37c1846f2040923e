/*
 * Immutable integer range with min at most max, stored as thousandths of the decimal values that
 * parse and the double factories accept. It can be built from ints, doubles or text such as "2",
 * "1-3" or "2±0.5", and it draws random values within the range.
 */
package os.simulation;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Duration {
    private final int min;
    private final int max;

    public Duration(int value) {
        this.min = value;
        this.max = value;
    }

    /**
     * Swaps reversed bounds, so (500, 200) is stored as 200..500.
     */
    public Duration(int min, int max) {
        if (min > max) {
            var tmp = min;
            min = max;
            max = tmp;
        }

        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return this.min;
    }

    public int getMax() {
        return this.max;
    }

    public int getLength() {
        return this.max - this.min;
    }

    /**
     * Returns a value from min up to but not including max, or exactly min when the two are equal.
     * Negative draws clamp to 0: around(100, 300) spans -200..400, so a draw of -150 becomes 0.
     */
    public int getRandom() {
        int duration = this.min + (int) (Math.random() * (this.max - this.min));
        if (duration < 0) {
            duration = 0;
        }
        return duration;
    }

    /**
     * The guard avoids nextInt(0), which throws when min equals max.
     */
    public int getRandom(Random random) {
        int duration = this.min + (this.max > this.min ? random.nextInt(this.max - this.min) : 0);
        if (duration < 0) {
            duration = 0;
        }
        return duration;
    }

    @Override
    public int hashCode() {
        return 31 * this.max + this.min;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        var that = (Duration) obj;
        if (this.max != that.max) {
            return false;
        }
        if (this.min != that.min) {
            return false;
        }
        return true;
    }

    /**
     * 1500 prints as 1.500, and the range 200..500 prints as 0.200-0.500.
     */
    @Override
    public String toString() {
        if (this.min == this.max) {
            return String.format("%.3f", this.min / 1000.0);
        }
        return String.format("%.3f-%.3f", this.min / 1000.0, this.max / 1000.0);
    }

    /**
     * The whole string must match: a number such as 2, 0.5 or .5 (but not 5., a sign, spaces or an
     * exponent), optionally followed by -, + or ± and a second number.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "(?<min>(?:[0-9]*\\.)?[0-9]+)" +
            "(?:" +
            "(?<op>[-+±])" +
            "(?<max>(?:[0-9]*\\.)?[0-9]+)" +
            ")?");

    /**
     * "2" becomes exactly 2000, and "1-3" becomes between 1000 and 3000. Both + and ± mean around,
     * so "2±0.5" and "2+0.5" both give 1500..2500.
     */
    public static Duration parse(String string)
            throws IllegalArgumentException {
        var matcher = Duration.PATTERN.matcher(string);

        if (!matcher.matches()) {
            throw new IllegalArgumentException();
        }

        if (matcher.group("op") == null) {
            return Duration.exactly(Double.parseDouble(matcher.group("min")));
        }

        if ("-".equals(matcher.group("op"))) {
            return Duration.between(
                Double.parseDouble(matcher.group("min")),
                Double.parseDouble(matcher.group("max")));
        }

        return Duration.around(
            Double.parseDouble(matcher.group("min")),
            Double.parseDouble(matcher.group("max")));
    }

    public static Duration exactly(int duration) {
        return new Duration(duration);
    }

    /**
     * The cast truncates toward zero, so 1.0019 becomes 1001.
     */
    public static Duration exactly(double duration) {
        return new Duration((int) (duration * 1000.0));
    }

    public static Duration between(int min, int max) {
        return new Duration(min, max);
    }

    public static Duration between(double min, double max) {
        return new Duration((int) (min * 1000.0), (int) (max * 1000.0));
    }

    /**
     * Spans duration minus delta to duration plus delta, so around(1000, 200) gives 800..1200. A
     * negative delta gives reversed bounds, which the constructor swaps.
     */
    public static Duration around(int duration, int delta) {
        return new Duration(duration - delta, duration + delta);
    }

    public static Duration around(double duration, double delta) {
        return new Duration((int) ((duration - delta) * 1000.0), (int) ((duration + delta) * 1000.0));
    }
}
