/*
 * Checked exception for an invalid item quantity, with message codes for a quantity above stock
 * and a quantity of zero. The two-argument constructor takes the cause before the message.
 */
package sb.business.pedido.support.Exceptions;

public class QuantidadeItemPedidoException extends Exception {
    public static final String QUANTIDADE_SOLICITADA_MAIOR_QUE_ESTOQUE = "QUANTIDADE_SOLICITADA_MAIOR_QUE_ESTOQUE";
    public static final String QUANTIDADE_SOLICITADA_ZERO = "QUANTIDADE_SOLICITADA_ZERO";

    public QuantidadeItemPedidoException(String message) {
        super(message);
    }

    public QuantidadeItemPedidoException(Exception e, String message) {
        super(message, e);
    }

    public QuantidadeItemPedidoException() {
        super();
    }
}
