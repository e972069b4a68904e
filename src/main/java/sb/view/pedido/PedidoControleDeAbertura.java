/*
 * Fragment that prepares the shopping cart for an order and then hands over to the order tab host.
 * Once the view exists, it loads the client's financial data in the background. Unless a
 * duplication was requested, it also asks the server for the current order state. The cart is then
 * filled either from a rebuilt local copy of an order being edited or as a new order seeded with
 * server values. The UI-thread callback chains to the tab host at once, or defers that to onResume
 * if the fragment is paused. Failures are reported and offer retry or a return to the menu.
 */
package sb.view.pedido;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import sb.R;
import sb.business.DateHelper;
import sb.business.pedido.CarrinhoCompras;
import sb.core.data.DataNode;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.BaseFragment;
import sb.custom.JSLEntityLoader;
import sb.model.Cliente;
import sb.model.Cliente_financeiro;
import sb.model.CondicaoPagamento;
import sb.model.ItemPedido;
import sb.model.Pedido;
import sb.utils.ReportError;
import sb.view.login.LogInActivity;
import sb.view.menu.MainActivityMenu;

public class PedidoControleDeAbertura extends BaseFragment {

    /**
     * Filled by abrirPedido during the background load; it is only assigned through
     * setCarrinhoCompras, so it must be set before onViewCreated starts the load.
     */
    private CarrinhoCompras carrinhoCompras;
    /**
     * Captured in onAttach and used for error reporting, finishing, starting the login screen and,
     * on cancel, a cast to MainActivityMenu.
     */
    private Activity activity;
    /**
     * True between onPause and onResume, so the async callback does not replace fragments while
     * the fragment is paused.
     */
    private boolean activityPaused;
    /**
     * Set when the load finished while paused; onResume consumes it once and then clears it.
     */
    private boolean executarNoOnResume;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_controller_layout, container, false);
        // Injection runs here, before onViewCreated triggers tryLoadEntity, which needs the cart.
        SBApplication.injectDependencies(this);
        return view;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the context is not an Activity.
        this.activity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        activityPaused = false;
        if (executarNoOnResume) {
            iniciarPedidotabhost();
            executarNoOnResume = false;
            Log.d("## executarNoOnResume", "fazendo tarefa pasada");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        activityPaused = true;

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including when the view is rebuilt.
        tryLoadEntity();
    }


    private void tryLoadEntity() {
        runAsync(new JSLAsyncRunnable() {
            private DataNode dataNode;

            @Override
            public void onBackground(final JSLProgressDialog dialog) throws Exception {
                // Client financial data is loaded in every case, even for a duplication.
                loadEntity(new Class[]{Cliente_financeiro.class});
                // A missing arguments bundle, a missing key or a false value all mean a normal
                // opening; with duplicacao true the cart is left untouched.
                if (getArguments() == null || !getArguments().containsKey("duplicacao") || !getArguments().getBoolean("duplicacao")) {
                    dataNode = JSLEntityLoader.verificarPedido();
                    abrirPedido(dataNode);
                }
            }

            @Override
            public void onUiThread(final Exception backgroundException) {
                super.onUiThread(backgroundException);
                // Only a failure-free load leads to the tab host; a paused fragment sets the
                // deferred flag instead.
                if (backgroundException == null) {
                    if (!activityPaused) {
                        iniciarPedidotabhost();
                    } else {
                        executarNoOnResume = true;
                    }
                } else {
                    // Error details, together with this class and method name, go to ReportError
                    // before any dialog is shown.
                    final Bundle args = new Bundle();
                    args.putString("class", "PedidoControleDeAbertura");
                    args.putString("method", "tryLoadEntity");
                    args.putString("messege", backgroundException.getMessage());
                    new ReportError().send(activity, args);
                    // The dialog appears only while visible; retry reruns the whole load, and
                    // cancel casts the activity to MainActivityMenu.
                    if (isVisible()) {
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail,
                                (dialog, which) -> tryLoadEntity(),
                                (dialog, which) -> ((MainActivityMenu) activity).gotoMenu(3));
                    }
                }
            }
        });
    }

    private void iniciarPedidotabhost() {
        final Bundle bundle = new Bundle();
        // Without a locally stored client the activity is finished and the login screen is opened,
        // so a missing client never reaches the tab host.
        if (Cliente.getFirst() != null) {
            bundle.putString("clienteUID", Cliente.getFirst().getUID());
            // The duplication flag is forwarded once and then removed from this fragment's
            // arguments, so a later load here runs the normal server path.
            if (getArguments() != null && getArguments().containsKey("duplicacao") && getArguments().getBoolean("duplicacao")) {
                bundle.putBoolean("duplicacao", true);
                getArguments().remove("duplicacao");
            }
            final Fragment pedidoTabHostFragment = new PedidoTabHostFragment();
            pedidoTabHostFragment.setArguments(bundle);
            chain(pedidoTabHostFragment);
        } else {
            activity.finish();
            startActivity(new Intent(activity, LogInActivity.class));
            toast("Ocorreu um erro ao fazer o login, por favor tente novamente");
        }
    }


    /**
     * Only the first nested node is read; an empty list throws, and the exception leaves
     * onBackground. A true status means an existing order is being edited.
     */
    private void abrirPedido(final DataNode dataNode) throws Exception {
        if (dataNode.getNestedNodes().get(0).getAttr("status").bool()) {
            // The local copy must be saved first, because Pedido.get below looks it up by its
            // num_orcamento.
            salvarPedidoAntesEdicao(dataNode);
            // The cart's extra map marks edit mode before the edit starts.
            carrinhoCompras.getExtra().put("editandoPedido", true);
            Pedido pedido = Pedido.get("num_orcamento=?", dataNode.getNestedNodes().get(0).getAttr("orcamento").str());
            carrinhoCompras.iniciarEdicaoPedido(pedido.getUID());
            carrinhoCompras.selecionarCliente(Cliente.getFirst().getUID());

        } else {
            // For a new order, payment, freight, delivery and limit values come from the server
            // node and are saved on the cart's order.
            carrinhoCompras.iniciarNovoPedido();
            carrinhoCompras.selecionarCliente(Cliente.getFirst().getUID());
            carrinhoCompras.getPedido().setCondicaoPagamento_codigo(dataNode.getNestedNodes().get(0).getAttr("codigoCond").str());
            // The payment form is taken from the local CondicaoPagamento row whose codigo matches
            // the server's codigoCond.
            carrinhoCompras.getPedido().setFormaPagamento_codigo(CondicaoPagamento.get("codigo = ?", dataNode.getNestedNodes().get(0).getAttr("codigoCond").str()).getForma());
            carrinhoCompras.getPedido().setQuantNotificacao(dataNode.getNestedNodes().get(0).getAttr("quantNotificacao").intg());
            carrinhoCompras.getPedido().setValor_frete(dataNode.getNestedNodes().get(0).getAttr("valorFrete").real());
            carrinhoCompras.getPedido().setMensagem_frete(dataNode.getNestedNodes().get(0).getAttr("mensagemFrete").str());
            carrinhoCompras.getPedido().setPrevisao_entrega(dataNode.getNestedNodes().get(0).getAttr("previsaoEntrega").str());
            carrinhoCompras.getPedido().setValor_minimo(dataNode.getNestedNodes().get(0).getAttr("valorMinimo").real());
            carrinhoCompras.getPedido().setQuantItemMaximo(dataNode.getNestedNodes().get(0).getAttr("quantItemMaximo").str());
            carrinhoCompras.getPedido().save(false);
        }
    }

    public void setCarrinhoCompras(CarrinhoCompras carrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras;
    }

    /**
     * Every local order and item is deleted first, so afterwards the order rebuilt here and its
     * items are the only ones stored.
     */
    private void salvarPedidoAntesEdicao(final DataNode dataNode) {
        ItemPedido.deleteAll();
        Pedido.deleteAll();
        final DateHelper dateHelper = new DateHelper();
        Cliente cliente = Cliente.getFirst();
        final Pedido pedido = new Pedido();
        pedido.setNum_orcamento(dataNode.getNestedNodes().get(0).getAttr("orcamento").str());
        pedido.setCondicaoPagamento_codigo(dataNode.getNestedNodes().get(0).getAttr("codigoCond").str());
        pedido.setFormaPagamento_codigo(dataNode.getNestedNodes().get(0).getAttr("formaPgto").str());
        pedido.setPrevisao_entrega(dataNode.getNestedNodes().get(0).getAttr("previsaoEntrega").str());
        // valorTotal fills both the total price and, below, the gross price.
        pedido.setPreco_total_pedido(dataNode.getNestedNodes().get(0).getAttr("valorTotal").real());
        pedido.setValor_total_desconto_Web(dataNode.getNestedNodes().get(0).getAttr("valorDesconto").real());
        pedido.setPercental_total_desconto_Web(dataNode.getNestedNodes().get(0).getAttr("descontoPromo").real());
        pedido.setValor_desconto_volume(dataNode.getNestedNodes().get(0).getAttr("valorDescontoVolume").real());
        pedido.setPercental_desconto_volume(dataNode.getNestedNodes().get(0).getAttr("descontoVolume").real());
        pedido.setValor_bonificado_Web(dataNode.getNestedNodes().get(0).getAttr("valorBonificacao").real());
        pedido.setPercentual_bonificado_Web(dataNode.getNestedNodes().get(0).getAttr("percentualBoni").real());
        pedido.setPreco_total_pedido_Web(dataNode.getNestedNodes().get(0).getAttr("valorPagar").real());
        pedido.setPercentual_desconto(dataNode.getNestedNodes().get(0).getAttr("percentualTotalPedido").real());
        pedido.setPreco_bruto_pedido(dataNode.getNestedNodes().get(0).getAttr("valorTotal").real());
        pedido.setValor_frete(dataNode.getNestedNodes().get(0).getAttr("valorFrete").real());
        pedido.setMensagem_frete(dataNode.getNestedNodes().get(0).getAttr("mensagemFrete").str());
        pedido.setPrevisao_entrega(dataNode.getNestedNodes().get(0).getAttr("previsaoEntrega").str());
        pedido.setValor_minimo(dataNode.getNestedNodes().get(0).getAttr("valorMinimo").real());
        pedido.setQuantNotificacao(dataNode.getNestedNodes().get(0).getAttr("quantNotificacao").intg());
        pedido.setCodigo(dataNode.getNestedNodes().get(0).getAttr("orcamento").str());
        pedido.setObservacao(dataNode.getNestedNodes().get(0).getAttr("observacao").str());
        pedido.setQuantItemMaximo(dataNode.getNestedNodes().get(0).getAttr("quantItemMaximo").str());
        pedido.setCliente_codigo(cliente.getCodigo());
        // The order date is the device's current date, not a server value.
        pedido.setData_pedido(dateHelper.getCurrendDateInString());
        pedido.setPedidoAtualizado(dataNode.getNestedNodes().get(0).getAttr("pedidoAtualizado").bool());
        pedido.save(false);

        final List<ItemPedido> itemPedidoList = new ArrayList<>();

        // One ItemPedido is built and saved for each product node; the list keeps them for the
        // second pass.
        for (final DataNode dNodeProduto : dataNode.getNestedNodes().get(0).getAttr("produto").getNestedNodes()) {
            final ItemPedido itemPedido = new ItemPedido();
            itemPedido.setCodigo(dNodeProduto.getAttr("codigoProd").str());
            itemPedido.setDescricao(dNodeProduto.getAttr("descricao").str());
            // quantidade is parsed from its string form, so a non-numeric value throws
            // NumberFormatException; the same attribute is also stored as quantidadeServidor.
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
            itemPedido.setQuantidadeServidor(dNodeProduto.getAttr("quantidade").intg());
            itemPedido.setIndicadorCampanha(dNodeProduto.getAttr("campanhaAtiva").bool());
            itemPedido.setQuantidade_limite(dNodeProduto.getAttr("quantLimiteProd").intg());
            // Gallery URLs are joined with commas. For "a" and "b" the builder holds "a,b," and
            // the trailing comma is cut, giving "a,b".
            final StringBuilder urlFinal = new StringBuilder();
            for (final DataNode dnGaleria : dNodeProduto.getAttr("galeria_produto_medium").getNestedNodes()) {
                urlFinal.append(dnGaleria.getValue().concat(","));
            }
            // drop the trailing comma, if any
            itemPedido.setGaleria_url_medio(urlFinal.length() > 0 ? urlFinal.toString().substring(0, urlFinal.length() - 1) : "");

            // With any campaign node, the bonus quantity is the sum of quantBoni, e.g. 2 and 3
            // give 5. A purchased quantity of zero marks the item as fully bonified; otherwise
            // bonificado is false with the same sum.
            if (dNodeProduto.getAttr("campanha").getOutgoingNodes().size() > 0) {
                if (itemPedido.getQuantidade() == 0) {
                    itemPedido.setBonificado(true);
                    int quantidade = 0;
                    for (final DataNode d : dNodeProduto.getAttr("campanha").getOutgoingNodes()) {
                        quantidade += d.getAttr("quantBoni").intg();
                    }
                    itemPedido.setQuantidadeBonificado(quantidade);
                } else {
                    itemPedido.setBonificado(false);
                    int quantidade = 0;
                    for (final DataNode d : dNodeProduto.getAttr("campanha").getOutgoingNodes()) {
                        quantidade += d.getAttr("quantBoni").intg();
                    }
                    itemPedido.setQuantidadeBonificado(quantidade);
                }
            }


            // Each item is saved before the bonus values are computed, and it is saved again below
            // if it has a campaign.
            itemPedido.save(false);
            itemPedidoList.add(itemPedido);
        }

        // The second pass sets the bonified value to valorItem times the bonus quantity, e.g. 4.50
        // × 5 = 22.50. Items are matched by product code, so items sharing a code are all updated.
        for (final DataNode prod : dataNode.getNestedNodes().get(0).getAttr("produto").getNestedNodes()) {
            if (prod.getAttr("campanha").getOutgoingNodes().size() > 0) {
                for (final ItemPedido interno : itemPedidoList) {
                    if (interno.getCodigo().equals(prod.getAttr("codigoProd").getValue())) {
                        // This parses the raw string with Double.valueOf rather than using real(),
                        // so a non-numeric value throws here.
                        final double doubleValue = Double.valueOf(prod.getAttr("valorItem").getValue());
                        interno.setValorBonificado(doubleValue * interno.getQuantidadeBonificado());
                        interno.save();
                    }
                }
            }
        }

        // The total discount is bonus + volume discount + web discount, e.g. 10 + 5 + 2.5 = 17.5.
        // The order is saved again to store it.
        pedido.setValor_total_desconto(pedido.getValor_bonificado_Web() + pedido.getValor_desconto_volume() + pedido.getValor_total_desconto_Web());
        pedido.save(false);
    }
}
