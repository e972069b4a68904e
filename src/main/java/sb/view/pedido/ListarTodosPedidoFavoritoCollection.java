/*
 * Shows a product catalogue for a single product tipo and lets the user change cart quantities row
 * by row. Those changes are pushed to the server after a short pause. onInit sets up the inherited
 * entity loader, the layout and the timers. onItemRendering binds each row from the cursor built
 * by getSelect plus a local Produto lookup. The add and remove buttons, and the quantity field's
 * focus listener through addItemPedido, save ItemPedido rows, set appContext flags and re-arm a
 * one-second send timer. When that timer fires, sendLog records analytics and enviarPedidoTask
 * sends the cart, rebuilds agrupamento and reloads the list.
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
import java.util.Arrays;
import java.util.HashMap;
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
import sb.core.view.util.CollectionItemHolder;
import sb.custom.JSLEntityLoader;
import sb.custom.behavior.EnviarItemPedidoBehavior;
import sb.enums.EventDescription;
import sb.enums.LayoutType;
import sb.model.AppContext;
import sb.model.Cliente;
import sb.model.Enable;
import sb.model.ItemPedido;
import sb.model.Permisao;
import sb.model.Preco_escalonado;
import sb.model.Produto;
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

/**
 * activity is assigned only in onAttach, and onInit dereferences it straight away, so onInit must
 * run after the fragment is attached. carrinhoCompras, agrupamento, TOTAL and valorItemUnitario
 * are inherited, and the handlers below read and write them.
 */
public class ListarTodosPedidoFavoritoCollection extends ProdutoBaseCollection {

    /**
     * Icon shown on the layout switch button. Each aplicarLayout method sets it to the icon of the
     * layout the next tap moves to: list shows the grid icon, grid the fullscreen icon, and
     * fullscreen the list icon.
     */
    private int switchLayoutIcon = R.drawable.ic_layout_grid;

    /**
     * Debounced search task built by enableAutoSearch. It is posted on handler, which onInit binds
     * to the main looper, so the search itself runs on the UI thread.
     */
    private Runnable runnable;
    private Handler handler;
    /**
     * True when the last quantity change was an increase. After a successful send,
     * enviarPedidoTask starts the suggestion dialog only while this is set, and the remove button
     * clears it.
     */
    private boolean addItem;

    /**
     * Glide options shared by every row: fit-center, a solid colour placeholder, an error icon,
     * and no memory or disk caching. Because nothing is cached, each bind fetches the image again.
     */
    private RequestOptions myOptions;

    /**
     * Debounce for server sends. Every saved quantity change removes the pending
     * enviarItemRunnable and posts it again 1000 ms later. Three taps within a second therefore
     * lead to one send, one second after the last tap.
     */
    private Handler enviarItemHandler;
    private Runnable enviarItemRunnable;

    /**
     * Host activity captured in onAttach. It is used for view lookups, dialogs and toasts, and it
     * is cast to MainActivityMenu for analytics and menu navigation.
     */
    private Activity activity;
    private FilterBar filterBar;

    private JSLSearchView searchBar;

    private String LOG = ListarTodosPedidoFavoritoCollection.class.getSimpleName();

    private AppContext appContext;
    private Permisao permisao;

    /**
     * Set once a search has run, from the debounce or from the Enter key. afterCollectionLoaded
     * then shows the search bar's close button.
     */
    private boolean inSearchMod;

    /**
     * Filter bar container in the activity. carregarBarraFiltros empties it before adding the
     * switch, tutorial and spinner controls, so repeated calls don't duplicate them.
     */
    private RelativeLayout layout;

    /**
     * Current row layout. Only FULLSCREEN changes behaviour in this class: it picks the first
     * medium gallery image instead of urlImagem.
     */
    private LayoutType layoutType;
    /**
     * Guards onLoadCollectionException so only one retry dialog is open at a time. It is cleared
     * only when the user picks retry.
     */
    private boolean loadingColection;
    /**
     * Product tipo that scopes this screen. The entity loader parameters, the SQL where clause,
     * the local Produto lookups, the empty-list count and the search filter built by filterBar all
     * use it.
     */
    private final String tipo = "listarProdutoPravoce";

    private Financeiro financeiro;

    /**
     * One blink animation shared by every promo badge. onInit makes it fade from opaque to
     * transparent in 600 ms and back, repeating forever, so each full cycle takes 1.2 s.
     */
    private final Animation animation = new AlphaAnimation(1, 0);
    /**
     * Cart total last seen by this fragment. carregarBarraFiltros reloads the list only when the
     * cart total differs from it. The quantity handlers refresh it after their own changes, so
     * their edits don't trigger that reload.
     */
    private double totalPedido;

    /**
     * Remaining amount needed to reach the campaign goal. It counts units when tipoCampanha is Q
     * and money, rounded to cents, when it is V. Increases subtract from it and decreases add
     * back; zero means the goal is reached and a negative value means overshoot.
     */
    private double quantidadeEssencialAtual = 0.0;
    /**
     * Campaign code. Every campaign update and toast below is skipped while it is null or empty,
     * and it starts empty.
     */
    private String campanhaCodigo = "";
    /**
     * Campaign kind read by the progress logic. Q updates by quantity, V by value, and X
     * suppresses the message. Any other value leaves quantidadeEssencialAtual unchanged in the
     * button handlers.
     */
    private String tipoCampanha = "";
    /**
     * List id taken from the idLista argument, zero when absent. onInit passes it to the entity
     * loader as both filtro and idLista.
     */
    private int idLista = 0;
    /**
     * Label for the single spinner entry outside notification mode. When it is null the spinner
     * gets no entries.
     */
    private String descricaoLista;

    private DialogSugestaoProduto dialogSugestaoProduto;

    /**
     * True when the fragment was opened with a produtos array. It switches the loader to
     * produtosCampanha and the spinner label to Destaque.
     */
    private boolean produtoNotificacao = false;
    /**
     * Product codes from the produtos argument, and null otherwise. The V campaign overshoot check
     * walks this list, stripping double quotes from each code before looking the product up.
     */
    private List<String> listaProdutos = null;
    /**
     * Quantity field that currently has focus, set by the focus listener. A KEYBOARD_STATUS event
     * with isOpen false clears its focus, and losing focus makes the listener save the typed
     * quantity.
     */
    private EditText currentEditTextFocus;

    /**
     * Builds the Glide options once. The placeholder colour is read from the application context
     * because a fragment has no context of its own before it is attached.
     */
    public ListarTodosPedidoFavoritoCollection() {
        myOptions = new RequestOptions()
                .fitCenter()
                .placeholder(new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(), R.color.colorContrast)))
                .error(R.drawable.ic_not_image)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    /**
     * Configures the list layout, the blink animation, the loader parameters, the timers and the
     * search before the collection loads. The arguments decide the data source. The bind manager
     * receives the cart's payment condition under carrinho_compras. totalPedido is primed with the
     * current cart total so the first carregarBarraFiltros call does not reload.
     */
    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        SBApplication.injectDependencies(this);
        setShowAsyncDialog(true);
        appContext = AppContext.getFirst();

        setCollectionType(CollectionType.TILES);
        setItemResLayout(R.layout.catalogo_item_card_list);
        layoutType = LayoutType.LIST;
        agrupamento = new HashMap<>();
        inSearchMod = false;

        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        // A list id and its description come from the arguments together. Without them idLista
        // stays 0 and descricaoLista stays null.
        if (this.getArguments() != null && this.getArguments().containsKey("idLista")) {
            idLista = this.getArguments().getInt("idLista");
            descricaoLista = getArguments().getString("descricaoLista");
        }
        layout = activity.findViewById(R.id.filterbar_container);
        filterBar = new FilterBar(activity);

        if (this.getArguments() != null && this.getArguments().getStringArray("produtos") != null) {
            produtoNotificacao = true;
            listaProdutos = new ArrayList<>();
            String[] produtos = this.getArguments().getStringArray("produtos");
            if (produtos != null) {
                listaProdutos.addAll(Arrays.asList(produtos));
                // listaProdutos is concatenated through its toString. For codes A and B the
                // parameter becomes "produtosCampanha= [A, B]". The inner null check repeats the
                // outer one.
                setEntityLoaderParams(Produto.class, "SubGrupo.codigo= ", "produtosCampanha= " + listaProdutos, String.format("tipo = %s", tipo));
            }
        } else {
            // Outside notification mode the list id is sent both as filtro and as idLista. The
            // tipo parameter is passed in both branches.
            setEntityLoaderParams(Produto.class, "SubGrupo.codigo= ", "filtro = " + idLista, "idLista = " + idLista, String.format("tipo = %s", tipo));
        }

        getBindManager().put("carrinho_compras", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());

        financeiro = new Financeiro(activity);
        // Credit permissions for the first client; the value may be null. The credit checks below
        // treat null as "show the credit dialog and allow adding".
        permisao = Permisao.get("ClienteCodigo = ?", Cliente.getFirst().getCodigo());
        totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();

        // Registered here and unregistered in onDestroyView. onVisible registers again when tab
        // index 2 is selected.
        SBApplication.registerEventListener(this);

        searchBar = activity.findViewById(R.id.search_view);

        // Hides the search container and shows the filter bar container for this screen.
        activity.findViewById(R.id.search_container).setVisibility(View.GONE);
        activity.findViewById(R.id.filterbar_container).setVisibility(View.VISIBLE);

        // Both timers post to the main looper, so the debounced search and send callbacks run on
        // the UI thread. The send callback then moves the network work into runAsync.
        handler = new Handler(Looper.getMainLooper());

        enviarItemHandler = new Handler(Looper.getMainLooper());

        // Must run before any quantity handler fires, because every handler reposts
        // enviarItemRunnable.
        initEnviarItemRunnable();

        // Only builds the search runnable. The text listener that posts it is attached in
        // carregarBarraFiltros.
        enableAutoSearch();
        dialogSugestaoProduto = new DialogSugestaoProduto();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every later use of activity depends on this assignment, and the cast requires the
        // context to be an Activity.
        this.activity = (Activity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops handleEvent deliveries once the view is gone, because handleEvent touches views
        // such as the search bar and the quantity field.
        SBApplication.unregisterEventListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int setLayoutCollection() {
        return R.layout.jsl_fragment_base_collection;
    }

    /**
     * Pops the back stack first. It then calls backPressedTask only when the arguments carry
     * produtosCampanha and appContext.getControleTela() is true. That flag is set when a quantity
     * is saved and cleared after a send.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }

        Bundle bundle = getArguments();
        if (bundle != null && bundle.getString("produtosCampanha") != null && appContext.getControleTela()) {
            backPressedTask();
        }
    }

    /**
     * Sends the cart in the background and clears controleTela only after enviarItemPedidoWeb
     * returns, so a failed send leaves the flag set. On failure the error is reported and a dialog
     * offers retry, which calls this method again, or menu 3.
     */
    private void backPressedTask() {
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog progressDialog) throws Exception {
                new EnviarItemPedidoBehavior(carrinhoCompras).enviarItemPedidoWeb();
                appContext.setControleTela(false);
                appContext.save(false);
            }

            @Override
            public void onUiThread(Exception e) {
                super.onUiThread(e);
                if (e != null) {
                    Bundle params = new Bundle();
                    params.putString("class", "ListaTodosPedidoFacvorito");
                    params.putString("method", "backPressedTask");
                    params.putString("messege", e.getMessage());
                    new ReportError().send(activity, params);
                    // Timeouts, unknown host and any RuntimeException get the connection-failure
                    // texts, while other exceptions get the generic error texts. Both dialogs have
                    // the same retry and menu actions.
                    if (e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof UnknownHostException || e instanceof RuntimeException) {
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> backPressedTask(), (dialog, which) -> ((MainActivityMenu) activity).gotoMenu(3));
                    } else {
                        confirm(R.string.error_generic_title, R.string.tentar_novamente, (dialog, which) -> backPressedTask(), (dialog, which) -> ((MainActivityMenu) activity).gotoMenu(3));
                    }
                }
            }
        });
    }

    /**
     * After a load, shows the search bar's close button in search mode. It shows "Produto não
     * encontrado" when no Produto row of this tipo exists locally. The count covers the whole
     * tipo, not the current search result.
     */
    @Override
    protected void afterCollectionLoaded() {
        if (inSearchMod) {
            searchBar.showClose();
        }

        if (Produto.count("tipo = ?", tipo) == 0) {
            setMensagem_lista_vazia("Produto não encontrado");
            setMensagemListaVaziaVisible(true);
        }
    }

    @Override
    public boolean afterOnbackPressed() {
        return false;
    }

    /**
     * Each time the fragment becomes visible to the user, it expands the app bar and reloads the
     * list through reloadLocal.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            ((AppBarLayout) activity.findViewById(R.id.appBarLayout)).setExpanded(true, true);
            reloadLocal();
        }
    }

    /**
     * Creates the debounced search runnable. The TextWatcher posts it 600 ms after a change once
     * the text has three or more characters. When it runs it reads the bar's current text and
     * ignores blank text. It filters with the progress dialog switched off, then switches the
     * dialog back on.
     */
    private void enableAutoSearch() {
        runnable = new Runnable() {
            @Override
            public void run() {

                // Removes any other pending copy of itself, so one post leads to one search.
                handler.removeCallbacks(this);
                if (searchBar.getText() == null || searchBar.getText().toString().trim().equals("")) {
                    return;
                }

                inSearchMod = true;

                Log.d("### word search : ", searchBar.getText().toString());

                setShowAsyncDialog(false);

                // The filter comes from filterBar.criarFiltro for this screen's tipo, with the
                // typed words passed separately to filtrarBusca.
                getBarraFiltro().filtrarBusca(filterBar.criarFiltro(tipo), searchBar.getText().toString());

                setShowAsyncDialog(true);
            }
        };

    }

    /**
     * Builds the send task that the quantity handlers post. When it fires, it runs sendLog in the
     * background and then enviarPedidoTask on the UI thread. onUiThread does not look at
     * backgroundException, so the send starts whether or not logging threw.
     */
    private void initEnviarItemRunnable() {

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

    /**
     * Logs an add_to_cart analytics event for each altered cart item whose local quantity differs
     * from quantidadeServidor, in either direction. value is the unit sale price times the
     * quantity, e.g. 2.50 × 4 = 10.0. A null server quantity is set to 0 first, so an altered new
     * item with quantity 6 is logged.
     */
    private void sendLog() {

        for (ItemPedido itemPedido : carrinhoCompras.getItensPedido()) {

            if (!itemPedido.getAlterado()) {
                continue;
            }

            if (itemPedido.getQuantidadeServidor() == null) {
                itemPedido.setQuantidadeServidor(0);
            }

            // Integer objects are compared with equals, so equal quantities outside the small
            // Integer cache still count as unchanged.
            if (!itemPedido.getQuantidadeServidor().equals(itemPedido.getQuantidade())) {

                Bundle params = new Bundle();
                params.putString("currency", "BRL");
                params.putString("item_category", "pravoce");
                params.putString("item_id", itemPedido.getCodigo());
                params.putString("item_name", itemPedido.getDescricao());
                params.putDouble("price", itemPedido.getPreco_unitario_venda());
                params.putLong("quantity", itemPedido.getQuantidade());
                params.putDouble("value", itemPedido.getPreco_unitario_venda() * itemPedido.getQuantidade());
                ((MainActivityMenu) activity).analyticsLogEvent("add_to_cart", params);
            }
        }
    }

    /**
     * Rebuilds the filter bar and the search wiring each time this tab is shown. The Enable table
     * is reduced to one row with the search menu option on. The container is emptied before the
     * switch, tutorial and spinner controls are added. Old text listeners are cleared first, so
     * repeated calls don't stack watchers that each post the search.
     */
    public void carregarBarraFiltros() {

        Enable.deleteAll();
        Enable enable = new Enable();
        enable.setSearchMenuOption(true);
        enable.save();

        setHasOptionsMenu(true);

        layout.removeAllViews();

        addButtonSwitchLayout();
        addButtonVideoTutorial();
        addSpinnerFilter();

        // Reloads only when the cart changed elsewhere. If totalPedido is 120.00 and another tab
        // raised the cart to 150.00, the values differ, totalPedido becomes 150.00 and reloadLocal
        // runs once.
        if (totalPedido != carrinhoCompras.getPedido().getPreco_total_pedido().doubleValue()) {
            totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();
            reloadLocal();
        }

        AppBarLayout appBarLayout = activity.findViewById(R.id.appBarLayout);
        appBarLayout.setExpanded(true, true);

        searchBar.setHint("Pesquisar Produto");
        searchBar.clearTextChangedListeners();
        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                setShowAsyncDialog(true);
            }

            @Override
            public void beforeTextChanged(CharSequence oldText, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence newText, int start, int before,
                                      int count) {
                // Only texts of three or more characters schedule a search. Each keystroke cancels
                // the pending run and posts it again, so typing "arroz" quickly searches once, 600
                // ms after the last key. Shorter texts don't cancel a run that is already pending.
                if (newText.length() > 2) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 600);
                }
            }
        });
        searchBar.setOnKeyListener((v, keyCode, event) -> {
            // Searches at once on Enter during key down, or on the search key for any action, and
            // cancels the pending debounced run. Blank text only hides the keyboard. Returning
            // true consumes the key.
            if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) || keyCode == KeyEvent.KEYCODE_SEARCH) {
                if (searchBar.getText() == null || searchBar.getText().toString().trim().equals("")) {
                    filterBar.hideKeyboardFrom(searchBar);
                    return true;
                }
                inSearchMod = true;
                handler.removeCallbacks(runnable);
                getBarraFiltro().filtrarBusca(filterBar.criarFiltro(tipo), searchBar.getText().toString());
                filterBar.hideKeyboardFrom(searchBar);
                return true;
            }
            return false;
        });
    }

    @Override
    public void onHide() {
        super.onHide();
        dialogSugestaoProduto.close();
    }

    /**
     * Only when tab index 2 is selected does it rebuild the filter bar and re-register for events;
     * it then shows the tab bar. agrupamento is rebuilt from the cart by summing quantities per
     * non-empty agrupamento key. Items grouped X with 6 and 4, plus one ungrouped item, give
     * {X=10}.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        TabLayout tabhost = activity.findViewById(R.id.tabs);
        if (tabhost.getTabAt(2) != null) {
            if (tabhost.getTabAt(2).isSelected()) {
                carregarBarraFiltros();
                SBApplication.registerEventListener(this);
            }
        }
        activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

        agrupamento.clear();
        for (ItemPedido itemPedido : carrinhoCompras.getItensPedido()) {
            if (!itemPedido.getAgrupamento().equals("")) {
                if (!agrupamento.containsKey(itemPedido.getAgrupamento())) {
                    agrupamento.put(itemPedido.getAgrupamento(), itemPedido.getQuantidade());
                } else {
                    agrupamento.put(itemPedido.getAgrupamento(), agrupamento.get(itemPedido.getAgrupamento()) + itemPedido.getQuantidade());
                }
            }
        }
    }

    /**
     * Builds the row query. It selects the Produto columns the rows read, left-joined with this
     * order's ItemPedido on product code, so products outside the cart still appear with null item
     * columns. Select positions matter: 2 is codigo_barras, 3 descricao, 10 estoque and 14
     * quantidadeBonificado, all read by index in onItemRendering. Only rows of this tipo are
     * returned.
     */
    @Override
    protected String getSelect() {
        return "SELECT P.uid as uid, P.codigo as codigo_p, P.codigo_barras, " +
                "P.descricao, P.id, P.ocorrencia, P.SubGrupo_codigo, P.unidade, P.agrupamento, P.urlImagem, P.estoque, " +
                "I.Codigo, " +
                "I.preco_unitario_caixa, I.preco_unitario_venda, I.quantidadeBonificado, I.valorBonificado FROM produto AS P " +
                "LEFT JOIN ItemPedido AS I ON P.codigo = I.codigo AND I.pedido_codigo = '" +
                carrinhoCompras.getPedido().getCodigo() + "'".concat(String.format(" where tipo = '%s' ", tipo));
    }

    @Override
    protected String getItemTemplate() {
        return "";
    }

    /**
     * Sets the title to Produtos. handleEvent ignores every event while the activity title is
     * anything else.
     */
    @Override
    protected void onReady() {
        if (activity != null)
            activity.setTitle("Produtos");
    }

    /**
     * Opens the video tutorial activity with the URL of the Tutorial row whose tela is produto.
     */
    private void addButtonVideoTutorial() {
        filterBar.addButtonVideoTutorial(v -> {
            Intent intentSearch = new Intent(activity, VideoTutorialActivity.class);
            intentSearch.putExtra("videoURL", Tutorial.get("tela = ?", "produto").getUrl());
            startActivity(intentSearch);
        });
    }

    /**
     * Shows at most one entry: Destaque in notification mode, otherwise descricaoLista when
     * present. Both listener methods are empty, so selecting an entry changes nothing.
     */
    private void addSpinnerFilter() {
        List<String> itens = new ArrayList<>();
        if (produtoNotificacao) {
            itens.add("Destaque");
        } else {
            if (descricaoLista != null) {
                itens.add(descricaoLista);
            }
        }
        filterBar.addSpinnerFilter(itens, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }


    /**
     * Cycles the layout list → grid → fullscreen → list. Only the list layout uses TILES, so TILES
     * moves to grid. CARDS with two columns is grid and moves to fullscreen; with one column it is
     * fullscreen and moves to list. The icon is set after the switch, so the button shows the next
     * layout's icon.
     */
    private void addButtonSwitchLayout() {
        filterBar.addButtonSwitchLayout(switchLayoutIcon, v -> {
            switch (getCollectionType()) {
                case TILES:
                    aplicarLayoutGrid();
                    filterBar.setSwitchLayoutIcon(switchLayoutIcon);
                    break;
                case CARDS:
                    if (getNumberOfColumns() == 2) {
                        aplicarLayoutFullScreen();
                    } else if (getNumberOfColumns() == 1) {
                        aplicarLayoutList();
                    }
                    filterBar.setSwitchLayoutIcon(switchLayoutIcon);
                    break;
            }
        });
    }

    /**
     * Restarts the shared blink on a promo badge that is visible when its row is attached. Badge
     * visibility is decided during binding in onItemRendering.
     */
    @Override
    public void onItemViewAttachedToWindow(CollectionItemHolder holder) {
        if (holder.itemView.findViewById(R.id.badge_promo).getVisibility() == View.VISIBLE) {
            holder.itemView.findViewById(R.id.badge_promo).startAnimation(animation);
        }

    }

    /**
     * Binds one product row. It resets state a reused view may carry, then fills the title, EAN,
     * bonus, prices, stock, image and badges, and attaches the add, remove, quantity, notify and
     * favourite handlers. The cursor supplies title, EAN, bonus and stock. The Produto row found
     * by codigo_p and tipo supplies the rest; when none is found, only the first group is set.
     */
    @Override
    public void onItemRendering(final CollectionItemHolder holder, Context context, final Cursor data) {

        // Resets to defaults because the holder may have shown another product. Later steps turn
        // parts back on as the product needs.
        holder.itemView.findViewById(R.id.titulo)
                .setBackgroundColor(getResources().getColor(android.R.color.white));
        ((TextView) holder.itemView.findViewById(R.id.txt_carrinho_boni)).setText("");

        final ImageView selo_escalonado = holder.itemView.findViewById(R.id.badge_escalonado);
        final ImageView selo_promo = holder.itemView.findViewById(R.id.badge_promo);

        selo_escalonado.setVisibility(View.GONE);
        selo_promo.setVisibility(View.GONE);

        holder.itemView.findViewById(R.id.layout_controlador_quantidade_item_pedido)
                .setVisibility(View.VISIBLE);

        holder.itemView.findViewById(R.id.texto_estoque)
                .setVisibility(View.GONE);

        final TextView tituloTextView = holder.itemView.findViewById(R.id.titulo);
        TextView codigo = holder.itemView.findViewById(R.id.codigo);

        tituloTextView.setText(data.getString(3));

        // Fullscreen (cards, one column, one visible row) puts the total amount on its own line.
        // TOTAL is the prefix used for every total text set afterwards in this row.
        if (getCollectionType() == CollectionType.CARDS && getNumberOfColumns() == 1 && getNumberOfVisibleRows() == 1) {
            TOTAL = "TOTAL: \nR$: ";
            codigo.setText(String.format("EAN: %s", data.getString(2)));
        } else {
            TOTAL = "Total: R$: ";
            codigo.setText(String.format("EAN: %s", data.getString(2)));
        }

        /**** Bonificação ******/
        ImageView imgBonificacao = holder.itemView.findViewById(R.id.imageViewBonificacao);
        imgBonificacao.setVisibility(View.GONE);
        // quantidadeBonificado is null when the left join found no cart item. A positive value
        // such as 2 shows "Bonificado: 2" and the bonus icon.
        if (data.getString(14) != null) {
            if (data.getInt(14) > 0) {
                ((TextView) holder.itemView.findViewById(R.id.txt_carrinho_boni)).setText(String.format("Bonificado: %s", String.valueOf(data.getString(14))));
                imgBonificacao.setVisibility(View.VISIBLE);
            }
        }
        /***** FIM Bonificação *****/

        final Produto produto = Produto.get(
                "codigo = ? and tipo = ?",
                data.getString(data.getColumnIndex("codigo_p")),
                tipo);


        if (produto != null) {

            // Any failure while building the "Multiplos de" text is logged, and the row keeps
            // rendering.
            try {
                ((TextView) holder.itemView.findViewById(R.id.multiplo))
                        .setText(String.format("Multiplos de %s %s",
                                produto.getMultiplo_venda(),
                                produto.getUnidadeDesc()));
            } catch (Exception e) {
                Log.e("erro", "Me tira daqui");
                e.printStackTrace();
            }

            TextView precoBaseView = holder.itemView.findViewById(R.id.preco_base);
            precoBaseView.setVisibility(View.VISIBLE);
            // The base price text always starts with the 7 characters "De: R$ ". The later
            // substring(7) comparisons depend on that prefix.
            precoBaseView.setText(String.format("De: R$ %s", atualizarPrecosDeTabelaSem(produto.getCodigo())));

            final TextView valorDesconto = holder.itemView.findViewById(R.id.valor_Desconto);
            final TextView precoTotalItemView = holder.itemView.findViewById(R.id.preco_total_item);

            // Ungrouped products get "Por: R$ " (8 characters, matching the later substring(8))
            // plus the table price. Grouped products build a zero-quantity temporary item so the
            // tiered helper fills the price label.
            if(produto.getAgrupamento().equals("")) {
                valorDesconto.setText(String.format("Por: R$ %s", atualizarPrecosDeTabela(produto)));
            } else {
                ItemPedido itemPedidoTEMP = new ItemPedido();
                itemPedidoTEMP.setAgrupamento(produto.getAgrupamento());
                itemPedidoTEMP.setQuantidade(0);
                itemPedidoTEMP.setCodigo(produto.getCodigo());
                calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedidoTEMP, precoTotalItemView,valorDesconto);
            }

            // Resets the total after the grouped branch, so the total starts at 0.00 whatever the
            // temporary item wrote. A cart line found below replaces it.
            precoTotalItemView.setText(TOTAL.concat("0.00"));

            final ImageView addItemPedidoView = holder.itemView.findViewById(R.id.botao_adicionar_quantidade_item_pedido);
            final ImageView removeItemPedidoView = holder.itemView.findViewById(R.id.botao_remover_quantidade_item_pedido);
            final EditText quantidadeItemPedido = holder.itemView.findViewById(R.id.quantidade_caixa_pedida);
            final Button btnAviseme = holder.itemView.findViewById(R.id.btnAviseme);
            quantidadeItemPedido.setText("0");

            // Done hides the keyboard and clears focus. Losing focus runs the focus listener,
            // which validates and saves the typed quantity.
            quantidadeItemPedido.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(quantidadeItemPedido.getWindowToken(), 0);
                    }
                    quantidadeItemPedido.clearFocus();
                    return true;
                }
                return false;
            });

            // Position 10 is estoque as text. "0" means out of stock and hides the quantity
            // controls.
            if (data.getString(10).equals("0")) {
                holder.itemView.findViewById(R.id.layout_controlador_quantidade_item_pedido).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.texto_estoque).setVisibility(View.VISIBLE);
                ((TextView) holder.itemView.findViewById(R.id.texto_estoque)).setText(produto.getPrevisaoEstoque());
            }

            // Uses the same condition and runs right after the block above. For an out-of-stock
            // row the stock text ends hidden again, and the notify button, labelled by the
            // product's avisame flag, replaces the controls, base price and total. In-stock rows
            // get the base price and total back and no notify button.
            if (data.getString(10).equals("0")) {
                holder.itemView.findViewById(R.id.texto_estoque).setVisibility(View.GONE);
                btnAviseme.setVisibility(View.VISIBLE);
                precoBaseView.setVisibility(View.GONE);

                if (produto.getAvisame()) {
                    btnAviseme.setText(R.string.aviseme_ao_chegar);
                } else {
                    btnAviseme.setText(R.string.nao_avisar);
                }
                precoTotalItemView.setVisibility(View.GONE);
            } else {
                precoBaseView.setVisibility(View.VISIBLE);
                btnAviseme.setVisibility(View.GONE);
                precoTotalItemView.setVisibility(View.VISIBLE);
            }

            String imageURL;
            ImageView imageView = holder.mainImage;
            // Fullscreen uses the first comma-separated medium gallery URL; other layouts use
            // urlImagem. An empty URL is replaced by a fixed host before the GlideUrl is built,
            // and its headers come from the entity loader's autenticarFtp. A failed load shows the
            // error icon from myOptions.
            if (layoutType == LayoutType.FULLSCREEN) {
                imageURL = produto.getGaleria_url_medio().split(",")[0];
            } else {
                imageURL = produto.getUrlImagem();
            }
            Glide.with(this)
                    .load(new GlideUrl(imageURL.equals("") ? "http://erro.erro" : imageURL, ((JSLEntityLoader) SBApplication.getIocContainer().get("entityLoader")).autenticarFtp()))
                    .apply(myOptions)
                    .into(imageView);

            imageView.setOnClickListener(view -> chamarVisualizadorProduto(produto));

            // Looks up this product's line in the current order. When found, the line is refreshed
            // from the database and its quantity and totals fill the row.
            ItemPedido itemPedidoSelecionado = ItemPedido.get("Pedido_codigo=? and codigo=?", carrinhoCompras.getPedido().getCodigo(), produto.getCodigo());

            if (itemPedidoSelecionado != null) {
                itemPedidoSelecionado.refresh();
                quantidadeItemPedido.setText(String.valueOf(itemPedidoSelecionado.getQuantidade()));
                calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedidoSelecionado, precoTotalItemView, valorDesconto);
            } else {
                precoTotalItemView.setText(TOTAL.concat("0.00"));
                quantidadeItemPedido.setText("0");
            }

            // The remove button gets the disabled style while the shown quantity is exactly "0".
            if (quantidadeItemPedido.getText().toString().equals("0")) {
                aplicarEstiloDesabilitado(removeItemPedidoView);
            } else {
                aplicarEstiloHabilitado(removeItemPedidoView);
            }

            // The sale multiple is parsed once here and handed to the focus listener, which checks
            // typed quantities against it.
            int parseInt = Integer.parseInt(produto.getMultiplo_venda());
            quantidadeItemPedido.setOnFocusChangeListener(verificaSeValorDigitadoEhValidoESalvaItem(
                    parseInt,
                    quantidadeItemPedido,
                    produto,
                    precoTotalItemView,
                    valorDesconto,
                    precoBaseView,
                    removeItemPedidoView));


            // Any Preco_escalonado row for the product marks the loaded object as tiered, shows
            // the tier badge and a dark title, and makes the title open the tier prices. Otherwise
            // the title gets the contrast colour and opens the product details.
            if (Preco_escalonado.get("produto_id = ?", produto.getCodigo()) != null) {
                produto.setIndicadorEscalonado(true);

                selo_escalonado.setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.titulo).setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                ((TextView) holder.itemView.findViewById(R.id.titulo)).setTextColor(getResources().getColor(R.color.white));

                holder.itemView.findViewById(R.id.titulo).setOnClickListener(view ->
                        exibirPrecoEscalonadoProduto(produto, tipo));

            } else {

                holder.itemView.findViewById(R.id.titulo).setBackgroundColor(getResources().getColor(R.color.colorContrast));
                ((TextView) holder.itemView.findViewById(R.id.titulo)).setTextColor(getResources().getColor(R.color.black));

                holder.itemView.findViewById(R.id.titulo).setOnClickListener(v -> chamarDialogDetalhesProduto(produto));
            }

            // Verificar se o produto está em promoção e definir selo.
            if (produto.getAtivador_campanha().equals("S")) {
                // Confirming the promo dialog stores the offer and offer-group codes in the
                // activity intent. If tab 0 is already selected, it asks the parent
                // OportunidadeControllerFragment to check for them; otherwise it selects tab 0.
                selo_promo.setVisibility(View.VISIBLE);
                selo_promo.startAnimation(animation);
                selo_promo.setOnClickListener(V -> confirm(R.string.produto_de_oferta, (dialog, which) -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("irParaOferta", produto.getOferta_codigo());
                    bundle.putString("grupo_oferta", produto.getGrupoOferta_codigo());
                    activity.getIntent().replaceExtras(bundle);

                    if (((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition() == 0) {
                        if (getParentFragment() != null) {
                            ((OportunidadeControllerFragment) getParentFragment()).verificarIrParaOferta();
                        }
                    } else {
                        Objects.requireNonNull(((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0)).select();
                    }

                }, null));
            }

            // A discount note takes priority: the price is underlined and opens the note. Tiered
            // products underline the price to open the tier prices. Otherwise the click listener
            // is removed, so a reused view keeps no handler from a previous product.
            if (produto.getObsDesconto() != null && !produto.getObsDesconto().isEmpty()) {
                new TextViewUtils().underline(valorDesconto);
                valorDesconto.setOnClickListener(v -> alert(produto.getObsDesconto()));

                precoBaseView.setText(precoBaseView.getText());

            } else if (produto.getIndicadorEscalonado()) {

                new TextViewUtils().underline(valorDesconto);
                valorDesconto.setOnClickListener(v -> {

                    exibirPrecoEscalonadoProduto(produto, tipo);
                });
            } else {
                valorDesconto.setOnClickListener(null);

                precoBaseView.setText(precoBaseView.getText());
                valorDesconto.setText(valorDesconto.getText());
            }

            // Adds one sale multiple to the product's line. The item limit blocks only a new line.
            // With quantItemMaximo "20" and 20 lines above zero, a new product is refused but an
            // existing line can still grow. An order whose payment condition is PADRAO is refused
            // before anything changes.
            addItemPedidoView.setOnClickListener(v -> {
                final ItemPedido itemPedido = getItemPedidoCarrinho(produto);

                if (carrinhoCompras.getPedido().getQuantItemMaximo().equals(String.valueOf(ItemPedido.count("Pedido_codigo = ? and quantidade > 0", carrinhoCompras.getPedido().getCodigo())))
                        && (itemPedido == null || itemPedido.getQuantidade() == 0)) {

                    alert(R.string.messege_limite_itens_pedido);
                    return;
                } else if (carrinhoCompras.getPedido().getCondicaoPagamento_codigo().equals("PADRAO")) {
                    alert("Selecione uma condição de pagamento válida!");
                    return;
                }

                final ItemPedido itemPedidoAtual;
                if (itemPedido == null) {
                    itemPedidoAtual = adicionarItemCarrinho(produto);
                    iniciarEdicaoItemPedido(itemPedidoAtual);
                } else {
                    iniciarEdicaoItemPedido(itemPedido);
                    itemPedidoAtual = itemPedido;
                }
                // The starting quantity comes from the field, or from the item when the field is
                // empty. With multiple 6 and a field of 12, the new quantity is 18.
                Integer quantidadeAntiga = 0;
                if (!quantidadeItemPedido.getText().toString().isEmpty()) {
                    quantidadeAntiga = Integer.valueOf(quantidadeItemPedido.getText().toString());
                } else if (itemPedidoAtual != null) {
                    quantidadeAntiga = itemPedidoAtual.getQuantidade();
                }
                boolean showToast = true;
                Integer novaQuantidade = quantidadeAntiga + Integer.valueOf(produto.getMultiplo_venda());

                // Above the product's quantidade_limite the field is reverted and nothing is
                // saved.
                if (novaQuantidade > produto.getQuantidade_limite()) {
                    quantidadeItemPedido.setText(String.valueOf(quantidadeAntiga));
                    alert(R.string.alert_limite_excedido);
                } else {

                    // Only a starting quantity that is already a multiple may grow. With multiple
                    // 6, a field of 7 is rejected and the field set to 0 with no toast, while the
                    // item keeps its quantity and is still saved below.
                    if (isMultiple(quantidadeAntiga, Integer.parseInt(produto.getMultiplo_venda()))) {
                        String quantidade = String.valueOf(novaQuantidade);

                        // Within stock the new quantity is applied. If the client has no available
                        // credit, the credit dialog opens unless permisao hides it. A permisao
                        // that forbids adding returns before the save and send steps below.
                        if (novaQuantidade <= Integer.valueOf(produto.getEstoque())) {

                            if (itemPedidoAtual != null) {
                                quantidadeItemPedido.setText(quantidade);
                                itemPedidoAtual.setQuantidade(novaQuantidade);

                                if (financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao)) {
                                    if (permisao == null || !permisao.getNaoExibirDialogLimiteCredito()) {
                                        financeiro.dialogLimiteCredito(carrinhoCompras, itemPedidoAtual,
                                                quantidadeItemPedido, quantidadeAntiga);
                                    }
                                    if (permisao != null && permisao.getNaoPermitirAdicionarItem()) {
                                        return;
                                    }
                                }
                            }
                        } else {
                            // Over stock, the field and the item are capped at estoque and the
                            // stock dialog opens. With estoque 10, an old quantity of 6 and
                            // multiple 6, the result is 10 instead of 12. A line that started at 0
                            // is removed from the cart instead.
                            quantidadeItemPedido.setText(produto.getEstoque());

                            DialogEstoqueInsuficiente dialog = new DialogEstoqueInsuficiente(activity, produto);
                            dialog.create();
                            showToast = false;

                            if (quantidadeAntiga == 0) {
                                if (itemPedidoAtual != null) {
                                    removerItemCarrinho(itemPedidoAtual);
                                }
                                return;
                            }

                            itemPedidoAtual.setQuantidade(Integer.valueOf(produto.getEstoque()));
                        }
                    } else {
                        alert("Só é possível inserir quantidade múltipla de "
                                .concat(produto.getMultiplo_venda()).concat(" para este produto!"));
                        quantidadeItemPedido.setText("0");
                        showToast = false;
                    }

                    if (itemPedidoAtual != null) {

                        if (itemPedidoAtual.getQuantidade() <= 0) {
                            aplicarEstiloDesabilitado(removeItemPedidoView);
                        } else {
                            aplicarEstiloHabilitado(removeItemPedidoView);
                        }

                        // Group totals are updated with the old quantity as reference. The price
                        // label is recorded before recomputing so a change involving a percentage
                        // can be detected.
                        adcionarQuantidadeAgrupamento(itemPedidoAtual, quantidadeAntiga);

                        String valorAnterior = valorDesconto.getText().toString();

                        calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedidoAtual, precoTotalItemView, valorDesconto);
                        // Compares the numbers after "De: R$ " and "Por: R$ ". "De: R$ 9,90" and
                        // "Por: R$ 9,90" both yield "9,90", so the base price is hidden and the
                        // label starts with "Preço:" instead.
                        if (precoBaseView.getText().toString().substring(7).equals(valorDesconto.getText().toString().substring(8))) {
                            precoBaseView.setVisibility(View.GONE);
                            valorDesconto.setText(valorDesconto.getText().toString().replace("Por:", "Preço: "));

                        }

                        // Calls reloadLocal when a percentage appears in the label, or when a
                        // label that already had one changes.
                        if (!valorAnterior.contains("%") && valorDesconto.getText().toString().contains("%")) {
                            reloadLocal();
                        } else if (valorAnterior.contains("%") && !valorAnterior.equals(valorDesconto.getText().toString())) {
                            reloadLocal();
                        }

                        try {
                            // Marks the line as altered so sendLog picks it up, then saves it. It
                            // flags unsent edits in appContext, and the opportunity screen for
                            // campaign, discounted or tiered products. Finally it ends editing and
                            // re-arms the one-second send timer.
                            itemPedidoAtual.setAlterado(true);
                            itemPedidoAtual.save();
                            appContext.refresh();
                            appContext.setControleTela(true);

                            if (produto.getAtivador_campanha().equals("S") || !produto.getDesconto_maximo().equals("0") || produto.getIndicadorEscalonado()) {
                                appContext.setControleTelaOportunidade(true);
                            }

                            appContext.save(false);
                            carrinhoCompras.finalizarEdicaoItemPedido(itemPedidoAtual);
                            enviarItemHandler.removeCallbacks(enviarItemRunnable);
                            enviarItemHandler.postDelayed(enviarItemRunnable, 1000);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Campaign progress is updated only when showToast is still true, meaning no
                    // stock or multiple problem occurred. Q subtracts the multiple: remaining 10
                    // with multiple 6 becomes 4, giving "Faltam 4 UN para atingir a oferta.". V
                    // subtracts valorItemUnitario and rounds to cents.
                    if (campanhaCodigo != null && !campanhaCodigo.equals("")) {
                        //Verifica quantitade essencial para atingir objetivo da campanha (Valor ou quantidade)
                        if (showToast) {
                            if (tipoCampanha.equals("Q")) {

                                quantidadeEssencialAtual = quantidadeEssencialAtual - Integer.parseInt(produto.getMultiplo_venda());

                            } else if (tipoCampanha.equals("V")) {

                                quantidadeEssencialAtual = quantidadeEssencialAtual - valorItemUnitario;
                                quantidadeEssencialAtual = Financier.round2d(quantidadeEssencialAtual);
                            }

                            String mensagem = "";

                            double valorAtual = 0;
                            // Overshoot in a V campaign: valorAtual is how far past the goal the
                            // cart is. "Oferta atingida!" is shown once some listed product's line
                            // value exceeds it. valor keeps the last found line value across
                            // iterations for products that have no line.
                            if (tipoCampanha.equals("V") && quantidadeEssencialAtual < 0) {

                                valorAtual = quantidadeEssencialAtual * (-1);
                                double valor = 0;
                                for (String produtoCodigo : listaProdutos) {
                                    produtoCodigo = produtoCodigo.replace("\"", "");
                                    Produto produto1 = Produto.get("codigo = ?", produtoCodigo);
                                    ItemPedido itemPedido1 = getItemPedidoCarrinho(produto1);
                                    if (itemPedido1 != null) {
                                        valor = valorAtualizadoItemPedido(itemPedido1);
                                    }
                                    if (valorAtual < valor) {
                                        mensagem = "Oferta atingida!";
                                        break;
                                    }
                                }

                            } else if (quantidadeEssencialAtual == 0) {
                                // Exactly zero remaining means the goal is reached.
                                mensagem = "Oferta atingida!";
                            } else if (quantidadeEssencialAtual > 0) {
                                // A remainder of exactly 1 uses the singular "Falta". Q amounts
                                // print with no decimals in the pt-BR locale. V amounts print
                                // through String.valueOf, so 12.5 gives "Faltam R$ 12.5".
                                if (tipoCampanha.equals("Q")) {
                                    if (quantidadeEssencialAtual == 1) {
                                        mensagem = "Falta ".concat(String.format(new Locale("pt", "BR"), "%.0f", quantidadeEssencialAtual)).concat(" UN para atingir a oferta.");
                                    } else {
                                        mensagem = "Faltam ".concat(String.format(new Locale("pt", "BR"), "%.0f", quantidadeEssencialAtual)).concat(" UN para atingir a oferta.");
                                    }
                                } else {
                                    if (quantidadeEssencialAtual == 1) {
                                        mensagem = "Falta R$ ".concat(String.valueOf((quantidadeEssencialAtual))).concat(" para atingir a oferta.");
                                    } else {
                                        mensagem = "Faltam R$ ".concat(String.valueOf((quantidadeEssencialAtual))).concat(" para atingir a oferta.");
                                    }
                                }
                            }

                            // Type X clears the message after it was built, so no toast appears.
                            if (tipoCampanha.equals("X")) {
                                mensagem = "";
                            }

                            if (!mensagem.equals("")) {

                                // The toast is cancelled after 1000 ms, which ends it before
                                // LENGTH_SHORT would.
                                Toast toast = Toast.makeText(activity, mensagem, Toast.LENGTH_SHORT);
                                toast.show();
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(toast::cancel, 1000);
                            }
                        }
                    }

                    // Keeps totalPedido in step with this change so carregarBarraFiltros won't
                    // reload because of it.
                    totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();

                    // For products with suggestions, it sets addItem and creates the suggestion
                    // dialog. enviarPedidoTask starts it after the send while addItem is still
                    // true.
                    if (produto.getSugestao()) {
                        addItem = true;
                        dialogSugestaoProduto.create(activity, produto.getCodigo(), tipo);
                    }
                }
            });

            // Subtracts one sale multiple, refusing a PADRAO payment condition first. The field is
            // updated even when the product has no cart line. With a line, the quantity is
            // applied, and at zero or below the line is removed from the cart. Group totals,
            // labels, saving and the send timer then follow the same steps as the add button.
            removeItemPedidoView.setOnClickListener(v -> {
                if (carrinhoCompras.getPedido().getCondicaoPagamento_codigo().equals("PADRAO")) {
                    alert("Selecione uma condição de pagamento válida!");
                    return;
                }

                ItemPedido itemPedido = getItemPedidoCarrinho(produto);

                Integer quantidadeAntiga = 0;

                if (!quantidadeItemPedido.getText().toString().isEmpty()) {
                    quantidadeAntiga = Integer.valueOf(quantidadeItemPedido.getText().toString());
                } else if (itemPedido != null) {
                    quantidadeAntiga = itemPedido.getQuantidade();
                }

                Integer novaQuantidade = quantidadeAntiga - Integer.parseInt(produto.getMultiplo_venda());

                String quantidade = String.valueOf(novaQuantidade);

                quantidadeItemPedido.setText(quantidade);
                iniciarEdicaoItemPedido(itemPedido);
                if (itemPedido != null) {

                    itemPedido.setQuantidade(novaQuantidade);

                    if (itemPedido.getQuantidade() <= 0) {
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

                    // Calls reloadLocal when a percentage disappears from the label, or when a
                    // label that had one changes.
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

                        if (produto.getAtivador_campanha().equals("S") || !produto.getDesconto_maximo().equals("0") || produto.getIndicadorEscalonado()) {
                            appContext.setControleTelaOportunidade(true);
                        }

                        appContext.save(false);
                        carrinhoCompras.finalizarEdicaoItemPedido(itemPedido);
                        enviarItemHandler.removeCallbacks(enviarItemRunnable);
                        enviarItemHandler.postDelayed(enviarItemRunnable, 1000);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Gives back the multiple (Q) or valorItemUnitario (V) to the remaining amount.
                // Only positive remainders produce a message here; remaining 4 plus multiple 6
                // gives "Faltam 10 UN para atingir a oferta.".
                if (campanhaCodigo != null && !campanhaCodigo.equals("")) {
                    Log.d(LOG, "--- DIMINUI QUANTIDADE");
                    if (tipoCampanha.equals("Q")) {

                        quantidadeEssencialAtual = quantidadeEssencialAtual + Integer.parseInt(produto.getMultiplo_venda());

                    } else if (tipoCampanha.equals("V")) {

                        quantidadeEssencialAtual = quantidadeEssencialAtual + valorItemUnitario;
                        quantidadeEssencialAtual = Financier.round2d(quantidadeEssencialAtual);
                    }
                    String mensagem = "";
                    if (quantidadeEssencialAtual > 0) {
                        if (tipoCampanha.equals("Q")) {
                            if (quantidadeEssencialAtual == 1) {
                                mensagem = "Falta ".concat(String.format(new Locale("pt", "BR"), "%.0f", quantidadeEssencialAtual)).concat(" UN para atingir a oferta.");
                            } else {
                                mensagem = "Faltam ".concat(String.format(new Locale("pt", "BR"), "%.0f", quantidadeEssencialAtual)).concat(" UN para atingir a oferta.");
                            }
                        } else if (quantidadeEssencialAtual == 1) {
                            mensagem = String.format("Falta R$ %s para atingir a oferta.", quantidadeEssencialAtual);
                        } else {
                            mensagem = String.format("Faltam R$ %s para atingir a oferta.", quantidadeEssencialAtual);
                        }
                    }

                    if (!mensagem.equals("")) {

                        Toast toast = Toast.makeText(activity, mensagem, Toast.LENGTH_SHORT);
                        toast.show();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(toast::cancel, 1000);
                    }
                }

                // When the client has credit available again, the permission flags are reset and
                // saved, loading or creating the client's Permisao as needed. The next add then
                // shows the credit dialog again and is not blocked.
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

                // A decrease clears addItem, so the post-send suggestion won't start, and a
                // product with suggestions closes the dialog.
                addItem = false;
                totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();

                if (produto.getSugestao()) {
                    dialogSugestaoProduto.close();
                }
            });

            // The notify button's work is done by btnAvisimeTask with the product and the button.
            btnAviseme.setOnClickListener(v -> btnAvisimeTask(produto, btnAviseme));

            // Same price comparison at bind time. It depends on the "De: R$ " and "Por: R$ "
            // prefixes set above.
            String textoTituloPrecoBase = precoBaseView.getText().toString().substring(7, precoBaseView.getText().toString().length());
            String textoValorDesconto = valorDesconto.getText().toString().substring(8, valorDesconto.getText().toString().length());

            if (textoTituloPrecoBase.equals(textoValorDesconto)) {
                precoBaseView.setVisibility(View.GONE);
                valorDesconto.setText(valorDesconto.getText().toString().replace("Por:", "Preço: "));
            }

            // Out-of-stock rows replace the price label with the stock forecast and use the
            // out-of-stock colour. In-stock rows use the other colour resource.
            if (data.getString(10).equals("0")) {
                valorDesconto.setText(produto.getPrevisaoEstoque());
                valorDesconto.setTextColor(getResources().getColor(R.color.cliente_com_titulos_atrasados));
            } else {
                valorDesconto.setTextColor(getResources().getColor(R.color.cliente_com_pedido_positivado));
            }

            // The favourite icon follows the product flag, and tapping it calls favoritar with the
            // row view.
            if (produto.getFavorito()) {
                ((ImageView) holder.itemView.findViewById(R.id.id_img_favoritar)).setImageResource(R.drawable.ic_favoritado);
            } else {
                ((ImageView) holder.itemView.findViewById(R.id.id_img_favoritar)).setImageResource(R.drawable.ic_action_favoritar);
            }

            holder.itemView.findViewById(R.id.id_img_favoritar).setOnClickListener(v ->
                    favoritar(produto, holder.itemView));

        }
    }

    @Override
    public void onItemViewDattachFromWindow(CollectionItemHolder holder) {

    }

    /**
     * Builds the quantity field's focus listener. On gaining focus, the field shows the stored
     * quantity, or empty text when the product has no line, and is remembered in
     * currentEditTextFocus. On losing focus, an empty field with no line reverts to 0. Otherwise
     * the typed value, or the stored quantity when the field is empty, goes through addItemPedido.
     * A campaign message is then built from the adjusted remaining amount. totalPedido is
     * refreshed on every focus change.
     */
    private View.OnFocusChangeListener verificaSeValorDigitadoEhValidoESalvaItem(
            final int multiplo,
            final EditText quantidadeItem,
            final Produto produto,
            final TextView precoTotalTextView,
            final TextView valorDesconto,
            final TextView precoBase,
            final ImageView removerItemCarrinhoView) {

        return new View.OnFocusChangeListener() {

            // Reloaded from the cart on each focus change, because the buttons may have created or
            // removed the line in the meantime.
            ItemPedido itemPedido;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                itemPedido = getItemPedidoCarrinho(produto);

                if (hasFocus){
                    currentEditTextFocus = (EditText)v;

                    if (itemPedido != null){
                        String quantidadeAtual = itemPedido.getQuantidade().toString();
                        quantidadeItem.setText(quantidadeAtual);
                    } else {
                        quantidadeItem.setText("");
                    }
                }

                if (!hasFocus) {

                    Integer quantidadeAntiga = 0;

                    if (quantidadeItem.getText().toString().isEmpty() && itemPedido == null) {
                        quantidadeItem.setText("0");
                        return;
                    }

                    int quantidadeInserida;
                    if (!quantidadeItem.getText().toString().isEmpty()) {
                        quantidadeInserida = Integer.parseInt(quantidadeItem.getText().toString());
                    } else {
                        quantidadeInserida = itemPedido.getQuantidade();
                    }

                    boolean showToast = false;
                    // quantidadeAntiga is passed as 0. On the non-zero path addItemPedido replaces
                    // it with the stored quantity.
                    showToast = addItemPedido(quantidadeInserida, multiplo, itemPedido, quantidadeItem, quantidadeAntiga, produto, precoTotalTextView, valorDesconto, precoBase, removerItemCarrinhoView, showToast);

                    if (showToast) {
                        String mensagem = "";
                        double valorAtual = 0;
                        // Message rules match the add button. The remaining amount was already
                        // adjusted inside addItemPedido, so nothing is subtracted here.
                        if (tipoCampanha.equals("V") && quantidadeEssencialAtual < 0) {

                            valorAtual = quantidadeEssencialAtual * (-1);
                            double valor = 0;
                            for (String codigo : listaProdutos) {
                                codigo = codigo.replace("\"", "");
                                Produto produto = Produto.get("codigo = ?", codigo);
                                ItemPedido itemPedido1 = getItemPedidoCarrinho(produto);
                                if (itemPedido1 != null) {
                                    valor = valorAtualizadoItemPedido(itemPedido1);
                                }
                                if (valorAtual < valor) {
                                    mensagem = "Oferta atingida!";
                                    break;
                                }
                            }

                        } else if (quantidadeEssencialAtual == 0) {
                            mensagem = "Oferta atingida!";
                        } else if (quantidadeEssencialAtual > 0) {
                            if (tipoCampanha.equals("Q")) {
                                if (quantidadeEssencialAtual == 1) {
                                    mensagem = "Falta ".concat(String.format(new Locale("pt", "BR"), "%.0f", quantidadeEssencialAtual)).concat(" UN para atingir a oferta.");
                                } else {
                                    mensagem = "Faltam ".concat(String.format(new Locale("pt", "BR"), "%.0f", quantidadeEssencialAtual)).concat(" UN para atingir a oferta.");
                                }
                            } else {
                                if (quantidadeEssencialAtual == 1) {
                                    mensagem = "Falta R$ ".concat(String.valueOf((quantidadeEssencialAtual))).concat(" para atingir a oferta.");
                                } else {
                                    mensagem = "Faltam R$ ".concat(String.valueOf((quantidadeEssencialAtual))).concat(" para atingir a oferta.");
                                }
                            }
                        }
                        if (tipoCampanha.equals("X")) {
                            mensagem = "";
                        }

                        if (!mensagem.equals("")) {
                            Toast toast = Toast.makeText(activity, mensagem, Toast.LENGTH_SHORT);
                            toast.show();
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(toast::cancel, 1000);
                        }
                    }
                }
                totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();
            }
        };
    }

    /**
     * Applies a typed quantity to the product's line and returns whether a campaign message should
     * follow; the showToast argument is the starting value. Zero removes the line. A value that
     * isn't a multiple opens DialogMultiploVenda and reruns this method on dismiss. Other values
     * pass the item limit, payment condition and stock checks before being saved and sent through
     * the one-second timer.
     */
    private boolean addItemPedido(int quantidadeInserida, int multiplo, ItemPedido itemPedido, final EditText quantidadeItem, Integer quantidadeAntiga, final Produto produto, final TextView precoTotalTextView, final TextView valorDesconto, final TextView precoBaseView, final ImageView removerItemCarrinhoView, boolean showToast) {
        if (quantidadeInserida == 0) {
            if (itemPedido != null) {
                // Removing a line gives its whole quantity back to the campaign. A Q line of 12
                // adds 12, and a V line adds value × 12 rounded to cents. The inequality test only
                // skips lines already at 0.
                if (campanhaCodigo != null && !campanhaCodigo.equals("")) {

                    double qtd = Double.parseDouble(String.valueOf(itemPedido.getQuantidade().toString())) - Double.parseDouble(String.valueOf(quantidadeInserida));
                    valorItemUnitario = valorAtualizadoItemPedido(itemPedido);
                    if (quantidadeInserida != itemPedido.getQuantidade()) {

                        Log.d(LOG, "--- altera qtd essencial ");
                        if (tipoCampanha.equals("Q")) {
                            quantidadeEssencialAtual = quantidadeEssencialAtual + qtd;
                        } else if (tipoCampanha.equals("V")) {
                            quantidadeEssencialAtual = quantidadeEssencialAtual + (valorItemUnitario * qtd);
                            quantidadeEssencialAtual = Financier.round2d(quantidadeEssencialAtual);
                        }
                        showToast = true;
                    }
                }

                // Clears the field and the total, removes the line and its group share, and clears
                // controleTela before re-arming the send timer.
                quantidadeItem.setText("0");
                precoTotalTextView.setText(R.string.valor_zero);
                Integer quantidadeRemovida = itemPedido.getQuantidade();
                removerItemCarrinho(itemPedido);
                removerQuantidadeAgrupamento(itemPedido, quantidadeRemovida);
                aplicarEstiloDesabilitado(removerItemCarrinhoView);

                finalizaEdicaoItemPedido(itemPedido);
                appContext.refresh();
                appContext.setControleTela(false);
                if (produto.getAtivador_campanha().equals("S") || !produto.getDesconto_maximo().equals("0") || produto.getIndicadorEscalonado()) {
                    appContext.setControleTelaOportunidade(true);
                }
                appContext.save(false);
                enviarItemHandler.removeCallbacks(enviarItemRunnable);
                enviarItemHandler.postDelayed(enviarItemRunnable, 1000);

                // With quantidadeInserida at 0, the create branch needs a negative
                // quantidadeAntiga. The callers here pass 0, so the dialog is closed.
                if (produto.getSugestao()) {
                    if (quantidadeAntiga < quantidadeInserida) {
                        dialogSugestaoProduto.create(activity, produto.getCodigo(), tipo);
                    } else {
                        dialogSugestaoProduto.close();
                    }
                }
            } else {
                quantidadeItem.setText("0");
                aplicarEstiloDesabilitado(removerItemCarrinhoView);
            }

        } else {
            if (isMultiple(quantidadeInserida, multiplo)) {

                //verificando se a quantidade de item pedido por pedido já atingiu o máximo permitido.
                if (itemPedido == null || quantidadeInserida > itemPedido.getQuantidade()) {

                    // The item limit applies only to a new line or an increase, with the same rule
                    // as the add button. A refusal resets the field to 0.
                    if (carrinhoCompras.getPedido().getQuantItemMaximo().equals(String.valueOf(ItemPedido.count("Pedido_codigo = ? and quantidade > 0", carrinhoCompras.getPedido().getCodigo())))
                            && (itemPedido == null || itemPedido.getQuantidade() == 0)) {

                        alert(R.string.messege_limite_itens_pedido);
                        quantidadeItem.setText("0");
                        return showToast;
                    }
                }

                if (carrinhoCompras.getPedido().getCondicaoPagamento_codigo().equals("PADRAO")) {
                    alert("Selecione uma condição de pagamento válida!");
                    quantidadeItem.setText("0");
                    return showToast;
                }

                // Creates the line when it is missing. A null result aborts with the field at 0.
                if (itemPedido == null) {
                    itemPedido = adicionarItemCarrinho(produto);
                    if (itemPedido == null) {
                        quantidadeItem.setText("0");
                        return showToast;
                    }
                }

                iniciarEdicaoItemPedido(itemPedido);
                // The stored quantity replaces the caller's quantidadeAntiga. An unchanged value
                // only ends editing and saves nothing.
                quantidadeAntiga = itemPedido.getQuantidade();
                if (quantidadeAntiga == quantidadeInserida) {
                    finalizaEdicaoItemPedido(itemPedido);

                } else {

                    itemPedido.setQuantidade(quantidadeInserida);

                    // Records whether this change was an increase, so the post-send suggestion
                    // starts only after increases.
                    addItem = quantidadeInserida > quantidadeAntiga;

                    // Over stock, the field and the item return to the old quantity after the
                    // stock dialog. With estoque 10, a stored 6 and a typed 12, the line stays at
                    // 6. A brand-new line (old quantity 0) is removed instead.
                    if (quantidadeInserida <= Integer.valueOf(produto.getEstoque())) {
                        quantidadeItem.setText(String.valueOf(quantidadeInserida));
                        itemPedido.setQuantidade(quantidadeInserida);

                        if (financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao)) {
                            if (permisao == null || !permisao.getNaoExibirDialogLimiteCredito()) {
                                financeiro.dialogLimiteCredito(carrinhoCompras, itemPedido, quantidadeItem, quantidadeAntiga);
                            }
                            if (permisao != null && permisao.getNaoPermitirAdicionarItem()) {
                                return showToast;
                            }
                        }
                    } else {
                        quantidadeItem.setText(String.valueOf(quantidadeAntiga));
                        DialogEstoqueInsuficiente dialog = new DialogEstoqueInsuficiente(activity, produto);
                        dialog.create();

                        if (quantidadeAntiga == 0) {
                            removerItemCarrinho(itemPedido);
                            return showToast;
                        }

                        itemPedido.setQuantidade(quantidadeAntiga);
                    }

                    finalizaEdicaoItemPedido(itemPedido);

                    // Group totals are adjusted by direction only inside the campaign branch. qtd
                    // is old minus new: old 6 and new 18 give −12. A Q campaign's remaining amount
                    // drops by 12, and a V one by 12 × the unit value.
                    if (campanhaCodigo != null && !campanhaCodigo.equals("")) {

                        if (itemPedido.getQuantidade() >= quantidadeAntiga) {
                            adcionarQuantidadeAgrupamento(itemPedido, quantidadeAntiga);
                        } else {
                            removerQuantidadeAgrupamento(itemPedido, quantidadeAntiga);
                        }
                        double qtd = Double.parseDouble(String.valueOf(quantidadeAntiga.toString())) - Double.parseDouble(String.valueOf(itemPedido.getQuantidade()));

                        valorItemUnitario = valorAtualizadoItemPedido(itemPedido);
                        Log.d(LOG, "--- altera qtd essencial ");
                        if (tipoCampanha.equals("Q")) {
                            quantidadeEssencialAtual = quantidadeEssencialAtual + qtd;
                        } else if (tipoCampanha.equals("V")) {
                            quantidadeEssencialAtual = quantidadeEssencialAtual + (valorItemUnitario * qtd);
                            quantidadeEssencialAtual = Financier.round2d(quantidadeEssencialAtual);
                        }
                        showToast = true;
                    }

                    // Recomputes the labels and hides an equal base price. It then saves with
                    // save(false), flags unsent edits and re-arms the send timer.
                    calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedido, precoTotalTextView, valorDesconto);
                    if (precoBaseView.getText().toString().substring(7).equals(valorDesconto.getText().toString().substring(8))) {
                        precoBaseView.setVisibility(View.GONE);
                        valorDesconto.setText(valorDesconto.getText().toString().replace("Por:", "Preço: "));
                    }
                    aplicarEstiloHabilitado(removerItemCarrinhoView);
                    itemPedido.setAlterado(true);
                    itemPedido.save(false);
                    appContext.refresh();
                    appContext.setControleTela(true);

                    if (produto.getAtivador_campanha().equals("S") || !produto.getDesconto_maximo().equals("0") || produto.getIndicadorEscalonado()) {
                        appContext.setControleTelaOportunidade(true);
                    }

                    appContext.save(false);
                    enviarItemHandler.removeCallbacks(enviarItemRunnable);
                    enviarItemHandler.postDelayed(enviarItemRunnable, 1000);

                    if (produto.getSugestao()) {
                        if (quantidadeAntiga < quantidadeInserida) {
                            dialogSugestaoProduto.create(activity, produto.getCodigo(), tipo);
                        } else {
                            dialogSugestaoProduto.close();
                        }
                    }
                }
            } else {
                // For a value that isn't a multiple, DialogMultiploVenda gets the field, the
                // multiple and the stock. When the dialog is dismissed, this method runs again
                // with whatever the field holds then. The final copies exist because itemPedido,
                // quantidadeAntiga and showToast are reassigned in this method, and lambdas
                // capture only effectively final variables. The recursive result is discarded.
                if (itemPedido != null) {
                    DialogMultiploVenda dialog = new DialogMultiploVenda();
                    ItemPedido finalItemPedido = itemPedido;
                    Integer finalQuantidadeAntiga = quantidadeAntiga;
                    boolean finalShowToast = showToast;
                    dialog.setOnDismiss(dialogInterface -> {

                        addItemPedido(Integer.parseInt(quantidadeItem.getText().toString()), multiplo, finalItemPedido, quantidadeItem, finalQuantidadeAntiga, produto, precoTotalTextView, valorDesconto, precoBaseView, removerItemCarrinhoView, finalShowToast);
                        enviarItemHandler.removeCallbacks(enviarItemRunnable);
                        enviarItemHandler.postDelayed(enviarItemRunnable, 1000);

                        if (produto.getSugestao()) {
                            if (finalQuantidadeAntiga < quantidadeInserida) {
                                dialogSugestaoProduto.create(activity, produto.getCodigo(), tipo);
                            } else {
                                dialogSugestaoProduto.close();
                            }
                        }
                    });

                    dialog.create(activity, quantidadeItem, multiplo, Integer.parseInt(produto.getEstoque()));

                } else {
                    // Same as above for a product with no line. The remove button gets the
                    // disabled style right after the dialog is created.
                    DialogMultiploVenda dialog = new DialogMultiploVenda();
                    ItemPedido finalItemPedido1 = null;
                    Integer finalQuantidadeAntiga1 = quantidadeAntiga;
                    boolean finalShowToast1 = showToast;
                    dialog.setOnDismiss(dialogInterface -> {

                        addItemPedido(Integer.parseInt(quantidadeItem.getText().toString()), multiplo, finalItemPedido1, quantidadeItem, finalQuantidadeAntiga1, produto, precoTotalTextView, valorDesconto, precoBaseView, removerItemCarrinhoView, finalShowToast1);
                        enviarItemHandler.removeCallbacks(enviarItemRunnable);
                        enviarItemHandler.postDelayed(enviarItemRunnable, 1000);

                        if (produto.getSugestao()) {
                            if (finalQuantidadeAntiga1 < quantidadeInserida) {
                                dialogSugestaoProduto.create(activity, produto.getCodigo(), tipo);
                            } else {
                                dialogSugestaoProduto.close();
                            }
                        }
                    });

                    dialog.create(activity, quantidadeItem, multiplo, Integer.parseInt(produto.getEstoque()));
                    aplicarEstiloDesabilitado(removerItemCarrinhoView);
                }
            }
        }
        // On the multiple-dialog paths this returns before the user answers, carrying the starting
        // showToast.
        return showToast;
    }

    /**
     * Reports the load failure and keeps one retry dialog open at a time. Retry clears the guard
     * and reloads the collection; cancel goes to menu 3.
     */
    @Override
    protected void onLoadCollectionException(Exception exception) {
        super.onLoadCollectionException(exception);
        if (!loadingColection) {
            loadingColection = true;
            Bundle params = new Bundle();
            params.putString("class", "ListaTodosPedidoFacvorito");
            params.putString("method", "onLoadCollectionException");
            params.putString("messege", exception.getMessage());
            new ReportError().send(activity, params);

            confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> {
                loadingColection = false;
                reloadCollection();
            }, (dialog, which) -> ((MainActivityMenu) activity).gotoMenu(3));
        }
    }

    /**
     * There is no guard here, unlike onLoadCollectionException, so each entity load error reports
     * and opens its own dialog.
     */
    @Override
    public void onEntityLoadError(Class[] entities, Exception exception) {
        super.onEntityLoadError(entities, exception);
        Bundle params = new Bundle();
        params.putString("class", "ListaTodosPedidoFacvorito");
        params.putString("method", "onEntityLoadError");
        params.putString("messege", exception.getMessage());
        new ReportError().send(activity, params);

        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> reloadCollection()
                , (dialog, which) -> ((MainActivityMenu) activity).gotoMenu(3));
    }

    /**
     * List layout: TILES with one column and no row limit, with the grid icon for the next tap,
     * followed by rebuildFragment.
     */
    private void aplicarLayoutList() {
        setCollectionType(CollectionType.TILES);
        setItemResLayout(R.layout.catalogo_item_card_list);
        layoutType = LayoutType.LIST;
        setNumberOfColumns(1);
        setNumberOfVisibleRows(null);
        switchLayoutIcon = R.drawable.ic_layout_grid;
        setAdjustCardSize(false);
        rebuildFragment();

    }

    /**
     * Grid layout: CARDS with two columns, with the fullscreen icon for the next tap.
     */
    private void aplicarLayoutGrid() {
        setItemResLayout(R.layout.catalogo_item_card_grid);
        layoutType = LayoutType.GRID;
        setCollectionType(CollectionType.CARDS);
        setNumberOfColumns(2);
        setNumberOfVisibleRows(null);
        switchLayoutIcon = R.drawable.ic_layout_fullscreen;
        setAdjustCardSize(false);
        rebuildFragment();
    }

    /**
     * Fullscreen layout: CARDS with one column and one visible row, cards adjusted in size, and
     * the list icon for the next tap. The image scale type is set after the rebuild.
     */
    private void aplicarLayoutFullScreen() {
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

    /**
     * Acts only while the activity title is Produtos. RELOAD_LOCAL stores the avisame flag from
     * args on the product named by produtoID, then calls reloadLocal. VOICE_RESULT writes the
     * first recognised phrase into the search bar, where the text watcher debounces it like typed
     * text. KEYBOARD_STATUS with isOpen false clears focus from the quantity field being edited,
     * so its focus listener saves the value.
     */
    @Override
    public void handleEvent(AppEvent event, Bundle args, Object... extra) {
        super.handleEvent(event, args, extra);

        if (!activity.getTitle().toString().equals("Produtos"))
            return;

        if (event.getSource().equals(EventDescription.RELOAD_LOCAL)) {

            String produtoCodigo = args.getString("produtoID");
            Produto produto = Produto.get("codigo = ?", produtoCodigo);
            produto.setAvisame(args.getBoolean("aviseme"));
            produto.save();

            reloadLocal();

        } else if (event.getSource().equals(EventDescription.VOICE_RESULT)) {
            if (args.containsKey("voiceResult")) {
                ArrayList<String> lista = args.getStringArrayList("voiceResult");
                if (lista != null) {
                    searchBar.setText(lista.get(0));
                }
            }
        } else if (event.getSource().equals(EventDescription.KEYBOARD_STATUS)) {
            if (args.containsKey("isOpen")) {
                boolean isOpen = args.getBoolean("isOpen");
                if (!isOpen) {
                    if (currentEditTextFocus != null){
                        currentEditTextFocus.clearFocus();
                        currentEditTextFocus = null;
                    }
                }
            }
        }
    }


    /**
     * Sends the cart's items in the background and clears controleTela after the send returns.
     * Errors are reported and offer retry or menu 3, as in backPressedTask. On success, group
     * totals are rebuilt from the cart with the same summing as onVisible, reloadLocal runs, and
     * the suggestion dialog starts if the last change was an increase.
     */
    private void enviarPedidoTask() {
        runAsync(new JSLAsyncRunnable() {

            @Override
            public void onBackground(JSLProgressDialog progressDialog) throws Exception {
                Log.d(LOG, "--- chama serviço 7 ");
                new EnviarItemPedidoBehavior(carrinhoCompras).enviarItemPedidoWeb();
                appContext.setControleTela(false);
                appContext.save(false);

            }

            @Override
            public void onUiThread(Exception e) {
                super.onUiThread(e);
                if (e != null) {
                    Bundle params = new Bundle();
                    params.putString("class", "ListaTodosPedidoFacvorito");
                    params.putString("method", "enviarPedidoTask");
                    params.putString("messege", e.getMessage());
                    new ReportError().send(activity, params);
                    if (e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof UnknownHostException || e instanceof RuntimeException) {
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> enviarPedidoTask(), (dialog, which) -> ((MainActivityMenu) activity).gotoMenu(3));
                    } else {
                        confirm(R.string.error_generic_title, R.string.tentar_novamente, (dialog, which) -> enviarPedidoTask(), (dialog, which) -> ((MainActivityMenu) activity).gotoMenu(3));
                    }

                } else {

                    agrupamento.clear();
                    for (ItemPedido itemPedido : carrinhoCompras.getItensPedido()) {
                        if (!itemPedido.getAgrupamento().equals("")) {
                            if (!agrupamento.containsKey(itemPedido.getAgrupamento())) {
                                agrupamento.put(itemPedido.getAgrupamento(), itemPedido.getQuantidade());
                            } else {
                                agrupamento.put(itemPedido.getAgrupamento(), agrupamento.get(itemPedido.getAgrupamento()) + itemPedido.getQuantidade());
                            }
                        }
                    }
                    reloadLocal();

                    if (addItem) {
                        dialogSugestaoProduto.start();
                    }
                }
            }
        });
    }
}
