/*
 * Binds a callback handler to a stored list of arguments so that code can later report success or
 * refusal without knowing the handler. execute and deny forward the source object and that same
 * list to the handler, and curry derives a new delegate with extra leading arguments.
 */
package sb.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ExecutionDelegate {

    private ExecutionHandler executionHandler;
    private List<Object> params;

    public ExecutionDelegate(ExecutionHandler handler){
        executionHandler = handler;
        this.params = new LinkedList<>();
    }

    public ExecutionDelegate(ExecutionHandler handler, Object ... params){
        this(handler);
        // Arrays.asList gives a fixed-size list backed by the varargs array, so a handler calling
        // add on it gets UnsupportedOperationException.
        this.params = Arrays.asList(params);
    }

    public void execute(Object source){
        executionHandler.onExecution(source, this.params);
    }

    public void deny(Object source, int codeId){
        executionHandler.onDenial(source, codeId, this.params);
    }

    public void deny(Object source){
        executionHandler.onDenial(source, 0, this.params);
    }

    public ExecutionDelegate curry(Object ... curryCallParams){
        // New arguments come first: a delegate holding [a, b] curried with x yields [x, a, b], and
        // the original delegate keeps [a, b].
        final List<Object> allParams = new ArrayList<>(Arrays.asList(curryCallParams));
        allParams.addAll(this.params);
        return new ExecutionDelegate(
                executionHandler,
                allParams.toArray()
        );
    }

    public static interface ExecutionHandler {

        void onExecution(Object source, List<Object> params);
        void onDenial(Object source, int codeId, List<Object> params);

    }

    /**
     * The no-op defaults let a subclass override only one of the two callbacks.
     */
    public static abstract class AbstractExecutionHandler implements ExecutionHandler {

        @Override
        public void onExecution(Object source, List<Object> params) {}

        @Override
        public void onDenial(Object source, int codeId, List<Object> params) {}

    }

}
