/*
 * Exercises the formula screen under Robolectric on one stored formula. The tests cover the
 * header, the variable list and its value dialog, per-variable photos, text selection, the
 * transformation, the checksum, the found mark, editing, deleting, sharing and the extra-zeros
 * setting. open passes a caption and text to addFormula and starts the screen with the Intent it
 * returns. DataManager.INSTANCE holds the expression and results that both the screen and the
 * assertions read. Row 0 of the variable list is a header, so getCount is one more than the number
 * of variables.
 */
package sk.aldadex.gox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import sk.aldadex.gox.expressionlist.Expression;
import sk.aldadex.gox.support.DataManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityFormulaTest extends AppTest {
    /**
     * Has two variables: A appears as a digit and as the divisor of 12, and B as a digit in both
     * halves. This allows a zero division and a 12 / 3 = 4 case below.
     */
    private static final String FORMULA = "N 49° 12.(A)(B) E 016° 3(B).(12/A)";

    private ActivityController<ActivityFormula> controller;

    private ActivityFormula open(String formula) {
        controller = Robolectric.buildActivity(ActivityFormula.class, addFormula("Bridge", formula)).setup();
        return controller.get();
    }

    /** Back on this screen from another one. */
    private void comeBack() {
        // Replays the lifecycle of returning from another screen, which is when this screen picks
        // up changes made there.
        controller.pause().stop().restart().resume();
    }

    private static ListView variables(Activity activity) {
        return activity.findViewById(R.id.listViewVariables);
    }

    private static AlertDialog tapVariable(Activity activity, int index) {
        // Position and id are both index + 1 because position 0 is the header row.
        variables(activity).performItemClick(null, index + 1, index + 1);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void enter(AlertDialog dialog, String value, String note) {
        ((EditText) dialog.findViewById(R.id.editTextVarValue_dialog)).setText(value);
        ((EditText) dialog.findViewById(R.id.editTextVarNote_dialog)).setText(note);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static String result() {
        return DataManager.INSTANCE.getResultExpr().toString();
    }

    @Test
    public void showsCaptionTimeResultAndVariablesAndTapSwitchesToTheFormula() {
        ActivityFormula activity = open(FORMULA);

        assertEquals("Bridge", text(activity, R.id.textViewCaption));
        assertEquals(DataManager.INSTANCE.getDatetimeOfFormula(), text(activity, R.id.textViewDatetime));
        assertEquals("Result", text(activity, R.id.textViewFormulaOrResult));
        // The screen opens on the computed result. Tapping it swaps in the formula text as the
        // parser laid it out, with a break before E and spaces around /.
        assertEquals(result(), text(activity, R.id.textViewFormula));
        assertEquals(3, variables(activity).getCount());

        activity.findViewById(R.id.textViewFormula).performClick();

        assertEquals("Formula", text(activity, R.id.textViewFormulaOrResult));
        assertEquals("N 49° 12.(A)(B) \nE 016° 3(B).(12 / A)", text(activity, R.id.textViewFormula));
    }

    @Test
    public void variableDialogSetsValueAndNoteAndRefusesBadValues() {
        ActivityFormula activity = open(FORMULA);
        AlertDialog dialog = tapVariable(activity, 0);
        assertEquals("Variable A", text(dialog.getWindow().getDecorView(), R.id.textViewVarName_dialog));

        // abc is not a number, and 0 is a number but makes 12 / A divide by zero. Each is refused
        // with its own toast, the dialog stays open and A stays unset.
        enter(dialog, "abc", "");
        assertEquals(activity.getString(R.string.toast_invalid_value) + " \"abc\"", latestToast());
        enter(dialog, "0", "");
        assertEquals(activity.getString(R.string.toast_undefined_expression), latestToast());
        assertTrue(dialog.isShowing());
        assertNull(DataManager.INSTANCE.getExpression().getVariables().get("A"));

        // With A = 3 the first bracket becomes 3 and 12 / 3 gives 4, while B is still unset and
        // stays in brackets.
        enter(dialog, "3", "on the sign");
        assertFalse(dialog.isShowing());
        assertEquals("N 49° 12.3(B) \nE 016° 3(B).4", result());
        assertEquals("on the sign", DataManager.INSTANCE.getExpression().getVarNote("A"));

        dialog = tapVariable(activity, 0);
        EditText value = dialog.findViewById(R.id.editTextVarValue_dialog);
        assertEquals("3", value.getText().toString());
        // The value field is focused before the neutral button empties it. Confirming the empty
        // value then unsets A again.
        value.requestFocus();
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("", value.getText().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertNull(DataManager.INSTANCE.getExpression().getVariables().get("A"));
    }

    @Test
    public void variablePhotoIsStoredShownAndDropped() {
        ActivityFormula activity = open(FORMULA);
        AlertDialog dialog = tapVariable(activity, 1);
        // Tapping the picture closes the dialog and starts the camera. The returned content URI
        // becomes B's photo path, and B's row, child 2 after the header, switches to the image
        // icon.
        dialog.findViewById(R.id.imageViewPicture).performClick();
        assertFalse(dialog.isShowing());
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/7")));
        assertEquals("content://media/photo/7", DataManager.INSTANCE.getExpression().getVarPhotoPath("B"));
        ImageView icon = variables(activity).getChildAt(2).findViewById(R.id.imageViewPhotoIcon);
        assertEquals(R.drawable.ic_image_black_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://media/photo/7", view.getDataString());

        dialog = tapVariable(activity, 1);
        View drop = dialog.findViewById(R.id.imageViewPictureDrop);
        // A short tap on drop only shows a toast. A long press removes the photo, hides the drop
        // button and brings back the add-photo icon.
        drop.performClick();
        assertEquals(activity.getString(R.string.toast_picture_drop), latestToast());
        assertEquals("content://media/photo/7", DataManager.INSTANCE.getExpression().getVarPhotoPath("B"));
        drop.performLongClick();
        assertNull(DataManager.INSTANCE.getExpression().getVarPhotoPath("B"));
        assertEquals(View.GONE, drop.getVisibility());
        assertEquals(R.drawable.ic_add_a_photo_black_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void formulaTextSelectionIsSwitchedOnAndOff() {
        ActivityFormula activity = open(FORMULA);
        TextView formula = activity.findViewById(R.id.textViewFormula);

        activity.findViewById(R.id.buttonSelectability).performClick();
        assertTrue(formula.isTextSelectable());
        assertEquals(activity.getString(R.string.toast_selectable_on), latestToast());

        activity.findViewById(R.id.buttonSelectability).performClick();
        assertFalse(formula.isTextSelectable());
        formula.performClick();
        assertEquals("Formula", text(activity, R.id.textViewFormulaOrResult));
    }

    @Test
    public void longPressTransformsTheVariablesAfterConfirmation() throws Exception {
        ActivityFormula activity = open("N 49° 12.(AB) E 016° 3.(C)");
        // A tap only names the action in a toast. The transformation itself needs a long press and
        // then a confirmation.
        View button = activity.findViewById(R.id.button_transformation);
        button.performClick();
        assertEquals(activity.getString(R.string.activity_formula_transformation), latestToast());

        button.performLongClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForTasks();

        // Afterwards the variables are A, B and C in that order, the list shows three rows plus
        // the header, and the stored formula matches the expression's HTML.
        assertEquals(List.of("A", "B", "C"), new ArrayList<>(DataManager.INSTANCE.getExpression().getVariables().keySet()));
        assertEquals(4, variables(activity).getCount());
        assertEquals(DataManager.INSTANCE.getExpression().toHtml(), storedFormulas().get(0).formula);
    }

    @Test
    public void checksumOfTheVariablesIsAdded() throws Exception {
        ActivityFormula activity = open(FORMULA);
        shadowOf(activity).clickMenuItem(R.id.action_add_checksum);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog with no value is refused with a toast.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.toast_no_checksum_value), latestToast());

        shadowOf(activity).clickMenuItem(R.id.action_add_checksum);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextValue_dialog)).setText("7");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        waitForTasks();
        // With A = 3 and B = 4 the values add up to the entered 7, and the result ends with the
        // check line for 7.
        enter(tapVariable(activity, 0), "3", "");
        enter(tapVariable(activity, 1), "4", "");

        assertTrue(result(), result().endsWith("\n\n? 7 = 7 \u263a"));
        assertEquals(result(), text(activity, R.id.textViewFormula));
        assertEquals(DataManager.INSTANCE.getExpression().toHtml(), storedFormulas().get(0).formula);
    }

    @Test
    public void foundMarkIsSetAndCleared() throws Exception {
        ActivityFormula activity = open(FORMULA);

        // The found mark toggles. The first press stores true and shows the icon, and the second
        // stores false and hides it.
        shadowOf(activity).clickMenuItem(R.id.action_found);
        waitForTasks();
        assertTrue(storedFormulas().get(0).found);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewFound).getVisibility());
        assertEquals(activity.getString(R.string.toast_marked_found), latestToast());

        shadowOf(activity).clickMenuItem(R.id.action_found);
        waitForTasks();
        assertFalse(storedFormulas().get(0).found);
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewFound).getVisibility());
    }

    @Test
    public void editedFormulaKeepsItsValues() throws Exception {
        ActivityFormula activity = open(FORMULA);
        enter(tapVariable(activity, 0), "3", "");
        shadowOf(activity).clickMenuItem(R.id.action_edit_formula);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityEditFormula edit = Robolectric.buildActivity(ActivityEditFormula.class, intent).setup().get();
        EditText formula = edit.findViewById(R.id.editTextFormula);
        assertEquals("N 49° 12.(A)(B) \nE 016° 3(B).(12 / A)", formula.getText().toString());

        // B is replaced by C while A keeps its value 3, so the new result reads 12.3(C) and
        // 3(C).4, with C still unset.
        formula.setText("N 49° 12.(A)(C) E 016° 3(C).(12/A)");
        ((EditText) edit.findViewById(R.id.editTextCaption)).setText("Bridge 2");
        shadowOf(edit).clickMenuItem(R.id.action_done_formula);
        waitForTasks();
        assertTrue(edit.isFinishing());
        // comeBack lets this screen pick up the edited caption and formula before they are
        // checked.
        comeBack();

        assertEquals("Bridge 2", text(activity, R.id.textViewCaption));
        assertEquals("N 49° 12.3(C) \nE 016° 3(C).4", text(activity, R.id.textViewFormula));
        assertEquals("Bridge 2", storedFormulas().get(0).caption);
    }

    @Test
    public void deleteRemovesTheFormulaAfterConfirmation() throws Exception {
        ActivityFormula activity = open(FORMULA);

        // A confirmed deletion finishes the screen and removes both the stored row and the
        // expression file.
        shadowOf(activity).clickMenuItem(R.id.action_delete_formula);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForTasks();

        assertTrue(activity.isFinishing());
        assertFalse(DataManager.INSTANCE.getExpressionFile().exists());
        assertTrue(storedFormulas().isEmpty());
    }

    @Test
    public void shareHandsTheFormulaFileOnThroughTheFileProvider() throws Exception {
        ActivityFormula activity = open(FORMULA);

        shadowOf(activity).clickMenuItem(R.id.action_share_formula);

        // The share Intent is wrapped in a chooser. Its stream URI goes through the app's file
        // provider, and reading that stream back as a serialized Expression gives the caption.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("sk.aldadex.gox.fileprovider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals("Bridge", ((Expression) new ObjectInputStream(in).readObject()).getCaption());
        }
    }

    @Test
    public void extraZerosSettingChangesTheCoordinatesOnReturn() {
        ActivityFormula activity = open(FORMULA);
        // With A = 3 and B = 4 the minutes are 12.34 and 34.4. With extra zeros on, the short
        // decimals are padded on the left to 12.034 and 34.004.
        enter(tapVariable(activity, 0), "3", "");
        enter(tapVariable(activity, 1), "4", "");
        assertEquals("N 49° 12.034' E 016° 34.004'", DataManager.INSTANCE.getResultCoor().get(0).formattedString);

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<ActivityFormulaSettings> settings = Robolectric.buildActivity(ActivityFormulaSettings.class, intent).setup();
        CheckBox extraZeros = settings.get().findViewById(R.id.checkBoxAddExtraZeros);
        assertTrue(extraZeros.isChecked());
        // Unchecking the box and leaving through Up moves the padding to the right, giving 12.340
        // and 34.400 once this screen is back in front.
        extraZeros.setChecked(false);
        shadowOf(settings.get()).clickMenuItem(android.R.id.home);
        settings.pause().stop().destroy();
        comeBack();

        assertEquals("N 49° 12.340' E 016° 34.400'", DataManager.INSTANCE.getResultCoor().get(0).formattedString);
        assertFalse(DataManager.INSTANCE.getExpression().isAddExtraZeros());
    }
}
