/*
 * Checked exception for an empty result. Note that it takes the cause first and the message
 * second.
 */
package sb.business.pedido.support.Exceptions;

public class EmptyResultException extends Exception {

    public EmptyResultException(Exception e, String message) {
        super(message, e);
    }

    public EmptyResultException(Exception e) {
        super(e);
    }

    public EmptyResultException() {
        super();
    }
}
