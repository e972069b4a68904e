/*
 * Checks that the number of data lines outside the TOTAL section equals the count declared inside
 * it, by handling the parser events of one parse per validar call.
 */
package ixvaria.csv;

import java.io.Reader;

public class ValidadorTotal extends AbstractCSVSimpleParserEventHandler {
	private static final String NOME_SECAO_TOTAL = "TOTAL";

	private boolean secaoTotal;
	
	private int totalContado;
	private int totalEspecificado;

	public ValidadorTotal(){

	}
	
	public void readLine(String sectionName, String line){
		if(line.trim().length()==0) return;
		
		// A line total=5; splits into an empty string and 5;, which gives 5. A line without total=
		// throws ArrayIndexOutOfBoundsException, and the last such line wins.
		if(secaoTotal)
			totalEspecificado = Integer.parseInt(line.split("total=")[1].replaceAll(";", ""));
		else
			totalContado++;
	}
	
	public void beginSection(String sectionName){
		secaoTotal = NOME_SECAO_TOTAL.equals(sectionName);
	}
	
	public boolean validar(Reader csv) throws CSVParseException{
		totalContado = 0;
		// The -1 never equals a count, so input without a TOTAL line fails validation.
		totalEspecificado = -1;
		
		CSVSimpleParser csp = new CSVSimpleParser(this);
		csp.parse(csv);
		
		return totalEspecificado == totalContado;
	}
}
