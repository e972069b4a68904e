/*
 * Inflates the library's fab layout with rootView as parent but does not attach it. If args has a
 * "color" entry, that color becomes the button's background tint.
 */
package sb.core.view.support;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Map;

import sb.core.R;
import sb.core.view.ViewFactory;

public class DefaultViewFactory implements ViewFactory {

    @Override
    public FloatingActionButton createFloatingActionButton(Context context, ViewGroup rootView, Map<String, Object> args) {
        LayoutInflater inflater = LayoutInflater.from(context);
        FloatingActionButton button = (FloatingActionButton) inflater.inflate(R.layout._fab, rootView, false);
        // The "color" value must be an Integer color int. A different type fails the cast.
        if(args.containsKey("color"))
            button.setBackgroundTintList(ColorStateList.valueOf((Integer) args.get("color")));
        return button;
    }
}
