/*
 * Checked exception for an item price outside its allowed range, with message codes for a price
 * above the maximum and below the minimum. Unlike its siblings, its constructors accept any
 * Throwable as the cause.
 */
package sb.business.pedido.support.Exceptions;

public class PrecoItemPedidoException extends Exception {
    public static final String PRECO_SOLICITADO_MAIOR_PRECO_MAXIMO_PERMITIDO = "PRECO_SOLICITADO_MAIOR_PRECO_MAXIMO_PERMITIDO";
    public static final String PRECO_SOLICITADO_MENOR_PRECO_MINIMO_PERMITIDO = "PRECO_SOLICITADO_MENOR_PRECO_MINIMO_PERMITIDO";

    public PrecoItemPedidoException(String message, Throwable cause) {
        super(message, cause);
    }

    public PrecoItemPedidoException(String message) {
        super(message);
    }

    public PrecoItemPedidoException(Throwable cause) {
        super(cause);
    }
}
