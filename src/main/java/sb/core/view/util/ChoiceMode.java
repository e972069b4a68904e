/*
 * Selection policies that CollectionAdapter.onItemSelected checks before toggling an item.
 */
package sb.core.view.util;

public enum ChoiceMode {
	SINGLE_SELECTION,
	MULTI_SELECTION,
	NO_SELECTION;
}
