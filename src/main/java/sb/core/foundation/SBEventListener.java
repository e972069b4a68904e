/*
 * Receives events from SBApplication.dispatchEvent(AppEvent, Bundle, Object...).
 */
package sb.core.foundation;

import android.os.Bundle;

public interface SBEventListener
{
	public void onEvent(AppEvent eventId, Bundle bundle, Object... params);
	/**
	 * Checked before each delivery; false skips onEvent and removes the listener from the
	 * registry.
	 */
	public boolean isAlive();
}
