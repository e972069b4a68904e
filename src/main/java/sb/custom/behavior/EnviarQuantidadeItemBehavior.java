/*
 * Records the cart and item from the most recent item property change in fields, replacing earlier
 * ones. When an item is removed, it calls remover only if that item's quantity is non-zero.
 */
package sb.custom.behavior;

import android.os.AsyncTask;

import sb.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.business.pedido.CarrinhoCompras;
import sb.model.ItemPedido;
import sb.model.Pedido;

import ixvaria.bean.PropertyChangeEvent;

public class EnviarQuantidadeItemBehavior extends AbstractCarrinhoComprasBehavior {

    private AsyncTask<Void, Void, Void> task;

    private Integer mudar;
    private ItemPedido itemPedido;
    private CarrinhoCompras carrinhoCompras;

    @Override
    public void aoMudarPropriedadeItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, final ItemPedido itemPedido, PropertyChangeEvent change) throws Exception {
        this.carrinhoCompras = carrinhoCompras;
        this.itemPedido = itemPedido;
    }

    @Override
    public void aoDepoisRemoverItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) throws Exception {
        // An item removed with quantity 0 skips remover.
        if (itemPedido.getQuantidade() != 0) {
            remover();
        }
    }

    private void removerItemPedidoWeb() {
    }
    private void remover() {
    }

}
