/*
 * Runs doInBackground on its own single-thread executor, but execute blocks on future.get until
 * that work ends, then calls onPostExecuteCustom on the calling thread. An exception thrown by
 * doInBackground leaves execute wrapped in ExecutionException, and in that case
 * onPostExecuteCustom is not called.
 */
package sb.core;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class AsyncTaskWithThrowable <Result> {

    ExecutorService executor = Executors.newSingleThreadExecutor();

    public void execute() throws Exception {
        Future<Result> future = executor.submit(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                Log.i("AsyncTaskWithThrowable", "call");
                return doInBackground();
            }
        });

        Result result = future.get();
        Log.i("AsyncTaskWithThrowable", "result");
        onPostExecuteCustom(result);
    }

    protected abstract Result doInBackground() throws Exception;

    protected abstract void onPostExecuteCustom(Result result) throws Exception;
}
