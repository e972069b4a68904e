package sb.core.sqlite.util;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sb.core.foundation.SBApplication;
import sb.core.sqlite.Nota;
import sb.core.sqlite.SQLiteSBBeanDAO;

/** DbUtils and TableUtils add the DAO's columns that the live table lacks, typed from the bean's getters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MissingColumnsTest {

	private SQLiteDatabase db;

	@Before
	@SuppressWarnings("unchecked")
	public void registerNotaDao() throws Exception {
		// A new in-memory database for each test, so each utility starts from the one-column
		// table.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table Nota (uid TEXT)");
		// What SBApplication.registerEntity leaves behind, without starting the whole application.
		Field registered = SBApplication.class.getDeclaredField("registeredEntities");
		// The field is private and static, hence setAccessible and get(null).
		registered.setAccessible(true);
		((Map<String, Object>) registered.get(null)).put("Nota",
				new SQLiteSBBeanDAO<>(db, Nota.class, "Nota", Nota.COLUMNS, new String[] { "codigo" }));
	}

	private List<String> columns() {
		List<String> columns = new ArrayList<>();
		try (Cursor c = db.rawQuery("pragma table_info(Nota)", null)) {
			while (c.moveToNext()) columns.add(c.getString(1) + " " + c.getString(2));
		}
		return columns;
	}

	@Test
	public void dbUtilsAddsMissingColumns() throws Exception {
		DbUtils.createMissingColumns(db, Nota.class);

		// codigo has a String getter and valor a Double one, so the added columns come out TEXT
		// and DECIMAL after the existing uid.
		assertEquals(Arrays.asList("uid TEXT", "codigo TEXT", "valor DECIMAL"), columns());
	}

	@Test
	public void tableUtilsAddsMissingColumns() throws Exception {
		// TableUtils has to give the same result as DbUtils on the same starting table.
		TableUtils.createMissingColumns(db, Nota.class);

		assertEquals(Arrays.asList("uid TEXT", "codigo TEXT", "valor DECIMAL"), columns());
	}
}
