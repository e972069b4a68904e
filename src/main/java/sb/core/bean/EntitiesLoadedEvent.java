package sb.core.bean;

/**
 * Event dispatched when data was loaded via {@link EntityLoader}.
 * 
 * @see {@link EntityLoader}
 */
public class EntitiesLoadedEvent {
	
	/**
	 * The same array passed to load, not a copy.
	 */
	private Class<? extends SBBean>[] entities;
	
	public EntitiesLoadedEvent(Class<? extends SBBean>[] entities) {
		this.entities = entities;
	}
	
	public Class<? extends SBBean>[] getEntities() {
		return entities;
	}
}
