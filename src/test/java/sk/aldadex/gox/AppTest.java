package sk.aldadex.gox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import sk.aldadex.gox.support.AppDatabase;
import sk.aldadex.gox.support.DataManager;
import sk.aldadex.gox.support.Formula;

/**
 * Shared by the screen tests: drives the screens as a user does, waits for their background
 * tasks, and resets the app-wide DataManager between tests (Robolectric keeps statics, but gives
 * each test new files).
 */
public abstract class AppTest {

    /** Waits until the tasks handed to TaskRunner so far are done, then runs the main looper. */
    protected static void waitForTasks() {
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            new TaskRunner().executeAsync(() -> {
                done.countDown();
                return null;
            });
            try {
                assertTrue("background tasks did not finish", done.await(20, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types a formula into ActivityEditFormula and taps Done; returns the screen it opens. */
    protected static Intent addFormula(String caption, String formula) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEditFormula.class);
        ActivityEditFormula edit = Robolectric.buildActivity(ActivityEditFormula.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.editTextCaption)).setText(caption);
        ((EditText) edit.findViewById(R.id.editTextFormula)).setText(formula);
        shadowOf(edit).clickMenuItem(R.id.action_done_formula);
        waitForTasks();
        assertTrue(edit.isFinishing());
        return shadowOf(edit).getNextStartedActivity();
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The caption of the toast shown last. */
    protected static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.textViewCaption)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The rows of the database, read off the main thread as Room demands. */
    protected static List<Formula> storedFormulas() throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> DataManager.INSTANCE
                .getAppDatabase(RuntimeEnvironment.getApplication()).formulaDao().getAll()).get();
    }

    protected static void assertStarted(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    @After
    public void closeDatabase() throws Exception {
        waitForTasks();
        Field field = DataManager.class.getDeclaredField("appDatabase");
        field.setAccessible(true);
        AppDatabase database = (AppDatabase) field.get(DataManager.INSTANCE);
        if (database != null) {
            database.close();
            field.set(DataManager.INSTANCE, null);
        }
        DataManager.INSTANCE.historyChanged = DataManager.HISTORY_NO_CHANGE;
    }
}
