/*
 * Runs a line-based text preprocessor over an input stream and writes the result to an output
 * stream (System.out unless setOutput is called). digerir reads one line at a time and handles
 * #define, #include, #ifdef, #ifndef, #else and #endif. It keeps a stack of booleans telling
 * whether the current block is active. Every other line in an active block gets each definition
 * substituted and is written out. Definitions live in one map that the define and undef methods
 * also change, so they carry across included files and across repeated calls.
 */
package belvonor.preprocessador;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Stack;

public class Preprocessador {
	public interface Staff {
		/**
		 * Returns the stream whose lines are preprocessed in place of an #include naming
		 * nomeArquivo.
		 */
		InputStream onIncludeRequest(final String nomeArquivo);
	}
	
	/**
	 * Maps each defined name to its replacement text, and is shared by directives, included files
	 * and the public define methods.
	 */
	private Map<String, String> definicoes = new HashMap<String, String>();
	/**
	 * Top of the stack is true when lines at the current nesting level should be emitted.
	 */
	private Stack<Boolean> pilha = new Stack<Boolean>();
	private OutputStream output = System.out;
	private Staff staff;
	
	public Preprocessador(final Staff staff) {
		this.staff = staff;
	}
	
	public void digerir(final InputStream input) throws IOException {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		// Pushes an active base level, so peek has a value before any #ifdef is seen.
		pilha.push(true);
		String linha;
		int contadorLinha = 0;
		while ((linha = reader.readLine()) != null) {
			contadorLinha++;			
			// Blank lines are dropped from the output, and skipping them also keeps sc.next() from
			// failing on a line with no token.
			if (linha.trim().length() == 0) continue;
			final Scanner sc = new Scanner(linha);
			final String token = sc.next();
			if (token.equals("#define")) {
				// A #define with no value maps to empty text, so later lines have the name erased.
				// Inside an inactive block it has no effect.
				if (pilha.peek()) definicoes.put(sc.next(), sc.hasNext() ? sc.next() : "");
				continue;
			} else if (token.equals("#include")) {
				// The included text replaces the #include line; inside an inactive block nothing is included.
				if (pilha.peek()) this.digerir(staff.onIncludeRequest(sc.next()));
				continue;
			} else if (token.equals("#ifdef")) {
				// A nested #ifdef inside an inactive block stays inactive whatever the name, so
				// the enclosing false is pushed again.
				pilha.push(pilha.peek() ? definicoes.containsKey(sc.next()) : pilha.peek());
				continue;
			} else if (token.equals("#ifndef")) {
				final boolean ativo = 
					pilha.peek() ? 
							!definicoes.containsKey(sc.next())
							: pilha.peek();
					pilha.push(ativo);
				continue;
			} else if (token.equals("#else")) {
				if (pilha.isEmpty()) throw new RuntimeException("#else encontrado sem abertura de if");
				final boolean ifIrmao = pilha.pop();
				// The #if result is popped first so the parent level can be checked. With an
				// active parent, an #ifdef that was false makes the #else true. With an inactive
				// parent, the #else stays false.
				final boolean ativo = pilha.peek() ? !ifIrmao : pilha.peek();
				pilha.push(ativo);
				continue;
			} else if (token.equals("#endif")) {
				if (pilha.isEmpty()) throw new RuntimeException("#endif encontrado sem abertura de if");
				pilha.pop();
				continue;
			}
			if (pilha.peek()) {
				for (final Map.Entry<String, String> definicao : definicoes.entrySet()) {
					// replaceAll reads the name as a regular expression and the value as a
					// replacement pattern. HashMap order is unspecified, so overlapping names may
					// be replaced in any order.
					linha = linha.replaceAll(definicao.getKey(), definicao.getValue());
				}				
				// getBytes uses the platform default charset, and each line is ended with a single
				// newline.
				output.write(linha.getBytes());
				output.write("\n".getBytes());
			}
		}	
	}
	
	public void define(final String nome) {
		define(nome, "");
	}
	
	public void define(final String nome, final String valor) {
		definicoes.put(nome, valor);
	}
	
	public void undef(final String nome, final String valor) {
		definicoes.remove(nome);		
	}
	
	public static void main(String[] args) throws IOException {
		final InputStream in = ClassLoader.getSystemClassLoader().getResourceAsStream("teste.txt");
		final Preprocessador p = new Preprocessador(null);
		p.digerir(in);

	}

	public void setOutput(final OutputStream output) {
		this.output = output;
	}
}
