/*
 * Container factory that opens, or creates if absent, a database file with a fixed name on every
 * getInstance call. Mode 0 is MODE_PRIVATE, no cursor factory is given, and the factory registers
 * under SQLiteDatabase.
 */
package sb.core.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.mentacontainer.Factory;

public class SQLiteDatabaseFactory implements Factory {

    private Context context;

    public SQLiteDatabaseFactory(Context context){
        this.context = context;
    }

    @Override
    public <T> T getInstance() {
        return (T) context.openOrCreateDatabase(
                    "sbvendas.db", 0, null);
    }

    @Override
    public Class<?> getType() {
        return SQLiteDatabase.class;
    }

}
