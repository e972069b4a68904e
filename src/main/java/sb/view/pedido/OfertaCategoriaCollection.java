/*
 * Lists the rows of the local CategoriaOferta table as one-column image cards and opens
 * OportunidadeCollectionFragment for the chosen category. It also opens that fragment for a typed
 * or spoken search, for a category named by a notification, or on its own when there is only one
 * category. onInit relies on onAttach having stored the activity. It builds the query, the filter
 * bar, a main-thread handler, the search runnable and an authenticated Picasso. Each visible pass
 * with the first tab selected wires up the search view. Rendering switches the image network
 * policy through the shared skipCache flag, and a swipe refresh rebuilds Picasso and reloads the
 * entities in the background.
 */
package sb.view.pedido;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import sb.R;
import sb.core.foundation.AppEvent;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.BaseCollectionFragment;
import sb.core.view.BaseTabHostFragment;
import sb.core.view.util.CollectionItemHolder;
import sb.enums.EventDescription;
import sb.model.AppContext;
import sb.model.CampanhaAtivada;
import sb.model.CategoriaOferta;
import sb.utils.FilterBar;
import sb.utils.ReportError;
import sb.view.custom.JSLSearchView;
import sb.view.menu.MainActivityMenu;
import sb.view.pedido.tabs.OportunidadeCollectionFragment;

public class OfertaCategoriaCollection extends BaseCollectionFragment {

    /**
     * The column order matters: onItemRendering reads index 2 as the description and index 3 as
     * the image URL.
     */
    private String select;
    private Activity activity;
    /**
     * Set from the fragment arguments when the fragment opens from a notification;
     * chamarOportunidadeCollection forwards it once and then clears it.
     */
    private String ofertaNotificacao = null;
    private String grupoOfertaNotificacao = null;
    private FilterBar filterBar;
    private JSLSearchView searchBar;
    private RelativeLayout filterBarLayout;
    /**
     * Search task built by enableAutoSearch; the text watcher posts it after a pause in typing.
     */
    private Runnable runnable;
    private Handler handler;
    private Picasso picasso;
    /**
     * True loads images with NO_CACHE (from the network), false with OFFLINE (cache only); it
     * starts true so the first screen of cards is fetched fresh.
     */
    private boolean skipCache = true;
    /**
     * Set by beforeItensRender and raised in onItemRendering as items past the first visible block
     * are drawn.
     */
    private int visibleItensCount = 0;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        // injeta as dependencias no objeto
        SBApplication.injectDependencies(this);

        setCollectionType(CollectionType.CARDS);

        setItemResLayout(R.layout.oferta_categoria_card_item);

        setNumberOfVisibleRows(null);

        setNumberOfColumns(1);

        // grupo_oferta is removed from the arguments at once, while "oferta" stays until onReady
        // removes it.
        if (this.getArguments() != null && this.getArguments().containsKey("oferta")) {
            this.ofertaNotificacao = this.getArguments().getString("oferta");
            this.grupoOfertaNotificacao = this.getArguments().getString("grupo_oferta");
            this.getArguments().remove("grupo_oferta");
        }
        this.select = "select uid, codigo, descricao, imagemUrl from CategoriaOferta";

        // Needs activity, so onAttach must already have run.
        filterBarLayout = (RelativeLayout) activity.findViewById(R.id.filterbar_container);
        filterBar = new FilterBar(activity);
        setRemoveLine();
        // Tied to the main looper so the posted search runnable runs on the UI thread, where it
        // reads the search view.
        handler = new Handler(Looper.getMainLooper());
        enableAutoSearch();
        initPicasso();
        SBApplication.registerEventListener(this);
    }

    /**
     * Uses an LRU memory cache and an OkHttp downloader that answers authentication challenges;
     * refreshThis shuts this instance down and calls this again.
     */
    private void initPicasso() {
        picasso = new Picasso.Builder(activity)
            .memoryCache(new com.squareup.picasso.LruCache(activity))
            .downloader(new com.squareup.picasso.OkHttp3Downloader(getClientHttpPicasso()))
            .build();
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
        long start_time = System.nanoTime();
        super.onVisible();
        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tabs);
        // The search bar is wired only while the first tab is selected.
        if (tabLayout.getTabAt(0) != null && Objects.requireNonNull(tabLayout.getTabAt(0)).isSelected()) {
            carregarBarraFiltros();
            activity.setTitle(R.string.tab_campanha);
            SBApplication.registerEventListener(this);
        }
        long end_time = System.nanoTime();
        long time_difference = end_time - start_time;
        Log.d("### onvisible ", "ofertaCategoriaCollection = " + time_difference);
    }

    private void enableAutoSearch() {
        this.runnable = new Runnable() {
            @Override
            public void run() {
                // Removes any other pending post of this same runnable so the search runs once.
                handler.removeCallbacks(this);
                // searchBar is assigned in carregarBarraFiltros, so this runnable depends on that
                // method having run first.
                if (searchBar.getText() != null && !searchBar.getText().toString().trim().equals("")) {
                    chamarOportunidadeCollection("pesquisar");
                    searchBar.showClose();
                }
            }
        };
    }

    public void carregarBarraFiltros() {
        long start_time = System.nanoTime();
        searchBar = (JSLSearchView) activity.findViewById(R.id.search_view);
        searchBar.setHint("Pesquisar Oferta");
        searchBar.clearTextChangedListeners();
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to a text of three or more characters restarts a 1000 ms timer;
                // typing "abcd" quickly therefore fires the search once, about a second after the
                // "d".
                if (s.length() > 2) {
                    handler.removeCallbacks(OfertaCategoriaCollection.this.runnable);
                    handler.postDelayed(OfertaCategoriaCollection.this.runnable, 1000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                setShowAsyncDialog(true);
            }
        });

        searchBar.setOnKeyListener(
            (v, keyCode, event) -> {
                // 84 is the value of KeyEvent.KEYCODE_SEARCH, so Enter and the search key act
                // alike; returning true consumes both the down and the up events.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == 84) {
                    // 0 is KeyEvent.ACTION_DOWN, so only the press, not the release, starts a
                    // search.
                    if (event.getAction() == 0) {
                        if (searchBar.getText() == null || searchBar.getText().toString().trim().equals("")) {
                            filterBar.hideKeyboardFrom(searchBar);
                        } else {
                            // Cancels the debounced search so the same text is not searched twice.
                            handler.removeCallbacks(runnable);
                            filterBar.hideKeyboardFrom(searchBar);
                            chamarOportunidadeCollection("pesquisar");
                            searchBar.showClose();
                        }
                    }
                    return true;
                }
                return false;
            }
        );
        // This screen uses only the search view, so the shared filter container is emptied and
        // hidden.
        filterBarLayout.removeAllViews();
        filterBarLayout.setVisibility(View.GONE);
        long end_time = System.nanoTime();
        long time_difference = end_time - start_time;
        Log.d("### carrbarraFiltro ", "ofertaCategoriaCollection = " + time_difference);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AppBarLayout appBarLayout = activity.findViewById(R.id.appBarLayout);
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, true);
        }
    }

    @Override
    protected void afterCollectionLoaded() {
        super.afterCollectionLoaded();
        // Checks the table, not the rendered list, to decide whether to show the empty-list
        // message.
        if (CategoriaOferta.count() == 0) {
            setMensagem_lista_vazia(R.string.mensagem_lista_vazia);
        }
    }

    @Override
    protected void onReady() {
        if (filterBarLayout != null) {
            TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tabs);
            if (tabLayout.getTabAt(0) != null) {
                if (Objects.requireNonNull(((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0)).isSelected()) {
                    filterBarLayout.setVisibility(View.GONE);
                }
            }
        }

        // Tracks whether the notification branch already navigated, so the single-category
        // shortcut below does not open a second screen.
        boolean telaAberta = false;
        if (ofertaNotificacao != null) {
            if (this.getArguments() != null) {
                // Removing the key keeps a later onReady from treating the same notification
                // again.
                this.getArguments().remove("oferta");
            }
            CategoriaOferta categoriaOferta = CategoriaOferta.get("codigo = ?", this.grupoOfertaNotificacao);
            // If the notified group code matches no category, control falls through to the
            // single-category check.
            if (categoriaOferta != null) {
                chamarOportunidadeCollection(CategoriaOferta.get("codigo = ?", this.grupoOfertaNotificacao).getUID());
                telaAberta = true;
            }
        }
        // With exactly one category the list is skipped and its offers open directly, unless the
        // notification branch has already opened a screen.
        if (!telaAberta && CategoriaOferta.count() == 1) {
            chamarOportunidadeCollection(CategoriaOferta.getFirst().getUID());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void beforeItensRender(int visibleItensCount) {
        this.visibleItensCount = visibleItensCount;
    }

    @Override
    public void onItemRendering(CollectionItemHolder holder, Context context, Cursor cursor) {
        String imageURL;
        if (cursor.getString(3) == null) {
            imageURL = "";
        } else {
            imageURL = cursor.getString(3);
        }
        ImageView imageView = holder.itemView.findViewById(R.id.categoria_image);
        TextView descricao = holder.itemView.findViewById(R.id.categoria_descricao);
        ContentLoadingProgressBar progressBar = holder.itemView.findViewById(R.id.categoria_progressBar);
        imageView.setVisibility(View.VISIBLE);
        descricao.setVisibility(View.GONE);
        descricao.setText(cursor.getString(2));
        // With 5 visible items, positions 0 to 4 load with NO_CACHE and position 4 then clears the
        // flag. Position 5 equals the count, so it sets the flag and raises the count to 6. It
        // then clears the flag again as the new last visible item, so each newly reached item
        // loads fresh once.
        if (getPosition() == visibleItensCount) {
            skipCache = true;
            visibleItensCount++;
        }
        picasso.load(imageURL).networkPolicy(
            skipCache ? NetworkPolicy.NO_CACHE : NetworkPolicy.OFFLINE
        ).into(imageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() { }

            @Override
            public void onError(Exception e) {
                // When the image fails, the card falls back to the text description and the
                // spinner is hidden.
                imageView.setVisibility(View.GONE);
                descricao.setVisibility(View.VISIBLE);
                progressBar.hide();
            }
        });
        int lastVisibleItem = visibleItensCount - 1;
        if(lastVisibleItem == getPosition()){
            skipCache = false;
        }

        // Clears the flag at the end of the cursor too, so a list shorter than the visible count
        // does not leave NO_CACHE on.
        int lastItem = cursor.getCount() - 1;
        if(lastItem == getPosition()) {
            skipCache = false;
        }
    }

    /**
     * AppContext is read once, when the client is built. OkHttp calls the authenticator after an
     * authentication challenge and retries the request with Basic credentials.
     */
    private OkHttpClient getClientHttpPicasso() {
        AppContext appContext = AppContext.getFirst();
        return new OkHttpClient.Builder()
            .authenticator((route, response) -> {
                String credential = Credentials.basic(appContext.getImgMctSrvUser(), appContext.getImgMctSrvPass());
                return response.request().newBuilder().header("Authorization", credential).build();
            })
            .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh is set again on each resume, so its callback always points at this fragment.
        setSwipeRefresh(() -> {
            setShowAsyncDialog(true);
            stopSwipeAnimator();
            refreshThis();
        });
    }

    private void refreshThis() {
        // Forces the next render to fetch images from the network; the old Picasso is shut down so
        // its cache is dropped with it.
        skipCache = true;
        if (picasso != null) {
            picasso.shutdown();
        }
        initPicasso();
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) {
                // Runs on a background thread; any exception reaches onUiThread as e.
                OfertaCategoriaCollection.this.loadEntity(CategoriaOferta.class);
            }

            @Override
            public void onUiThread(Exception e) {
                if (e != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("class", "OfertaCategoriaCollection");
                    bundle.putString("method", "refreshThis");
                    bundle.putString("messege", e.getMessage());
                    new ReportError().send(activity, bundle);

                    // Reports the failure, then offers a retry that runs this whole refresh again.
                    confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, id) -> refreshThis());
                } else {
                    // On success the list is redrawn from the newly loaded local data.
                    reloadLocal();
                }
            }
        });
    }

    @Override
    public void onItemViewDattachFromWindow(CollectionItemHolder holderBase) { }

    @Override
    protected void onItemClick(CollectionItemHolder holder, String categoriaUID) {
        super.onItemClick(holder, categoriaUID);
        chamarOportunidadeCollection(categoriaUID);
    }

    private void chamarOportunidadeCollection(String categoriaUID) {
        Fragment fragment = new OportunidadeCollectionFragment();
        Bundle bundle = new Bundle();
        // "pesquisar" is a marker rather than a category UID; CampanhaAtivada rows are deleted
        // before a search.
        if (categoriaUID.equals("pesquisar")) {
            CampanhaAtivada.deleteAll();
        }
        if (this.ofertaNotificacao != null) {
            bundle.putString("oferta", this.ofertaNotificacao);
            // Cleared after use so only the first navigation after a notification carries the
            // offer.
            this.ofertaNotificacao = null;
        }
        bundle.putString("categoriaUID", categoriaUID);
        fragment.setArguments(bundle);
        // With no fragment manager, the arguments are built but no transaction runs.
        if (getFragmentManager() != null) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.replace(R.id.content_fragment, fragment, "OportunidadeCollectionFragment");
            trans.addToBackStack("OportunidadeCollectionFragment");
            trans.commit();
        }
    }

    @Override
    public boolean afterOnbackPressed() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back from this screen selects tab 4 of the grandparent tab host, when the fragment is
        // nested two levels deep.
        if (getParentFragment() != null && getParentFragment().getParentFragment() != null) {
            ((BaseTabHostFragment) getParentFragment().getParentFragment()).selectTab(4);
        }
    }

    @Override
    public void onEntityLoadError(Class[] entities, Exception e) {
        super.onEntityLoadError(entities, e);
        Bundle bundle = new Bundle();
        bundle.putString("class", "OfertaCategoriaCollection");
        bundle.putString("method", "onEntityLoadError");
        bundle.putString("messege", e.getMessage());
        new ReportError().send(activity, bundle);
        // The first button retries the collection load; the second casts the activity to
        // MainActivityMenu and goes to menu 3.
        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail,
            (dialog, id) -> reloadCollection(),
            (dialog, id) -> ((MainActivityMenu) activity).gotoMenu(3)
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the voice events handled below once the view is gone.
        SBApplication.unregisterEventListener(this);
    }

    @Override
    public void handleEvent(AppEvent event, Bundle bundle, Object... objects) {
        // Acts only while visible; the first voice match fills the search view, which then goes
        // through the same text watcher and debounced search.
        if (event != null && this.isVisible()) {
            if (event.getSource().equals(EventDescription.VOICE_RESULT)) {
                if (bundle.containsKey("voiceResult")) {
                    ArrayList<String> lista = bundle.getStringArrayList("voiceResult");
                    if (lista != null) {
                        searchBar.setText(lista.get(0));
                    }
                }
            }
        }
    }
}
