/*
 * Shows a model value as formatted text in plain text views; refreshes only go from model to view,
 * and onBind and onUnbind do nothing. The value is passed through the rule's converter if it has
 * one, then formatted with the rule's format template. The text is set on the main thread through
 * a shared Handler, whatever thread calls refresh.
 */
package net.sf.evraro.binders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindManager;
import net.sf.evraro.BindRule;
import net.sf.evraro.HtmlTemplateItem;
import net.sf.evraro.MiniExpressionLanguage;
import net.sf.evraro.ViewBinder;

public class TextViewBinder implements ViewBinder {
	private HtmlTemplateItem templateFormatter;
	private BindListener listener;
	private Context context;
	/**
	 * Static, so all instances post to the main looper through one handler.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	public TextViewBinder(Context context, BindManager bindManager, BindListener listener) {
		this.context = context;
		this.listener = listener;
		templateFormatter = new HtmlTemplateItem(context, bindManager);
	}

	@Override
	public void onRefreshView(final BindRule rule, final MiniExpressionLanguage mel) throws Exception {
		Object value;
		if (rule.getConverter() != null) {
			value = rule.getConverter().toString(mel.getValue(rule.getExpr()));
		} else {
			value = mel.getValue(rule.getExpr());
		}
		Class<EditText> c = EditText.class;
		final TextView textView = (TextView) rule.getView();
		// Edit texts, compound buttons and buttons are all TextView subclasses; they are skipped
		// here, and the other binders in this document set their text.
		if (!c.isInstance(textView) && !CompoundButton.class.isInstance(textView) && !Button.class.isInstance(textView)) {
			// Copied into a final variable so the posted task uses the value read at refresh time.
			final Object o = value;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A null value clears the text instead of being formatted.
					textView.setText(o != null ? templateFormatter.formatTemplate(rule.getFormat(), o) : "");
				}
			});
		}
	}

	@Override
	public void onBind(BindRule rule, MiniExpressionLanguage mel) throws Exception {
	}

	@Override
	public void onUnbind(BindRule rule) throws Exception {
	}
}
