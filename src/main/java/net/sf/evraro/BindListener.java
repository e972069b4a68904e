package net.sf.evraro;

import android.view.View;

/**
 * Non critical errors will be reported with this listener
 */
public interface BindListener {

	/**
	 * Called with the view and expression of the failing rule; refresh passes null as the object.
	 */
	public void onBindException(View view, String expr, Object object,
			Exception e);

	public boolean onBindValueChange(View view, String expr, Object object);

}
