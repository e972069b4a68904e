/*
 * Checked exception for an item percentage outside its allowed range. The constants are message
 * codes: one for a discount above the product's maximum discount, one for an increase above the
 * maximum increase.
 */
package sb.business.pedido.support.Exceptions;

public class PercentualItemPedidoException extends Exception {
    public static final String PERCENTUAL_SOLICITADA_MAIOR_PERCENTUAL_DESCONTO_MAXIMO = "PERCENTUAL_SOLICITADA_MAIOR_PERCENTUAL_DESCONTO_MAXIMO";
    public static final String PERCENTUAL_SOLICITADO_MAIOR_PERCENTUAL_ACRESCIMO_MAXIMO = "PERCENTUAL_SOLICITADO_MAIOR_PERCENTUAL_ACRESCIMO_MAXIMO";

    public PercentualItemPedidoException(String message, Exception e) {
        super(message, e);
    }

    public PercentualItemPedidoException(String message) {
        super(message);
    }

    public PercentualItemPedidoException() {
        super();
    }
}
