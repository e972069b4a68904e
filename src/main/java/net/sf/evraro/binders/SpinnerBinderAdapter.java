/*
 * Supplies a spinner with its entries and writes the chosen entry back to the model. For every
 * item in the rule's list, it evaluates two expressions with the item bound as "item". The get
 * expression gives the label shown, kept in the adapter's own list; the set expression gives the
 * value stored, kept in values; both lists share indexes. Position lookups use values, so the
 * binder can select the entry that matches a model value. Selecting writes the set expression's
 * result to the binding's expression language, and clearing writes null; on failure the binder
 * refreshes the spinner from the model.
 */
package net.sf.evraro.binders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindRule;
import net.sf.evraro.HtmlTemplateItem;
import net.sf.evraro.MiniExpressionLanguage;

public class SpinnerBinderAdapter extends ArrayAdapter<Object> implements AdapterView.OnItemSelectedListener {
	HtmlTemplateItem templateFormatter;
	private BindRule rule;
	private SpinnerBinder binder;
	private BindListener listener;
	/**
	 * Parallel to the adapter's items: index i holds the stored value for the label at index i.
	 */
	private List<Object> values;
	private Context context;
	private MiniExpressionLanguage mel;
	

	@Override
	public int getPosition(Object obj) {
		// For example, if the set expression yields 7 and 9 for two items, a model value of 9
		// gives position 1; matching uses equals.
		return values.indexOf(obj);
	}

	public SpinnerBinderAdapter(SpinnerBinder binder, Context context, int itemResLayout, int dropdownResLayout, BindRule rule, MiniExpressionLanguage mel, BindListener listener) {
		// The adapter's views use the bound view's context; the context argument only feeds the
		// formatter and decides whether formatting applies.
		super(rule.getView().getContext(), itemResLayout);
		setDropDownViewResource(dropdownResLayout);
		this.binder = binder;
		this.listener = listener;
		values = new ArrayList<Object>();
		this.rule = rule;
		this.mel = mel;
		this.context = context;
		templateFormatter = new HtmlTemplateItem(context, rule.getBindManager(), null);
		
		// Rellenamos con datos
		fillData();
	}

	private void fillData() {
		try {
			// A fresh expression language holding only "item", so each expression sees one item at
			// a time and not the bound model.
			MiniExpressionLanguage mel = new MiniExpressionLanguage();
			values.clear();
			// Both lists are emptied together so they stay the same length; an exception partway
			// through keeps the entries added so far.
			clear();
			for (Object obj : rule.getItems()) {
				mel.put("item", obj);
				Object getValue = mel.getValue(rule.getExprGet());
				Object setValue = mel.getValue(rule.getExprSet());
				values.add(setValue);
				add(getValue);
				System.out.println("spinnerBinder: " + rule.getExprGet() + ": " + mel.getValue(rule.getExprGet()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reloadData() {
		fillData();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counted from values, which holds one entry per label after each fill.
		return values.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		// When a context and a format are set, the item text is formatted with the format template;
		// otherwise the superclass's default text is shown.
		if (context != null && rule.getFormat() != null) {
			// Formats the label, not the stored value.
			view.setText(templateFormatter.formatTemplate(rule.getFormat(), String.valueOf(getItem(position))));
		}
		return view;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		if (context != null && rule.getFormat() != null) {
			view.setText(templateFormatter.formatTemplate(rule.getFormat(), String.valueOf(getItem(position))));
		}
		return view;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Object value = null;
		try {
			MiniExpressionLanguage aux = new MiniExpressionLanguage();
			// Uses the spinner's current selected position and evaluates the set expression on
			// that item again, rather than reading values.
			aux.put("item", rule.getItems().get(parent.getSelectedItemPosition()));
			value = aux.getValue(rule.getExprSet());
			if (listener == null || listener.onBindValueChange(rule.getView(), rule.getExpr(), value)) {
				// Written to the binding's expression language, not the per-item one.
				mel.setValue(rule.getExpr(), value);
			}
		} catch (Exception e) {
			if (listener != null) {
				if (e instanceof InvocationTargetException) {
					e = (Exception) e.getCause();
				}
				listener.onBindException(rule.getView(), rule.getExpr(), value, e);
				try {
					// Selects the model's current value again, so the spinner does not show a
					// choice that was not stored.
					binder.onRefreshView(rule, mel);
				} catch (Exception e1) {
					e.printStackTrace();
				}
			}
		}
	}

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
		if (listener == null || listener.onBindValueChange(rule.getView(), rule.getExpr(), null)) {
			try {
				// Stores null; this path is also reached from SpinnerBinder when the model value
				// is null.
				mel.setValueAsNull(rule.getExpr());
			} catch (Exception e) {
				if (e instanceof InvocationTargetException) {
					e = (Exception) e.getCause();
				}
				if (listener != null) {
					listener.onBindException(rule.getView(), rule.getExpr(), null, e);
				}
				try {
					binder.onRefreshView(rule, mel);
				} catch (Exception e1) {
					e.printStackTrace();
				}
			}
		}
    }
}
