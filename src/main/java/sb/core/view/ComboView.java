/*
 * Contract for a selection widget: a listener for item choice, the selected item or its id, and
 * the list of items.
 */
package sb.core.view;

import java.util.List;

public interface ComboView {
    public void setOnComboItemSelectedListener(OnComboItemSelectedListener listener);

    public ComboItem getSelectedItem();

    public void setSelectedId(Object id);

    public Object getSelectedId();

    public void setItemList(List<? extends ComboItem> itemList);
}
