/*
 * A minimal SBBean for the DAO tests. It holds a uid, a code and a nullable amount, fills itself
 * from a cursor by column position and hands its values back by column name. Its save, delete,
 * load and refresh do nothing, so storage goes through the DAO that is given this class.
 */
package sb.core.sqlite;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import sb.core.bean.SBBean;

/** A tiny bean for the DAO tests: table Nota (uid, codigo, valor). */
public class Nota implements SBBean {
	/**
	 * fromCursor reads positions 0, 1 and 2, so this order has to match the columns the DAO
	 * selects.
	 */
	public static final String[] COLUMNS = { "uid", "codigo", "valor" };

	/**
	 * Null until a DAO save assigns one through setUID.
	 */
	private String uid;
	private String codigo;
	private Double valor;

	public Nota() { }
	public Nota(String codigo, Double valor) { this.codigo = codigo; this.valor = valor; }

	public String getCodigo() { return codigo; }
	public Double getValor() { return valor; }
	public void setValor(Double valor) { this.valor = valor; }

	@Override public String getEntityName() { return "Nota"; }
	@Override public Class<? extends SBBean> getEntityClass() { return Nota.class; }
	@Override public void save(boolean batchPersister) { }
	@Override public void delete(boolean batchPersister) { }
	@Override public void load() { }
	@Override public void refresh() { }
	@Override public String getUID() { return uid; }
	@Override public void setUID(String objectId) { uid = objectId; }

	@Override
	public void fromCursor(Cursor cursor) {
		uid = cursor.getString(0);
		codigo = cursor.getString(1);
		// Checks for SQL NULL first, because getDouble returns 0 for it and would turn a missing
		// amount into 0.0.
		valor = cursor.isNull(2) ? null : cursor.getDouble(2);
	}

	@Override
	public Map<String, Object> getPropertiesValues() {
		// The keys match COLUMNS, and null values are kept as entries.
		Map<String, Object> values = new HashMap<>();
		values.put("uid", uid);
		values.put("codigo", codigo);
		values.put("valor", valor);
		return values;
	}
}
