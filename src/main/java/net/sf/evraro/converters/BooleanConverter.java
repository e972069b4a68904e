/*
 * Converts strings to Booleans, treating "", "0", "0.0" and any case of "false" as false, and
 * prints numbers, Booleans or other objects as "true" or "false".
 */
package net.sf.evraro.converters;

import net.sf.evraro.Converter;

public class BooleanConverter implements Converter {

	@Override
	public Object fromString(String value) {
		return !"".equals(value) && !"0".equals(value) && !"0.0".equals(value) && 
				!"false".equalsIgnoreCase(value);
	}
	
	@Override
	public String toString(Object value) {
		boolean b = false;

		if (value instanceof Number) {
			// Values at or below 1e-8, including negatives, count as false.
			b = ((Number)value).doubleValue() > .00000001;
		} else if (value instanceof Boolean) {
			b = (Boolean)value;
		} else {
			b = value != null && !"".equals(value) ;
		}
		
		return String.valueOf(b);
	}

}
