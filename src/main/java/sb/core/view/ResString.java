/*
 * Holds a string resource id and optional format arguments, and resolves the text from the context
 * only when toString is called.
 */
package sb.core.view;

import android.content.Context;

/**
 * Encapsula um resource recurso para utilizar como texto em componentes
 */

class ResString {
    private Context context;
    private int strResId;
    private Object[] formatArgs;

    ResString(Context context, int strResId, Object... formatArgs) {
        this.context = context;
        this.strResId = strResId;
        this.formatArgs = formatArgs;
    }

    ResString(Context context, int strResId) {
        this.context = context;
        this.strResId = strResId;
    }

    /**
     * The two-argument constructor leaves formatArgs null, so the plain lookup is used. The
     * varargs constructor always stores an array, even an empty one.
     */
    public String toString(){
        if(formatArgs==null)
            return context.getString(strResId);
        else
            return context.getString(strResId, formatArgs);

    }
}
