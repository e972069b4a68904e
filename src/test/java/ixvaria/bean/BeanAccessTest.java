/*
 * Uses two plain beans: Cliente, with a String property and a Boolean property read through
 * isAtivo, and Pedido, which holds a Cliente reached by getCliente. One test writes and reads
 * Cliente through BeanInjector with arrays of names and values. The other reaches into Pedido with
 * dotted paths through Expression.
 */
package ixvaria.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** BeanInjector and Expression reading and writing bean properties by name. */
public class BeanAccessTest {

	public static class Cliente {
		private String nome;
		private Boolean ativo;
		public String getNome() { return nome; }
		public void setNome(String nome) { this.nome = nome; }
		/**
		 * This is a Boolean wrapper with an is-prefixed getter; both tests read "ativo" through
		 * it.
		 */
		public Boolean isAtivo() { return ativo; }
		public void setAtivo(Boolean ativo) { this.ativo = ativo; }
	}

	public static class Pedido {
		/**
		 * The field is final and created with the Pedido, so the path cliente.nome has an object
		 * to write into even though Pedido has no setter.
		 */
		private final Cliente cliente = new Cliente();
		public Cliente getCliente() { return cliente; }
	}

	@Test
	public void beanInjectorInjectsAndExtractsByPropertyName() throws Exception {
		BeanInjector injector = new BeanInjector(Cliente.class);
		Cliente cliente = new Cliente();

		injector.inject(cliente, new String[] { "nome", "ativo" }, new Object[] { "Ana", true });

		assertEquals("Ana", cliente.getNome());
		// extract returns values in the order of the names asked for.
		assertArrayEquals(new Object[] { "Ana", true }, injector.extract(cliente, new String[] { "nome", "ativo" }));
	}

	@Test
	public void expressionFollowsDottedPath() throws Exception {
		Pedido pedido = new Pedido();

		Expression.setValue("cliente.nome", pedido, "Bia");
		Expression.setValue("cliente.ativo", pedido, Boolean.TRUE);

		assertEquals("Bia", Expression.getValue("cliente.nome", pedido));
		assertEquals(true, Expression.getValue("cliente.ativo", pedido));
	}
}
