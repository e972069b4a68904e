package sb.core.bean;

import android.database.Cursor;

import java.util.Map;

/**
 * A bean maps to one table row; getUID identifies that row and setUID may be replaced when the
 * table is first created on save.
 */
public interface SBBean {
	
	public String getEntityName();

	public Class<? extends SBBean> getEntityClass();

	/**
	 * Save this bean. If this bean's table doesn't exist create it &
	 * change the UID to the new generated.
	 * 
	 * @param batchPersister {@link SQLPersister}, if batch persister 
	 * the bean is not directly saved to database. When batch persister database 
	 * must be finished with {@link SQLPersister#endBatchPersistence()}
	 */
	public void save(boolean batchPersister);
	
	/**
	 * Remove this bean
	 * 
	 * @param batchPersister {@link SQLPersister}, if batch persister 
	 * the bean is not directly saved to database. When batch persister database 
	 * must be finished with {@link SQLPersister#endBatchPersistence()}
	 */
	public void delete(boolean batchPersister);
	
	/**
	 * Reads the current cursor row; the caller positions and closes the cursor.
	 */
	public void fromCursor(Cursor cursor);

	public Map<String, Object> getPropertiesValues();

	/**
	 * Empty or null before the first save, after which save assigns the generated id.
	 */
	public String getUID();

	public void setUID(String objectId);

	/**
	 * Load subrelations from relational database.
	 * @see {@link HasOne}, {@link HasManyOneSide}, {@link HasManyOtherSide}
	 */
	public void load();
	
	/**
	 * Refresh attributes values from database.
	 */
	public void refresh();

}
