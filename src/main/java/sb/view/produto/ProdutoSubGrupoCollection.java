/*
 * Shows the subgroups of one product group as cards and opens the product list for a chosen
 * subgroup. onInit builds an SQL select filtered by the group code from the fragment arguments and
 * picks the first layout; getSelect hands the current query to the base collection. Each time the
 * fragment becomes visible, onVisible rebuilds the shared filter bar with a sort spinner, which
 * rewrites selectAtual and reloads, and a button that cycles grid, fullscreen and list layouts.
 * Item clicks, a debounced search in the shared search view and the single-subgroup shortcut in
 * onReady all end in chamarProdutoCollection, which replaces this fragment with ProdutoCollection
 * on the back stack.
 */
package sb.view.produto;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.core.foundation.AppEvent;
import sb.core.foundation.SBApplication;
import sb.core.util.Metrics;
import sb.core.view.BaseCollectionFragment;
import sb.core.view.util.CollectionItemHolder;
import sb.custom.JSLEntityLoader;
import sb.enums.EventDescription;
import sb.enums.LayoutType;
import sb.model.Grupo;
import sb.model.Produto;
import sb.model.SubGrupo;
import sb.utils.FilterBar;
import sb.utils.ReportError;
import sb.view.custom.JSLSearchView;

public class ProdutoSubGrupoCollection extends BaseCollectionFragment {

    /**
     * Icon shown on the switch button; it always names the layout the next tap moves to, e.g. the
     * fullscreen icon while the grid is showing.
     */
    private int switchLayoutIcon = R.drawable.ic_layout_fullscreen;
    private RelativeLayout filterBarLayout;
    private FilterBar filterBar;
    private LayoutType layoutType;
    private String select;
    /**
     * Read from the arguments; 1 starts fullscreen, 4 starts as a list, and 3 or any other value
     * starts as a two-column grid.
     */
    private int numberOfVisibleRows = 0;
    /**
     * -1 marks the image side as not yet measured; onItemRendering computes it once from the view
     * width.
     */
    private int itemSize = -1;
    private RequestOptions myOptions;
    private RequestOptions myOptionsFullScreen;
    private Activity activity;
    private JSLSearchView searchBar;
    private Handler handler;
    private Runnable runnable;
    /**
     * Id of the search menu item, matched in onOptionsItemSelected.
     */
    private final int menuItem_filter_id = 0;
    /**
     * Query actually returned by getSelect: the base select, optionally followed by an order by
     * clause from the sort spinner.
     */
    private String selectAtual;

    {
        // Grid and list images keep Glide's memory cache and cache the decoded resource on disk.
        myOptions = new RequestOptions()
                .centerCrop()
                .placeholder(new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(), R.color.colorContrast)))
                .error(R.drawable.ic_not_image)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // Fullscreen images bypass both the memory and the disk cache.
        myOptionsFullScreen = new RequestOptions()
                .centerCrop()
                .placeholder(new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(), R.color.colorContrast)))
                .error(R.drawable.ic_not_image)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    protected void onInit(@Nullable Bundle savedInstanceState) {
        SBApplication.injectDependencies(this);

        // The group comes from the "grupoUID" argument; without it, or if no group matches, select
        // stays null.
        Grupo grupo = null;
        if (getArguments() != null)
            grupo = Grupo.get(getArguments().getString("grupoUID"));

        // Single quotes in the group code are doubled so the code stays inside the SQL string
        // literal, e.g. O'B becomes 'O''B'.
        if (grupo != null)
            select = "SELECT uid, codigo, descricao, id, imagemUrl, imagemGrupoMedium FROM SubGrupo where Grupo_codigo = '".concat(grupo.getCodigo().replace("'", "''")).concat("'");

        // The list starts unsorted until the spinner picks an order.
        selectAtual = select;

        if (getArguments() != null && getArguments().containsKey("numberOfVisibleRows")){
            numberOfVisibleRows = getArguments().getInt("numberOfVisibleRows");
        }

        // Relies on activity having been set in onAttach.
        filterBarLayout = activity.findViewById(R.id.filterbar_container);
        // The filter bar container is shared with other screens, so old views are cleared before
        // this screen adds its own.
        filterBarLayout.removeAllViews();
        filterBar = new FilterBar(activity);
        aplicarLayoutInicial();

        setHasOptionsMenu(true);

        searchBar = (JSLSearchView) activity.findViewById(R.id.search_view);
        searchBar.setHint("Pesquisar Produto");
        // A main-looper handler lets the debounced search touch views on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        enableAutoSearch();
        SBApplication.registerEventListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SBApplication.unregisterEventListener(this);
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // The cast assumes the host context is an Activity; every later view lookup goes through
        // this field.
        this.activity = (Activity) context;
    }

    private void enableAutoSearch(){
        // Target of the search debounce, scheduled by the text watcher in onVisible.
        runnable = new Runnable() {

            @Override
            public void run() {
                // Drops any other pending copy of itself so only one search runs.
                handler.removeCallbacks(this);
                // Blank or whitespace-only text cancels the search.
                if(searchBar.getText() == null || searchBar.getText().toString().trim().equals(""))
                    return;
                // Opens the product list of the first subgroup in search mode.
                chamarProdutoCollection(SubGrupo.getFirst().getUID(),true);
                searchBar.showClose();
            }
        };
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search item appears only when the title is "Subgrupo", which onResume sets.
        if (this.activity.getTitle().toString().equals("Subgrupo")) {
            MenuItem item = menu.add(0,menuItem_filter_id,0,R.string._search);
            item.setIcon(R.drawable.ic_pesquisar);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == menuItem_filter_id) {
            // Toggles the search bar according to whether its container is currently visible.
            if(activity.findViewById(R.id.search_container).getVisibility() == View.VISIBLE)
                filterBar.hideSeachBar(searchBar);
            else
                filterBar.showSeachBar(searchBar);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void aplicarLayoutInicial(){
        // Mirrors the aplicarLayout methods without rebuilding the fragment; the matching switch
        // icon is chosen later in onReady.
        switch(numberOfVisibleRows){
            case 1:
                setItemResLayout(R.layout.grupo_card_item_fullscreen);
                layoutType = LayoutType.FULLSCREEN;
                setCollectionType(CollectionType.CARDS);
                setNumberOfColumns(1);
                setNumberOfVisibleRows(1);
                setAdjustCardSize(true);
                break;
            case 3:
                setItemResLayout(R.layout.grupo_card_item_grid);
                layoutType = LayoutType.GRID;
                setCollectionType(CollectionType.CARDS);
                setNumberOfColumns(2);
                setNumberOfVisibleRows(null);
                break;
            case 4:
                setCollectionType(CollectionType.CARDS);
                setItemResLayout(R.layout.grupo_card_item_list);
                layoutType = LayoutType.LIST;
                setNumberOfColumns(1);
                setNumberOfVisibleRows(4);
                break;
            default: {
                setItemResLayout(R.layout.grupo_card_item_grid);
                layoutType = LayoutType.GRID;
                setCollectionType(CollectionType.CARDS);
                setNumberOfColumns(2);
                setNumberOfVisibleRows(null);
                break;
            }
        }
    }

    @Override
    public int setLayoutCollection(){
        return R.layout.jsl_fragment_base_collection;
    }

    @Override
    protected String getSelect(){
        return selectAtual;
    }

    @Override
    protected String getItemTemplate(){
        return "%descricao";
    }

    @Override
    protected void onReady() {
        filterBarLayout.setVisibility(View.VISIBLE);
        // Picks the icon of the layout after the initial one, matching the cycle in
        // addButtonSwitchLayout.
        switch(numberOfVisibleRows){
            case 1:
                switchLayoutIcon = R.drawable.ic_layout_list;
                break;
            case 3:
                switchLayoutIcon = R.drawable.ic_layout_fullscreen;
                break;
            case 4:
                switchLayoutIcon = R.drawable.ic_layout_grid;
                break;
            default:
                switchLayoutIcon = R.drawable.ic_layout_grid;
        }
        if (getArguments() != null) {
            // The group is looked up again because onInit kept only the built query.
            Grupo grupo = Grupo.get(getArguments().getString("grupoUID"));

            // With a single subgroup, skip straight to its products
            if (grupo != null && SubGrupo.count("Grupo_codigo = ?",grupo.getCodigo()) == 1)
                criaNaTelaProdutoCollection(SubGrupo.get("Grupo_codigo = ?",grupo.getCodigo()).getUID());
        }
    }

    private void addSpinnerFilter() {
        // The labels double as keys: the listener compares the selected item against these exact
        // strings.
        List<String> list = new ArrayList<>();
        list.add("Mais Relevantes");
        list.add("A-Z");
        list.add("Z-A");

        filterBar.addSpinnerFilter(list, false, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Sorting always starts from the unsorted base select, so choices never stack,
                // e.g. A-Z gives select + " order by descricao asc".
                String switchSelect = select;
                if(adapterView.getSelectedItem().equals("Mais Relevantes"))
                    switchSelect = select;
                else if(adapterView.getSelectedItem().equals("A-Z"))
                    switchSelect = select + " order by descricao asc";
                else if(adapterView.getSelectedItem().equals("Z-A"))
                    switchSelect = select + " order by descricao desc";

                // The new query takes effect through getSelect on reload.
                selectAtual = switchSelect;
                reloadLocal();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void addButtonSwitchLayout(){
        // Cycle keyed on visible rows: null (grid) goes to fullscreen, 4 (list) goes to grid, 1
        // (fullscreen) goes to list.
        filterBar.addButtonSwitchLayout(switchLayoutIcon, v -> {
            if(getCollectionType() == CollectionType.CARDS) {
                if (getNumberOfVisibleRows() == null)
                    aplicarLayoutFullScreen();
                else if (getNumberOfVisibleRows() == 4)
                    aplicarLayoutGrid();
                else if (getNumberOfVisibleRows() == 1) {
                    aplicarLayoutList();
                }
                // Each aplicarLayout method has already set switchLayoutIcon to the following
                // layout, so the button is refreshed afterwards.
                filterBar.setSwitchLayoutIcon(switchLayoutIcon);
            }
        });
    }

    @Override
    public void onVisible(){
        super.onVisible();
        // Registers again here as well as in onInit, so events are received after returning to
        // this screen.
        SBApplication.registerEventListener(this);
        // Old watchers are removed first so repeated onVisible calls don't stack duplicate
        // searches.
        searchBar.clearTextChangedListeners();
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only text of three or more characters schedules a search; each keystroke
                        // cancels the pending one, so it fires 1000 ms after the last change.
                        if (s.length() > 2) {
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable, 1000);
                        }
                    }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change turns on the async dialog for the next load.
                setShowAsyncDialog(true);
            }
        });
        searchBar.setOnKeyListener((view, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH){
                // Only the key-down event acts; the key-up is consumed so one press doesn't
                // trigger twice.
                if(event.getAction() != KeyEvent.ACTION_DOWN) return true;

                if(searchBar.getText() == null || searchBar.getText().toString().trim().equals(""))
                    searchBar.hideKeyboard();
                else{
                    // Cancels the pending debounced run so the search opens only once.
                    handler.removeCallbacks(runnable);
                    searchBar.hideKeyboard();
                    chamarProdutoCollection(SubGrupo.getFirst().getUID(),true);
                    searchBar.showClose();
                }
                return true;
            }
            // Other keys are left to the search view.
            return false;
        });
        // The filter bar is rebuilt on each visit: sort spinner first, then the layout switch
        // button.
        filterBarLayout.removeAllViews();
        addSpinnerFilter();
        addButtonSwitchLayout();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        // This title is what onCreateOptionsMenu checks before adding the search item.
        activity.setTitle("Subgrupo");
    }

    @Override
    protected void onItemClick(CollectionItemHolder itemHolder, String id) {
        criaNaTelaProdutoCollection(id);
    }

    private void criaNaTelaProdutoCollection(String id){
        chamarProdutoCollection(id);
    }

    private void chamarProdutoCollection(String subgrupoUID){
        chamarProdutoCollection(subgrupoUID,false);
    }

    /**
     * Shared by item clicks and searches; buscar adds the "buscar" key with an empty value and
     * deletes all Produto rows first.
     */
    private void chamarProdutoCollection(String subgrupoUID,boolean buscar){
        Fragment mFragment = new ProdutoCollection();
        Bundle bundle = new Bundle();
        bundle.putString("subGrupoUID",subgrupoUID);
        if(buscar){
            Produto.deleteAll();
            bundle.putString("buscar","");
        }
        mFragment.setArguments(bundle);
        // Without a fragment manager nothing is opened.
        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Replacing under a back-stack entry lets Back return to this subgroup list.
            transaction.replace(R.id.content_fragment,mFragment,"ProdutoCollection");
            transaction.addToBackStack("ProdutoCollection");
            transaction.commit();
        }
    }

    @Override
    public void onItemRendering(CollectionItemHolder holder, Context context, Cursor data) {
        // Measured once: half the view width less 32dp, e.g. 1080 px wide at 3x density gives
        // (1080 - 96) / 2 = 492 px.
        if (itemSize <= 0 && getView() != null) {
            itemSize = (getView().getWidth() - new Metrics(activity).pixelFromDP(32)) / 2;
        }

        if(layoutType == LayoutType.GRID) {
            Metrics metrics = new Metrics(activity);
            // Grid cards are the image side plus 60dp tall.
            holder.itemView.getLayoutParams().height = itemSize + metrics.pixelFromDP(60);
        }

        String imageURL;
        // Columns follow the select order: 5 is imagemGrupoMedium for fullscreen, 4 is imagemUrl
        // otherwise.
        if(layoutType == LayoutType.FULLSCREEN)
            imageURL = data.getString(5);
        else
            imageURL = data.getString(4);

        // A null or empty URL is replaced by a fixed URL rather than passed on; the request
        // carries the headers from the entity loader's autenticarFtp.
        Glide
            .with(this)
            .load(new GlideUrl(imageURL == null || imageURL.equals("") ? "http://erro.erro" : imageURL,((JSLEntityLoader) SBApplication.getIocContainer().get("entityLoader")).autenticarFtp()))
            .listener(new RequestListener<Drawable>() {
                // Returning false in both callbacks leaves placeholder, error and target handling
                // to Glide.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            })
            .apply(layoutType == LayoutType.FULLSCREEN ? myOptionsFullScreen : myOptions.override(itemSize, itemSize))
            .into(holder.mainImage);
    }

    @Override
    public void onItemViewDattachFromWindow(CollectionItemHolder holder){ }

    @Override
    public void onEntityLoadError(Class[] entities, Exception ex){
        // After the base handling, the error is reported with this class, method and message.
        super.onEntityLoadError(entities, ex);

        Bundle data =  new Bundle();
        data.putString("class","ProdutoSubGrupoCollection");
        data.putString("method","onEntityLoadError");
        data.putString("messege",ex.getMessage());

        (new ReportError()).send(this.activity,data);

        // Only timeout and host or service lookup failures offer a retry, which reloads the
        // collection.
        if(ex instanceof TimeoutException || ex instanceof SocketTimeoutException || ex instanceof UnknownHostException || ex instanceof UnknownServiceException)
            confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> reloadCollection());
    }

    /**
     * Each aplicarLayout method sets the full layout state, stores the icon of the layout that
     * follows it, then rebuilds the fragment so the change shows.
     */
    private void aplicarLayoutList(){
        setCollectionType(CollectionType.CARDS);
        setItemResLayout(R.layout.grupo_card_item_list);
        layoutType = LayoutType.LIST;
        setNumberOfColumns(1);
        setNumberOfVisibleRows(4);
        switchLayoutIcon = R.drawable.ic_layout_grid;
        // Unlike fullscreen, list and grid cards do not adjust their size.
        setAdjustCardSize(false);
        rebuildFragment();
    }

    private void aplicarLayoutGrid(){
        setItemResLayout(R.layout.grupo_card_item_grid);
        layoutType = LayoutType.GRID;
        setCollectionType(CollectionType.CARDS);
        setNumberOfColumns(2);
        setNumberOfVisibleRows(null);
        switchLayoutIcon = R.drawable.ic_layout_fullscreen;
        setAdjustCardSize(false);
        rebuildFragment();
    }

    private void aplicarLayoutFullScreen(){
        setItemResLayout(R.layout.grupo_card_item_fullscreen);
        layoutType = LayoutType.FULLSCREEN;
        setCollectionType(CollectionType.CARDS);
        setNumberOfColumns(1);
        setNumberOfVisibleRows(1);
        switchLayoutIcon = R.drawable.ic_layout_list;
        setAdjustCardSize(true);
        rebuildFragment();
    }

    @Override
    public void handleEvent(AppEvent event, Bundle data, Object ...eventData){
        // Events are ignored while the fragment is hidden.
        if(event == null || !isVisible()) return;
        // Only the first voice result is used; setting it as text fires the watcher, which
        // schedules the debounced search.
        if(event.getSource().equals(EventDescription.VOICE_RESULT) && data.containsKey("voiceResult")){
            ArrayList<String> result = data.getStringArrayList("voiceResult");
            if(result != null) searchBar.setText(result.get(0));
        }
    }
}
