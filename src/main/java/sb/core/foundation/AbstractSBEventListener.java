package sb.core.foundation;

/**
 * Abstract adapter implementation for the {@link SBEventListener} interface.
 * 
 */
public abstract class AbstractSBEventListener implements
		SBEventListener {

	/**
	 * Creates a new instance of this class.
	 */
	public AbstractSBEventListener() {
		// Registration happens on construction, so every subclass instance is listening from the
		// moment it exists.
		SBApplication.registerEventListener(this);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		// Unregistration runs only when the collector finalizes the object, which never happens
		// while the registry still holds a reference to it.
		SBApplication.unregisterEventListener(this);
	}
}
