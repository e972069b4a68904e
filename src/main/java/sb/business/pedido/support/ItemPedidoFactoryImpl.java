/*
 * Builds a new order item for a product. It looks up the payment condition of the cart's current
 * order and the product's price table, then adds the condition's percentage to the table price to
 * get the sale price. The table price is also kept, rounded, as the box price. The item starts
 * marked as changed, not bonus and not quantity-edited, and it has no server quantity.
 */
package sb.business.pedido.support;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sb.business.pedido.CarrinhoCompras;
import sb.business.pedido.ItemPedidoFactory;
import sb.model.CondicaoPagamento;
import sb.model.ItemPedido;
import sb.model.Pedido;
import sb.model.Produto;
import sb.model.TabelaPreco;

public class ItemPedidoFactoryImpl implements ItemPedidoFactory {

    /**
     * Each factory instance has its own formatter; SimpleDateFormat keeps internal state while
     * formatting.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.GERMANY);

    @Override
    public ItemPedido create(CarrinhoCompras carrinhoCompras, Pedido pedido, Produto produto) {
        // The condition comes from the cart's order, while the item's order code at step 348 comes
        // from the pedido argument.
        CondicaoPagamento condicaoPagamentoDoPedido =
                CondicaoPagamento.get("codigo=?",
                        carrinhoCompras.getPedido().getCondicaoPagamento_codigo());


        TabelaPreco tabelaPrecoDoProduto = TabelaPreco.get("Produto_codigo=?", produto.getCodigo());

        // The percentage is stored as text. Unparseable text throws NumberFormatException, and
        // null throws NullPointerException.
        double percentualAcrescimoDesconto =
                Double.parseDouble(condicaoPagamentoDoPedido.getPercentual_acrescimo_desconto());
        double precoUnitario = tabelaPrecoDoProduto.getValor_tabela_preco();

        // A positive percentage is an increase and a negative one a discount. For example, a price
        // of 50 with -10 gives 50 + (-0.1 * 50) = 45.
        double precoComAcrescimoDesconto =
                precoUnitario + (percentualAcrescimoDesconto/100)*precoUnitario;

        ItemPedido item = new ItemPedido();
        item.setAlterado(true);

        /**
         * Flag que indica se quantidade de um item do pedido foi editado pelo usuario
         */
        item.setQuantidade_editada(false);

        item.setBonificado(false);

        /**
         * Quantidade do servidor definida como nulo
         */
        item.setQuantidadeServidor(null);
        item.setPedido_codigo(pedido.getCodigo());
        item.setProduto_codigo(produto.getCodigo());
        item.setDescricao(produto.getDescricao());
        item.setUnidade(produto.getUnidade());
        // Overridable hook for the item code.
        item.setCodigo(gerarCodigo(carrinhoCompras, pedido, produto));
        item.setData(dateFormatter.format(new Date()));
        item.setId(produto.getId());
        item.setUrlImagem(produto.getUrlImagem());
        item.setCodigo_barras(produto.getCodigo_barras());
        item.setDesconto_maximo(produto.getDesconto_maximo());
        item.setAgrupamento(produto.getAgrupamento());
        item.setPreco_unitario_venda(Financier.round2d(precoComAcrescimoDesconto));
        item.setPreco_unitario_caixa(Financier.round2d(precoUnitario));

        return item;
    }

    /**
     * Gera o código do item do pedido.
     */
    protected String gerarCodigo(CarrinhoCompras carrinhoCompras, Pedido pedido, Produto produto) {
        // The code is just the product code as text, so two items of the same product share a
        // code.
        return "" + produto.getCodigo();
    }

}
