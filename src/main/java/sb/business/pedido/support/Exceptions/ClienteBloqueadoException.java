/*
 * Checked exception thrown when a client may not place an order. Its two message constants tell
 * apart a block by the order-blocking indicator and a block because of overdue bills.
 */
package sb.business.pedido.support.Exceptions;

public class ClienteBloqueadoException extends Exception {
    public static final String CLIENTE_BLOQUEADO_POR_INDICADOR_BLOQUEIO_PEDIDO = "CLIENTE_BLOQUEADO_POR_INDICADOR_BLOQUEIO_PEDIDO";
    public static final String CLIENTE_BLOQUEADO_POR_TITULOS_ATRASADOS = "CLIENTE_BLOQUEADO_POR_TITULOS_ATRASADOS";

    public ClienteBloqueadoException(String message, Exception e) {
        super(message, e);
    }

    public ClienteBloqueadoException(String message) {
        super(message);
    }

    public ClienteBloqueadoException() {
        super();
    }
}
