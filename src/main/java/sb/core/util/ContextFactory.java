/*
 * Container factory that hands out the one Context given at construction. Every getInstance call
 * returns that same object, cast unchecked, and the factory registers under Context.
 */
package sb.core.util;

import android.content.Context;

import org.mentacontainer.Factory;

public class ContextFactory implements Factory {

    private Context context;

    public ContextFactory(Context context){
        this.context = context;
    }

    @Override
    public <T> T getInstance() {
        return (T) this.context;
    }

    @Override
    public Class<? extends Object> getType() {
        return Context.class;
    }

}
