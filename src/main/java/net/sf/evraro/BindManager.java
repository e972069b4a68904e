package net.sf.evraro;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.evraro.binders.ButtonBinder;
import net.sf.evraro.binders.CheckableWidgetBinder;
import net.sf.evraro.binders.EditTextBinder;
import net.sf.evraro.binders.SpinnerBinder;
import net.sf.evraro.binders.TextViewBinder;

/**
 * Manages the bindings on MVC. If you create a new Component you must add in
 * binders in the constructor.
 * 
 */
public class BindManager {

	private BindListener listener;

	/**
	 * Holds the named objects that every bind expression is resolved against.
	 */
	private MiniExpressionLanguage mel = new MiniExpressionLanguage();

	private List<BindRule> rules = new ArrayList<BindRule>();

	/**
	 * Keyed by exact widget class for bind, but refresh and unbindAll match with isInstance, so a
	 * view can hit more than one binder.
	 */
	private Map<Class, ViewBinder> viewsBinders = new HashMap<Class, ViewBinder>();

	/**
	 * 
	 * @param context
	 *            Use this param only if you know what you are doing, if the
	 *            context is from an Activity it can cause memory leaks
	 * @param listener
	 */
	public BindManager(Context context, BindListener listener) {
		this.listener = listener;
		// The context may be null when the deprecated constructor is used, and only the TextView
		// and Spinner binders receive it.
		viewsBinders.put(TextView.class, new TextViewBinder(context, this, listener));
		viewsBinders.put(Button.class, new ButtonBinder(listener));
		viewsBinders.put(Spinner.class, new SpinnerBinder(context,
				android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item,
				listener));
		viewsBinders.put(EditText.class, new EditTextBinder(listener));		
		viewsBinders.put(CompoundButton.class, new CheckableWidgetBinder(listener));
	}

	/**
	 * It's recommended to use {@link BindManager#BindManager(Context, BindListener)}. 
	 * This constructor will create a TextViewBinder with no context (with null). If you use string
	 * resources on your data, some information can be lost.
	 * 
	 * @param listener
	 */
	@Deprecated
	public BindManager(BindListener listener) {
		this(null, listener);
	}
		
	public BindManager put(String name, Object obj) {
		mel.put(name, obj);
		return this;
	}

	/**
	 * get example "business.contact.name.firstName"
	 */
	public Object get(String expr) throws Exception {
		return mel.getValue(expr);
	}

	/**
	 * setValue example "business.contact.name.firstName",
	 * "value"
	 */
	public void setValue(String expr, Object value) throws Exception {
		mel.setValue(expr, value);
	}
	
	/**
	 * Set a bean property to null whith the type expecified.
	 */
	public void setValueAsNull(String expr, Class<?> argumentClass) throws Exception {
		mel.setValueAsNull(expr, argumentClass);
	}
	
	/**
	 * Set a bean property to null. 
	 */
	public void setValueAsNull(String expr) throws Exception {
		mel.setValueAsNull(expr);
	}

	/**
	 * Link between a TextView and a property of the context (Can format output
	 * and string resource)
	 * 
	 * The format use '%0%' for the object example: "Client #%0%"
	 * 
	 * Object tests
	 * %<id>% -> Return the toString() value or null (should return a String formated)
	 * %p0% -> Return the value of the property <id> on bindManager or return null (should return a String formated)
	 * %s0% -> Return the value of the id on the resources (should return a String formated)
	 *
	 * Format numbers
	 * #<id> -> Return the same value formated like period(.) for every 3 numbers and coma (,) for the integer
	 * 			part and the decimal part and default decimal places
	 * #<id>:3 -> Return the same value with 3 decimal places
	 * 				If you need change the format of the decimal pattern you can use the static property <b>formatadoresDecimal<\b>
	 * 
	 * @param expr
	 * @param format
	 * @param text
	 * @param converter
	 * @see HtmlTemplateItem 
	 */
	public void bind(String expr, String format, TextView text, Converter converter) {
		// The rule is stored before onBind runs, so a binding whose onBind throws is still
		// refreshed and unbound later.
		BindRule rule = new BindRule(text, this, expr);
		rule.setFormat(format);
		rule.setConverter(converter);
		rules.add(rule);
		try {
			// Bind errors are only printed here and never reach the listener.
			viewsBinders.get(TextView.class).onBind(rule, mel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Link between a TextView and a property of the context (Can format output)
	 * 
	 * The format use '%0%' for the object example: "Client #%0%"
	 * 
	 * {@link BindManager#bind(String, String, TextView, Converter)}
	 * 
	 * @param expr
	 * @param text
	 * @param converter
	 */
	public void bind(String expr, TextView text, Converter converter) {
		bind(expr, "%0%", text, converter);
	}
	
	/**
	 * Link between a Checkable and a property of the context
	 * @param expr
	 * @param checkableWidget
	 * @param onClickListener
	 * @param converter
	 * 
	 */
	public void bind(String expr, CompoundButton checkableWidget, View.OnClickListener onClickListener, Converter converter) {
		BindRule rule = new BindRule(checkableWidget, this, expr);
		rule.setOnClickListener(onClickListener);
		rule.setConverter(converter);
		rules.add(rule);
		try {
			viewsBinders.get(CompoundButton.class).onBind(rule, mel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Link between a button and an expression that is used as its onclick action
	 * 
	 * @param expr
	 * @param btn
	 */
	public void bind(String expr, Button btn) {
		// The expression is kept as the click action rather than as the rule's property
		// expression, so this rule's expr stays null.
		BindRule rule = new BindRule(btn, this, null);
		rule.setOnClick(expr);
		rules.add(rule);
		try {
			viewsBinders.get(Button.class).onBind(rule, mel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Link between a button and a OnClickListener
	 * 
	 * @param expr
	 * @param btn
	 * @param onClickListener
	 */
	public void bind(String expr, Button btn, View.OnClickListener onClickListener) {
		BindRule rule = new BindRule(btn, this, expr);
		rule.setOnClickListener(onClickListener);
		rules.add(rule);
		try {
			viewsBinders.get(Button.class).onBind(rule, mel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Link between a TextView and a property of the context (Can format output)
	 * except with the format of the object
	 * 
	 * @param expr
	 * @param edit
	 * @param readOnly
	 *            If editText is disabled whit a finger you can use
	 *            ".setKeyListener(null)"
	 * @param converter
	 *            Converter of the Object
	 */
	public void bind(String expr, EditText edit, boolean readOnly,
			Converter converter) {
		BindRule rule = new BindRule(edit, this, expr);
		rule.setReadOnly(readOnly);
		rule.setConverter(converter);
		rules.add(rule);
		try {
			viewsBinders.get(EditText.class).onBind(rule, mel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void bind(String exprProperty, Spinner spinner, List items,
			String exprGetItem, String exprSetItem) {
		bind(exprProperty, "%0%", spinner, android.R.layout.simple_spinner_item,
				android.R.layout.simple_spinner_dropdown_item, items, exprGetItem, exprSetItem);
	}

	public void bind(String exprProperty, String exprGetFormat, Spinner spinner, List items,
			String exprGetItem, String exprSetItem) {
		bind(exprProperty, exprGetFormat, spinner, android.R.layout.simple_spinner_item,
				android.R.layout.simple_spinner_dropdown_item, items, exprGetItem,
				exprSetItem);
	}
	/**
	 * Links between a spinner and a list of objects
	 * 
	 * @param exprProperty
	 *            Expression of the property
	 * @param exprGetFormat
	 * @param spinner
	 * @param itemResLayout
	 *            The resource of the view of the item (Recommended one layout
	 *            for spinner)
	 * @param dropDownResLayout
	 *            The resource of the view of the drop down item (Recommended
	 *            other layout for the drop down items)
	 * @param items
	 *            List of the items
	 * @param exprGetItem
	 *            Expression of the property returned on the get method (i.e.
	 *            "name.firstName)
	 * @param exprSetItem
	 *            Expression of the property returned on the set method (i.e.
	 *            "name.firstName)
	 */
	public void bind(String exprProperty, String exprGetFormat, Spinner spinner,
			int itemResLayout, int dropDownResLayout, List items, String exprGetItem,
			String exprSetItem) {
		BindRule rule = new BindRule(spinner, this, exprProperty);
		rule.setFormat(exprGetFormat);
		rule.setItems(items);
		rule.setResLayout(itemResLayout);
		rule.setDropDownResLayout(dropDownResLayout);
		rule.setExprGet(exprGetItem);
		rule.setExprSet(exprSetItem);
		rules.add(rule);
		try {
			viewsBinders.get(Spinner.class).onBind(rule, mel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The annotation sits before the Javadoc, so the Javadoc is not attached to the method.
	 */
	@SuppressWarnings("unchecked")
	/**
	 * Unbinds a view
	 * @param view
	 * @param expr
	 */
	public void unbind(View view, String expr) {
		// A fresh rule is built rather than the stored one looked up, and the rules list is left
		// unchanged, so refresh still visits this view.
		BindRule rule = new BindRule(view, this, expr);	
		try {
			// Subclasses are tested first: CompoundButton and Button before TextView, EditText
			// before TextView, because they all extend TextView.
			if(view instanceof Spinner) {
				viewsBinders.get(Spinner.class).onUnbind(rule);
			} else if (view instanceof CompoundButton) {
				viewsBinders.get(CompoundButton.class).onUnbind(rule);				
			} else if (view instanceof Button){
				viewsBinders.get(Button.class).onUnbind(rule);
			} else if (view instanceof EditText) {
				viewsBinders.get(EditText.class).onUnbind(rule);
			} else if (view instanceof TextView){
				viewsBinders.get(TextView.class).onUnbind(rule);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * All objects binded are removed and BindListener are unregistered
	 */
	@SuppressWarnings("unchecked")
	public void unbindAll() throws Exception {
		for (BindRule r : rules) {
			for (Map.Entry<Class, ViewBinder> entry : viewsBinders.entrySet()) {
				// An EditText or Button also matches the TextView entry, so it can be unbound by
				// more than one binder, in HashMap order.
				if (entry.getKey().isInstance(r.getView())) {
					ViewBinder vb = viewsBinders.get(entry.getKey());
					vb.onUnbind(r);
				}
			}
		}
		// Runs only if every onUnbind succeeded; an exception leaves the rules list intact.
		rules.clear();
	}
	
	@SuppressWarnings("unchecked")
	public void refresh() throws Exception {
		BindRule currentRule = null;
		// The first failing rule stops the loop, so later rules are not refreshed on that call.
		try {
			for (BindRule r : rules) {
				currentRule = r;
				for (Map.Entry<Class, ViewBinder> entry : viewsBinders.entrySet()) {
					if (entry.getKey().isInstance(r.getView())) {
						ViewBinder vb = viewsBinders.get(entry.getKey());
						vb.onRefreshView(r, mel);
					}
				}
			}
		} catch (Exception e) {
			// With no listener the exception goes to the caller; otherwise it is reported once and
			// refresh returns normally.
			if (listener == null) {
				throw e;
			}
			// The rules list must not be empty if an exception was thrown; here currentRule is the
			// rule that failed.
			listener.onBindException(currentRule.getView(), currentRule.getExpr(), null, e);
		}
	}

}
