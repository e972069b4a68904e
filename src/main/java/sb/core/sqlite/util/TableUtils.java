/*
 * Brings an existing SQLite table up to the column set a bean's DAO declares by adding each absent
 * column with ALTER TABLE. createMissingColumns gets the DAO through the bean's entity name and
 * reads the current columns with listColumns. For every column it must add, it asks
 * getDAOFieldTableType for the SQL type, derived from the return type of the bean's getter.
 * Columns already present are not altered or dropped.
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

public class TableUtils {

    public static void createMissingColumns(
            SQLiteDatabase database,
            Class<? extends SBBean> beanClass) throws IllegalAccessException, InstantiationException {

        // newInstance needs an accessible no-argument constructor. Its IllegalAccessException or
        // InstantiationException propagates to the caller.
        final SBBeanDAO beanDAO =
                SBApplication.getEntityDAO(beanClass.newInstance().getEntityName());
        // This is null if the table query failed, which is reported as an
        // IllegalStateException.
        final List<String> existingColumns = listColumns(
                database, beanDAO.getEntityName());
        if (existingColumns == null) {
            throw new IllegalStateException(
                    "Could not read columns of table " + beanDAO.getEntityName());
        }

        for (final String field : beanDAO.getEntityColumns()) {
            boolean isMissingColumn = true;
            // The inner loop visits every existing column even after a match, and a case-sensitive
            // equals decides whether the column is present.
            for (final String columnName : existingColumns) {
                if (field.equals(columnName)) {
                    isMissingColumn = false;
                }
            }
            if (isMissingColumn) {
                final String addMissingColumn =
                    "ALTER TABLE " + beanDAO.getEntityName() + " " +
                    "ADD COLUMN " + field + " " +
                    getDAOFieldTableType(beanClass, field);
                // Each generated statement is echoed to standard output before it runs.
                System.out.println(addMissingColumn);
                try {
                    // A rejected ALTER, such as one for a duplicate column name, is only printed,
                    // and the remaining columns are still processed.
                    database.execSQL(addMissingColumn);
                } catch (final SQLException sqle){
                    sqle.printStackTrace();
                }
            }
        }
    }

    private static String getDAOFieldTableType(Class<?> beanClazz, String fieldName) {
        String typeStr = "TEXT";
        try {
            // Looks up a public getter, inherited ones included, whose name is built from the
            // field, e.g. "active" becomes getActive().
            final Method getter =
                beanClazz.getMethod("get" + fieldName.substring(0, 1)
                        .toUpperCase() + fieldName.substring(1));

            final Class<?> typeClazz = getter.getReturnType();
            // Boolean is stored as INTEGER, while primitive and other unlisted return types fall
            // through to TEXT.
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
        // Only the cursor's column names are read, and these exist even for an empty table.
        final String query = "select * from " + tableName + " limit 1";
        List<String> columnNames = null;
        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            if (c != null) {
                columnNames = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
            }
        } catch (Exception e) {
            Log.v(tableName, e.getMessage(), e);
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the success and the failure path, and null is returned
            // when rawQuery threw.
            if (c != null)
                c.close();
        }
        return columnNames;
    }

}
