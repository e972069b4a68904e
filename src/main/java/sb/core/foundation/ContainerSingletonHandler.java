package sb.core.foundation;

import org.mentacontainer.Factory;

/**
 * Factory that always returns the given instance as a singleton.
 * 
 */
public class ContainerSingletonHandler implements Factory {
	private Object singleton;

	public ContainerSingletonHandler(final Object singleton) {
		this.singleton = singleton;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getInstance() {
		// The cast is unchecked; asking for a type the stored object does not have fails only
		// where the caller uses the result.
		return (T) singleton;
	}

	@Override
	public Class<? extends Object> getType() {
		// Throws if the factory was built with a null instance.
		return singleton.getClass();
	}
}
