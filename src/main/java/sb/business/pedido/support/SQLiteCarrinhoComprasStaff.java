/*
 * Forwards the cart's transaction calls to an Android SQLiteDatabase and its log messages to
 * Logcat. setDatabase must run before any transaction call, since the three transaction methods
 * use the field directly.
 */
package sb.business.pedido.support;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import sb.business.pedido.CarrinhoComprasStaff;

/**
 * The cart's transactions run on the app's SQLite database, which the container hands in.
 */
public class SQLiteCarrinhoComprasStaff implements CarrinhoComprasStaff {

    private SQLiteDatabase database;

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        // Commits only if setTransactionSuccessful ran after beginTransaction; otherwise the work
        // is rolled back.
        database.endTransaction();
    }

    @Override
    public void log(String mensagem) {
        Log.d(SQLiteCarrinhoComprasStaff.class.getSimpleName(), mensagem);
    }
}
