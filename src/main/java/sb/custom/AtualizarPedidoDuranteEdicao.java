/*
 * Sends the cart's order being edited to the remote "selfcamp" call with return type 7, in the
 * background. When the reply arrives, it updates the order's budget number, codes, discounts and
 * total. It then updates or creates one ItemPedido for each product in the reply. The call returns
 * before the reply arrives. A reply carrying an errorCode attribute raises an exception with its
 * errorMessage before anything is changed.
 */
package sb.custom;

import android.util.Log;

import org.json.JSONObject;

import sb.business.pedido.CarrinhoCompras;
import sb.core.AsyncTaskWithThrowable;
import sb.core.data.DataNode;
import sb.core.foundation.SBApplication;
import sb.model.AppContext;
import sb.model.ItemPedido;
import sb.model.Pedido;

public class AtualizarPedidoDuranteEdicao {

    private String LOG = AtualizarPedidoDuranteEdicao.class.getSimpleName();


    {
        SBApplication.injectDependencies(this);
    }

    /**
     * carrinhoCompras is final so that both task methods can capture it.
     */
    public void atualizaPedidoDuranteEdicao(final CarrinhoCompras carrinhoCompras) throws Exception {
        new AsyncTaskWithThrowable<DataNode>() {

            @Override
            protected DataNode doInBackground() throws Exception {

                return JSLEntityLoader.invokeJSL("selfcamp", requestPedidoEmEdicao(carrinhoCompras).toString());
            }

            @Override
            protected void onPostExecuteCustom(DataNode dataNodePedidoEmEdicao) throws Exception {

                Log.d(LOG, "--- ATUALIZAR PEDIDO DURANTE EDIÇÃO");

                // Error replies are detected by the presence of errorCode; the message is read
                // through the attribute map.
                if (dataNodePedidoEmEdicao.getAttr("errorCode") != null) {
                    throw new Exception("Ocorreu um erro: ".concat(dataNodePedidoEmEdicao.getAttrs().get("errorMessage").getValue()));
                }
                Pedido pedidoEmEdicao = carrinhoCompras.getPedido();
                String formaPgto = dataNodePedidoEmEdicao.getNestedNodes().get(0).getAttr("formaPgto").getValue();
                String valorDesconto = dataNodePedidoEmEdicao.getNestedNodes().get(0).getAttr("valorDesconto").getValue();
                String orcamento = dataNodePedidoEmEdicao.getNestedNodes().get(0).getAttr("orcamento").getValue();
                String descontoFin = dataNodePedidoEmEdicao.getNestedNodes().get(0).getAttr("descontoFin").getValue();
                String descontoPromo = dataNodePedidoEmEdicao.getNestedNodes().get(0).getAttr("descontoPromo").getValue();
                String codigoCond = dataNodePedidoEmEdicao.getNestedNodes().get(0).getAttr("codigoCond").getValue();
                String valorTotal = dataNodePedidoEmEdicao.getNestedNodes().get(0).getAttr("valorTotal").getValue();
                String quantItemMaximo = dataNodePedidoEmEdicao.getNestedNodes().get(0).getAttr("quantItemMaximo").getValue();

                // num_orcamento is always overwritten here, unlike the update in
                // AlterarCondicaoPagamentoWeb, which sets it only when missing. The Double.valueOf
                // conversions throw NumberFormatException on non-numeric strings, which interrupts
                // the update with propagation still off.
                pedidoEmEdicao.desativarPropagacaoMudancas();
                pedidoEmEdicao.setNum_orcamento(orcamento);
                pedidoEmEdicao.setCondicaoPagamento_codigo(codigoCond);
                pedidoEmEdicao.setFormaPagamento_codigo(formaPgto);
                pedidoEmEdicao.setDescontoFin_Web(Double.valueOf(descontoFin));
                pedidoEmEdicao.setDescontoPromo_Web(Double.valueOf(descontoPromo));
                pedidoEmEdicao.setValor_total_desconto_Web(Double.valueOf(valorDesconto));
                pedidoEmEdicao.setPreco_total_pedido_Web(Double.valueOf(valorTotal));
                pedidoEmEdicao.setQuantItemMaximo(quantItemMaximo);
                // The order is saved and propagation is switched back on before any item is
                // touched.
                pedidoEmEdicao.save(false);
                pedidoEmEdicao.ativarPropagacaoMudancas();

                // Items are looked up by product code within the edited order, and a missing one is
                // created for it. Items that are no longer in the reply are never removed.
                for (DataNode dNodeItemPedido : dataNodePedidoEmEdicao.getNestedNodes().get(0).getAttr("produto").getNestedNodes()) {
                    String valorTabelaProduto = dNodeItemPedido.getAttr("valorTabela").str();
                    String descricaoProduto = dNodeItemPedido.getAttr("descricao").str();
                    String valorDescontoProduto = dNodeItemPedido.getAttr("valorDesconto").str();
                    String codigoProduto = dNodeItemPedido.getAttr("codigoProd").getValue();
                    String quantidadeProduto = dNodeItemPedido.getAttr("quantidade").str();
                    String valorUnitarioItemProduto = dNodeItemPedido.getAttr("valorItem").str();

                    // Items are found by product code together with the order's code, so the same
                    // product in another order is not affected. A new item receives both keys
                    // before its other fields are set.
                    ItemPedido itemPedido = ItemPedido.get("codigo = ? and Pedido_codigo = ?", codigoProduto, pedidoEmEdicao.getCodigo());
                    if (itemPedido == null) {
                        itemPedido = new ItemPedido();
                        itemPedido.setCodigo(codigoProduto);
                        itemPedido.setPedido_codigo(pedidoEmEdicao.getCodigo());
                    }
                    itemPedido.desativarPropagacaoMudancas();
                    itemPedido.setDescricao(descricaoProduto);
                    itemPedido.setQuantidade(Integer.valueOf(quantidadeProduto));
                    itemPedido.setPreco_unitario_venda(Double.valueOf(valorUnitarioItemProduto));
                    itemPedido.setCliente_codigo(carrinhoCompras.getPedido().getCliente_codigo());
                    itemPedido.setProduto_codigo(codigoProduto);
                    itemPedido.setPreco_unitario_caixa(Double.valueOf(valorTabelaProduto));
                    itemPedido.setValor_desconto(Double.valueOf(valorDescontoProduto));
                    // Only the first campaign's quantBoni is used. Without a campaign, the bonified
                    // quantity is cleared.
                    if (dNodeItemPedido.getAttr("campanha").getOutgoingNodes().size() > 0) {
                        // For example, campaigns with quantBoni 3 and 2 give a bonified quantity
                        // of 3.
                        itemPedido.setQuantidadeBonificado(dNodeItemPedido.getAttr("campanha").getOutgoingNodes().get(0).getAttr("quantBoni").intg());
                    } else {
                        itemPedido.setQuantidadeBonificado(0);
                    }
                    // Each item is saved with save(false), as the order is above.
                    itemPedido.save(false);
                }
            }

        }.execute();
    }

    /**
     * Builds the same fields as gerarRequest in AlterarCondicaoPagamentoWeb, but with tipoRetorno
     * 7 and without cpf or observacao.
     */
    private JSONObject requestPedidoEmEdicao(CarrinhoCompras carrinhoCompras) throws Exception {
        JSONObject request = new JSONObject();
        request.put("tipoRetorno", 7);
        if (carrinhoCompras.getPedido().getNum_orcamento() == null) {
            request.put("orcamento", carrinhoCompras.getPedido().getPre_orcamento());
        } else {
            request.put("orcamento", carrinhoCompras.getPedido().getNum_orcamento());
        }
        request.put("codigoCli", carrinhoCompras.getPedido().getCliente_codigo());
        request.put("codigoVend", "");
        request.put("codigoCond", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());
        request.put("formaPgto", carrinhoCompras.getPedido().getFormaPagamento_codigo());
        request.put("versao", "1.0.11");
        request.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        return request;
    }

}
