/*
 * Turns SAX element events from an XML configuration into registrations on a mentacontainer
 * Container. An ioc element registers a class under a key and becomes the current factory. The
 * init, property and constructor elements that follow are applied to that factory until the next
 * ioc element replaces it. valueOf converts value attribute text into the narrowest matching boxed
 * type.
 */
package ixvaria.mentacontainer.impl;

import org.mentacontainer.ConfigurableFactory;
import org.mentacontainer.Container;
import org.mentacontainer.Scope;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigurationHandler extends DefaultHandler {

	/**
	 * Null until the first ioc element, so child elements before it are ignored; it is never
	 * cleared afterwards.
	 */
	private ConfigurableFactory currentConfigurableFactory;
	private Container container;
	
	public ConfigurationHandler(Container c){
		this.container = c;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		try{
			if (localName.equals("ioc")) {
				String key = attributes.getValue("key");
				Class<?> klass = Class.forName(attributes.getValue("class"));
				// Without a scope attribute NONE is used; a given scope must match a constant name
				// exactly or valueOf throws.
				Scope scope = Scope.NONE;
				if(attributes.getValue("scope") != null)
					scope = Scope.valueOf(attributes.getValue("scope"));
				currentConfigurableFactory = container.ioc(key, klass, scope);
			
				// Any autowire value other than the exact text true leaves autowiring off.
				if(attributes.getValue("autowire")!= null && attributes.getValue("autowire").equals("true"))
					container.autowire(key);
			} else if(currentConfigurableFactory != null) {
				if (localName.equals("initDependency")) {
					currentConfigurableFactory.addInitDependency(attributes.getValue("key"));
				} else if (localName.equals("initPrimitive")) {
					currentConfigurableFactory.addInitPrimitive(valueOf(attributes.getValue("value")));
				} else if (localName.equals("initValue")) {
					currentConfigurableFactory.addInitValue(valueOf(attributes.getValue("value")));
				} else if (localName.equals("propertyDependency")) {
					currentConfigurableFactory.addPropertyDependency(attributes.getValue("name"), attributes.getValue("key"));
				} else if (localName.equals("propertyValue")) {
					currentConfigurableFactory.addPropertyValue(attributes.getValue("name"),valueOf(attributes.getValue("value")));
				} else if (localName.equals("propertyListValue")){
					// A non-numeric index throws NumberFormatException, which is wrapped in
					// SAXException like every other failure here.
					currentConfigurableFactory.addPropertyListValue(attributes.getValue("name"), Integer.parseInt(attributes.getValue("index")),valueOf(attributes.getValue("value")));
				} else if (localName.equals("propertyListDependency")){
					currentConfigurableFactory.addPropertyListDependency(attributes.getValue("name"), Integer.parseInt(attributes.getValue("index")), attributes.getValue("key"));
				} else if (localName.equals("useZeroArgumentConstructor")){
					currentConfigurableFactory.useZeroArgumentConstructor();
				}
			}
		} catch (Exception e){
			throw new SAXException(e);
		}
	}
	
	/**
	 * Tries types in order: 12 gives Byte, 300 Short, 70000 Integer, 5000000000 Long, 10F Float
	 * and 1.5 Double. Unparsable text comes back as the same String, while a missing attribute
	 * throws NullPointerException.
	 */
	private Object valueOf(String s) {
		if(s.equals("true")) return true;
		if(s.equals("false")) return false;
		
		try { return Byte.valueOf(s); } catch(Exception e1){}
		try { return Short.valueOf(s); } catch(Exception e1){}
		try { return Integer.valueOf(s); } catch(Exception e){
			try { return Long.valueOf(s); } catch(Exception e1){}
			
			/* A partir de floats */
			if (s.toUpperCase().endsWith("F")){
				try { return Float.valueOf(s); } catch(Exception e1){}
			}
			try { return Double.valueOf(s); } catch(Exception e1){}
		}

		return s;
	}
}
