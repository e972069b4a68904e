/*
 * Callback that receives the ComboView where a selection happened and the chosen ComboItem.
 */
package sb.core.view;

public interface OnComboItemSelectedListener {
	void onItemSelected(ComboView source, ComboItem item);
}
