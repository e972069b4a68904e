package sb.core.data.support;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.io.InputStream;

import sb.core.data.DataNode;
import sb.core.data.support.util.DNodeJsonDeserializer;

/**
 * Parses a JSON reply into a DataNode tree with {@link DNodeJsonDeserializer}: an object's members
 * become attrs, an array's items nested nodes, a scalar keeps its source text.
 */
public class JsonDataNodeParser {

	public DataNode toDNode(InputStream in) throws IOException {
		// A new mapper (and deserializer) per call, since the deserializer holds per-document state.
		ObjectMapper mapper = new ObjectMapper();
		mapper.registerModule(new SimpleModule().addDeserializer(DataNode.class, new DNodeJsonDeserializer()));
		// A parse error is a JsonProcessingException, which is an IOException, so callers handle
		// one exception type.
		return mapper.readValue(in, DataNode.class);
	}
}
