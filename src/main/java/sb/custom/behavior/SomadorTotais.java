/*
 * Keeps an order's totals in step with its cart by overriding the after-edit and property-change
 * hooks of AbstractCarrinhoComprasBehavior. Each hook logs, then calls atualizarTotalPedido, which
 * sums sale price × quantity into preco_total_pedido, and/or calculaTotaisPedido, which recomputes
 * total, discount, liquid and percentage fields and finishes by calling atualizarTotalPedido.
 * atualizarPrecosItensPedido rewrites one item's per-unit discount from its box and sale prices
 * and saves it; it runs on a quantity change, and for every item when the payment condition
 * changes to a code other than PADRAO.
 */
package sb.custom.behavior;

import android.util.Log;

import sb.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.business.pedido.CarrinhoCompras;
import sb.business.pedido.support.Financier;
import sb.model.CondicaoPagamento;
import sb.model.ItemPedido;
import sb.model.Pedido;

import ixvaria.bean.PropertyChangeEvent;

public class SomadorTotais extends AbstractCarrinhoComprasBehavior {

	String LOG = SomadorTotais.class.getSimpleName();

	@Override
	public void aoDepoisIniciarEdicaoPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception	{

        Log.d(LOG, "--- aoDepoisIniciarEdicaoPedido");
        // The total is written here and again at the end of calculaTotaisPedido, which calls
        // atualizarTotalPedido itself.
        atualizarTotalPedido(pedido, carrinhoCompras);
        calculaTotaisPedido(pedido, carrinhoCompras);
	}

	@Override
	public void aoDepoisAdicionarItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) throws Exception {

		Log.d(LOG, "--- aoDepoisAdicionarItemPedido");

		// Adding an item only refreshes preco_total_pedido; the discount and percentage fields
		// keep their old values until another hook recalculates them.
		atualizarTotalPedido(pedido, carrinhoCompras);
	}

	@Override
	public void aoDepoisRemoverItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) throws Exception {

		Log.d(LOG, "--- aoDepoisRemoverItemPedido");

		calculaTotaisPedido(pedido, carrinhoCompras);
	}

	@Override
	public void aoDepoisFinalizarEdicaoItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) throws Exception {

		Log.d(LOG, "--- aoDepoisFinalizarEdicaoItemPedido");
		calculaTotaisPedido(pedido, carrinhoCompras);
	}

	// Recalcula os itens e os totais do pedido ao mudar a condição de pagamento ou o valor bonificado
	@Override
	public void aoMudarPropriedadePedido(CarrinhoCompras carrinhoCompras, Pedido pedido, PropertyChangeEvent evt) throws Exception {

		/* ------- ATUALIZA PREÇOS ITENS DO CARRINHO PARA QUALQUER OPÇÃO DE CONDIÇÃO DE PAGAMENTO DIFERENTE DA PADRÃO ------ */
		if (evt.getPropertyName().equals("CondicaoPagamento_codigo")) {

			Log.d(LOG, "--- aoMudarPropriedadePedido CONDICAO");

			// A null code skips everything below, and the code "PADRAO" skips both the item pass
			// and the totals.
			if (pedido.getCondicaoPagamento_codigo() != null) {

				if (!pedido.getCondicaoPagamento_codigo().equals("PADRAO")) {
					// Each item is saved on its own, with a fresh CondicaoPagamento lookup inside
					// atualizarPrecosItensPedido per item.
					for (ItemPedido itemPedido : carrinhoCompras.getItensPedido()) {
						atualizarPrecosItensPedido(carrinhoCompras, itemPedido);
					}

					calculaTotaisPedido(pedido, carrinhoCompras);
				}
			}
		}

		// This is a separate if, not an else, so each event is checked against both property
		// names.
		if (evt.getPropertyName().equals("valor_bonificado_Web")) {

			Log.d(LOG, "--- aoMudarPropriedadePedido VALOR_BONIFICADO_WEB");

			calculaTotaisPedido(pedido, carrinhoCompras);
		}
	}

	// Recalcula o desconto do item e os totais do pedido ao mudar a quantidade
	@Override
	public void aoMudarPropriedadeItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido, PropertyChangeEvent evt)
			throws Exception {

		if (evt.getPropertyName().equals("quantidade")) {

			Log.d(LOG, "--- aoMudarPropriedadeItemPedido QUANTIDADE");

			// Item propagation stays off from the discount write through the totals recalculation,
			// and is switched back on only after both finish.
			itemPedido.desativarPropagacaoMudancas();

			atualizarPrecosItensPedido(carrinhoCompras, itemPedido);

			calculaTotaisPedido(pedido, carrinhoCompras);

			itemPedido.ativarPropagacaoMudancas();
		}

	}

	/**
	 * Walks every cart item, summing box price × quantity into the gross and total figures and
	 * sale price × quantity into the liquid figure; an empty cart leaves all of them at 0.00.
	 */
	private void calculaTotaisPedido(Pedido pedido, CarrinhoCompras carrinhoCompras) throws Exception {

        Log.d(LOG, "--- CALCULAR TOTAIS PEDIDO");

        double valor_desconto = 0;

        double valor_total_pedido = 0.00;
        double valor_bruto_pedido = 0.00;
        double valor_liquido_pedido = 0.00;

        for (ItemPedido itemPedido : carrinhoCompras.getItensPedido()) {
            // Quantities are read through intValue, so a null quantity throws NullPointerException
            // here.
            valor_desconto = valor_desconto + ((itemPedido.getValor_desconto() * (double) itemPedido.getQuantidade().intValue()) + itemPedido.getValorBonificado());
            valor_total_pedido = valor_total_pedido + (itemPedido.getPreco_unitario_caixa() * (double) itemPedido.getQuantidade().intValue());
            valor_bruto_pedido = valor_bruto_pedido + (itemPedido.getPreco_unitario_caixa() * (double) itemPedido.getQuantidade().intValue());
            // Example: box price 10.00, sale price 9.00 and quantity 3 add 30.00 to the gross and
            // 27.00 to the liquid total.
            valor_liquido_pedido =  valor_liquido_pedido + itemPedido.getPreco_unitario_venda() * itemPedido.getQuantidade().intValue();
        }

        Log.d(LOG, "--- valor bonificado web " + pedido.getValor_bonificado_Web());

        // The total discount comes only from these three order-level fields, not from the item
        // loop.
        double valor_total_desconto = pedido.getValor_bonificado_Web() + pedido.getValor_desconto_volume() + pedido.getValor_total_desconto_Web();


        pedido.setPreco_total_pedido(valor_total_pedido);
        pedido.setValor_total_desconto(valor_total_desconto);
        pedido.setPreco_liquido_pedido(valor_liquido_pedido);
        // The percentage adds percentual_bonificado_Web to the Financier.generatePercentage result
        // for liquid against gross, after Financier.round2d.
        pedido.setPercentual_desconto(pedido.getPercentual_bonificado_Web() + Financier.round2d(Financier.generatePercentage(valor_liquido_pedido, valor_bruto_pedido)));

        Log.d(LOG, "--- total desconto " + pedido.getValor_total_desconto());

        // Runs last, so preco_total_pedido ends as the sale-price sum, replacing the box-price sum
        // set a few lines above.
        atualizarTotalPedido(pedido, carrinhoCompras);
	}

	/**
	 * Looks up the order's payment condition by its code, stores the per-unit discount as box
	 * price minus sale price, and saves the item.
	 */
	public void atualizarPrecosItensPedido(CarrinhoCompras carrinhoCompras, ItemPedido itemPedido) {

		CondicaoPagamento condicaoPagamento = CondicaoPagamento.get("codigo=?", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());

		// If the lookup yields null, or the stored percentage is null or not numeric, this line
		// throws.
		double percentual_acrescimo_desconto = Double.parseDouble(condicaoPagamento.getPercentual_acrescimo_desconto());

		double novo_preco_unidade;
		double valor_novo_preco;

		novo_preco_unidade = itemPedido.getPreco_unitario_caixa();

		valor_novo_preco = (percentual_acrescimo_desconto / 100) * novo_preco_unidade;

		valor_novo_preco = valor_novo_preco + novo_preco_unidade;


		// Example: box 10.00 and sale 9.00 give 1.00; a sale price above the box price gives a
		// negative discount.
		double preco_desconto = itemPedido.getPreco_unitario_caixa() - itemPedido.getPreco_unitario_venda();

		itemPedido.setValor_desconto(preco_desconto);

		itemPedido.save();

	}

	/**
	 * Sums sale price × quantity over every item; an empty cart sets the total to 0.00.
	 */
	private void atualizarTotalPedido(Pedido pedido, CarrinhoCompras carrinhoCompras) throws Exception
	{

		double preco_total_pedido = 0.00;

		for (ItemPedido itemPedido : carrinhoCompras.getItensPedido()) {
			double quantidade = (double) itemPedido.getQuantidade().intValue();
			preco_total_pedido = preco_total_pedido + (itemPedido.getPreco_unitario_venda() * quantidade);
		}

		// The finally turns propagation back on even if the setter throws.
		try {
			pedido.desativarPropagacaoMudancas();
			pedido.setPreco_total_pedido(preco_total_pedido);
		} finally {
			pedido.ativarPropagacaoMudancas();
		}
	}
}
