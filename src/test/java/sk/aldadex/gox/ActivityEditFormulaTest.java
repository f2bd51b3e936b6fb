/*
 * Drives the new-formula editor under Robolectric, starting each time from the main screen's add
 * button. The tests cover saving a formula, the toasts for empty, unclosed and bad-character
 * input, the offer to read x as multiplication, stripping HTML markup, and filling the field from
 * a scanned picture. Every test opens a fresh editor through newFormulaScreen. Checks on the
 * stored formulas and the expression file come after waitForTasks.
 */
package sk.aldadex.gox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import androidx.camera.lifecycle.ProcessCameraProvider;
import sk.aldadex.gox.support.DataManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityEditFormulaTest extends AppTest {

    /**
     * Goes through the main screen so that the editor gets the same Intent a user's tap produces,
     * and assertStarted confirms that the tap targets the editor.
     */
    private ActivityEditFormula newFormulaScreen() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.imageViewAddNewFormula).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertStarted(ActivityEditFormula.class, intent);
        return Robolectric.buildActivity(ActivityEditFormula.class, intent).setup().get();
    }

    private static EditText formulaField(ActivityEditFormula activity) {
        return activity.findViewById(R.id.editTextFormula);
    }

    @After
    public void pointTheCameraAway() {
        // The picture path is a JVM-wide system property, so it is cleared after each test to keep
        // the scan test's picture away from later tests.
        System.clearProperty(ProcessCameraProvider.PICTURE_PROPERTY);
    }

    @Test
    public void doneSavesTheNewFormulaAndOpensIt() throws Exception {
        ActivityEditFormula activity = newFormulaScreen();
        assertEquals(activity.getString(R.string.title_activity_new_formula), activity.getSupportActionBar().getTitle());
        ((EditText) activity.findViewById(R.id.editTextCaption)).setText("Bridge");
        formulaField(activity).setText("N 49° 12.(A+B) E 016° 3.(C)");

        // Done saves the formula, finishes the editor and starts the formula screen. The caption
        // is then read back from the first stored row, and the expression file must exist.
        shadowOf(activity).clickMenuItem(R.id.action_done_formula);
        waitForTasks();

        assertTrue(activity.isFinishing());
        assertStarted(ActivityFormula.class, shadowOf(activity).getNextStartedActivity());
        assertEquals("Bridge", storedFormulas().get(0).caption);
        assertTrue(DataManager.INSTANCE.getExpressionFile().exists());
    }

    @Test
    public void badInputIsRefusedByItsCode() throws Exception {
        ActivityEditFormula activity = newFormulaScreen();

        // Each bad input has its own toast: blank text, a bracket still open at the end, and a
        // character that is not allowed, which the toast quotes together with its escape.
        formulaField(activity).setText("  ");
        shadowOf(activity).clickMenuItem(R.id.action_done_formula);
        assertEquals(activity.getString(R.string.toast_invalid_empty), latestToast());

        formulaField(activity).setText("N 49° 12.(A+");
        shadowOf(activity).clickMenuItem(R.id.action_done_formula);
        assertEquals(activity.getString(R.string.toast_invalid_bracket_end), latestToast());

        formulaField(activity).setText("N 49° 12.(AB#)");
        shadowOf(activity).clickMenuItem(R.id.action_done_formula);
        assertEquals(activity.getString(R.string.toast_invalid_character) + " \"#\" [\\u0023]", latestToast());
        // None of the three attempts may save anything, so the screen stays open and the store
        // stays empty.
        waitForTasks();
        assertFalse(activity.isFinishing());
        assertTrue(storedFormulas().isEmpty());
    }

    @Test
    public void anXIsReplacedByMultiplicationWhenTheUserAgrees() throws Exception {
        ActivityEditFormula activity = newFormulaScreen();
        // 2xA has an x between a number and a letter. Accepting the dialog rewrites it as 2*A, so
        // only A and B remain as variables.
        formulaField(activity).setText("N 49° 12.(2xA) E 016° 3.(B)");

        shadowOf(activity).clickMenuItem(R.id.action_done_formula);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForTasks();

        assertEquals("N 49° 12.(2*A) E 016° 3.(B)", formulaField(activity).getText().toString());
        assertTrue(activity.isFinishing());
        assertEquals(2, DataManager.INSTANCE.getExpression().getVariables().size());
    }

    @Test
    public void processHtmlTurnsMarkupIntoText() {
        ActivityEditFormula activity = newFormulaScreen();

        // The first press turns the br tag into a line break and drops the other tags. The second
        // press finds no markup left and says so in a toast.
        formulaField(activity).setText("<b>N 49° 12.(A)</b><br>E 016° 3.(B)");
        activity.findViewById(R.id.buttonProcessHtml).performClick();
        assertEquals("N 49° 12.(A)\nE 016° 3.(B)", formulaField(activity).getText().toString());

        activity.findViewById(R.id.buttonProcessHtml).performClick();
        assertEquals(activity.getString(R.string.toast_no_html_formula), latestToast());
    }

    @Test
    public void scannedTextGoesIntoTheFormula() throws Exception {
        // The scan is fed formula.png through PICTURE_PROPERTY, and the camera permission is
        // granted before the editor opens.
        System.setProperty(ProcessCameraProvider.PICTURE_PROPERTY,
                new File(getClass().getResource("/formula.png").toURI()).getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityEditFormula activity = newFormulaScreen();

        activity.findViewById(R.id.buttonScanText).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertStarted(ActivityScanText.class, intent);
        ActivityController<ActivityScanText> scan = Robolectric.buildActivity(ActivityScanText.class, intent).setup();
        // The recognized text arrives later, so the loop polls for up to 30 seconds and idles the
        // main looper every 100 ms so that posted work reaches the text view.
        long end = System.currentTimeMillis() + 30000;
        while (text(scan.get(), R.id.textView).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The recognized text keeps the brackets but loses the degree signs and the leading zero
        // of 016.
        assertEquals("N 49 12.(A+B) E 16 3.(C)", text(scan.get(), R.id.textView));
        scan.get().findViewById(R.id.textViewFinish).performClick();
        // Robolectric does not route results between screens on its own, so the scan screen's
        // result code and Intent are handed back to the editor by hand.
        shadowOf(activity).receiveResult(intent, shadowOf(scan.get()).getResultCode(), shadowOf(scan.get()).getResultIntent());
        scan.pause().stop().destroy();

        assertEquals("N 49 12.(A+B) E 16 3.(C)", formulaField(activity).getText().toString());
    }
}
