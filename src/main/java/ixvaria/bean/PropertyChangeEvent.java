package ixvaria.bean;

/**
 * One property change: the property's name with its new and old values.
 */
public class PropertyChangeEvent {

	private final String propertyName;
	private final Object newValue;
	private final Object oldValue;

	/**
	 * Argument order is new value, then old value: the reverse of java.beans.PropertyChangeEvent.
	 */
	public PropertyChangeEvent(String propertyName, Object newValue, Object oldValue) {
		this.propertyName = propertyName;
		this.newValue = newValue;
		this.oldValue = oldValue;
	}

	public String getPropertyName() { return propertyName; }
	public Object getNewValue() { return newValue; }
	public Object getOldValue() { return oldValue; }
}
