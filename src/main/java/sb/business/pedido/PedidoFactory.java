/*
 * Contract for building a new order from a shopping cart.
 */
package sb.business.pedido;

import sb.model.Pedido;

public interface PedidoFactory {
    public Pedido create(CarrinhoCompras carrinho) throws Exception;
}
