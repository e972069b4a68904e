package sb.core.data.support.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import sb.core.data.DataNode;
import sb.core.data.DataNodeType;

/**
 * It's the default handler for ContentHandler/SAX XMLReader.
 */
public class DNodeXmlDefaultHandler extends DefaultHandler {
	/**
	 * Root node passed by reference in constructor. Should be an empty node with only the dataNodeTreeDetails
	 * set.
	 */
	private DataNode rootNode;
	
	/**
	 * List of opened nodes.
	 */
	private List<DataNode> openedNodeStack;
	
	/**
	 * Constructor setting the holder of parsed element.
	 * @param rootNode passed node by reference which will be setted with parsed element root.
	 */
	public DNodeXmlDefaultHandler(final DataNode rootNode) {
		this.rootNode = rootNode;
		// Index 0 is the top of this stack; the innermost open element is always at the front.
		this.openedNodeStack = new ArrayList<DataNode>();
		
		//XML parsing assume that the parsed node is a LIST.
		//TODO: Check if this assumption create problems.
		rootNode.setType(DataNodeType.LIST);
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		DataNode parent, dnode;
		
		//Gets parent
		if(openedNodeStack.size() > 0) {
			// An element with no open ancestor attaches directly to the root node.
			parent = openedNodeStack.get(0);
		} else {
			parent = rootNode;
		}
		
		//Create node
		dnode = new DataNode(rootNode.getStructDetails());
		
		HashMap<String, DataNode> attrs = new HashMap<String, DataNode>();

		//Save attrs
		int attrsSize = attributes.getLength();
		
		dnode.setTag(localName);
		dnode.setUri(uri);
		
		for (int i = 0; i < attrsSize; i++) {
			final DataNode attrNode = new DataNode(rootNode.getStructDetails());
			
			//Tries to guess node type setting node type as STRING.
			//TODO: Improve type guessing.
			attrNode.setType(DataNodeType.STRING);
			attrNode.setValue(attributes.getValue(i));

			// Attributes are keyed by local name, so two attributes with the same local name in
			// different namespaces keep only the last one.
			attrs.put(attributes.getLocalName(i), attrNode);
		}
		
		dnode.setAttrs(attrs);
		
		//Save node inside parent.
		parent.getNestedNodes().add(dnode);
		
		//Save node in stack to be manipulated.
		openedNodeStack.add(0, dnode);
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		// SAX balances start and end calls, so the removed node is always the one pushed by the
		// matching startElement.
		final DataNode dnode = openedNodeStack.remove(0);
		
		// Whitespace between child elements is layout, not a value.
		if(!dnode.getNestedNodes().isEmpty() && dnode.getValue() != null && dnode.getValue().trim().length() == 0) {
			dnode.setType(null);
			dnode.setValue(null);
		}

		// Elements that got no character data are typed OBJECT; text content has already set
		// them to STRING.
		if(dnode.getType() == null) {
			dnode.setType(DataNodeType.OBJECT);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text across several calls, so the chunks are joined.
		final DataNode txtNode = openedNodeStack.get(0);
		final String text = new String(ch, start, length);
		
		//Tries to guess node type setting node type as STRING.
		//TODO: Improve type guessing.
		txtNode.setType(DataNodeType.STRING);
		txtNode.setValue(txtNode.getValue() == null ? text : txtNode.getValue() + text);
	}
}
