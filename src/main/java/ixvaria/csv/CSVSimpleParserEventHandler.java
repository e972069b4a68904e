/*
 * Declares the callbacks CSVSimpleParser makes: beginDocument first, then section begin and end
 * pairs around data lines, then endDocument.
 */
package ixvaria.csv;

public interface CSVSimpleParserEventHandler {
	public void beginDocument() throws CSVParseException;
	public void beginSection(String sectionName) throws CSVParseException;
	public void endSection(String sectionName) throws CSVParseException;
	public void readLine(String sectionName, String line) throws CSVParseException;
	public void endDocument() throws CSVParseException;
}
