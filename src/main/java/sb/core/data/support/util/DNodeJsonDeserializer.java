package sb.core.data.support.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import java.io.IOException;

import sb.core.data.DataNode;
import sb.core.data.DataNodeType;
import sb.core.data.DataStructureDetails;

/**
 * Json deserializer for DataNode using jackson json parser.
 */
public final class DNodeJsonDeserializer extends
		StdScalarDeserializer<DataNode> {
	private static final long serialVersionUID = 1L;

	public DNodeJsonDeserializer() {
		super(DataNode.class);
	}

	/**
	 * Holds the tree details for the deserialize call in progress; every node created during that
	 * call shares this one instance, so one deserializer instance must not parse two documents at
	 * once.
	 */
	private DataStructureDetails dataNodeTreeDetails;

	@Override
	public DataNode deserialize(
			final com.fasterxml.jackson.core.JsonParser jsonParser,
			final DeserializationContext deserializationContext)
			throws IOException {
		// Stays null when the first token opens neither an object nor an array, so a scalar or
		// empty input yields a null root and a null result.
		DataNode dnode = null;

		// Current DataNodeTree to be parsed.
		dataNodeTreeDetails = new DataStructureDetails("JSON");

		final com.fasterxml.jackson.core.JsonToken tokenType = jsonParser
				.getCurrentToken();

		if (tokenType == com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
			dnode = this.parseObject(jsonParser, deserializationContext);
		}

		else if (tokenType == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
			dnode = this.parseArray(jsonParser, deserializationContext);
		}

		// The root is recorded only after the whole tree has been built, so nested nodes see
		// details whose root is still unset while parsing.
		dataNodeTreeDetails.setRoot(dnode);

		return dnode;
	}

	private DataNode parseArray(
			final com.fasterxml.jackson.core.JsonParser jsonParser,
			final DeserializationContext deserializationContext)
			throws IOException {

		DataNode parsed = new DataNode(dataNodeTreeDetails);

		com.fasterxml.jackson.core.JsonToken tokenType;

		// If parseArray is executing the current token is the START_ARRAY.
		tokenType = jsonParser.nextToken();

		parsed.setType(DataNodeType.LIST);

		// Scalar array items become value nodes, so ["a", {"b":2}] keeps both items.
		while (tokenType != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
			if (tokenType == com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
				parsed.getNestedNodes().add(
						this.parseObject(jsonParser, deserializationContext));
			} else if (tokenType == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
				parsed.getNestedNodes().add(
						this.parseArray(jsonParser, deserializationContext));
			} else {
				parsed.getNestedNodes().add(this.parseValue(jsonParser, tokenType));
			}

			// After a nested parse the parser rests on that child's closing token, so this advance
			// moves on to the next item or to END_ARRAY.
			tokenType = jsonParser.nextToken();
		}

		return parsed;
	}

	private DataNode parseObject(
			final com.fasterxml.jackson.core.JsonParser jsonParser,
			final DeserializationContext deserializationContext)
			throws IOException {

		// Each call starts on START_OBJECT and returns resting on the matching END_OBJECT, which
		// is what the caller's next advance relies on.
		DataNode parsed = new DataNode(dataNodeTreeDetails);
		com.fasterxml.jackson.core.JsonToken tokenType;
		String key;

		//If parseObject is executing current token is the START_OBJECT
		tokenType = jsonParser.nextToken();

		parsed.setType(DataNodeType.OBJECT);

		// Unless the end of object is reached continue parsing.
		while (tokenType != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
			// Get the name of the key of current object.
			key = jsonParser.getText();

			// Move to the value, check its type, and put data in parsed object.
			tokenType = jsonParser.nextToken();

			if (tokenType == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
				// Object value type is array.
				parsed.getAttrs().put(key,
						this.parseArray(jsonParser, deserializationContext));
			}

			else if (tokenType == com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
				// Value type is object.
				parsed.getAttrs().put(key,
						this.parseObject(jsonParser, deserializationContext));
			} else {
				// If the value type is a primitive.
				parsed.getAttrs().put(key, this.parseValue(jsonParser, tokenType));
			}

			// Steps from the finished value to the next field name or to END_OBJECT.
			tokenType = jsonParser.nextToken();
		}

		return parsed;
	}

	private DataNode parseValue(
			final com.fasterxml.jackson.core.JsonParser jsonParser,
			final com.fasterxml.jackson.core.JsonToken tokenType)
			throws IOException {
		DataNode valueNode = new DataNode(dataNodeTreeDetails);

		// Token types not listed leave the value node without a type, but it still gets
		// the raw text.
		switch (tokenType) {

		case VALUE_STRING:
			valueNode.setType(DataNodeType.STRING);
			break;
		case VALUE_NUMBER_INT:
			valueNode.setType(DataNodeType.INTEGER);
			break;
		case VALUE_NUMBER_FLOAT:
			valueNode.setType(DataNodeType.REAL);
			break;
		case VALUE_TRUE:
		case VALUE_FALSE:
			valueNode.setType(DataNodeType.BOOLEAN);
			break;
		case VALUE_NULL:
			valueNode.setType(DataNodeType.NULL);
			break;
		default:
			break;
		}

		// Every scalar is kept as its source text, so numbers and booleans stay strings
		// here; for VALUE_NULL this stores the text null.
		valueNode.setValue(jsonParser.getText());

		return valueNode;
	}

}
