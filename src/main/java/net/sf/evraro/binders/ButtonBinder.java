/*
 * Binds plain buttons to the model in two ways. On refresh, the button shows the model value as
 * its text. On a click, it either calls a named method through the expression language, or runs
 * the rule's click listener and then reloads the text. Rules are kept in a list in binding order,
 * and each click is handled by the first rule whose view is the clicked view. The expression
 * language from the latest onBind is shared by all rules for click handling, so onBind must run
 * before any click.
 */
package net.sf.evraro.binders;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindRule;
import net.sf.evraro.MiniExpressionLanguage;
import net.sf.evraro.ViewBinder;

public class ButtonBinder implements ViewBinder, View.OnClickListener {
	/**
	 * Several rules may share a view; onClick compares views by identity and stops at the first
	 * match.
	 */
	private List<BindRule> rules = new ArrayList<BindRule>();
	private MiniExpressionLanguage mel;
	private BindListener listener;

	public ButtonBinder(BindListener listener) {
		this.listener = listener;
	}

	/**
	 * Compound buttons extend Button, so the check below keeps a bound value from being written
	 * over their label.
	 */
	@Override
	public void onRefreshView(BindRule rule, MiniExpressionLanguage mel) throws Exception {
		// Solo los botones que no son CompoundButton muestran el valor como texto.
		if (!CompoundButton.class.isInstance(rule.getView())) {
			Object value = null;
			try {
				value = mel.getValue(rule.getExpr());
				if (rule.getConverter() != null) {
					value = rule.getConverter().toString(value);
				}
				// The converter's output is turned into a String so it can be cast to
				// CharSequence; null stays null.
				value = value != null ? value.toString() : null;
				((Button) rule.getView()).setText((CharSequence) value);
			} catch (Exception e) {
				if (listener != null) {
					listener.onBindException(rule.getView(), rule.getExpr(), (CharSequence) value, e);
				}
			}
		}
	}

	@Override
	public void onBind(BindRule rule, MiniExpressionLanguage mel) throws Exception {
		// Overwritten on each bind and used by clicks on every rule. Binding sets no text; text
		// changes only on refresh or after a click.
		this.mel = mel;
		// Guardamos esta regla
		rules.add(rule);

		((Button) rule.getView()).setOnClickListener(this);
	}

	@Override
	public void onUnbind(BindRule rule) throws Exception {
		rules.remove(rule);
		((Button) rule.getView()).setOnClickListener(null);
	}

	@Override
	public void onClick(View view) {
		for (BindRule rule : rules) {
			if (rule.getView() != view) {
				continue;
			}
			Object value = null;
			try {
				// Si no tiene OnClick quiere que actualicemos el valor además del OnClickListener
				if (rule.getOnClick() == null) {
					// The listener runs before the expression is read, so the text shows any
					// change it made to the model.
					rule.getOnClickListener().onClick(rule.getView());
					value = mel.getValue(rule.getExpr());
					if (rule.getConverter() != null) {
						value = rule.getConverter().toString(value);
					}
					value = value != null ? value.toString() : null;
					// Without a listener the text is always updated.
					if (listener == null || listener.onBindValueChange(rule.getView(), rule.getExpr(), value)) {
						((Button) rule.getView()).setText((CharSequence) value);
					}
				} else {
					mel.callMethod(rule.getOnClick());
				}
			} catch (Exception e) {
				if (listener != null) {
					if (e instanceof InvocationTargetException) {
						// Reflective calls wrap the invoked method's own exception, so its cause
						// is what the listener receives.
						e = (Exception) e.getCause();
					}
					listener.onBindException(rule.getView(), rule.getExpr(), (CharSequence) value, e);
				}
			}
			// Only the first matching rule is handled, even if several rules share the view.
			break;
		}
	}
}
