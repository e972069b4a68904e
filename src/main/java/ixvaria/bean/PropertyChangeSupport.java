/*
 * Keeps a list of property change listeners and builds one event per firePropertyChange call. It
 * hands that event to each listener in the order they were added, unless delivery has been
 * switched off with desativar.
 */
package ixvaria.bean;

import java.util.LinkedList;
import java.util.List;

public class PropertyChangeSupport {

	/**
	 * Starts enabled; ativar and desativar toggle it.
	 */
	private boolean ativado = true;
	
	private List<PropertyChangeListener> listeners = new LinkedList<PropertyChangeListener>();
	
	public PropertyChangeSupport() {
	}

	public void firePropertyChange(String propertyName, Object newValue, Object oldValue){
		if(!ativado) return;
		// Arguments pass through in the same order, new value before old.
		PropertyChangeEvent event = new PropertyChangeEvent(propertyName, newValue, oldValue);
		for(PropertyChangeListener listener : listeners){
			listener.propertyChanged(event);
		}
	}
	
	public void add(PropertyChangeListener l){ listeners.add(l); }
	public void remove(PropertyChangeListener l){ listeners.remove(l); }
	
	public void ativar() { ativado = true; }
	public void desativar() { ativado = false; }	
}
