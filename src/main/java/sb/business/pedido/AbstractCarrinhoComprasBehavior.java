/*
 * Supplies a do-nothing base for the shopping-cart behavior callbacks. Each method declared here
 * has an empty body, so a subclass overrides only the hooks it needs and gets silent no-ops for
 * the rest. Every hook receives the cart and the order, plus the product, item, property change
 * event or entity classes where relevant. The class keeps no state of its own, so overriding one
 * hook cannot affect another through shared fields.
 */
package sb.business.pedido;

import sb.core.bean.SBBean;
import sb.model.ItemPedido;
import sb.model.Pedido;
import sb.model.Produto;

import ixvaria.bean.PropertyChangeEvent;
import ixvaria.bean.PropertyVetoException;

/**
 * Declared abstract even though it declares no abstract methods itself, so only a concrete
 * subclass can be instantiated.
 */
public abstract class AbstractCarrinhoComprasBehavior implements
		CarrinhoComprasBehavior {

	public void aoAntesIniciarEdicaoPedido(CarrinhoCompras carrinhoCompras,
			Pedido pedido) throws Exception {
	}

	public void aoDepoisIniciarEdicaoPedido(CarrinhoCompras carrinhoCompras,
			Pedido pedido) throws Exception {
	}

	public void aoAntesCancelarPedido(CarrinhoCompras carrinhoCompras,
			Pedido pedido) throws Exception {
	}

	public void aoAntesAdicionarItemPedido(CarrinhoCompras carrinhoCompras,
			Pedido pedido, Produto produto) throws Exception {
	}

	public void aoDepoisAdicionarItemPedido(CarrinhoCompras carrinhoCompras,
			Pedido pedido, ItemPedido itemPedido) throws Exception {
	}

	public void aoAntesRemoverItemPedido(CarrinhoCompras carrinhoCompras,
			Pedido pedido, ItemPedido itemPedido) throws Exception {
	}

	public void aoDepoisRemoverItemPedido(CarrinhoCompras carrinhoCompras,
			Pedido pedido, ItemPedido itemPedido) throws Exception {
	}

	public void aoDepoisCancelarPedido(CarrinhoCompras carrinhoCompras,
			Pedido pedido) throws Exception {
	}

	public void aoAntesFinalizarEdicaoPedido(CarrinhoCompras carrinhoCompras,
			Pedido pedido) throws Exception {
	}

	public void aoDepoisFinalizarEdicaoPedido(CarrinhoCompras carrinhoCompras,
			Pedido pedido) throws Exception {
	}

	public void aoMudarPropriedadeItemPedido(CarrinhoCompras carrinhoCompras,
			Pedido pedido, ItemPedido itemPedido, PropertyChangeEvent change)
			throws Exception {
	}

	/**
	 * Only PropertyVetoException is declared here, so an override can reject the item change by
	 * throwing it but cannot throw any other checked exception.
	 */
	public void aoMudarPropriedadeVetavelItemPedido(
			CarrinhoCompras carrinhoCompras, Pedido pedido,
			ItemPedido itemPedido, PropertyChangeEvent change)
			throws PropertyVetoException {
	}

	public void aoMudarPropriedadePedido(CarrinhoCompras carrinhoCompras,
			Pedido pedido, PropertyChangeEvent change) throws Exception {
	}

	/**
	 * Same rule as the item-level veto hook: an override can reject the order change only through
	 * PropertyVetoException.
	 */
	public void aoMudarPropriedadeVetavelPedido(CarrinhoCompras carrinhoCompras,
			Pedido pedido, PropertyChangeEvent change)
			throws PropertyVetoException {
	}

	public void aoAntesIniciarEdicaoItemPedido(CarrinhoCompras carrinhoCompras,
			Pedido pedido, ItemPedido itemPedido) throws Exception {
	}

	public void aoDepoisIniciarEdicaoItemPedido(
			CarrinhoCompras carrinhoCompras, Pedido pedido,
			ItemPedido itemPedido) throws Exception {
	}

	public void aoAntesFinalizarEdicaoItemPedido(
			CarrinhoCompras carrinhoCompras, Pedido pedido,
			ItemPedido itemPedido) throws Exception {
	}

	public void aoDepoisFinalizarEdicaoItemPedido(
			CarrinhoCompras carrinhoCompras, Pedido pedido,
			ItemPedido itemPedido) throws Exception {
	}

	public void aoAntesSalvarPedido(CarrinhoCompras carrinho, Pedido pedido)
			throws Exception {
	}

	public void aoDepoisSalvarPedido(CarrinhoCompras carrinho, Pedido pedido)
			throws Exception {
	}

	public void aoAntesSalvarPedidoNegativado(CarrinhoCompras carrinhoCompras,
			Pedido pedido) throws Exception {
	}

	/**
	 * Unlike the pre-save hook, this and the following hooks declare no checked exceptions, so
	 * overrides must handle checked failures internally.
	 */
	public void aoDepoisSalvarPedidoNegativado(CarrinhoCompras carrinhoCompras,
			Pedido pedido) {
	}

	public void aoAntesRemoverPedido(CarrinhoCompras carrinhoCompras,
			Pedido pedido) {

	}

	public void aoDepoisRemoverPedido(CarrinhoCompras carrinhoCompras,
			Pedido pedido) {

	}

	/**
	 * This default ignores the array entirely, including when it is null or empty.
	 */
	public void aoCarregarEntidades(CarrinhoCompras carrinhoCompras,
			Class<? extends SBBean>[] entidades) {
	}
}
