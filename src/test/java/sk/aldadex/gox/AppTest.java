package sk.aldadex.gox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sk.aldadex.gox.support.AppDatabase;
import sk.aldadex.gox.support.DataManager;

/**
 * Shared by the screen tests: waits for the screens' background tasks and resets the app-wide
 * DataManager between tests (Robolectric keeps statics, but gives each test new files).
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
                if (!done.await(20, TimeUnit.SECONDS)) {
                    throw new AssertionError("background tasks did not finish");
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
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
