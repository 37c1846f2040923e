/*
 * Checks Duration, a length in milliseconds held as one value or as a min-max range. parse reads
 * text in seconds and the factories take milliseconds or seconds, while getRandom draws a length
 * from the range. toString prints the bounds in seconds.
 */
package os.simulation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.junit.jupiter.api.Test;

public class DurationTest {

    @Test
    public void parsesSecondsIntoMilliseconds() {
        // Integer arguments are milliseconds, while text is in seconds: "2" gives 2000, "2+0.5"
        // and "2±0.5" both give 1500 to 2500, and "3-1" is put in order as 1000 to 3000.
        assertEquals(Duration.exactly(2000), Duration.parse("2"));
        assertEquals(Duration.exactly(500), Duration.parse(".5"));
        assertEquals(Duration.between(1000, 3000), Duration.parse("1-3"));
        assertEquals(Duration.between(1500, 2500), Duration.parse("2+0.5"));
        assertEquals(Duration.around(2000, 500), Duration.parse("2±0.5"));
        assertEquals(new Duration(1000, 3000), Duration.parse("3-1"));
    }

    @Test
    public void refusesAnythingElse() {
        // Spaces, a leading minus, other operators, a missing bound and a second decimal point are
        // all refused with IllegalArgumentException.
        for (var bad : new String[] {"abc", "", "-1", "1 - 2", "2*3", "1-", "1.5.2"}) {
            assertThrows(IllegalArgumentException.class, () -> Duration.parse(bad), bad);
        }
    }

    @Test
    public void factoriesAndRandomLengths() {
        // Double arguments are seconds: 1.2345 s becomes 1234 ms.
        assertEquals(new Duration(1234), Duration.exactly(1.2345));
        assertEquals(new Duration(500, 1500), Duration.between(0.5, 1.5));
        assertEquals(new Duration(500, 1500), Duration.around(1.0, 0.5));
        // getLength gives the centre of the range, so 500 to 1500 gives 1000.
        assertEquals(1000, Duration.around(1.0, 0.5).getLength());

        var duration = Duration.between(100, 200);
        var random = new Random(1);
        for (int i = 0; i < 100; i++) {
            var length = duration.getRandom();
            // Draws stay within 100 and 199, so the upper bound is never reached.
            assertTrue(length >= 100 && length < 200);
            length = duration.getRandom(random);
            assertTrue(length >= 100 && length < 200);
        }
        assertEquals(300, Duration.exactly(300).getRandom(random));

        // A range reaching below zero gives zero for the negative draws.
        var early = Duration.around(100, 200);
        var zeros = 0;
        for (int i = 0; i < 100; i++) {
            var length = early.getRandom(random);
            assertTrue(length >= 0);
            if (length == 0) zeros++;
        }
        assertTrue(zeros > 0);
    }

    @Test
    public void printsSeconds() {
        // String.format is used so the expected text takes the same decimal separator as the local
        // settings.
        assertEquals(String.format("%.3f", 1.5), Duration.exactly(1500).toString());
        assertEquals(String.format("%.3f-%.3f", 1.0, 3.0), Duration.parse("1-3").toString());
    }
}
