/*
 * Shows the product groups read from the local Grupo table as cards and opens a subgroup screen
 * when a group is tapped. When the arguments carry campaign group codes, the query is limited to
 * those codes and the campaign arguments are passed on to the subgroup screen. The filter bar sets
 * the sort order through a spinner, cycles between grid, list and full-screen card layouts, and
 * opens a tutorial video. The search bar, typing after a short pause, and voice results all open
 * the product screen. onAttach must run before onInit, because onInit and every later method read
 * the stored activity.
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
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import sb.R;
import sb.core.foundation.AppEvent;
import sb.core.foundation.SBApplication;
import sb.core.util.Metrics;
import sb.core.view.BaseCollectionFragment;
import sb.core.view.BaseTabHostFragment;
import sb.core.view.util.CollectionItemHolder;
import sb.custom.JSLEntityLoader;
import sb.enums.EventDescription;
import sb.enums.LayoutType;
import sb.model.Produto;
import sb.model.SubGrupo;
import sb.model.Tutorial;
import sb.utils.FilterBar;
import sb.utils.ReportError;
import sb.view.VideoTutorialActivity;
import sb.view.custom.JSLSearchView;
import sb.view.menu.MainActivityMenu;

public class PedidoGrupoCollection extends BaseCollectionFragment {

    /**
     * Query handed to the base class through getSelect; the spinner rebuilds it. onItemRendering
     * reads its fifth and sixth columns by index, so the column order must stay fixed.
     */
    private String select;
    /**
     * Host activity, set in onAttach; the cast there means the host must be an Activity.
     */
    private Activity activity;

    private FilterBar filterBar;
    private JSLSearchView searchBar;
    /**
     * Handler and runnable together delay the search until typing pauses; the runnable is created
     * once in enableAutoSearch and reposted on each qualifying keystroke.
     */
    private Handler handler;
    private Runnable runnable;
    private RelativeLayout filterBarLayout;

    private LayoutType layoutType;

    /**
     * Icon for the layout the switch button will apply next, not the current one.
     */
    private int switchLayoutIcon = R.drawable.ic_layout_fullscreen;
    /**
     * True only when campaign group codes were passed; criaPedidoSubGrupoCollection then forwards
     * the campaign arguments.
     */
    private boolean grupodeOferta = false;
    /**
     * Stays empty without campaign codes, so every query built from it returns all groups.
     */
    private StringBuilder whereGrupo = new StringBuilder();
    /**
     * Remembers the spinner position, so the sort choice is shown again when the filter bar is
     * rebuilt.
     */
    private int currentSelectedItem = 0;
    /**
     * Card width in pixels, computed lazily on the first render once the view has a width.
     * Example: width 1080 and pixelFromDP(32) returning 96 gives (1080 - 96) / 2 = 492.
     */
    private int itemSize = -1;

    /**
     * Grid and list images keep the memory cache and store decoded resources on disk; the
     * full-screen options below skip both caches.
     */
    private RequestOptions myOptions = new RequestOptions()
            .placeholder(new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(), R.color.colorContrast)))
            .error(R.drawable.ic_not_image)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    private RequestOptions myOptionsFullScreen = new RequestOptions()
            .placeholder(new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(), R.color.colorContrast)))
            .error(R.drawable.ic_not_image)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE);


    @Override
    protected void onInit(Bundle savedInstanceState) {

        SBApplication.injectDependencies(this);

        // Starts in the grid layout. A null visible-row count is the value the switch button reads
        // as grid.
        this.setCollectionType(CollectionType.CARDS);
        this.setItemResLayout(R.layout.grupo_card_item_grid);

        this.layoutType = LayoutType.GRID;
        this.setNumberOfVisibleRows(null);
        this.setNumberOfColumns(2);

        // The "campanhaGrupos" key alone switches on offer mode, even when the list it holds is
        // null.
        if (getArguments() != null && getArguments().containsKey("campanhaGrupos")) {
            this.grupodeOferta = true;

            ArrayList<String> grupos = getArguments().getStringArrayList("campanhaGrupos");

            if (grupos != null) {
                // Quotes are doubled so the codes stay literals inside the query
                whereGrupo.append(String.format(" where codigo = '%s'", String.valueOf(grupos.get(0)).replace("'", "''")));
                // Starts at 1 because the first code already opened the where clause; ["A","B"]
                // gives " where codigo = 'A' or codigo = 'B'".
                for (int i = 1; i < grupos.size(); i++) {
                    whereGrupo.append(String.format(" or codigo = '%s'", String.valueOf(grupos.get(i)).replace("'", "''")));
                }
            }
        }
        // whereGrupo begins with a space, and without campaign codes it adds nothing, leaving a
        // plain select of all groups.
        this.select = ("select uid, codigo, descricao, id, imagemUrl, imagemGrupoMedium from Grupo ").concat(whereGrupo.toString());

        this.filterBarLayout = (RelativeLayout) activity.findViewById(R.id.filterbar_container);
        this.filterBar = new FilterBar(activity);

        // Bound to the main looper, so the delayed search runs on the UI thread and can touch the
        // search view and fragments.
        this.handler = new Handler(Looper.getMainLooper());

        // Must run before carregarBarraFiltros, whose text watcher posts this runnable.
        enableAutoSearch();


        // onVisible registers again whenever the catalogue tab is shown; onDestroyView removes the
        // registration.
        SBApplication.registerEventListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        SBApplication.unregisterEventListener(this);

    }

    private void enableAutoSearch() {

        runnable = new Runnable() {
            @Override
            public void run() {
                // Drops any other pending copy of itself, so one pause triggers a single search.
                handler.removeCallbacks(this);
                if (searchBar.getText() != null && !searchBar.getText().toString().trim().equals("")) {
                    // The search always opens the product screen under the first subgroup's uid;
                    // the typed text is not put in the arguments.
                    criaPedidoProdutoCollection(SubGrupo.getFirst().getUID());
                    searchBar.showClose();
                }

            }
        };

    }



    @Override
    protected String getSelect() {
        return this.select;
    }

    @Override
    protected String getItemTemplate() {
        return "%descricao";
    }

    @Override
    public int setLayoutCollection() {
        return R.layout.jsl_fragment_base_collection;
    }

    @Override
    public void onVisible() {
        /******************* For Time Measurement *************/
        long startTime = System.nanoTime();
        super.onVisible();
        // Loads the bar only when the tab at index 1 is selected; requireNonNull throws if that
        // tab does not exist.
        if (Objects.requireNonNull(((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1)).isSelected()) {
            carregarBarraFiltros();
            activity.setTitle(R.string.tab_catalogo);
            SBApplication.registerEventListener(this);
        }
        long endTime = System.nanoTime();
        // Elapsed time in nanoseconds, logged for measurement only.
        long MethodeDuration = endTime - startTime;
        Log.d("### onvisible ", "pedidogrupocollection = " + MethodeDuration);
    }

    public void carregarBarraFiltros() {
        /******************* For Time Measurement *************/
        long startTime = System.nanoTime();

        this.searchBar = (JSLSearchView) activity.findViewById(R.id.search_view);

        this.searchBar.setHint("Pesquisar Produto");
        // Old watchers are cleared first because this method runs each time the tab becomes
        // visible; otherwise every call would stack one more watcher on the shared search view.
        this.searchBar.clearTextChangedListeners();
        this.searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only three or more characters start a search. Each keystroke restarts the
                // one-second delay, so typing "arr" and then "arro" within a second runs a single
                // search one second after the "o".
                if (s.length() > 2) {
                    // Remove existing callbacks
                    handler.removeCallbacks(runnable);
                    // Add callback with delay
                    handler.postDelayed(runnable, 1000);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Set on every edit, including deletions that do not schedule a search.
                setShowAsyncDialog(true);
            }
        });

        this.searchBar.setOnKeyListener((v, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
                // The key-up event is also consumed, so Enter or Search triggers exactly one
                // search, on key down.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }

                if (searchBar.getText() != null && !searchBar.getText().toString().trim().equals("")) {
                    // Cancels the pending delayed search so that pressing Enter does not open the
                    // product screen twice.
                    handler.removeCallbacks(runnable);
                    searchBar.hideKeyboard();
                    criaPedidoProdutoCollection(SubGrupo.getFirst().getUID());
                    searchBar.showClose();
                } else {
                    searchBar.hideKeyboard();
                }
                return true;

            }
            // Other keys are not consumed and reach the normal text input.
            return false;
        });

        // Cleared before the three controls are added again, since this runs on each visit to the
        // tab.
        this.filterBarLayout.removeAllViews();

        addSpinnerFilter();
        addButtonSwitchLayout();
        addButtonVideoTutorial();

        long endTime = System.nanoTime();
        long MethodeDuration = endTime - startTime;
        Log.d("### carregbarrafiltro ", "pedidogrupocollection = " + MethodeDuration);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        AppBarLayout appBarLayout = (AppBarLayout) activity.findViewById(R.id.appBarLayout);
        if (appBarLayout != null) {
            // Expands the app bar with animation whenever visibility changes, if the bar is
            // present.
            appBarLayout.setExpanded(true,true);
        }
    }

    @Override
    protected void onReady() {

        if(filterBarLayout != null) filterBarLayout.setVisibility(View.VISIBLE);

        // A "produtos" extra on the activity intent opens the product screen directly, with no
        // arguments.
        if (activity.getIntent().getExtras() != null) {
            if (activity.getIntent().getExtras().containsKey("produtos")) {
                Fragment fragment = new PedidoProdutoCollection();
                if (getFragmentManager() != null) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_fragment, fragment, "PedidoProdutoCollection");
                    transaction.addToBackStack("PedidoProdutoCollection");
                    transaction.commit();
                }
            }

        }
    }

    /**
     * onItemSelected compares against these exact labels, so a renamed label must also change
     * there.
     */
    private void addSpinnerFilter() {
        List<String> list = new ArrayList<>();
        list.add("Mais Relevantes");
        list.add("A-Z");
        list.add("Z-A");

        this.filterBar.addSpinnerFilter(list, currentSelectedItem, new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectAtual = select;
                currentSelectedItem = position;

                if (parent.getSelectedItem().equals("Mais Relevantes")) {
                    // These queries keep the campaign where clause, so after any spinner choice
                    // the list still covers only the campaign groups when codes were passed.
                    selectAtual = "select uid, codigo, descricao, id, imagemUrl,imagemGrupoMedium  from Grupo" + whereGrupo;

                } else if (parent.getSelectedItem().equals("A-Z")) {
                    selectAtual = "select uid, codigo, descricao, id, imagemUrl, imagemGrupoMedium from Grupo" + whereGrupo + " order by descricao asc";

                } else if (parent.getSelectedItem().equals("Z-A")) {
                    selectAtual = "select uid, codigo, descricao, id, imagemUrl, imagemGrupoMedium from Grupo" + whereGrupo + " order by descricao desc";
                }

                // The new query replaces the field, so later reloads and rebuilds keep the chosen
                // order.
                select = selectAtual;
                reloadLocal();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    private void addButtonSwitchLayout() {
        this.filterBar.addButtonSwitchLayout(switchLayoutIcon, v -> {
            if (getCollectionType() == CollectionType.CARDS) {

                // Cycles grid (null rows) to full screen, full screen (1 row) to list, and list (4
                // rows) back to grid; any other row count leaves the layout unchanged.
                if (getNumberOfVisibleRows() == null) {
                    aplicarLayoutFullScreen();

                } else if (getNumberOfVisibleRows() == 4) {
                    aplicarLayoutGrid();

                } else if (getNumberOfVisibleRows() == 1) {
                    aplicarLayoutList();

                }
                // Shows the icon of the next layout, which the apply method just stored.
                filterBar.setSwitchLayoutIcon(switchLayoutIcon);
            }

        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    private void addButtonVideoTutorial() {
        this.filterBar.addButtonVideoTutorial(v -> {
            Intent intent = new Intent(activity, VideoTutorialActivity.class);
            // Looks up the tutorial whose tela column equals "produto" and passes its URL to the
            // video screen.
            intent.putExtra("videoURL", Tutorial.get("tela = ?", "produto").getUrl());
            startActivity(intent);
        });
    }


    @Override
    public void onItemRendering(CollectionItemHolder holder, Context context, Cursor cursor) {

        // Computed only while the size is still unset and the view exists, so the first rendered
        // item fixes the size for the rest of the fragment's life.
        if (this.itemSize <= 0 && getView() != null) {
            this.itemSize = (getView().getWidth() - (new Metrics(activity).pixelFromDP(32))) / 2;
        }
        if (layoutType == LayoutType.GRID) {
            // Grid cards are the square image size plus 60 dp for the text below it.
            holder.itemView.getLayoutParams().height = this.itemSize + ((new Metrics(activity)).pixelFromDP(60));
        }

        String imageURL;
        // Full screen uses the sixth column, imagemGrupoMedium; grid and list use the fifth,
        // imagemUrl.
        if (layoutType == LayoutType.FULLSCREEN) {

            imageURL = cursor.getString(5);

        } else {

            imageURL = cursor.getString(4);
        }
        // An empty or missing URL is swapped for an address that cannot load, so Glide shows the
        // error drawable.
        Glide.with(PedidoGrupoCollection.this)
                .load(new GlideUrl((imageURL == null || imageURL.equals("") ? "http://erro.erro" : imageURL),
                        ((JSLEntityLoader) SBApplication.getIocContainer().get("entityLoader")).autenticarFtp()))
                .apply(layoutType == LayoutType.FULLSCREEN ? myOptionsFullScreen : myOptions.override(this.itemSize, this.itemSize))
                .into(holder.mainImage);


    }


    @Override
    public void onItemViewDattachFromWindow(CollectionItemHolder holder) {
    }


    @Override
    protected void onItemClick(CollectionItemHolder viewHolder, String uid) {
        super.onItemClick(viewHolder, uid);

        // The tapped row's uid becomes the "grupoUID" argument of the subgroup screen.
        criaPedidoSubGrupoCollection(uid);

    }


    private void criaPedidoSubGrupoCollection(String grupoUID) {

        Fragment fragment = new PedidoSubGrupoCollection();
        Bundle args = new Bundle();

        // The campaign subgroups, code, products and title go to the subgroup screen only in offer
        // mode.
        if (this.grupodeOferta && getArguments() != null) {
            args.putStringArrayList("campanhaSubgrupos", getArguments().getStringArrayList("campanhaSubgrupos"));
            args.putString("campanhaCodigo", getArguments().getString("campanhaCodigo"));
            args.putStringArrayList("produtosCampanha", getArguments().getStringArrayList("produtosCampanha"));
            args.putString("campanhaCodigo", getArguments().getString("campanhaCodigo"));
            args.putString("ofertaTitle", getArguments().getString("ofertaTitle"));
        }

        args.putString("grupoUID", grupoUID);
        // A null row count (grid) is sent as 3; list and full screen send 4 and 1.
        args.putInt("numberOfVisibleRows", getNumberOfVisibleRows() == null ? 3 : getNumberOfVisibleRows());

        fragment.setArguments(args);

        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_fragment, fragment, "PedidoSubGrupoCollection");
            transaction.addToBackStack("PedidoSubGrupoCollection");
            transaction.commit();
        }
    }

    @Override
    public boolean afterOnbackPressed() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back selects tab 4 on the grandparent tab host when that fragment exists; the cast
        // requires it to be a BaseTabHostFragment.
        if (getParentFragment() != null && getParentFragment().getParentFragment() != null) {
            ((BaseTabHostFragment) getParentFragment().getParentFragment()).selectTab(4);
        }

    }

    @Override
    public void onEntityLoadError(Class[] entities, Exception exception) {
        super.onEntityLoadError(entities, exception);

        // Error report with the class, the method and the exception message, the last under the
        // key "messege".
        Bundle bundle = new Bundle();
        bundle.putString("class", "PedidoGrupoCollection");
        bundle.putString("method", "onEntityLoadError");
        bundle.putString("messege", exception.getMessage());
        new ReportError().send(activity, bundle);

        // Retry reloads the collection; the other choice casts the host to MainActivityMenu and
        // goes to menu 3.
        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail,
                (dialog, which) -> reloadCollection(),
                (dialog, which) -> ((MainActivityMenu) activity).gotoMenu(3));

    }

    private void aplicarLayoutList() {
        this.setCollectionType(CollectionType.CARDS);
        this.setItemResLayout(R.layout.grupo_card_item_list);
        this.layoutType = LayoutType.LIST;
        this.setNumberOfColumns(1);
        // Four visible rows is the value the switch button reads as list.
        this.setNumberOfVisibleRows(4);
        this.switchLayoutIcon = R.drawable.ic_layout_grid;
        this.setAdjustCardSize(false);
        // Each apply method rebuilds the fragment so that the new item layout and column count
        // take effect.
        rebuildFragment();
    }

    private void aplicarLayoutGrid() {

        this.setItemResLayout(R.layout.grupo_card_item_grid);
        this.layoutType = LayoutType.GRID;
        this.setCollectionType(CollectionType.CARDS);
        this.setNumberOfColumns(2);
        this.setNumberOfVisibleRows(null);
        this.switchLayoutIcon = R.drawable.ic_layout_fullscreen;
        this.setAdjustCardSize(false);
        rebuildFragment();

    }

    private void aplicarLayoutFullScreen() {

        this.setItemResLayout(R.layout.grupo_card_item_fullscreen);
        this.layoutType = LayoutType.FULLSCREEN;
        this.setCollectionType(CollectionType.CARDS);
        this.setNumberOfColumns(1);
        // One visible row marks full screen; adjusted card size is turned on only in this layout.
        this.setNumberOfVisibleRows(1);
        this.switchLayoutIcon = R.drawable.ic_layout_list;
        this.setAdjustCardSize(true);
        rebuildFragment();

    }

    private void criaPedidoProdutoCollection(String subGrupoUID) {
        Fragment fragment = new PedidoProdutoCollection();
        Bundle args = new Bundle();
        args.putString("subGrupoUID", subGrupoUID);
        args.putString("buscar", "");
//        limpar itens criados para pedido
        Produto.deleteBatch("tipo = ?", new Object[]{"produto"});

        fragment.setArguments(args);

        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_fragment, fragment, "PedidoProdutoCollection");
            transaction.addToBackStack("PedidoProdutoCollection");
            transaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handleEvent(AppEvent event, Bundle eventArgs, Object... eventParams) {
        if (event == null) return;

        // Events are ignored while the fragment is hidden, so a voice result reaches only the
        // visible screen.
        if (!isVisible()) return;
        if (event.getSource().equals(EventDescription.VOICE_RESULT) && eventArgs.containsKey("voiceResult")) {
            ArrayList<String> lista = eventArgs.getStringArrayList("voiceResult");

            if (lista != null) {
                // Only the first recognised phrase is used; setting it fires the text watcher,
                // which schedules the delayed search when it has three or more characters.
                searchBar.setText(lista.get(0));
            }

        }
    }
}
