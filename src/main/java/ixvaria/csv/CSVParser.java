/*
 * Declares the single entry point that turns character input into parse events.
 */
package ixvaria.csv;

import java.io.Reader;

public interface CSVParser {
	public void parse(Reader input) throws CSVParseException;
}
