/*
 * Drives the DataManager singleton end to end: each test loads a formula with processNewFormula,
 * fills the expression's variable map, recomputes, then checks the titled coordinates, the
 * substituted text or the error code. Because dm is the shared INSTANCE, state can carry between
 * tests, so each one starts by processing a fresh formula.
 */
package sk.aldadex.gox.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import sk.aldadex.gox.ApplicationGox;
import sk.aldadex.gox.coordinates.Coordinates;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private final DataManager dm = DataManager.INSTANCE;

    /**
     * Takes alternating name and value strings and parses each value with Double.valueOf, so an
     * odd count fails on the missing value. recomputeResult has to follow the map changes for the
     * results to reflect them.
     */
    private void set(String... nameValues) {
        Map<String, Double> variables = dm.getExpression().getVariables();
        for (int i = 0; i < nameValues.length; i += 2) {
            variables.put(nameValues[i], Double.valueOf(nameValues[i + 1]));
        }
        dm.recomputeResult();
    }

    private void assertCoordinates(String... titleAndText) {
        List<Coordinates> coordinates = dm.getResultCoor();
        // The count is checked first so the loop never reads past titleAndText, and titles are
        // compared trimmed.
        assertEquals(titleAndText.length / 2, coordinates.size());
        for (int i = 0; i < coordinates.size(); i++) {
            assertEquals(titleAndText[2 * i], coordinates.get(i).title.trim());
            assertEquals(titleAndText[2 * i + 1], coordinates.get(i).formattedString);
        }
    }

    @Test
    public void textAndBracketsGiveCoordinatesAndTheHtmlParsesAgain() throws Exception {
        dm.processNewFormula("N 49° 12.(A+B)(C) E 016° 3(D).(A*2)\n\n#Parking\nN 49° 1(C).(B)45 E 016° 30.(D)(D)1",
                "Cache", false);
        set("A", "2", "B", "3", "C", "7", "D", "4");
        // A+B=5 and C=7 give 12.57, expected as 12.057'; D=4 and A*2=4 give 34.4, expected as
        // 34.004'. The untitled first block is titled #1.
        assertCoordinates("#1", "N 49° 12.057' E 016° 34.004'", "Parking", "N 49° 17.345' E 016° 30.441'");

        String text = ApplicationGox.fromHtml(dm.getExpressionHtml()).toString();
        dm.editFormula(text, "Cache", false);
        assertCoordinates("#1", "N 49° 12.057' E 016° 34.004'", "Parking", "N 49° 17.345' E 016° 30.441'");
    }

    @Test
    public void markupCharactersInTheTextSurviveTheRoundTrip() throws Exception {
        dm.processNewFormula("#Tom & Jerry <3\nN 49° 12.(A) E 016° 3.(A)", null, false);
        set("A", "5");

        assertEquals("#Tom & Jerry <3 \nN 49° 12.5 \nE 016° 3.5", dm.getResultExpr().toString());
        assertCoordinates("Tom & Jerry <3", "N 49° 12.005' E 016° 03.005'");
    }

    @Test
    public void undefinedResultKeepsItsCause() throws Exception {
        dm.processNewFormula("N 49° 12.(A^B) E 016° 3.(10/A)", null, false);
        set("A", "0", "B", "1");
        assertNull(dm.getResultExpr());
        assertEquals(DataManager.EC_DIV_BY_ZERO, dm.getResultErrorCode());
        assertTrue(dm.getResultCoor().isEmpty());

        set("A", "2");
        assertCoordinates("#1", "N 49° 12.002' E 016° 03.005'");
        set("A", "0", "B", "0");
        // With A=0 and B=0 both 0^0 and 10/A are undefined, yet the zero-to-zero code is the one
        // expected.
        assertEquals(DataManager.EC_ZERO_TO_ZERO, dm.getResultErrorCode());
    }
}
