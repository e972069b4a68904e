/*
 * Converts between strings and Double, mapping the empty string to null.
 */
package net.sf.evraro.converters;

import net.sf.evraro.Converter;

public class DoubleConverter implements Converter {

	@Override
	public Object fromString(String value) {
		return "".equals(value) ? null : Double.valueOf(value);
	}
	
	@Override
	public String toString(Object value) {
		// The cast requires a Double, so a null or any other type fails here.
		return Double.toString((Double)value);
	}

}
