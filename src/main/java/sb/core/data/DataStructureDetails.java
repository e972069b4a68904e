package sb.core.data;

/**
 * Details shared by every node of one parsed tree: its source format ("JSON", "XML") and its root.
 */
public class DataStructureDetails {

	private final String format;
	/**
	 * Not final: nodes are created with these details before the root exists.
	 */
	private DataNode root;

	public DataStructureDetails(String format) {
		this.format = format;
	}

	public String getFormat() { return format; }
	public DataNode getRoot() { return root; }
	public void setRoot(DataNode root) { this.root = root; }
}
