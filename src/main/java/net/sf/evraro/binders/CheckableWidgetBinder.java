/*
 * Keeps a check box's or toggle's checked state in step with a model expression, in both
 * directions. Rules are held per view in a map, so binding the same view again replaces its rule.
 * onBind sets the state from the model before attaching the change listener, then keeps the
 * expression language for later writes. User toggles are written back in onCheckedChanged;
 * failures are reported and the state is reloaded from the model.
 */
package net.sf.evraro.binders;

import android.widget.CompoundButton;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindRule;
import net.sf.evraro.MiniExpressionLanguage;
import net.sf.evraro.ViewBinder;

public class CheckableWidgetBinder implements ViewBinder, CompoundButton.OnCheckedChangeListener {

	private Map<CompoundButton, BindRule> rules = new HashMap<CompoundButton, BindRule>();
	private MiniExpressionLanguage mel;
	private BindListener listener;

	public CheckableWidgetBinder(BindListener listener) {
		this.listener = listener;
	}

	@Override
	public void onRefreshView(BindRule rule, MiniExpressionLanguage mel) throws Exception {
		Object value = null;
		try {
			// The widget is checked only when the value's string form is exactly "1" or "true".
			// For example, Boolean.TRUE gives "true" and checks it, while "TRUE" or 2 leave it
			// unchecked.
			value = mel.getValue(rule.getExpr());
			if (rule.getConverter() != null) {
				value = rule.getConverter().toString(value);
			}
			((CompoundButton) rule.getView()).setChecked("1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value)));
		} catch (Exception e) {
			if (listener != null) {
				listener.onBindException(rule.getView(), rule.getExpr(), value, e);
			}
		}
	}

	@Override
	public void onBind(BindRule rule, MiniExpressionLanguage mel) throws Exception {
		CompoundButton toogleButton = (CompoundButton) rule.getView();
		rules.put(toogleButton, rule);
		onRefreshView(rule, mel);
		// Attached after the initial refresh, so setting the first state does not write back to
		// the model.
		toogleButton.setOnCheckedChangeListener(this);

		this.mel = mel;
	}

	@Override
	public void onUnbind(BindRule rule) throws Exception {
		CompoundButton toogleButton = (CompoundButton) rule.getView();
		toogleButton.setOnCheckedChangeListener(null);
		rules.remove(toogleButton);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CompoundButton toogleButton = buttonView;
		BindRule rule = null;
		Object value = null;
		try {
			rule = rules.get(toogleButton);

			// Actualizamos el valor si el widget no es readonly
			if (!rule.isReadOnly()) {
				// Reached only for editable rules; a read-only rule's toggle is never written to
				// the model.
				value = toogleButton.isChecked();
				if (rule.getConverter() != null) {
					// The converter receives "true" or "false", the string form of the Boolean.
					value = rule.getConverter().fromString(value.toString());
				}
				// A null from the converter skips the write, and the listener can also veto it by
				// returning false.
				if (value != null && (listener == null || listener.onBindValueChange(rule.getView(), rule.getExpr(), value))) {
					mel.setValue(rule.getExpr(), value);
					// Ejecutamos el posible OnClickListener
					if (rule.getOnClickListener() != null) {
						// Runs only after the model has been updated.
						rule.getOnClickListener().onClick(buttonView);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				if (e instanceof InvocationTargetException) {
					e = (Exception) e.getCause();
				}
				if (rule != null) {
					listener.onBindException(rule.getView(), rule.getExpr(), value, e);
				} else {
					listener.onBindException(null, null, value, e);
				}
				try {
					// Reloads the state from the model so the widget does not keep showing a value
					// that was not stored.
					onRefreshView(rule, mel);
				} catch (Exception e1) {
					e.printStackTrace();
				}
			}
		}
	}

}
