/*
 * Feeds JSON text as a UTF-8 stream through JsonDataNodeParser and checks the DataNode tree that
 * comes back. An object reply becomes a node whose attributes carry typed scalars, an explicit
 * null, arrays and nested objects. An array reply becomes a LIST node whose items, bare strings
 * included, are nested nodes.
 */
package sb.core.data.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import sb.core.data.DataNode;
import sb.core.data.DataNodeType;

public class JsonDataNodeParserTest {

	/**
	 * Encodes the text as UTF-8 bytes, so the parser reads a stream rather than a String.
	 */
	private static DataNode parse(String json) throws Exception {
		return new JsonDataNodeParser().toDNode(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void objectReplyBecomesAttributes() throws Exception {
		DataNode reply = parse("{\"status\":true,\"info\":\"ok\",\"quantBoni\":3,\"valor\":12.5,\"troca\":null,"
				+ "\"cliente\":[{\"chave\":\"C1\"},{\"chave\":\"C2\",\"endereco\":{\"cep\":\"01000\"}}]}");

		assertTrue(reply.getAttr("status").bool());
		assertEquals("ok", reply.getAttr("info").str());
		assertEquals(Integer.valueOf(3), reply.getAttr("quantBoni").intg());
		assertEquals(12.5, reply.getAttr("valor").real(), 0);
		// A JSON null stays as a node typed NULL, but a key that was never sent gives no node at
		// all.
		assertEquals(DataNodeType.NULL, reply.getAttr("troca").getType());
		assertNull(reply.getAttr("ausente"));
		// Array items are reached by index through getNestedNodes; the second client also carries
		// a nested object.
		DataNode c2 = reply.getAttr("cliente").getNestedNodes().get(1);
		assertEquals("C2", c2.getAttr("chave").str());
		assertEquals("01000", c2.getAttr("endereco").getAttr("cep").str());
	}

	@Test
	public void arrayReplyKeepsScalarItems() throws Exception {
		DataNode reply = parse("[{\"status\":false,\"opcao\":[\"sim\",\"nao\"]}]");

		DataNode first = reply.getNestedNodes().get(0);
		assertEquals(DataNodeType.LIST, reply.getType());
		assertFalse(first.getAttr("status").bool());
		// Scalar array items count as outgoing nodes and are also reachable as nested nodes. Here
		// there are two, and the second holds "nao" as its raw value.
		assertEquals(2, first.getAttr("opcao").getOutgoingNodes().size());
		assertEquals("nao", first.getAttr("opcao").getNestedNodes().get(1).getValue());
	}
}
