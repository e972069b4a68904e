/*
 * Shows product groups as cards built from a SQL select on Grupo, with a sort spinner and a layout
 * switch button placed in the activity's filter bar. Typing more than two characters in the shared
 * search view (debounced by one second), or pressing enter, clears stored products and opens the
 * product list for SubGrupo.getFirst(); tapping a group opens its subgroup list. Both moves
 * replace the content area and push a back-stack entry. Images load through Glide with headers
 * from the entity loader, sized from the view width. Voice-result events fill the search text, and
 * network load errors are reported and offered a reload.
 */
package sb.view.produto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import sb.model.Produto;
import sb.model.SubGrupo;
import sb.utils.FilterBar;
import sb.utils.ReportError;
import sb.view.custom.JSLSearchView;
import sb.view.login.LogInActivity;

public class ProdutoGrupoCollection extends BaseCollectionFragment {

    /**
     * Current query returned by getSelect. The sort spinner overwrites it before calling
     * reloadLocal.
     */
    private String select;
    private Activity activity;
    private JSLSearchView searchBar ;
    private FilterBar filterBar;
    private RelativeLayout filterBarLayout;
    private Handler handler;
    private Runnable runnable;
    /**
     * -1 means not measured yet. onItemRendering computes it once the view has a width, then
     * reuses it for grid card height and the Glide override.
     */
    private	int itemSize = -1;
    /**
     * Item id of the search action added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private final int menuItem_filter_id = 0;
    /**
     * Icon for the layout the next press will apply: in grid it shows fullscreen, in fullscreen it
     * shows list, and in list it shows grid.
     */
    private int switchLayoutIcon = R.drawable.ic_layout_fullscreen;
    private LayoutType layoutType;
    /**
     * Options for grid and list cards: memory cache on, decoded result cached on disk, with a
     * square override added at render time.
     */
    private RequestOptions myOptions = new RequestOptions()
            .placeholder( new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(), R.color.colorContrast)))
            .error(R.drawable.ic_not_image)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    /**
     * Options for fullscreen cards: center-cropped and bypassing both the memory and disk caches.
     */
    private RequestOptions myOptionsFullScreen = new RequestOptions()
            .centerCrop()
            .placeholder( new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(), R.color.colorContrast)))
            .error(R.drawable.ic_not_image)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE);


    @Override
    protected void onInit(Bundle savedInstanceState) {
        SBApplication.injectDependencies(this);
        setCollectionType(CollectionType.CARDS);
        setItemResLayout(R.layout.grupo_card_item_grid);
        // Starts as the two-column grid with unlimited rows, the same settings aplicarLayoutGrid
        // restores, so the switch button's cycle begins from grid.
        layoutType = LayoutType.GRID;
        setNumberOfVisibleRows(null);
        setNumberOfColumns(2);
        select = "select uid, codigo, descricao, id, imagemUrl,imagemGrupoMedium from Grupo ";
        // Configuração das Barras
        filterBarLayout = activity.findViewById(R.id.filterbar_container);
        filterBarLayout.setVisibility(View.VISIBLE);
        filterBar = new FilterBar(activity);
        searchBar = (JSLSearchView)activity.findViewById(R.id.search_view);
        searchBar.setHint("Pesquisar Produto");
        setHasOptionsMenu(true);
        // Bound to the main looper, so the debounced search runs on the UI thread where it touches
        // views and fragment transactions.
        handler = new Handler(Looper.getMainLooper());
        enableAutoSearch();
        SBApplication.registerEventListener(this);

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }
    private void enableAutoSearch() {
        runnable = new Runnable() {
            @Override
            public void run() {
                // Drops any other pending copy of itself, so one search opens the product list
                // only once.
                handler.removeCallbacks(this);
                if(searchBar.getText() != null && !searchBar.getText().toString().trim().equals("")) {
                    // Does nothing when the text is null or blank, which covers text that was
                    // cleared during the delay.
                    chamarProdutoCollection((SubGrupo.getFirst().getUID()));
                    searchBar.showClose();
                }
            }
        };
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is rebuilt only while the title is exactly "Grupo", which onResume sets.
        // menu.clear removes items added elsewhere before the search action is added.
        if(activity.getTitle().toString().equals("Grupo")) {
            menu.clear();
            MenuItem menuItem_filter = menu.add(0,  menuItem_filter_id, 0, R.string._search);
            menuItem_filter.setIcon(R.drawable.ic_pesquisar);
            menuItem_filter.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == menuItem_filter_id) {
            // Toggles the bar based on whether the activity's search container is currently shown.
            if(activity.findViewById(R.id.search_container).getVisibility() == View.VISIBLE){
                filterBar.hideSeachBar(searchBar);
            }else{
                filterBar.showSeachBar(searchBar);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registrations in onInit and onVisible, so events stop reaching a fragment
        // without a view.
        SBApplication.unregisterEventListener(this);
    }
    @Override
    public void onVisible() {
        super.onVisible();
        SBApplication.registerEventListener(this);
        // onVisible can run on every return to this screen, so old watchers are cleared before a
        // new one is added.
        searchBar.clearTextChangedListeners();
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change past two characters cancels the pending run and schedules it 1000 ms
                // later. For example, typing "abcd" quickly gives one search a second after "d",
                // while "ab" schedules nothing.
                if(charSequence.length() > 2) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 1000);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
                setShowAsyncDialog(true);
            }
        });
        // Enter and search are consumed on both down and up (returning true); other keys return
        // false and reach the view.
        searchBar.setOnKeyListener(( v, keyCode, event) -> {
            if((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(searchBar.getText() != null && !searchBar.getText().toString().trim().equals("")) {
                        // Cancels the debounced run so the same text does not open the product
                        // list a second time.
                        handler.removeCallbacks(runnable);
                        searchBar.hideKeyboard();
                        chamarProdutoCollection((SubGrupo.getFirst().getUID()));
                        searchBar.showClose();
                    } else {
                        searchBar.hideKeyboard();
                    }
                }
                return true;
            }
            return false;
        });
        // Clears the bar before adding the spinner and switch button so repeated onVisible calls
        // don't duplicate them.
        filterBarLayout.removeAllViews();
        addSpinnerFilter();
        addButtonSwitchLayout();
    }
    private void chamarProdutoCollection(String subGrupoUID){
        Bundle args = new Bundle();
        Fragment fragment = new ProdutoCollection();
        args.putString("subGrupoUID", subGrupoUID);
        args.putString("buscar", "");
        fragment.setArguments(args);
        // Stored Produto rows are deleted before the new list is shown, so it doesn't start with
        // results from an earlier search.
        Produto.deleteAll();
        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The back-stack entry lets back return to this group list.
            transaction.replace(R.id.content_fragment, fragment, "ProdutoCollection");
            transaction.addToBackStack("ProdutoCollection");
            transaction.commit();
        }
    }
    @Override
    protected String getSelect() {
        return select;
    }
    @Override
    protected String getItemTemplate() {
        return "%descricao";
    }
    @Override
    public void onResume() {
        super.onResume();
        // onCreateOptionsMenu compares against this exact string.
        activity.setTitle("Grupo");
    }
    @Override
    protected void onReady() {

    }
    private void addSpinnerFilter() {
        List<String> lista = new ArrayList<>();
        lista.add("Mais Relevantes");
        lista.add("A-Z");
        lista.add("Z-A");
        filterBar.addSpinnerFilter(lista, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Starts from the current query, so a label that matches no branch keeps the old
                // select. "Mais Relevantes" has no ORDER BY, so rows come in whatever order the
                // database returns them.
                String selectAtual = select;
                if (parent.getSelectedItem().equals("Mais Relevantes")) {
                    selectAtual = "select uid, codigo, descricao, id, imagemUrl, imagemGrupoMedium from Grupo";
                } else if (parent.getSelectedItem().equals("A-Z")) {
                    selectAtual = "select uid, codigo, descricao, id, imagemUrl, imagemGrupoMedium from Grupo order by descricao asc";
                } else if (parent.getSelectedItem().equals("Z-A")) {
                    selectAtual = "select uid, codigo, descricao, id, imagemUrl, imagemGrupoMedium from Grupo order by descricao desc";
                }
                select = selectAtual;
                reloadLocal();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
	private void addButtonSwitchLayout() {
        // The cycle is keyed on visible rows: null (grid) goes to fullscreen, 1 (fullscreen) to
        // list, and 4 (list) back to grid. Outside CARDS type a press does nothing.
        filterBar.addButtonSwitchLayout(switchLayoutIcon, v -> {
            if (getCollectionType() == CollectionType.CARDS) {
                if (getNumberOfVisibleRows() == null) {
                    aplicarLayoutFullScreen();
                } else if (getNumberOfVisibleRows() == 4) {
                    aplicarLayoutGrid();
                } else if (getNumberOfVisibleRows() == 1) {
                    aplicarLayoutList();
                }
                filterBar.setSwitchLayoutIcon(switchLayoutIcon);
            }
        });
    }
    @Override
    public void onItemRendering(CollectionItemHolder holder, Context context, Cursor cursor) {
        // Width minus 32 dp, halved for two columns. For example, a 1080 px view at 3 px per dp
        // gives (1080 - 96) / 2 = 492. A null view or a zero width leaves it at 0 or below, so it
        // is tried again on the next item.
        if (itemSize <= 0 && getView() != null) {
            itemSize = (getView().getWidth() - new Metrics(activity).pixelFromDP(32)) / 2;
        }
        if (layoutType == LayoutType.GRID) {
            // Grid cards are the square image plus 60 dp for the text below it.
            holder.itemView.getLayoutParams().height = itemSize + new Metrics(activity).pixelFromDP(60);
        }
        // Buscar a imagem
        String imageURL;
        // Columns are read by position: 5 is imagemGrupoMedium and 4 is imagemUrl. Every spinner
        // query keeps this column order.
        if (layoutType == LayoutType.FULLSCREEN) {
            imageURL = cursor.getString(5);
        } else {
            imageURL = cursor.getString(4);
        }
        // GlideUrl rejects an empty or null URL, so a fixed dummy address is used; that request
        // fails and the error drawable appears. The second argument supplies the request headers
        // from the entity loader. Both listener methods return false, so Glide still updates the
        // target itself.
        Glide.with(this)
                .load(new GlideUrl(imageURL == null || imageURL.equals("") ? "http://erro.erro" : imageURL,
                        ((JSLEntityLoader)SBApplication.getIocContainer().get("entityLoader")).autenticarFtp()))
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                                .apply(layoutType == LayoutType.FULLSCREEN
                        ?
                        myOptionsFullScreen
                        :
                        myOptions.override(itemSize, itemSize))
                .into(holder.mainImage);
    }
    @Override
    public void onItemViewDattachFromWindow(CollectionItemHolder holder) {

    }
    @Override
    public int setLayoutCollection(){
       return R.layout.jsl_fragment_base_collection;
    }
    @Override
    protected void onItemClick(CollectionItemHolder holder, String UID) {
        super.onItemClick(holder, UID);
        criaNaTelaSubGrupoCollection(UID);
    }
    private void criaNaTelaSubGrupoCollection(String UID) {

        Bundle args = new Bundle();
        Fragment fragment  = new ProdutoSubGrupoCollection();
        args.putString("grupoUID", UID);
        // The subgroup list gets the current row setting, with 3 passed when rows are null (grid).
        args.putInt("numberOfVisibleRows",getNumberOfVisibleRows() == null ? 3 : getNumberOfVisibleRows());
        fragment.setArguments(args);
        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // ProdutoControllerFragment.onBackPressed looks up this tag to forward back presses.
            transaction.replace(R.id.content_fragment, fragment, "ProdutoSubGrupoCollection");
            transaction.addToBackStack("ProdutoSubGrupoCollection");
            transaction.commit();
        }

    }
    @Override
    public void onBackPressed() {
        // Back from the group list leaves the product screen. It opens the login activity without
        // animation, reordering an existing instance to the front if there is one, then finishes
        // this activity.
        Intent intent = new Intent(activity, LogInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        activity.finish();
    }
    @Override
    public boolean afterOnbackPressed() {
        // Clears the search text when back is handled.
        searchBar.setText("");
        return !super.afterOnbackPressed();
    }
    @Override
    public void onEntityLoadError(Class[] entities, Exception e) {
        super.onEntityLoadError(entities, e);
        Bundle dict = new Bundle();
        // Error report fields: this class, this method and the exception message, which may be
        // null.
        dict.putString("class", "ProdutoGrupoCollection");
        dict.putString("method", "onEntityLoadError");
        dict.putString("messege", e.getMessage());
        new ReportError().send(activity, dict);

        if (	(e instanceof TimeoutException)
             || (e instanceof SocketTimeoutException)
             || (e instanceof UnknownHostException)
             || (e instanceof UnknownServiceException)
     )
        {
            // Network-type errors ask the user and reload the collection from the dialog's
            // listener; other errors are only reported.
            confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog1, which) -> reloadCollection());
        }
    }
	/**
	 * List layout: one column, four visible rows, natural card size. rebuildFragment applies the
	 * new settings.
	 */
	private void aplicarLayoutList() {
        setCollectionType(CollectionType.CARDS);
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
        setCollectionType(CollectionType.CARDS);
        setNumberOfColumns(2);
        setNumberOfVisibleRows(null);
        switchLayoutIcon = R.drawable.ic_layout_fullscreen;
        setAdjustCardSize(false);
        rebuildFragment();
    }
    /**
     * Fullscreen layout: one card per screen, and the only layout that turns card size adjustment
     * on.
     */
    private void aplicarLayoutFullScreen() {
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
    public void handleEvent(AppEvent event, Bundle args, Object... extra) {
        // Acts only while visible, for voice results that carry the voiceResult key. Setting the
        // text fires the watcher, so a result longer than two characters starts the debounced
        // search.
        if ((event != null) && this.isVisible() && event.getSource().equals(EventDescription.VOICE_RESULT)&&args.containsKey("voiceResult")) {
            ArrayList<String> lista = args.getStringArrayList("voiceResult");
            if (lista != null) {
                searchBar.setText(lista.get(0));
            }
        }
    }
}
