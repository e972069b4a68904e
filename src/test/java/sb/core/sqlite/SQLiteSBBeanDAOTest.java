/*
 * Exercises SQLiteSBBeanDAO against an in-memory database with the Nota bean. Saving assigns a
 * UID, and saving the same bean again updates its row instead of adding one. list, count, getP and
 * delete then see the stored rows.
 */
package sb.core.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SQLiteSBBeanDAOTest {

	@Test
	public void savesListsCountsAndDeletes() {
		// A null path gives an in-memory database that lasts only as long as this test.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("create table Nota (uid TEXT, codigo TEXT, valor DECIMAL)");
		// Built the way SBApplication.registerEntity builds the bean.dao.class DAO.
		SQLiteSBBeanDAO<Nota> dao = new SQLiteSBBeanDAO<>(Nota.class, "Nota", Nota.COLUMNS, new String[] { "codigo" });
		// The DAO is given its database before any call.
		dao.setDatabase(db);

		Nota a1 = new Nota("A1", 10.0);
		dao.save(a1);
		assertTrue(a1.getUID().startsWith("Nota$UID::{"));
		a1.setValor(12.5);
		// The second save of a1 updates its row, so three saves leave a count of 2.
		dao.save(a1);
		dao.save(new Nota("B2", 3.0));

		assertEquals(2, dao.count());
		// The extra clause comes with its leading AND and binds 5. Only A1 at 12.5 qualifies, and
		// B2 at 3.0 is filtered out.
		List<Nota> caras = dao.list(null, "valor desc", null, "AND valor > ?", new Object[] { 5 });
		assertEquals(1, caras.size());
		assertEquals(a1.getUID(), caras.get(0).getUID());
		assertEquals(12.5, caras.get(0).getValor(), 0);

		dao.delete(a1);
		assertEquals(1, dao.count());
		// After delete, getP finds no row for A1 and returns null.
		assertNull(dao.getP(null, "codigo = ?", "A1"));
		assertEquals("B2", dao.getP(null, "codigo = ?", "B2").getCodigo());
	}
}
