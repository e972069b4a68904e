/*
 * Configures a MentaContainer from an XML string through XMLConfiguration, then reads beans back
 * by key. Loja is a singleton built with a constructor value. Vitrine gets Loja as its constructor
 * dependency, a titulo property, and two indexed list entries set through setItem: one a plain
 * value and one a reference to Loja.
 */
package ixvaria.mentacontainer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.mentacontainer.Container;
import org.mentacontainer.impl.MentaContainer;

public class XMLConfigurationTest {

	public static class Loja {
		private final String nome;
		public Loja(String nome) { this.nome = nome; }
		public String getNome() { return nome; }
	}

	public static class Vitrine {
		private final Loja loja;
		private String titulo;
		private final List<Object> itens = new ArrayList<>();
		public Vitrine(Loja loja) { this.loja = loja; }
		public Loja getLoja() { return loja; }
		public String getTitulo() { return titulo; }
		public void setTitulo(String titulo) { this.titulo = titulo; }
		public List<Object> getItens() { return itens; }
		/**
		 * List.add(index, item) shifts later entries and throws when the index is past the current
		 * size, so the order in which the container calls this method decides the result.
		 */
		public void setItem(int index, Object item) { itens.add(index, item); }
	}

	@Test
	public void xmlConfiguresBeansWithDependenciesValuesAndLists() throws Exception {
		String t = XMLConfigurationTest.class.getName();
		String xml = "<container>"
				+ "<ioc key=\"loja\" class=\"" + t + "$Loja\" scope=\"SINGLETON\"><initValue value=\"Centro\"/></ioc>"
				+ "<ioc key=\"vitrine\" class=\"" + t + "$Vitrine\">"
				+ "  <initDependency key=\"loja\"/>"
				+ "  <propertyValue name=\"titulo\" value=\"Ofertas\"/>"
				+ "  <propertyListValue name=\"item\" index=\"1\" value=\"cafe\"/>"
				+ "  <propertyListDependency name=\"item\" index=\"0\" key=\"loja\"/>"
				+ "</ioc></container>";
		Container container = new MentaContainer();

		new XMLConfiguration(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).configure(container);

		Vitrine vitrine = container.get("vitrine");
		Loja loja = container.get("loja");
		assertEquals("Centro", loja.getNome());
		// With SINGLETON scope, the Loja passed to Vitrine's constructor is the same instance that
		// get("loja") returns.
		assertSame(loja, vitrine.getLoja());
		assertEquals("Ofertas", vitrine.getTitulo());
		// The dependency at index 0 comes first and the value at index 1 second, even though the
		// XML lists them the other way round.
		assertEquals(Arrays.asList(loja, "cafe"), vitrine.getItens());
	}
}
