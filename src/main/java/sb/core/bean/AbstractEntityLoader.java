package sb.core.bean;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.core.foundation.AppEventManager;
import sb.core.foundation.SBApplication;

/**
 * An abstract class for implementation of {@link EntityLoader}
 * 
 * @see {@link EntityLoader}
 * @see {@link SqliteEntityLoader}
 */
public abstract class AbstractEntityLoader implements EntityLoader {

	private String LOG = AbstractEntityLoader.class.getSimpleName();

	private AppEventManager eventManager;

	public enum FilterType {
		LIKE,
		IN,
		BETWEEN,       
		GE, // Greater or equal
		GT, // Greater than
		EQ, // Equal
		NEQ, // Not equal
		LT, // Lower than
		LE; // Lower or equal
	}

	public static class FilterTerm {

		String entityName;
		String name;
		Object value;
		FilterType type;

		public Object getValue() {
			return value;
		}

		public String getEntityName() {
			return entityName;
		}

		public String getName() {
			return name;
		}

		public FilterType getType() {
			return type;
		}
		
	}

	@Override
	public final void load(Class<? extends SBBean>[] beanClasses, Integer limit, Integer offset, Bundle args, String... filters) throws Exception {

		// Only the first class drives filter prefixing; an empty beanClasses array throws
		// ArrayIndexOutOfBoundsException before any work.
		Class<? extends SBBean> firstClass = beanClasses[0];
		Map<Class, Map<String, FilterTerm>> filtersByClassMap = new HashMap<Class, Map<String, FilterTerm>>();

		Log.d("", "list: "+Arrays.asList(filters).toString());
		
		// A limit of zero or less skips loading, saving and the event entirely; null means no
		// limit.
		if(limit == null || limit > 0){
			List<SBBean> beanList;

			if(beanClasses.length == 1){
				// This rewrites the caller's filters array in place, so the prefixed strings are
				// visible to the caller afterwards.
				for (int i = 0; i < filters.length; i++) {
					// Complete filter with class name if not set.
					if(!filters[i].contains(firstClass.getSimpleName()+".")){
						filters[i] = firstClass.getSimpleName()+"."+filters[i];
					}
				}
			}
			for (Class<? extends SBBean> beanClass : beanClasses) {
				// Each class sees only the filters prefixed with its own simple name, so one
				// filter array can target several classes.
				filtersByClassMap.put(beanClass, mapFilters(beanClass.getSimpleName(), filters));
			}

			beanList = loadEntities(beanClasses, limit, offset, args, filtersByClassMap);

			// Runs after loading but before any save, so implementations can delete stale rows
			// without removing the freshly loaded beans. Both run in one transaction, so a screen
			// reading on another thread sees the old rows or the new ones, never the gap between.
			SQLiteDatabase database = (SQLiteDatabase) SBApplication.getIocContainer().get("database");
			database.beginTransaction();
			try {
				beforeSaveEntities(beanClasses, limit, offset, filtersByClassMap);

				for (SBBean bean : beanList) {
					// Saves go through the non-batch path, one write per bean.
					bean.save(false);
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
			if(eventManager != null){
				eventManager.dispatchEvent(this, new EntitiesLoadedEvent(beanClasses));
			}
		}
	}

	@Override
	public final int count(Class<? extends SBBean>[] beanClasses, String... filters) {
		Map<Class, Map<String, FilterTerm>> filtersByClassMap = new HashMap<Class, Map<String, FilterTerm>>();

		for (Class<? extends SBBean> beanClass : beanClasses) {
			filtersByClassMap.put(beanClass, mapFilters(beanClass.getSimpleName(), filters));
		}
		return countEntities(beanClasses, filtersByClassMap);
	}

	/**
	 * Map filter String[] to a HashMap<String columnName , FilterTerm>. 
	 * Only entries beginning by "ENTITY_NAME." are mapped, the others are ignored.
	 * @param filters
	 * @return the filter map
	 */
	private Map<String, FilterTerm> mapFilters(String beanEntityName, String... filters ) {
		Map<String, FilterTerm> filterMap = new HashMap<String, AbstractEntityLoader.FilterTerm>();

		for (String filter : filters) {

			if(filter.startsWith(beanEntityName+".")){
				// Each missing operator adds -1, so +2 offsets two misses; for "A.x=5" this gives
				// 3+(-1)+(-1)+2 = 3, the index of "=". Two present operators give a wrong index.
				int valueIdx = filter.indexOf("=") + filter.indexOf(" like ") + filter.indexOf(" ilike ") + 2;
				int dQuoteIdx = filter.indexOf("\"");
				int sQuoteIdx = filter.indexOf("'");
				if(dQuoteIdx == -1) dQuoteIdx = Integer.MAX_VALUE; 
				if(sQuoteIdx == -1) sQuoteIdx = Integer.MAX_VALUE;
				// The operator must come before any quote, so an "=" or " like " inside a quoted
				// value is not taken as the operator.
				if(valueIdx > -1 && valueIdx < dQuoteIdx && valueIdx < sQuoteIdx){
					FilterTerm filterTerm = new FilterTerm();
					filterTerm.entityName = beanEntityName;
					
					filterTerm.name = filter.substring(0, valueIdx).replace(beanEntityName+".", "").trim();
					// Only the first operator occurrence is stripped; the value stays a String,
					// never parsed to a number.
					filterTerm.value = removeFirstInString(filter.substring(valueIdx), "=", " like ", " ilike ").trim();

					// A later filter on the same column replaces an earlier one.
					filterMap.put(filterTerm.name, filterTerm);
				}
			}
		}
		return filterMap;
	}

	private String removeFirstInString(String str, String...substrs){
		String lesserIdxString = "";
		int lesserIdx = -1; // Not found sign.
		for (String substr : substrs) {
			int substrIdx = str.indexOf(substr, 0);
			// The first token always seeds the minimum; after that only an earlier found position
			// wins. With no match, the first token is still removed by replaceFirst, which treats
			// it as a regex.
			if(substrIdx < lesserIdx && substrIdx != -1 || lesserIdx == -1){
				lesserIdx = substrIdx;
				lesserIdxString = substr;
			}
		}
		return str.replaceFirst(lesserIdxString, "");
	}

	/**
	 * Should be loaded by the {@link EntityLoader} implementation. After this function 
	 * returns the AbstractEntityLoader will save localy all the loaded entities.
	 * 
	 * @param beanClasses
	 * @param limit
	 * @param offset
	 * @param args
	 * @param filtersByClassMap
	 * @return a list of all loaded entities
	 * @throws Exception
	 */
	public abstract List<SBBean> loadEntities(Class<? extends SBBean>[] beanClasses, Integer limit, Integer offset, Bundle args, Map<Class, Map<String, FilterTerm>> filtersByClassMap) throws Exception;

	/**
	 * This function will be called from {@link #load} and allow to perform 
	 * actions on entities before they are saved (like deleting some entities).
	 * 
	 * @param beanClasses
	 * @param limit
	 * @param offset
	 * @param filtersByClassMap
	 * @throws Exception
	 */
	public abstract void beforeSaveEntities(Class<? extends SBBean>[] beanClasses, Integer limit, Integer offset, Map<Class, Map<String, FilterTerm>> filtersByClassMap) throws Exception;


	/**
	 * Return the number of entities on remote server. If not implemented, an 
	 * EntityLoader.USE_DEFAULT_COUNT should be returned.
	 * 
	 * @param beanClasses
	 * @param filters
	 * @return the number of entities for all {@link SBBean} classes found in beanClasses as first parameter
	 */
	public int countEntities(Class<? extends SBBean>[] beanClasses, Map<Class, Map<String, FilterTerm>> filters ){
		// Default for loaders that cannot count remotely; callers fall back to their own count.
		return USE_DEFAULT_COUNT;
	}

	/**
	 * Sets the event manager used to dispatch an {@link EntitiesLoadedEvent} when
	 * data was loaded.
	 * 
	 * @param eventManager
	 */
	public void setEventManager(AppEventManager eventManager) {
		this.eventManager = eventManager;
	}
}
