/*
 * Adds to the bean DAO contract a String[] of entity loader filters, carried alongside each SQL
 * selection, and takes selection arguments as Strings. Every convenience overload fills in the
 * arguments it lacks with null and forwards to one of five abstract methods: list, countP,
 * countMap, deleteBatch or getP. Because list(), count(), deleteAll() and get(String) share their
 * signatures with the base class, calls made through the base type reach these versions too, and
 * so go on to the filter-aware abstract methods with null filters.
 */
package sb.core.bean;

import java.util.List;
import java.util.Map;

public abstract class EntityLoaderSBBeanDAO<T extends SBBean> extends SBBeanDAO<T> {

	public List<T> list() {
		return list(null, null, null, null, null, new String[0]);
	}

	public List<T> list(String selection, String... args) {
		return list(null, null, null, null, selection, args);
	}

	public List<T> list(Integer limit, String selection, String... args) {
		return list(null, null, null, limit, selection, args);
	}

	public List<T> list(String orderBy, Integer limit, String selection, String... args) {
		return list(null, null, orderBy, limit, selection, args);
	}

	public List<T> list(String projections, String orderBy, Integer limit, String selection, String... selectionArgs) {
		return list(null, projections, orderBy, limit, selection, selectionArgs);
	}

	/**
	 * This is the central query method: implementations receive the loader filters apart from the
	 * SQL selection, and null stands for every argument that a shorter overload did not supply.
	 */
	public abstract List<T> list(String[] entityLoaderFilters, String projections, String orderBy, Integer limit, String selection, String... selectionArgs);

	public int count() {
		return countP(null, null, null, new String[0]);
	}

	/**
	 * No selection is passed, so only the loader filters narrow the count, and selectionArgs
	 * arrives as an empty array.
	 */
	public int count(String[] entityLoaderFilters) {
		return countP(entityLoaderFilters, null, null);
	}

	public int count(String selection, String... selectionArgs) {
		return countP(null, null, selection, selectionArgs);
	}

	public int count(String[] entityLoaderFilters, String selection, String... selectionArgs) {
		return countP(entityLoaderFilters, null, selection, selectionArgs);
	}

	public int countP(String projections, String selection, String... selectionArgs) {
		return countP(null, projections, selection, selectionArgs);
	}

	public abstract int countP(String[] entityLoaderFilters, String projections, String selection, String... selectionArgs);

	public Map<String, Integer> countMap(String groupBy, String selection, String... selectionArgs) {
		return countMap(null, groupBy, selection, selectionArgs);
	}

	public abstract Map<String, Integer> countMap(String projections, String groupBy, String selection, String... selectionArgs);

	public void deleteAll() {
		deleteBatch(null, null, null, new Object[0]);
	}

	public void deleteBatch(String selection, Object... selectionArgs) {
		deleteBatch(null, null, selection, selectionArgs);
	}

	public void deleteBatch(String[] entityLoaderFilters, String selection, Object... selectionArgs){
		deleteBatch(entityLoaderFilters, null, selection, selectionArgs);
	}

	/**
	 * This overrides the base abstract method, so the base deleteAll and deleteBatch(selection,
	 * args) calls land in the filter-aware form with null filters.
	 */
	@Override
	public void deleteBatch(String projections, String selection, Object... selectionArgs) {
		deleteBatch(null, projections, selection, selectionArgs);
	}

	public abstract void deleteBatch(String[] entityLoaderFilters, String projections, String selection, Object... selectionArgs);

	/**
	 * This matches on the objectId column, whereas the base get(String) matches on uid, and it
	 * replaces the base method for every caller.
	 */
	public T get(String objectId) {
		return getP(null, null, "objectId = ?", new String[]{objectId});
	}

	public T get(String selection, String... selectionArgs) {
		return getP(null, null, selection, selectionArgs);
	}

	public T get(String[] entityLoaderFilters, String selection, String... selectionArgs) {
		return getP(entityLoaderFilters, null, selection, selectionArgs);
	}

	public T getP(String projections, String selection, String... selectionArgs) {
		return getP(null, projections, selection, selectionArgs);
	}

	public abstract T getP(String[] entityLoaderFilters, String projections, String selection, String... selectionArgs);
}
