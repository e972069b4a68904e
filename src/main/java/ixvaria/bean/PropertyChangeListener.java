/*
 * Declares the callback that receives one event per property change.
 */
package ixvaria.bean;

public interface PropertyChangeListener {
	public void propertyChanged(PropertyChangeEvent pce);
}
