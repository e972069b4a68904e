package sb.core.foundation;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Instace manager of multiple application events. This manager is useful to
 * share events between different fragments, activities or listeners.
 * 
 * <p>
 * Instances of this manager must be stored in a literal Application class
 * extension, related to a specific Context interaction.
 * 
 */
public class AppEventManager {

	private List<AppEventListener> listeners;

	/**
	 * Initializes a new instance of this manager.
	 */
	public AppEventManager() {
		this.listeners = new ArrayList<AppEventListener>();
	}

	/**
	 * Fires an event, dispatching the event notification to the registered listeners.
	 * 
	 * @param source Producer of the event.
	 * @param event Event to be dispatched.
	 * @param extras optional arguments related to the produced emitted event.
	 * @throws Exception
	 */
	public void dispatchEvent(final Object source, final Object event,
			final Bundle... extras) throws Exception {
		AppEventListener eventListener;
		// Dead listeners are gathered and removed after the loop; the loop walks a copy so that
		// listeners may register or unregister while the event is dispatched.
		final List<AppEventListener> removedListeners = new LinkedList<AppEventListener>();

		for (final Iterator<AppEventListener> iter = new ArrayList<AppEventListener>(listeners).iterator(); iter
				.hasNext();) {
			eventListener = iter.next();
			if (eventListener.isAlive()) {
				// An exception from one listener stops dispatch, so later listeners miss the event
				// and the dead ones found so far are not removed.
				eventListener.onEvent(source, event, extras);
			} else {
				removedListeners.add(eventListener);
			}
		}

		listeners.removeAll(removedListeners);
	}

	/**
	 * Register a new listener into the global context.
	 * 
	 * @param listener
	 */
	public void register(final AppEventListener listener) {
		// Duplicates are not checked; registering twice means the listener is notified twice per
		// event.
		listeners.add(listener);
	}

	/**
	 * Remove a listener of the global context.
	 * 
	 * @param listener
	 */
	public void unregister(final AppEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Inserts a custom listener at the given index. This procedure
	 * must be done with caution. Most of times it is essential to unregister
	 * the original listener to avoid multiple references.
	 * 
	 * @param index
	 *            Index for insertion.
	 * @param listener
	 *            Listener to be used.
	 */
	public void setListener(final int index, final AppEventListener listener) {
		// Shifts later listeners right, so the index must be between 0 and the current size or the
		// list throws.
		this.listeners.add(index, listener);
	}
}
