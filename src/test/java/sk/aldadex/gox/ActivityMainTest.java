/*
 * Exercises the history screen ActivityMain under Robolectric, each test first seeding data and
 * then building the screen through start(). Formulas are created through ActivityEditFormula by
 * the inherited addFormula, so they reach the database the same way a user's would. captions reads
 * the list back and skips its header row, while listSettings drives the settings dialog and waits
 * for the reload it triggers. The tests cover the formula count, conversion of an old serialized
 * history file, sorting, filtering, clearing, opening a row, importing a shared file and the
 * long-press hints.
 */
package sk.aldadex.gox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sk.aldadex.gox.expressionlist.Expression;
import sk.aldadex.gox.support.DataManager;
import sk.aldadex.gox.support.Formula;
import sk.aldadex.gox.support.HistoryItem;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest extends AppTest {

    /**
     * The list is filled by background tasks, so the wait after setup is needed; reading the list
     * before it would find only the header row.
     */
    private ActivityMain start() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitForTasks();
        return activity;
    }

    private static List<String> captions(ActivityMain activity) {
        ListView list = activity.findViewById(R.id.listViewHistory);
        List<String> captions = new ArrayList<>();
        // Starts at 1 because position 0 is a header: an empty history still reports a count of 1.
        // Each later item is cast to Formula, so every row after the header must hold one.
        for (int i = 1; i < list.getCount(); i++) {
            captions.add(((Formula) list.getItemAtPosition(i)).caption);
        }
        return captions;
    }

    /**
     * found and notFound set the two visibility checkboxes, and byName chooses name order over
     * date order. Confirming reloads the list in the background, hence the wait before the caller
     * reads captions.
     */
    private static void listSettings(ActivityMain activity, boolean found, boolean notFound, boolean byName) {
        activity.findViewById(R.id.imageViewSettings).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.checkboxShowFound)).setChecked(found);
        ((CheckBox) dialog.findViewById(R.id.checkboxShowNotFound)).setChecked(notFound);
        ((RadioButton) dialog.findViewById(byName ? R.id.radioButtonByName : R.id.radioButtonByDate)).setChecked(true);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        waitForTasks();
    }

    @Test
    public void startShowsTheEmptyListWithItsCount() {
        ActivityMain activity = start();

        assertEquals("0 formulas", text(activity, R.id.textViewNumOfFormulas));
        // The single item is the header row, so no formula rows are shown.
        assertEquals(1, ((ListView) activity.findViewById(R.id.listViewHistory)).getCount());
    }

    @Test
    public void firstStartConvertsTheOldHistoryFile() throws Exception {
        // Writes a history in the old form, a Java-serialized ArrayList of HistoryItem, to the
        // file "history" in the app's files directory before the first start, so that start finds
        // it and converts it.
        Expression expression = new Expression("N 49° 12.(A) E 016° 3.(B)", false);
        expression.setCaption("Old cache");
        ArrayList<HistoryItem> history = new ArrayList<>();
        history.add(new HistoryItem(expression));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "history");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(history);
        }

        ActivityMain activity = start();

        assertEquals(List.of("Old cache"), captions(activity));
        assertEquals("1 formula", text(activity, R.id.textViewNumOfFormulas));
        // Once its one entry is imported into the list, the old file has been deleted.
        assertFalse(file.exists());
    }

    @Test
    public void formulasAreListedSortedFilteredAndCleared() throws Exception {
        addFormula("Bridge", "N 49° 12.(A) E 016° 3.(B)");
        // Only Abbey's intent is kept: opening ActivityFormula with it and choosing the found menu
        // item marks Abbey as found, while Bridge stays not found.
        Intent opened = addFormula("Abbey", "N 48° 1.(C) E 017° 2.(D)");
        ActivityFormula formula = Robolectric.buildActivity(ActivityFormula.class, opened).setup().get();
        shadowOf(formula).clickMenuItem(R.id.action_found);
        waitForTasks();
        ActivityMain activity = start();

        assertEquals("2 formulas", text(activity, R.id.textViewNumOfFormulas));
        // Trace: both kinds by name gives Abbey, Bridge; found only gives Abbey; not found only by
        // date gives Bridge, and the count line then follows the filter and reads "1 formula".
        listSettings(activity, true, true, true);
        assertEquals(List.of("Abbey", "Bridge"), captions(activity));
        listSettings(activity, true, false, true);
        assertEquals(List.of("Abbey"), captions(activity));
        listSettings(activity, false, true, false);
        assertEquals(List.of("Bridge"), captions(activity));
        assertEquals("1 formula", text(activity, R.id.textViewNumOfFormulas));

        // A plain tap only shows a hint toast and leaves both rows stored; only a long press
        // followed by the dialog's positive button clears the history.
        activity.findViewById(R.id.imageViewDeleteHistory).performClick();
        assertEquals(activity.getString(R.string.toast_clear_history), latestToast());
        assertEquals(2, storedFormulas().size());
        activity.findViewById(R.id.imageViewDeleteHistory).performLongClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForTasks();
        assertEquals("0 formulas", text(activity, R.id.textViewNumOfFormulas));
        assertTrue(storedFormulas().isEmpty());
    }

    @Test
    public void tappingAFormulaOpensIt() {
        addFormula("Bridge", "N 49° 12.(A) E 016° 3.(B)");
        addFormula("Abbey", "N 48° 1.(C) E 017° 2.(D)");
        ActivityMain activity = start();
        ListView list = activity.findViewById(R.id.listViewHistory);

        // The position is looked up by caption, so it holds whichever order the default sorting
        // gives: index 0 or 1 becomes list position 1 or 2.
        int position = captions(activity).indexOf("Bridge") + 1;  // the header is at 0

        list.performItemClick(null, position, position);

        assertStarted(ActivityFormula.class, shadowOf(activity).getNextStartedActivity());
        // Tapping a row loads that formula into the DataManager singleton, both its caption and an
        // expression whose variables come out as A then B.
        assertEquals("Bridge", DataManager.INSTANCE.getCaptionOfFormula());
        assertEquals(List.of("A", "B"), new ArrayList<>(DataManager.INSTANCE.getExpression().getVariables().keySet()));
    }

    @Test
    public void aSharedFormulaFileIsImportedAndOpened() throws Exception {
        addFormula("Shared", "N 49° 12.(A) E 016° 3.(B)");
        // The copy is the file DataManager names as its expression file once "Shared" is saved;
        // importing it adds a second row with the same caption, hence "Shared" twice.
        File shared = File.createTempFile("shared", ".formula");
        Files.copy(DataManager.INSTANCE.getExpressionFile().toPath(), shared.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ActivityMain activity = start();

        activity.findViewById(R.id.imageViewImportFormula).performClick();
        // The import button starts a chooser for a result; the test answers it with RESULT_OK and
        // a file URI, as a file picker would.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shared)));
        waitForTasks();

        assertEquals(activity.getString(R.string.toast_import_formula_successful), latestToast());
        assertEquals(List.of("Shared", "Shared"), captions(activity));
        assertStarted(ActivityFormula.class, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFileWithoutAFormulaIsRefusedWithAToast() throws Exception {
        File foreign = File.createTempFile("foreign", ".formula");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(foreign))) {
            // A serialized java.io.File is valid serialization but holds no formula, so the import
            // must fail with a toast and add no row.
            out.writeObject(new File("/etc"));
        }
        ActivityMain activity = start();

        activity.findViewById(R.id.imageViewImportFormula).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foreign)));
        waitForTasks();

        assertEquals(activity.getString(R.string.toast_import_formula_failed), latestToast());
        assertEquals(List.of(), captions(activity));
    }

    @Test
    public void helpShowsTheVersion() {
        ActivityMain activity = start();

        activity.findViewById(R.id.imageViewHelp).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertStarted(ActivityInfo.class, intent);
        ActivityInfo info = Robolectric.buildActivity(ActivityInfo.class, intent).setup().get();

        // The info screen shows the version label, and its home item finishes that screen.
        assertEquals("Version 2.2.1", text(info, R.id.textViewVersion));
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }

    @Test
    public void longPressesOnTheButtonsShowHints() {
        ActivityMain activity = start();
        // Each row pairs a button id with the string id of the hint toast that a long press on
        // that button shows.
        int[][] hints = {
                {R.id.imageViewAddNewFormula, R.string.toast_add_new_formula},
                {R.id.imageViewImportFormula, R.string.toast_import_formula},
                {R.id.imageViewSettings, R.string.toast_settings},
                {R.id.imageViewHelp, R.string.toast_help}};
        for (int[] hint : hints) {
            activity.findViewById(hint[0]).performLongClick();
            assertEquals(activity.getString(hint[1]), latestToast());
        }
    }
}
