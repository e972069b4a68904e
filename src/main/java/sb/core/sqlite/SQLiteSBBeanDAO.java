/*
 * Stores and reads SBBean objects in one SQLite table by building SQL text from the table name,
 * its column list and its key columns. Column 0 of the column list holds the generated uid: insert
 * fills it from generateId, while update, delete and refresh match on a column literally named
 * uid. Queries run through rawQuery with parameters turned into strings, rows become beans through
 * a no-argument constructor and fromCursor, and outgoing values are read from getPropertiesValues.
 * A database must be set, by constructor or setDatabase, before any query.
 */
package sb.core.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sb.core.bean.SBBean;
import sb.core.bean.SBBeanDAO;
import sb.core.bean.SumResult;
import sb.core.foundation.support.UIDGenerator;

@SuppressWarnings("unchecked")
public class SQLiteSBBeanDAO<T extends SBBean> extends SBBeanDAO<T> {

	private static final String TAG = SQLiteSBBeanDAO.class.getSimpleName();

	private static DecimalFormat counterFormatter = new DecimalFormat("000000000");
	private static SimpleDateFormat dateIdFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.GERMANY);

	private SQLiteDatabase database;

	private Class<T> beanClass;
	private String entityName;
	/**
	 * Order matters: index 0 must be the uid column, and the rest are also the property names
	 * looked up in getPropertiesValues.
	 */
	private String[] entityColumns;
	/**
	 * Key columns whose bean values feed generateId on insert and the where clause of load.
	 */
	private String[] entityIds;
	
	private static long saveCounter = 0;

	/**
	 * Leaves database null; setDatabase must be called before use.
	 */
	public SQLiteSBBeanDAO(Class<T> bc, String entityName, String[] columns, String[] ids) {
		super();
		this.beanClass = bc;
		this.entityName = entityName;
		this.entityIds = ids;
		this.entityColumns = columns;
	}

	public SQLiteSBBeanDAO(SQLiteDatabase database, Class<T> bc, String entityName, String[] columns, String[] ids) {
		this(bc, entityName, columns, ids);
		this.database = database;
	}

	@Override
	public int countP(String selection, String where, Object... parameters) {

		StringBuilder rawSQL = new StringBuilder();

		// Selection is appended raw after the table name, so it can hold joins; count(*) always
		// yields exactly one row, read from column 0.
		rawSQL.append("select count(*) as c from ");
		rawSQL.append(entityName);

		if (selection != null) {

			rawSQL.append(" ");
			rawSQL.append(selection);
		}

		if (where != null) {

			rawSQL.append(" where ");
			rawSQL.append(where);
		}

		Cursor cursor = this.database.rawQuery(rawSQL.toString(), parameters == null ? new String[] {} : this.toStringArray(parameters));

		int count;

		try {

			cursor.moveToNext();
			count = (cursor.getInt(0));

		} finally {

			cursor.close();
		}

		return count;
	}

	@Override
	public Map<String, Integer> countMap(String groupingExpr, String selection, String where, Object... parameters) {

		return null;
	}

	@Override
	public void deleteBatch(String selection, String where, Object... parameters) {

		StringBuilder rawSQL = new StringBuilder();

		rawSQL.append("delete from ");
		rawSQL.append(entityName);

		if (selection != null) {

			rawSQL.append(" ");
			rawSQL.append(selection);
		}

		if (where != null) {

			rawSQL.append(" where ");
			rawSQL.append(where);
		}

		// Unlike the queries, parameters go to execSQL as objects, not converted to strings.
		this.database.execSQL(rawSQL.toString(), parameters == null ? new String[] {} : parameters);

	}

	@Override
	public T getP(String selection, String where, Object... parameters) {

		// Asks list for at most one row with no ordering, so with several matches the row returned
		// is whichever SQLite yields first.
		List<T> objectList = list(selection, null, 1, where, parameters);

		return objectList.size() > 0 ? objectList.get(0) : null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<T> list(String selection, String orderby, Integer range, String where, Object[] parameters) {

		StringBuilder selectSQL = new StringBuilder();
		List<T> resultList = new ArrayList<T>();

		String[] fullcolumnNames = new String[this.entityColumns.length];

		for (int i = 0; i < this.entityColumns.length; i++) {

			// Columns are prefixed with the table name so they stay unambiguous when selection
			// adds joins.
			fullcolumnNames[i] = this.entityName + "." + this.entityColumns[i];
		}

		selectSQL.append("select ");
		this.appendArray(selectSQL, fullcolumnNames);
		selectSQL.append(" from ");
		selectSQL.append(entityName);

		if (selection != null) {

			selectSQL.append(" ");
			selectSQL.append(selection);
		}

		if (where != null) {
			String operator = null;

			// Takes the first four characters, or three for a three-character condition, to detect
			// a leading "AND"; e.g. " AND x = ?" and "AND x = ?" become "x = ?".
			if (where.length() > 3) {

				operator = where.substring(0, 4);

			} else if (where.length() > 2) {

				operator = where.substring(0, 3);
			}

			selectSQL.append(" where ");

			// a leading "AND" in the condition is stripped
			if (operator != null) {

				if (operator.equalsIgnoreCase(" AND")) {

					where = where.substring(4, where.length());

				} else if (operator.equalsIgnoreCase("AND") || operator.equalsIgnoreCase("AND ")) {

					where = where.substring(3, where.length());
				} 
			}

			selectSQL.append(where);
		}

		if (orderby != null) {

			selectSQL.append(" order by ");
			selectSQL.append(orderby);
		}

		if (range != null) {
			selectSQL.append(" limit ");
			// range is a row limit only; there is no offset.
			selectSQL.append(range);
		}

		Cursor cursor = this.database.rawQuery(selectSQL.toString(), parameters == null ? new String[] {} : this.toStringArray(parameters));

		try {

			while (cursor.moveToNext()) {

				// Needs an accessible no-argument constructor. Any failure while building a bean
				// is printed and rethrown as a RuntimeException wrapping the caught exception's
				// cause, and the cursor is still closed.
				T obj = (T) beanClass.newInstance();

				obj.fromCursor(cursor);
				resultList.add(obj);
			}

		} catch (Exception e) {

			e.printStackTrace();
			throw new RuntimeException(e.getCause());

		} finally {

			cursor.close();
		}

		return resultList;
	}

	@Override
	public void save(T bean) {

		// A null UID marks a bean never inserted; insert then assigns one, so a second save of the
		// same bean updates.
		if (bean.getUID() == null) {

			this.insert(bean);
		} else {

			this.update(bean);
		}
	}

	@Override
	public void delete(T obj) {

		// Matches only on uid, not on the key columns load uses.
		this.database.execSQL("delete from " + this.entityName + " where uid = ?", new Object[] { obj.getUID() });
	}

	@Override
	public void load(T obj) {

		StringBuilder selectSQL = new StringBuilder();
		String[] compoundKeys = new String[this.entityIds.length];
		String[] conditionArgs = new String[this.entityIds.length];
		Map<String, Object> propertyValues = obj.getPropertiesValues();

		for (int i = 0; i < this.entityIds.length; i++) {

			compoundKeys[i] = this.entityIds[i] + " = ?";
			conditionArgs[i] = propertyValues.get(this.entityIds[i]) == null ? null : String.valueOf(propertyValues.get(this.entityIds[i]));
		}

		selectSQL.append("select ");
		this.appendArray(selectSQL, this.entityColumns);
		selectSQL.append(" from ");
		selectSQL.append(this.entityName);
		selectSQL.append(" where ");
		// Keys are joined with and, e.g. ids {code, branch} give where code = ? and branch = ?,
		// bound to the bean's code and branch values as strings.
		this.appendArray(selectSQL, compoundKeys, " and ");

		Cursor cursor = this.database.rawQuery(selectSQL.toString(), conditionArgs);
		// If no row matches, fromCursor gets a cursor positioned after the last row and throws.
		try {
			cursor.moveToNext();

			obj.fromCursor(cursor);
		} finally {
			cursor.close();
		}
	}

	@Override
	public void refresh(T obj) {

		StringBuilder selectSQL = new StringBuilder();
		selectSQL.append("select ");
		this.appendArray(selectSQL, this.entityColumns);
		selectSQL.append(" from ");
		selectSQL.append(this.entityName);
		selectSQL.append(" where uid = ?");

		// Reloads by uid alone, unlike load, which matches the key columns.
		Cursor cursor = this.database.rawQuery(selectSQL.toString(), new String[] { obj.getUID() });
		try {
			cursor.moveToNext();

			obj.fromCursor(cursor);
		} finally {
			cursor.close();
		}

	}

	@Override
	public double[] sumv(String sumExpression, String groupBy, String where, String having, String orderby, Integer limit) {

		Cursor cursor = this._sum(sumExpression, groupBy, where, having, orderby, limit);
		// The array is sized from the row count up front, one slot per group, and filled with
		// column 0 in query order.
		double[] result = new double[cursor.getCount()];
		int i = 0;

		try {

			for (; cursor.moveToNext(); result[i++] = cursor.getDouble(0)) {
			}
		} finally {

			cursor.close();
		}

		return result;
	}

	@Override
	public List<SumResult> sum(String sumExpression, String groupBy, String where, String having, String orderby, Integer limit) {

		List<SumResult> resultList = new ArrayList<SumResult>();
		Cursor cursor = this._sum(sumExpression, groupBy, where, having, orderby, limit);

		try {

			while (cursor.moveToNext()) {

				Map<String, Object> groupedObj = new HashMap<String, Object>();
				int i = 0;

				for (String columnName : cursor.getColumnNames()) {

					// Column 0 is the sum, passed separately; the remaining columns are the
					// groupBy columns keyed by name, e.g. groupBy "category, year" gives a map
					// with category and year.
					if (i != 0) {

						groupedObj.put(columnName, this.getObjectFromRow(cursor, i));
					}

					i++;
				}

				resultList.add(new SumResult(cursor.getDouble(0), groupedObj));
			}

		} finally {

			cursor.close();
		}

		return resultList;
	}

	/**
	 * groupBy must be non-null since it is used both in the select list and in group by;
	 * sumExpression is the summed expression. Example: sumExpression "price", groupBy
	 * "category" gives "select sum(price) as _sumExpr, category ... group by category".
	 */
	private Cursor _sum(String sumExpression, String groupBy, String where, String having, String orderby, Integer limit) {

		StringBuilder selectSQL = new StringBuilder();

		selectSQL.append("select ");
		selectSQL.append(" sum(");
		selectSQL.append(sumExpression);
		selectSQL.append(") as _sumExpr, ");
		selectSQL.append(groupBy);
		selectSQL.append(" from ");
		selectSQL.append(entityName);

		if (where != null) {

			selectSQL.append(" where ");
			selectSQL.append(where);
		}

		selectSQL.append(" group by ");
		selectSQL.append(groupBy);

		if (having != null) {

			selectSQL.append(" having ");
			selectSQL.append(having);
		}

		selectSQL.append(" order by ");
		// Without an explicit order, groups come largest sum first.
		selectSQL.append(orderby == null ? "_sumExpr desc" : orderby);

		if (limit != null) {
			selectSQL.append(" limit ");
			selectSQL.append(limit);
		}

		// All values are inlined in the SQL text, so no bind arguments are passed.
		return this.database.rawQuery(selectSQL.toString(), new String[] {});
	}

	private void update(T bean) {

		StringBuilder insertSQL = new StringBuilder();

		// fields skips column 0, while values has one extra slot at the end for the uid bound by
		// the where clause.
		String[] fields = new String[this.entityColumns.length - 1];
		Object[] values = new Object[this.entityColumns.length];

		Map<String, Object> propertyValues = bean.getPropertiesValues();

		for (int i = 1;; i++) {

			if (i >= this.entityColumns.length) {
				break;
			}

			fields[i - 1] = this.entityColumns[i] + " = ?";
			values[i - 1] = propertyValues.get(this.entityColumns[i]);
		}

		// E.g. columns {uid, name, price} build update on the table set name = ?, price = ? where
		// uid = ?, with values [name, price, uid].
		values[this.entityColumns.length - 1] = bean.getUID();
		insertSQL.append("update ");
		insertSQL.append(this.entityName);
		insertSQL.append(" set ");
		this.appendArray(insertSQL, fields);
		insertSQL.append(" where uid = ?");

		this.database.execSQL(insertSQL.toString(), values);
	}

	private void insert(T bean) {

		StringBuilder insertSQL = new StringBuilder();

		String[] fields = new String[this.entityColumns.length];
		Object[] values = new Object[this.entityColumns.length];

		Map<String, Object> propertyValues = bean.getPropertiesValues();

		List<String> compoundKeysValues = new ArrayList<String>();

		for (int i = 1;; i++) {

			if (i >= this.entityColumns.length) {
				break;
			}

			// Slot 0 is left for the generated uid; columns 1 onward take the bean's property
			// values.
			values[i] = propertyValues.get(this.entityColumns[i]);
			fields[i] = "?";
		}

		for (String compoundKey : this.entityIds) {

			// String.valueOf turns a missing or null key value into the text null before it
			// reaches generateId.
			compoundKeysValues.add(String.valueOf(propertyValues.get(compoundKey)));
		}

		fields[0] = "?";
		values[0] = this.generateId(compoundKeysValues);

		insertSQL.append("insert into ");
		insertSQL.append(this.entityName);
		insertSQL.append(" (");
		this.appendArray(insertSQL, this.entityColumns);
		insertSQL.append(") values (");
		this.appendArray(insertSQL, fields);
		insertSQL.append(")");

		this.database.execSQL(insertSQL.toString(), values);
		// The uid is set on the bean only after execSQL succeeds, so a failed insert leaves it
		// null and a later save tries insert again.
		bean.setUID((String)values[0]);
	}

	/**
	 * Protected so a subclass can change how uids are made; the generator gets the table name as
	 * tag and the key values as tokens.
	 */
	protected String generateId(List<String> tokens) {

		UIDGenerator uidGenerator = new UIDGenerator();

		uidGenerator.setTag(this.entityName);
		uidGenerator.setTokens(tokens);

		return uidGenerator.generate();
	}

	private void appendArray(StringBuilder cols, String[] names) {

		this.appendArray(cols, names, ", ");
	}

	private void appendArray(StringBuilder cols, String[] names, String delimiter) {

		// Needs at least one name; an empty array throws ArrayIndexOutOfBoundsException.
		cols.append(names[0]);

		for (int i = 1; i < names.length; i++) {

			cols.append(delimiter);
			cols.append(names[i]);
		}
	}

	private Object getObjectFromRow(Cursor cursor, int columnIndex) {

		// Maps the SQLite storage type to a Java value: integers via getInt, reals via getFloat,
		// with getString as the fallback.
		switch (cursor.getType(columnIndex)) {

		case Cursor.FIELD_TYPE_NULL:
			return null;
		case Cursor.FIELD_TYPE_INTEGER:
			return cursor.getInt(columnIndex);
		case Cursor.FIELD_TYPE_FLOAT:
			return cursor.getFloat(columnIndex);
		case Cursor.FIELD_TYPE_STRING:
			return cursor.getString(columnIndex);
		case Cursor.FIELD_TYPE_BLOB:
			return cursor.getBlob(columnIndex);
		}

		return cursor.getString(columnIndex);
	}

	private String[] toStringArray(Object... args) {

		String[] myArgs = new String[args.length];

		for (int i = 0; i < args.length; i++)
			myArgs[i] = String.valueOf(args[i]);

		return myArgs;
	}

	public void setDatabase(SQLiteDatabase database) {

		this.database = database;
	}

	public SQLiteDatabase getDatabase() {

		return this.database;
	}

	@Override
	public Class<T> getBeanClass() {

		return beanClass;
	}

	@Override
	public String getEntityName() {

		return entityName;
	}

	@Override
	public String[] getEntityPrimaryKeys() {

		// Returns the key columns passed at construction, not a copy.
		return this.entityIds;
	}

	@Override
	public String[] getEntityColumns() {

		return this.entityColumns;
	}

}
