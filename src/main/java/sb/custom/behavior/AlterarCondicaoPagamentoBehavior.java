/*
 * Reacts to property changes on the cart's order to keep its payment condition and payment form
 * consistent. When the cart has items, a change of condition code to the placeholder code is
 * reverted and rejected with CondicaoPagamentoException. Any other real change looks up the new
 * condition and sets the order's form to "CC" or "DP" to match its forma. A change of form
 * rebuilds the cart's condition list for that form and picks a condition. Change propagation on
 * the order is switched off around some of these nested setter calls and switched back on right
 * after them.
 */
package sb.custom.behavior;

import java.util.List;

import sb.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.business.pedido.CarrinhoCompras;
import sb.custom.Exception.CondicaoPagamentoException;
import sb.model.CondicaoPagamento;
import sb.model.ItemPedido;
import sb.model.Pedido;

import ixvaria.bean.PropertyChangeEvent;

public class AlterarCondicaoPagamentoBehavior extends AbstractCarrinhoComprasBehavior {

	@Override
    public void aoMudarPropriedadePedido(CarrinhoCompras carrinhoCompras, Pedido pedido, PropertyChangeEvent change) throws  Exception {
        // Only reacts to the condition code when the cart already holds items; with an empty cart
        // the placeholder code is accepted.
        if (change != null &&  change.getPropertyName().equals("CondicaoPagamento_codigo") && carrinhoCompras.getItensPedido().size() > 0) {
            // The order's condition code must be non-null here, since equals is called on it.
            if (carrinhoCompras.getPedido().getCondicaoPagamento_codigo().equals(CarregarExtrasDefaultBehavior.CODIGO_CONDICAO_PAGAMENTO_PADRAO)) {
                // The previous value is written back before throwing, so the order does not keep
                // the placeholder; String.valueOf turns a null old value into the text "null".
                carrinhoCompras.getPedido().setCondicaoPagamento_codigo( String.valueOf(change.getOldValue()));
                throw new CondicaoPagamentoException(CondicaoPagamentoException.CONDICAO_PAGAMENTO_PADRAO);
            } else if (!change.getOldValue().equals(change.getNewValue())) {
                CondicaoPagamento condicaoPagamento = CondicaoPagamento.get("codigo = ?", change.getNewValue().toString());

                // Example: a condition whose forma is "CC" switches the order to card and refills
                // the list with card conditions, after which the order's condition is the first
                // card condition listed, not necessarily the one just chosen; any other forma sets
                // "DP".
                if (condicaoPagamento.getForma().equals("CC")) {
                    carrinhoCompras.getPedido().setFormaPagamento_codigo("CC");
                    carrinhoCompras.getPedido().desativarPropagacaoMudancas();
                    aplicarFormaPagamentoCartao(carrinhoCompras);
                    carrinhoCompras.getPedido().ativarPropagacaoMudancas();
                } else {
                    carrinhoCompras.getPedido().setFormaPagamento_codigo("DP");
                }
            }
        }

        if (change != null && change.getPropertyName().equals("FormaPagamento_codigo")) {

            // Only a real change to "CC" or "DP" rebuilds the condition list; repeated or other
            // form codes leave the cart untouched.
            if (!change.getNewValue().equals(change.getOldValue()) && change.getNewValue().equals("CC")) {
                aplicarFormaPagamentoCartao(carrinhoCompras);
            } else if (!change.getNewValue().equals(change.getOldValue()) && change.getNewValue().equals("DP")) {
                carrinhoCompras.getPedido().desativarPropagacaoMudancas();
                aplicarFormaPagamentoBoleto(carrinhoCompras);
                carrinhoCompras.getPedido().ativarPropagacaoMudancas();
            }
        }

    }

    /**
     * Replaces the cart's condition list with every condition of forma "CC" and makes the first
     * one the order's condition; with none found, the order's condition is left as it was.
     */
    private void aplicarFormaPagamentoCartao(CarrinhoCompras carrinhoCompras) {
        carrinhoCompras.getCondicoesPagamento().clear();

        List<CondicaoPagamento> listaCondicaoPagamento = CondicaoPagamento.list("forma = ?", "CC");
        carrinhoCompras.getCondicoesPagamento().addAll(listaCondicaoPagamento);
        
        if (carrinhoCompras.getCondicoesPagamento().size() > 0 ) carrinhoCompras.getPedido().setCondicaoPagamento_codigo(carrinhoCompras.getCondicoesPagamento().get(0).getCodigo());
    }

    private void aplicarFormaPagamentoBoleto(CarrinhoCompras carrinhoCompras) {
        // Read before the list is cleared so the current choice can be kept if it is still a
        // boleto condition.
        String condicaoPagamentoCodigo = carrinhoCompras.getPedido().getCondicaoPagamento_codigo();
        carrinhoCompras.getCondicoesPagamento().clear();

        List<CondicaoPagamento> listaCondicaoPagamento = CondicaoPagamento.list("forma = ?", "DP");
        carrinhoCompras.getCondicoesPagamento().addAll(listaCondicaoPagamento);
        if (carrinhoCompras.getCondicoesPagamento().size() > 0) {

            // Falls back to the first "DP" condition when the current code is null, empty, or
            // belongs to another forma; short-circuiting means the lookup only runs for a
            // non-empty code.
            if (condicaoPagamentoCodigo == null || condicaoPagamentoCodigo.equals("") || !CondicaoPagamento.get("codigo = ?", condicaoPagamentoCodigo).getForma().equals("DP")) {
                condicaoPagamentoCodigo = carrinhoCompras.getCondicoesPagamento().get(0).getCodigo();
            }
            carrinhoCompras.getPedido().setCondicaoPagamento_codigo(condicaoPagamentoCodigo);
        }
    }
    
    /**
     * Rejects quantity edits while the order still holds the placeholder condition, so a real
     * condition has to be chosen before item quantities change.
     */
    @Override
    public void aoMudarPropriedadeItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido, PropertyChangeEvent change) throws Exception {
        if (change != null && change.getPropertyName().equals("quantidade") && carrinhoCompras.getPedido().getCondicaoPagamento_codigo().equals(CarregarExtrasDefaultBehavior.CODIGO_CONDICAO_PAGAMENTO_PADRAO)) {
            throw new CondicaoPagamentoException(CondicaoPagamentoException.CONDICAO_PAGAMENTO_PADRAO);
        }
    }
    
    
}
