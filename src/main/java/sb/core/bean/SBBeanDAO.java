/*
 * A base data-access contract for one bean type T: it names the entity, its columns and its
 * primary keys, and offers list, count, sum, delete and single-object lookups. Convenience
 * overloads fill in missing arguments with null and delegate to the abstract list, countP,
 * countMap and deleteBatch methods. Single-object reads go through getP, which asks list for at
 * most one row. Subclasses supply the storage-specific queries and the per-object save, refresh,
 * load and delete.
 */
package sb.core.bean;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public abstract class SBBeanDAO<T extends SBBean> {
	
	/**
	 * The Class[] is built through reflection and then cast, because Java cannot create an array
	 * of a generic type such as Class<? extends SBBean> directly.
	 */
	public static Class<? extends SBBean>[] createSBBeanClassArray(int arrayLength) {
		return (Class<? extends SBBean>[] )Array.newInstance(Class.class, arrayLength);
	}

	public abstract String getEntityName(); 
	
	public abstract Class<? extends SBBean> getBeanClass();

	public abstract String[] getEntityColumns();

	public abstract String[] getEntityPrimaryKeys();

	public List<T> list() {
		return list(null, null, null, null, new Object[0]);
	}

	/**
	 * This calls the five-parameter list with four arguments, so selectionArgs reaches the
	 * abstract method as an empty Object array.
	 */
	public List<T> list(String selection) {
		return list(null, null, null, selection);
	}

	public List<T> list(String selection, Object[] selectionArgs) {
		return list(null, null, null, selection, selectionArgs);
	}

	public List<T> list(Integer limit, String selection, Object[] selectionArgs) {
		return list(null, null, limit, selection, selectionArgs);
	}

	public List<T> list(String orderBy, Integer limit, String selection, Object[] selectionArgs) {
		return list(null, orderBy, limit, selection, selectionArgs);
	}

	public abstract List<T> list(String projections, String orderBy, Integer limit, String selection, Object... selectionArgs);

	public int count() {
		return countP(null, null);
	}

	public int count(String selection, Object[] selectionArgs) {
		return countP(null, selection, selectionArgs);
	}

	public abstract int countP(String groupBy, String selection, Object... selectionArgs);

	public Map<String, Integer> countMap(String groupBy, String selection, Object... selectionArgs) {
		return countMap(null, groupBy, selection, selectionArgs);
	}

	public abstract Map<String, Integer> countMap(String projections, String groupBy, String selection, Object... selectionArgs);

	/**
	 * Each SumResult holds one group's sum with its grouped column values keyed by column name.
	 */
	public abstract List<SumResult> sum(String sumExpression, String groupBy, String where, String having, String orderBy, Integer limit);
	
	public abstract double[] sumv(String sumExpression, String groupBy, String where, String having, String orderBy, Integer limit);

	public void deleteAll() {
		deleteBatch(null, null, new Object[0]);
	}

	public void deleteBatch(String selection, Object... selectionArgs) {
		deleteBatch(null, selection, selectionArgs);
	}

	public abstract void deleteBatch(String projections, String selection, Object... selectionArgs);

	public T getFirst() {
		return getP(null, null); 
	} 

	public T get(String uid) {
		return getP(null, "uid = ?", uid); 
	}

	public T get(String selection, Object... selectionArgs) {
		return getP(null, selection, selectionArgs);
	}

	/**
	 * This requests a limit of 1 with no ordering and returns the first element, or null when the
	 * list is empty. For example, getFirst passes null projections and a null selection, so it
	 * gets whichever row the implementation lists first.
	 */
	public T getP(String projections, String selection, Object... selectionArgs) {
		T object = null;
		List<T> objectList = list(projections, null, 1, selection, selectionArgs); 

		if(objectList.size() > 0) {
			object = objectList.get(0);
		}

		return object;
	}
	
	public abstract void save(T object);
	
	public abstract void refresh(T object);

	public abstract void load(T object);

	public abstract void delete(T object);
}
