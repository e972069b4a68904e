/*
 * Contract for building a single order item from a shopping cart, an order and a product.
 */
package sb.business.pedido;

import sb.model.ItemPedido;
import sb.model.Pedido;
import sb.model.Produto;

public interface ItemPedidoFactory {

    public ItemPedido create(CarrinhoCompras carrinhoCompras, Pedido pedido, Produto produto) throws Exception;
}
