/*
 * Implements every parser callback as an empty method, so a handler subclass overrides only the
 * events it needs, as ValidadorTotal does with readLine and beginSection.
 */
package ixvaria.csv;

public abstract class AbstractCSVSimpleParserEventHandler implements CSVSimpleParserEventHandler {
	public void beginDocument() throws CSVParseException {
		
	}

	public void beginSection(String sectionName) throws CSVParseException {

	}

	public void endDocument() throws CSVParseException {

	}

	public void endSection(String sectionName) throws CSVParseException {

	}

	public void readLine(String sectionName, String line) throws CSVParseException {
		
	}
}
