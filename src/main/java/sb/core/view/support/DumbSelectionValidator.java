/*
 * Validator that accepts every selection, so an action using it stays visible for any checked row.
 */
package sb.core.view.support;

import android.view.View;

import sb.core.view.util.CollectionAdapter;
import sb.core.view.util.SelectionValidator;

public class DumbSelectionValidator implements SelectionValidator {
    @Override
    public boolean onSelection(View selectedView, CollectionAdapter adapter, int selectedIndex, Object selectedViewTag) {
        return true;
    }
}
