package sb.core.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a tree parsed from a JSON reply or an XML document. An object keeps its members in attrs,
 * a list (or an XML element's children) in nestedNodes, and a scalar its source text in value.
 */
public class DataNode {

	private final DataStructureDetails structDetails;
	private DataNodeType type;
	private String tag;
	private String uri;
	private String value;
	/**
	 * Not final, because setAttrs swaps in another map. A HashMap keeps no member order.
	 */
	private Map<String, DataNode> attrs = new HashMap<String, DataNode>();
	private final List<DataNode> nestedNodes = new ArrayList<DataNode>();

	public DataNode(DataStructureDetails structDetails) {
		this.structDetails = structDetails;
	}

	/** The attribute's node, or null when there is none. */
	public DataNode getAttr(String name) {
		return attrs.get(name);
	}

	/** The nested nodes followed by the attribute nodes: every node this one points to. */
	public List<DataNode> getOutgoingNodes() {
		// Builds a new list on each call, so changing it does not change this node. Attribute
		// order is not fixed.
		List<DataNode> outgoing = new ArrayList<DataNode>(nestedNodes);
		outgoing.addAll(attrs.values());
		return outgoing;
	}

	public String str() {
		return value;
	}

	/** Null for a JSON null. */
	public Integer intg() {
		// Spaces around the text are ignored, e.g. " 42 " gives 42. Non-numeric text throws
		// NumberFormatException.
		return isNull() ? null : Integer.valueOf(value.trim());
	}

	/** Null for a JSON null. */
	public Double real() {
		return isNull() ? null : Double.valueOf(value.trim());
	}

	/** True only for the text "true" (any case). */
	public boolean bool() {
		return Boolean.parseBoolean(value == null ? null : value.trim());
	}

	private boolean isNull() {
		// A node of type NULL counts as null even if it kept text.
		return value == null || type == DataNodeType.NULL;
	}

	public DataStructureDetails getStructDetails() { return structDetails; }
	public DataNodeType getType() { return type; }
	public void setType(DataNodeType type) { this.type = type; }
	public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }
	public String getUri() { return uri; }
	public void setUri(String uri) { this.uri = uri; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	/**
	 * This is the live map, so changes to it go into this node.
	 */
	public Map<String, DataNode> getAttrs() { return attrs; }
	public void setAttrs(HashMap<String, DataNode> attrs) { this.attrs = attrs; }
	public List<DataNode> getNestedNodes() { return nestedNodes; }

	/** A scalar prints its value; an object or list prints its attrs and nested nodes. */
	@Override
	public String toString() {
		if (value != null) return value;
		// With no value and no tag, a JSON null prints as "NULL{}".
		return (tag != null ? tag : String.valueOf(type)) + attrs + (nestedNodes.isEmpty() ? "" : nestedNodes.toString());
	}
}
