/*
 * Defines the checked exception used by every parser callback and by parse, which also wraps read
 * failures in it.
 */
package ixvaria.csv;

public class CSVParseException extends Exception {
	private static final long serialVersionUID = 1L;
	public CSVParseException() {
		super();
	}
	public CSVParseException(String message, Throwable throwable) {
		super(message, throwable);
	}
	public CSVParseException(String message) {
		super(message);
	}
	public CSVParseException(Throwable throwable) {
		super(throwable);
	}
}
