/*
 * Converts between strings and Integer, treating "true" and "false" in any case as 1 and 0.
 */
package net.sf.evraro.converters;

import net.sf.evraro.Converter;

public class IntegerConverter implements Converter {

	@Override
	public Object fromString(String value) {
		Object o = null;
		
		// Numeric text goes to Integer.valueOf, so "2.5" is rejected, while the empty string gives
		// null.
		if (!"".equals(value) && !"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
			o = Integer.valueOf(value);
		} else if ("".equals(value)) {
			o = null;
		} else {
			o = "true".equalsIgnoreCase(value) ? 1 : 0;
		}
		
		return o;
	}
	
	@Override
	public String toString(Object value) {
		String dismember = "";
		
		if (value != null && !"true".equalsIgnoreCase(String.valueOf(value)) && !"false".equalsIgnoreCase(String.valueOf(value))) {
			// The value's text is parsed as a double and truncated, so 2.9 prints as "2".
			dismember = String.valueOf(new Double(value.toString()).intValue());
		} else if ("true".equalsIgnoreCase(String.valueOf(value))) {
			dismember = "1";
		} else {
			// Reached for null and for "false", so both print as "0".
			dismember = "0";
		}
		return dismember;
	}

}
