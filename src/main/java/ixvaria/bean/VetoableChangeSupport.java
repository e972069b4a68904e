/*
 * Delivers change events to vetoable listeners in the order they were added. A listener rejects a
 * change by throwing PropertyVetoException, which skips the remaining listeners and propagates to
 * the caller.
 */
package ixvaria.bean;

import java.util.LinkedList;
import java.util.List;

public class VetoableChangeSupport {

	/**
	 * Starts disabled, unlike PropertyChangeSupport, so nothing is delivered until ativar is
	 * called.
	 */
	private boolean ativado = false;
	
	private List<VetoableChangeListener> listeners = new LinkedList<VetoableChangeListener>();
	
	public VetoableChangeSupport() {
	}

	public void firePropertyChange(String propertyName, Object newValue, Object oldValue) throws PropertyVetoException{
		if(!ativado) return;
		PropertyChangeEvent event = new PropertyChangeEvent(propertyName, newValue, oldValue);
		for(VetoableChangeListener listener : listeners){
			listener.propertyChanged(event);
		}
	}
	
	public void add(VetoableChangeListener l){ listeners.add(l); }
	public void remove(VetoableChangeListener l){ listeners.remove(l); }
	
	public void ativar() { ativado = true; }
	public void desativar() { ativado = false; }	
}
