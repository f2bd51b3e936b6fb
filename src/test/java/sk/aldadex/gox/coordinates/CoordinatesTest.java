/*
 * Checks that Coordinates parses hemispheres, degrees and minutes into a formatted string and
 * signed decimal degrees, and that out-of-range, incomplete or malformed text raises
 * CoordinatesFormatException.
 */
package sk.aldadex.gox.coordinates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CoordinatesTest {

    @Test
    public void parsesHemispheresDegreesAndMinutes() throws Exception {
        Coordinates south = new Coordinates("S 8° 5.5' W 17 6,45", "t", false);
        assertEquals("S 08° 05.500' W 017° 06.450'", south.formattedString);
        assertEquals(-(8 + 5.5 / 60), south.getLat(), 1e-9);
        assertEquals(-(17 + 6.45 / 60), south.getLon(), 1e-9);
        assertFalse(south.isSuspicious());
        assertFalse(south.hasAddedExtraZeros());

        // With true as the last argument, minutes given to one or two decimals are read as
        // thousandths: 12.5 becomes 12.005 and 3.45 becomes 03.045, and hasAddedExtraZeros then
        // reports true.
        Coordinates padded = new Coordinates("N 49 12.5\nE 16 3.45", "t", true);
        assertEquals("N 49° 12.005' E 016° 03.045'", padded.formattedString);
        assertTrue(padded.hasAddedExtraZeros());

        assertTrue(new Coordinates("N 49° 12.345'; E 016° 34.567'", "t", true).isSuspicious());
    }

    @Test
    public void refusesWhatAreNoCoordinates() {
        // Limits: latitude up to 90°, minutes below 60, longitude up to 180°; a single value,
        // brackets, a letter other than N, S, E or W, or empty text are all refused.
        String[] wrong = {"N 91° 00.000 E 016° 34.567", "N 90° 00.001 E 016° 34.567", "N 49° 60.000 E 016° 34.567",
                "N 49° 12.345 E 181° 00.000", "N 49° 12.345", "N 49° 1(2).345 E 016° 34.567", "N 49° 12.345 X 016° 34.567", ""};
        for (String text : wrong) {
            try {
                new Coordinates(text, "t", true);
                fail(text);
            } catch (CoordinatesFormatException expected) {
            }
        }
    }
}
