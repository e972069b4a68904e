/*
 * Declares a change callback that may reject the change by throwing PropertyVetoException.
 */
package ixvaria.bean;

public interface VetoableChangeListener {
	public void propertyChanged(PropertyChangeEvent pce) throws PropertyVetoException;
}
