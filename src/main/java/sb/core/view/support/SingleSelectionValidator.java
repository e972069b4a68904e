/*
 * Validator that accepts a selection only when the adapter reports exactly one checked item id.
 */
package sb.core.view.support;

import android.view.View;

import sb.core.view.util.CollectionAdapter;
import sb.core.view.util.SelectionValidator;

public class SingleSelectionValidator implements SelectionValidator{
    @Override
    public boolean onSelection(View selectedView, CollectionAdapter adapter, int selectedIndex, Object selectedItemTag) {
        return adapter.getCheckedItemsIds().length == 1;
    }
}
