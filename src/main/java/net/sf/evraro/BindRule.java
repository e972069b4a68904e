/*
 * Holds the settings of one binding: the view, the bound expression, its owning manager and
 * options per widget kind. BindManager builds a rule on each bind call and sets only the options
 * that widget uses. It keeps the rule in its list and passes it to the matching ViewBinder, and
 * refresh and unbindAll walk that same list.
 */
package net.sf.evraro;

import android.view.View;

import java.util.List;

public class BindRule {

	private View.OnClickListener onClickListener;

	private View view;

	/**
	 * Item expressions for spinner bindings, set only by the spinner bind overload.
	 */
	private String exprGet;

	private String exprSet;

	private List<Object> items;

	/**
	 * Null for a button bound through bind(String, Button), which stores its expression in onClick
	 * instead.
	 */
	private String expr;

	private BindManager bindManager;

	private boolean readOnly;

	/**
	 * Expression that a button runs as its click action.
	 */
	private String onClick;

	private String format;

	private Converter converter;
	
	/**
	 * Boxed from the int layout ids passed by the spinner bind, and null for other views.
	 */
	private Integer resLayout;
	
	private Integer dropDownResLayout;

	public BindRule(View view, BindManager bindManager, String expr) {
		this.view = view;
		this.expr = expr;
		this.bindManager = bindManager;
	}
	
	public String getExprGet() {
		return exprGet;
	}

	public void setExprGet(String exprGet) {
		this.exprGet = exprGet;
	}

	public String getExprSet() {
		return exprSet;
	}

	public void setExprSet(String exprSet) {
		this.exprSet = exprSet;
	}

	public List<Object> getItems() {
		return items;
	}

	public void setItems(List<Object> items) {
		this.items = items;
	}

	public void setExpr(String expr) {
		this.expr = expr;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public View getView() {
		return view;
	}

	public String getExpr() {
		return expr;
	}

	public BindManager getBindManager() {
		return bindManager;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFormat() {
		return format;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public String getOnClick() {
		return onClick;
	}

	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	public Converter getConverter() {
		return converter;
	}

	public void setConverter(Converter converter) {
		this.converter = converter;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setResLayout(Integer resLayout) {
		this.resLayout = resLayout;
	}

	public Integer getResLayout() {
		return resLayout;
	}

	public void setDropDownResLayout(Integer dropDownResLayout) {
		this.dropDownResLayout = dropDownResLayout;
	}

	public Integer getDropDownResLayout() {
		return dropDownResLayout;
	}
	
	/**
	 * Two rules match when they hold the same view instance and equal expressions, with other
	 * settings ignored. So a rule that unbind builds from only a view and an expression matches
	 * the one bound.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BindRule) {
			BindRule other = (BindRule) obj;
			return other.view == view && other.expr.equals(expr);
		}
		return false;
	}
}
