/*
 * Binds buttons to click methods only. Each click finds the first rule bound to the clicked view
 * and calls that rule's onClick method through the expression language kept from the latest
 * onBind. Text is never set, since refresh does nothing.
 */
package net.sf.evraro.binders;

import android.view.View;
import android.widget.Button;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindRule;
import net.sf.evraro.MiniExpressionLanguage;
import net.sf.evraro.ViewBinder;

public class OldButtonBinder implements ViewBinder, View.OnClickListener {
	/**
	 * Rules in binding order; the click handler scans them for the clicked view by identity.
	 */
	private List<BindRule> rules = new ArrayList<BindRule>();
	private MiniExpressionLanguage mel;
	private BindListener listener;

	public OldButtonBinder(BindListener listener) {
		this.listener = listener;
	}

	@Override
	public void onRefreshView(BindRule rule, MiniExpressionLanguage mel) throws Exception {
	}

	@Override
	public void onBind(BindRule rule, MiniExpressionLanguage mel) throws Exception {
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
			try {
				mel.callMethod(rule.getOnClick());
			} catch (Exception e) {
				if (listener != null) {
					if (e instanceof InvocationTargetException) {
						// Reflection wraps the invoked method's exception, so its cause is what
						// gets reported.
						e = (Exception) e.getCause();
					}
					// No value is involved in a click, so null is passed as the value.
					listener.onBindException(rule.getView(), rule.getExpr(), null, e);
				}
			}
			break;
		}
	}
}
