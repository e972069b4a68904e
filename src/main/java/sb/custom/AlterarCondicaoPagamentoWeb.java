/*
 * Sends the cart's order to the remote "selfcamp" call with return type 6 and writes the reply
 * back into that order, optionally rebuilding its items too. gerarRequest builds the request from
 * the order, and atualizarPedido reads the first nested node of the reply for totals, discounts,
 * freight, codes and the product list. Every path uses carrinhoCompras, so setCarrinhoCompras must
 * be called first. enviarCodicaoPagamentoWebAssinc runs the call and the update on the calling
 * thread. enviarCondicaoPagamentoWeb runs the call in the background and applies the reply once it
 * finishes.
 */
package sb.custom;

import android.util.Log;

import org.json.JSONObject;

import sb.business.DateHelper;
import sb.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.business.pedido.CarrinhoCompras;
import sb.core.AsyncTaskWithThrowable;
import sb.core.data.DataNode;
import sb.core.foundation.SBApplication;
import sb.model.AppContext;
import sb.model.Cliente;
import sb.model.ItemPedido;

public class AlterarCondicaoPagamentoWeb extends AbstractCarrinhoComprasBehavior {
    /**
     * Supplies the current date string that is stamped on each rebuilt item.
     */
    DateHelper dateHelper = new DateHelper();
    private String LOG = AlterarCondicaoPagamentoWeb.class.getSimpleName();

    {
        // Runs on each construction after dateHelper and LOG are set, because instance
        // initializers run in textual order.
        SBApplication.injectDependencies(this);
    }

    /**
     * The cart whose order is sent and updated; it has no initializer, so it stays null until
     * setCarrinhoCompras is called.
     */
    private CarrinhoCompras carrinhoCompras;


    /**
     * Blocks until the remote call returns, then applies the reply. With deleteAllItensPedido
     * false, only the order's own fields are updated and its items are left as they are.
     */
    public void enviarCodicaoPagamentoWebAssinc(final boolean deleteAllItensPedido) throws Exception {

        DataNode dataNode = JSLEntityLoader.invokeJSL("selfcamp", gerarRequest().toString());
        atualizarPedido(dataNode, deleteAllItensPedido);

    }

    /**
     * Defaults to rebuilding the items from the reply.
     */
    public void enviarCodicaoPagamentoWebAssinc() throws Exception {

        enviarCodicaoPagamentoWebAssinc(true);
    }


    /**
     * Returns before the reply arrives. doInBackground makes the call off the main thread, and
     * onPostExecuteCustom applies the result. A null reply raises a message-less exception there,
     * and the order is left untouched.
     */
    public void enviarCondicaoPagamentoWeb() throws Exception {
        new AsyncTaskWithThrowable<DataNode>() {
            @Override
            protected void onPostExecuteCustom(DataNode dataNode) throws Exception {
                if (dataNode == null) {
                    throw new Exception();
                }
                atualizarPedido(dataNode);

            }

            @Override
            protected DataNode doInBackground() throws Exception {

                DataNode dataNode = JSLEntityLoader.invokeJSL("selfcamp", gerarRequest().toString());
                return dataNode;
            }
        }.execute();


    }

    /**
     * orcamento falls back to pre_orcamento until a num_orcamento exists; atualizarPedido assigns
     * that number from the first reply. codigoVend is always sent empty, and cpf is read from the
     * first Cliente record rather than from the order.
     */
    private JSONObject gerarRequest() throws Exception {
        JSONObject request = new JSONObject();
        request.put("tipoRetorno", 6);
        if (carrinhoCompras.getPedido().getNum_orcamento() == null) {
            request.put("orcamento", carrinhoCompras.getPedido().getPre_orcamento());
        } else {
            request.put("orcamento", carrinhoCompras.getPedido().getNum_orcamento());
        }
        request.put("codigoCli", carrinhoCompras.getPedido().getCliente_codigo());
        request.put("codigoVend", "");
        request.put("codigoCond", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());
        request.put("cpf", Cliente.getFirst().getCpf_cliente());
        request.put("formaPgto", carrinhoCompras.getPedido().getFormaPagamento_codigo());
        request.put("versao", "1.0.11");
        request.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        // observacao is limited to 60 characters
        if (carrinhoCompras.getPedido().getObservacao() == null) {
            request.put("observacao", "");
        } else {
            if (carrinhoCompras.getPedido().getObservacao().length() <= 60) {
                request.put("observacao", carrinhoCompras.getPedido().getObservacao());
            } else {
                // For example, a 75-character note sends only characters 0 to 59. The order keeps
                // its full note here, although atualizarPedido later replaces it with the reply's
                // observacao.
                request.put("observacao", carrinhoCompras.getPedido().getObservacao().substring(0, 60));
            }

        }


        return request;
    }

    public void setCarrinhoCompras(CarrinhoCompras carrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras;
    }

    public void atualizarPedido(DataNode dataNode) {
        atualizarPedido(dataNode, true);
    }

    /**
     * Every value comes from the reply's first nested node, so a reply with no nested nodes fails
     * at get(0). num_orcamento is written only when it is absent, so an existing number is kept.
     * Both preco_total_pedido and preco_bruto_pedido take valorTotal.
     */
    public void atualizarPedido(DataNode dataNode, boolean deleteAllItensPedido) {

        Log.d(LOG, "--- ATUALIZAR PEDIDO");
        // Propagation stays off while the many setters below run, and is switched back on only
        // after the final save.
        carrinhoCompras.getPedido().desativarPropagacaoMudancas();
        if (carrinhoCompras.getPedido().getNum_orcamento() == null) {
            carrinhoCompras.getPedido().setNum_orcamento(dataNode.getNestedNodes().get(0).getAttr("orcamento").getValue());
        }
        carrinhoCompras.getPedido().setPreco_total_pedido(dataNode.getNestedNodes().get(0).getAttr("valorTotal").real());
        carrinhoCompras.getPedido().setValor_total_desconto_Web(dataNode.getNestedNodes().get(0).getAttr("valorDesconto").real());
        carrinhoCompras.getPedido().setPercental_total_desconto_Web(dataNode.getNestedNodes().get(0).getAttr("descontoPromo").real());
        carrinhoCompras.getPedido().setValor_desconto_volume(dataNode.getNestedNodes().get(0).getAttr("valorDescontoVolume").real());
        carrinhoCompras.getPedido().setPercental_desconto_volume(dataNode.getNestedNodes().get(0).getAttr("descontoVolume").real());
        carrinhoCompras.getPedido().setValor_bonificado_Web(dataNode.getNestedNodes().get(0).getAttr("valorBonificacao").real());
        carrinhoCompras.getPedido().setPercentual_bonificado_Web(dataNode.getNestedNodes().get(0).getAttr("percentualBoni").real());
        carrinhoCompras.getPedido().setPreco_total_pedido_Web(dataNode.getNestedNodes().get(0).getAttr("valorPagar").real());
        carrinhoCompras.getPedido().setPercentual_desconto(dataNode.getNestedNodes().get(0).getAttr("percentualTotalPedido").real());
        carrinhoCompras.getPedido().setPreco_bruto_pedido(dataNode.getNestedNodes().get(0).getAttr("valorTotal").real());
        carrinhoCompras.getPedido().setValor_frete(dataNode.getNestedNodes().get(0).getAttr("valorFrete").real());
        carrinhoCompras.getPedido().setMensagem_frete(dataNode.getNestedNodes().get(0).getAttr("mensagemFrete").str());
        carrinhoCompras.getPedido().setQuantNotificacao(dataNode.getNestedNodes().get(0).getAttr("quantNotificacao").intg());
        carrinhoCompras.getPedido().setObservacao(dataNode.getNestedNodes().get(0).getAttr("observacao").str());
        carrinhoCompras.getPedido().setPrevisao_entrega(dataNode.getNestedNodes().get(0).getAttr("previsaoEntrega").str());
        carrinhoCompras.getPedido().setValor_minimo(dataNode.getNestedNodes().get(0).getAttr("valorMinimo").real());

        // The item list is rebuilt from scratch. The in-memory list is cleared and
        // ItemPedido.deleteAll is called before each product in the reply is saved as a new item.
        if (deleteAllItensPedido) {

            if (carrinhoCompras.getItensPedido() != null) {
                carrinhoCompras.getItensPedido().clear();
            }
            ItemPedido.deleteAll();

            for (DataNode dNodeItemPedido : dataNode.getNestedNodes().get(0).getAttr("produto").getNestedNodes()) {

                ItemPedido itemPedido = new ItemPedido();
                itemPedido.setDescricao(dNodeItemPedido.getAttr("descricao").str());
                // The quantity is parsed from its string form, and a non-integer value throws
                // NumberFormatException. quantidadeServidor below reads the same attribute through
                // intg().
                itemPedido.setQuantidade(Integer.valueOf(dNodeItemPedido.getAttr("quantidade").str()));
                itemPedido.setPreco_unitario_venda(dNodeItemPedido.getAttr("valorItem").real());
                itemPedido.setPedido_codigo(carrinhoCompras.getPedido().getCodigo());
                itemPedido.setCliente_codigo(carrinhoCompras.getPedido().getCliente_codigo());
                // codigo and produto_codigo both hold the product code; the second pass below
                // matches items by getCodigo against codigoProd.
                itemPedido.setCodigo(dNodeItemPedido.getAttr("codigoProd").str());
                itemPedido.setProduto_codigo(dNodeItemPedido.getAttr("codigoProd").str());
                itemPedido.setData(dateHelper.getCurrendDateInString());
                itemPedido.setPreco_unitario_caixa(dNodeItemPedido.getAttr("valorTabela").real());
                itemPedido.setValor_desconto(dNodeItemPedido.getAttr("valorDesconto").real());
                itemPedido.setCodigo_barras(dNodeItemPedido.getAttr("codBarra").str());
                itemPedido.setUrlImagem(dNodeItemPedido.getAttr("url").str());
                itemPedido.setEstoque(dNodeItemPedido.getAttr("estoque").str());
                itemPedido.setMultiploVenda(dNodeItemPedido.getAttr("multiploVenda").str());
                itemPedido.setUnidade(dNodeItemPedido.getAttr("unidade").str());
                itemPedido.setDesconto_maximo(dNodeItemPedido.getAttr("descontoPromo").str());
                itemPedido.setAgrupamento(dNodeItemPedido.getAttr("agrupamento").str());
                itemPedido.setQuantidadeServidor(dNodeItemPedido.getAttr("quantidade").intg());
                itemPedido.setQuantidade_limite(dNodeItemPedido.getAttr("quantLimiteProd").intg());

                // gallery urls joined by commas, without the trailing one
                StringBuffer urlFinal = new StringBuffer();
                for (DataNode dnGaleria : dNodeItemPedido.getAttr("galeria_produto_medium").getNestedNodes()) {
                    urlFinal = urlFinal.append(dnGaleria.getValue().concat(","));
                }
                // Strips the final comma. For example, urls a and b build "a,b," and become "a,b",
                // while no urls give an empty string.
                itemPedido.setGaleria_url_medio(urlFinal.length() > 0 ? urlFinal.toString().substring(0, urlFinal.length() - 1) : "");

                // Both branches sum quantBoni over all campaigns; for example, campaigns with 2
                // and 3 give 5. They differ only in the bonificado flag, which is true when the
                // paid quantity is 0. Items without a campaign keep their defaults.
                if (dNodeItemPedido.getAttr("campanha").getOutgoingNodes().size() > 0) {
                    if (itemPedido.getQuantidade().intValue() == 0) {
                        itemPedido.setBonificado(true);
                        int quantidade = 0;
                        for (DataNode campanha : dNodeItemPedido.getAttr("campanha").getOutgoingNodes()) {
                            quantidade = quantidade + campanha.getAttr("quantBoni").intg();
                        }
                        itemPedido.setQuantidadeBonificado(quantidade);
                    } else {
                        itemPedido.setBonificado(false);
                        int quantidade = 0;
                        for (DataNode campanha : dNodeItemPedido.getAttr("campanha").getOutgoingNodes()) {
                            quantidade = quantidade + campanha.getAttr("quantBoni").intg();
                        }
                        itemPedido.setQuantidadeBonificado(quantidade);
                    }
                }

                itemPedido.save(false);
                carrinhoCompras.getItensPedido().add(itemPedido);
            }


            // This second pass runs after all items exist. For each product with a campaign, every
            // item with the same code gets valorBonificado = valorItem × bonified quantity, so 4.5
            // × 2 gives 9.0.
            for (DataNode prod : dataNode.getNestedNodes().get(0).getAttr("produto").getNestedNodes()) {
                if (prod.getAttr("campanha").getOutgoingNodes().size() > 0) {
                    for (ItemPedido itemPedido : carrinhoCompras.getItensPedido()) {
                        if (itemPedido.getCodigo().equals(prod.getAttr("codigoProd").getValue())) {
                            double doubleValue = Double.valueOf(prod.getAttr("valorItem").getValue()) * itemPedido.getQuantidadeBonificado();
                            itemPedido.setValorBonificado(doubleValue);
                            itemPedido.save();
                        }
                    }
                }
            }

        }
        // Payment form and condition are taken from the reply in every case, and the order is
        // saved before propagation is switched back on.
        carrinhoCompras.getPedido().setFormaPagamento_codigo(dataNode.getNestedNodes().get(0).getAttr("formaPgto").str());
        carrinhoCompras.getPedido().setCondicaoPagamento_codigo(dataNode.getNestedNodes().get(0).getAttr("codigoCond").str());
        carrinhoCompras.getPedido().save();

        carrinhoCompras.getPedido().ativarPropagacaoMudancas();


    }
}
