/*
 * Recomputes an item's discount whenever its quantity changes, as box unit price minus sale unit
 * price rounded to four decimals by Financier.round4d. The flag alteradoPrecoUnitarioVenda is
 * raised by a quantity change and reset right after the discount is written.
 */
package sb.custom.behavior;

import sb.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.business.pedido.CarrinhoCompras;
import sb.business.pedido.support.Financier;
import sb.model.ItemPedido;
import sb.model.Pedido;

import ixvaria.bean.PropertyChangeEvent;

public class DescontoItemPedidoBehavior extends AbstractCarrinhoComprasBehavior {

    private static final String LOG = DescontoItemPedidoBehavior.class.getSimpleName();
    private boolean alteradoPrecoUnitarioVenda = false;

    @Override
    public void aoMudarPropriedadeItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido, PropertyChangeEvent change) throws Exception {
        // The change event must be non-null here.
        if (change.getPropertyName().equals("quantidade")) alteradoPrecoUnitarioVenda = true;

        if (alteradoPrecoUnitarioVenda) {
            // Example: box price 10.0 and sale price 8.5 give valor_desconto 1.5; a sale price
            // above the box price gives a negative discount.
            double desconto = itemPedido.getPreco_unitario_caixa() - itemPedido.getPreco_unitario_venda();
            double desconto1 = Financier.round4d(desconto);
            itemPedido.setValor_desconto(desconto1);
            alteradoPrecoUnitarioVenda = false;
        }
    }

    @Override
    public void aoDepoisFinalizarEdicaoItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) throws Exception {
        if (!alteradoPrecoUnitarioVenda) {
            alteradoPrecoUnitarioVenda = false;
        }
    }
}
