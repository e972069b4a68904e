/*
 * Declares how a bean lets listeners subscribe to and unsubscribe from its property changes.
 */
package ixvaria.bean;

public interface ObservableBean {
	public void addPropertyChangeListener(PropertyChangeListener listener);
	public void removePropertyChangeListener(PropertyChangeListener listener);
}
