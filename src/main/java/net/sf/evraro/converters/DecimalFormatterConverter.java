/*
 * Parses and formats numbers with a DecimalFormat pattern. The pattern uses the default locale's
 * symbols. An optional target class turns the parsed Number into a Double, Integer or Long.
 */
package net.sf.evraro.converters;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import net.sf.evraro.Converter;

public class DecimalFormatterConverter implements Converter {

	/**
	 * Built once per converter and used for both parsing and formatting.
	 */
	private DecimalFormat format;	
	
	/**
	 * When null, fromString returns whatever Number DecimalFormat produced.
	 */
	private Class forceConversionClass;
	
	public DecimalFormatterConverter(String formato) {
		// Decimal and grouping separators follow the JVM default locale, so the same text can
		// parse differently on another machine.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
		format = new DecimalFormat(formato, dfs);
	} 

	public DecimalFormatterConverter(String formato, Class forceConversionClass) {
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
		format = new DecimalFormat(formato, dfs);
		this.forceConversionClass = forceConversionClass;
	} 
	
	@Override
	public Object fromString(String parValue) {
		Object value = null;
		
		// An empty string gives null without parsing.
		if (!"".equals(parValue)) {
			try {
				value = format.parseObject(parValue);
				if (this.forceConversionClass != null) {
					if (this.forceConversionClass == Double.class) {
						value = Double.valueOf(value.toString());
					} else if (this.forceConversionClass == Integer.class) {
						// The number is converted through its decimal text and then truncated, so
						// a parse of 3.7 yields 3.
						value = Double.valueOf(value.toString()).intValue();
					} else if (this.forceConversionClass == Long.class) {
						value = Double.valueOf(value.toString()).longValue();
					} else {
						// Any other forced class fails only when a non-empty string is parsed, not
						// when the converter is built.
						throw new IllegalArgumentException("supported types: Double, Integer, Long");
					}
				}
			} catch (ParseException e) {
				// A parse failure is reported to the caller.
				throw new IllegalArgumentException("invalid decimal: " + parValue, e);
			}
		}
		
		return value;
	}

	@Override
	public String toString(Object value) {
		return format.format(value);
	}

}
