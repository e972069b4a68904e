package sb.core.data;

/**
 * Kind of value a DataNode holds.
 */
public enum DataNodeType {
	/**
	 * NULL marks a JSON null; intg and real return null for it.
	 */
	OBJECT, LIST, STRING, INTEGER, REAL, BOOLEAN, NULL
}
