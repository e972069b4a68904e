/*
 * Converts between strings and BigDecimal. Blank text parses to zero. Null or zero values print as
 * "0", or as an empty string when suppressZero is set.
 */
package net.sf.evraro.converters;

import java.math.BigDecimal;

import net.sf.evraro.Converter;

public class BigDecimalConverter implements Converter {

	private boolean suppressZero;
	
	public BigDecimalConverter(boolean suppressZero) {
		this.suppressZero = suppressZero;
	}
	
	public BigDecimalConverter() {
		// suppressZero keeps its default of false, so zero prints as "0".
		super();
	}
	
	@Override
	public Object fromString(String parValue) {
		if (parValue != null) {
			if (parValue.trim().length() == 0) {
				return new BigDecimal(0);
			} else {
				return new BigDecimal(parValue);
			}
		}
		return null;
	}

	@Override
	public String toString(Object value) {		
		if (value == null) {
			return !suppressZero ? "0" : "";
		} else if (((BigDecimal)value).doubleValue() == 0) {
			return !suppressZero ? "0" : "";
		}
		
		// Other values are rounded to two decimals, so 1.005 gives "1.01". toPlainString avoids
		// exponent notation.
		return ((BigDecimal)value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

}
