/*
 * An application event that carries the object which raised it and the bean classes whose entities
 * were loaded.
 */
package sb.core.bean;

import sb.core.foundation.AppEvent;

public class EntityLoadedEvent implements AppEvent {
	
	private Object source;
	
	private Class<? extends SBBean>[] entities;
	
	public EntityLoadedEvent(Object source, Class<? extends SBBean>[] entities) {
		this.source = source;
		this.entities = entities;
	}
	
	@Override
	public Object getSource() {
		return source;
	}
	
	public Class<? extends SBBean>[] getEntities() {
		return entities;
	}
}
