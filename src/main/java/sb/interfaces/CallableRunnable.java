/*
 * Callable returning Object that also declares run, onSuccess and onFailure, each without
 * arguments.
 */
package sb.interfaces;

import java.util.concurrent.Callable;

public interface CallableRunnable extends Callable<Object> {

    @Override
    Object call() throws Exception;

    void run();
    void onSuccess();
    void onFailure();

}
