/*
 * Reads container configuration from an XML stream. The constructor builds a namespace-aware SAX
 * parser with external entity and DTD loading turned off. configure then parses the stream with a
 * new ConfigurationHandler that applies each element to the given Container.
 */
package ixvaria.mentacontainer.impl;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.mentacontainer.Container;
import org.xml.sax.helpers.DefaultHandler;

import ixvaria.mentacontainer.Configuration;

public class XMLConfiguration extends DefaultHandler implements Configuration {
		
	private SAXParser parser;
	private InputStream input;
	
	public XMLConfiguration(InputStream input){
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// ConfigurationHandler matches on localName, which requires namespace processing
			factory.setNamespaceAware(true);
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser = factory.newSAXParser();
		} catch (Exception e) {
			// Parser setup failures, such as a feature name the SAX implementation does not
			// recognise, become unchecked exceptions.
			throw new RuntimeException(e);
		}
		this.input = input;
	}
	
	public void configure(Container c) throws Exception {
		parser.parse (input, new ConfigurationHandler(c));
	}	
}
