/*
 * When an order edit starts, deletes every stored CampanhaAtivada and saves the order with an
 * empty pre-order number, so each edit begins without activated campaigns or a pre-order
 * reference.
 */
package sb.custom.behavior;

import sb.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.business.pedido.CarrinhoCompras;
import sb.model.CampanhaAtivada;
import sb.model.Pedido;

public class InicializadorPedidoBehavior extends AbstractCarrinhoComprasBehavior {


    @Override
    public void aoDepoisIniciarEdicaoPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception {
        CampanhaAtivada.deleteAll();
        pedido.setPre_orcamento("");
        pedido.save();
    }


}
