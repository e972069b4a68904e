package sb.utils;

import android.app.Activity;

import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressAsyncTask;

/**
 * Runs a JSLAsyncRunnable in the background behind the progress dialog.
 */
public class Async {

    private final Activity activity;

    public Async(Activity activity) {
        this.activity = activity;
    }

    public void run(JSLAsyncRunnable runnable) {
        // A new task per call, so one Async can run several runnables.
        new JSLProgressAsyncTask(activity, runnable).execute();
    }
}
