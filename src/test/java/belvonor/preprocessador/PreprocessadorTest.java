/*
 * Tests Preprocessador by feeding it UTF-8 text and reading what it writes into a byte buffer. One
 * test checks #define, #ifdef and #ifndef with #else, #include, and name replacement in plain
 * text. The other checks that directives inside a false branch have no effect.
 */
package belvonor.preprocessador;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PreprocessadorTest {

	private static InputStream in(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Points the preprocessor at a fresh buffer, runs it over the text and decodes the output as
	 * UTF-8.
	 */
	private static String digerir(Preprocessador p, String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p.setOutput(out);
		p.digerir(in(text));
		return out.toString("UTF-8");
	}

	@Test
	public void appliesDirectives() throws Exception {
		// The include resolver returns a one-line stream that names the file, so "incluido de
		// extra.sql" appears where the #include was.
		Preprocessador p = new Preprocessador(nome -> in("incluido de " + nome + "\n"));
		p.define("__EMPRESA__", "acme");

		String out = digerir(p, "#define TABELA produto\n"
				+ "#ifdef __EMPRESA__\nselect * from TABELA\n#else\nsem empresa\n#endif\n"
				+ "#ifndef __EMPRESA__\nsem empresa\n#else\n#include extra.sql\n#endif\n"
				+ "\n-- __EMPRESA__\n");

		// Directive lines and the blank line are absent from the output; TABELA becomes produto,
		// and __EMPRESA__ in the SQL comment becomes acme.
		assertEquals("select * from produto\nincluido de extra.sql\n-- acme\n", out);
	}

	@Test
	public void directivesInAnInactiveBlockHaveNoEffect() throws Exception {
		// This resolver fails the test if it is ever called.
		Preprocessador p = new Preprocessador(nome -> { throw new AssertionError("included " + nome); });

		String out = digerir(p, "#ifdef AUSENTE\n#define X y\n#include nada.sql\n#endif\nX\n");

		// X stays as written because its #define sat in the inactive block.
		assertEquals("X\n", out);
	}
}
