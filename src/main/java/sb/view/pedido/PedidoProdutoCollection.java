/*
 * Shows the product catalogue for the order being built, as a list, a two-column grid or
 * full-screen cards, and lets the user change the quantity of each product in the shared cart
 * (carrinhoCompras). onInit reads the intent extras and fragment arguments to choose one of three
 * modes: a subgroup listing, a campaign product listing or a text search. getSelect and
 * beforeLoadCollection build the SQL that joins produto with the order's ItemPedido rows, and
 * onItemRendering binds each cursor row to a card. The plus button, the minus button and the
 * quantity field's focus-loss listener all check sale multiples, stock, the item limit, the
 * payment condition and credit, then save the item and post enviarItemRunnable with a one-second
 * delay, so a burst of edits ends in a single sendLog and enviarPedidoTask upload. The fields
 * quantidadeEssencialAtual and tipoCampanha are shared by those handlers and track how far the
 * cart is from the active campaign's target.
 */
package sb.view.pedido;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.business.pedido.support.Financier;
import sb.core.foundation.AppEvent;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.BaseCollectionFragment;
import sb.core.view.Filtro;
import sb.core.view.util.CollectionItemHolder;
import sb.custom.JSLEntityLoader;
import sb.custom.behavior.EnviarItemPedidoBehavior;
import sb.enums.EventDescription;
import sb.enums.LayoutType;
import sb.model.AppContext;
import sb.model.CampanhaAtivada;
import sb.model.Cliente;
import sb.model.Enable;
import sb.model.ItemPedido;
import sb.model.Permisao;
import sb.model.Preco_escalonado;
import sb.model.Produto;
import sb.model.SubGrupo;
import sb.model.Tutorial;
import sb.utils.FilterBar;
import sb.utils.Financeiro;
import sb.utils.ReportError;
import sb.utils.TextViewUtils;
import sb.view.VideoTutorialActivity;
import sb.view.custom.JSLSearchView;
import sb.view.dialogs.DialogEstoqueInsuficiente;
import sb.view.dialogs.DialogMultiploVenda;
import sb.view.dialogs.DialogSugestaoProduto;
import sb.view.menu.MainActivityMenu;
import sb.view.pedido.tabs.OportunidadeControllerFragment;

/*****
 *****  Lista os produtos do pedido, com busca, filtros e produtos de campanha.
 *****/
public class PedidoProdutoCollection extends ProdutoBaseCollection {

    /**
     * Set to true when the arguments carry a campaign product list, and cleared as soon as a text
     * search runs. onDestroyView and carregarBarraFiltros read it to decide whether the activity's
     * title bar container should be shown or hidden.
     */
    private boolean inOfertaManualMode = false;

    /**
     * True only when the campaign arguments also hold the subGrupoProdutosCampanha key. In that
     * case getSelect filters listarCampanha products by the subgroup from the arguments, and
     * onInit skips setEntityLoaderParams.
     */
    private boolean subGrupoProdutosCampanha = false;

    /**
     * The quantity field that last gained focus. When a KEYBOARD_STATUS event reports the keyboard
     * closed, handleEvent clears its focus, and that runs the focus-loss save path in
     * verificaSeValorDigitadoEhValidoESalvaItem.
     */
    private EditText currentEditTextFocus;

    private FilterBar filterBar;

    /**
     * Glide options built in onInit: fit-center, a solid-colour placeholder, an error drawable,
     * and no memory or disk cache, so every bind fetches the image again.
     */
    private RequestOptions myOptions;

    /**
     * True once a text search has run. It makes the spinner filter include the description clause,
     * makes beforeLoadCollection swap in a select without the subgroup filter, and makes
     * afterCollectionLoaded show the search bar's close control.
     */
    private boolean inSearchMod;

    private RelativeLayout layout;

    private String tipoCampanha = "";                                                               ///--- Para verificar o tipo de campanha ativa(Quantidade essencial, Valor Essencial,SKU's)

    private String campanhaCodigo = "";                                                             ///--- Se o produto faz parte de uma campanha, esse atributo guarda a campanha em questão

    private String tipo = "produto";                                                                ///--- Tipo de produto

    /**
     * Main-looper handler that debounces the automatic search. The text watcher removes and
     * re-posts runnable on it.
     */
    private Handler handler;

    /**
     * A separate main-looper handler for the upload debounce, so cancelling a pending search never
     * cancels a pending upload, and the reverse.
     */
    private Handler enviarItemHandler;

    /**
     * Search task built once by enableAutoSearch and posted 600 ms after typing stops.
     */
    private Runnable runnable;

    /**
     * Upload task built once by initEnviarItemRunnable. Every quantity change removes it and posts
     * it again with a 1000 ms delay.
     */
    private Runnable enviarItemRunnable;

    private JSLSearchView searchBar;

    private String LOG = PedidoProdutoCollection.class.getSimpleName();

    /**
     * Set to true when a quantity grows on a product that has suggestions, and to false by the
     * minus button. After a successful upload, enviarPedidoTask starts the suggestion dialog only
     * while this is true.
     */
    private boolean addItem;                                                                        ///--- Verifica se o usuário adicionou itens

    private DialogSugestaoProduto dialogSugestaoProduto;

    /**
     * Guards onLoadCollectionException so that repeated load failures open only one retry dialog.
     * The retry button resets it.
     */
    private boolean loadingColection;

    private int switchLayoutIcon = R.drawable.ic_layout_grid;                                       ///--- Orienta um botão de mudança de layout

    /**
     * Amount still missing to reach the active campaign. It counts units when tipoCampanha is "Q"
     * and currency when it is "V". For example, quantEssencial "10" and quantPedVend "4" start it
     * at 6. Adding items lowers it and removing items raises it, and a negative value means the
     * target was passed.
     */
    private double quantidadeEssencialAtual = 0;

    /**
     * Codes of the products allowed in a campaign listing. Codes that arrive through the intent
     * are wrapped in double quotes, which the campaign toast loops strip off again before looking
     * up each product.
     */
    private ArrayList<String> ListaProdutos = null;                                                 ///--- Armazena a lista de produtos caso tenha campanha

    private Permisao permisao;

    /**
     * Spinner labels. addSpinnerFilter maps each label to a numeric filter code.
     */
    private List<String> filterList = new ArrayList<>();

    private String subGrupoCodigo;

    private Financeiro financeiro;

    private Activity activity;

    private AppContext appContext;

    private LayoutType layoutType;

    /**
     * Snapshot of the order total. carregarBarraFiltros compares it with the current total and
     * reloads the cards when the two differ, so prices change after the cart was edited on another
     * screen.
     */
    private double totalPedido;

    /**
     * Alpha animation shared by every promo badge. onInit configures it to fade from fully opaque
     * to transparent and back, forever.
     */
    private final Animation animation =  new AlphaAnimation(1.0f, 0.0f);

    @Override
    protected void onInit(Bundle savedInstanceState) {
        // The base class is initialised first because the collection type, the item layout and the
        // loader parameters set below are stored on it.
        super.onInit(savedInstanceState);

        setShowAsyncDialog(true);

        appContext = AppContext.getFirst();

        // The screen starts in list layout. These three settings match aplicarLayoutList, so the
        // switch button's first press moves to the grid.
        setCollectionType(CollectionType.TILES);
        setItemResLayout(R.layout.catalogo_item_card_list);
        layoutType = LayoutType.LIST;

        // The filter bar container is emptied here, and carregarBarraFiltros adds the spinner and
        // the buttons later, when the tab becomes visible.
        layout = activity.findViewById(R.id.filterbar_container);
        filterBar = new FilterBar(activity);
        layout.removeAllViews();

        // Each fade lasts 600 ms and reverses forever, so a badge goes from visible to invisible
        // and back to visible every 1.2 s.
        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        myOptions = new RequestOptions()
            .fitCenter()
            .placeholder(new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(), R.color.colorContrast)))
            .error(R.drawable.ic_not_image)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE);

        inSearchMod = false;

        // Produtos recebidos pela intent
        if (activity.getIntent().getExtras() != null && activity.getIntent().getExtras().containsKey("produtos")) {
            // Product codes pushed through the intent are quoted one by one, so ABC becomes "ABC"
            // with its quotes. The extras are removed afterwards so that a later init does not
            // apply the same list again, and the subgroup falls back to the first stored SubGrupo.
            String[] produtos = activity.getIntent().getExtras().getStringArray("produtos");
            ListaProdutos = new ArrayList<>();
            if (produtos != null) for (String item : produtos) ListaProdutos.add("\"" + item + "\"");
            subGrupoCodigo = SubGrupo.getFirst().getCodigo();
            activity.getIntent().removeExtra("produtos");
            activity.getIntent().removeExtra("clickAction");
        }

        // Campaign mode. It shows the title bar with the offer's title, switches tipo to
        // listarCampanha and loads the campaign product list.
        if (getArguments() != null && getArguments().containsKey("produtosCampanha")) {
            // Usado para alterar um nome da toolbar.
            String ofertaTitle = getArguments().getString("ofertaTitle");
            TextView titleBar = activity.findViewById(R.id.title_bar);

            activity.findViewById(R.id.title_bar_container).setVisibility(View.VISIBLE);
            titleBar.setText(ofertaTitle);
            getArguments().remove("ofertaTitle");

            // Every Produto query and filter string in this fragment uses tipo, so from here on
            // only the rows of the campaign listing are read.
            tipo = "listarCampanha";
            inOfertaManualMode = true;
            if(getArguments().containsKey("subGrupoProdutosCampanha")){
                subGrupoProdutosCampanha = true;
            }

            ListaProdutos = getArguments().getStringArrayList("produtosCampanha");
            // With a subgroup UID in the arguments, the subgroup comes from that UID. Otherwise it
            // is taken from the first product stored with tipo listarCampanha.
            if(subGrupoProdutosCampanha){
                String subgrupoUID =  getArguments().getString("subGrupoUID");
                subGrupoCodigo = SubGrupo.get(subgrupoUID).getCodigo();
            }
            else{
                Produto produto = Produto.list("tipo = ?", tipo).get(0);
                subGrupoCodigo = SubGrupo.get("codigo = ?",produto.getSubGrupo_codigo()).getCodigo();
            }

            // Last fallback: when neither path produced a code and at least one SubGrupo is
            // stored, the first SubGrupo's code is used.
            if (subGrupoCodigo == null && SubGrupo.count() > 0) {
                String uidSubGrupo = SubGrupo.list().get(0).getUID();
                subGrupoCodigo = SubGrupo.get(uidSubGrupo).getCodigo();
            }

            if(isVisible()) showFilterBar();

            // The campaign is looked up by codigoBon. The remaining target is quantEssencial minus
            // quantPedVend, and tipoCampanha is only set when quantEssencial is present, so
            // without it the toast logic stays inactive.
            campanhaCodigo = getArguments().getString("campanhaCodigo");
            if (campanhaCodigo != null && !campanhaCodigo.equals("")) {
                CampanhaAtivada campanhaAtivada = CampanhaAtivada.list("codigoBon = ?", campanhaCodigo).get(0);

                if (campanhaAtivada.getQuantEssencial() != null) {
                    double quantidadeEssencialInicial = Double.parseDouble(campanhaAtivada.getQuantEssencial());
                    quantidadeEssencialAtual = quantidadeEssencialInicial - Double.parseDouble(campanhaAtivada.getQuantPedVend());
                    tipoCampanha = campanhaAtivada.getTipoCampanha();
                }
            }
        } else if (subGrupoCodigo == null && getArguments() != null) {
            // Normal subgroup browsing: the subgroup code comes from the UID in the arguments,
            // unless the intent has already set it.
            String subgrupoUID =  getArguments().getString("subGrupoUID");
            subGrupoCodigo = SubGrupo.get(subgrupoUID).getCodigo();
        }

        searchBar = activity.findViewById(R.id.search_view);

        // Search mode entered from outside. The subgroup restriction is emptied, and the search
        // itself runs in afterCollectionLoaded once the first load finishes.
        if (getArguments() != null && getArguments().containsKey("buscar")) {
            searchBar.setHint("Pesquisar Produto");
            activity.findViewById(R.id.filterbar_container).setVisibility(View.VISIBLE);

            setShowAsyncDialog(true);

            subGrupoCodigo = "";
        } else {
            if(!subGrupoProdutosCampanha) {
                searchBar.setText("");

                // Loader filters for subgroup, campaign list and tipo. String.valueOf turns a null
                // list into the text "null", and a list into a bracketed text such as ["A", "B"].
                setEntityLoaderParams(Produto.class,
                        "SubGrupo.codigo= " + subGrupoCodigo,
                        "produtosCampanha= " + String.valueOf(ListaProdutos),
                        String.format("tipo = %s", tipo)
                );
            }
            else{
                searchBar.setText("");
            }
        }

        // Publishes the order's payment condition code under the key carrinho_compras for bound
        // views.
        getBindManager().put("carrinho_compras", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());

        // Retorna a appBar ao tamanho inicial.
        AppBarLayout appBarLayout = activity.findViewById(R.id.appBarLayout);
        // Expands the app bar again, in case an earlier screen left it collapsed.
        appBarLayout.setExpanded(true, true);

        financeiro = new Financeiro(activity);
        // Credit permissions of the first stored client. The result may be null, which the plus
        // and minus handlers allow for.
        permisao = Permisao.get("ClienteCodigo = ?", Cliente.getFirst().getCodigo());

        filterList.clear();
        filterList.add("Destaque");
        filterList.add("Promoção");
        filterList.add("Com Estoque");
        filterList.add("Menor Preço");
        filterList.add("Maior Preço");
        filterList.add("A-Z");

        // Takes the order total as it stands now, for the later comparison in
        // carregarBarraFiltros.
        totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();

        // Registers for app events such as reloads, voice results and keyboard status. onVisible
        // registers again and onDestroyView unregisters.
        SBApplication.registerEventListener(this);
        handler = new Handler(Looper.getMainLooper());
        enviarItemHandler = new Handler(Looper.getMainLooper());

        // Both calls only build the Runnable objects. The handlers they post to are created just
        // above, before either runnable can be posted.
        enableAutoSearch();

        initEnviarItemRunnable();

        dialogSugestaoProduto = new DialogSugestaoProduto();
    }

    @Override
    public void onDestroyView() {
        // The listener is removed so that events no longer reach a destroyed view. The title bar
        // belongs to the activity, so it has to be hidden explicitly when leaving offer mode.
        super.onDestroyView();
        SBApplication.unregisterEventListener(this);
        if(inOfertaManualMode) activity.findViewById(R.id.title_bar_container).setVisibility(View.GONE);
    }

    @Override
    public int setLayoutCollection() {
        return R.layout.jsl_fragment_base_collection;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

   @Override
    public void onBackPressed() {
        // Pops this fragment and clears the search text. For a campaign listing with unsent
        // changes, which controleTela marks, it also forces an upload.
        if (getFragmentManager() != null) getFragmentManager().popBackStack();
        searchBar.setText("");
        if (getArguments() != null && getArguments().getStringArrayList("produtosCampanha") != null && appContext.getControleTela()) {
            backPressedTask();
        }
    }

    private void backPressedTask() {
        // Sends the cart items in the background and clears the unsent-changes flag. On failure it
        // reports the error and offers a retry, which calls this method again, or a jump to menu
        // 3. Timeouts, unknown hosts and any RuntimeException get the connection-failure text;
        // other exceptions get the generic error text.
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                new EnviarItemPedidoBehavior(carrinhoCompras).enviarItemPedidoWeb();
                appContext.setControleTela(false);
                appContext.save(false);
            }

            @Override
            public void onUiThread(Exception backgroundException) {
                super.onUiThread(backgroundException);
                if (backgroundException != null) {
                    Bundle args = new Bundle();

                    args.putString("class", "PedidoProdutoCollection");
                    args.putString("method", "backPressedTask");
                    args.putString("messege", backgroundException.getMessage());

                    new ReportError().send(activity, args);

                    if (backgroundException instanceof TimeoutException ||
                        backgroundException instanceof SocketTimeoutException ||
                        backgroundException instanceof UnknownHostException ||
                        backgroundException instanceof RuntimeException) {

                        confirm(
                            R.string.alert_connectionfail_title,
                            R.string.alert_connectionfail ,
                            (dialog, which) -> backPressedTask() ,
                            (dialog, which) -> ((MainActivityMenu)activity).gotoMenu(3)
                        );

                    } else{
                        confirm(
                            R.string.error_generic_title,
                            R.string.tentar_novamente ,
                            (dialog, which) -> backPressedTask() ,
                            (dialog, which) -> ((MainActivityMenu)activity).gotoMenu(3)
                        );
                    }
                }
            }
        });
    }

    @Override
    public boolean afterOnbackPressed(){
        return false;
    }

    @Override
    public void onHide() {
        // Closes the suggestion dialog so that it does not stay open over another tab.
        super.onHide();
        dialogSugestaoProduto.close();
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // The filter bar and the event listener are only restored when tab 0 or tab 1 is selected.
        TabLayout tabhost = activity.findViewById(R.id.tabs);

        if ((tabhost.getTabAt(1) != null && Objects.requireNonNull(tabhost.getTabAt(1)).isSelected()) || (tabhost.getTabAt(0) != null && Objects.requireNonNull(tabhost.getTabAt(0)).isSelected())) {
            carregarBarraFiltros();
            SBApplication.registerEventListener(this);
        }
activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

        // Rebuilds the quantity total per group from the cart, for use by the tiered-price
        // calculation. For example, items of group A with quantities 6 and 4 give A=10. Items with
        // an empty group are skipped.
        agrupamento.clear();

        for (ItemPedido itemPedido : carrinhoCompras.getItensPedido()) {///---- Verifica no carrinho de compras se o filho está na lista do pai
            if (!itemPedido.getAgrupamento().equals("")) {
                if (!agrupamento.containsKey(itemPedido.getAgrupamento())) {
                    agrupamento.put(itemPedido.getAgrupamento(), itemPedido.getQuantidade());
                } else {
                    agrupamento.put(itemPedido.getAgrupamento(), agrupamento.get(itemPedido.getAgrupamento()) + itemPedido.getQuantidade());
                }
            }
        }
    }
    
    @Override
    protected String getSelect() {
        // When there is no cart or no order, the order code becomes an empty string, so the LEFT
        // JOIN matches no items and every product shows without order data.
        String pedidoCodigo = null;

        if (carrinhoCompras != null && carrinhoCompras.getPedido() != null) {
            pedidoCodigo = carrinhoCompras.getPedido().getCodigo();
        }

        // The column order is relied on by onItemRendering, which reads by index: 2 is
        // codigo_barras, 3 is descricao, 10 is estoque and 14 is quantidadeBonificado. Inserting a
        // column before these shifts every index.
        String selectDefault =
            "SELECT P.uid as uid" +
                ", P.codigo as p_codigo" +
                ", P.codigo_barras" +
                ", P.descricao" +
                ", P.id" +
                ", P.ocorrencia" +
                ", P.SubGrupo_codigo" +
                ", P.unidade" +
                ", P.agrupamento" +
                ", P.urlImagem" +
                ", P.estoque" +
                ", I.Codigo" +
                ", I.preco_unitario_caixa" +
                ", I.preco_unitario_venda" +
                ", I.quantidadeBonificado" +
                ", I.valorBonificado " +
                "FROM produto AS P " +
                "LEFT JOIN ItemPedido AS I " +
                "ON P.codigo = I.codigo AND I.pedido_codigo = '".concat(pedidoCodigo != null ? pedidoCodigo : "").concat("'");
        // Default query: every product of the current tipo, joined with this order's items.
        String select = selectDefault.concat(String.format(" where tipo = '%s'",tipo));

        // A campaign listing by subgroup restricts listarCampanha rows to the subgroup of the UID
        // in the arguments, or to a fixed code when there are no arguments, and returns without
        // the default filter.
        if(subGrupoProdutosCampanha){
            if(getArguments()!= null){
                selectDefault = selectDefault.concat(String.format(" where tipo = 'listarCampanha' and subgrupo_codigo = '%s'",SubGrupo.get(getArguments().getString("subGrupoUID")).getCodigo()));
            }
            else{
                selectDefault = selectDefault.concat(String.format(" where tipo = 'listarCampanha' and subgrupo_codigo = '%s'",  "0000000"));
            }
            return selectDefault;
        }

        return select;

    }

    @Override
    protected String getItemTemplate() {
        // Items are inflated from the resource layout set in onInit, so no template text is
        // supplied.
        return "";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivityMenu. Later casts to it, for gotoMenu and
        // analyticsLogEvent, depend on this.
        activity = (MainActivityMenu) context;
    }

    @Override
    protected void onReady() {
        // handleEvent compares the activity title with this exact text to decide whether events
        // belong to this screen.
        if(activity!=null) activity.setTitle("Produtos");
    }

    private void addButtonVideoTutorial() {
        // Opens the video tutorial whose URL is stored for the screen named produto.
        filterBar.addButtonVideoTutorial(v-> {

            Intent intent = new Intent(activity, VideoTutorialActivity.class);
            intent.putExtra("videoURL", Tutorial.get("tela = ?","produto").getUrl());
            startActivity(intent);

        });
    }

    private void initEnviarItemRunnable(){
        // removeCallbacks(this) drops any other pending copy, so one run covers every edit made
        // since the last upload. The analytics log runs in the background first, and the upload is
        // started from the UI callback.
        enviarItemRunnable = new Runnable() {
            @Override
            public void run() {
                enviarItemHandler.removeCallbacks(this);
                runAsync(new JSLAsyncRunnable() {
                    @Override
                    public void onBackground(JSLProgressDialog dialog) throws Exception {
                        sendLog();
                    }

                    @Override
                    public void onUiThread(Exception backgroundException) {
                        enviarPedidoTask();
                    }
                });
            }
        };
    }

    private void enableAutoSearch(){
        // Runs after the debounce. Blank text does nothing. Otherwise it leaves campaign mode,
        // runs the search filter without the progress dialog (the dialog is switched back on at
        // the end), logs the term and rebuilds the spinner so its selection starts again.
        runnable = new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);

                if (searchBar.getText() != null && !searchBar.getText().toString().trim().equals("")) {

                    campanhaCodigo = "";
                    setShowAsyncDialog(false);
                    getBarraFiltro().filtrarBusca(filterBar.criarFiltro(tipo), searchBar.getText().toString());
                    sendSearchLog(searchBar.getText().toString());

                    if (filterBar != null) {
                        filterBar.removeSpinnerFilter();
                        addSpinnerFilter();
                    }

                    inSearchMod = true;
                    inOfertaManualMode = false;

                    activity.findViewById(R.id.title_bar_container).setVisibility(View.GONE);

                    setShowAsyncDialog(true);
                }
            }
        };
    }

    private void sendSearchLog(String value){
        // Sends an analytics search event that carries the typed term.
        Bundle bundle = new Bundle();
        bundle.putString("search_term", value);
        ((MainActivityMenu)activity).analyticsLogEvent("search", bundle);
    }

    public void carregarBarraFiltros() {
        // Resets the Enable table to a single row with the search menu option switched on.
        Enable.deleteAll();
        Enable enable = new Enable();
        enable.setSearchMenuOption(true);
        enable.save();

        setHasOptionsMenu(true);

        // The bar is cleared before the spinner and the buttons are added, so repeated calls from
        // onVisible do not stack duplicates.
        layout.removeAllViews();

        addSpinnerFilter();
        addButtonSwitchLayout();
        addButtonVideoTutorial();

        if(inOfertaManualMode)  activity.findViewById(R.id.title_bar_container).setVisibility(View.VISIBLE);

        searchBar = activity.findViewById(R.id.search_view);

        activity.findViewById(R.id.filterbar_container).setVisibility(View.VISIBLE);

        searchBar.setHint("Pesquisar Produto");

        // Old watchers are removed first, so each visit attaches exactly one watcher and one
        // search runs per debounce.
        searchBar.clearTextChangedListeners();
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The search is scheduled from the third character on. Each new keystroke
                // reschedules it, so typing a whole word quickly runs one search 600 ms after the
                // last key.
                if (charSequence.length() > 2) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 600);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                setShowAsyncDialog(true);
            }
        });

        searchBar.setOnKeyListener((v, keyCode, event) -> {

            // Enter on key down, or the search key, runs the search immediately. The campaign list
            // is dropped so later spinner filters are not limited to it, the pending debounce is
            // cancelled and paging restarts at offset 0. Returning true consumes the key even when
            // the text is blank.
            if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) || keyCode ==KeyEvent.KEYCODE_SEARCH) {

                ListaProdutos = null;

                if (searchBar.getText() != null && !searchBar.getText().toString().trim().equals("")) {

                    handler.removeCallbacks(runnable);
                    setOffset(0);

                    inSearchMod = true;
                    inOfertaManualMode = false;

                    activity.findViewById(R.id.title_bar_container).setVisibility(View.GONE);

                    campanhaCodigo = "";
                    getBarraFiltro().filtrarBusca(filterBar.criarFiltro(tipo), searchBar.getText().toString());
                    sendSearchLog(searchBar.getText().toString());

                    if (filterBar != null){
                        filterBar.removeSpinnerFilter();
                        addSpinnerFilter();
                    }

                    searchBar.hideKeyboard();

                } else {
                    searchBar.hideKeyboard();
                }
                return true;
            }
            return false;
        });

        // If the order total changed while this screen was away, the cards are rebound so their
        // totals and tiered prices are current.
        if (totalPedido != carrinhoCompras.getPedido().getPreco_total_pedido()) {
            totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();
            reloadLocal();
        }

    }

    private void addSpinnerFilter() {
        filterBar.addSpinnerFilter(filterList, false,
            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Maps each label to a filter code: Destaque 1, Promoção 2, Com Estoque 3,
                    // Menor Preço 4, Maior Preço 5, A-Z 6. Any other value keeps code 1.
                    String filterValue = "filtro = 1";

                    if (parent.getSelectedItem().equals("Com Estoque")) {
                        filterValue = "filtro = 3";
                    } else if (parent.getSelectedItem().equals("Promoção")) {
                        filterValue = "filtro = 2";
                    } else if (parent.getSelectedItem().equals("Destaque")) {
                        filterValue = "filtro = 1";
                    } else if (parent.getSelectedItem().equals("Menor Preço")) {
                        filterValue = "filtro = 4";
                    } else if (parent.getSelectedItem().equals("Maior Preço")) {
                        filterValue = "filtro = 5";
                    } else if (parent.getSelectedItem().equals("A-Z")) {
                        filterValue = "filtro = 6";
                    }

                    // In search mode the filter adds a description clause filled with the search
                    // text, so changing the order keeps the search results. Outside search, only
                    // subgroup, campaign list and tipo apply. Both paths reset paging to offset 0.
                    if (inSearchMod) {
                        Filtro filtro = getBarraFiltro().criarFiltro(
                            parent.getSelectedItem().toString(),
                            0,
                            " AND P.descricao <> ''",
                            new Class[]{Produto.class},
                            filterValue,
                            "Produto.descricao = %0",
                            String.format("SubGrupo.codigo = %s", subGrupoCodigo),
                            String.format("produtosCampanha = %s", ListaProdutos),
                            String.format("tipo = %s", tipo)
                        );
                        setOffset(0);
                        if (searchBar.getText() != null) {
                            getBarraFiltro().filtrarSpinner(filtro, searchBar.getText().toString());
                        }
                    } else {

                        Filtro filtro = getBarraFiltro().criarFiltro(
                            parent.getSelectedItem().toString(),
                            0,
                            " AND P.descricao <> ''",
                            new Class[]{Produto.class},
                            filterValue,
                            String.format("SubGrupo.codigo = %s", subGrupoCodigo),
                            String.format("produtosCampanha = %s", ListaProdutos),
                            String.format("tipo = %s", tipo)
                        );
                        setOffset(0);

                        getBarraFiltro().filtrarSpinner(filtro);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            }
        );
    }

    private void addButtonSwitchLayout() {
        // The button cycles list (TILES) to grid (CARDS, 2 columns) to full screen (CARDS, 1
        // column) and back to list. Each aplicar method stores the icon for the next step, and
        // that icon is then set on the button.
        filterBar.addButtonSwitchLayout(switchLayoutIcon, v -> {

            switch (getCollectionType()){

                case TILES:

                    Log.d(LOG, "--- TILES ");

                    aplicarLayoutGrid();

                    filterBar.setSwitchLayoutIcon(switchLayoutIcon);

                    break;

                case CARDS:

                    Log.d(LOG, "--- CARDS ");

                    Log.d(LOG, "--- getNumberOfColumns() " + getNumberOfColumns());

                    if (getNumberOfColumns() == 2) {
                        aplicarLayoutFullScreen();
                    } else if (getNumberOfColumns() == 1){
                        aplicarLayoutList();
                    }

                    filterBar.setSwitchLayoutIcon(switchLayoutIcon);

                    break;
            }
        });
}

    @Override
    protected void beforeLoadCollection() {
        // During a search the async select is replaced by one limited only by tipo and the order
        // join, without subgroup. It is skipped when there is no order code.
        if(inSearchMod){
            String pedidoCodigo = null;

            if (carrinhoCompras != null && carrinhoCompras.getPedido() != null) {
                pedidoCodigo = carrinhoCompras.getPedido().getCodigo();
            }

            if (pedidoCodigo != null) {
                String select = String.format("SELECT P.uid as uid" +
                        ", P.codigo as p_codigo" +
                        ", P.codigo_barras" +
                        ", P.descricao" +
                        ", P.id" +
                        ", P.ocorrencia" +
                        ", P.SubGrupo_codigo" +
                        ", P.unidade" +
                        ", P.agrupamento" +
                        ", P.urlImagem" +
                        ", P.estoque" +
                        ", I.Codigo" +
                        ", I.preco_unitario_caixa" +
                        ", I.preco_unitario_venda" +
                        ", I.quantidadeBonificado" +
                        ", I.valorBonificado " +
                        "FROM produto AS P " +
                        "LEFT JOIN ItemPedido AS I " +
                        "ON P.codigo = I.codigo AND I.pedido_codigo = '%s' where tipo = '%s'",
                        pedidoCodigo, tipo
                );
                setSelectAsyncTask(select);
            }
        }
    }

    @Override
    protected void afterCollectionLoaded() {
        // The empty message depends on the number of stored products of this tipo, not on the rows
        // this load returned.
        if(inSearchMod) searchBar.showClose();

        if (Produto.count("tipo = ?",tipo) == 0) {
            //NENHUM PRODUTO ENCONTRADO NESSA BUSCA
            setMensagem_lista_vazia("Produto não encontrado");
            setMensagemListaVaziaVisible(true);
        }

        //////////BUSCA  ///////
        if (getArguments() != null && getArguments().containsKey("buscar")) {
            setMensagem_lista_vazia("Buscando...");

            if (searchBar.getText() != null) {
                campanhaCodigo = ""; //a zera quando ira fazer uma busca no produto
                setShowAsyncDialog(true);
                getBarraFiltro().filtrarBusca(filterBar.criarFiltro(tipo), searchBar.getText().toString());
                sendSearchLog(searchBar.getText().toString());
            }

            inSearchMod = true;

            inOfertaManualMode = false;

            setMensagem_lista_vazia("Produto não encontrado");
            getArguments().remove("buscar");
            setShowAsyncDialog(true);
            carregarBarraFiltros();
        }
    }

    @Override
    public void onItemViewDattachFromWindow(CollectionItemHolder holder) {

    }

    @Override
    public void onItemViewAttachedToWindow(CollectionItemHolder holder) {

        // Animação do Badge Promo
        if (holder.itemView.findViewById(R.id.badge_promo).getVisibility() == View.VISIBLE) {
            // Animação do badge.
            holder.itemView.findViewById(R.id.badge_promo).startAnimation(animation);
        }

    }

    @Override
    public void onItemRendering(CollectionItemHolder holder, Context context, Cursor cursor) {

        Log.d(LOG, "--- ON ITEM RENDERING");

        // Reseta a cor de fundo do título
        holder.itemView.findViewById(R.id.titulo).setBackgroundColor(getResources().getColor(R.color.white));

        // Reseta o Valor do Bonificado
        ((TextView) holder.itemView.findViewById(R.id.txt_carrinho_boni)).setText("");

        // Metodos para carregar os seletores de Promoções, Sugeridos ou Escalonados
        ImageView selo_escalonado = holder.itemView.findViewById(R.id.badge_escalonado);
        ImageView selo_promo = holder.itemView.findViewById(R.id.badge_promo);

        // Seta os Selos invisíveis
        selo_escalonado.setVisibility(View.GONE);
        selo_promo.setVisibility(View.GONE);

        // Seta layout de quantidades visível
        holder.itemView.findViewById(R.id.layout_controlador_quantidade_item_pedido).setVisibility(View.VISIBLE);

        // Seta Estoque invisível
        holder.itemView.findViewById(R.id.texto_estoque).setVisibility(View.GONE);

        TextView tituloTextView = holder.itemView.findViewById(R.id.titulo);
        TextView codigo = holder.itemView.findViewById(R.id.codigo);

        // Column 3 is descricao in getSelect's column order.
        tituloTextView.setText(cursor.getString(3));

        Log.d(LOG, "--- teste");

        // A full-screen card (CARDS with 1 column and 1 visible row) breaks the total label over
        // two lines. The other layouts use one line. TOTAL is inherited, and later code appends
        // amounts to it.
        if (getCollectionType() == BaseCollectionFragment.CollectionType.CARDS && getNumberOfColumns() == 1 && getNumberOfVisibleRows() == 1) {
            TOTAL = "TOTAL: \nR$: ";
            codigo.setText(String.format("EAN: %s", cursor.getString(2)));
        } else {
            TOTAL = "Total: R$: ";
            codigo.setText(String.format("EAN: %s", cursor.getString(2)));
        }

        // Selo de bonificação
        ImageView imgBonificacao = holder.itemView.findViewById(R.id.imageViewBonificacao);
        imgBonificacao.setVisibility(View.GONE);

        // Column 14 is quantidadeBonificado. The bonus label and icon only show for a positive
        // value.
        if (cursor.getString(14) != null ) {
            if( cursor.getInt(14) > 0 ) {
                ((TextView) holder.itemView.findViewById(R.id.txt_carrinho_boni)).setText(String.format("Bonificado: %s", String.valueOf(cursor.getString(14)) ));
                imgBonificacao.setVisibility(View.VISIBLE);
            }
        }

        // The full product is loaded by code and tipo. If none is found, the card keeps its reset
        // state and no listeners are bound.
        Produto produto = Produto.get("codigo = ? and tipo = ?", cursor.getString(cursor.getColumnIndex("p_codigo")),tipo);

        if (produto == null) {
            return;
        }

        // Multiplo de venda virá no item do Produto.

        try {
            ((TextView) holder.itemView.findViewById(R.id.multiplo)).setText(String.format("Multiplos de %s %s", produto.getMultiplo_venda(), produto.getUnidadeDesc()));
        } catch (Exception e) {
            Log.e("erro", "Me tira daqui");
            e.printStackTrace();
        }

        TextView precoBaseView = holder.itemView.findViewById(R.id.preco_base);

        precoBaseView.setVisibility(View.VISIBLE);

        // "De: R$ " is 7 characters and "Por: R$ " is 8, which the later substring(7) and
        // substring(8) comparisons rely on. For example, "De: R$ 12.50" and "Por: R$ 12.50" both
        // reduce to 12.50.
        precoBaseView.setText(String.format("De: R$ %s", atualizarPrecosDeTabelaSem(produto.getCodigo())));

        TextView valorDesconto = holder.itemView.findViewById(R.id.valor_Desconto);

        TextView precoTotalItemView = holder.itemView.findViewById(R.id.preco_total_item);

        // A product without a group shows its table price. A grouped product gets its tiered price
        // from a throwaway item with quantity 0, so the tier for zero units added is shown.
        if (produto.getAgrupamento().equals("")) {
            valorDesconto.setText(String.format("Por: R$ %s", atualizarPrecosDeTabela(produto)));
        } else { // Calcula o preço Escalonado do produto e altera na lista

            ItemPedido itemPedidoTEMP = new ItemPedido();
            itemPedidoTEMP.setAgrupamento(produto.getAgrupamento());
            itemPedidoTEMP.setQuantidade(0);
            itemPedidoTEMP.setCodigo(produto.getCodigo());

            calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedidoTEMP, precoTotalItemView, valorDesconto);
        }

        precoTotalItemView.setText(TOTAL.concat("0.00"));

        /*------ INICIO PRODUTO MAIS QUATRO RECURSOS ------*/

        ImageView addItemPedidoView = holder.itemView.findViewById(R.id.botao_adicionar_quantidade_item_pedido);
        ImageView removeItemPedidoView = holder.itemView.findViewById(R.id.botao_remover_quantidade_item_pedido);
        EditText quantidadeItemPedido = holder.itemView.findViewById(R.id.quantidade_caixa_pedida);
        Button btnAviseme = holder.itemView.findViewById(R.id.btnAviseme);

        quantidadeItemPedido.setText("0");

        // Done on the keyboard hides it and clears focus, which fires the focus-loss branch of the
        // quantity listener and saves the typed value.
        quantidadeItemPedido.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) imm.hideSoftInputFromWindow(quantidadeItemPedido.getWindowToken(), 0);

                quantidadeItemPedido.clearFocus();

                return true;

            }
            return false;
        });

        // Column 10 is estoque. A stock of "0" hides the quantity controls for this row.
        if (cursor.getString(10).equals("0")) {
            holder.itemView.findViewById(R.id.layout_controlador_quantidade_item_pedido).setVisibility(View.GONE);

            holder.itemView.findViewById(R.id.texto_estoque).setVisibility(View.VISIBLE);

            ((TextView) holder.itemView.findViewById(R.id.texto_estoque)).setText(produto.getPrevisaoEstoque());
        }

        // For rows without stock, the Aviseme button replaces the base and total prices, and its
        // label shows whether the product is already flagged. Rows with stock switch all three
        // views back, because holders are reused.
        if (cursor.getString(10).equals("0")) {  //SEM ESTOQUE

            holder.itemView.findViewById(R.id.texto_estoque).setVisibility(View.GONE);

            btnAviseme.setVisibility(View.VISIBLE);

            precoBaseView.setVisibility(View.GONE);

            if (produto.getAvisame()) {
                btnAviseme.setText(R.string.aviseme_ao_chegar);
            } else {
                btnAviseme.setText(R.string.nao_avisar);
            }
            precoTotalItemView.setVisibility(View.GONE);
        } else {                        //COM ESTOQUE
            precoBaseView.setVisibility(View.VISIBLE);
            btnAviseme.setVisibility(View.GONE);
            precoTotalItemView.setVisibility(View.VISIBLE);
        }

        ImageView imageView = holder.mainImage;
        // The full-screen layout uses the first entry of the comma-separated medium gallery list.
        // An empty URL is swapped for a fixed placeholder address, so Glide gets a non-empty URL
        // and shows the error drawable when the load fails. The request carries the credentials
        // from the entity loader's autenticarFtp.
        String imageURL = layoutType == LayoutType.FULLSCREEN ? produto.getGaleria_url_medio().split(",")[0] : produto.getUrlImagem();

        Glide
            .with(this)
            .load(new GlideUrl(imageURL.equals("") ? "http://erro.erro" : imageURL, ((JSLEntityLoader) SBApplication.getIocContainer().get("entityLoader")).autenticarFtp()))
            .apply(myOptions)
            .into(imageView);

        imageView.setOnClickListener((view) -> {
            chamarVisualizadorProduto(produto);
        });

        // Verifica se um item deste produto já está no carrinho
        ItemPedido itemPedidoSelecionado = ItemPedido.get("Pedido_codigo=? and codigo=?", carrinhoCompras.getPedido().getCodigo(), produto.getCodigo());

        if (itemPedidoSelecionado != null) {
            itemPedidoSelecionado.refresh();   //atualiza valores
            quantidadeItemPedido.setText(String.valueOf(itemPedidoSelecionado.getQuantidade()));
            calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedidoSelecionado, precoTotalItemView, valorDesconto);
        } else {
            precoTotalItemView.setText(TOTAL.concat("0.00"));
            quantidadeItemPedido.setText("0");
        }

        // The minus button looks disabled while the field reads "0".
        if (quantidadeItemPedido.getText().toString().equals("0")) {
            aplicarEstiloDesabilitado(removeItemPedidoView);
        } else {
            aplicarEstiloHabilitado(removeItemPedidoView);
        }

        // The sale multiple is parsed once per bind and given to the focus listener, which checks
        // typed values against it.
        int multiplo = Integer.parseInt(produto.getMultiplo_venda());

        quantidadeItemPedido.setOnFocusChangeListener(verificaSeValorDigitadoEhValidoESalvaItem(
            multiplo, quantidadeItemPedido, produto, precoTotalItemView, valorDesconto, precoBaseView, removeItemPedidoView));

        //ADD O SELO ESCALONADO
        if (Preco_escalonado.get("produto_id = ?", produto.getCodigo()) != null) {

            produto.setIndicadorEscalonado(true);

            selo_escalonado.setVisibility(View.VISIBLE);//habilita o selo escolhido

            // Altera cor e evento do Titulo título
            holder.itemView.findViewById(R.id.titulo).setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            ((TextView) holder.itemView.findViewById(R.id.titulo)).setTextColor(getResources().getColor(R.color.white));

            // Adiciona evento de click ao título
            holder.itemView.findViewById(R.id.titulo).setOnClickListener((view) -> exibirPrecoEscalonadoProduto(produto, tipo));

        } else {

            holder.itemView.findViewById(R.id.titulo).setBackgroundColor(getResources().getColor(R.color.colorContrast));
            ((TextView) holder.itemView.findViewById(R.id.titulo)).setTextColor(getResources().getColor(R.color.black));

            View tituloView = holder.itemView.findViewById(R.id.titulo);

            tituloView.setOnClickListener(v -> chamarDialogDetalhesProduto(produto));
        }

        // Selo da Promoção
        if (produto.getAtivador_campanha().equals("S")) {

            selo_promo.setVisibility(View.VISIBLE);

            selo_promo.startAnimation(animation);

            // Evento para redirecionar para aba ofertas com a oferta selecionada
            selo_promo.setOnClickListener((View V)  ->
                confirm(R.string.produto_de_oferta, (dialog, which) -> {
                    Bundle args = new Bundle();
                    args.putString("irParaOferta", produto.getOferta_codigo());
                    args.putString("grupo_oferta", produto.getGrupoOferta_codigo());
                    activity.getIntent().replaceExtras(args);

                    if (((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition() == 0){
                        if(getParentFragment()!= null) ((OportunidadeControllerFragment)getParentFragment()).verificarIrParaOferta();
                    }else {
                        Objects.requireNonNull(((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0)).select();
                    }

                }, null)
            );

        }

        // Ativa os Click Listener caso tenham algum
        if (produto.getObsDesconto() != null && !produto.getObsDesconto().isEmpty()) {
            new TextViewUtils().underline(valorDesconto);
            valorDesconto.setOnClickListener((v) -> alert(produto.getObsDesconto()));
            precoBaseView.setText(precoBaseView.getText());

        } else if (produto.getIndicadorEscalonado()) {
            new TextViewUtils().underline(valorDesconto);
            valorDesconto.setOnClickListener((v) -> exibirPrecoEscalonadoProduto(produto, tipo));
        } else {
            valorDesconto.setOnClickListener(null);
            precoBaseView.setText(precoBaseView.getText());
            valorDesconto.setText(valorDesconto.getText());
        }

        /*------ INICIO EVENTOS DOS RECURSOS PRODUTO ------*/

        // Evento Botão +
        addItemPedidoView.setOnClickListener(v -> {

            // Plus button order: item limit, payment condition, get or create the item, read the
            // old quantity, check quantidade_limite, check the multiple, check stock and credit,
            // then save and schedule the upload. A return before the save step leaves the cart
            // unsaved.
            ItemPedido  itemPedido = getItemPedidoCarrinho(produto);

            // Verifica limite do pedido para adição de mais itens
            if (carrinhoCompras.getPedido().getQuantItemMaximo().equals(String.valueOf(ItemPedido.count("Pedido_codigo = ? and quantidade > 0", carrinhoCompras.getPedido().getCodigo())))) {
                if (itemPedido == null || itemPedido.getQuantidade() == 0) {
                    alert(R.string.messege_limite_itens_pedido);
                    return;
                }
            }
            // While the order still has the PADRAO payment condition, no quantity can change.
            if (carrinhoCompras.getPedido().getCondicaoPagamento_codigo().equals("PADRAO")) {
                alert("Selecione uma condição de pagamento válida!");
                return;
            }

            if (itemPedido == null) {
                itemPedido = adicionarItemCarrinho(produto);
                iniciarEdicaoItemPedido(itemPedido);
            } else {
                iniciarEdicaoItemPedido(itemPedido);
            }

            // Recupera quantidade antiga do carrinho para utilizar em outras validações caso de erro.
            Integer quantidadeAntiga = 0;
            if (!quantidadeItemPedido.getText().toString().isEmpty()) {
                quantidadeAntiga = Integer.valueOf(quantidadeItemPedido.getText().toString());
            } else if (itemPedido != null) {
                quantidadeAntiga = itemPedido.getQuantidade();
            }

            boolean showToast = true;

            // Each press adds one sale multiple. For example, an old value of 12 with a multiple
            // of 6 gives 18, which is then checked against quantidade_limite.
            Integer quantidadeNova = quantidadeAntiga + Integer.valueOf(produto.getMultiplo_venda());

            if (quantidadeNova > produto.getQuantidade_limite()) {     // Se ultrapassou o limite
                quantidadeItemPedido.setText(String.valueOf(quantidadeAntiga));
                alert(R.string.alert_limite_excedido);
                return;
            }
            // The old value has to be a multiple already. After that, a new value above stock sets
            // the field to the stock amount and opens the insufficient-stock dialog. A new item
            // with an old value of 0 is then removed, and an existing item is capped at the stock
            // amount.
            if (isMultiple(quantidadeAntiga, Integer.parseInt(produto.getMultiplo_venda()))) {              // Se for múltiplo
                String quantidadeNovaString = String.valueOf(quantidadeNova);

                if (quantidadeNova <= Integer.valueOf(produto.getEstoque())) {              // Se tem estoque disponível

                    if (itemPedido != null) {
                        quantidadeItemPedido.setText(quantidadeNovaString);   // Atualiza a quantidade na tela
                        itemPedido.setQuantidade(quantidadeNova);

                        // When the client has no credit left, the credit dialog shows unless
                        // permisao says not to show it. If permisao forbids adding items, the
                        // handler returns before the save and upload steps.
                        if (financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao)) {              // Se introduziu um valor maior que o disponível e deve se ser exibido o dialog.

                            if (permisao == null || !permisao.getNaoExibirDialogLimiteCredito()) {
                                financeiro.dialogLimiteCredito(carrinhoCompras, itemPedido, quantidadeItemPedido, quantidadeAntiga);
                            }

                            if (permisao != null && permisao.getNaoPermitirAdicionarItem()) {
                                return;
                            }
                        }
                    } else {

                        Bundle args = new Bundle();

                        args.putString("class" , "PedidoProdutoCollection");
                        args.putString("method" , "backPressedTask");
                        args.putString("messege" , "itemPedido == null");

                        new ReportError().send(activity, args);

                        new AlertDialog.Builder(activity)
                            .setTitle(R.string.alert_connectionfail_title)
                            .setMessage(R.string.alert_connectionfail_old)
                            .setNeutralButton(R.string.ok, (dialogInterface, i) -> ((MainActivityMenu)activity).gotoMenu(3));
                    }
                } else {    // Se NÃO tem estoque disponível
                    quantidadeItemPedido.setText(produto.getEstoque());
                    DialogEstoqueInsuficiente dialog = new DialogEstoqueInsuficiente(activity, produto);
                    dialog.create();
                    showToast = false;
                    if (quantidadeAntiga == 0) {
                        // Se for adicionar um item e não tiver em estoque disponivel, remove o item.
                        if (itemPedido != null) {
                            removerItemCarrinho(itemPedido);
                        }
                        return;
                    } else {
                        itemPedido.setQuantidade(Integer.valueOf(produto.getEstoque()));
                    }
                }
            } else {     // Se NÃO for múltiplo que pode ser vendido
                // An old value that is not a multiple resets the field to "0" and turns off the
                // campaign toast.
                alert("Só é possível inserir quantidade múltipla de ".concat(produto.getMultiplo_venda()).concat(" para este produto!"));
                quantidadeItemPedido.setText("0");
                showToast = false;
            }

            // Updates the minus button style and the group totals, then recalculates the tiered
            // price and total for the new quantity.
            if (itemPedido != null) {
                if (itemPedido.getQuantidade() <= 0) {
                    aplicarEstiloDesabilitado(removeItemPedidoView);
                } else {
                    aplicarEstiloHabilitado(removeItemPedidoView);
                }
                adcionarQuantidadeAgrupamento(itemPedido, quantidadeAntiga);

                String valorAnterior = valorDesconto.getText().toString();

                calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedido, precoTotalItemView, valorDesconto);

                // When the base and final prices are equal after the prefixes are removed, the
                // base price is hidden and the label changes to "Preço: ".
                if (precoBaseView.getText().toString().substring(7).equals(valorDesconto.getText().toString().substring(8))) {
                    precoBaseView.setVisibility(View.GONE);
                    valorDesconto.setText(valorDesconto.getText().toString().replace("Por:", "Preço: "));
                }

                // A change in the percentage discount label rebinds every card, so other products
                // show the new discount.
                if (!valorAnterior.contains("%") && valorDesconto.getText().toString().contains("%")) {
                    reloadLocal();
                } else if (valorAnterior.contains("%") && !valorAnterior.equals(valorDesconto.getText().toString())) {
                    reloadLocal();
                }

                // Marks and saves the item, then sets controleTela to signal unsent changes, which
                // the upload clears. Campaign, discounted or tiered products also set the
                // opportunity flag. Posting enviarItemRunnable again pushes the upload one second
                // past the latest press.
                try {
                    itemPedido.setAlterado(true);
                    itemPedido.save();

                    appContext.refresh();
                    appContext.setControleTela(true);

                    if(produto.getAtivador_campanha().equals("S") || !produto.getDesconto_maximo().equals("0") || produto.getIndicadorEscalonado())    appContext.setControleTelaOportunidade(true);

                    appContext.save(false);
                    carrinhoCompras.finalizarEdicaoItemPedido(itemPedido);

                    enviarItemHandler.removeCallbacks(enviarItemRunnable);
                    enviarItemHandler.postDelayed(enviarItemRunnable,1000);

                } catch (Exception e) {

                    e.printStackTrace();
                }

                // Only for a campaign listing. A Q campaign subtracts one multiple and a V
                // campaign subtracts valorItemUnitario, rounded to 2 decimals. For example, 6
                // remaining with a multiple of 2 gives 4, and the toast reads Faltam 4 UN.
                if (campanhaCodigo != null && !campanhaCodigo.equals("") && showToast) {

                    if (tipoCampanha.equals("Q")) {
                         quantidadeEssencialAtual -= Integer.parseInt(produto.getMultiplo_venda());
                    } else if (tipoCampanha.equals("V")) {
                        quantidadeEssencialAtual = quantidadeEssencialAtual - valorItemUnitario;
                        quantidadeEssencialAtual = Financier.round2d(quantidadeEssencialAtual);
                    }

                    String mensagem = "";

                    // A value campaign that has passed its target counts as reached when the
                    // overshoot is smaller than the value of some campaign item in the cart. For
                    // example, -3.00 remaining and an item worth 5.00 gives 3 < 5, so the toast
                    // says reached.
                    if (tipoCampanha.equals("V") && quantidadeEssencialAtual < 0) {
                        double valorAtual = quantidadeEssencialAtual * -1;
                        double valorItem = 0;
                        for (String prod : ListaProdutos) {
                            String produtoCodigo = prod.replace("\"", "");
                            Produto produtoDaLista = Produto.get("codigo = ?", produtoCodigo);
                            ItemPedido item = getItemPedidoCarrinho(produtoDaLista);
                            if (item != null) valorItem = valorAtualizadoItemPedido(item);
                            if (valorAtual < valorItem) {
                                mensagem = "Oferta atingida!";
                                break;
                            }
                        }
                    } else if (quantidadeEssencialAtual == 0) {
                        mensagem = "Oferta atingida!";
                    } else if (quantidadeEssencialAtual > 0) {
                        if (tipoCampanha.equals("Q")) {
                            if (quantidadeEssencialAtual == 1) {
                                // "%.0f" prints the unit count without decimals, so 4.0 shows as
                                // 4.
                                mensagem = "Falta " + String.format(new Locale("pt", "PT"), "%.0f", quantidadeEssencialAtual) + " UN para atingir a oferta.";
                            } else {
                                mensagem = "Faltam " + String.format(new Locale("pt", "PT"), "%.0f", quantidadeEssencialAtual) + " UN para atingir a oferta.";
                            }
                        } else {
                            if (quantidadeEssencialAtual == 1) {
                                mensagem = "Falta R$ " + quantidadeEssencialAtual + " para atingir a oferta.";
                            } else {
                                mensagem = "Faltam R$ " + quantidadeEssencialAtual + " para atingir a oferta.";
                            }
                        }
                    }

                    // Type X campaigns never show progress messages.
                    if (tipoCampanha.equals("X")) mensagem = ""; // Não mostra mensagem se for do tipo infinita.

                    if (!mensagem.equals("")) {
                        // The toast is cancelled after 1 s, which is shorter than LENGTH_SHORT, so
                        // quick presses do not queue long messages.
                        Toast toast = Toast.makeText(activity, mensagem, Toast.LENGTH_SHORT);
                        toast.show();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(toast::cancel, 1000);
                    }
                }

                totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();

                // For products with suggestions, the suggestion dialog is created here. It is
                // started after the upload succeeds, because addItem is true.
                if (produto.getSugestao()) {
                    addItem = true;
                    dialogSugestaoProduto.create(activity, produto.getCodigo(), tipo);
                }

            } else{
                alert("erro");
            }

        });

        // Evento Botão -
        removeItemPedidoView.setOnClickListener(v -> {

            // Minus button: subtracts one multiple, so for example 6 - 6 = 0 removes the item from
            // the cart. It updates styles, group totals and prices as the plus button does, saves
            // and reschedules the upload.
            if (carrinhoCompras.getPedido().getCondicaoPagamento_codigo().equals("PADRAO")) {
                alert("Selecione uma condição de pagamento válida!");
                return;
            }

            ItemPedido itemPedido = getItemPedidoCarrinho(produto);

            Integer quantidadeAntiga = 0;

            if (!quantidadeItemPedido.getText().toString().isEmpty()) {
                quantidadeAntiga = Integer.valueOf(quantidadeItemPedido.getText().toString());
            } else if (itemPedido!=null) {
                quantidadeAntiga = itemPedido.getQuantidade();
            }

            Integer quantidadeNova = quantidadeAntiga - Integer.parseInt(produto.getMultiplo_venda());

            String quantidadeNovaString = String.valueOf(quantidadeNova);

            quantidadeItemPedido.setText(quantidadeNovaString);
            iniciarEdicaoItemPedido(itemPedido);

            if (itemPedido != null) {
                itemPedido.setQuantidade(quantidadeNova);

                if ((itemPedido.getQuantidade() <= 0)) {
                    // Remove o item`se quantidade ficar zerada
                    aplicarEstiloDesabilitado(removeItemPedidoView);
                    removerItemCarrinho(itemPedido);
                } else {
                    aplicarEstiloHabilitado(removeItemPedidoView);
                }

                removerQuantidadeAgrupamento(itemPedido, quantidadeAntiga);

                String valorAnterior = valorDesconto.getText().toString();

                calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedido, precoTotalItemView, valorDesconto);

                if (precoBaseView.getText().toString().substring(7).equals(valorDesconto.getText().toString().substring(8))) {
                    precoBaseView.setVisibility(View.GONE);
                    valorDesconto.setText(valorDesconto.getText().toString().replace("Por:", "Preço: "));
                }

                if (valorAnterior.contains("%") && !valorDesconto.getText().toString().contains("%")) {
                    reloadLocal();
                } else if (valorAnterior.contains("%") && !valorAnterior.equals(valorDesconto.getText().toString())) {
                    reloadLocal();
                }

                try {
                    itemPedido.setAlterado(true);
                    itemPedido.save();

                    appContext.refresh();
                    appContext.setControleTela(true);

                    if(produto.getAtivador_campanha().equals("S") || !produto.getDesconto_maximo().equals("0") || produto.getIndicadorEscalonado())    appContext.setControleTelaOportunidade(true);

                    appContext.save(false);
                    carrinhoCompras.finalizarEdicaoItemPedido(itemPedido);

                    enviarItemHandler.removeCallbacks(enviarItemRunnable);
                    enviarItemHandler.postDelayed(enviarItemRunnable,1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Removing quantity moves the campaign counter back up by one multiple, or by
                // valorItemUnitario for a value campaign, and shows how much is still missing.
                if (campanhaCodigo != null && !campanhaCodigo.equals("")) {

                    if (tipoCampanha.equals("Q")) {
                        quantidadeEssencialAtual += Integer.parseInt(produto.getMultiplo_venda());
                    } else if (tipoCampanha.equals("V")) {
                        quantidadeEssencialAtual += valorItemUnitario;
                        quantidadeEssencialAtual = Financier.round2d(quantidadeEssencialAtual);
                    }

                    String mensagem = "";

                    if (quantidadeEssencialAtual > 0) {
                        if (tipoCampanha.equals("Q")) {
                            if (quantidadeEssencialAtual == 1) {
                                mensagem = "Falta " + String.format(new Locale("pt", "PT"), "%.0f"
                                    , quantidadeEssencialAtual) + " UN para atingir a oferta.";
                            } else {
                                mensagem = "Faltam " + String.format(new Locale("pt", "PT"), "%.0f"
                                    , quantidadeEssencialAtual) + " UN para atingir a oferta.";
                            }

                        } else {
                            if (quantidadeEssencialAtual == 1) {
                                mensagem = "Falta R$ " + quantidadeEssencialAtual + " para atingir a oferta.";
                            } else {
                                mensagem = "Faltam R$ " + quantidadeEssencialAtual + " para atingir a oferta.";
                            }
                        }
                    }

                    if (!mensagem.equals("")) {
                        Toast toast = Toast.makeText(activity, mensagem, Toast.LENGTH_SHORT);
                        toast.show();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(toast::cancel, 1000);
                    }
                }

                // When credit is available again, the credit flags in permisao are reset, creating
                // a permisao for the first client if none is stored, so the next overrun shows the
                // dialog again.
                if (!financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao)) {
                    if(permisao == null){
                        permisao = Permisao.get("clienteCodigo = ?", Cliente.getFirst().getCodigo());
                        if(permisao == null) {
                            permisao = new Permisao();
                            permisao.setClienteCodigo(Cliente.getFirst().getCodigo());
                            permisao.save(false);
                        }
                    }

                    permisao.setNaoExibirDialogLimiteCredito(false);
                    permisao.setNaoPermitirAdicionarItem(false);
                    permisao.save(false);
                }

                totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();

                // After a decrease, the suggestion dialog is closed and the post-upload trigger is
                // switched off.
                addItem = false;
                if (produto.getSugestao())dialogSugestaoProduto.close();

            } else{
                alert("erro");
            }

        });

        // Evento Botão Aviseme
        btnAviseme.setOnClickListener(v -> btnAvisimeTask(produto, btnAviseme));

        ////////////////
        // AUXILIARES
        ////////////////

        // verifica se o preço base é igual com o preço de desconto
        if (precoBaseView.getText().toString().substring(7, precoBaseView.getText().toString().length())
            .equals(valorDesconto.getText().toString().substring(8, valorDesconto.getText().toString().length()))) {
            precoBaseView.setVisibility(View.GONE);
            valorDesconto.setText(valorDesconto.getText().toString().replace("Por:", "Preço: "));

        }

        // Rows without stock replace the final price with the stock forecast, in the
        // cliente_com_titulos_atrasados colour. Rows with stock set the price colour again,
        // because holders are reused.
        if (cursor.getString(10).equals("0")){//justificativa de estoque
            valorDesconto.setText(produto.getPrevisaoEstoque());
            valorDesconto.setTextColor(getResources().getColor(R.color.cliente_com_titulos_atrasados));

        } else {
            valorDesconto.setTextColor(getResources().getColor(R.color.cliente_com_pedido_positivado));
        }

        // The favourite icon shows the stored flag, and clicking it calls favoritar with the
        // product and its card.
        if (produto.getFavorito()) {
            ((ImageView) holder.itemView.findViewById(R.id.id_img_favoritar)).setImageResource(R.drawable.ic_favoritado);
        } else {
            ((ImageView) holder.itemView.findViewById(R.id.id_img_favoritar)).setImageResource(R.drawable.ic_action_favoritar);
        }

        // Favoritar item:
        holder.itemView.findViewById(R.id.id_img_favoritar)
            .setOnClickListener(v-> favoritar(produto, holder.itemView));

    } // FIM ONITEMRENDERING

    /**
     * Builds the quantity field's focus listener. The item is looked up again on every focus
     * change, so it stays current after button presses. The old quantity passed to addItemPedido
     * is always 0.
     */
    private View.OnFocusChangeListener verificaSeValorDigitadoEhValidoESalvaItem (int multiplo, EditText quantidadeItem, Produto produto, TextView precoTotalTextView, TextView valorDesconto, TextView precoBase, ImageView removerItemCarrinhoView) {

        return new View.OnFocusChangeListener() {

            ItemPedido itemPedido;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                itemPedido = getItemPedidoCarrinho(produto);

                // On focus gain, the field shows the stored cart quantity, or stays empty for a
                // new product so typing replaces nothing.
                if (hasFocus) {
                    currentEditTextFocus = (EditText) v;

                    if (itemPedido != null) {
                        String quantidade = itemPedido.getQuantidade().toString();
                        quantidadeItem.setText(quantidade);
                    } else {
                        quantidadeItem.setText("");
                    }
                }

                if (!hasFocus) { // Perda de foco

                    Integer quantidadeAntiga = 0;
                    int quantidadeInserida;

                    // An empty field with no item restores "0" and does nothing else. An empty
                    // field with an item keeps the stored quantity. Any other text is parsed as
                    // the new quantity.
                    if (quantidadeItem.getText().toString().isEmpty() && itemPedido == null) {
                        quantidadeItem.setText("0");
                        return;
                    } else {
                        if ( !quantidadeItem.getText().toString().isEmpty() ) {
                            quantidadeInserida = Integer.parseInt(quantidadeItem.getText().toString());
                        } else {
                            quantidadeInserida = itemPedido.getQuantidade();
                        }

                        String mensagem = "";
                        boolean showToast = false;
                        // addItemPedido returns true only when the campaign counter was updated,
                        // which is the condition for showing a progress toast.
                        boolean exibirToast = addItemPedido(quantidadeInserida, multiplo, itemPedido, quantidadeItem, quantidadeAntiga, produto, precoTotalTextView, valorDesconto, precoBase, removerItemCarrinhoView, showToast);


                        if (exibirToast) {

                            // Same progress rules as the plus button: reached when the remaining
                            // value is 0, reached for value campaigns when the overshoot is below
                            // some campaign item's value, otherwise how much is still missing;
                            // type X stays silent.
                            if (tipoCampanha.equals("V") && quantidadeEssencialAtual < 0) {
                                double valorAtual = quantidadeEssencialAtual * -1;
                                double valorItem = 0;
                                for (String prod : ListaProdutos) {
                                    String produtoCodigo = prod.replace("\"", "");
                                    Produto produtoDaLista = Produto.get("codigo = ?", produtoCodigo);
                                    ItemPedido item = getItemPedidoCarrinho(produtoDaLista);
                                    if (item != null) valorItem = valorAtualizadoItemPedido(item);
                                    if (valorAtual < valorItem) {
                                        mensagem = "Oferta atingida!";
                                        break;
                                    }
                                }
                            } else {
                                if (quantidadeEssencialAtual == 0) {
                                    mensagem = "Oferta atingida!";
                                } else if (quantidadeEssencialAtual > 0) {
                                    if (tipoCampanha.equals("Q")) {
                                        if (quantidadeEssencialAtual == 1) {
                                            mensagem = "Falta " + String.format(new Locale("pt", "PT"), "%.0f", quantidadeEssencialAtual) + " UN para atingir a oferta.";
                                        } else {
                                            mensagem = "Faltam " + String.format(new Locale("pt", "PT"), "%.0f", quantidadeEssencialAtual) + " UN para atingir a oferta.";
                                        }
                                    } else {
                                        if (quantidadeEssencialAtual == 1) {
                                            mensagem = "Falta R$ " + quantidadeEssencialAtual + " para atingir a oferta.";
                                        } else {
                                            mensagem = "Faltam R$ " + quantidadeEssencialAtual + " para atingir a oferta.";
                                        }
                                    }
                                }
                            }

                            if (tipoCampanha.equals("X")) mensagem = ""; // Não mostra mensagem se for do tipo infinita.

                            //mostra mensagem
                            if (!mensagem.equals("")) {
                                Toast toast = Toast.makeText(activity, mensagem, Toast.LENGTH_SHORT);
                                toast.show();
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(toast::cancel, 1000);
                            }
                        }
                    }

                }

                // The total snapshot runs on every focus change, whether focus was gained or lost.
                totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();

            }
        };
    }

    /**
     * Applies a typed quantity and returns whether the campaign counter changed. There are four
     * paths: a nonzero multiple is validated and saved; a nonzero non-multiple opens
     * DialogMultiploVenda and re-runs this method when it closes; zero with an item removes the
     * item; zero without an item resets the field.
     */
    private boolean addItemPedido(int quantidadeInserida, int multiplo, ItemPedido itemPedido, EditText quantidadeItem, Integer quantidadeAntiga, Produto produto, TextView precoTotalTextView, TextView valorDesconto, TextView precoBaseView, ImageView removerItemCarrinhoView, boolean showToast) {

        if (quantidadeInserida != 0) { // Se quantidade digitada foi diferente de 0

            if (isMultiple(quantidadeInserida, multiplo)) { // É múltiplo de venda

                // The item limit only applies to new items or increases. Lowering the quantity of
                // an item already in the cart is always allowed past the limit.
                if (itemPedido == null || quantidadeInserida > itemPedido.getQuantidade()) {
                    // Se for adicionar um novo item ou está aumentando a quantidade de um item já existente

                    // Verifica limite do pedido para adição de mais itens
                    if (carrinhoCompras.getPedido().getQuantItemMaximo().equals(String.valueOf(ItemPedido.count("Pedido_codigo = ? and quantidade > 0", carrinhoCompras.getPedido().getCodigo())))) {
                        if (itemPedido == null || itemPedido.getQuantidade() == 0) {
                            alert(R.string.messege_limite_itens_pedido);
                            quantidadeItem.setText("0");
                            return showToast;
                        }
                    }
                }

                if (carrinhoCompras.getPedido().getCondicaoPagamento_codigo().equals("PADRAO")) {
                    alert("Selecione uma condição de pagamento válida!");
                    quantidadeItem.setText("0");
                    return showToast;
                }

                // A null from adicionarItemCarrinho aborts the change and resets the field to "0".
                if (itemPedido == null) {
                    itemPedido = adicionarItemCarrinho(produto);
                    if (itemPedido == null) {
                        quantidadeItem.setText("0");
                        return showToast;
                    }
                }

                iniciarEdicaoItemPedido(itemPedido);

                Integer quantidadeNoCarrinho = itemPedido.getQuantidade();

                // Typing the quantity already in the cart ends the edit without saving or
                // uploading.
                if (quantidadeNoCarrinho == quantidadeInserida) {    // Se a quantidade digitada é igual a quantidade do mesmo item já adicionado anteriormente

                    finalizaEdicaoItemPedido(itemPedido);

                } else {// Se quantidade digitada diferente de quantidade do item já adicionado

                    addItem = quantidadeInserida > quantidadeNoCarrinho;

                    itemPedido.setQuantidade(quantidadeInserida);      // Adiciona nova quantidade do item

                    // Stock check against the typed value. For example, typing 30 with a stock of
                    // 24 and 12 in the cart restores 12 and opens the insufficient-stock dialog.
                    // With 0 in the cart, the item is removed instead.
                    if (quantidadeInserida <= Integer.valueOf(produto.getEstoque())) {       // Se tem estoque disponível

                        quantidadeItem.setText(String.valueOf(quantidadeInserida));
                        itemPedido.setQuantidade(quantidadeInserida);   // Coloca a nova quantidade no item no carrinho

                        if (financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao)) {              // Se introduziu um valor maior que o disponível.

                            if (permisao == null || !permisao.getNaoExibirDialogLimiteCredito()) {
                                financeiro.dialogLimiteCredito(carrinhoCompras, itemPedido, quantidadeItem, quantidadeNoCarrinho);
                            }

                            if (permisao != null && permisao.getNaoPermitirAdicionarItem()) {
                                return showToast;
                            }
                        }
                    } else {    // Se NÃO tem estoque disponível
                        quantidadeItem.setText(String.valueOf(quantidadeNoCarrinho));
                        DialogEstoqueInsuficiente dialog = new DialogEstoqueInsuficiente(activity, produto);
                        dialog.create();

                        if (quantidadeNoCarrinho == 0) {
                            // Se a quantidade no carrinho era zero, devemos remover o item
                            removerItemCarrinho(itemPedido);
                            return showToast;
                        } else {
                            // Mantém a quantidade anterior do item
                            itemPedido.setQuantidade(quantidadeNoCarrinho);

                        }
                    }

                    finalizaEdicaoItemPedido(itemPedido);

                    // diferenca is the old quantity minus the new one, so it is negative when
                    // quantity grows. For example, a Q campaign with 6 remaining and a change from
                    // 4 to 10 gives -6, so 0 remain. A V campaign multiplies diferenca by the
                    // current unit value and rounds to 2 decimals.
                    if (campanhaCodigo != null && !campanhaCodigo.equals("")) {
                        if (itemPedido.getQuantidade() >= quantidadeNoCarrinho) {
                            adcionarQuantidadeAgrupamento(itemPedido, quantidadeNoCarrinho);
                        } else {
                            removerQuantidadeAgrupamento(itemPedido, quantidadeNoCarrinho);
                        }

                        double diferenca = Double.parseDouble(quantidadeNoCarrinho.toString()) - Double.parseDouble(String.valueOf(itemPedido.getQuantidade()));
                        valorItemUnitario = valorAtualizadoItemPedido(itemPedido);
                        Log.d(LOG, "--- altera qtd essencial ");
                        if (tipoCampanha.equals("Q")) {
                            quantidadeEssencialAtual += diferenca;
                        } else if (tipoCampanha.equals("V")) {
                            quantidadeEssencialAtual += (valorItemUnitario * diferenca);
                            quantidadeEssencialAtual = Financier.round2d(quantidadeEssencialAtual);
                        }

                        showToast = true;

                    }
                    calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedido, precoTotalTextView, valorDesconto);

                    if (precoBaseView.getText().toString().substring(7).equals(valorDesconto.getText().toString().substring(8))) {
                        precoBaseView.setVisibility(View.GONE);
                        valorDesconto.setText(valorDesconto.getText().toString().replace("Por:", "Preço: "));
                    }

                    aplicarEstiloHabilitado(removerItemCarrinhoView);

                    // The item is saved and the flags are set as in the plus handler. The upload
                    // debounce then restarts at one second.
                    itemPedido.setAlterado(true);
                    itemPedido.save(false);

                    appContext.refresh();
                    appContext.setControleTela(true);

                    if(produto.getAtivador_campanha().equals("S") || !produto.getDesconto_maximo().equals("0") || produto.getIndicadorEscalonado())    appContext.setControleTelaOportunidade(true);

                    appContext.save(false);

                    enviarItemHandler.removeCallbacks(enviarItemRunnable);
                    enviarItemHandler.postDelayed(enviarItemRunnable,1000);

                    // The suggestion dialog opens when the quantity grew and closes when it
                    // shrank.
                    if (produto.getSugestao()){
                        if(quantidadeNoCarrinho < quantidadeInserida){
                            dialogSugestaoProduto.create(activity, produto.getCodigo(), tipo);
                        }
                        else{
                            dialogSugestaoProduto.close();
                        }
                    }

                }
            } else {    // Se a quantidade não for múltiplo de vendas
                // The multiple dialog receives the field, the multiple and the stock. When the
                // dialog closes, this method runs again with the field's new text, so its
                // validations apply to the corrected value, and the upload is scheduled again.
                if (itemPedido != null) {
                    DialogMultiploVenda dialog = new DialogMultiploVenda();
                    ItemPedido itemPedidoAtual = itemPedido;
                    boolean exibirToast = showToast;

                    dialog.setOnDismiss(dialogInterface -> {
                        addItemPedido(Integer.parseInt(quantidadeItem.getText().toString()), multiplo, itemPedidoAtual, quantidadeItem, quantidadeAntiga, produto, precoTotalTextView, valorDesconto, precoBaseView, removerItemCarrinhoView, exibirToast);

                        enviarItemHandler.removeCallbacks(enviarItemRunnable);
                        enviarItemHandler.postDelayed(enviarItemRunnable,1000);

                        if (produto.getSugestao()){
                            if(quantidadeAntiga < quantidadeInserida){
                                dialogSugestaoProduto.create(activity, produto.getCodigo(), tipo);
                            }
                            else{
                                dialogSugestaoProduto.close();
                            }
                        }

                    });

                    dialog.create(activity, quantidadeItem, multiplo, Integer.parseInt(produto.getEstoque()));

                } else {
                    DialogMultiploVenda dialog = new DialogMultiploVenda();
                    boolean exibirToast = showToast;

                    dialog.setOnDismiss(dialogInterface -> {
                        addItemPedido(Integer.parseInt(quantidadeItem.getText().toString()), multiplo, null, quantidadeItem, quantidadeAntiga, produto, precoTotalTextView, valorDesconto, precoBaseView, removerItemCarrinhoView, exibirToast);

                        enviarItemHandler.removeCallbacks(enviarItemRunnable);
                        enviarItemHandler.postDelayed(enviarItemRunnable,1000);

                        if (produto.getSugestao()){
                            if(quantidadeAntiga < quantidadeInserida){
                                dialogSugestaoProduto.create(activity, produto.getCodigo(), tipo);
                            }
                            else{
                                dialogSugestaoProduto.close();
                            }
                        }

                    });

                    dialog.create(activity, quantidadeItem, multiplo, Integer.parseInt(produto.getEstoque()));

                    aplicarEstiloDesabilitado(removerItemCarrinhoView);
                }
            }
        } else if (itemPedido != null) { // Quantidade digitada foi == 0. Removendo item.
            // Removing the item returns its whole quantity to the campaign counter. For example, a
            // Q campaign item holding 6 adds 6 to the remaining amount.
            if (campanhaCodigo != null && !campanhaCodigo.equals("")) {

                double diferenca = Double.parseDouble(itemPedido.getQuantidade().toString()) - Double.parseDouble(String.valueOf(quantidadeInserida));
                valorItemUnitario = valorAtualizadoItemPedido(itemPedido);
                if (quantidadeInserida != itemPedido.getQuantidade()) {
                    Log.d(LOG, "--- altera qtd essencial ");

                    if (tipoCampanha.equals("Q")) {
                        quantidadeEssencialAtual += diferenca;
                    } else if (tipoCampanha.equals("V")) {
                        quantidadeEssencialAtual += (valorItemUnitario * diferenca);
                        quantidadeEssencialAtual = Financier.round2d(quantidadeEssencialAtual);
                    }

                    showToast = true;

                }
            }

            quantidadeItem.setText("0");
            precoTotalTextView.setText(R.string.valor_zero);

            // The quantity is read before removal, so the group total goes down by the amount the
            // item held.
            Integer quantidadeRemovida = itemPedido.getQuantidade();
            removerItemCarrinho(itemPedido);
            removerQuantidadeAgrupamento(itemPedido, quantidadeRemovida);
            aplicarEstiloDesabilitado(removerItemCarrinhoView);

            finalizaEdicaoItemPedido(itemPedido);
            appContext.refresh();
            // This path sets controleTela to false, while increases set it to true. The upload is
            // still scheduled below.
            appContext.setControleTela(false);
            if(produto.getAtivador_campanha().equals("S") || !produto.getDesconto_maximo().equals("0") || produto.getIndicadorEscalonado())    appContext.setControleTelaOportunidade(true);
            appContext.save(false);

            enviarItemHandler.removeCallbacks(enviarItemRunnable);
            enviarItemHandler.postDelayed(enviarItemRunnable,1000);

            if (produto.getSugestao()){
                if(quantidadeAntiga < quantidadeInserida){
                    dialogSugestaoProduto.create(activity, produto.getCodigo(), tipo);
                }
                else{
                    dialogSugestaoProduto.close();
                }
            }

        } else {
            quantidadeItem.setText("0");
            aplicarEstiloDesabilitado(removerItemCarrinhoView);
        }

        return showToast;
    }

    @Override
    protected void onLoadCollectionException(Exception e) {

        super.onLoadCollectionException(e);

        // Only the first failure reports the error and asks. Retry clears the guard and reloads,
        // and the other button goes to menu 3.
        if (!loadingColection) {
            loadingColection = true;

            Bundle args = new Bundle();

            args.putString("class" , "PedidoProdutoCollection");
            args.putString("method" , "onLoadCollectionException");
            args.putString("messege" , e.getMessage());

            new ReportError().send(activity, args);

            confirm(
                R.string.alert_connectionfail_title ,
                R.string.alert_connectionfail ,
                (dialog, which) -> {
                    loadingColection = false;
                    reloadCollection();
                } ,
                (dialog, which) -> ((MainActivityMenu)activity).gotoMenu(3)
            );
        }
    }

    @Override
    public void onEntityLoadError(Class[] entities, Exception e) {
        // Every entity load error reports and asks the user to retry or go to menu 3. There is no
        // guard here against stacked dialogs.
        super.onEntityLoadError(entities, e);

        Bundle args = new Bundle();
        args.putString("class", "PedidoProdutoCollection");
        args.putString("method", "onEntityLoadError");
        args.putString("messege", e.getMessage());

        new ReportError().send(activity, args);

        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> {
            reloadCollection();
        }, (dialog, which) -> ((MainActivityMenu)activity).gotoMenu(3));
    }

    private void aplicarLayoutList() {
        // List layout: single-column tiles with the list card. Each layout method stores the icon
        // for the next layout and calls rebuildFragment so the new item resource takes effect.
        setCollectionType(CollectionType.TILES);
        setItemResLayout(R.layout.catalogo_item_card_list);
        layoutType = LayoutType.LIST;
        setNumberOfColumns(1);
        setNumberOfVisibleRows(null);
        switchLayoutIcon = R.drawable.ic_layout_grid;
        setAdjustCardSize(false);
        rebuildFragment();
    }

    private void aplicarLayoutGrid() {
        // Grid layout: two-column cards. The icon now points to full screen.
        setItemResLayout(R.layout.catalogo_item_card_grid);
        layoutType = LayoutType.GRID;
        setCollectionType(CollectionType.CARDS);
        setNumberOfColumns(2);
        setNumberOfVisibleRows(null);
        switchLayoutIcon = R.drawable.ic_layout_fullscreen;
        setAdjustCardSize(false);
        rebuildFragment();
    }

    private void aplicarLayoutFullScreen() {
        // Full-screen layout: one column with one visible row, sized cards and centred images. The
        // scale type is set after the rebuild.
        setItemResLayout(R.layout.catalogo_item_card_fullscreen);
        layoutType = LayoutType.FULLSCREEN;
        setCollectionType(CollectionType.CARDS);
        setNumberOfColumns(1);
        setNumberOfVisibleRows(1);
        switchLayoutIcon = R.drawable.ic_layout_list;
        setAdjustCardSize(true);
        rebuildFragment();
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }


    @Override
    public void handleEvent(AppEvent event, Bundle args, Object... extra) {

        super.handleEvent(event, args, extra);

        // Events are ignored unless this screen's title is showing, because the listener stays
        // registered while other fragments are active.
        if (!activity.getTitle().toString().equals("Produtos")) return;

        if (event.getSource().equals(EventDescription.RELOAD_LOCAL)) {

            // RELOAD_LOCAL stores the new Aviseme flag on the product and rebinds the cards so the
            // button label follows.
            String produtoCodigo = args.getString("produtoID");

            Produto produto =  Produto.get("codigo = ?", produtoCodigo);
            produto.setAvisame(args.getBoolean("aviseme"));
            produto.save();

            reloadLocal();

        } else if (event.getSource().equals(EventDescription.VOICE_RESULT)) {
            // The first recognised phrase goes into the search bar. When it is longer than two
            // characters, the text watcher runs it as a search.
            if (args.containsKey("voiceResult")) {
                ArrayList<String> lista = args.getStringArrayList("voiceResult");
                if (lista != null) {
                    searchBar.setText(lista.get(0));
                }
            }
        } else if (event.getSource().equals(EventDescription.KEYBOARD_STATUS) && args.containsKey("isOpen")) {
            boolean isOpen = args.getBoolean("isOpen");
            // When the keyboard closes, clearing the field's focus runs the focus-loss save path.
            if (!isOpen && currentEditTextFocus != null) {
                currentEditTextFocus.clearFocus();
                currentEditTextFocus = null;
            }
        }
    }


    private void sendLog(){
        // Logs add_to_cart for each changed item whose quantity differs from the server quantity,
        // with a null server quantity counted as 0. The value is price times quantity; for
        // example, 2.50 × 4 gives 10.0.
        for (ItemPedido itemPedido : carrinhoCompras.getItensPedido()) {
            if (itemPedido.getAlterado()) {
                if (itemPedido.getQuantidadeServidor() == null) itemPedido.setQuantidadeServidor(0);
                if (!itemPedido.getQuantidadeServidor().equals(itemPedido.getQuantidade())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("currency", "BRL");
                    bundle.putString("item_category", subGrupoCodigo);
                    bundle.putString("item_id", itemPedido.getCodigo());
                    bundle.putString("item_name", itemPedido.getDescricao());
                    bundle.putDouble("price", itemPedido.getPreco_unitario_venda());
                    bundle.putLong("quantity", itemPedido.getQuantidade());
                    bundle.putDouble("value", itemPedido.getPreco_unitario_venda() * itemPedido.getQuantidade());
                    ((MainActivityMenu) activity).analyticsLogEvent("add_to_cart", bundle);
                }
            }
        }
    }

    private void enviarPedidoTask() {

        // Uploads the cart and clears the unsent-changes flag. Failures get the same dialogs as
        // backPressedTask, with a retry that calls this method again.
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {

                Log.d(LOG, "--- chama serviço 7 ");
                new EnviarItemPedidoBehavior(carrinhoCompras).enviarItemPedidoWeb();

                appContext.setControleTela(false);
                appContext.save(false);
            }

            @Override
            public void onUiThread(Exception backgroundException) {
                super.onUiThread(backgroundException);

                if (backgroundException != null) {

                    Bundle args = new Bundle();

                    args.putString("class" , "PedidoProdutoCollection");
                    args.putString("method" , "enviarPedidoTask");
                    args.putString("messege" , backgroundException.getMessage());

                    new ReportError().send(activity, args);

                    if (backgroundException instanceof TimeoutException ||
                        backgroundException instanceof SocketTimeoutException ||
                        backgroundException instanceof UnknownHostException ||
                        backgroundException instanceof RuntimeException) {

                        confirm(
                            R.string.alert_connectionfail_title,
                            R.string.alert_connectionfail ,
                            (dialog, which) -> enviarPedidoTask() ,
                            (dialog, which) -> ((MainActivityMenu)activity).gotoMenu(3)
                        );
                    } else{
                        confirm(R.string.error_generic_title, R.string.tentar_novamente,
                                 (dialog, which) -> enviarPedidoTask(),
                                 (dialog, which) -> ((MainActivityMenu)activity).gotoMenu(3));
                    }
                } else   {

                    // After a successful upload, the group totals are rebuilt from the cart and
                    // the cards are rebound, so tiered prices match what the upload returned.
                    agrupamento.clear();

                    for( ItemPedido itemPedido : carrinhoCompras.getItensPedido()){///---- Verifica no carrinho de compras se o filho está na lista do pai
                        if( !itemPedido.getAgrupamento().equals("") ){
                            if(!agrupamento.containsKey(itemPedido.getAgrupamento())){
                                agrupamento.put(itemPedido.getAgrupamento(), itemPedido.getQuantidade() );
                            }else{
                                agrupamento.put(itemPedido.getAgrupamento(), agrupamento.get(itemPedido.getAgrupamento())+itemPedido.getQuantidade());
                            }
                        }
                    }

                    reloadLocal();

                    // The suggestion dialog is only started after an upload that followed an
                    // increase.
                    if(addItem) dialogSugestaoProduto.start();

                }

            }
        });
    }

}
