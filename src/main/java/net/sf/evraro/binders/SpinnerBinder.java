/*
 * Binds spinners to model values. onBind gives each spinner its own SpinnerBinderAdapter, built
 * from the rule's item list and layouts, which also serves as the spinner's selection listener,
 * and then selects the model's current value. Each refresh rebuilds the adapter's entries from the
 * rule and moves the selection to the position of the model value.
 */
package net.sf.evraro.binders;

import android.content.Context;
import android.widget.Spinner;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindRule;
import net.sf.evraro.MiniExpressionLanguage;
import net.sf.evraro.ViewBinder;

public class SpinnerBinder implements ViewBinder {
	private Context context;
	private int itemResLayout, dropDownResLayout;
	private BindListener listener;
	
	public SpinnerBinder(Context context, int itemResLayout, int dropDownResLayout, BindListener listener) {
		this.listener = listener;
		this.context = context;
		this.itemResLayout = itemResLayout;
		this.dropDownResLayout = dropDownResLayout;
	}

	@Override
	public void onRefreshView(BindRule rule, MiniExpressionLanguage mel) throws Exception {
		Object value = mel.getValue(rule.getExpr());
		// The adapter is reloaded before the lookup below, so the position is found in the current
		// item list.
		Spinner spinner = (Spinner) rule.getView();
		
		((SpinnerBinderAdapter) spinner.getAdapter()).reloadData();
		
		if (value == null) {
			// A null model value goes to the adapter's nothing-selected handler, which stores null
			// through the same path used when the choice is cleared.
			spinner.getOnItemSelectedListener().onNothingSelected(spinner);
		} else {
			// Looked up among the values produced by the set expression, not among the displayed
			// labels.
			int position = ((SpinnerBinderAdapter) spinner.getAdapter()).getPosition(value);
			spinner.setSelection(position);
		}
	}
	
	@Override
	public void onBind(BindRule rule, MiniExpressionLanguage mel) throws Exception {
		Spinner spinner = (Spinner) rule.getView();
		SpinnerBinderAdapter adapter = new SpinnerBinderAdapter(this, context, rule.getResLayout(), rule.getDropDownResLayout(), rule, mel, listener);
		spinner.setAdapter(adapter);
		// onRefreshView reads this listener back for the null case, so it must be set before the
		// refresh below.
		spinner.setOnItemSelectedListener(adapter);
		onRefreshView(rule, mel);
	}
	
	@Override
	public void onUnbind(BindRule rule) throws Exception {
	}

}
