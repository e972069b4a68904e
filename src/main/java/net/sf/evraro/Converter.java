package net.sf.evraro;

/**
 * Converts an object to string and reverse for binders
 * 
 */
public interface Converter {

	/**
	 * Converts an string to object, useful in text fields or other when the
	 * string value is bind with an object property
	 */
	public Object fromString(String string);

	/**
	 * Converts an object to a string, useful for text fields or other when the
	 * string value is bind with an object property
	 */
	public String toString(Object object);

}
