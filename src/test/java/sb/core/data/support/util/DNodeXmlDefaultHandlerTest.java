/*
 * Runs a namespace-aware SAX parse of a small XML document, with DNodeXmlDefaultHandler filling a
 * root DataNode, then walks the tree. Elements become nested nodes by tag, XML attributes become
 * node attributes, and an element that holds only text becomes a STRING node with its entities
 * decoded.
 */
package sb.core.data.support.util;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import sb.core.data.DataNode;
import sb.core.data.DataNodeType;
import sb.core.data.DataStructureDetails;

public class DNodeXmlDefaultHandlerTest {

	@Test
	public void xmlDocumentBecomesNodeTree() throws Exception {
		// The newlines and indentation between elements are there on purpose. The get(0) lookups
		// below show they add no node ahead of the elements.
		String xml = "<pedidos>\n  <pedido numero=\"7\">\n    <cliente>Ana &amp; Filhos</cliente>\n  </pedido>\n</pedidos>";
		// The handler puts the document element under this root, so the tree starts one level
		// down.
		DataNode root = new DataNode(new DataStructureDetails("XML"));
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);

		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new DNodeXmlDefaultHandler(root));

		DataNode pedidos = root.getNestedNodes().get(0);
		DataNode pedido = pedidos.getNestedNodes().get(0);
		DataNode cliente = pedido.getNestedNodes().get(0);
		assertEquals("pedidos", pedidos.getTag());
		assertEquals(DataNodeType.OBJECT, pedidos.getType());
		assertEquals("7", pedido.getAttr("numero").str());
		assertEquals(DataNodeType.STRING, cliente.getType());
		assertEquals("Ana & Filhos", cliente.str());
	}
}
