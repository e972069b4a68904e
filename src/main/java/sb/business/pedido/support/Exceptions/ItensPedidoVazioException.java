/*
 * Checked exception for an order with no items selected.
 */
package sb.business.pedido.support.Exceptions;

public class ItensPedidoVazioException extends Exception {
    /**
     * The message begins with ": ", so it can be appended to other text.
     */
    public static final String QUANTIDADE_VAZIA_ITENS_PEDIDO = ": Nenhum Produto selecionado";

    public ItensPedidoVazioException() {
        super();
    }

    public ItensPedidoVazioException(String message) {
        super(message);
    }
}
