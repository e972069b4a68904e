package sb.core.foundation;

/**
 * Interface to create a dependency locator within the managed application. The
 * implementers of this interface must at least provide extra features with the
 * resolution of dependencies using a external container (entities internal
 * injection) and/or internally populates a data structure.
 * 
 */
public interface DependencyLocator {

	/**
	 * Search and inject dependencies within the informed 'entity'.
	 * 
	 * @param entity Object to be injected.
	 */
	void inject(final Object entity);
}
