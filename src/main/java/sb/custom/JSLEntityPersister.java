/*
 * Connects the app's local order, customer and product records to a remote service called through
 * JSLEntityLoader.invokeJSL. Most methods build a JSON request from the local Pedido, ItemPedido,
 * Cliente, AppContext or cart data, send it to a named service, and act on the reply's status or
 * fields. The EntityPersister hooks update and remove send order and item changes to the server.
 * abrirPedido, chamarServcoSete, excluirProdutoWeb and atualizarPedido keep the shopping cart's
 * Pedido and item list in step with the totals, discounts, bonuses and items the server returns,
 * and several of these paths delete every local ItemPedido before rebuilding them from the reply.
 * The injected AuthHandler and CarrinhoCompras must be set through their setters before any method
 * that reads them, and update assigns the pedido field just before enviarPedido reads it.
 */
package sb.custom;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sb.R;
import sb.business.DateHelper;
import sb.business.pedido.CarrinhoCompras;
import sb.cartao.DadosPagamento;
import sb.core.FieldMask;
import sb.core.auth.AuthHandler;
import sb.core.bean.EntityPersister;
import sb.core.bean.SBBean;
import sb.core.data.DataNode;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.model.AppContext;
import sb.model.CampanhaAtivada;
import sb.model.Cliente;
import sb.model.ItemPedido;
import sb.model.Pedido;
import sb.model.Pedido_cadastrado;
import sb.model.Produto;
import sb.model.Publicacao;
import sb.utils.Async;
import sb.utils.Confirm;
import sb.utils.ReportError;
import sb.view.login.novocadastro.CadastroNovoUsuario;
import sb.view.menu.MainActivityMenu;

public class JSLEntityPersister implements EntityPersister {

    /**
     * Supplies the logged user whose session entry "cliente" is the customer for the finalize,
     * remove, favorite and notify-me requests. criarRequestHtmlDetalhes checks for a missing
     * logged user; the other instance readers dereference it directly.
     */
    private AuthHandler authHandler;
    /**
     * Cart whose Pedido and item list are read for request fields and overwritten from replies.
     * chamarServcoSete and requestAtivarCampanhaWeb replace this field with the container's
     * "carrinhoCompras" instance when the current cart's Pedido has no codigo.
     */
    private CarrinhoCompras carrinhoCompras;
    /**
     * Stamps the data field of items rebuilt in excluirProdutoWeb and atualizarPedido with the
     * current date string.
     */
    private DateHelper dateHelper = new DateHelper();
    private String LOG = JSLEntityPersister.class.getSimpleName();
    /**
     * Holds the Pedido last passed to update; enviarPedido and criarRequestFinalizar read it, so
     * it must be assigned before either runs.
     */
    private Pedido pedido;

    /**
     * Injection point; callers set this and setCarrinhoCompras before using any method that builds
     * an order, item or product request.
     */
    public void setAuthHandler(AuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    public void setCarrinhoCompras(CarrinhoCompras carrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras;
    }

    @Override
    public void insert(SBBean bean) {
        AppContext appContext = AppContext.getFirst();
    }

    /**
     * Only two cases send anything. A Pedido whose situacao_pedido is 1 and that has no
     * orcamento_salvo is finalized on the server, and an ItemPedido flagged as quantity-edited has
     * its new quantity sent; other beans and states pass through untouched. Failures are rethrown
     * as RuntimeException because this override declares no checked exception.
     */
    @Override
    public void update(SBBean bean) {

        if (bean instanceof Pedido) {
            // Stored first because the finalize request is built from this field rather than from
            // a parameter.
            pedido = (Pedido) bean;
            try {
                // Both conditions must hold. A status of 1 alone is not enough once
                // orcamento_salvo has been filled, which enviarPedido does with the reply message
                // on success; a failed send resets the status to 0.
                if (((Pedido) bean).getSituacao_pedido() == 1 && ((Pedido) bean).getOrcamento_salvo() == null)
                    enviarPedido();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

        if (bean instanceof ItemPedido) {
            ItemPedido itemPedido = (ItemPedido) bean;
            // Only items the caller flagged as edited reach the server. The flag is cleared and
            // the item saved only after the edit succeeds, so a later update skips the item until
            // it is flagged again. If the edit throws, the flag stays set.
            if (itemPedido.getQuantidade_editada()) {
                try {
                    editarQuantidadeItemPedido(bean);
                    itemPedido.setQuantidade_editada(false);
                    itemPedido.save(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Both order types become a remove request, and removerPedidoRequest picks the order number
     * field by type. An ItemPedido becomes a delete-product call that also rebuilds the cart. The
     * checks are separate ifs, so a bean matching more than one type would trigger each matching
     * call.
     */
    @Override
    public void remove(SBBean bean) {
        if (bean instanceof Pedido_cadastrado)
            try {
                removerPedido(bean);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        if (bean instanceof Pedido)
            try {
                removerPedido(bean);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        if (bean instanceof ItemPedido)
            try {
                excluirProdutoWeb(bean);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
    }

    /**
     * Sends the item's current quantity and hands the reply plus the item to atualizarPedido,
     * which rewrites the cart, its item list and this item from the server's figures.
     */
    private void editarQuantidadeItemPedido(SBBean bean) {
        DataNode resposta;
        JSONObject reqEditarPedidoWeb = criarRequestEditarProduto(bean);
        try {
            // selfcamp serves the item edit, item delete, finalize, remove, order refresh and
            // campaign requests in this class; they differ in the tipoRetorno value they carry (3,
            // 3, 8, 9, 7 and 2).
            resposta = JSLEntityLoader.invokeJSL("selfcamp", reqEditarPedidoWeb.toString());
            atualizarPedido(resposta, bean);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    /**
     * Posts the finalize request and reads the status from the first reply node. On a false status
     * the order goes back to situacao_pedido 0 and is saved before the server message is thrown,
     * so update reports the failure and the order can be finalized again later. On success the
     * message is kept in orcamento_salvo, with a "#$#" prefix when the reply's pesquisa value
     * parses as true.
     */
    private void enviarPedido() throws Exception {
        DataNode dataNode = JSLEntityLoader.invokeJSL("selfcamp", criarRequestFinalizar().toString());
        if (!dataNode.getNestedNodes().get(0).getAttr("status").bool()) {
            pedido.setSituacao_pedido(0);
            pedido.save(false);
            throw new Exception(dataNode.getNestedNodes().get(0).getAttr("mensagem").getValue());
        } else {
            // Boolean.valueOf gives true only for the text "true" in any case, so a missing or
            // different value takes the unprefixed branch.
            if (Boolean.valueOf(dataNode.getNestedNodes().get(0).getAttr("pesquisa").getValue()))
                pedido.setOrcamento_salvo("#$#" + dataNode.getNestedNodes().get(0).getAttr("mensagem").getValue());
            else
                pedido.setOrcamento_salvo(dataNode.getNestedNodes().get(0).getAttr("mensagem").getValue());

            pedido.save(false);
        }
    }

    /**
     * Sends the customer's email, CNPJ, CPF and the chosen seller code to indicarvendedor through
     * Async, then handles the result in onUiThread. msg is passed on unchanged as navigation
     * arguments. The activity must be either MainActivityMenu or a CadastroNovoUsuario, because
     * any other class is cast to CadastroNovoUsuario before navigating.
     */
    public void enviarRepresentante(Activity activity, Cliente cliente, String vendedorCodigo, Bundle msg) throws Exception {
        JSONObject reqEnviarRepresentante = new JSONObject();
        reqEnviarRepresentante.put("email", cliente.getEmail());
        reqEnviarRepresentante.put("cnpj", cliente.getCpf_cnpj());
        reqEnviarRepresentante.put("cpf", cliente.getCpf_cliente());
        reqEnviarRepresentante.put("vendedor", vendedorCodigo);
        reqEnviarRepresentante.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        reqEnviarRepresentante.put("versao", "1.0.11");

        // The one-element array lets the background callback hand the reply to the UI callback,
        // because a local variable captured by the anonymous class cannot be reassigned.
        final DataNode[] dataNode = new DataNode[1];

        Async async = new Async(activity);
        async.run(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                dataNode[0] = JSLEntityLoader.invokeJSL("indicarvendedor", reqEnviarRepresentante.toString());
            }

            @Override
            public void onUiThread(Exception backgroundException) {
                // A reply with a false status does nothing visible: no toast, no navigation and no
                // retry prompt.
                if (backgroundException == null) {
                    if (dataNode[0].getAttr("status").bool()) {
                        Toast.makeText(activity, dataNode[0].getAttr("info").str(), Toast.LENGTH_SHORT).show();
                        // From the main menu the user stays on the current screen; otherwise the
                        // sign-up activity navigates along
                        // action_cadastroSenhaFragment_to_cadastroConcluirFragment with msg as
                        // arguments.
                        if (activity.getClass() != MainActivityMenu.class) {
                            CadastroNovoUsuario cadastroNovoUsuario = (CadastroNovoUsuario) activity;
                            cadastroNovoUsuario.getNavController().navigate(R.id.action_cadastroSenhaFragment_to_cadastroConcluirFragment, msg);
                        }
                    }
                } else {
                    // On failure the error is reported under the keys class, method and messege,
                    // and then the user chooses between retrying and moving on.
                    Bundle reportBundle = new Bundle();
                    reportBundle.putString("class", "JSLEntityPersister");
                    reportBundle.putString("method", "enviarRepresentante");
                    reportBundle.putString("messege", backgroundException.getMessage());

                    ReportError report = new ReportError();
                    report.send(activity, reportBundle);

                    Confirm.create(activity,
                            R.string.alert_connectionfail_title,
                            activity.getString(R.string.alert_connectionfail),
                            (dialogInterface, i) -> {
                                // Retry runs the whole method again with the same arguments and
                                // starts a new background request. An exception while building
                                // that request is only printed.
                                try {
                                    enviarRepresentante(activity, cliente, vendedorCodigo, msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            },
                            (dialogInterface, i) -> {
                                // Declining follows the same navigation as a success, without the
                                // toast, so the sign-up flow still moves on.
                                if (activity.getClass() != MainActivityMenu.class) {
                                    CadastroNovoUsuario cadastroNovoUsuario = (CadastroNovoUsuario) activity;
                                    cadastroNovoUsuario.getNavController().navigate(R.id.action_cadastroSenhaFragment_to_cadastroConcluirFragment, msg);
                                }
                            });
                }
            }
        });
    }

    /**
     * Looks up sellers matching the given text and returns the raw reply for the caller to read.
     * Exceptions from the call propagate.
     */
    public DataNode buscarRepresentante(String representante) throws Exception {
        JSONObject reqBuscarRepresentante = new JSONObject();
        reqBuscarRepresentante.put("buscar", representante);
        reqBuscarRepresentante.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        reqBuscarRepresentante.put("versao", "1.0.11");
        return JSLEntityLoader.invokeJSL("buscarvendedor", reqBuscarRepresentante.toString());
    }

    /**
     * Reads email, cpf and cnpj from the bundle. A missing cpf or cnpj becomes an empty string
     * before removeCaracteresEspeciais, so that call never receives null from here. A missing
     * email leaves the key out, because JSONObject.put with a null value removes the name.
     */
    public DataNode verificarEmail(Bundle msg) throws Exception {
        String cpf = msg.getString("cpf");
        String cnpj = msg.getString("cnpj");
        JSONObject authVerificarEmail = new JSONObject();
        authVerificarEmail.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        authVerificarEmail.put("email", msg.getString("email"));
        authVerificarEmail.put("cpf", FieldMask.removeCaracteresEspeciais(cpf != null ? cpf : ""));
        authVerificarEmail.put("cnpj", FieldMask.removeCaracteresEspeciais(cnpj != null ? cnpj : ""));
        authVerificarEmail.put("versao", "1.0.11");

        return JSLEntityLoader.invokeJSL("validarconta", authVerificarEmail.toString());
    }

    /**
     * Opens the cart from a reply. A true status loads the order in the reply for editing: the
     * order is stored locally, the cart is switched to edit mode on that stored Pedido, and the
     * first Cliente is selected. A false status starts a fresh cart order and copies the order
     * code, payment condition, notification count, freight, delivery estimate and minimum value
     * from the reply.
     */
    public void abrirPedido(DataNode dataNode) throws Exception {
        Pedido pedido;

        Log.d(LOG, "--- ABRIR PEDIDO ");
        Log.d(LOG, "--- status " + dataNode.getNestedNodes().get(0).getAttr("status").bool());

        if (dataNode.getNestedNodes().get(0).getAttr("status").bool()) {    //editar pedido
            // Must run before the Pedido.get below. It deletes every local Pedido and saves the
            // one from the reply, so the lookup by num_orcamento finds the order just saved.
            salvarPedidoAntesEdicao(dataNode);
            carrinhoCompras.getExtra().put("editandoPedido", true);
            pedido = Pedido.get("num_orcamento=?", dataNode.getNestedNodes().get(0).getAttr("orcamento").str());
            carrinhoCompras.iniciarEdicaoPedido(pedido.getUID());
            // Both branches select the first stored Cliente as the cart's customer.
            carrinhoCompras.selecionarCliente(Cliente.getFirst().getUID());
        } else {
            carrinhoCompras.iniciarNovoPedido();
            carrinhoCompras.selecionarCliente(Cliente.getFirst().getUID());
            carrinhoCompras.getPedido().setCodigo(dataNode.getNestedNodes().get(0).getAttr("orcamento").str());
            carrinhoCompras.getPedido().setCondicaoPagamento_codigo(dataNode.getNestedNodes().get(0).getAttr("codigoCond").str());
            carrinhoCompras.getPedido().setQuantNotificacao(dataNode.getNestedNodes().get(0).getAttr("quantNotificacao").intg());
            carrinhoCompras.getPedido().setValor_frete(dataNode.getNestedNodes().get(0).getAttr("valorFrete").real());
            carrinhoCompras.getPedido().setMensagem_frete(dataNode.getNestedNodes().get(0).getAttr("mensagemFrete").str());
            carrinhoCompras.getPedido().setPrevisao_entrega(dataNode.getNestedNodes().get(0).getAttr("previsaoEntrega").str());
            carrinhoCompras.getPedido().setValor_minimo(dataNode.getNestedNodes().get(0).getAttr("valorMinimo").real());
        }
    }

    /**
     * Replaces all local order data with the order in the reply. Every ItemPedido and Pedido row
     * is deleted, and a new Pedido is filled from the first reply node and saved. Then one
     * ItemPedido is built, saved and collected for each produto entry. A second pass sets the
     * bonus value of campaign items, and the order's total discount is computed last and saved.
     * Items are tied to the order by num_orcamento and to the first local Cliente's codigo.
     */
    private void salvarPedidoAntesEdicao(DataNode dataNode) {
        // Nothing from a previous cart survives: items and orders are both wiped before the reply
        // is stored.
        ItemPedido.deleteAll();
        Pedido.deleteAll();
        DateHelper dateHelper = new DateHelper();
        Cliente cliente = Cliente.getFirst();

        Log.d(LOG, "--- SALVAR PEDIDO ANTES EDIÇÃO");

        Pedido pedido = new Pedido();
        pedido.setNum_orcamento(dataNode.getNestedNodes().get(0).getAttr("orcamento").str());
        pedido.setCondicaoPagamento_codigo(dataNode.getNestedNodes().get(0).getAttr("codigoCond").str());
        pedido.setFormaPagamento_codigo(dataNode.getNestedNodes().get(0).getAttr("formaPgto").str());
        pedido.setPrevisao_entrega(dataNode.getNestedNodes().get(0).getAttr("previsaoEntrega").str());
        pedido.setPreco_total_pedido(dataNode.getNestedNodes().get(0).getAttr("valorTotal").real());
        pedido.setValor_total_desconto_Web(dataNode.getNestedNodes().get(0).getAttr("valorDesconto").real());
        pedido.setPercental_total_desconto_Web(dataNode.getNestedNodes().get(0).getAttr("descontoPromo").real());
        pedido.setValor_desconto_volume(dataNode.getNestedNodes().get(0).getAttr("valorDescontoVolume").real());
        pedido.setPercental_desconto_volume(dataNode.getNestedNodes().get(0).getAttr("descontoVolume").real());
        pedido.setValor_bonificado_Web(dataNode.getNestedNodes().get(0).getAttr("valorBonificacao").real());
        pedido.setPercentual_bonificado_Web(dataNode.getNestedNodes().get(0).getAttr("percentualBoni").real());
        pedido.setPreco_total_pedido_Web(dataNode.getNestedNodes().get(0).getAttr("valorPagar").real());
        pedido.setPercentual_desconto(dataNode.getNestedNodes().get(0).getAttr("percentualTotalPedido").real());
        // valorTotal feeds both preco_total_pedido and preco_bruto_pedido.
        pedido.setPreco_bruto_pedido(dataNode.getNestedNodes().get(0).getAttr("valorTotal").real());
        pedido.setValor_frete(dataNode.getNestedNodes().get(0).getAttr("valorFrete").real());
        pedido.setMensagem_frete(dataNode.getNestedNodes().get(0).getAttr("mensagemFrete").str());
        pedido.setPrevisao_entrega(dataNode.getNestedNodes().get(0).getAttr("previsaoEntrega").str());
        pedido.setValor_minimo(dataNode.getNestedNodes().get(0).getAttr("valorMinimo").real());
        pedido.setQuantNotificacao(dataNode.getNestedNodes().get(0).getAttr("quantNotificacao").intg());
        pedido.setCodigo(dataNode.getNestedNodes().get(0).getAttr("orcamento").str());
        pedido.setObservacao(dataNode.getNestedNodes().get(0).getAttr("observacao").str());
        pedido.setCliente_codigo(cliente.getCodigo());
        pedido.setData_pedido(dateHelper.getCurrendDateInString());
        pedido.setPedidoAtualizado(dataNode.getNestedNodes().get(0).getAttr("pedidoAtualizado").bool());

        pedido.save(false);

        List<ItemPedido> itemPedidoList = new ArrayList<>();

        // Iterates the produto nodes of the first reply node; an empty list leaves the saved
        // Pedido with no items.
        for (DataNode dNodeProduto : dataNode.getNestedNodes().get(0).getAttr("produto").getNestedNodes()) {
            ItemPedido itemPedido = new ItemPedido();

            itemPedido.setCodigo(dNodeProduto.getAttr("codigoProd").str());
            itemPedido.setDescricao(dNodeProduto.getAttr("descricao").str());
            // quantidade is parsed from its text with Integer.valueOf, so a missing or non-numeric
            // value throws NumberFormatException and stops the rebuild partway, after the Pedido
            // and earlier items were already saved.
            itemPedido.setQuantidade(Integer.valueOf(dNodeProduto.getAttr("quantidade").str()));
            itemPedido.setPreco_unitario_venda(dNodeProduto.getAttr("valorItem").real());
            itemPedido.setPedido_codigo(pedido.getNum_orcamento());
            itemPedido.setCliente_codigo(cliente.getCodigo());
            itemPedido.setProduto_codigo(dNodeProduto.getAttr("codigoProd").str());
            itemPedido.setPreco_unitario_caixa(dNodeProduto.getAttr("valorTabela").real());
            itemPedido.setValor_desconto(dNodeProduto.getAttr("valorDesconto").real());
            itemPedido.setCodigo_barras(dNodeProduto.getAttr("codBarra").str());
            itemPedido.setUrlImagem(dNodeProduto.getAttr("url").str());
            itemPedido.setEstoque(dNodeProduto.getAttr("estoque").str());
            itemPedido.setMultiploVenda(dNodeProduto.getAttr("multiploVenda").str());
            itemPedido.setUnidade(dNodeProduto.getAttr("unidade").str());
            itemPedido.setDesconto_maximo(dNodeProduto.getAttr("descontoPromo").str());
            itemPedido.setAgrupamento(dNodeProduto.getAttr("agrupamento").str());
            // quantidadeServidor records the server's quantity; excluirProdutoWeb contacts the
            // server only for items where it is non-null.
            itemPedido.setQuantidadeServidor(dNodeProduto.getAttr("quantidade").intg());
            itemPedido.setIndicadorCampanha(dNodeProduto.getAttr("campanhaAtiva").bool());
            itemPedido.setQuantidade_limite(dNodeProduto.getAttr("quantLimiteProd").intg());


            // Joins the medium gallery URLs with commas. Each value is appended with a trailing
            // comma and the last character is then cut off. With a, b and c the buffer is "a,b,c,"
            // (length 6) and substring(0, 5) gives "a,b,c". With no images, Math.max keeps the end
            // index at 0 and the result is empty.
            StringBuffer urlFinal = new StringBuffer();
            for (DataNode dnGaleria : dNodeProduto.getAttr("galeria_produto_medium").getNestedNodes()) {
                urlFinal.append(dnGaleria.getValue().concat(","));
            }
            itemPedido.setGaleria_url_medio(urlFinal.toString().substring(0, Math.max(0, urlFinal.length() - 1)));


            // When the product has campaign links, quantidadeBonificado is the sum of their
            // quantBoni values (for example 2 and 3 give 5). The item is marked bonificado only
            // when its own quantity is 0; both branches compute the same sum and differ only in
            // the flag. Products without campaign links keep the ItemPedido defaults.
            if (dNodeProduto.getAttr("campanha").getOutgoingNodes().size() > 0) {
                if (itemPedido.getQuantidade() == 0) {
                    itemPedido.setBonificado(true);
                    int quantidade = 0;

                    for (DataNode d : dNodeProduto.getAttr("campanha").getOutgoingNodes()) {
                        quantidade += d.getAttr("quantBoni").intg();
                    }
                    itemPedido.setQuantidadeBonificado(quantidade);
                } else {
                    itemPedido.setBonificado(false);
                    int quantidade = 0;

                    for (DataNode d : dNodeProduto.getAttr("campanha").getOutgoingNodes()) {
                        quantidade += d.getAttr("quantBoni").intg();
                    }
                    itemPedido.setQuantidadeBonificado(quantidade);
                }
            }

            // Each item is saved as soon as it is built; the pass below saves campaign items again
            // after setting valorBonificado.
            itemPedido.save(false);
            itemPedidoList.add(itemPedido);
        }

        // Runs after all items exist so that each campaign product can be matched by codigo to its
        // built item. The bonus value is valorItem times the summed bonus quantity, for example
        // 4.5 × 5 = 22.5. If several built items share a code, each of them gets the value.
        for (DataNode d : dataNode.getNestedNodes().get(0).getAttr("produto").getNestedNodes()) {
            if (d.getAttr("campanha").getOutgoingNodes().size() > 0) {
                for (ItemPedido itemPedido : itemPedidoList) {
                    if (itemPedido.getCodigo().equals(d.getAttr("codigoProd").getValue())) {
                        double valorItem = Double.valueOf(d.getAttr("valorItem").getValue());

                        double quantBoni = itemPedido.getQuantidadeBonificado();

                        itemPedido.setValorBonificado(valorItem * quantBoni);
                        itemPedido.save();
                    }
                }
            }
        }

        // Total discount is the sum of the three server amounts, for example bonus 10 + volume 5 +
        // promotion 2.5 = 17.5. The Pedido is saved again to store it.
        pedido.setValor_total_desconto(pedido.getValor_bonificado_Web() + pedido.getValor_desconto_volume() + pedido.getValor_total_desconto_Web());
        pedido.save(false);
    }

    /**
     * Cleans cpf and cnpj the same way as verificarEmail and adds the bundle's resposta flag,
     * which Bundle.getBoolean reads as false when it is absent. The verificarcnpj reply is
     * returned unread.
     */
    public DataNode verificarCNPJ(Bundle msg) throws Exception {
        String cpf = msg.getString("cpf");
        String cnpj = msg.getString("cnpj");


        JSONObject authVerificarEmail = new JSONObject();
        authVerificarEmail.put("email", msg.getString("email"));
        authVerificarEmail.put("cpf", FieldMask.removeCaracteresEspeciais(cpf != null ? cpf : ""));
        authVerificarEmail.put("cnpj", FieldMask.removeCaracteresEspeciais(cnpj != null ? cnpj : ""));
        authVerificarEmail.put("resposta", msg.getBoolean("resposta"));
        authVerificarEmail.put("versao", "1.0.11");
        authVerificarEmail.put("empresa_id", AppContext.getFirst().getEmpresa_id());

        return JSLEntityLoader.invokeJSL("verificarcnpj", authVerificarEmail.toString());
    }

    //Item
    private void excluirProdutoWeb(SBBean beam) throws Exception {

        // Removes one item on the server by listing it with quantity 0, then rebuilds the cart
        // from the reply much as atualizarPedido does, but without freight, minimum value, gross
        // price and item-limit fields. The request is built before the check, but nothing is sent
        // when quantidadeServidor is null; such an item is only logged.
        Log.d(LOG, "--- EXCLUIR PRODUTO WEB");
        JSONObject reqExcluirProdutoWeb = criarRequestExcluirProduto(beam);
        if (((ItemPedido) beam).getQuantidadeServidor() != null) {
            try {
                DataNode resposta = JSLEntityLoader.invokeJSL("selfcamp", reqExcluirProdutoWeb.toString());

                // Change propagation on the cart's Pedido is switched off while its fields are
                // overwritten and switched back on after the final save.
                carrinhoCompras.getPedido().desativarPropagacaoMudancas();
                // The server's order number is adopted only when the cart has none, so an existing
                // num_orcamento is never replaced by a reply.
                if (carrinhoCompras.getPedido().getNum_orcamento() == null)
                    carrinhoCompras.getPedido().setNum_orcamento(resposta.getNestedNodes().get(0).getAttr("orcamento").getValue());
                carrinhoCompras.getPedido().setPreco_total_pedido(resposta.getNestedNodes().get(0).getAttr("valorTotal").real());
                carrinhoCompras.getPedido().setValor_total_desconto_Web(resposta.getNestedNodes().get(0).getAttr("valorDesconto").real());
                carrinhoCompras.getPedido().setPercental_total_desconto_Web(resposta.getNestedNodes().get(0).getAttr("descontoPromo").real());
                carrinhoCompras.getPedido().setValor_desconto_volume(resposta.getNestedNodes().get(0).getAttr("valorDescontoVolume").real());
                carrinhoCompras.getPedido().setPercental_desconto_volume(resposta.getNestedNodes().get(0).getAttr("descontoVolume").real());
                carrinhoCompras.getPedido().setValor_bonificado_Web(resposta.getNestedNodes().get(0).getAttr("valorBonificacao").real());
                carrinhoCompras.getPedido().setPercentual_bonificado_Web(resposta.getNestedNodes().get(0).getAttr("percentualBoni").real());
                carrinhoCompras.getPedido().setPreco_total_pedido_Web(resposta.getNestedNodes().get(0).getAttr("valorPagar").real());
                carrinhoCompras.getPedido().setPercentual_desconto(resposta.getNestedNodes().get(0).getAttr("percentualTotalPedido").real());
                carrinhoCompras.getPedido().setObservacao(resposta.getNestedNodes().get(0).getAttr("observacao").str());
                carrinhoCompras.getPedido().setQuantNotificacao(resposta.getNestedNodes().get(0).getAttr("quantNotificacao").intg());
                carrinhoCompras.getPedido().setPrevisao_entrega(resposta.getNestedNodes().get(0).getAttr("previsaoEntrega").str());

                // The in-memory list is emptied and every stored ItemPedido is deleted, so the
                // rebuilt list mirrors the reply; items the reply no longer contains disappear
                // locally.
                if (carrinhoCompras.getItensPedido() != null)
                    carrinhoCompras.getItensPedido().clear();
                ItemPedido.deleteAll();

                for (DataNode dNodeItemPedido : resposta.getNestedNodes().get(0).getAttr("produto").getNestedNodes()) {
                    ItemPedido itemPedido = new ItemPedido();
                    itemPedido.setDescricao(dNodeItemPedido.getAttr("descricao").str());
                    itemPedido.setQuantidade(Integer.valueOf(dNodeItemPedido.getAttr("quantidade").str()));
                    itemPedido.setPreco_unitario_venda(dNodeItemPedido.getAttr("valorItem").real());
                    // Items take the cart Pedido's codigo as pedido_codigo, whereas
                    // salvarPedidoAntesEdicao uses num_orcamento.
                    itemPedido.setPedido_codigo(carrinhoCompras.getPedido().getCodigo());
                    itemPedido.setCliente_codigo(carrinhoCompras.getPedido().getCliente_codigo());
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
                    itemPedido.setIndicadorCampanha(dNodeItemPedido.getAttr("campanhaAtiva").bool());
                    itemPedido.setQuantidade_limite(dNodeItemPedido.getAttr("quantLimiteProd").intg());

                    StringBuffer urlFinal = new StringBuffer();
                    for (DataNode dnGaleria : dNodeItemPedido.getAttr("galeria_produto_medium").getNestedNodes()) {
                        urlFinal.append(dnGaleria.getValue().concat(","));
                    }
                    itemPedido.setGaleria_url_medio(urlFinal.toString().substring(0, Math.max(0, urlFinal.length() - 1)));


                    // Same bonus rule as salvarPedidoAntesEdicao: the quantBoni values are summed,
                    // and the item is flagged bonificado only when its quantity is 0.
                    if (dNodeItemPedido.getAttr("campanha").getOutgoingNodes().size() > 0) {
                        if (itemPedido.getQuantidade() == 0) {
                            itemPedido.setBonificado(true);
                            int quantidade = 0;

                            for (DataNode d : dNodeItemPedido.getAttr("campanha").getOutgoingNodes()) {
                                quantidade += d.getAttr("quantBoni").intg();
                            }
                            itemPedido.setQuantidadeBonificado(quantidade);
                        } else {
                            itemPedido.setBonificado(false);
                            int quantidade = 0;

                            for (DataNode d : dNodeItemPedido.getAttr("campanha").getOutgoingNodes()) {
                                quantidade += d.getAttr("quantBoni").intg();
                            }
                            itemPedido.setQuantidadeBonificado(quantidade);
                        }
                    }

                    itemPedido.save(false);
                    carrinhoCompras.getItensPedido().add(itemPedido);
                }

                // Matches against the rebuilt cart list, so only items created from this reply
                // receive valorBonificado.
                for (DataNode d : resposta.getNestedNodes().get(0).getAttr("produto").getNestedNodes()) {
                    if (d.getAttr("campanha").getOutgoingNodes().size() > 0) {
                        for (ItemPedido itemPedido : carrinhoCompras.getItensPedido()) {
                            if (itemPedido.getCodigo().equals(d.getAttr("codigoProd").getValue())) {
                                double valorItem = Double.valueOf(d.getAttr("valorItem").getValue());
                                double quantBoni = itemPedido.getQuantidadeBonificado();

                                itemPedido.setValorBonificado(valorItem * quantBoni);
                                itemPedido.save();
                            }
                        }
                    }
                }

                // The payment condition and form come from the reply before the save, so the next
                // request built from the cart sends the server's current codes.
                carrinhoCompras.getPedido().setCondicaoPagamento_codigo(resposta.getNestedNodes().get(0).getAttr("codigoCond").str());
                carrinhoCompras.getPedido().setFormaPagamento_codigo(resposta.getNestedNodes().get(0).getAttr("formaPgto").str());
                carrinhoCompras.getPedido().save();

                carrinhoCompras.getPedido().ativarPropagacaoMudancas();

            } catch (Exception e) {
                e.printStackTrace();
                // The new Exception keeps only the message, which remove then wraps again in a
                // RuntimeException.
                throw new Exception(e.getMessage());
            }


        } else
            Log.i("Item", "Não possui item pedido");
    }

    /**
     * Sends the remove request to selfcamp; a failed call is rethrown as a plain Exception with
     * the original message, and no local rows are touched here.
     */
    private void removerPedido(SBBean bean) throws Exception {
        try {
            DataNode removerPedido = JSLEntityLoader.invokeJSL("selfcamp", removerPedidoRequest(bean).toString());
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Builds the finalize request from the pedido field and the logged user's session customer.
     * Both the session "cliente" and the order's formaPagamento_codigo are dereferenced, so they
     * must be present. Card fields are blank for the "DP" form and are otherwise read from the
     * DadosPagamento.INSTANCE singleton.
     */
    private JSONObject criarRequestFinalizar() throws Exception {
        Cliente cliente = (Cliente) this.authHandler.getLoggedUser().getSession().get("cliente");

        JSONObject request = new JSONObject();

        request.put("tipoRetorno", 8);
        request.put("orcamento", pedido.getNum_orcamento());
        request.put("codigoCli", pedido.getCliente_codigo());
        request.put("codigoVend", "");
        request.put("codigoCond", pedido.getCondicaoPagamento_codigo());
        request.put("formaPgto", pedido.getFormaPagamento_codigo());
        request.put("codigoAut", pedido.getCodigo_autorizacao());
        request.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        request.put("email", cliente.getEmail());
        request.put("cpf", cliente.getCpf_cliente());

        if (pedido.getFormaPagamento_codigo().equals("DP")) {
            // In the DP case the card fields are sent as empty strings, not left out.
            request.put("bandeira", "");
            request.put("cartao", "");
            request.put("nsu", "");
            request.put("parcela", "");
            request.put("numero_parcela", "");
            request.put("percentual", "");
        } else {
            request.put("bandeira", DadosPagamento.INSTANCE.getBandeiraCartao());
            request.put("cartao", DadosPagamento.INSTANCE.getCartao());
            request.put("nsu", DadosPagamento.INSTANCE.getNsu());
            request.put("parcela", DadosPagamento.INSTANCE.getDescricaoParcela());
            request.put("numero_parcela", DadosPagamento.INSTANCE.getNumeroParcelas());
            request.put("percentual", DadosPagamento.INSTANCE.getPercentual());
        }

        request.put("frete", pedido.getValor_frete());
        request.put("valor_total_pedido", pedido.getPreco_total_pedido_Web());
        request.put("versao", "1.0.11");

        // A null observacao is sent as an empty string. Text of up to 60 characters is sent whole,
        // and longer text is cut with substring(0, 59), so a 75-character note yields its first 59
        // characters.
        if (pedido.getObservacao() == null)
            request.put("observacao", "");
        else {
            if (pedido.getObservacao().length() <= 60)
                request.put("observacao", pedido.getObservacao());
            else request.put("observacao", pedido.getObservacao().substring(0, 59));
        }

        return request;
    }

    /**
     * A Pedido_cadastrado supplies its codigo_pedido as orcamento and a Pedido its num_orcamento;
     * any other bean leaves orcamento out. The customer code comes from the logged session, and
     * the payment condition and form are sent blank.
     */
    private JSONObject removerPedidoRequest(SBBean bean) throws Exception {
        JSONObject request = new JSONObject();

        Cliente cliente = (Cliente) this.authHandler.getLoggedUser().getSession().get("cliente");

        if (bean instanceof Pedido_cadastrado) {
            request.put("orcamento", ((Pedido_cadastrado) bean).getCodigo_pedido());
        }

        if (bean instanceof Pedido) {
            request.put("orcamento", ((Pedido) bean).getNum_orcamento());
        }

        request.put("tipoRetorno", 9);
        request.put("codigoCli", cliente.getCodigo());
        request.put("codigoVend", "");
        request.put("codigoCond", "");
        request.put("formaPgto", "");
        request.put("versao", "1.0.11");
        request.put("empresa_id", AppContext.getFirst().getEmpresa_id());

        return request;
    }

    /**
     * Builds an item request that lists only this product, with quantidade 0. The order number
     * falls back to pre_orcamento when num_orcamento is null. On JSONException the trace is
     * printed and null is returned.
     */
    private JSONObject criarRequestExcluirProduto(SBBean bean) {
        ItemPedido itemPedido = (ItemPedido) bean;
        JSONObject request = new JSONObject();

        try {
            request.put("tipoRetorno", 3);

            if (carrinhoCompras.getPedido().getNum_orcamento() == null)
                request.put("orcamento", carrinhoCompras.getPedido().getPre_orcamento());
            else request.put("orcamento", carrinhoCompras.getPedido().getNum_orcamento());

            request.put("codigoCli", carrinhoCompras.getPedido().getCliente_codigo());
            request.put("codigoVend", "");
            request.put("codigoCond", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());
            request.put("formaPgto", carrinhoCompras.getPedido().getFormaPagamento_codigo());
            request.put("versao", "1.0.11");
            request.put("empresa_id", AppContext.getFirst().getEmpresa_id());

            if (carrinhoCompras.getPedido().getObservacao() == null)
                request.put("observacao", "");
            else {
                if (carrinhoCompras.getPedido().getObservacao().length() <= 60)
                    request.put("observacao", carrinhoCompras.getPedido().getObservacao());
                else request.put("observacao", carrinhoCompras.getPedido().getObservacao().substring(0, 59));
            }

            JSONArray jsonArray = new JSONArray();
            JSONObject j = new JSONObject();
            j.put("codigoProd", itemPedido.getCodigo());
            j.put("quantidade", 0);
            jsonArray.put(j);
            request.put("produto", jsonArray);

            return request;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same shape as the delete request, but it sends the item's current quantidade and the first
     * Cliente's cpf; setting an item to 12 sends produto [{codigoProd, quantidade: 12}].
     */
    private JSONObject criarRequestEditarProduto(SBBean bean) {
        ItemPedido itemPedido = (ItemPedido) bean;
        JSONObject request = new JSONObject();
        try {
            request.put("tipoRetorno", 3);

            if (carrinhoCompras.getPedido().getNum_orcamento() == null)
                request.put("orcamento", carrinhoCompras.getPedido().getPre_orcamento());
            else request.put("orcamento", carrinhoCompras.getPedido().getNum_orcamento());

            request.put("codigoCli", carrinhoCompras.getPedido().getCliente_codigo());
            request.put("codigoVend", "");
            request.put("codigoCond", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());
            request.put("formaPgto", carrinhoCompras.getPedido().getFormaPagamento_codigo());
            request.put("cpf", Cliente.getFirst().getCpf_cliente());
            request.put("versao", "1.0.11");
            request.put("empresa_id", AppContext.getFirst().getEmpresa_id());

            if (carrinhoCompras.getPedido().getObservacao() == null)
                request.put("observacao", "");
            else {
                if (carrinhoCompras.getPedido().getObservacao().length() <= 60)
                    request.put("observacao", carrinhoCompras.getPedido().getObservacao());
                else request.put("observacao", carrinhoCompras.getPedido().getObservacao().substring(0, 59));
            }

            JSONArray jsonArray = new JSONArray();
            JSONObject j = new JSONObject();
            j.put("codigoProd", itemPedido.getCodigo());
            j.put("quantidade", itemPedido.getQuantidade());
            jsonArray.put(j);
            request.put("produto", jsonArray);

            return request;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports a view of the item with id cod and type tipo to contadornoticia; on a true status it
     * marks the local Publicacao with that id as read. naoLida is sent only when non-null and is
     * parsed with Boolean.valueOf, so only "true" in any case sends true. The customer's cpf and
     * email are added only when someone is logged in.
     */
    public static void adicionarPageView(AuthHandler authHandler, String naoLida, int cod, char tipo) throws Exception {
        Map<String, Object> content = new HashMap<>();
        AppContext ctx = AppContext.getFirst();

        content.put("id", cod);
        content.put("empresa_id", ctx.getEmpresa_id());
        content.put("tipo", tipo);

        if (naoLida != null)
            content.put("naoLida", Boolean.valueOf(naoLida));

        if (authHandler.getLoggedUser() != null) {
            content.put("cpf", Cliente.getFirst().getCpf_cliente());
            content.put("email", Cliente.getFirst().getEmail());
            // Puts empresa_id again from a fresh AppContext.getFirst(), replacing the value stored
            // above under the same key.
            content.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        }

        JSONObject pageView = new JSONObject(content);

        DataNode pageViewResultado = null;
        pageViewResultado = JSLEntityLoader.invokeJSL("contadornoticia", pageView.toString());

        // The Publicacao with this id must exist locally, since it is dereferenced. It is saved
        // only if it was unread, so repeated views cause no further writes.
        if (pageViewResultado.getAttr("status").bool()) {
            Log.d("JSLEntityPersister", "--- PUBLICAÇÃO ");

            Publicacao publicacao = Publicacao.get("id = ?", cod);
            Log.d("JSLEntityPersister", "--- publicacao " + publicacao.getTitulo());
            Log.d("JSLEntityPersister", "--- naoLida " + publicacao.getNaoLida());

            if (publicacao.getNaoLida()) {
                publicacao.setNaoLida(false);
                Log.d("JSLEntityPersister", "--- naoLida2 " + publicacao.getNaoLida());
                publicacao.save(false);
            }
        }
    }

    /**
     * Asks selfcamp for the cart's current order state and applies the reply through
     * atualizarPedido with no item, so the cart's Pedido and its whole item list are replaced from
     * the server.
     */
    public void chamarServcoSete() throws Exception {

        Log.d(LOG, "--- CHAMAR SERVIÇO 7");
        // This log reads the cart before the possible swap below, so it can show the order number
        // of the cart being replaced.
        Log.d(LOG, "--- orçamento " + carrinhoCompras.getPedido().getNum_orcamento());


        JSONObject request = new JSONObject();

        // A cart whose Pedido has no codigo is replaced by the container's carrinhoCompras, and
        // the field keeps that replacement for all later calls.
        if (carrinhoCompras.getPedido().getCodigo() == null) {
            carrinhoCompras = (CarrinhoCompras) SBApplication.getIocContainer().get("carrinhoCompras");
        }


        request.put("tipoRetorno", 7);
        request.put("orcamento", carrinhoCompras.getPedido().getNum_orcamento());
        request.put("codigoCli", carrinhoCompras.getPedido().getCliente_codigo());
        request.put("codigoVend", "");
        request.put("codigoCond", carrinhoCompras.getPedido().getCondicaoPagamento_codigo()); //pegando o último código de cond pag
        request.put("formaPgto", carrinhoCompras.getPedido().getFormaPagamento_codigo());
        request.put("cpf", Cliente.getFirst().getCpf_cliente());
        request.put("versao", "1.0.11");
        request.put("empresa_id", AppContext.getFirst().getEmpresa_id());

        Log.d(LOG, "--- request.toString() " + request.toString());
        DataNode resposta = JSLEntityLoader.invokeJSL("selfcamp", request.toString());
        atualizarPedido(resposta, null);
    }

    /**
     * Copies the reply's totals, discounts, bonus, freight, delivery estimate and limits into the
     * cart's Pedido, then rebuilds the cart item list and the local ItemPedido rows from the
     * reply's produto entries. When bean is given it must be an ItemPedido with a non-null codigo;
     * the entry with the same codigo also updates that bean in place and saves it. Within this
     * class it is called by editarQuantidadeItemPedido with the edited item and by
     * chamarServcoSete with null.
     */
    public void atualizarPedido(DataNode dataNode, SBBean bean) {
        Log.d(LOG, "--- ATUALIZAR PEDIDO ");

        carrinhoCompras.getPedido().desativarPropagacaoMudancas();

        Log.d(LOG, "--- ped orçamento " + carrinhoCompras.getPedido().getNum_orcamento());
        if (carrinhoCompras.getPedido().getNum_orcamento() == null)
            carrinhoCompras.getPedido().setNum_orcamento(dataNode.getNestedNodes().get(0).getAttr("orcamento").getValue());

        Log.d(LOG, "--- orçamento " + dataNode.getNestedNodes().get(0).getAttr("orcamento").getValue());

        carrinhoCompras.getPedido().setPreco_total_pedido(dataNode.getNestedNodes().get(0).getAttr("valorTotal").real());
        carrinhoCompras.getPedido().setValor_total_desconto_Web(dataNode.getNestedNodes().get(0).getAttr("valorDesconto").real());
        carrinhoCompras.getPedido().setPercental_total_desconto_Web(dataNode.getNestedNodes().get(0).getAttr("descontoPromo").real());
        carrinhoCompras.getPedido().setValor_desconto_volume(dataNode.getNestedNodes().get(0).getAttr("valorDescontoVolume").real());
        carrinhoCompras.getPedido().setPercental_desconto_volume(dataNode.getNestedNodes().get(0).getAttr("descontoVolume").real());
        carrinhoCompras.getPedido().setValor_bonificado_Web(dataNode.getNestedNodes().get(0).getAttr("valorBonificacao").real());
        carrinhoCompras.getPedido().setPercentual_bonificado_Web(dataNode.getNestedNodes().get(0).getAttr("percentualBoni").real());
        carrinhoCompras.getPedido().setPreco_total_pedido_Web(dataNode.getNestedNodes().get(0).getAttr("valorPagar").real());
        carrinhoCompras.getPedido().setPercentual_desconto(dataNode.getNestedNodes().get(0).getAttr("percentualTotalPedido").real());
        carrinhoCompras.getPedido().setObservacao(dataNode.getNestedNodes().get(0).getAttr("observacao").str());
        carrinhoCompras.getPedido().setPreco_bruto_pedido(dataNode.getNestedNodes().get(0).getAttr("valorTotal").real());
        carrinhoCompras.getPedido().setValor_frete(dataNode.getNestedNodes().get(0).getAttr("valorFrete").real());
        carrinhoCompras.getPedido().setMensagem_frete(dataNode.getNestedNodes().get(0).getAttr("mensagemFrete").str());
        carrinhoCompras.getPedido().setQuantNotificacao(dataNode.getNestedNodes().get(0).getAttr("quantNotificacao").intg());
        carrinhoCompras.getPedido().setPrevisao_entrega(dataNode.getNestedNodes().get(0).getAttr("previsaoEntrega").str());
        carrinhoCompras.getPedido().setValor_minimo(dataNode.getNestedNodes().get(0).getAttr("valorMinimo").real());
        // quantItemMaximo is copied as text; excluirProdutoWeb does not refresh it.
        carrinhoCompras.getPedido().setQuantItemMaximo(dataNode.getNestedNodes().get(0).getAttr("quantItemMaximo").str());

        // The list is cleared and every stored item deleted before the rebuild, so no item from an
        // earlier reply remains.
        if (carrinhoCompras.getItensPedido() != null)
            carrinhoCompras.getItensPedido().clear();
        ItemPedido.deleteAll();

        Log.d(LOG, "--- VALOR BONIFICADO WEB " + carrinhoCompras.getPedido().getValor_bonificado_Web());
        for (DataNode dNodeItemPedido : dataNode.getNestedNodes().get(0).getAttr("produto").getNestedNodes()) {
            // The copy into bean leaves out galeria_url_medio and indicadorCampanha, which only
            // the new items receive. When there are no campaign links, the bean's bonus flag and
            // quantity are reset to false and 0, while new items keep their defaults.
            if (bean != null) {
                if (((ItemPedido) bean).getCodigo().equals(dNodeItemPedido.getAttr("codigoProd").str())) {
                    ((ItemPedido) bean).setDescricao(dNodeItemPedido.getAttr("descricao").str());
                    ((ItemPedido) bean).setQuantidade(Integer.valueOf(dNodeItemPedido.getAttr("quantidade").str()));
                    ((ItemPedido) bean).setPreco_unitario_venda(dNodeItemPedido.getAttr("valorItem").real());
                    ((ItemPedido) bean).setPedido_codigo(carrinhoCompras.getPedido().getCodigo());
                    ((ItemPedido) bean).setCliente_codigo(carrinhoCompras.getPedido().getCliente_codigo());
                    ((ItemPedido) bean).setCodigo(dNodeItemPedido.getAttr("codigoProd").str());
                    ((ItemPedido) bean).setProduto_codigo(dNodeItemPedido.getAttr("codigoProd").str());
                    ((ItemPedido) bean).setData(dateHelper.getCurrendDateInString());
                    ((ItemPedido) bean).setPreco_unitario_caixa(dNodeItemPedido.getAttr("valorTabela").real());
                    ((ItemPedido) bean).setValor_desconto(dNodeItemPedido.getAttr("valorDesconto").real());
                    ((ItemPedido) bean).setCodigo_barras(dNodeItemPedido.getAttr("codBarra").str());
                    ((ItemPedido) bean).setUrlImagem(dNodeItemPedido.getAttr("url").str());

                    ((ItemPedido) bean).setEstoque(dNodeItemPedido.getAttr("estoque").str());
                    ((ItemPedido) bean).setMultiploVenda(dNodeItemPedido.getAttr("multiploVenda").str());
                    ((ItemPedido) bean).setUnidade(dNodeItemPedido.getAttr("unidade").str());
                    ((ItemPedido) bean).setDesconto_maximo(dNodeItemPedido.getAttr("descontoPromo").str());
                    ((ItemPedido) bean).setAgrupamento(dNodeItemPedido.getAttr("agrupamento").str());
                    ((ItemPedido) bean).setQuantidadeServidor(dNodeItemPedido.getAttr("quantidade").intg());
                    ((ItemPedido) bean).setQuantidade_limite(dNodeItemPedido.getAttr("quantLimiteProd").intg());

                    if (dNodeItemPedido.getAttr("campanha").getOutgoingNodes().size() > 0) {
                        if (((ItemPedido) bean).getQuantidade() == 0) {
                            ((ItemPedido) bean).setBonificado(true);
                            int quantidade = 0;

                            for (DataNode d : dNodeItemPedido.getAttr("campanha").getOutgoingNodes()) {
                                quantidade += d.getAttr("quantBoni").intg();
                            }
                            ((ItemPedido) bean).setQuantidadeBonificado(quantidade);
                        } else {
                            ((ItemPedido) bean).setBonificado(false);
                            int quantidade = 0;

                            for (DataNode d : dNodeItemPedido.getAttr("campanha").getOutgoingNodes()) {
                                quantidade += d.getAttr("quantBoni").intg();
                            }
                            ((ItemPedido) bean).setQuantidadeBonificado(quantidade);
                        }
                    } else {
                        ((ItemPedido) bean).setBonificado(false);
                        ((ItemPedido) bean).setQuantidadeBonificado(0);
                    }

                    bean.save(false);
                }
            }

            // A new ItemPedido is built for every produto entry, including the one that matched
            // bean, and only these new objects go into the cart list.
            ItemPedido itemPedido = new ItemPedido();
            itemPedido.setDescricao(dNodeItemPedido.getAttr("descricao").str());
            itemPedido.setQuantidade(Integer.valueOf(dNodeItemPedido.getAttr("quantidade").str()));
            itemPedido.setPreco_unitario_venda(dNodeItemPedido.getAttr("valorItem").real());
            itemPedido.setPedido_codigo(carrinhoCompras.getPedido().getCodigo());
            itemPedido.setCliente_codigo(carrinhoCompras.getPedido().getCliente_codigo());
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


            Log.d(LOG, "--- quantLimiteProd2 " + dNodeItemPedido.getAttr("quantLimiteProd").intg());


            StringBuffer urlFinal = new StringBuffer();
            for (DataNode dnGaleria : dNodeItemPedido.getAttr("galeria_produto_medium").getNestedNodes()) {
                urlFinal.append(dnGaleria.getValue().concat(","));
            }
            itemPedido.setGaleria_url_medio(urlFinal.toString().substring(0, Math.max(0, urlFinal.length() - 1)));

            itemPedido.setIndicadorCampanha(dNodeItemPedido.getAttr("campanhaAtiva").bool());

            if (dNodeItemPedido.getAttr("campanha").getOutgoingNodes().size() > 0) {
                if (itemPedido.getQuantidade() == 0) {
                    itemPedido.setBonificado(true);
                    int quantidade = 0;

                    for (DataNode d : dNodeItemPedido.getAttr("campanha").getOutgoingNodes()) {
                        quantidade += d.getAttr("quantBoni").intg();
                    }
                    itemPedido.setQuantidadeBonificado(quantidade);
                } else {
                    itemPedido.setBonificado(false);
                    int quantidade = 0;

                    for (DataNode d : dNodeItemPedido.getAttr("campanha").getOutgoingNodes()) {
                        quantidade += d.getAttr("quantBoni").intg();
                    }
                    itemPedido.setQuantidadeBonificado(quantidade);
                }
            }

            itemPedido.save(false);
            carrinhoCompras.getItensPedido().add(itemPedido);
        }

        // Only items in the rebuilt cart list get valorBonificado here; the bean passed in is not
        // in that list and gets no value from this pass.
        for (DataNode d : dataNode.getNestedNodes().get(0).getAttr("produto").getNestedNodes()) {
            if (d.getAttr("campanha").getOutgoingNodes().size() > 0) {
                for (ItemPedido itemPedido : carrinhoCompras.getItensPedido()) {
                    if (itemPedido.getCodigo().equals(d.getAttr("codigoProd").getValue())) {
                        double valorItem = Double.valueOf(d.getAttr("valorItem").getValue());
                        double quantBoni = itemPedido.getQuantidadeBonificado();

                        itemPedido.setValorBonificado(valorItem * quantBoni);
                        itemPedido.save(false);
                    }
                }
            }
        }

        // The reply's payment condition and form are taken last, just before the single save of
        // the Pedido.
        carrinhoCompras.getPedido().setCondicaoPagamento_codigo(dataNode.getNestedNodes().get(0).getAttr("codigoCond").str());
        carrinhoCompras.getPedido().setFormaPagamento_codigo(dataNode.getNestedNodes().get(0).getAttr("formaPgto").str());

        carrinhoCompras.getPedido().save(false);

        carrinhoCompras.getPedido().ativarPropagacaoMudancas();

        carrinhoCompras.getPedido().setValor_bonificado_Web(dataNode.getNestedNodes().get(0).getAttr("valorBonificacao").real());
        Log.d(LOG, "--- ATUALIZAR PEDIDO FIM");
    }

    /**
     * Adds the company id, device brand and model, Android SDK level and the first Cliente's email
     * and codigo to the caller's object, which is changed in place, and posts it to pesquisaapp
     * without checking a status.
     */
    public void enviarAvaliacao(JSONObject envio) throws Exception {
        envio.put("EMPRESA_ID", AppContext.getFirst().getEmpresa_id().toString());
        envio.put("APARELHO", Build.BRAND + " " + Build.MODEL);
        envio.put("SO", "Android SDK " + Build.VERSION.SDK_INT);
        envio.put("LOGIN", Cliente.getFirst().getEmail());
        envio.put("CHAVE", Cliente.getFirst().getCodigo());
        JSLEntityLoader.invokeJSL("pesquisaapp", envio.toString());
    }

    /**
     * Sends the first Cliente's notification, SMS and email permissions; terms-of-use acceptance
     * is added only when className is exactly "LoginActivity", so className must be non-null.
     * Returns the reply's info text on a true status and the literal "error" otherwise, so callers
     * tell failure apart by comparing with that string.
     */
    public String enviarPermissoes(String className) throws Exception {
        JSONObject envio = new JSONObject();
        Cliente cliente = Cliente.getFirst();
        envio.put("EMPRESA_ID", AppContext.getFirst().getEmpresa_id().toString());
        envio.put("email", cliente.getEmail());
        envio.put("cpf", cliente.getCpf_cliente());
        if (className.equals("LoginActivity")) {
            envio.put("termo_uso", cliente.getAceiteTermoDeUso());
        }
        envio.put("versao", "1.0.11");
        envio.put("permite_notificacao", cliente.getPermitirNotificacao());
        envio.put("permite_sms", cliente.getPermitirSMS());
        envio.put("permite_email", cliente.getPermitirEmail());

        DataNode dataNode = JSLEntityLoader.invokeJSL("configuracaoPermissao", envio.toString());

        if (dataNode.getAttr("status").bool()) {
            return dataNode.getAttr("info").str();
        }
        return "error";
    }

    /**
     * Posts the exception text with the first Cliente's email and cpf and returns the reply status
     * as given.
     */
    public boolean sendException(String exception) throws Exception {
        JSONObject envio = new JSONObject();
        Cliente cliente = Cliente.getFirst();
        envio.put("EMPRESA_ID", AppContext.getFirst().getEmpresa_id().toString());
        envio.put("email", cliente.getEmail());
        envio.put("cpf", cliente.getCpf_cliente());
        envio.put("exception", exception);
        envio.put("versao", "1.0.11");

        DataNode dataNode = JSLEntityLoader.invokeJSL("exception", envio.toString());

        return dataNode.getAttr("status").bool();
    }

    /**
     * Uses the same pesquisaapp service as enviarAvaliacao but sends a single answer with its
     * question id and cancel flag; nota and comentario are sent as empty strings. Returns the info
     * text on success or "error".
     */
    public String enviarResposta(String perguntaID, String resposta, boolean cancel) throws Exception {
        JSONObject envio = new JSONObject();
        Cliente cliente = Cliente.getFirst();
        envio.put("EMPRESA_ID", AppContext.getFirst().getEmpresa_id().toString());
        envio.put("login", cliente.getEmail());
        envio.put("chave", cliente.getCodigo());
        envio.put("versao", "1.0.11");
        envio.put("id", perguntaID);
        envio.put("resposta", resposta);
        envio.put("cancel", cancel);
        envio.put("APARELHO", Build.BRAND + " " + Build.MODEL);
        envio.put("SO", "Android SDK " + Build.VERSION.SDK_INT);
        envio.put("nota", "");
        envio.put("comentario", "");

        DataNode dataNode = JSLEntityLoader.invokeJSL("pesquisaapp", envio.toString());

        if (dataNode.getAttr("status").bool()) {
            return dataNode.getAttr("info").str();
        }
        return "error";
    }

    /**
     * Uses the same counter service as adicionarPageView, but always sends CPF and EMAIL from the
     * first Cliente under upper-case keys and changes no local Publicacao.
     */
    public void enviarContadorNotificacao(int cod, char tipo) throws Exception {
        Map<String, Object> content = new HashMap<>();
        AppContext ctx = AppContext.getFirst();

        content.put("id", cod);
        content.put("empresa_id", ctx.getEmpresa_id());
        content.put("tipo", tipo);
        content.put("CPF", Cliente.getFirst().getCpf_cliente());
        content.put("EMAIL", Cliente.getFirst().getEmail());

        JSONObject status = new JSONObject(content);

        DataNode dataNode = JSLEntityLoader.invokeJSL("contadornoticia", status.toString());
    }

    /**
     * Returns the raw selfcamp reply for the caller to apply. Any failure is rethrown unchanged
     * after the flags of the campaigns that were sent have been restored.
     */
    public DataNode ativarCampanhas(Bundle msg) throws Exception {
        JSONObject jsonAtivarCampanhaWeb = requestAtivarCampanhaWeb(msg);
        try {
            return JSLEntityLoader.invokeJSL("selfcamp", jsonAtivarCampanhaWeb.toString());
        } catch (Exception e) {
            JSONArray enviadas = jsonAtivarCampanhaWeb.getJSONArray("campanha");
            for (int i = 0; i < enviadas.length(); i++) {
                // Every local CampanhaAtivada sharing a sent campaign code is flagged again, so
                // duplicates by codigoBon are all restored.
                for (CampanhaAtivada enviada : CampanhaAtivada.list("codigoBon = ?", enviadas.getJSONObject(i).optString("campanha"))) {
                    enviada.setAlterado(true);
                    enviada.save();
                }
            }
            throw e;
        }
    }

    /**
     * Builds the campaign request from the cart and the bundle. The order number is num_orcamento,
     * otherwise pre_orcamento, otherwise an empty string. The bundle must contain grupo, because
     * equals is called on it; when grupo is empty, the pesquisar text is sent as pesquisa.
     */
    private JSONObject requestAtivarCampanhaWeb(Bundle msg) throws Exception {
        JSONObject request = new JSONObject();

        request.put("tipoRetorno", 2);

        Log.d(LOG, "--- ATIVAR CAMPANHA ");


        // Same cart swap as in chamarServcoSete, done before any cart field is read.
        if (carrinhoCompras.getPedido().getCodigo() == null) {
            carrinhoCompras = (CarrinhoCompras) SBApplication.getIocContainer().get("carrinhoCompras");
        }

        if (carrinhoCompras.getPedido().getNum_orcamento() == null) {
            if (carrinhoCompras.getPedido().getPre_orcamento() != null)
                request.put("orcamento", carrinhoCompras.getPedido().getPre_orcamento());
            else request.put("orcamento", "");
        } else request.put("orcamento", carrinhoCompras.getPedido().getNum_orcamento());
        request.put("codigoCli", carrinhoCompras.getPedido().getCliente_codigo());
        // cpf comes from the cart's own Cliente here, not from Cliente.getFirst() as in
        // chamarServcoSete and the edit request.
        request.put("cpf", carrinhoCompras.getCliente().getCpf_cliente());
        request.put("codigoVend", "");
        request.put("codigoCond", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());
        request.put("formaPgto", carrinhoCompras.getPedido().getFormaPagamento_codigo());
        request.put("versao", "1.0.11");
        request.put("empresa_id", AppContext.getFirst().getEmpresa_id());

        request.put("grupo", msg.getString("grupo"));

        if (msg.getString("grupo").equals(""))
            request.put("pesquisa", msg.getString("pesquisar"));
        else request.put("pesquisa", msg.getString(""));

        JSONArray jsonArray = new JSONArray();
        // Only campaigns marked as changed are sent. Each one is unmarked and saved while the
        // request is being built; ativarCampanhas marks it again if the call fails.
        for (CampanhaAtivada campanhaAtivada : CampanhaAtivada.list()) {
            if (campanhaAtivada.getAlterado()) {
                JSONObject campTemp = new JSONObject();
                campTemp.put("campanha", campanhaAtivada.getCodigoBon());
                campTemp.put("quantSolicitada", campanhaAtivada.getSelecionada());
                jsonArray.put(campTemp);

                campanhaAtivada.setAlterado(false);
                campanhaAtivada.save();
            }
        }
        // With no flagged campaigns the request still goes out, with an empty campanha array.
        request.put("campanha", jsonArray);

        return request;
    }

    /**
     * Sends the product's current avisame value; on a true status the flag is flipped locally and
     * saved, and on a false status the product is left unchanged. Two successful calls bring it
     * back to its starting value.
     */
    public void aviseme(Produto produto) throws Exception {
        JSONObject jsonAviseme = criarRequestAviseme(produto);

        DataNode statusRetorno = JSLEntityLoader.invokeJSL("avisame", jsonAviseme.toString());

        if (statusRetorno.getAttr("status").bool()) {
            if (produto.getAvisame())
                produto.setAvisame(false);
            else produto.setAvisame(true);
            produto.save(false);
        }
    }

    /**
     * The request asks for removal when the product is currently a favorite. The new local state
     * follows the reply's remover value rather than a local toggle, and it is saved only on a true
     * status.
     */
    public void favoriteme(Produto produto) throws Exception {
        Log.d(LOG, "--- FAVORITEME");
        JSONObject jsonAviseme = criarRequestFavoriteme(produto);

        DataNode statusRetorno = JSLEntityLoader.invokeJSL("favorito", jsonAviseme.toString());

        if (statusRetorno.getAttr("status").bool()) {
            Log.d(LOG, "--- remover " + statusRetorno.getAttr("remover").bool());
            if (statusRetorno.getAttr("remover").bool())
                produto.setFavorito(false);
            else produto.setFavorito(true);

            Log.d(LOG, "--- prod favorito " + produto.getFavorito());
            produto.save(false);
        }
    }

    /**
     * Returns the detalheproduto reply without reading it; this path works with no logged user.
     */
    public DataNode htmlDetalhes(String produtoCodigo) throws Exception {
        Log.d(LOG, "--- HTML DETALHES");
        JSONObject jsonHtmlDetalhes = criarRequestHtmlDetalhes(produtoCodigo);
        DataNode statusRetorno = JSLEntityLoader.invokeJSL("detalheproduto", jsonHtmlDetalhes.toString());

        return statusRetorno;
    }

    /**
     * With no logged user, chave is a fixed literal instead of the session customer's codigo. On
     * JSONException the trace is printed and null is returned.
     */
    private JSONObject criarRequestHtmlDetalhes(String produtoCodigo) {
        JSONObject request = new JSONObject();
        try {
            AppContext ctx = AppContext.getFirst();
            Cliente cliente = null;
            if (authHandler.getLoggedUser() != null)
                cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");

            Log.d(LOG, "--- DETALHES PRODUTO");
            Log.d(LOG, "--- empresa id " + ctx.getEmpresa_id());
            Log.d(LOG, "--- prod cod " + produtoCodigo);

            request.put("empresa_id", ctx.getEmpresa_id());
            request.put("produto", produtoCodigo);
            request.put("chave", cliente == null ? "04939901" : cliente.getCodigo());

            Log.d(LOG, "--- request HTML " + request);
            return request;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Requires a logged user with a session customer, since both are dereferenced. remover is true
     * exactly when the product is currently a favorite.
     */
    private JSONObject criarRequestFavoriteme(Produto produto) {
        JSONObject request = new JSONObject();
        try {

            AppContext ctx = AppContext.getFirst();
            Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");

            request.put("empresa_id", ctx.getEmpresa_id());
            request.put("chave", cliente.getCodigo());
            request.put("cpf", cliente.getCpf_cliente());
            request.put("produto", produto.getCodigo());

            if (produto.getFavorito())
                request.put("remover", true);
            else request.put("remover", false);

            return request;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private JSONObject requestAviseme(Produto produto) {
        Log.d(LOG, "--- REQUEST AVISEME ");
        Log.d(LOG, "--- prod cod " + produto.getCodigo());

        JSONObject request = new JSONObject();
        try {
            AppContext ctx = AppContext.getFirst();
            Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");

            Log.d(LOG, "--- AVISEME");
            Log.d(LOG, "--- empresa id " + ctx.getEmpresa_id());
            Log.d(LOG, "--- cli cod " + cliente.getCodigo());
            Log.d(LOG, "--- prod cod " + produto.getCodigo());
            Log.d(LOG, "--- status " + produto.getAvisame());


            request.put("empresa_id", ctx.getEmpresa_id());
            request.put("tag", "avisame");
            request.put("chave", cliente.getCodigo());
            request.put("cpf", cliente.getCpf_cliente());
            request.put("produto", produto.getCodigo());
            request.put("status", produto.getAvisame());

            return request;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Request used by aviseme: the session customer's code and cpf, with the product code and its
     * current avisame value. On JSONException it returns null.
     */
    private JSONObject criarRequestAviseme(Produto produto) {
        JSONObject request = new JSONObject();
        try {
            AppContext ctx = AppContext.getFirst();
            Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");

            request.put("empresa_id", ctx.getEmpresa_id());
            request.put("tag", "avisame");
            request.put("chave", cliente.getCodigo());
            request.put("cpf", cliente.getCpf_cliente());
            request.put("produto", produto.getCodigo());
            request.put("status", produto.getAvisame());

            Log.d(LOG, "--- request AVISAME " + request);

            return request;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
