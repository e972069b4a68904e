package sb.core.view;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Map;

/**
 * Classe com método que devem ser implementados para "fabricar" views necessárias
 * para uma aplicação ou para determinar o comportamento destas
 */

public interface ViewFactory {

    /**
     * Called with the caller's args map; the default implementation reads an optional "color" key
     * from it.
     */
    public FloatingActionButton createFloatingActionButton(Context context, ViewGroup rootView, Map<String, Object> args);
}
