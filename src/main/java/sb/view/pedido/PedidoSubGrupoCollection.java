/*
 * Shows the subgroups of one product group, or the subgroups of an offer campaign, as a card
 * collection read from a local SQL query, and opens the product list for a tapped subgroup. onInit
 * reads the fragment arguments, builds the base query in select, and copies it to selectAtual,
 * which getSelect hands to the base collection. The sort spinner rewrites selectAtual from select,
 * and the layout button cycles grid, fullscreen and list. A tap or a search first checks the
 * seller online and only then swaps in PedidoProdutoCollection. onVisible rebuilds the filter bar
 * and search listeners each time the fragment becomes visible.
 */
package sb.view.pedido;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.core.data.DataNode;
import sb.core.foundation.AppEvent;
import sb.core.foundation.SBApplication;
import sb.core.util.AsyncRunnable;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.util.Metrics;
import sb.core.view.BaseCollectionFragment;
import sb.core.view.util.CollectionItemHolder;
import sb.custom.JSLAuthHandler;
import sb.custom.JSLEntityLoader;
import sb.enums.EventDescription;
import sb.enums.LayoutType;
import sb.model.Grupo;
import sb.model.Produto;
import sb.model.SubGrupo;
import sb.model.Tutorial;
import sb.utils.FilterBar;
import sb.utils.ReportError;
import sb.view.VideoTutorialActivity;
import sb.view.custom.JSLSearchView;
import sb.view.login.LogInActivity;
import sb.view.menu.MainActivityMenu;

/**
 * Collection fragment whose query, item layout and filter bar are driven by its arguments;
 * authHandler must be set through setAuthHandler before any item is tapped or a search runs.
 */
public class PedidoSubGrupoCollection extends BaseCollectionFragment {
    //variavel setLayout, inicial LIST
    private int switchLayoutIcon = R.drawable.ic_layout_fullscreen;
    /**
     * Layout chosen from the "numberOfVisibleRows" argument: 1 gives fullscreen, 4 gives list, and
     * any other value, 3 included, gives the two-column grid.
     */
    private int numberOfVisibleRows = 0;

    /**
     * True when the arguments carry "campanhaSubgrupos"; it switches both the query and the
     * arguments passed on to the product screen.
     */
    private boolean subGrupodeOferta = false;
    /**
     * OR-joined codigo tests for the campaign subgroups, appended after "where" in the offer
     * queries.
     */
    private StringBuilder whereSubGrupo = new StringBuilder();

    private RelativeLayout filterBarLayout;
    private FilterBar filterBar;
    // searchBar
    private JSLSearchView searchBar;

    private Activity activity;

    /**
     * Only set outside offer mode; the normal query is built from its codigo.
     */
    private Grupo grupo;
    /**
     * Spinner position kept across filter bar rebuilds, so the chosen sort is shown again when the
     * fragment becomes visible.
     */
    private int currentSelectedItem = 0;
    /**
     * Base query with no ORDER BY; the sort options always append to this, never to selectAtual,
     * so orderings do not pile up.
     */
    private String select;
    private Handler handler;
    private Runnable runnable;
    private String selectAtual;
    private LayoutType layoutType;

    /**
     * Grid cell side in pixels, -1 until the first rendering finds a measured view.
     */
    private int itemSize = -1;

    private JSLAuthHandler authHandler;

    /**
     * Options for grid and list images: memory cache allowed and decoded resources kept on disk.
     */
    private RequestOptions myOptions = new RequestOptions()
            .placeholder(new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(), R.color.colorContrast)))
            .error(R.drawable.ic_not_image)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    /**
     * Fullscreen images skip both memory and disk cache.
     */
    private RequestOptions myOptionsFullScreen = new RequestOptions()
            .placeholder(new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(), R.color.colorContrast)))
            .error(R.drawable.ic_not_image)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE);

    @Override
    protected void onInit(Bundle savedInstanceState) {
        SBApplication.injectDependencies(this);
        // Offer mode; the group argument is only used later, to narrow the query.
        if (getArguments() != null && getArguments().containsKey("campanhaSubgrupos")) {
            subGrupodeOferta = true;
            ArrayList<String> subGrupos = getArguments().getStringArrayList("campanhaSubgrupos");
            if (subGrupos != null) {
                //monta o where com os codigos de todos os subgrupos da campanha
                whereSubGrupo.append(String.format(" codigo = '%s'", escapeSql(subGrupos.get(0))));
                for (int i = 1; i < subGrupos.size(); i++) {
                    whereSubGrupo.append(String.format(" or codigo = '%s'", escapeSql(subGrupos.get(i))));
                }
            }
        } else {
            if (getArguments() != null) {
                // Normal mode: the group is looked up by the "grupoUID" argument.
                grupo = Grupo.get(getArguments().getString("grupoUID"));
            }
            if (grupo != null) {
                int countGrupo = SubGrupo.count("Grupo_codigo = ?", grupo.getCodigo());
                // A group with exactly one subgroup skips this list and goes straight to the
                // product screen for that subgroup.
                if (countGrupo == 1) {
                    // Starts the async check and navigation to the single subgroup's products
                    // while onInit carries on building this screen.
                    String subGrupoUID = (SubGrupo.get("Grupo_codigo = ?", grupo.getCodigo())).getUID();
                    startPedidoProdutoClollection(subGrupoUID);
                }
            }
        }
        // Missing argument leaves 0, which falls to the grid default.
        if (getArguments() != null && getArguments().containsKey("numberOfVisibleRows")) {
            numberOfVisibleRows = getArguments().getInt("numberOfVisibleRows");
        }
        // activity must already be set by onAttach, as it is used right below.
        aplicarLayoutInicial();
        filterBarLayout =  activity.findViewById(R.id.filterbar_container);
        // Clears controls left in the shared container by the previous screen.
        filterBarLayout.removeAllViews();
        filterBar = new FilterBar(activity);

        // monta o select dos subgrupos, depende do where atualizado
        if (subGrupodeOferta) {
            if (getArguments() != null) {
                Grupo grupoOferta = Grupo.get(getArguments().getString("grupoUID"));

                if (grupoOferta != null) {
                    // The inner query keeps only the offer group's subgroups, exposing
                    // Grupo_codigo as grupo; the outer where keeps the campaign codes, so a row
                    // must match both.
                    select = "SELECT uid, codigo, descricao, id, imagemUrl, imagemGrupoMedium FROM (SELECT uid, codigo, descricao, id, imagemUrl, imagemGrupoMedium, Grupo_codigo as grupo FROM SubGrupo where grupo = '"
                            + escapeSql(grupoOferta.getCodigo()) + "') where " + whereSubGrupo.toString();
                } else {
                    // No group found: every SubGrupo row whose codigo is in the campaign list.
                    select = "SELECT uid, codigo, descricao, id, imagemUrl, imagemGrupoMedium FROM SubGrupo where " + whereSubGrupo.toString();
                }
            }
        } else {
            // Normal mode lists every subgroup of the group, in table order.
            select = "SELECT uid, codigo, descricao, id, imagemUrl, imagemGrupoMedium FROM SubGrupo where Grupo_codigo = '"
                    .concat(escapeSql(grupo.getCodigo())).concat("'");
        }

        // Initial query is unsorted, matching spinner position 0, "Mais Relevantes".
        selectAtual = select;

        AppBarLayout appBarLayout = activity.findViewById(R.id.appBarLayout);
        appBarLayout.setExpanded(true, true);

        // Main-looper handler used to delay the typed search by one second.
        handler = new Handler(Looper.getMainLooper());
        // Only builds the delayed search runnable; the text watcher that posts it is attached in
        // carregarBarraFiltros.
        enableAutoSearch();
        // Registration pairs with the unregister in onDestroyView; onVisible registers again while
        // visible.
        SBApplication.registerEventListener(this);
    }

    // escapa aspas simples para uso em literais SQL
    private static String escapeSql(String value) {
        // Doubles single quotes so a value stays inside its SQL literal, e.g. O'Neil becomes
        // O''Neil; null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public int setLayoutCollection() {
        return R.layout.jsl_fragment_base_collection;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for findViewById, intents and dialogs throughout the fragment.
        activity = (Activity) context;
    }

    @Override
    protected String getItemTemplate() {
        // Item text template pointing at the descricao column.
        return "%descricao";
    }

    private void aplicarLayoutInicial() {
        // Sets the starting layout without calling rebuildFragment and without setting the switch
        // icon; onReady picks the icon for the same row count.
        switch (numberOfVisibleRows) {
            case 1:
                setItemResLayout(R.layout.grupo_card_item_fullscreen);
                layoutType = LayoutType.FULLSCREEN;
                setCollectionType(BaseCollectionFragment.CollectionType.CARDS);
                setNumberOfColumns(1);
                setNumberOfVisibleRows(1);
                setAdjustCardSize(true);
                break;
            case 3:
                setItemResLayout(R.layout.grupo_card_item_grid);
                layoutType = LayoutType.GRID;
                setCollectionType(BaseCollectionFragment.CollectionType.CARDS);
                setNumberOfColumns(2);
                setNumberOfVisibleRows(null);
                break;
            case 4:
                setCollectionType(BaseCollectionFragment.CollectionType.CARDS);
                setItemResLayout(R.layout.grupo_card_item_list);
                layoutType = LayoutType.LIST;
                setNumberOfColumns(1);
                setNumberOfVisibleRows(4);
                break;
            default:
                setItemResLayout(R.layout.grupo_card_item_grid);
                layoutType = LayoutType.GRID;
                setCollectionType(BaseCollectionFragment.CollectionType.CARDS);
                setNumberOfColumns(2);
                setNumberOfVisibleRows(null);
        }
    }

    //define o select da pagina
    @Override
    protected String getSelect() {
        return selectAtual;
    }

    @Override
    protected void onReady() {
        filterBarLayout.setVisibility(View.VISIBLE);
        //define o icone do switch layout conforme o layout inicial
        switch (numberOfVisibleRows) {
            case 1:
                switchLayoutIcon = R.drawable.ic_layout_list;
                break;
            case 4:
                switchLayoutIcon = R.drawable.ic_layout_grid;
                break;
            default:
                switchLayoutIcon = R.drawable.ic_layout_fullscreen;
        }
    }

    private void addSpinnerFilter() {
        List<String> list = new ArrayList<>();
        list.add("Mais Relevantes");
        list.add("A-Z");
        list.add("Z-A");
        // Sort choices are matched by their label text, so the labels here and in the checks below
        // must stay equal.
        filterBar.addSpinnerFilter(list, currentSelectedItem, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Starting from select means an unmatched label falls back to the unsorted query.
                String switchSelect = select;
                //guarda a posicao do item selecionado
                currentSelectedItem = position;
                //faz a busca com base no item selecionado
                if (parent.getSelectedItem().equals("Mais Relevantes")) {
                    switchSelect = select;
                } else if (parent.getSelectedItem().equals("A-Z")) {
                    // For example the normal query gains " order by descricao asc" at its end.
                    switchSelect = select + " order by descricao asc";
                } else if (parent.getSelectedItem().equals("Z-A")) {
                    switchSelect = select + " order by descricao desc";
                }
                selectAtual = switchSelect;
                // Reloads with the new selectAtual, which getSelect returns.
                reloadLocal();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void addButtonSwitchLayout() {
        filterBar.addButtonSwitchLayout(switchLayoutIcon, v -> {
            // Current layout is read from the row count: null is grid, 4 is list, 1 is fullscreen,
            // giving the cycle grid, fullscreen, list, grid. The null test comes first because the
            // later comparisons unbox the value.
            if (getCollectionType() == BaseCollectionFragment.CollectionType.CARDS) {
                //passa para Fullscreen
                if (getNumberOfVisibleRows() == null) {
                    aplicarLayoutFullScreen();
                    //passa para grid 2 colunas
                } else if (getNumberOfVisibleRows() == 4) {
                    aplicarLayoutGrid();
                    //passa para LIST
                } else if (getNumberOfVisibleRows() == 1) {
                    aplicarLayoutList();
                }
                //atualiza o icone chamando o switchlayout
                filterBar.setSwitchLayoutIcon(switchLayoutIcon);
            }
        });
    }

    private void addButtonVideoTutorial() {
        filterBar.addButtonVideoTutorial(v -> {
            Intent video = new Intent(activity, VideoTutorialActivity.class);
            // Video address comes from the Tutorial row whose tela is "produto".
            video.putExtra("videoURL", Tutorial.get("tela = ?", "produto").getUrl());
            startActivity(video);
        });
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager() != null) {
            // Leaves this screen through the back stack, then clears any typed search.
            getFragmentManager().popBackStack();
        }
        searchBar.setText("");
    }

    @Override
    public boolean afterOnbackPressed() {
        return false;
    }

    @Override
    protected void onItemClick(CollectionItemHolder holder, String subGrupoUID) {
        super.onItemClick(holder, subGrupoUID);
        startPedidoProdutoClollection(subGrupoUID);
    }

    private void startPedidoProdutoClollection(String subGrupoUID) {
        // One-element array so the background result can be read by the UI-thread callback.
        DataNode[] dataNode = new DataNode[1];
        runAsync(new JSLAsyncRunnable() {

            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                // Online check of the selling user; the returned node carries a boolean "status"
                // and an "info" message.
                dataNode[0] = authHandler.verificarUsuarioVenda();
            }

            @Override
            public void onUiThread(Exception backgroundException) {
                super.onUiThread(backgroundException);
                if (backgroundException != null) {
                    // Runtime errors, timeouts and unknown hosts show the connection alert and
                    // also call unchain(); any other exception only shows the alert.
                    if ((backgroundException instanceof RuntimeException) ||
                            (backgroundException instanceof TimeoutException) ||
                            ((backgroundException instanceof SocketTimeoutException)) ||
                            (backgroundException instanceof UnknownHostException)) {
                        alert(R.string.alert_connectionfail);
                        unchain();
                    } else {
                        alert(R.string.alert_connectionfail);
                    }
                } else {
                    // An allowed user opens the products; otherwise the message is toasted, logout
                    // runs in the background, and the login screen replaces this activity whether
                    // or not logout threw.
                    if (dataNode[0].getAttr("status").bool()) {
                        criaPedidoProdutoCollection(subGrupoUID);
                    } else {
                        PedidoSubGrupoCollection.this.toast(dataNode[0].getAttr("info").str());
                        PedidoSubGrupoCollection.this.runAsync(false, new AsyncRunnable() {
                            @Override
                            public void onBackground(ProgressDialog dialog) throws Exception {
                                authHandler.logout();
                            }

                            @Override
                            public void onUiThread(Exception backgroundException) {
                                super.onUiThread(backgroundException);
                                startActivity(new Intent(activity, LogInActivity.class));
                                activity.finish();
                            }
                        });
                    }
                }
            }
        });
    }

    private void criaPedidoProdutoCollection(String subGrupoUID) {
        criaPedidoProdutoCollection(subGrupoUID, false);
    }

    /**
     * With buscar true the cached Produto rows of tipo "produto" are deleted and a "buscar" key is
     * added; only its presence is set, with an empty value.
     */
    private void criaPedidoProdutoCollection(String subGrupoUID, boolean buscar) {
        Fragment cp = new PedidoProdutoCollection();
        Bundle args = new Bundle();
        args.putString("subGrupoUID", subGrupoUID);
        if (buscar) {
            Produto.deleteBatch("tipo = ?", new Object[]{"produto"});
            args.putString("buscar", "");
        }
        // Offer mode forwards the campaign products, code and title, and flags the product screen
        // as a campaign list.
        if (subGrupodeOferta) {
            args.putBoolean("subGrupoProdutosCampanha", true);
            if (getArguments() != null) {
                args.putStringArrayList("produtosCampanha", getArguments().getStringArrayList("produtosCampanha"));
                args.putString("campanhaCodigo", getArguments().getString("campanhaCodigo"));
                args.putString("ofertaTitle", getArguments().getString("ofertaTitle"));
            }
        }
        cp.setArguments(args);
        if (getFragmentManager() != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Replaces the content area and adds to the back stack, so back returns to this list.
            ft.replace(R.id.content_fragment, cp, "PedidoProdutoCollection");
            ft.addToBackStack("PedidoProdutoCollection");
            ft.commit();
        }
    }

    //desenha
    @Override
    public void onItemRendering(CollectionItemHolder holder, Context context, Cursor cursor) {
        // Computed once: with a 1080 px wide view and 32 dp equal to 96 px, itemSize is (1080 -
        // 96) / 2 = 492. If the view does not exist yet it stays -1 and is tried again on the next
        // item.
        if (itemSize <= 0) {
            if(getView() != null) {
                itemSize = (getView().getWidth() - new Metrics(activity).pixelFromDP(32)) / 2;
            }
        }
        if (layoutType == LayoutType.GRID) {
            // Grid cells are made taller than the square image by 60 dp, for example 492 + 180 =
            // 672 px at that density.
            holder.itemView.getLayoutParams().height = itemSize + new Metrics(activity).pixelFromDP(60);
        }
        String imageURL;
        // Columns are read by index from the select: 4 is imagemUrl and 5 is imagemGrupoMedium, so
        // the column order of every query must stay the same.
        if (layoutType == LayoutType.FULLSCREEN) {
            imageURL = cursor.getString(5);
        } else {
            imageURL = cursor.getString(4);
        }

        // A null or empty URL is swapped for a fixed placeholder address; if that load fails, the
        // ic_not_image error drawable from the options is shown. Headers come from autenticarFtp()
        // of the container's entityLoader.
        Glide.with(this)
                .load(new GlideUrl(imageURL == null || imageURL.equals("") ? "http://erro.erro" : imageURL, ((JSLEntityLoader) SBApplication.getIocContainer().get("entityLoader")).autenticarFtp()))
                .apply(layoutType == LayoutType.FULLSCREEN ? myOptionsFullScreen : myOptions.override(itemSize, itemSize))
                .into(holder.mainImage);

    }

    @Override
    public void onItemViewDattachFromWindow(CollectionItemHolder holder) { }

    @Override
    public void onEntityLoadError(Class[] entityClasses, Exception ex) {
        super.onEntityLoadError(entityClasses, ex);
        // Sends class, method and message to ReportError before asking the user to retry.
        Bundle bundleException = new Bundle();
        bundleException.putString("class", "PedidoSubGrupoCollection");
        bundleException.putString("method", "onEntityLoadError");
        bundleException.putString("messege", ex.getMessage());
        new ReportError().send(activity, bundleException);
        // Retry reloads the collection; the other choice casts the activity to MainActivityMenu
        // and goes to menu 3.
        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> reloadCollection(), (dialog, which) -> ((MainActivityMenu) activity).gotoMenu(3));
    }

    ////////////////////////////
    //Barra de Pesquisa Manual//
    ////////////////////////////

    private void enableAutoSearch() {
        // Drops its own pending posts, then runs a search only for non-blank text, opening the
        // products of the first SubGrupo row in search mode.
        runnable = new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                if (searchBar.getText() != null && !searchBar.getText().toString().trim().equals("")) {
                    criaPedidoProdutoCollection((SubGrupo.getFirst().getUID()),true);
                    searchBar.showClose();
                }
            }
        };
    }

    public void carregarBarraFiltros() {
        searchBar = activity.findViewById(R.id.search_view);
        searchBar.setHint("Pesquisar Produto");
        searchBar.clearTextChangedListeners();
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Three or more characters restart a one-second delay, so "caf" then "cafe" typed
                // within a second run one search a second after the last key; shorter text neither
                // posts nor cancels a pending run.
                if (charSequence.length() > 2) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 1000);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Turns the async dialog on after every edit.
                setShowAsyncDialog(true);
            }
        });
        // caso conecte uma entrada de teclado
        searchBar.setOnKeyListener((v, keyCode, event) -> {
            // Enter or Search is consumed on both key-down and key-up, but the search only runs on
            // key-down; it cancels the delayed run so the product screen is not opened twice.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (searchBar.getText() != null && !searchBar.getText().toString().trim().equals("")) {
                        handler.removeCallbacks(runnable);
                        filterBar.hideKeyboardFrom(searchBar);
                        criaPedidoProdutoCollection((SubGrupo.getFirst().getUID()),true);
                        searchBar.showClose();
                    } else {
                        filterBar.hideKeyboardFrom(searchBar);
                    }
                }
                return true;
            }
            return false;
        });
        // Clears the container before the spinner and buttons are added again, as this runs on
        // every onVisible.
        filterBarLayout.removeAllViews();

        //BARRA FILTROS///
        addSpinnerFilter();
        addButtonSwitchLayout();
        addButtonVideoTutorial();
        // altera o nome do título do Toolbar. Abaixo
        activity.setTitle(R.string.categoria);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Search listeners and filter controls are reattached each time the fragment becomes
        // visible.
        carregarBarraFiltros();
        if (isVisible() == true)
            SBApplication.registerEventListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops voice events once the view is gone.
        SBApplication.unregisterEventListener(this);
    }

    /**
     * The aplicarLayout methods set the layout, point the icon at the next layout in the cycle and
     * rebuild the fragment to apply it; only fullscreen sets adjustCardSize.
     */
    private void aplicarLayoutList() {
        setCollectionType(BaseCollectionFragment.CollectionType.CARDS);
        setItemResLayout(R.layout.grupo_card_item_list);
        layoutType = LayoutType.LIST;
        setNumberOfColumns(1);
        setNumberOfVisibleRows(4);
        switchLayoutIcon = R.drawable.ic_layout_grid;
        setAdjustCardSize(false);
        rebuildFragment();
    }

    private void aplicarLayoutGrid() {
        setItemResLayout(R.layout.grupo_card_item_grid);
        layoutType = LayoutType.GRID;
        setCollectionType(BaseCollectionFragment.CollectionType.CARDS);
        setNumberOfColumns(2);
        setNumberOfVisibleRows(null);
        switchLayoutIcon = R.drawable.ic_layout_fullscreen;
        setAdjustCardSize(false);
        rebuildFragment();
    }

    private void aplicarLayoutFullScreen() {
        setItemResLayout(R.layout.grupo_card_item_fullscreen);
        layoutType = LayoutType.FULLSCREEN;
        setCollectionType(BaseCollectionFragment.CollectionType.CARDS);
        setNumberOfColumns(1);
        setNumberOfVisibleRows(1);
        switchLayoutIcon = R.drawable.ic_layout_list;
        setAdjustCardSize(true);
        rebuildFragment();
    }

    /**
     * Sole writer of authHandler, used by the online check and by logout.
     */
    public void setAuthHandler(JSLAuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    @Override
    public void handleEvent(AppEvent event, Bundle bundle, Object... objects) {
        // Only acts while visible; the first voice candidate is written into the search bar, where
        // the text watcher starts the delayed search if it has more than two characters.
        if (event != null && isVisible()) {
            if (event.getSource().equals(EventDescription.VOICE_RESULT) && bundle.containsKey("voiceResult")) {
                ArrayList<String> lista = bundle.getStringArrayList("voiceResult");
                if (lista != null) {
                    searchBar.setText(lista.get(0));
                }
            }
        }
    }

}
