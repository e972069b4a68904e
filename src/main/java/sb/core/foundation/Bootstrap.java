package sb.core.foundation;

/**
 * Every android activity on a environment must implement this interface. The
 * interface determines how the base must be created, and the presentation layer must
 * created if needed.
 * 
 * <p>
 * Before and after the base creation some operations could be done as screen
 * rendering (e.g. splash screen).
 * 
 */
public interface Bootstrap {

	/**
	 * Executed before the platform base creation. 
	 */
	void beforeCreate();

	/**
	 * Executed after the platform base creation.
	 */
	void afterCreate();
}
