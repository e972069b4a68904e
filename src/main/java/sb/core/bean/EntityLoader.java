package sb.core.bean;

import android.os.Bundle;

/**
 * Used to fill entities.
 */
public interface EntityLoader {
	
	/**
	 * Sentinel for count results; negative so it cannot clash with a real count.
	 */
	public static final int USE_DEFAULT_COUNT = -100;

	/**
	 * This function should save directly the entities on local
	 * database.
	 * 
	 * @param beanClasses The entity bean classes
	 * @param limit Maximum number of object loaded. Can be {@code null} for not constraint this option.
	 * @param offset used in complement's of limit option for constraint the entity number loaded. Can be  {@code null}
	 * @param args Can be a parameter bundle
	 * @param filters A String[] array for filtering entity's column. Can be {@code null}
	 * @throws Exception
	 */
	public void load(Class<? extends SBBean>[] beanClasses, Integer limit, Integer offset, Bundle args, String...filters) throws Exception;

	/**
	 * 
	 * @param beanClasses
	 * @param filters
	 * @return the number of entities for all {@link SBBean} classes found in beanClasses as first parameter
	 * 
	 */
	public int count(Class<? extends SBBean>[] beanClasses, String...filters) throws Exception;
}
