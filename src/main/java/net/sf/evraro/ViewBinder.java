package net.sf.evraro;

/**
 * The code here is trivial but if you are making some updates to any binder
 * this class will show you what you need to fix in the others binders (if this
 * two binders exist)
 * 
 * 
 */
public interface ViewBinder {

	/**
	 * Called once when the binding is made, with the rule already added to the manager.
	 */
	public void onBind(BindRule bindRule, MiniExpressionLanguage mel) throws Exception;

	/**
	 * Called on each BindManager.refresh to push current model values into the view.
	 */
	public void onRefreshView(BindRule bindRule, MiniExpressionLanguage mel) throws Exception;

	public void onUnbind(BindRule rule) throws Exception;

}
