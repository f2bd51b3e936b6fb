package sk.aldadex.gox;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the screens' database work off the main thread, where Room refuses it. All tasks share one
 * thread, so they run in the order they were handed in. A failure is logged.
 */
public class TaskRunner {
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public <R> void executeAsync(Callable<R> callable) {
        executor.execute(() -> {
            try {
                callable.call();
            } catch (Exception e) {
                Log.e("TaskRunner", "executeAsync", e);
            }
        });
    }
}
