/*
 * Splits character input into sections and data lines and reports them to a handler as events.
 * Lines are trimmed and blank ones are dropped. A line wrapped in brackets opens a new section and
 * closes the previous one. Every other line goes to readLine together with the current section
 * name.
 */
package ixvaria.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class CSVSimpleParser implements CSVParser {
	/**
	 * Counts every line read in the latest parse, blank ones included, so a handler can ask for
	 * the current position.
	 */
	private int lineIndex;
	private CSVSimpleParserEventHandler document;

	public CSVSimpleParser(CSVSimpleParserEventHandler document){
		this.document = document;
	}

	public int getLineIndex(){
		return lineIndex;
	}

	public void parse(Reader input) throws CSVParseException {
		
		BufferedReader reader = new BufferedReader(input);
		
		//Estado atual
		String secaoAtual = null;
		lineIndex = 0;
		
		document.beginDocument();
		
		try{
			// Reads until readLine returns null (ready() may be false before the input ends).
			while(true){
				String linha = reader.readLine();
				if(linha == null)
					break;
				
				lineIndex++;
				
				linha = linha.trim();
				
				if(linha.length()==0) continue;
				
				//Entradas
				//Entrada de seção
				if((linha.charAt(0)=='[') && (linha.charAt(linha.length()-1)==']')){
					if(secaoAtual != null)
						document.endSection(secaoAtual);
					secaoAtual = linha.substring(1, linha.length()-1);
					document.beginSection(secaoAtual);
				}
				else {
					//Entrada de texto
					document.readLine(secaoAtual, linha);
				} 
			}
	
			if(secaoAtual != null) document.endSection(secaoAtual);
			document.endDocument();
		} catch(IOException e){
			// Only read failures are wrapped here; a CSVParseException thrown by the handler
			// passes through unchanged.
			throw new CSVParseException(e);
		}
	}
}
