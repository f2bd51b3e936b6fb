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

    private void set(String... nameValues) {
        Map<String, Double> variables = dm.getExpression().getVariables();
        for (int i = 0; i < nameValues.length; i += 2) {
            variables.put(nameValues[i], Double.valueOf(nameValues[i + 1]));
        }
        dm.recomputeResult();
    }

    private void assertCoordinates(String... titleAndText) {
        List<Coordinates> coordinates = dm.getResultCoor();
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
        assertCoordinates("#1", "N 49° 12.057' E 016° 34.004'", "Parking", "N 49° 17.345' E 016° 30.441'");

        String text = ApplicationGox.fromHtml(dm.getExpressionHtml()).toString();
        dm.editFormula(text, "Cache", false);
        assertCoordinates("#1", "N 49° 12.057' E 016° 34.004'", "Parking", "N 49° 17.345' E 016° 30.441'");
    }
}
