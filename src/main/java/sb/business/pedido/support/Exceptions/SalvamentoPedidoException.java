/*
 * Checked exception raised when an order cannot be saved. Its constants are ready-made Portuguese
 * messages for a missing delivery date and an empty cart.
 */
package sb.business.pedido.support.Exceptions;

public class SalvamentoPedidoException extends Exception {
    public static final String DATA_NAO_DEFINIDA = "Data de entrega não definida";
    public static final String LISTA_ITEMPEDIDOS_VAZIA = "Carrinho de compras vazio";

    public SalvamentoPedidoException(String message, Exception e) {
        super(message, e);
    }

    public SalvamentoPedidoException(String message) {

        super(message);
    }

    public SalvamentoPedidoException() {
        super();
    }
}
