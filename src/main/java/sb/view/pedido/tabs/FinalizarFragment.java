/*
 * Shows the last checkout step of an order: customer data, the price breakdown, the payment method
 * and condition, card and installment choices, and a save button that submits the order. Values
 * come from the order held by the shared CarrinhoCompras and are redrawn by updateValues.
 * updateValues also switches between card controls (method code "CC") and payment-condition
 * controls. A chosen method or condition that differs from the order's current one is sent to the
 * server in the background, and the screen is then redrawn. Saving first checks on the server that
 * the user may still sell, then either charges a card through CartaoUtils, whose approval returns
 * through onSuccess, or saves the order directly through salvarPedido. The context stored in
 * onAttach is cast to Activity and MainActivityMenu throughout, so the host must be that activity.
 */
package sb.view.pedido.tabs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import sb.R;
import sb.business.pedido.CarrinhoCompras;
import sb.cartao.CartaoUtils;
import sb.cartao.DadosPagamento;
import sb.cartao.NovoCartaoDialog;
import sb.cartao.SalvarCartaoClienteDataClass;
import sb.core.data.DataNode;
import sb.core.foundation.SBApplication;
import sb.core.util.AsyncRunnable;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.BaseFragment;
import sb.custom.AlterarCondicaoPagamentoWeb;
import sb.custom.JSLAuthHandler;
import sb.custom.JSLEntityPersister;
import sb.interfaces.AddCardCallBack;
import sb.interfaces.MaxipagoTransactionCallBack;
import sb.model.Cartao;
import sb.model.Cliente;
import sb.model.CondicaoPagamento;
import sb.model.FormaPagamento;
import sb.model.ListaCliente;
import sb.model.Parcelas;
import sb.model.Pedido;
import sb.model.Tutorial;
import sb.modelo.CardSpinnerItem;
import sb.utils.CardValidator;
import sb.utils.Financeiro;
import sb.utils.ReportError;
import sb.view.VideoTutorialActivity;
import sb.view.adapters.CardSpinnerAdapter;
import sb.view.dialogs.DialogPergunta;
import sb.view.login.LogInActivity;
import sb.view.menu.MainActivityMenu;

public class FinalizarFragment extends BaseFragment implements MaxipagoTransactionCallBack, AddCardCallBack {
    private JSLAuthHandler authHandler;
    private Context context;
    private CarrinhoCompras carrinhoCompras;
    /**
     * Index of the order's payment condition in the cart's list, read just before a new selection
     * overwrites the code; -1 when no entry matches.
     */
    private int currentItem = -1;
    /**
     * Index of the order's payment method in the cart's list, read just before
     * enviarFormaPagamento replaces the code; -1 when no entry matches.
     */
    private int currentItemFpgo = -1;
    /**
     * Position last chosen in the card spinner. Positions 0 and 1 are the fixed "Selecione" and
     * "Adicionar Cartão" entries, so only 2 and above name a card.
     */
    private int currentItemCartao = 0;
    /**
     * True when the card added last was not stored with the gateway, so pagarComCartao sends its
     * full typed number instead of the masked one.
     */
    private boolean cartaoNaoSalvo = false;
    /** The card added last, as typed; empty when none. */
    private String numeroCartaoNovo = "";
    /**
     * Order total plus installment interest, set by calcularJuros and passed as the amount to
     * charge in pagarComCartao; it stays 0.00 until an installment has been computed.
     */
    private double totalPedido = 0.00;

    private FloatingActionButton fabSalvar;

    private Spinner condicaoPgmto;
    private AppCompatSpinner parcelaSpinner;
    private Spinner formaPgmto;
    private Spinner cartaoSpinner;

    private TextView cartaoLabel;
    private TextView previsaoEntrega;
    private TextView mensagemFrete;

    private CardSpinnerAdapter cartaoAdapter;
    private ArrayAdapter<String> parcelaAdapter;
    private ArrayAdapter<String> formaPgmtoAdapter;

    private TextView percentualDescontoQuantidade;
    private TextView percentualDescontoLinha;
    private TextView bonificacaoPercentual;
    private TextView beneficioPercentual;
    private TextView beneficioTotal;
    private TextView bonificacaoValor;
    private TextView descQuantidade;
    private TextView valorParcelas;
    private TextView parcelaLabel;
    private TextView descEmLinha;
    private TextView formaPgmtoLabel;
    private TextView totalAPagar;
    private TextView condPagamentoLabel;
    private TextView valorPedido;
    private TextView codigo;
    private TextView frete;

    private Pedido pedido;
    private Cliente cliente;

    /**
     * Card payload shared with NovoCartaoDialog and CartaoUtils. It is created in onCreateView
     * from the customer's store id and token, and pagarComCartao sets the chosen card number on it
     * before charging.
     */
    private SalvarCartaoClienteDataClass cartaoClienteDataClass;

    @Override
    public void onVisible() {
        super.onVisible();
        long startTime = System.nanoTime();

        // Tab index 4 is this step. The refresh, the total check and the question dialog run only
        // while that tab is selected.
        TabLayout tabhost = (TabLayout) ((Activity) context).findViewById(R.id.tabs);
        if (tabhost.getTabAt(4) != null)
            if (Objects.requireNonNull(tabhost.getTabAt(4)).isSelected()) {
                fabSalvar.clearAnimation();
                fabSalvar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_up));
                updateValues();
                // The adapter exists only after onViewCreated has bound the views, so the reload
                // is skipped when that never happened.
                if (formaPgmtoAdapter != null) updateFormaPagamentoAdapter();
                // preco_total_auxiliar keeps the last total seen here. A null or zero value is
                // only seeded with the current web total. A different stored value means the order
                // changed since the last visit, so a toast announces it before the new total is
                // saved.
                if (carrinhoCompras.getPedido().getPreco_total_auxiliar() == null
                        || carrinhoCompras.getPedido().getPreco_total_auxiliar().doubleValue() == 0) {
                    carrinhoCompras.getPedido().setPreco_total_auxiliar(
                            carrinhoCompras.getPedido().getPreco_total_pedido_Web());
                    carrinhoCompras.getPedido().save();
                } else {
                    if (!carrinhoCompras.getPedido().getPreco_total_pedido_Web().equals(
                            carrinhoCompras.getPedido().getPreco_total_auxiliar())) {
                        toast("Pedido atualizado!");
                        carrinhoCompras.getPedido().setPreco_total_auxiliar(
                                carrinhoCompras.getPedido().getPreco_total_pedido_Web()
                        );
                        carrinhoCompras.getPedido().save();
                    }
                }
                // Opens the question dialog keyed "finalizar" each time the tab becomes visible.
                new DialogPergunta(context, (Activity) context).criarDialogPergunta("finalizar");
            }
        long endTime = System.nanoTime();
        long MethodeDuration = (endTime - startTime);
        Log.d("## Finalizar fragment", "onvisible() = " + MethodeDuration);
    }

    /**
     * Formats a 14-digit CNPJ, e.g. "12345678000190" becomes "Cliente: 12.345.678/0001-90". An
     * 11-digit CPF is formatted as "123.456.789-01". Any other shorter value throws
     * StringIndexOutOfBoundsException.
     */
    private String getClienteCnpj() {
        Cliente cli = Cliente.getFirst();

        String cnpj = cli.getCpf_cnpj();
        String frist = "Cliente: ";
        if (cnpj.length() == 11) {
            return frist + cnpj.substring(0, 3) + "." + cnpj.substring(3, 6)
                    + "." + cnpj.substring(6, 9) + "-" + cnpj.substring(9, 11);
        }
        frist = frist + cnpj.substring(0, 2) + "." + cnpj.substring(2, 5)
                + "." + cnpj.substring(5, 8) + "/" + cnpj.substring(8, 12) + "-"
                + cnpj.substring(12, 14);
        return frist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        // setAuthHandler and setCarrinhoCompras are the only places these two fields are assigned
        // in this class, and both are read right below, so the injection has to run first.
        SBApplication.injectDependencies(this);

        // Without a logged user the activity is closed and the login screen opened. The layout is
        // still inflated, but onViewCreated then binds nothing and codigo stays null, which makes
        // updateValues return early.
        if (authHandler.getLoggedUser() != null) {
            cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
            pedido = carrinhoCompras.getPedido();
            // Builds the card payload from the customer's store id and token, for use by the
            // add-card dialog and by the charge.
            cartaoClienteDataClass = new SalvarCartaoClienteDataClass(cliente.getIdLojaMaxiPago(), cliente.getIdTokenMaxiPago());
        } else {
            if (getActivity() != null) {
                getActivity().finish();
                startActivity(new Intent(context, LogInActivity.class));
            }
        }
        return inflater.inflate(R.layout.fragment_finalizar, container, false);
    }

    @Override
    public void _onBackPressed() {
        // Back press asks whether to leave the app; on confirmation fecharApp moves the task to
        // the background and then finishes the activity.
        confirm(R.string.sair_app, (dialogInterface, i) -> fecharApp());
    }

    private void fecharApp() {
        ((Activity) context).moveTaskToBack(true);
        ((Activity) context).finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // This context is used by nearly every method, cast to Activity or MainActivityMenu.
        context = ctx;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All binding and listener setup depends on a logged user, since cliente and pedido are
        // set only in that case in onCreateView.
        if (authHandler.getLoggedUser() != null) {
            long startTime = System.nanoTime();
            percentualDescontoQuantidade = (TextView) view.findViewById(R.id.percentual_desc_quantidade);
            percentualDescontoLinha = (TextView) view.findViewById(R.id.percentual_desc_linha);
            bonificacaoPercentual = (TextView) view.findViewById(R.id.bonificacao_percentual);
            beneficioPercentual = (TextView) view.findViewById(R.id.beneficio_total_percentual);
            condPagamentoLabel = (TextView) view.findViewById(R.id.condicaopagamento_label);
            bonificacaoValor = (TextView) view.findViewById(R.id.bonificacao_valor);
            formaPgmtoLabel = (TextView) view.findViewById(R.id.formapagamento_label);
            previsaoEntrega = (TextView) view.findViewById(R.id.texto_entrega);
            beneficioTotal = (TextView) view.findViewById(R.id.beneficio_total_valor);
            fabSalvar = (FloatingActionButton) view.findViewById(R.id.fab_salvar);
            final ImageView tutorialButton = (ImageView) view.findViewById(R.id.tutorial_btn);
            descQuantidade = (TextView) view.findViewById(R.id.desc_quantidade);
            parcelaSpinner = (AppCompatSpinner) view.findViewById(R.id.parcela_spinner);
            valorParcelas = (TextView) view.findViewById(R.id.valor_parcelas);
            mensagemFrete = (TextView) view.findViewById(R.id.mensagem_frete);
            cartaoSpinner = (Spinner) view.findViewById(R.id.cartao_spinner);
            TextView nomeCliente = (TextView) view.findViewById(R.id.nome_cliente);
            parcelaLabel = (TextView) view.findViewById(R.id.parcela_label);
            cartaoLabel = (TextView) view.findViewById(R.id.cartoes_label);
            TextView cnpjCliente = (TextView) view.findViewById(R.id.cliente_cnpj);
            valorPedido = (TextView) view.findViewById(R.id.valor_pedido);
            descEmLinha = (TextView) view.findViewById(R.id.desc_em_linha);
            totalAPagar = (TextView) view.findViewById(R.id.total_a_pagar);
            codigo = (TextView) view.findViewById(R.id.codigo);
            frete = (TextView) view.findViewById(R.id.frete);
            TextView data = (TextView) view.findViewById(R.id.data);
            condicaoPgmto = (Spinner) view.findViewById(R.id.condicaopagamento_spinner);
            formaPgmto = (Spinner) view.findViewById(R.id.formapagamento_spinner);

            //Carregando os valores para as views
            nomeCliente.setText(cliente.getNome_fantasia());
            cnpjCliente.setText(getClienteCnpj());
            data.setText(pedido.getData_pedido());

            // An order without a budget number yet shows its pre-budget code instead.
            if (carrinhoCompras.getPedido().getNum_orcamento() == null) {
                codigo.setText(pedido.getPre_orcamento());
            } else {
                codigo.setText(pedido.getNum_orcamento());
            }
            //Carregando os adaptadores para os spinners
            formaPgmtoAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_small, getStringListFromFormaPagamento(carrinhoCompras.getFormasPagamento()));
            // Stored cards are filtered by the customer's code and e-mail. The spinner list starts
            // with two fixed entries ahead of the stored cards.
            cartaoAdapter = new CardSpinnerAdapter(context, R.layout.card_spinner_item_small, R.id.text1, getCardSpinnerItemListFromCartao(Cartao.list("chaveCliente = ? and loginCliente = ?", new Object[]{cliente.getCodigo(), cliente.getEmail()})));
            // Installment options are all stored Parcelas rows, in the order Parcelas.list returns
            // them.
            parcelaAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_small, getStringListFromParcela(Parcelas.list()));

            //Configurando os adapters para os respectovos spinners
            formaPgmtoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            parcelaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            parcelaSpinner.setAdapter(parcelaAdapter);
            cartaoSpinner.setAdapter(cartaoAdapter);
            cartaoSpinner.setSelection(Integer.MIN_VALUE, true);
            formaPgmto.setAdapter(formaPgmtoAdapter);
            // Preselects the order's current payment method; getCurrentSelectedItem gives -1 when
            // that code is not in the cart's list.
            formaPgmto.setSelection(getCurrentSelectedItem(FormaPagamento.entityName()), false);

            tutorialButton.setOnClickListener(tutorialButtonListener());
            // Listeners are attached after the adapters and the first selections. The condition
            // and method listeners compare the pick with the order's current code, so a selection
            // that matches it never reaches the server.
            condicaoPgmto.setOnItemSelectedListener(condicaoPgmtoListener());
            cartaoSpinner.setOnItemSelectedListener(cartaoSpinnerListner());
            parcelaSpinner.setOnItemSelectedListener(parcelaSpinnerListener());
            cnpjCliente.setOnClickListener(clienteCnpjListener());
            formaPgmto.setOnItemSelectedListener(formaPgmtoListener());

            // On the general tab the toolbar is kept from scrolling away (scroll flags cleared)
            // and the filter bar is hidden.
            if (((Activity) context).getTitle().toString().equals(getString(R.string.tab_geral))) {
                Toolbar toolbar = (Toolbar) ((Activity) context).findViewById(R.id.toolbar);
                AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                layoutParams.setScrollFlags(0);
                (((Activity) context).findViewById(R.id.filterbar_container)).setVisibility(View.GONE);
            }
            // Logs begin_checkout and opens a progress dialog, then refuses an empty cart with an
            // alert. Otherwise the dialog goes to verificarUsuarioBloqueadoEFinalizar, which
            // closes it when the server answers.
            fabSalvar.setOnClickListener(view1 -> {
                sendBeginCheckoutLog();
                JSLProgressDialog progressDialog = new JSLProgressDialog(getActivity());
                progressDialog.create();
                if (carrinhoCompras.getItensPedido().size() == 0) {
                    alert(R.string.carrinho_lista_vazia);
                    progressDialog.close();
                } else verificarUsuarioBloqueadoEFinalizar(progressDialog);
            });
            long endTime = System.nanoTime();
            long MethodeDuration = (endTime - startTime);
            Log.d("## Finalizar fragment", "onviewcreated() = " + MethodeDuration);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long startTime = System.nanoTime();
        // When a user is logged in, the views are already bound here. Otherwise codigo is null and
        // updateValues returns at once.
        updateValues();
        long endTime = System.nanoTime();
        long MethodeDuration = (endTime - startTime);
        Log.d("## Finalizar fragment", "onActivityCreated() = " + MethodeDuration);
    }

    /**
     * Analytics begin_checkout event: the coupon key carries the order's discount amount as text,
     * and value carries the web total, in BRL.
     */
    private void sendBeginCheckoutLog() {
        Bundle bundle = new Bundle();
        bundle.putString("coupon", pedido.getValor_total_desconto_Web().toString());
        bundle.putString("currency", "BRL");
        bundle.putDouble("value", pedido.getPreco_total_pedido_Web());
        ((MainActivityMenu) context).analyticsLogEvent("begin_checkout", bundle);
    }

    /**
     * Reloads the payment methods into the existing adapter and reselects the order's method
     * without animation. The position falls back to 0 when the code is missing.
     */
    private void updateFormaPagamentoAdapter() {
        formaPgmtoAdapter.clear();
        formaPgmtoAdapter.addAll(getStringListFromFormaPagamento(carrinhoCompras.getFormasPagamento()));
        formaPgmtoAdapter.notifyDataSetChanged();
        formaPgmto.setSelection(getFormaPagametoSelectedItemPosition(), false);
    }

    /**
     * Linear search for the order's payment method code; the first match wins and 0 is returned
     * when none matches, unlike getCurrentSelectedItem, which gives -1.
     */
    private int getFormaPagametoSelectedItemPosition() {
        for (int i = 0; i < carrinhoCompras.getFormasPagamento().size(); i++) {
            if (carrinhoCompras.getFormasPagamento().get(i).getCodigo().equals(carrinhoCompras.getPedido().getFormaPagamento_codigo()))
                return i;
        }
        return 0;
    }

    /**
     * Redraws every value from the stored order. codigo also signals whether onViewCreated bound
     * the views, so earlier calls, or calls while logged out, do nothing.
     */
    private void updateValues() {
        long startTime = System.nanoTime();
        if (codigo == null) return;
        ((MainActivityMenu) context).runOnUiThread(() -> {
            // The order is reloaded first so that values changed by a background request are
            // shown.
            pedido.refresh();

            if (carrinhoCompras.getPedido().getNum_orcamento() == null) {
                codigo.setText(pedido.getPre_orcamento());
            } else {
                codigo.setText(carrinhoCompras.getPedido().getNum_orcamento());
            }
            // Currency pattern with two decimals, using the grouping and decimal signs of the
            // default locale. For example, 1234.5 shows as R$ 1.234,50 under Portuguese (Brazil).
            // decimalNegative only inserts a literal minus after "R$ " for discount lines, so 15
            // shows as R$ -15,00.
            DecimalFormat decimal = new DecimalFormat("R$ ###,###,###,##0.00");
            DecimalFormat decimalNegative = new DecimalFormat("R$ -###,###,###,##0.00");
            // Default-locale number format forced to at least two decimals, so 12.5 shows as 12,50
            // under Portuguese (Brazil) before the % sign is appended.
            DecimalFormat percentual = new DecimalFormat();
            percentual.setMinimumFractionDigits(2);

            percentualDescontoQuantidade.setText(percentual.format(pedido.getPercental_desconto_volume()).concat("%"));
            percentualDescontoLinha.setText(percentual.format(pedido.getPercental_total_desconto_Web()).concat("%"));
            bonificacaoPercentual.setText(percentual.format(pedido.getPercentual_bonificado_Web()).concat("%"));
            // The total benefit percent is the line discount percent plus the bonus percent; for
            // example, 5 and 2.5 show as 7,50%.
            beneficioPercentual.setText(percentual.format((pedido.getPercental_total_desconto_Web().doubleValue()
                    + pedido.getPercentual_bonificado_Web().doubleValue())).concat("%"));
            bonificacaoValor.setText(decimal.format(pedido.getValor_bonificado_Web()));
            previsaoEntrega.setText(pedido.getPrevisao_entrega());
            // The total benefit amount is the bonus value plus the line discount value, both as
            // doubles.
            beneficioTotal.setText(decimal.format(pedido.getValor_bonificado_Web().doubleValue() + pedido.getValor_total_desconto_Web().doubleValue()));
            descQuantidade.setText(decimalNegative.format(pedido.getValor_desconto_volume()));
            // String.replace is literal here, so each occurrence of the three characters R\$
            // becomes "R$ ". A null message shows as empty text.
            mensagemFrete.setText(pedido.getMensagem_frete() == null ? "" : pedido.getMensagem_frete().replace("R\\$", "R$ "));

            // The freight message turns green when it reads exactly "Frete Grátis"; any other text
            // gets the normal text color.
            if (mensagemFrete.getText().equals("Frete Grátis")) {
                mensagemFrete.setTextColor(context.getResources().getColor(R.color.verde));
            } else {
                mensagemFrete.setTextColor(context.getResources().getColor(R.color.androidTextColor));
            }
            totalAPagar.setText(decimal.format(pedido.getPreco_total_pedido_Web()));
            valorPedido.setText(decimal.format(pedido.getPreco_bruto_pedido()));
            descEmLinha.setText(decimalNegative.format(pedido.getValor_total_desconto_Web()));
            frete.setText(decimal.format(pedido.getValor_frete()));

            // Card payment ("CC") shows the card and installment controls, and calcularJuros then
            // replaces the total with the interest-bearing one. Any other method shows the
            // payment-condition spinner instead. Both paths rebuild the condition adapter.
            if (carrinhoCompras.getPedido().getFormaPagamento_codigo().equals("CC")) {
                showOpcoesCartao();
                updateSpinnerAdapter();
                calcularJuros();
            } else {
                hideOpcoesCartao();
                updateSpinnerAdapter();
            }
        });
        long endTime = System.nanoTime();
        long MethodeDuration = (endTime - startTime);
        Log.d("## Finalizar fragment", "updatevalues() = " + MethodeDuration);
    }

    /**
     * Layout for non-card methods: the payment-condition controls are shown and every card and
     * installment control is hidden.
     */
    private void hideOpcoesCartao() {
        formaPgmtoLabel.setText(R.string.formapagamento_label_completo);
        condPagamentoLabel.setVisibility(View.VISIBLE);
        condicaoPgmto.setVisibility(View.VISIBLE);
        valorParcelas.setVisibility(View.GONE);
        cartaoSpinner.setVisibility(View.GONE);
        cartaoLabel.setVisibility(View.GONE);
        parcelaSpinner.setVisibility(View.GONE);
        parcelaLabel.setVisibility(View.GONE);
    }

    /**
     * Layout for card payment, the reverse of hideOpcoesCartao. The per-installment text is shown
     * only for a positive order total.
     */
    private void showOpcoesCartao() {
        formaPgmtoLabel.setText(R.string.formapagamento_label);
        condPagamentoLabel.setVisibility(View.GONE);
        condicaoPgmto.setVisibility(View.GONE);
        parcelaSpinner.setVisibility(View.VISIBLE);
        parcelaLabel.setVisibility(View.VISIBLE);
        cartaoSpinner.setVisibility(View.VISIBLE);
        cartaoLabel.setVisibility(View.VISIBLE);
        if (pedido.getPreco_total_pedido_Web() > 0)
            valorParcelas.setVisibility(View.VISIBLE);
        else
            valorParcelas.setVisibility(View.GONE);
    }

    /**
     * Builds a new condition adapter on each call and preselects the order's condition. Any
     * selection event this causes reaches condicaoPgmtoListener, which sends only when the
     * position differs from the current condition.
     */
    private void updateSpinnerAdapter() {
        ArrayAdapter<String> condicaoPgmtoAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_small, getStringListFromCondicaoPagamento(carrinhoCompras.getCondicoesPagamento()));
        condicaoPgmtoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        condicaoPgmto.setAdapter(condicaoPgmtoAdapter);
        condicaoPgmto.setSelection(getCurrentSelectedItem(CondicaoPagamento.entityName()), false);
    }

    public void setAuthHandler(JSLAuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    public void setCarrinhoCompras(CarrinhoCompras carrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras;
    }

    /**
     * Labels in list order, so a spinner position is also an index into the cart's list of payment
     * methods, as enviarFormaPagamento assumes.
     */
    private List<String> getStringListFromFormaPagamento(List<FormaPagamento> formaPagamentoList) {
        List<String> lista = new ArrayList<>();
        for (FormaPagamento formapagamento : formaPagamentoList) {
            lista.add(formapagamento.getDescricao());
        }
        return lista;
    }

    /**
     * Positions 0 and 1 are always "Selecione" and "Adicionar Cartão", with icon 0. Stored cards
     * follow from position 2, each masked by hideCardNum and given the icon of its stored brand.
     * cartaoSpinnerListner and verificarUsuarioBloqueadoEFinalizar both rely on this layout.
     */
    private List<CardSpinnerItem> getCardSpinnerItemListFromCartao(List<Cartao> cartaoList) {
        List<CardSpinnerItem> lista = new ArrayList<>();
        CardValidator cardValidator = new CardValidator();
        CartaoUtils cartaoUtils = new CartaoUtils((Activity) context, carrinhoCompras);
        CardSpinnerItem selecione = new CardSpinnerItem("Selecione", 0);
        CardSpinnerItem addCartao = new CardSpinnerItem("Adicionar Cartão", 0);
        lista.add(selecione);
        lista.add(addCartao);
        for (Cartao cartao : cartaoList) {
            String numero = cardValidator.hideCardNum(cartao.getNumero());
            int bandeira = cardValidator.getBandeiraIcone(cartaoUtils.bandeira(cartao.getBandeira()));
            CardSpinnerItem item = new CardSpinnerItem(numero, bandeira);
            lista.add(item);
        }
        return lista;
    }

    /**
     * Builds the spinner item for a typed number. Unlike stored cards, whose icon comes from the
     * saved brand, this icon comes from the issuer detected in the number itself.
     */
    private CardSpinnerItem getCardSpinnerItemFromCartao(String numeroCartao) {
        CardValidator cardValidator = new CardValidator();
        String numero = cardValidator.hideCardNum(numeroCartao);
        int bandeira = cardValidator.getBandeiraIcone(cardValidator.getIssuer(numeroCartao));
        return new CardSpinnerItem(numero, bandeira);
    }

    /**
     * Labels are the installment descriptions; calcularJuros later finds the Parcelas row again by
     * the selected label.
     */
    private List<String> getStringListFromParcela(List<Parcelas> parcelaList) {
        List<String> lista = new ArrayList<>();
        for (Parcelas parcela : parcelaList) {
            lista.add(parcela.getParcela());
        }
        return lista;
    }

    /**
     * Labels in list order, so condicaoPgmtoListener can use a spinner position as an index into
     * the cart's list of conditions.
     */
    private List<String> getStringListFromCondicaoPagamento(List<CondicaoPagamento> condicaoPagamentoList) {
        List<String> lista = new ArrayList<>();
        for (CondicaoPagamento condicaoPagamento : condicaoPagamentoList) {
            lista.add(condicaoPagamento.getDescricao());
        }
        return lista;
    }

    /**
     * Returns the index of the order's current method or condition code in the cart's list,
     * choosing the list by entity name. Gives -1 when the code is absent or the name matches
     * neither entity.
     */
    private int getCurrentSelectedItem(String tipo) {
        if (tipo.equals(FormaPagamento.entityName())) {
            List<FormaPagamento> pagamento = carrinhoCompras.getFormasPagamento();
            for (int i = 0; i < pagamento.size(); i++) {
                if (pagamento.get(i).getCodigo().equals(carrinhoCompras.getPedido().getFormaPagamento_codigo())) {
                    return i;
                }
            }
        } else if (tipo.equals(CondicaoPagamento.entityName())) {
            List<CondicaoPagamento> pagamento = carrinhoCompras.getCondicoesPagamento();
            for (int i = 0; i < pagamento.size(); i++) {
                if (pagamento.get(i).getCodigo().equals(carrinhoCompras.getPedido().getCondicaoPagamento_codigo())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private AdapterView.OnItemSelectedListener cartaoSpinnerListner() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The add entry is recognized by its label. The dialog gets this fragment as
                // callback, so a completed add arrives in addCardSuccess. A cancelled dialog
                // restores the previous choice, which is still in currentItemCartao because
                // picking the add entry does not change it.
                if (parent.getItemAtPosition(position).toString().equals("Adicionar Cartão")) {
                    NovoCartaoDialog cartaoDialog = new NovoCartaoDialog((Activity) context, cartaoClienteDataClass, FinalizarFragment.this);
                    cartaoDialog.show();
                    cartaoDialog.setOnDismissListener(dialog -> {
                        if (cartaoDialog.getCancelado()) {
                            cartaoAdapter.notifyDataSetChanged();
                            cartaoSpinner.setSelection(currentItemCartao, true);
                        }
                    });
                } else {
                    currentItemCartao = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d("onNothingSelected", "### onNothingSelected");
            }
        };
    }

    private AdapterView.OnItemSelectedListener condicaoPgmtoListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The order's condition index is read before its code is overwritten, so it
                // reflects the previous choice. For example, if the stored index is 2, picking 2
                // sends nothing and picking 0 sends the change.
                currentItem = getCurrentSelectedItem(CondicaoPagamento.entityName());
                //Get the position in the list
                carrinhoCompras.getPedido().setCondicaoPagamento_codigo(
                        carrinhoCompras.getCondicoesPagamento().get(position).getCodigo());
                if (position != currentItem) {
                    enviarCondicaoPagamento();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    private AdapterView.OnItemSelectedListener parcelaSpinnerListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen label goes into the shared DadosPagamento, with a null item becoming
                // empty text. Interest is recalculated before the order records the same label.
                String descricao = parcelaAdapter.getItem(position);
                DadosPagamento.INSTANCE.setDescricaoParcela(descricao == null ? "" : descricao);
                calcularJuros();
                carrinhoCompras.getPedido().setParcela(DadosPagamento.INSTANCE.getDescricaoParcela());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    private void enviarCondicaoPagamento() {
        // The total is captured before the request so that a total changed by the server's
        // recalculation can be announced by a toast afterwards.
        double valorPedido = carrinhoCompras.getPedido().getPreco_total_pedido_Web();
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                // The listener has already set the new condition code on the order; the request
                // itself takes no arguments.
                new AlterarCondicaoPagamentoWeb().enviarCodicaoPagamentoWebAssinc();
            }

            @Override
            public void onUiThread(Exception backgroundException) {
                super.onUiThread(backgroundException);
                if (backgroundException == null) {
                    updateValues();
                    if (valorPedido != carrinhoCompras.getPedido().getPreco_total_pedido_Web().doubleValue()) {
                        toast(R.string.valor_pedido_atualizado);
                    }
                } else {
                    // A failure is reported through ReportError with class, method and message.
                    // The user can then retry the same request or go to menu 3.
                    Bundle args = new Bundle();
                    args.putString("class", "FinalizarFragment");
                    args.putString("method", "enviarCondicaoPagamento");
                    args.putString("messege", backgroundException.getMessage());
                    new ReportError().send((Activity) context, args);
                    confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail,
                            (dialog, which) -> enviarCondicaoPagamento(),
                            (dialog1, which) -> ((MainActivityMenu) context).gotoMenu(3));
                }
            }
        });
    }

    private AdapterView.OnItemSelectedListener formaPgmtoListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection, including one that matches the current method, goes to
                // enviarFormaPagamento, which decides whether to contact the server.
                enviarFormaPagamento(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    private void enviarFormaPagamento(final int position) {
        // The previous method's index is read before the order's code is replaced by the code at
        // the selected position.
        currentItemFpgo = getCurrentSelectedItem(FormaPagamento.entityName());
        final double valorPedido = carrinhoCompras.getPedido().getPreco_total_pedido_Web();
        carrinhoCompras.getPedido().setFormaPagamento_codigo(carrinhoCompras.getFormasPagamento().get(position).getCodigo());

        // Card controls appear at once for "CC". Leaving card payment is only drawn after the
        // server round trip, when updateValues runs.
        if (carrinhoCompras.getPedido().getFormaPagamento_codigo().equals("CC")) {
            showOpcoesCartao();
        }

        // The server is contacted only when the selected position differs from the order's
        // previous method.
        if (position != currentItemFpgo) {
            runAsync(new JSLAsyncRunnable() {
                @Override
                public void onBackground(JSLProgressDialog dialog) throws Exception {
                    new AlterarCondicaoPagamentoWeb().enviarCodicaoPagamentoWebAssinc();
                }

                @Override
                public void onUiThread(Exception backgroundException) {
                    super.onUiThread(backgroundException);
                    if (backgroundException == null) {
                        updateValues();
                        if (valorPedido != carrinhoCompras.getPedido().getPreco_total_pedido_Web().doubleValue())
                            toast(R.string.valor_pedido_atualizado);
                    } else {
                        // A failure is reported through ReportError. The dialog then offers to
                        // retry with the same position or to go to menu 3.
                        Bundle args = new Bundle();
                        args.putString("class", "FinalizarFragment");
                        args.putString("method", "enviarFormaPagamento");
                        args.putString("messege", backgroundException.getMessage());
                        new ReportError().send((Activity) context, args);
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail,
                                (dialog, which) -> {
                                    carrinhoCompras.getPedido().setFormaPagamento_codigo(String.valueOf(currentItemFpgo));
                                    enviarFormaPagamento(position);
                                }, (dialog1, which) -> ((MainActivityMenu) context).gotoMenu(3));
                    }
                }
            });
        }
    }

    private View.OnClickListener clienteCnpjListener() {
        return view -> {
            // Details come from the ListaCliente row matching the logged customer's code, not from
            // the session customer object.
            Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
            ListaCliente listaCliente = ListaCliente.get("codigo = ?", cliente.getCodigo());
            String cnpj = listaCliente.getCpf_cliente();
            String cep = listaCliente.getCep();
            // Uses the same layouts as getClienteCnpj: a 14-digit CNPJ or an 11-digit CPF. CEP
            // must have at least 5 digits, e.g. "01310100" becomes "01310-100".
            cnpj = cnpj.length() == 11
                    ? cnpj.substring(0, 3) + "." + cnpj.substring(3, 6) + "." + cnpj.substring(6, 9) + "-" + cnpj.substring(9, 11)
                    : cnpj.substring(0, 2)
                    + "." + cnpj.substring(2, 5)
                    + "." + cnpj.substring(5, 8)
                    + "/" + cnpj.substring(8, 12)
                    + "-" + cnpj.substring(12, 14);
            cep = cep.substring(0, 5) + "-" + cep.substring(5);
            // Html.fromHtml renders the bold labels; the customer values are placed into the
            // markup as they are.
            Spanned titulo = Html.fromHtml("<b>Dados do Cliente</b>");
            Spanned mensagem = Html.fromHtml("<b>Código: </b>" + listaCliente.getCodigo()
                    + "<br>" + "<b>CNPJ: </b>" + cnpj
                    + "<br>" + "<b>Nome: </b>" + listaCliente.getNome_fantasia()
                    + "<br>" + "<b>Razão: </b>" + listaCliente.getRazao_social()
                    + "<br>" + "<b>IE: </b>" + listaCliente.getInscricao_estadual()
                    + "<br>" + "<b>Endereço: </b>" + listaCliente.getEndereco()
                    + "<br>" + "<b>Bairro: </b>" + listaCliente.getBairro()
                    + "<br>" + "<b>CEP: </b>" + cep
                    + "<br>" + "<b>Município: </b>" + listaCliente.getMunicipio()
                    + "<br>" + "<b>UF: </b>" + listaCliente.getUf()
                    + "<br>" + "<b>Vend. DAG: </b>" + listaCliente.getVendedor_dag()
                    + "<br>" + "<b>Vend. Merchant: </b>" + listaCliente.getVendedor_mrct()
                    + "<br>" + "<b>Super. DAG: </b>" + listaCliente.getSupervisor_dag()
                    + "<br>" + "<b>Super. Merchant: </b>" + listaCliente.getSupervisor_mrct()
                    + "<br>" + "<br>");


            // Plain information dialog whose OK button only closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(titulo);
            builder.setMessage(mensagem);
            builder.setPositiveButton("OK", (arg0, arg1) -> { });
            builder.create();
            builder.show();
        };
    }

    private View.OnClickListener tutorialButtonListener() {
        return view -> {
            Intent intent = new Intent(context, VideoTutorialActivity.class);
            // The video address is the one stored for the screen "finalizar".
            intent.putExtra("videoURL", Tutorial.get("tela = ?", "finalizar").getUrl());
            startActivity(intent);
        };
    }

    private void pagarComCartao() {
        // The order total must be strictly above the minimum; a total equal to the minimum gets
        // the minimum-value alert.
        if (carrinhoCompras.getPedido().getPreco_total_pedido() > carrinhoCompras.getPedido().getValor_minimo()) {
            // The card added last is charged as typed when not stored, else by its stored (masked)
            // number. Any other item is a stored card: its masked number, without another card's CVV.
            String numeroSelecionado = Objects.requireNonNull(cartaoAdapter.getItem(cartaoSpinner.getSelectedItemPosition())).getNumero();
            if (!numeroCartaoNovo.equals("") && numeroSelecionado.equals(new CardValidator().hideCardNum(numeroCartaoNovo))) {
                cartaoClienteDataClass.setNumeroCartao(cartaoNaoSalvo ? numeroCartaoNovo
                        : new CardValidator().hideCardNum(numeroCartaoNovo.replace(" ", "")));
            } else {
                if (!numeroSelecionado.equals(cartaoClienteDataClass.getNumeroCartao())) cartaoClienteDataClass.setCvv("");
                cartaoClienteDataClass.setNumeroCartao(numeroSelecionado);
            }
            CartaoUtils cartaoUtils = new CartaoUtils((Activity) context, carrinhoCompras);
            // Charges totalPedido, the interest-bearing total from calcularJuros, with this
            // fragment as callback; onSuccess then stores the authorization code and saves the
            // order.
            cartaoUtils.finalizar(cartaoClienteDataClass, cliente, totalPedido, this);
        } else {
            String mensagem = getString(R.string.valor_minimo_pedido, String.valueOf(carrinhoCompras.getPedido().getValor_minimo()));
            alert(mensagem);
        }
    }

    /**
     * Analytics ecommerce_purchase event with the freight as shipping, zero tax, the order code as
     * transaction id and the web total as value.
     */
    private void sendEcommercePurchaseLog() {
        Bundle bundle = new Bundle();
        bundle.putString("coupon", pedido.getValor_total_desconto_Web().toString());
        bundle.putString("currency", "BRL");
        bundle.putDouble("shipping", pedido.getValor_frete());
        bundle.putDouble("tax", 0);
        bundle.putString("transaction_id", pedido.getCodigo());
        bundle.putDouble("value", pedido.getPreco_total_pedido_Web());
        ((MainActivityMenu) context).analyticsLogEvent("ecommerce_purchase", bundle);
    }

    private void salvarPedido() {
        if (getView() != null) {
            getView().clearFocus();
        }
        // The order is saved in the background. Afterwards finalizarEdicaoPedido is attempted and
        // its errors are only printed, so a successful save is still reported to the user.
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                carrinhoCompras.salvarPedido();
            }

            @Override
            public void onUiThread(Exception exception) {
                if (exception == null) {
                    try {
                        carrinhoCompras.finalizarEdicaoPedido();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The saved message may carry the marker #$#. The marker is removed before
                    // display, and when it was present, closing the message opens the rating
                    // dialog instead of going to menu 3.
                    String msg = carrinhoCompras.getPedido().getOrcamento_salvo();
                    Boolean pesquisa = msg.contains("#$#");
                    msg = msg.replace("#$#", "");
                    sendEcommercePurchaseLog();

                    alert(msg, dialogInterface -> {
                        if (pesquisa) {
                            avaliarApp();
                        } else {
                            ((MainActivityMenu) context).gotoMenu(3);
                        }
                    });
                } else {
                    Bundle args = new Bundle();
                    args.putString("class", "FinalizarFragment");
                    args.putString("method", "salvarPedido");
                    args.putString("messege", exception.getMessage());
                    new ReportError().send((Activity) context, args);
                    // A RuntimeException whose message contains "java.lang.Exception:" shows that
                    // message minus its first 21 characters, which is the length of
                    // "java.lang.Exception: " when the message starts with it. Every other failure
                    // offers a retry or menu 3.
                    if (exception instanceof RuntimeException) {
                        if (exception.getMessage() != null && exception.getMessage().contains("java.lang.Exception:")) {
                            alert(exception.getMessage().substring(21));
                        } else {
                            confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail,
                                    (dialog, which) -> salvarPedido(),
                                    (dialog1, which) -> ((MainActivityMenu) context).gotoMenu(3));
                        }
                    } else {
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail,
                                (dialog, which) -> salvarPedido(),
                                (dialog1, which) -> ((MainActivityMenu) context).gotoMenu(3));
                    }
                }
            }
        });
    }

    private void avaliarApp() {
        // Rating dialog that back press and outside touches cannot cancel; each of its buttons
        // ends by going to menu 5.
        final Dialog dialogPrincipal = new Dialog(context, R.style.MaterialDialog);
        dialogPrincipal.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPrincipal.setCancelable(false);
        View contentview = View.inflate(context, R.layout.dialog_avaliacao, null);
        RadioGroup radioGroup = contentview.findViewById(R.id.id_grupo);
        EditText editText = contentview.findViewById(R.id.id_texto);
        // A one-element array lets the radio listener lambda update the score; it stays 0 when no
        // option is checked.
        final int[] selecao = new int[1];

        // Each radio id maps to a score from 1 to 10.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.id_1:
                    selecao[0] = 1;
                    break;
                case R.id.id_2:
                    selecao[0] = 2;
                    break;
                case R.id.id_3:
                    selecao[0] = 3;
                    break;
                case R.id.id_4:
                    selecao[0] = 4;
                    break;
                case R.id.id_5:
                    selecao[0] = 5;
                    break;
                case R.id.id_6:
                    selecao[0] = 6;
                    break;
                case R.id.id_7:
                    selecao[0] = 7;
                    break;
                case R.id.id_8:
                    selecao[0] = 8;
                    break;
                case R.id.id_9:
                    selecao[0] = 9;
                    break;
                case R.id.id_10:
                    selecao[0] = 10;
                    break;
            }
        });

        contentview.findViewById(R.id.btn_salvar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends NOTA and COMENTARIO as JSON through the entityPersister taken from the
                // application's container. A failure shows nothing to the user and still leads to
                // menu 5.
                runAsync(new JSLAsyncRunnable() {
                    @Override
                    public void onBackground(JSLProgressDialog dialog) throws Exception {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("NOTA", selecao[0]);
                        jsonObject.put("COMENTARIO", editText.getText().toString());
                        ((JSLEntityPersister) SBApplication.getIocContainer().get("entityPersister")).enviarAvaliacao(jsonObject);
                    }

                    @Override
                    public void onUiThread(Exception backgroundException) {
                        super.onUiThread(backgroundException);
                        if (backgroundException == null) {
                            alert("Obrigado! Sua opinião é muito importante!", dialog2 -> {
                                ((MainActivityMenu) context).gotoMenu(5);
                                dialogPrincipal.dismiss();
                            });
                        } else {
                            ((MainActivityMenu) context).gotoMenu(5);
                            dialogPrincipal.dismiss();
                        }
                    }
                });
            }
        });
        contentview.findViewById(R.id.btn_cancel).setOnClickListener(view -> {
            ((MainActivityMenu) context).gotoMenu(5);
            dialogPrincipal.dismiss();
        });
        dialogPrincipal.setContentView(contentview);
        dialogPrincipal.show();
    }

    /**
     * Server check that the user may still sell, run before any payment step.
     */
    private void verificarUsuarioBloqueadoEFinalizar(JSLProgressDialog progressDialog) {
        // A one-element holder lets the background step hand its result to the UI step.
        final DataNode[] dataNode = new DataNode[1];
        runAsync(false, new AsyncRunnable() {
            @Override
            public void onBackground(ProgressDialog dialog) throws Exception {
                dataNode[0] = authHandler.verificarUsuarioVenda();
            }

            @Override
            public void onUiThread(Exception backgroundException) {
                // The dialog opened by the save button is closed first in every outcome; a retry
                // reopens it with create before calling this method again.
                progressDialog.close();
                if (backgroundException != null) {
                    Bundle args = new Bundle();
                    args.putString("class", "FinalizarFragment");
                    args.putString("method", "verificarUsuarioBloqueadoEFinalizar");
                    args.putString("messege", backgroundException.getMessage());
                    new ReportError().send((Activity) context, args);
                    // Runtime, timeout, socket-timeout and unknown-host failures offer either a
                    // retry or unchain. Any other failure offers only a retry.
                    if ((backgroundException instanceof RuntimeException) || (backgroundException instanceof TimeoutException)
                            || (backgroundException instanceof SocketTimeoutException) || (backgroundException instanceof UnknownHostException)) {
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail,
                                (dialog, which) -> {
                                    progressDialog.create();
                                    verificarUsuarioBloqueadoEFinalizar(progressDialog);
                                }, (dialog, which) -> unchain());
                    } else {
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail,
                                (dialog, which) -> {
                                    progressDialog.create();
                                    verificarUsuarioBloqueadoEFinalizar(progressDialog);
                                });
                    }
                } else {
                    // A false status means the user may not sell. The info text is shown as a
                    // toast, logout runs in the background, and then the login screen replaces
                    // this activity even if logout failed.
                    if (!dataNode[0].getAttr("status").bool()) {
                        toast(dataNode[0].getAttr("info").str());
                        runAsync(false, new AsyncRunnable() {
                            @Override
                            public void onBackground(ProgressDialog dialog) throws Exception {
                                FinalizarFragment.this.authHandler.logout();
                            }

                            @Override
                            public void onUiThread(Exception backgroundException) {
                                super.onUiThread(backgroundException);
                                startActivity(new Intent(context, LogInActivity.class));
                                ((Activity) context).finish();
                            }
                        });
                    } else {
                        final String formaPagamento = carrinhoCompras.getPedido().getFormaPagamento_codigo();
                        if (formaPagamento.equals("CC")) {
                            // Positions 0 and 1 are the fixed entries, so a card order with no
                            // real card chosen gets an alert whose dismissal reopens the card
                            // spinner.
                            if (currentItemCartao == 0 || currentItemCartao == 1) {
                                alert(R.string.nunhum_cartao_selecionado, dialog -> cartaoSpinner.performClick());
                            } else {
                                finalizar(formaPagamento);
                            }
                        } else {
                            // Orders not paid by card need available credit; without it, the user
                            // is told to pay by card instead.
                            Financeiro financeiro = new Financeiro((Activity) context);
                            if (!financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, null)) {
                                finalizar(formaPagamento);
                            } else {
                                alert("Sem Limite de crédito disponível, você pode finalizar seu pedido utilizando o cartão de crédito como forma de pagamento");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Final confirmation: card orders go to pagarComCartao, and all other orders are saved
     * directly.
     */
    private void finalizar(String formaPagamento) {
        confirm(R.string.confirm_enviar_pedido, (dialogInterface, i) -> {
            if (formaPagamento.equals("CC")) {
                pagarComCartao();
            } else {
                salvarPedido();
            }
        });
    }

    /**
     * Adds installment interest to the order total plus freight. The total and the percentage are
     * rounded to two places, and the freight is used at its exact double value. Interest is (total
     * + freight) / 100 x percentage; for example, 100.00 + 10 at 2.50% gives 110 + 2.75 = 112.75.
     */
    private void calcularJuros() {
        DecimalFormat decimal = new DecimalFormat("R$ ###,###,###,##0.00");
        // The Parcelas row is found by the label currently selected in the installment spinner.
        Parcelas parcela = Parcelas.get("parcela = ?", parcelaSpinner.getSelectedItem());
        pedido.refresh();
        BigDecimal valorTotaPedido = new BigDecimal(
                pedido.getPreco_total_pedido().doubleValue()).setScale(2, RoundingMode.HALF_EVEN);
        BigDecimal frete = new BigDecimal(
                pedido.getValor_frete().doubleValue());
        BigDecimal percentual = new BigDecimal(
                parcela.getPercentual().doubleValue()).setScale(2, RoundingMode.HALF_EVEN);
        valorTotaPedido = valorTotaPedido.add(frete);
        BigDecimal juros = (valorTotaPedido.divide(new BigDecimal("100"))).multiply(percentual);
        valorTotaPedido = valorTotaPedido.add(juros);
        // The result is shown as the amount to pay and kept in totalPedido, which is the amount
        // charged later.
        double novoValor = Double.parseDouble(valorTotaPedido.toString());
        totalAPagar.setText(decimal.format(novoValor));
        totalPedido = novoValor;

        // The order and the shared DadosPagamento both record the selected label; DadosPagamento
        // also gets the percentage and the installment count.
        pedido.setParcela(parcelaSpinner.getSelectedItem().toString());

        DadosPagamento.INSTANCE.setDescricaoParcela(parcelaSpinner.getSelectedItem().toString());
        DadosPagamento.INSTANCE.setPercentual(parcela.getPercentual().toString());
        DadosPagamento.INSTANCE.setNumeroParcelas(parcela.getNumeroParcelas());
        // The per-installment value is the total with interest divided by the count, at two places
        // half-even; for example, 112.75 in 3 installments gives 37.58. A count of 0 would throw
        // ArithmeticException.
        valorParcelas.setText(getString(R.string.dadoscartaodialog_valor_parcela, parcela.getNumeroParcelas(),
                valorTotaPedido.divide(new BigDecimal(parcela.getNumeroParcelas().intValue()), 2, RoundingMode.HALF_EVEN)));
    }

    @Override
    public void onSuccess(String codigoAutorizacao) {
        // The charge was approved, so the authorization code is stored on the order before it is
        // saved.
        carrinhoCompras.getPedido().setCodigo_autorizacao(codigoAutorizacao);
        salvarPedido();
    }


    @Override
    public void onFailure() {

    }

    @Override
    public void addCardSuccess(SalvarCartaoClienteDataClass cartaoClienteDataClass, final Boolean salvar) {
        // Runs only when the adapter holds no item equal to the masked new card. The list is
        // rebuilt from the stored cards with the new item added last, and that item is selected.
        // numeroCartaoNovo keeps the typed number for pagarComCartao.
        if (cartaoAdapter.getPosition(getCardSpinnerItemFromCartao(cartaoClienteDataClass.getNumeroCartao())) == -1) {
            numeroCartaoNovo = cartaoClienteDataClass.getNumeroCartao();
            List<CardSpinnerItem> lista;
            cartaoAdapter.clear();
            List<Cartao> cartoes = Cartao.list("chaveCliente = ? and loginCliente = ?", new Object[]{cliente.getCodigo(), cliente.getEmail()});
            lista = getCardSpinnerItemListFromCartao(cartoes);
            lista.add(getCardSpinnerItemFromCartao(cartaoClienteDataClass.getNumeroCartao()));
            cartaoAdapter.addAll(lista);
            cartaoSpinner.setAdapter(cartaoAdapter);
            cartaoAdapter.notifyDataSetChanged();
            cartaoSpinner.setSelection(cartaoAdapter.getCount() - 1, true);
            // With salvar set, the card is stored through CartaoUtils, and pagarComCartao later
            // sends the masked number. Otherwise cartaoNaoSalvo makes pagarComCartao send the full
            // typed number.
            if (salvar) {
                cartaoNaoSalvo = false;
                CartaoUtils cartaoUtils = new CartaoUtils((Activity) context, carrinhoCompras);
                cartaoUtils.salvarCartaoMaxipago(cartaoClienteDataClass, cliente, () -> null);
            } else cartaoNaoSalvo = true;
        }
    }

    @Override
    public void addCardFailure(String messege) {
    }

}
