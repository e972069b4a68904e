/*
 * Callback given the view, adapter, position and item of a selection.
 */
package sb.core.view.util;

import android.view.View;

public interface SelectionValidator {

  boolean onSelection(View view, CollectionAdapter adapter, int position, Object item);

}
