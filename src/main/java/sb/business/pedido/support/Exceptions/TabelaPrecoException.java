/*
 * Checked exception telling that the price table cannot be changed while the cart already holds an
 * item.
 */
package sb.business.pedido.support.Exceptions;

public class TabelaPrecoException extends Exception {
    public static final String VALOR_TABELA_PRECO_NAO_PODE_SER_ALTERADA_SE_EXISTE_ITENS_CARRINHO  = "Tabela de preço não pode ser alterado se existir um item no carrinho";

    public TabelaPrecoException(String message, Exception e) {
        super(message, e);
    }

    public TabelaPrecoException(String message) {
        super(message);
    }

    public TabelaPrecoException() {
        super();
    }
}
