/*
 * A contract for writing a single bean: update it, insert it or remove it.
 */
package sb.core.bean;

public interface EntityPersister {
	
	void update(SBBean bean);
    
    void insert(SBBean bean);
    
    void remove(SBBean bean);

}
