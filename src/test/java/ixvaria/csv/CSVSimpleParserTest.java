/*
 * Tests CSVSimpleParser's event stream and ValidadorTotal, which reads the same format. Lines
 * before the first [SECTION] header belong to a null section. Each section's lines come between
 * its begin and end events. Blank lines are skipped and surrounding spaces are trimmed.
 */
package ixvaria.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CSVSimpleParserTest {

	@Test
	public void parsesSectionsAndLinesIntoEvents() throws Exception {
		final List<String> events = new ArrayList<>();
		// Each callback appends a tagged string, so the whole order of events is compared as one
		// list.
		new CSVSimpleParser(new AbstractCSVSimpleParserEventHandler() {
			public void beginDocument() { events.add("begin"); }
			public void beginSection(String s) { events.add("[" + s); }
			public void readLine(String s, String line) { events.add(s + ":" + line); }
			public void endSection(String s) { events.add(s + "]"); }
			public void endDocument() { events.add("end"); }
		}).parse(new StringReader("cabecalho\n[ITENS]\n  a;1  \n\nb;2\n[TOTAL]\ntotal=2;\n"));

		// The header line comes with section null, and ITENS ends before TOTAL begins. "  a;1  "
		// arrives trimmed, and the empty line before b;2 gives no event.
		assertEquals(Arrays.asList("begin", "null:cabecalho", "[ITENS", "ITENS:a;1", "ITENS:b;2", "ITENS]",
				"[TOTAL", "TOTAL:total=2;", "TOTAL]", "end"), events);
	}

	@Test
	public void validadorTotalComparesCountWithTotalLine() throws Exception {
		// Two item lines against total=2 validate; one item line against the same total does not.
		assertTrue(new ValidadorTotal().validar(new StringReader("[ITENS]\na;1\nb;2\n[TOTAL]\ntotal=2;")));
		assertFalse(new ValidadorTotal().validar(new StringReader("[ITENS]\na;1\n[TOTAL]\ntotal=2;")));
	}

	/** A reader that is never "ready" (like a socket with no bytes buffered yet) must still be read to its end. */
	@Test
	public void readsToTheEndOfAReaderThatIsNotReady() throws Exception {
		final Reader text = new StringReader("[ITENS]\na;1\n[TOTAL]\ntotal=1;");
		// Only read and close are overridden, so ready() keeps Reader's default of false. The
		// validator must read on regardless of it.
		Reader slow = new Reader() {
			public int read(char[] buf, int off, int len) throws java.io.IOException { return text.read(buf, off, len); }
			public void close() { }
		};

		assertTrue(new ValidadorTotal().validar(slow));
	}
}
