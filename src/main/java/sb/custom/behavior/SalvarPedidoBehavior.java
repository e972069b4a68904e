/*
 * Guards order saving and edit completion. Saving is refused with ItensPedidoVazioException when
 * the cart has no items, and finishing an edit resets the "editandoPedido" extra to false if it is
 * present. Item property changes go straight to the base class.
 */
package sb.custom.behavior;

import sb.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.business.pedido.CarrinhoCompras;
import sb.business.pedido.support.Exceptions.ItensPedidoVazioException;
import sb.model.ItemPedido;
import sb.model.Pedido;

import ixvaria.bean.PropertyChangeEvent;

public class SalvarPedidoBehavior extends AbstractCarrinhoComprasBehavior {
    @Override
    public void aoAntesSalvarPedido(CarrinhoCompras carrinho, Pedido pedido) throws Exception {

        if (carrinho.getItensPedido().size() == 0) {
            throw new ItensPedidoVazioException(": Nenhum Produto selecionado");
        }

    }

    @Override
    public void aoMudarPropriedadeItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido, PropertyChangeEvent change) throws Exception {
        super.aoMudarPropriedadeItemPedido(carrinhoCompras, pedido, itemPedido, change);
    }

    @Override
    public void aoDepoisFinalizarEdicaoPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception {

        if (!carrinhoCompras.getExtra().isEmpty() && carrinhoCompras.getExtra().containsKey("editandoPedido")) {
            // Only an existing key is overwritten; estouTentandoEditarPedido treats false and a
            // missing key alike as not editing.
            carrinhoCompras.getExtra().put("editandoPedido", false);
        }

    }
}
