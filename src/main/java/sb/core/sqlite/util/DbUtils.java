/*
 * Builds SQL list text and adds columns to an existing SQLite table so that it matches the columns
 * a bean's DAO declares. createMissingColumns resolves the DAO from the bean class and reads the
 * table's current column names through listColumns. For each declared column it does not find, it
 * issues an ALTER TABLE whose SQL type getDAOFieldTableType picks from the bean's getter. The two
 * list helpers share no state with the table code.
 */
package sb.core.sqlite.util;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sb.core.bean.SBBean;
import sb.core.bean.SBBeanDAO;
import sb.core.foundation.SBApplication;

public class DbUtils {

    /**
     *
     * Retorna a lista no mesmo formato da lista SQL, exemplo:
     *
     *  (item1, item2, ..., itemN)
     */
    public static String asSqlist(List<?> items){
        final StringBuilder sql = new StringBuilder();
        sql.append("(");
        for(Object item : items){
            // Items are written as String.valueOf gives them, with no quoting, so a string item
            // appears bare and a null item becomes null.
            sql.append(String.valueOf(item));
            sql.append(", ");
        }
        // Drops the last ", " so that [1, 2, 3] gives (1, 2, 3). With an empty list the builder
        // holds only "(", the range starts at -1, and StringIndexOutOfBoundsException is thrown.
        sql.delete(sql.length()-2, sql.length());
        sql.append(")");
        return sql.toString();
    }

    /**
     * Builds a placeholder group for binding numItems arguments, so 3 gives "(?, ?, ?)". A
     * numItems below 1 leaves only "(", and the trimming delete throws, as in asSqlist.
     */
    public static String sqlist(int numItems){
        final StringBuilder sql = new StringBuilder();
        sql.append("(");
        for(int i = 0; i < numItems; i++){
            sql.append("?, ");
        }
        sql.delete(sql.length()-2, sql.length());
        sql.append(")");
        return sql.toString();
    }

    public static void createMissingColumns(
            SQLiteDatabase database,
            Class<? extends SBBean> beanClass) throws IllegalAccessException, InstantiationException {

        // The bean is created through its no-argument constructor only to read its entity name,
        // which is the key for the DAO lookup in the application registry.
        final SBBeanDAO beanDAO =
                SBApplication.getEntityDAO(beanClass.newInstance().getEntityName());
        // This is null when the table query failed, which is reported as an
        // IllegalStateException.
        final List<String> existingColumns = listColumns(
                database, beanDAO.getEntityName());
        if (existingColumns == null) {
            throw new IllegalStateException(
                    "Could not read columns of table " + beanDAO.getEntityName());
        }

        for(String field : beanDAO.getEntityColumns()){
            boolean isMissingColumn = true;
            // Names are compared case-sensitively, so a table column "Price" does not match a
            // declared "price", and an ALTER is attempted for it.
            for (String columnName : existingColumns) {
                if (field.equals(columnName)) {
                    isMissingColumn = false;
                }
            }
            if (isMissingColumn) {
                // With declared columns [id, name, price] and a table holding id and name, only
                // price is added, e.g. ALTER TABLE <entity> ADD COLUMN price DECIMAL when getPrice
                // returns Double.
                final String addMissingColumn =
                        "ALTER TABLE "+beanDAO.getEntityName() + " " +
                                "ADD COLUMN " + field + " " +
                                getDAOFieldTableType(beanClass, field);
                System.out.println(addMissingColumn);
                // A failed ALTER is printed and swallowed, so the loop goes on to the remaining
                // columns.
                try {
                    database.execSQL(addMissingColumn);
                } catch (SQLException sqle){
                    sqle.printStackTrace();
                }
            }
        }

    }

    private static String getDAOFieldTableType(
            Class<?> beanClazz, String fieldName){
        String typeStr = "TEXT";
        try{

            // The getter name is "get" plus the field with its first letter upper-cased, so
            // "price" looks up the public getPrice(). An empty field name throws
            // StringIndexOutOfBoundsException, which is not caught here.
            final Method getter =
                    beanClazz.getMethod("get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1));

            final Class<?> typeClazz = getter.getReturnType();
            // Only the boxed classes match. A primitive int, double or boolean return type keeps
            // the TEXT default, as does any unlisted type or a missing getter.
            if(typeClazz == String.class){
                typeStr = "TEXT";
            } else if(typeClazz == Double.class || typeClazz == Float.class){
                typeStr = "DECIMAL";
            } else if(typeClazz == Integer.class || typeClazz == Boolean.class){
                typeStr = "INTEGER";
            } else if (typeClazz == byte[].class) {
                typeStr = "BLOB";
            }

        } catch (SecurityException se){
            se.printStackTrace();
        } catch (NoSuchMethodException nme){
            nme.printStackTrace();
        }
        return typeStr;
    }

    private static List<String> listColumns(SQLiteDatabase db, String tableName) {
        // LIMIT 1 keeps the read small, and the cursor reports column names even when the table
        // has no rows.
        final String query = "select * from " + tableName + " limit 1";
        List<String> columnNames = null;
        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            if (c != null) {
                columnNames = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
            }
        } catch (Exception e) {
            // Any failure, such as a missing table, is logged with the table name as tag and
            // leaves the result null, which the caller turns into an exception.
            Log.v(tableName, e.getMessage(), e);
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return columnNames;
    }

}
