/*
 * A spinner that lists ComboItem objects through an ArrayAdapter and selects entries by item id.
 * It stores a combo-item listener and a plain item-selected listener, and setting either one
 * re-registers a listener on the base spinner. When a combo listener is set, both are wrapped in
 * one OnComboSelectedListenerStack, so setting one does not drop the other.
 */
package sb.core.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;

import sb.core.view.ComboItem;
import sb.core.view.ComboView;
import sb.core.view.OnComboItemSelectedListener;

public class SBSpinner extends AppCompatSpinner implements ComboView {

  private OnComboItemSelectedListener onComboItemSelectedListener;
  private OnItemSelectedListener onItemSelectedListener;
  private List<ComboItem> items;

  public SBSpinner(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public SBSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SBSpinner(Context context) {
    super(context);
  }

  @Override public void setOnComboItemSelectedListener(OnComboItemSelectedListener listener) {
    this.onComboItemSelectedListener = listener;
    // Setting the combo listener before any plain listener registers the stack with the combo
    // listener alone.
    if (onItemSelectedListener == null) {
      super.setOnItemSelectedListener(new OnComboSelectedListenerStack(this, onComboItemSelectedListener));
    } else {
      super.setOnItemSelectedListener(new OnComboSelectedListenerStack(this, onComboItemSelectedListener, onItemSelectedListener));
    }
  }

  @Override public void setOnItemSelectedListener(OnItemSelectedListener listener) {
    this.onItemSelectedListener = listener;
    // Without a combo listener, the plain listener goes straight to the base spinner unwrapped.
    if (onComboItemSelectedListener == null) {
      super.setOnItemSelectedListener(listener);
    } else {
      super.setOnItemSelectedListener(new OnComboSelectedListenerStack(this, onComboItemSelectedListener, listener));
    }
  }

  @Override public void setSelectedId(Object selectedId) {
    int itemCount = getCount();
    if (selectedId == null) {
      // A null id clears the selection with -1. An id that matches no item leaves the current
      // selection unchanged, because the loop ends without calling setSelection.
      setSelection(-1);
    } else {
      for (int i = 0; i < itemCount; i++) {
        // The cast assumes the adapter holds only ComboItem objects, as setItemList installs.
        ComboItem item = (ComboItem) getItemAtPosition(i);
        if (selectedId.equals(item.getId())) {
          setSelection(i);
          break;
        }
      }
    }
  }

  @Override public void setItemList(List<? extends ComboItem> itemList) {
    // The first list passed becomes the backing list itself, so later lists are copied into it and
    // that caller's list changes. Passing the same list again skips clear, which would otherwise
    // empty it before addAll.
    if (items == null) {
      this.items = (List<ComboItem>) itemList;
    } else if (items != itemList) {
      items.clear();
      items.addAll(itemList);
    }
    // Both branches build a new adapter over the backing list, so every call replaces the adapter.
    if (getAdapter() == null) {
      ArrayAdapter<? extends ComboItem> arrayAdapter = new ArrayAdapter<ComboItem>(getContext(), android.R.layout.simple_spinner_item, android.R.id.text1, items);
      arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      this.setAdapter(arrayAdapter);
    } else {
      ArrayAdapter<? extends ComboItem> arrayAdapter = new ArrayAdapter<ComboItem>(getContext(), android.R.layout.simple_spinner_item, android.R.id.text1, items);
      arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      this.setAdapter(arrayAdapter);
    }
  }

  @Override public ComboItem getSelectedItem() {
    return (ComboItem) super.getSelectedItem();
  }

  @Override public Object getSelectedId() {
    ComboItem item = getSelectedItem();
    // Returns null when nothing is selected.
    return item == null ? null : item.getId();
  }
}
