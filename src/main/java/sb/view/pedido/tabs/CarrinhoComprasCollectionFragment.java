/*
 * Shows the items of the current order as a card collection, in two groups: items with a sold
 * quantity and items with a bonus quantity, the latter rendered with a bonus seal and without edit
 * or delete. The SQL built in onInit yields one row per group an item belongs to, tagging each
 * row's id with a trailing N or S. That tag drives rendering, section headers and action handling.
 * A filter bar (group spinner, layout switch, tutorial) rewrites the query and cycles list, grid
 * and fullscreen layouts. Editing opens a quantity dialog that enforces the sales multiple, stock,
 * item limit and credit rules, then saves through CarrinhoCompras in a background task. Deletion
 * goes through the same save path.
 */
package sb.view.pedido.tabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.business.pedido.CarrinhoCompras;
import sb.business.pedido.support.Financier;
import sb.core.foundation.AppEvent;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.AcaoItem;
import sb.core.view.BaseCollectionFragment;
import sb.core.view.BaseTabHostFragment;
import sb.core.view.util.ChoiceMode;
import sb.core.view.util.CollectionItemHolder;
import sb.core.view.util.CursorCollectionAdapter;
import sb.custom.JSLEntityLoader;
import sb.custom.JSLEntityPersister;
import sb.enums.EventDescription;
import sb.model.AppContext;
import sb.model.Cliente;
import sb.model.ItemPedido;
import sb.model.Permisao;
import sb.model.Produto;
import sb.model.Tutorial;
import sb.utils.Converter;
import sb.utils.FilterBar;
import sb.utils.Financeiro;
import sb.utils.ReportError;
import sb.view.VideoTutorialActivity;
import sb.view.dialogs.DialogDetalhesProduto;
import sb.view.dialogs.DialogEstoqueInsuficiente;
import sb.view.dialogs.DialogMultiploVenda;
import sb.view.dialogs.DialogPergunta;
import sb.view.dialogs.DialogVisualizadorProduto;
import sb.view.menu.MainActivityMenu;

/**
 * Needs setCarrinhoCompras called and the fragment attached before onInit runs, because onInit
 * reads both the order and the activity. Most item work rebuilds or reloads the base collection
 * and then recomputes section sizes with updateSectionsValues.
 */
public class CarrinhoComprasCollectionFragment extends BaseCollectionFragment {

    /**
     * Only tracks which item layout is applied, so onItemRendering can tell grid and fullscreen
     * apart; the base class's visible-row count follows the same cycle.
     */
    public enum CardLayout {
        GRID, LIST, FULLSCREEN
    }
    /**
     * Holds the icon of the layout the switch button will apply next, not the current one: list
     * shows the grid icon, grid shows fullscreen, fullscreen shows list.
     */
    private int switchLayoutIcon = R.drawable.ic_layout_grid;
    /**
     * Spinner position kept across filter bar rebuilds so the chosen group stays selected; indexes
     * follow the order of filterList.
     */
    private int currentSelectedItem = 0;
    /**
     * Set while binding cursor position 0: true when the first row is already a bonus row, meaning
     * there is no sold group above it. The first bonus row then hides its divider. It depends on
     * position 0 being bound before later bonus rows.
     */
    private boolean removerDivider = false;



    private Activity activity;

    /**
     * Query currently used by the base collection; rewritten by the spinner and always built on
     * selectDefaultValue.
     */
    private String select;
    /**
     * Unfiltered union query; filters are appended as a where or order by clause on the outer
     * "tudo" subquery.
     */
    private String selectDefaultValue;
    private final String LOG = CarrinhoComprasCollectionFragment.class.getSimpleName();
    /**
     * Spinner labels; the listener compares the selected text with these same literals, so a
     * renamed label must be changed in both places.
     */
    private final List<String> filterList = new ArrayList<>();
    private AcaoItem editarProduto, removerProduto;

    /**
     * Injected order holder; every query here filters by its Pedido code, so it must be set before
     * onInit.
     */
    private CarrinhoCompras carrinhoCompras;
    private Financeiro financeiro;
    private FilterBar filterBar;
    private RelativeLayout filterBarLayout;
    private CardLayout atualCardLayout;
    private RequestOptions myOptions;
    private Permisao permisao;
    /**
     * Scratch product reused for the insufficient-stock dialog and updated by handleEvent. Only
     * its code and aviseme flag are set here.
     */
    private Produto produto = new Produto();
    private AppContext appContext;
    /**
     * Order total as last seen by this fragment; carregarBarraFiltros compares it with the live
     * total to decide whether the list must be reloaded.
     */
    private double totalPedido;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        SBApplication.injectDependencies(this);
        appContext = AppContext.getFirst();
        setCollectionType(CollectionType.CARDS);
        setItemResLayout(R.layout.carrinho_item_card_list);
        atualCardLayout = CardLayout.LIST;
        // Each ItemPedido with Quantidade > 0 gives a row whose id is codigo plus 'N', and each
        // with QuantidadeBonificado > 0 gives a row with codigo plus 'S'. An item with both
        // appears twice, and UNION keeps both because the ids differ. Column positions matter: 0
        // id, 1 barcode, 2 description, 7 image URLs, 12 gallery URLs. onItemRendering reads these
        // by index.
        selectDefaultValue = "select * from (select codigo || 'N', codigo_barras, descricao, quantidade, preco_unitario_caixa, " +
                "unidade, Pedido_codigo, urlimagem, preco_unitario_venda, quantidadeBonificado, 'N' as indicadorBonificacao, primeiroBonificado, " +
                "galeria_url_medio from ItemPedido where Pedido_codigo = '" + carrinhoCompras.getPedido().getCodigo() +
                "' and Quantidade > 0" + " UNION select codigo || 'S', codigo_barras, descricao, quantidade, preco_unitario_caixa, " +
                "unidade, Pedido_codigo, urlimagem, preco_unitario_venda, quantidadeBonificado, " +
                "'S' as indicadorBonificacao, primeiroBonificado, galeria_url_medio from ItemPedido where Pedido_codigo = '" + carrinhoCompras.getPedido().getCodigo() +
                "' and QuantidadeBonificado > 0) tudo";
        // Ordering by the indicator puts 'N' rows before 'S' rows, so sold items come first and
        // the section logic can treat position itensSelecionados as the first bonus row.
        select = selectDefaultValue + " order by indicadorBonificacao";
        filterBarLayout = activity.findViewById(R.id.filterbar_container);
        filterBar = new FilterBar(activity);
        setRemoveLine();
        // Image side in dp, converted to pixels for the Glide override, so cards get a square
        // bitmap of about 300dp regardless of screen density.
        int tamanho = 300;
        int tamanhoReal = new Converter(activity).pixelFromDP(tamanho);
        // Skipping the memory cache while using automatic disk caching makes recycled cards reload
        // from disk. The contrast-colour placeholder shows while loading, and ic_not_image shows
        // on failure.
        myOptions = new RequestOptions()
                .override(tamanhoReal, tamanhoReal)
                .placeholder(new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(), R.color.colorContrast)))
                .error(R.drawable.ic_not_image)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        financeiro = new Financeiro(activity);
        // Permission row for the first client; may be null here, and the edit and delete paths
        // create and save one when it is missing.
        permisao = Permisao.get("ClienteCodigo = ?", Cliente.getFirst().getCodigo());
        setUseSpanLook(false);
        filterList.add("Todos");
        filterList.add("Selecionados");
        filterList.add("Bonificação");
        totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();
        // Paired with the unregister in onDestroyView; onVisible registers again when the cart tab
        // is shown.
        SBApplication.registerEventListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the host must be an Activity; MainActivityMenu is assumed later when
        // going to the menu.
        activity = (Activity) context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SBApplication.unregisterEventListener(this);
    }

    @Override
    public int setLayoutCollection() {
        return R.layout.carrinho_fragment_base_colletion;
    }

    @Override
    protected String getSelect() {
        return select;
    }

    @Override
    protected String getItemTemplate() {
        // Empty template; item content is filled by hand in onItemRendering instead.
        return "";
    }

    @Override
    protected void onReady() {
        // Only the icon tint differs by API level: black icons from API 21 up, white below. The
        // actions behave the same either way.
        if (Build.VERSION.SDK_INT >= 21) {
            // The callback only switches the adapter to single selection and returns true. The
            // real work happens in aoSelecionarAcao once an item is checked.
            editarProduto = adicionarAcao("Editar", R.drawable.ic_mode_edit_black_24dp, (selectedView, adapter, position, itemId) -> {
                adapter.setChoiceMode(ChoiceMode.SINGLE_SELECTION);
                return true;
            });
            removerProduto = adicionarAcao("Remover", R.drawable.ic_delete_forever_black, (selectedView, adapter, position, itemId) -> {
                adapter.setChoiceMode(ChoiceMode.SINGLE_SELECTION);
                return true;
            });
        } else {
            editarProduto = adicionarAcao("Editar", R.drawable.ic_mode_edit_white_24dp, (selectedView, adapter, position, itemId) -> {
                adapter.setChoiceMode(ChoiceMode.SINGLE_SELECTION);
                return true;
            });
            removerProduto = adicionarAcao("Remover", R.drawable.ic_delete_forever_white, (selectedView, adapter, position, itemId) -> {
                adapter.setChoiceMode(ChoiceMode.SINGLE_SELECTION);
                return true;
            });
        }
        // Section sizes must be known before rows are bound; false avoids rebuilding a fragment
        // that is just being set up.
        updateSectionsValues(false);
    }

    /**
     * Bit test for odd numbers; also right for negatives, since -3 & 1 is 1.
     */
    private boolean isImpar(int x) {
        return (x & 1) != 0;
    }

    /**
     * Counts sold and bonus items of the order and hands the section boundaries to the base class.
     * onItemRendering uses them to place the spacer view and the bonus header. Examples: 3 sold
     * and 2 bonus gives last sold index 2 and first bonus index 3. 4 sold and 2 bonus gives -1 and
     * 4. 0 sold and 2 bonus gives -1 and 0. 3 sold and no bonus gives -1 and -1. Pass true to
     * rebuild the fragment after the new values are set.
     */
    private void updateSectionsValues(boolean rebuildFragment) {
        int itensSelecionados = ItemPedido.list("Pedido_codigo = ? and Quantidade > ? ", carrinhoCompras.getPedido().getCodigo(), 0).size();
        int itensBonificados = ItemPedido.list("Pedido_codigo = ? and QuantidadeBonificado > ? ", carrinhoCompras.getPedido().getCodigo(), 0).size();
        // An odd sold count is only marked when there are bonus items after it; with none, no
        // boundary needs the spacer.
        if (isImpar(itensSelecionados) && itensBonificados > 0 && itensSelecionados > 0) {
            setUltimoItemSelecionadoImpar(itensSelecionados - 1);
            setPrimeiroItemBonificadoImpar(itensSelecionados);
        } else {
            setUltimoItemSelecionadoImpar(-1);
            if (itensBonificados > 0 && !isImpar(itensSelecionados)) {
                setPrimeiroItemBonificadoImpar(itensSelecionados);
            } else {
                setPrimeiroItemBonificadoImpar(-1);
            }
        }
        setItensBonificadosSize(itensBonificados);
        setItensSelecionadosSize(itensSelecionados);
        if (rebuildFragment)
            rebuildFragment();
    }

    /**
     * Public entry point for other screens; always rebuilds, unlike the internal calls that pass
     * false.
     */
    public void refreshCollection() {
        updateSectionsValues(true);
    }

    /**
     * Rebuilds the shared filter bar container from scratch each time the cart tab becomes
     * visible. This is needed because the container is owned by the activity and other tabs may
     * have filled it. The list is reloaded only when the order total changed since this fragment
     * last recorded it, e.g. after items were added from another tab.
     */
    public void carregarBarraFiltros() {
        if (filterBarLayout == null) {
            filterBarLayout = activity.findViewById(R.id.filterbar_container);
        }
        filterBarLayout.removeAllViews();
        addSpinnerFilter();
        addButtonSwitchLayout();
        addTutorialButton();
        if (totalPedido != carrinhoCompras.getPedido().getPreco_total_pedido()) {
            totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();
            updateSectionsValues(false);
            reloadLocal();
        }
        // Copies the web bonus value into the order's bonus total on every call, whether or not
        // the list was reloaded.
        carrinhoCompras.getPedido().setValorTotalBonificado(carrinhoCompras.getPedido().getValor_bonificado_Web());
    }

    private void addSpinnerFilter() {
        if (filterBar == null) {
            filterBar = new FilterBar(activity);
        }
        filterBar.addSpinnerFilter(filterList, currentSelectedItem, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectAtual = selectDefaultValue;
                currentSelectedItem = position;
                if (parent.getSelectedItem().equals("Bonificação")) {
                    // The filtered queries add no order by clause, so row order within a group is
                    // left to the database.
                    selectAtual = selectDefaultValue + " where indicadorBonificacao = 'S'";
                } else if (parent.getSelectedItem().equals("Selecionados")) {
                    selectAtual = selectDefaultValue + " where indicadorBonificacao != 'S'";
                } else if (parent.getSelectedItem().equals("Todos")) {
                    selectAtual = selectDefaultValue + " order by indicadorBonificacao";
                }
                select = selectAtual;
                reloadLocal();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void addButtonSwitchLayout() {
        // Cycles by the base class's visible-row count: null (list) goes to grid, 2 (grid) to
        // fullscreen, and 1 (fullscreen) back to list. Section sizes are recomputed first because
        // the layout methods rebuild the fragment. The icon is updated after the layout method has
        // set the next one.
        filterBar.addButtonSwitchLayout(switchLayoutIcon, v -> {
            if (getCollectionType() == CollectionType.CARDS) {
                if (getNumberOfVisibleRows() == null) {
                    updateSectionsValues(false);
                    aplicarLayoutGrid();
                } else if (getNumberOfVisibleRows() == 2) {
                    updateSectionsValues(false);
                    aplicarLayoutFullScreen();
                } else if (getNumberOfVisibleRows() == 1) {
                    updateSectionsValues(false);
                    aplicarLayoutList();
                }
                filterBar.setSwitchLayoutIcon(switchLayoutIcon);
            }
        });
    }

    private void addTutorialButton() {
        filterBar.addButtonVideoTutorial(v -> {
            Intent intent = new Intent(activity, VideoTutorialActivity.class);
            // Reads the tutorial row for the "carrinho" screen. If no such row exists, this lookup
            // returns null and the getUrl call would fail.
            intent.putExtra("videoURL", Tutorial.get("tela = ?", "carrinho").getUrl());
            startActivity(intent);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        CarrinhoComprasCollectionFragment fragment = this;
        // Re-registered on every resume so the swipe handler always points at this instance.
        setSwipeRefresh(fragment::refreshThis);
    }

    private void refreshThis() {
        // Swipe-to-refresh runs the persister call off the UI thread. On success it reloads the
        // collection, stops the spinner and rebuilds the sections. On failure it only alerts and
        // stops the spinner, leaving the list as it was.
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                JSLEntityPersister er = (JSLEntityPersister) SBApplication.getIocContainer().get("entityPersister");
                er.chamarServcoSete();
            }

            @Override
            public void onUiThread(Exception backgroundException) {
                super.onUiThread(backgroundException);
                if (backgroundException == null) {
                    reloadCollection();
                    stopSwipeAnimator();
                    updateSectionsValues(true);
                } else {
                    alert(R.string.erro_atualizacao_colecao);
                    stopSwipeAnimator();
                }
            }
        });
    }

    @Override
    protected void aoSelecionarAcao(AcaoItem acao, Serializable checkedItemId) {
        // The checked id is the query's column 0, e.g. "123N" or "123S". The last character is the
        // sold/bonus indicator and the rest is the item code.
        String codigoItem = checkedItemId.toString();
        String indicadorBonificacao = codigoItem.substring(codigoItem.length() - 1);
        codigoItem = codigoItem.substring(0, codigoItem.length() - 1);

        // Looked up by Produto_codigo within the current order.
        ItemPedido itemPedido = ItemPedido.get("Produto_codigo = ? and Pedido_codigo = ?", codigoItem,
                carrinhoCompras.getPedido().getCodigo());
        // Bonus rows cannot be edited or removed; the check comes after the lookup, so the item is
        // fetched even when the toast is shown.
        if (indicadorBonificacao.equals("S")) {
            Toast.makeText(activity, "Não é possível editar ou excluir produto bonificado!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (acao == editarProduto) {
            // Makes sure a permission row exists before the dialog starts, since the listeners and
            // the cancel button read and write it. From here on permisao is never set back to
            // null.
            if (permisao == null) {
                permisao = Permisao.get("clienteCodigo = ?", Cliente.getFirst().getCodigo());
                if (permisao == null) {
                    permisao = new Permisao();
                    permisao.setClienteCodigo(Cliente.getFirst().getCodigo());
                    permisao.save(false);
                }
            }
            Dialog acaoDialog = new Dialog(activity, R.style.MaterialDialog);
            View dialogContent = View.inflate(activity, R.layout.dialog_edicao_quantidade, null);
            acaoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            acaoDialog.setCancelable(false);

            // Opens the edit on the cart before any quantity change; the cancel and save paths
            // close it through finalizaEdicaoItem.
            iniciarEdicaoItemPedido(itemPedido);

            ((TextView) dialogContent.findViewById(R.id.txt_produto)).setText(itemPedido.getDescricao());
            ((TextView) dialogContent.findViewById(R.id.txt_codigo)).setText(String.format("Cod: %s EAN: %s", itemPedido.getCodigo(),
                    itemPedido.getCodigo_barras()));
            dialogContent.findViewById(R.id.txt_titulo).setVisibility(View.GONE);

            //REMOVER ESSA QUANTIDADE
            ImageView removerQuantidade = dialogContent.findViewById(R.id.botao_remover_quantidade_item_pedido);
            //ADICIONAR UMA QUANTIDADE
            ImageView adicionarQuantidade = dialogContent.findViewById(R.id.botao_adicionar_quantidade_item_pedido);

            //PEGA O TXT_QUANTIDADE "EDITTEXT"
            EditText txtQuantidade = dialogContent.findViewById(R.id.txt_quantidade);

            //BACKUP para verificacao de cliete sem limite de credito no cancelar
            final int valorBkp = itemPedido.getQuantidade();
            // Backups of the credit flags, restored by cancel. The listeners below may reset both
            // flags to false while the dialog is open.
            final boolean naoExibirDialogBkp = permisao.getNaoExibirDialogLimiteCredito();
            final boolean naoPermitirAdicionarItemBkp = permisao.getNaoPermitirAdicionarItem();

            // Single-element array so the lambdas below can share and overwrite the previous
            // quantity; a plain local would have to be effectively final.
            Integer[] quantidadeAntiga = new Integer[1];
            // Steps down by one sales multiple from the typed value, or from the stored quantity
            // when the field is empty. With multiple 6, a value of 12 becomes 6, then 0; at 0 the
            // button is disabled and a further tap only alerts. Campaign items flag the
            // opportunity screen for a refresh.
            removerQuantidade.setOnClickListener(view -> {
                quantidadeAntiga[0] = 0;
                if (!txtQuantidade.getText().toString().equals("0")) {
                    if (!txtQuantidade.getText().toString().isEmpty()) {
                        quantidadeAntiga[0] = Integer.valueOf(txtQuantidade.getText().toString());
                    } else {
                        quantidadeAntiga[0] = itemPedido.getQuantidade();
                    }
                    Integer quantidadeNova = (quantidadeAntiga[0] - Integer.parseInt(itemPedido.getMultiploVenda()));
                    String quantidadeNovaString = String.valueOf(quantidadeNova);
                    itemPedido.setQuantidade(quantidadeNova);
                    txtQuantidade.setText(quantidadeNovaString);
                    if(itemPedido.getIndicadorCampanha()){
                        appContext.setControleTelaOportunidade(true);
                        appContext.save();
                    }


                    if (itemPedido.getQuantidade() <= 0) {
                        aplicarEstiloDesabilitado(removerQuantidade);
                    } else aplicarEstiloHabilitado(removerQuantidade);
                } else
                    alert("Quantidade 0!");
                // After a decrease, if the client now has credit available, both credit flags are
                // cleared and saved, so later increases show the credit dialog again.
                if (!financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao)) {
                    if (permisao == null) {
                        permisao = Permisao.get("clienteCodigo = ?", Cliente.getFirst().getCodigo());
                        if (permisao == null) {
                            permisao = new Permisao();
                            permisao.setClienteCodigo(Cliente.getFirst().getCodigo());
                            permisao.save(false);
                        }
                    }
                    permisao.setNaoExibirDialogLimiteCredito(false);
                    permisao.setNaoPermitirAdicionarItem(false);
                    permisao.save(false);
                }
            });
            adicionarQuantidade.setOnClickListener(view -> {

                quantidadeAntiga[0] = 0;
                if (!txtQuantidade.getText().toString().isEmpty()) {
                    quantidadeAntiga[0] = Integer.valueOf(txtQuantidade.getText().toString());
                } else {
                    quantidadeAntiga[0] = itemPedido.getQuantidade();
                }

                // Only adds when the current value is already a multiple. E.g. 12 with multiple 6
                // becomes 18. If it is not a multiple, DialogMultiploVenda is shown instead, with
                // the multiple and the stock.
                if (isMultiple(quantidadeAntiga[0], Integer.parseInt(itemPedido.getMultiploVenda()))) {
                    Integer quantidadeNova = (quantidadeAntiga[0] + Integer.valueOf(itemPedido.getMultiploVenda()));
                    String quantidadeNovaString = String.valueOf(quantidadeNova);

                    // The item limit is checked before stock; going over it restores the old text
                    // and leaves the item quantity unchanged.
                    if (quantidadeNova > itemPedido.getQuantidade_limite()) {
                        txtQuantidade.setText(String.valueOf(quantidadeAntiga[0]));
                        alert(R.string.alert_limite_excedido);

                        return;
                    }

                    //QUANTIDADE ATUAL = QUANTIDADE + MULTIPLO
                    //VERIFICA SE A QUANTIDADE ESTA ATENDENDO AO ESTOQUE SE SIM SETA O NOVO VALOR SE NAO AVISA SOBRE FALTA
                    //DE.......
                    if (quantidadeNova <= Integer.valueOf(itemPedido.getEstoque())) {
                        txtQuantidade.setText(quantidadeNovaString);
                        itemPedido.setQuantidade(quantidadeNova);
                        // When the client lacks credit, the credit dialog is shown unless the user
                        // suppressed it. If adding is forbidden, the listener returns before the
                        // campaign flag and the button styling are updated.
                        if (financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao)) {
                            if (permisao == null || !permisao.getNaoExibirDialogLimiteCredito()) {
                                financeiro.dialogLimiteCredito(carrinhoCompras, itemPedido, txtQuantidade, quantidadeAntiga[0]);
                            }
                            if (permisao != null && permisao.getNaoPermitirAdicionarItem())
                                return;
                        }
                        if(itemPedido.getIndicadorCampanha()){
                            appContext.setControleTelaOportunidade(true);
                            appContext.save(false);
                        }

                    } else {
                        txtQuantidade.setText(String.valueOf(quantidadeAntiga[0]));
                        produto.setCodigo(itemPedido.getCodigo());
                        DialogEstoqueInsuficiente dialog = new DialogEstoqueInsuficiente(activity, produto);
                        dialog.create();

                        // With no stock, a previous quantity of 0 just returns. Otherwise the
                        // stored quantity is set back to the previous value, which it already
                        // held.
                        if (quantidadeAntiga[0] == 0)
                            return;
                        itemPedido.setQuantidade(quantidadeAntiga[0]);

                    }
                } else {
                    DialogMultiploVenda dialog = new DialogMultiploVenda();
                    dialog.create(activity, txtQuantidade, Integer.parseInt(itemPedido.getMultiploVenda()), Integer.parseInt(itemPedido.getEstoque()));
                }

                if (itemPedido.getQuantidade() <= 0) {
                    aplicarEstiloDesabilitado(removerQuantidade);
                } else aplicarEstiloHabilitado(removerQuantidade);
            });

            // Validates a typed value when the field loses focus. An empty field alerts and counts
            // as 0. Because 0 is a multiple of any nonzero multiple, that value is then applied as
            // the new quantity.
            txtQuantidade.setOnFocusChangeListener((view, b) -> {
                if (!b) {
                    quantidadeAntiga[0] = 0;
                    Integer quantidadeInserida = 0;
                    if (txtQuantidade.getText() != null && !txtQuantidade.getText().toString().isEmpty()) {
                        quantidadeAntiga[0] = itemPedido.getQuantidade();
                        quantidadeInserida = Integer.valueOf(txtQuantidade.getText().toString());
                    } else {
                        alert("Campo Vazio!");
                    }
                    // Starts the cart edit again on each focus loss; iniciarEdicaoItemPedido
                    // swallows and prints any exception it gets.
                    iniciarEdicaoItemPedido(itemPedido);

                    // A zero sales multiple would make isMultiple throw ArithmeticException, here
                    // and in the other quantity handlers.
                    if (isMultiple(quantidadeInserida, Integer.valueOf(itemPedido.getMultiploVenda()))) {
                        quantidadeAntiga[0] = itemPedido.getQuantidade();
                        itemPedido.setQuantidade(quantidadeInserida);
                        if (quantidadeInserida <= Integer.valueOf(itemPedido.getEstoque())) {
                            txtQuantidade.setText(String.valueOf(quantidadeInserida));
                            itemPedido.setQuantidade(quantidadeInserida);
                            if (financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao)) {
                                if (permisao == null || !permisao.getNaoExibirDialogLimiteCredito()) {
                                    financeiro.dialogLimiteCredito(carrinhoCompras, itemPedido, txtQuantidade, quantidadeAntiga[0]);
                                }
                                if (permisao != null && permisao.getNaoPermitirAdicionarItem())
                                    return;
                            }
                        } else {
                            txtQuantidade.setText(String.valueOf(quantidadeAntiga[0]));
                            produto.setCodigo(itemPedido.getCodigo());
                            DialogEstoqueInsuficiente dialog = new DialogEstoqueInsuficiente(activity, produto);
                            dialog.create();

                            if (quantidadeAntiga[0] == 0)
                                return;
                            itemPedido.setQuantidade(quantidadeAntiga[0]);
                        }
                        // Typing 0 takes the item out of the sold group, so section sizes are
                        // recounted and the list rebuilt right away.
                        if (quantidadeInserida == 0) {
                            updateSectionsValues(true);
                        }
                        txtQuantidade.setText(String.valueOf(quantidadeInserida));
                    } else {
                        DialogMultiploVenda dialog = new DialogMultiploVenda();
                        // The stock here comes from itemPedido.
                        dialog.create(activity, txtQuantidade, Integer.parseInt(itemPedido.getMultiploVenda()), Integer.parseInt(itemPedido.getEstoque()));
                    }
                    if(itemPedido.getIndicadorCampanha()){
                        appContext.setControleTelaOportunidade(true);
                        appContext.save(false);
                    }
                }
            });
            ((EditText) dialogContent.findViewById(R.id.txt_quantidade)).setText(String.valueOf(itemPedido.getQuantidade()));

            Button salvar = dialogContent.findViewById(R.id.btn_salvar);
            // Save repeats the focus-loss checks because the field may still have focus when Save
            // is tapped. It returns without saving when stock is exceeded or adding is forbidden.
            // Otherwise it persists through btnSalvarTask.
            salvar.setOnClickListener(view -> {
                quantidadeAntiga[0] = 0;
                Integer quantidadeInserida = 0;
                if (txtQuantidade.getText() != null && !txtQuantidade.getText().toString().isEmpty()) {
                    quantidadeAntiga[0] = itemPedido.getQuantidade();
                    quantidadeInserida = Integer.valueOf(txtQuantidade.getText().toString());
                } else {
                    alert("Campo Vazio!");

                }
                if (isMultiple(quantidadeInserida, Integer.valueOf(itemPedido.getMultiploVenda()))) {

                    quantidadeAntiga[0] = itemPedido.getQuantidade();
                    itemPedido.setQuantidade(quantidadeInserida);
                    // Over stock, e.g. typing 30 with estoque 24, restores the previous value,
                    // shows the stock dialog and returns without saving. The dialog stays open for
                    // another try.
                    if (quantidadeInserida > Integer.valueOf(itemPedido.getEstoque())) {
                        txtQuantidade.setText(String.valueOf(quantidadeAntiga[0]));
                        produto.setCodigo(itemPedido.getCodigo());
                        DialogEstoqueInsuficiente dialog = new DialogEstoqueInsuficiente(activity, produto);
                        dialog.create();

                        if (quantidadeAntiga[0] == 0)
                            return;
                        itemPedido.setQuantidade(quantidadeAntiga[0]);
                        return;
                    } else {
                        txtQuantidade.setText(String.valueOf(quantidadeInserida));
                        itemPedido.setQuantidade(quantidadeInserida);
                    }
                    if (financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao)) {
                        if (permisao == null || !permisao.getNaoExibirDialogLimiteCredito()) {
                            financeiro.dialogLimiteCredito(carrinhoCompras, itemPedido, txtQuantidade, quantidadeAntiga[0]);

                        }
                        if (permisao != null && permisao.getNaoPermitirAdicionarItem())
                            return;
                    }
                    txtQuantidade.setText(String.valueOf(quantidadeInserida));
                    btnSalvarTask(acaoDialog, itemPedido);
                } else {
                    DialogMultiploVenda dialog = new DialogMultiploVenda();
                    // For a non-multiple value, saving is deferred until the multiple dialog
                    // closes. The save then uses whatever the text field holds at that moment.
                    dialog.setOnDismiss(dialogInterface -> {
                        itemPedido.setQuantidade(Integer.valueOf(txtQuantidade.getText().toString()));
                        btnSalvarTask(acaoDialog, itemPedido);
                    });
                    dialog.create(activity, txtQuantidade, Integer.parseInt(itemPedido.getMultiploVenda()), Integer.parseInt(itemPedido.getEstoque()));

                }
                // Updated on every Save tap, including those where saving was deferred, so
                // carregarBarraFiltros will not see this change as a new total.
                totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();
            });
            //Logica Para cancelar e preciso colocar a quantidade antiga com o itenPedido
            //depois retornar clinete ao estado antes da manipulacao dos itens
            Button cancelar = dialogContent.findViewById(R.id.btn_cancel);
            // Cancel restores the quantity and credit flags taken when the dialog opened and
            // closes the cart edit, then recomputes credit. Errors are only printed, so the dialog
            // is always dismissed.
            cancelar.setOnClickListener(view -> {

                try {
                    itemPedido.setQuantidade(valorBkp);
                    finalizaEdicaoItem(itemPedido);
                    permisao.setNaoExibirDialogLimiteCredito(naoExibirDialogBkp);
                    permisao.setNaoPermitirAdicionarItem(naoPermitirAdicionarItemBkp);
                    permisao.save(false);
                    financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                acaoDialog.dismiss();
            });

            acaoDialog.setContentView(dialogContent);
            acaoDialog.show();
        }
        // Deletion asks for confirmation once. Campaign items need a second confirmation and go
        // through excluirProdutoDeOferta, which also flags the opportunity screen. A zero sold
        // quantity means the item exists only as a bonus, so it is refused.
        if (acao == removerProduto) {
            confirm(R.string.confirm_exclusao_item_pedido, (dialog, which) -> {
                if(itemPedido.getIndicadorCampanha()){
                    confirm(R.string.confirm_exclusao_item_campanha, (dialog1, which1) -> {
                        if (itemPedido.getQuantidade() != 0)
                            excluirProdutoDeOferta(itemPedido);
                        else{
                            alert("Produto Bonificado não pode ser excluido.");
                        }
                    });
                }else {
                    if (itemPedido.getQuantidade() != 0)
                        excluirItemPedido(itemPedido);
                    else {
                        alert("Produto Bonificado não pode ser excluido.");
                    }
                }
            });
        }
    }

    /**
     * Deletion sets the sold quantity to 0 and saves through the normal edit cycle, so the row
     * drops out of the query's 'N' half. Any bonus row for the item stays.
     */
    private void excluirItemPedido(ItemPedido itemPedido) {
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                iniciarEdicaoItemPedido(itemPedido);
                itemPedido.setQuantidade(0);
                itemPedido.setQuantidade_editada(true);
                finalizaEdicaoItem(itemPedido);
            }

            @Override
            public void onUiThread(Exception backgroundException) {
                super.onUiThread(backgroundException);
                // On success the sections are recounted and the stored total refreshed. If the
                // client has credit again, the suppression flags are cleared so the credit dialog
                // can reappear.
                if (backgroundException == null) {
                    updateSectionsValues(true);
                    reloadCollection();
                    totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();
                    if (!financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao)) {
                        if (permisao == null) {
                            permisao = Permisao.get("clienteCodigo = ?", Cliente.getFirst().getCodigo());
                            if (permisao == null) {
                                permisao = new Permisao();
                                permisao.setClienteCodigo(Cliente.getFirst().getCodigo());

                            }
                        }
                        permisao.setNaoExibirDialogLimiteCredito(false);
                        permisao.setNaoPermitirAdicionarItem(false);
                        permisao.save(false);
                    }
                } else {
                    // Failures are reported with class and method names, then the user can retry
                    // the same deletion or go to menu entry 3. Every exception type ends in the
                    // same prompt.
                    Bundle args = new Bundle();
                    args.putString("class", "CarrinhoComprasCollection");
                    args.putString("method", "excluirItemPedido");
                    args.putString("messege", backgroundException.getMessage());
                    new ReportError().send(activity, args);

                    backgroundException.printStackTrace();
                    if (backgroundException instanceof TimeoutException || backgroundException instanceof SocketTimeoutException ||
                            backgroundException instanceof UnknownHostException || backgroundException instanceof RuntimeException) {
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> {
                            excluirItemPedido(itemPedido);
                        }, (dialog, which) -> {
                            ((MainActivityMenu) activity).gotoMenu(3);
                        });
                    } else {
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> {
                            excluirItemPedido(itemPedido);
                        }, (dialog, which) -> {
                            ((MainActivityMenu) activity).gotoMenu(3);
                        });
                    }
                }
            }
        });
    }

    /**
     * Same as excluirItemPedido, but also sets the opportunity screen flag inside the background
     * step, so it is saved only when the deletion itself succeeded.
     */
    private void excluirProdutoDeOferta(ItemPedido itemPedido) {
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                iniciarEdicaoItemPedido(itemPedido);
                itemPedido.setQuantidade(0);
                itemPedido.setQuantidade_editada(true);
                finalizaEdicaoItem(itemPedido);
                appContext.setControleTelaOportunidade(true);
                appContext.save(false);
            }

            @Override
            public void onUiThread(Exception backgroundException) {
                super.onUiThread(backgroundException);
                if (backgroundException == null) {
                    updateSectionsValues(true);
                    reloadCollection();
                    totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();
                    if (!financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao)) {
                        if (permisao == null) {
                            permisao = Permisao.get("clienteCodigo = ?", Cliente.getFirst().getCodigo());
                            if (permisao == null) {
                                permisao = new Permisao();
                                permisao.setClienteCodigo(Cliente.getFirst().getCodigo());
                                permisao.save(false);
                            }
                        }
                        permisao.setNaoExibirDialogLimiteCredito(false);
                        permisao.setNaoPermitirAdicionarItem(false);
                        permisao.save(false);
                    }
                } else {
                    Bundle args = new Bundle();
                    args.putString("class", "CarrinhoComprasCollection");
                    args.putString("method", "excluirProdutoDeOferta");
                    args.putString("messege", backgroundException.getMessage());
                    new ReportError().send(activity, args);

                    backgroundException.printStackTrace();
                    if (backgroundException instanceof TimeoutException || backgroundException instanceof SocketTimeoutException ||
                            backgroundException instanceof UnknownHostException || backgroundException instanceof RuntimeException) {
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> {
                            excluirProdutoDeOferta(itemPedido);
                        }, (dialog, which) -> {
                            ((MainActivityMenu) activity).gotoMenu(3);
                        });
                    } else {
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> {
                            excluirProdutoDeOferta(itemPedido);
                        }, (dialog, which) -> {
                            ((MainActivityMenu) activity).gotoMenu(3);
                        });
                    }
                }
            }
        });
    }

    /**
     * Logs an add_to_cart analytics event with the item's sale price and quantity. Value is price
     * times quantity, e.g. 2.5 times 6 gives 15.0.
     */
    private void sendLog(ItemPedido produto) {
        Bundle bundle = new Bundle();
        bundle.putString("currency", "BRL");
        bundle.putString("item_category", "carrinho");
        bundle.putString("item_id", produto.getCodigo());
        bundle.putString("item_name", produto.getDescricao());
        bundle.putDouble("price", produto.getPreco_unitario_venda());
        bundle.putLong("quantity", (long) produto.getQuantidade());
        bundle.putDouble("value", (produto.getPreco_unitario_venda() * ((double) produto.getQuantidade())));
        ((MainActivityMenu) activity).analyticsLogEvent("add_to_cart", bundle);
    }

    /**
     * Logs first, then saves. onUiThread does not check the background exception and does not call
     * super, so a logging failure never blocks the save.
     */
    private void btnSalvarTask(Dialog acaoDialog, ItemPedido itemPedido) {
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                sendLog(itemPedido);
            }

            @Override
            public void onUiThread(Exception backgroundException) {
                enviarPedidoTask(acaoDialog, itemPedido);
            }
        });
    }

    /**
     * Marks the quantity as edited and closes the cart edit in the background. The dialog is
     * dismissed only on success, so a failed save keeps the user's input until they choose retry
     * or menu.
     */
    private void enviarPedidoTask(Dialog acaoDialog, ItemPedido itemPedido) {
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                itemPedido.setQuantidade_editada(true);
                finalizaEdicaoItem(itemPedido);
            }

            @Override
            public void onUiThread(Exception backgroundException) {
                super.onUiThread(backgroundException);
                if (backgroundException == null) {
                    reloadCollection();
                    acaoDialog.dismiss();
                    updateSectionsValues(true);
                } else {
                    Bundle args = new Bundle();
                    args.putString("class", "CarrinhoComprasCollection");
                    args.putString("method", "btnSalvarTask");
                    args.putString("messege", backgroundException.getMessage());
                    new ReportError().send(activity, args);

                    backgroundException.printStackTrace();
                    if (backgroundException instanceof TimeoutException || backgroundException instanceof SocketTimeoutException ||
                            backgroundException instanceof UnknownHostException || backgroundException instanceof RuntimeException) {
                        // Retry restarts from btnSalvarTask, so the analytics event is logged
                        // again on each attempt.
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> {
                            acaoDialog.dismiss();
                            btnSalvarTask(acaoDialog, itemPedido);
                        }, (dialog, which) -> {
                            acaoDialog.dismiss();
                            ((MainActivityMenu) activity).gotoMenu(3);
                        });
                    } else {
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> {
                            acaoDialog.dismiss();
                            btnSalvarTask(acaoDialog, itemPedido);
                        }, (dialog, which) -> {
                            acaoDialog.dismiss();
                            ((MainActivityMenu) activity).gotoMenu(3);
                        });
                    }
                }
            }
        });
    }

    /**
     * List layout: one column, no visible-row count, span look off; the null row count is what the
     * switch button reads as "list".
     */
    private void aplicarLayoutList() {
        Log.d(LOG, "--- LIST");

        setCollectionType(CollectionType.CARDS);
        setItemResLayout(R.layout.carrinho_item_card_list);
        atualCardLayout = CardLayout.LIST;
        setNumberOfColumns(1);
        setNumberOfVisibleRows(null);
        switchLayoutIcon = R.drawable.ic_layout_grid;
        setAdjustCardSize(false);
        setUseSpanLook(false);
        // The scale type is set after rebuildFragment in each layout method; keep this order when
        // changing these methods.
        rebuildFragment();
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Grid layout: two columns with two visible rows; the row count 2 is what the switch button
     * and onItemRendering read as "grid".
     */
    private void aplicarLayoutGrid() {
        Log.d(LOG, "--- GRID");

        setItemResLayout(R.layout.carrinho_item_card_grid);
        setCollectionType(CollectionType.CARDS);
        atualCardLayout = CardLayout.GRID;
        setNumberOfColumns(2);
        setNumberOfVisibleRows(2);
        switchLayoutIcon = R.drawable.ic_layout_fullscreen;
        setAdjustCardSize(false);
        setUseSpanLook(true);
        rebuildFragment();
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Fullscreen layout: one card per screen with adjusted card size and CENTER_INSIDE so the
     * whole image shows; row count 1 marks this mode.
     */
    private void aplicarLayoutFullScreen() {
        Log.d(LOG, "--- FULL SCREEN");

        setItemResLayout(R.layout.carrinho_item_card_fullscreen);
        setCollectionType(CollectionType.CARDS);
        atualCardLayout = CardLayout.FULLSCREEN;
        setNumberOfColumns(1);
        setNumberOfVisibleRows(1);
        switchLayoutIcon = R.drawable.ic_layout_list;
        setAdjustCardSize(true);
        setUseSpanLook(false);
        rebuildFragment();
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void afterItemRender(CollectionItemHolder holder, Context context, Cursor cursor) {
        super.afterItemRender(holder, context, cursor);
    }

    @Override
    public void onItemViewDattachFromWindow(CollectionItemHolder holder) {

    }

    @Override
    public void afterLoadRecyclerView(RecyclerView recyclerView, CursorCollectionAdapter adapter) {
        super.afterLoadRecyclerView(recyclerView, adapter);
    }

    @Override
    protected void afterCollectionLoaded() {
        super.afterCollectionLoaded();
        // Runs the filter bar setup once after loading when the fragment was opened for a
        // duplicated order or from a storyboard intent, and only while tab 3 is selected. The
        // markers are removed first so later reloads do not repeat it.
        if (((getArguments() != null && getArguments().containsKey("duplicacao") && getArguments().getBoolean("duplicacao")) || activity.getIntent().getExtras() != null &&
                activity.getIntent().getExtras().containsKey("storyboard")) && Objects.requireNonNull(((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3)).isSelected()) {
            if (getArguments() != null) getArguments().remove("duplicacao");
            activity.getIntent().removeExtra("storyboard");
            carregarBarraFiltros();
        }
    }

    @Override
    public void onItemRendering(CollectionItemHolder holder, Context context, Cursor cursor) {
        // Strips the N/S suffix from column 0 and looks the item up by its codigo.
        // aoSelecionarAcao instead matches the same text against Produto_codigo.
        String codigoItem = cursor.getString(0);
        codigoItem = codigoItem.substring(0, codigoItem.length() - 1);
        ItemPedido itemPedido = ItemPedido.get("codigo=? and Pedido_codigo=?",
                codigoItem, carrinhoCompras.getPedido().getCodigo());
        LinearLayout llBonificacao = holder.itemView.findViewById(R.id.llBonificacao);
        TextView tituloTextView = holder.itemView.findViewById(R.id.titulo);
        TextView descricaoTextView = holder.itemView.findViewById(R.id.descricao);
        TextView precoUnitarioVenda = holder.itemView.findViewById(R.id.preco_unitario_venda);
        TextView precoBase = holder.itemView.findViewById(R.id.quantidade_total_item);
        TextView quantidadeItens = holder.itemView.findViewById(R.id.txt_carrinho_quantidade);
        TextView txtBonificado = holder.itemView.findViewById(R.id.txt_carrinho_boni);
        TextView precoTotalItemTextView = holder.itemView.findViewById(R.id.preco_total_item);
        View viewVoid = holder.itemView.findViewById(R.id.view_void);
        TextView textView = holder.itemView.findViewById(R.id.collection_item_maintext);
        // Holders are reused, so every text and visibility touched below is reset first to avoid
        // showing another row's values.
        textView.setText("");

        ImageView seloBonificacao = holder.itemView.findViewById(R.id.imgBonificacao);
        seloBonificacao.setVisibility(View.GONE);

        ImageView imgBonificacao = holder.itemView.findViewById(R.id.imageViewBonificacaoCarrinho);
        imgBonificacao.setVisibility(View.GONE);
        // The bonus icon needs both a positive bonus quantity and an 'S' row; a sold row of an
        // item that also has a bonus does not show it.
        if (cursor.getString(cursor.getColumnIndex("quantidadeBonificado")) != null &&
                cursor.getInt(cursor.getColumnIndex("quantidadeBonificado")) > 0 &&
                cursor.getString(cursor.getColumnIndex("indicadorBonificacao")).equals("S")) {
            imgBonificacao.setVisibility(View.VISIBLE);
        }

        precoUnitarioVenda.setVisibility(View.VISIBLE);

        tituloTextView.setText("");
        descricaoTextView.setText("");
        precoUnitarioVenda.setText("");
        precoBase.setText("");
        quantidadeItens.setText("");
        txtBonificado.setText("");
        precoTotalItemTextView.setText("");

        // The spacer shows at the last sold index and at the first bonus index set by
        // updateSectionsValues, except at the first bonus row when there is more than one bonus
        // item. E.g. 3 sold and 1 bonus shows it at positions 2 and 3; with 2 bonus items only at
        // position 2.
        if ((getUltimoItemSelecionadoImpar() >= 0 && getUltimoItemSelecionadoImpar() == getPosition()) ||
                (getPrimeiroItemBonificadoImpar() >= 0 && getPrimeiroItemBonificadoImpar() == getPosition())) {
            if ((getPrimeiroItemBonificadoImpar() == getPosition() && getItensBonificadosSize() > 1)) {
                viewVoid.setVisibility(View.GONE);
            } else viewVoid.setVisibility(View.VISIBLE);
        } else viewVoid.setVisibility(View.GONE);

        TextView section = holder.itemView.findViewById(R.id.section_name);
        TextView totalPedido = holder.itemView.findViewById(R.id.total);
        holder.itemView.findViewById(R.id.categoreDivider).setVisibility(View.GONE);
        // Position 0 carries the group header. A sold first row shows "selecionados" plus the
        // order total, except in grid. A bonus first row means there are no sold items, so it
        // shows the bonus header and records that the divider must be hidden.
        if (cursor.getPosition() == 0) {
            if (!cursor.getString(cursor.getColumnIndex("indicadorBonificacao")).equals("S")) {
                section.setVisibility(View.VISIBLE);
                if (atualCardLayout != CardLayout.GRID) {
                    totalPedido.setVisibility(View.VISIBLE);
                    totalPedido.setText(String.format(getString(R.string.total_itenscarrinho), carrinhoCompras.getPedido().getPreco_total_pedido()));
                } else {
                    totalPedido.setVisibility(View.GONE);
                }
                section.setText(R.string.selecionados);
                removerDivider = false;
            } else {
                totalPedido.setVisibility(View.GONE);
                section.setVisibility(View.VISIBLE);
                section.setText(R.string.bonificacao);
                removerDivider = true;
            }
        } else {
            section.setVisibility(View.GONE);
            totalPedido.setVisibility(View.GONE);
        }
        // In grid the second card sits beside the first, so the total moves to position 1 with an
        // empty header text, keeping both columns' headers aligned.
        if (atualCardLayout == CardLayout.GRID && cursor.getPosition() == 1 && !cursor.getString(cursor.getColumnIndex("indicadorBonificacao")).equals("S")) {
            section.setVisibility(View.VISIBLE);
            totalPedido.setVisibility(View.VISIBLE);
            totalPedido.setText(String.format(getString(R.string.total_itenscarrinho), carrinhoCompras.getPedido().getPreco_total_pedido()));
            section.setText("");
        }
        tituloTextView.setText(cursor.getString(2));
        descricaoTextView.setText(String.format("EAN: %s", cursor.getString(1)));
        // Both price texts use fixed prefixes whose lengths the comparison further down relies on:
        // "De R$: " is 7 characters and "Por: R$ " is 8.
        precoUnitarioVenda.setText(String.format("De R$: %s", Financier.round2Places(itemPedido.getPreco_unitario_caixa()).toString()));
        // The discount percentage is appended only when desconto_maximo parses to a value above
        // zero.
        if (itemPedido.getDesconto_maximo() != null && Double.valueOf(itemPedido.getDesconto_maximo()) > 0) {
            precoBase.setText(String.format("Por: R$ %s (%s %%)", Financier.round2Places(itemPedido.getPreco_unitario_venda()).toString(), itemPedido.getDesconto_maximo()));
        } else {
            precoBase.setText(String.format("Por: R$ %s", Financier.round2Places(itemPedido.getPreco_unitario_venda()).toString()));
        }
        if (cursor.getString(cursor.getColumnIndex("indicadorBonificacao")).equals("S")) {
            quantidadeItens.setText(String.format("Quantidade: %s", String.valueOf(itemPedido.getQuantidadeBonificado())).
                    concat(" " + itemPedido.getUnidade()));
        } else {
            quantidadeItens.setText(String.format("Quantidade: %s %s", itemPedido.getQuantidade(), itemPedido.getUnidade()));
        }
        if (itemPedido.getQuantidadeBonificado() != 0 && cursor.getString(cursor.getColumnIndex("indicadorBonificacao")).equals("S")) {
            txtBonificado.setText(R.string.bonificacao);
        }
        // A bonus row's total uses the box unit price times the bonus quantity, e.g. 3 times 4.5
        // gives 13.5. A sold row uses the sale price times the sold quantity.
        if (cursor.getString(cursor.getColumnIndex("indicadorBonificacao")).equals("S")) {
            precoTotalItemTextView.setText(String.format("Total: R$ %s", String.valueOf(
                    Financier.round2dUsingDecimalFormat(itemPedido.getQuantidadeBonificado() * itemPedido.getPreco_unitario_caixa()))));
        } else {
            precoTotalItemTextView.setText(String.format("Total: R$ %s", String.valueOf(
                    Financier.round2dUsingDecimalFormat(itemPedido.getQuantidade() * itemPedido.getPreco_unitario_venda()))));
        }
        String imageURL;
        // Fullscreen prefers the first gallery URL (column 12) when present; other layouts and
        // items without a gallery use the first URL of column 7.
        if (atualCardLayout == CardLayout.FULLSCREEN && cursor.getString(12) != null) {
            imageURL = cursor.getString(12).split(",")[0];
        } else {
            imageURL = cursor.getString(7).split(",")[0];
        }

        // An empty URL is swapped for a fixed placeholder address because GlideUrl rejects empty
        // strings. The request carries the FTP authentication headers from the entity loader.
        Glide.with(CarrinhoComprasCollectionFragment.this)
                .load(new GlideUrl(imageURL.equals("") ? "http://erro.erro" : imageURL, ((JSLEntityLoader) SBApplication.getIocContainer().get("entityLoader")).autenticarFtp())).apply(myOptions)
                .into(holder.mainImage);

        // Cuts the 7- and 8-character prefixes and compares the remaining amounts. When they
        // match, there is no discount to show, so the "De" price is hidden and "Por:" is
        // relabelled "Preço: ". A percentage suffix makes the texts differ, so discounted items
        // keep both prices.
        if (precoUnitarioVenda.getText().toString().substring(7, precoUnitarioVenda.getText().toString().length()).
                equals(precoBase.getText().toString().substring(8, precoBase.getText().toString().length()))) {
            precoUnitarioVenda.setVisibility(View.GONE);
            precoBase.setText(precoBase.getText().toString().replace("Por:", "Preço: "));
        }

        // Bonus rows override the price area to show only the box price as "Preço:" and show the
        // seal.
        if (cursor.getString(cursor.getColumnIndex("indicadorBonificacao")).equals("S")) {
            totalPedido.setVisibility(View.GONE);
            // The first bonus row sits at position itensSelecionados, because sold rows come
            // first. It gets the bonus header, plus a divider unless it is also row 0. Under the
            // Bonificação filter the positions start at 0, so this match depends on the counts.
            if (getItensBonificadosSize() >= 1 && getItensSelecionadosSize() == getPosition()) {
                section.setVisibility(View.VISIBLE);
                if (removerDivider)
                    holder.itemView.findViewById(R.id.categoreDivider).setVisibility(View.GONE);
                else
                    holder.itemView.findViewById(R.id.categoreDivider).setVisibility(View.VISIBLE);
                section.setText(R.string.bonificacao);
            } else if (atualCardLayout == CardLayout.GRID && getItensBonificadosSize() >= 2 && getItensSelecionadosSize() + 1 == getPosition()) {
                holder.itemView.findViewById(R.id.categoreDivider).setVisibility(View.VISIBLE);
                section.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.findViewById(R.id.categoreDivider).setVisibility(View.GONE);
                if (getPosition() != 0)
                    section.setVisibility(View.GONE);
            }
            precoUnitarioVenda.setVisibility(View.GONE);
            precoBase.setText(String.format("Por: R$ %s", Financier.round2Places(itemPedido.getPreco_unitario_caixa()).toString()));
            precoBase.setText(precoBase.getText().toString().
                    replace("Por:", "Preço: "));
            seloBonificacao.setVisibility(View.VISIBLE);
            // llBonificacao is only changed in grid or fullscreen: shown for bonus rows and hidden
            // for sold rows. In list mode it is left as the layout inflates it.
            if (getNumberOfVisibleRows() == null || (getNumberOfVisibleRows() != 2 && getNumberOfVisibleRows() != 1)) {
            } else {
                llBonificacao.setVisibility(View.VISIBLE);
            }
        } else {
            if (getNumberOfVisibleRows() == null || (getNumberOfVisibleRows() != 2 && getNumberOfVisibleRows() != 1)) {

            } else {
                llBonificacao.setVisibility(View.GONE);
            }
        }
        // Listeners are set on every bind so a recycled holder always opens the item it now shows.
        holder.mainImage.setOnClickListener(view -> chamarVisualisadorProduto(itemPedido));
        tituloTextView.setOnClickListener(view -> chamarDialogDetalhesProduto(itemPedido));
    }

    private void chamarDialogDetalhesProduto(ItemPedido produto) {
        DialogDetalhesProduto detalhesProduto = new DialogDetalhesProduto(activity);
        detalhesProduto.create(produto.getCodigo(), produto.getDescricao());
    }

    /**
     * A null item is reported and offered a retry or a way back to menu entry 3. The retry passes
     * the same null item again, so it ends in the same prompt.
     */
    private void chamarVisualisadorProduto(ItemPedido produto) {
        if (produto != null) {
            DialogVisualizadorProduto visualizadorProduto = new DialogVisualizadorProduto(activity);
            // The gallery string holds comma-separated URLs; every part is handed to the viewer.
            visualizadorProduto.create(produto.getDescricao(), produto.getGaleria_url_medio().split(","));
        } else {
            Bundle args = new Bundle();
            args.putString("class", "CarrinhoComprasCollection");
            args.putString("method", "chamarVisualisadorProduto");
            args.putString("messege", "produto == null");
            new ReportError().send(activity, args);

            confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> {
                chamarVisualisadorProduto(produto);
            }, (dialog, which) -> {
                ((MainActivityMenu) activity).gotoMenu(3);
            });
        }
    }

    /**
     * Load failures are reported, then the user can reload or go to menu entry 3.
     */
    @Override
    protected void onLoadCollectionException(Exception e) {
        super.onLoadCollectionException(e);
        Bundle args = new Bundle();
        args.putString("class", "CarrinhoComprasCollection");
        args.putString("method", "onLoadCollectionException");
        args.putString("messege", e.getMessage());
        new ReportError().send(activity, args);

        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> {
            reloadCollection();
        }, (dialog, which) -> {
            ((MainActivityMenu) activity).gotoMenu(3);
        });
    }

    @Override
    public boolean afterOnbackPressed() {
        // Returns the opposite of the base class's answer.
        return !super.afterOnbackPressed();
    }

    @Override
    public void onBackPressed() {
        // Switches the parent tab host to tab 4 before the default back handling runs.
        if(getParentFragment() != null)
            ((BaseTabHostFragment)getParentFragment()).selectTab(4);
        super.onBackPressed();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Everything here runs only when tab 3, the cart, is selected: the filter bar is rebuilt,
        // events are listened to and the "carrinho" question dialog is shown.
        if (Objects.requireNonNull(((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3)).isSelected()) {
            carregarBarraFiltros();
            SBApplication.registerEventListener(this);
            new DialogPergunta(activity, activity).criarDialogPergunta("carrinho");
        }
    }

    /**
     * Exceptions are printed and swallowed, so callers continue even when the cart could not start
     * the edit.
     */
    private void iniciarEdicaoItemPedido(ItemPedido itemPedido) {
        try {
            carrinhoCompras.iniciarEdicaoItemPedido(itemPedido);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike iniciarEdicaoItemPedido, failures propagate, letting the background tasks reach their
     * error branches.
     */
    private void finalizaEdicaoItem(ItemPedido itemPedido) throws Exception {
        carrinhoCompras.finalizarEdicaoItemPedido(itemPedido);
    }

    public void setCarrinhoCompras(CarrinhoCompras carrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras;
    }

    /**
     * True when valor is a whole multiple, e.g. 18 with 6. Zero counts as a multiple; a zero
     * multiplo throws ArithmeticException.
     */
    private boolean isMultiple(int valor, int multiplo) {
        return (valor % multiplo) == 0;
    }

    private void aplicarEstiloHabilitado(ImageView imageView) {
        imageView.setClickable(true);
        imageView.setEnabled(true);
        imageView.setColorFilter(getResources().getColor(R.color.black));
    }

    private void aplicarEstiloDesabilitado(ImageView imageView) {
        imageView.setClickable(false);
        imageView.setEnabled(false);
        imageView.setColorFilter(Color.GRAY);
    }

    @Override
    public void handleEvent(AppEvent event, Bundle args, Object... extra) {
        super.handleEvent(event, args, extra);
        // Only reacts while the activity title is "Carrinho" and the event source is RELOAD_LOCAL.
        // It stores the aviseme flag on the scratch product used by the stock dialog.
        if (activity.getTitle().toString().equals("Carrinho")) {
            if (event.getSource() != null) {
                if (event.getSource().equals(EventDescription.RELOAD_LOCAL)) {
                    produto.setAvisame(args.getBoolean("aviseme"));
                }
            }
        }
    }
}
