/*
 * Turns a spinner's item-selected event into an OnComboItemSelectedListener call that carries the
 * ComboView and its current selected item. An optional underlying listener receives every raw
 * event first, so the two are stacked. Before any listener runs, focus is cleared from the root
 * view.
 */
package sb.core.view.util;

import android.view.View;
import android.widget.AdapterView;

import sb.core.view.ComboView;
import sb.core.view.OnComboItemSelectedListener;

public class OnComboSelectedListenerStack implements android.widget.AdapterView.OnItemSelectedListener{

	private ComboView comboView;
	private OnComboItemSelectedListener onComboItemSelectedListener;
	/**
	 * May stay null. Both callbacks check for it before forwarding.
	 */
	private android.widget.AdapterView.OnItemSelectedListener listenerStack;
	
	public OnComboSelectedListenerStack(ComboView comboView, OnComboItemSelectedListener onComboItemSelectedListener, android.widget.AdapterView.OnItemSelectedListener listenerStack) {
		this(comboView, onComboItemSelectedListener);
		this.listenerStack = listenerStack;
	}

	public OnComboSelectedListenerStack(ComboView comboView, OnComboItemSelectedListener onComboItemSelectedListener) {
		this.onComboItemSelectedListener = onComboItemSelectedListener;
		this.comboView = comboView;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		View rootView = parent.getRootView();
		
		if(rootView != null){
			// Takes focus away from whatever field holds it, so listeners see the form without a
			// focused input.
			rootView.clearFocus();
		}	
		
		if(listenerStack != null){
			listenerStack.onItemSelected(parent, view, position, id);
		}
		
		// Reports the combo's own selected item instead of the raw position or id. The listener
		// must not be null.
		onComboItemSelectedListener.onItemSelected(comboView, comboView.getSelectedItem());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if(listenerStack != null){
			listenerStack.onNothingSelected(parent);
		}
	}
	
	
	

}
