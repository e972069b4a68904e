/*
 * Binds text fields to model expressions. The field shows the model value, and the typed text is
 * written back only when the field loses focus. Rules are held per field in a map, and onBind
 * fills the field before attaching the focus listener, then keeps the expression language for the
 * focus handler. Numeric fields get special handling around zero: while focused, a model value
 * below 0.00000001 is shown as empty text, so the user can type without first deleting a zero.
 */
package net.sf.evraro.binders;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindRule;
import net.sf.evraro.MiniExpressionLanguage;
import net.sf.evraro.ViewBinder;

public class EditTextBinder implements ViewBinder, View.OnFocusChangeListener {

	private Map<EditText, BindRule> rules = new HashMap<EditText, BindRule>();
	private MiniExpressionLanguage mel;
	private BindListener listener;

	public EditTextBinder(BindListener listener) {
		this.listener = listener;
	}

	@Override
	public void onRefreshView(BindRule rule, MiniExpressionLanguage mel) {
		String bindVal = null;
		try {
			Object value = mel.getValue(rule.getExpr());
			
			EditText edit = (EditText) rule.getView();
			if (edit.isFocused()) {
				// The input type must equal exactly one of these two values; fields with other
				// flags, such as signed, skip the zero check.
				if (edit.getInputType() == InputType.TYPE_CLASS_NUMBER || edit.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
					Double number = Double.parseDouble(String.valueOf(value));
					// For example, a model value of 0 parses to 0.0, which is below the threshold,
					// so value becomes null and the field shows "".
					if (number < 0.00000001) {
						value = null;
					}
				}
			}
			
			// The converter is applied only to non-null values; null becomes empty text below.
			if (value != null && rule.getConverter() != null) {
				value = rule.getConverter().toString(value);
			}
			bindVal = (value != null ? value.toString() : "");
			((EditText) rule.getView()).setText(bindVal);
		} catch (Exception e) {
			if (listener != null) {
				// bindVal is still null when the failure happened before the text was built.
				listener.onBindException(rule.getView(), rule.getExpr(), bindVal, e);
			}
		}
	}

	@Override
	public void onBind(BindRule rule, MiniExpressionLanguage mel) throws Exception {
		EditText edit = (EditText) rule.getView();
		rules.put(edit, rule);
		onRefreshView(rule, mel);
		// This focus listener is the only path by which edits reach the model.
		edit.setOnFocusChangeListener(this);
		
		// Stored for onFocusChange, which receives no expression language argument.
		this.mel = mel;
	}

	@Override
	public void onUnbind(BindRule rule) {
		EditText edit = (EditText) rule.getView();
		edit.setOnFocusChangeListener(null);
		rules.remove(edit);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		EditText edit = (EditText) view;
		BindRule rule = rules.get(edit);
		
		Object value = null;
		try {
			// Si pierde el foco
			if (!hasFocus) {
				// Actualizamos el valor si el widget no es readonly
				if (!rule.isReadOnly()) {
					value = edit.getText().toString();
					if (rule.getConverter() != null) {
						value = rule.getConverter().fromString(value.toString());
					}
					// A null from the converter (empty text) leaves the model as is and restores the
					// field from it.
					if (value == null) { // Si el valor recibido no esta preparado, se actualiza la vista directamente.
						onRefreshView(rule, mel);
					} else if (listener == null || listener.onBindValueChange(rule.getView(), rule.getExpr(), value)) {
						// Written only after the listener, if there is one, approves the value.
						mel.setValue(rule.getExpr(), value);
					}
				}
			} else { // Al ganar el foco, los campos numericos con valor cero se vacian
				if (edit.getInputType() == InputType.TYPE_CLASS_NUMBER || edit.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
					// Reads the model value, not the field text, so a stored zero clears the field
					// as soon as it gains focus.
					Double number = Double.parseDouble(String.valueOf(mel.getValue(rule.getExpr())));
					if (number < 0.00000001) {
						edit.setText("");
					}
				}
			}
		} catch (Exception e) {
			if (listener != null) {
				if (e instanceof InvocationTargetException) {
					// Reflection wraps the invoked method's exception; its cause is reported
					// instead.
					e = (Exception) e.getCause();
				}
				if (rule != null) {
					listener.onBindException(rule.getView(), rule.getExpr(), value, e);
				} else {
					listener.onBindException(null, null, value, e);
				}
				try {
					// Restores the field from the model after a failed write or parse.
					onRefreshView(rule, mel);
				} catch (Exception e1) {
					e.printStackTrace();
				}
			}
		}
	}
}
