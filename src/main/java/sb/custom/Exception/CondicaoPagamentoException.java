/*
 * Checked exception for an unacceptable payment condition; CONDICAO_PAGAMENTO_PADRAO is the
 * message the cart behaviors throw when the placeholder condition is in use.
 */
package sb.custom.Exception;

public class CondicaoPagamentoException extends Exception {

	public final static String CONDICAO_PAGAMENTO_PADRAO = "Selecione uma condi\u00e7\u00e3o de pagamento v\u00e1lida!";
	
    public CondicaoPagamentoException(String detailMessage, Exception cause) {
        super(detailMessage, cause);
    }

    public CondicaoPagamentoException(String detailMessage) {
        super(detailMessage);
    }

    public CondicaoPagamentoException() {
    }

}
