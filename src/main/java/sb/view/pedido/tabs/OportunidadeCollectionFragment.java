/*
 * Shows the customer's activated offer campaigns (CampanhaAtivada rows) as cards, with a search
 * bar, a type filter, a list/fullscreen switch and an auto-advancing banner carousel on the first
 * card. Remote loads go through tryLoadEntity, which calls loadEntity on a background thread and
 * then reloads the local cursor from the query held in select. The persisted AppContext flags
 * controleTelaOportunidade and controleTela decide whether becoming visible triggers a server
 * reload or only a local one. Activating a campaign opens a quantity dialog that applies the
 * payment-condition percentage and checks credit, then saves and calls ativarCampanhas. After that
 * it can navigate to the group, subgroup or product list for that campaign's products.
 */
package sb.view.pedido.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.business.pedido.CarrinhoCompras;
import sb.business.pedido.support.Financier;
import sb.core.data.DataNode;
import sb.core.foundation.AppEvent;
import sb.core.foundation.SBApplication;
import sb.core.util.AsyncRunnable;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.BaseCollectionFragment;
import sb.core.view.Filtro;
import sb.core.view.util.CollectionItemHolder;
import sb.custom.JSLAuthHandler;
import sb.custom.JSLEntityLoader;
import sb.custom.JSLEntityPersister;
import sb.enums.EventDescription;
import sb.enums.LayoutType;
import sb.model.AppContext;
import sb.model.CampanhaAtivada;
import sb.model.CategoriaOferta;
import sb.model.Cliente;
import sb.model.CondicaoPagamento;
import sb.model.ItemPedido;
import sb.model.Permisao;
import sb.model.Produto;
import sb.model.SubGrupo;
import sb.model.Tutorial;
import sb.utils.FilterBar;
import sb.utils.Financeiro;
import sb.utils.ReportError;
import sb.view.VideoTutorialActivity;
import sb.view.adapters.JSLOfertaPageAdapter;
import sb.view.animation.ProgressBarAnimation;
import sb.view.custom.JSLSearchView;
import sb.view.dialogs.DialogPerguntaIndicacaoApp;
import sb.view.dialogs.DialogVisualizadorProduto;
import sb.view.menu.MainActivityMenu;
import sb.view.pedido.PedidoGrupoCollection;
import sb.view.pedido.PedidoProdutoCollection;
import sb.view.pedido.PedidoSubGrupoCollection;
import sb.view.pedido.PedidoTabHostFragment;

public class OportunidadeCollectionFragment extends BaseCollectionFragment {


    /**
     * Set in onAttach and cast to Activity or MainActivityMenu throughout, so onInit and every
     * dialog rely on the fragment being attached to such an activity.
     */
    private Context context;
    private LayoutType layoutType;
    private AppContext appContext;
    private CarrinhoCompras carrinhoCompras;
    private JSLAuthHandler authHandler;
    private JSLSearchView searchBar;
    private FloatingActionButton fabUP;
    /**
     * Becomes true once a typed or spoken search starts a load; afterCollectionLoaded then shows
     * the search bar's close button.
     */
    private boolean inSearchMod;
    /**
     * Pager and auto-advance task of the banner card; runnable is built once by pageSwitcher and
     * is posted and removed on handler by the arrows, touch, onPause and onResume.
     */
    private ViewPager viewPager;
    private Runnable runnable;
    /**
     * switchLayoutIcon holds the icon for the layout the switch button would move to next;
     * positionNotification is the index of the notified offer, with -1 meaning none found.
     */
    private int switchLayoutIcon = R.drawable.ic_layout_fullscreen, positionNotification = -1;
    /**
     * Holds the retry dialog from the connection-failure alert so backgroundTask can dismiss it
     * once the retried load starts.
     */
    private DialogInterface builder;
    /**
     * loadingEntity keeps tryLoadEntity from starting a second load while one is in progress;
     * dialogStarted keeps a second connection-failure alert from stacking on top of an open one.
     */
    private boolean loadingEntity = false, dialogStarted = false;
    /**
     * currentSelectedItem restores the spinner choice when the filter bar is rebuilt;
     * campanhaSelectedPosition remembers the card that led to a product list so onVisible can
     * scroll back to it, and -1 means nothing to restore.
     */
    private int currentSelectedItem = 0, campanhaSelectedPosition = -1;
    /**
     * grupo is the category code sent with each load and is emptied for searches so they cover all
     * categories; ofertaNotificacao is the campaign code from the "oferta" argument, consumed once
     * in onReady.
     */
    private String grupo = "", ofertaNotificacao;
    private FilterBar filterBar;
    /**
     * Chooses the runner in tryLoadEntity; searches clear it for a load without the JSL progress
     * dialog, and the silent path sets it back to true when it finishes.
     */
    private boolean showProgressDialog = true;
    private Permisao permisao;
    /**
     * Target value of each card's progress bar, indexed by adapter position, so
     * onItemViewAttachedToWindow can replay the animation when a recycled card comes back on
     * screen.
     */
    private List<Integer> progressAnimationValue = new ArrayList<>();
    /**
     * Milliseconds between banner slides, and also the pause before auto-advance resumes after the
     * user drags the pager.
     */
    private final int delay = 1000 * 4;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Blink used on the "you won" result text; onCreate sets it to fade 1→0 over 500 ms and
     * reverse forever.
     */
    private final Animation animation = new AlphaAnimation(1.0F, 0.0F);
    /**
     * Base query; the spinner filter appends a WHERE clause to it, and onItemRendering reads the
     * selected codigoBon from column 0 of its cursor.
     */
    private final String selectDefaultValue = "SELECT codigoBon FROM CampanhaAtivada";
    private RelativeLayout layout;
    private Handler searchHandler;
    private Runnable searchRunnable;

    /**
     * Current query returned by getSelect, replaced by the spinner filter before each local
     * reload.
     */
    private String select = selectDefaultValue;
    private Financeiro financeiro;
    private final String LOG = OportunidadeCollectionFragment.class.getSimpleName();
    /**
     * List cards skip the disk cache; the fullscreen options center-crop and cache on disk and in
     * memory. Both fall back to campanha_placeholder on error.
     */
    private final RequestOptions myOptions = new RequestOptions().error(R.drawable.campanha_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.NONE);
    private final RequestOptions myOptionsFullScreen = new RequestOptions().centerCrop().error(R.drawable.campanha_placeholder)
            .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL);

    @Override
    protected void onInit(Bundle bundle) {
        // Dependencies are injected first because carrinhoCompras and authHandler, which the later
        // steps and tryLoadEntity use, come from setters rather than the constructor.
        SBApplication.injectDependencies(this);
        appContext = AppContext.getFirst();
        setCollectionType(BaseCollectionFragment.CollectionType.CARDS);
        setItemResLayout(R.layout.campanha_oportunidade_card_item_list);

        layoutType = LayoutType.LIST;
        inSearchMod = false;

        // The filter bar container belongs to the host activity rather than this fragment's view,
        // which is why onAttach must have stored the context before this runs.
        layout = ((Activity) context).findViewById(R.id.filterbar_container);
        layout.setVisibility(View.VISIBLE);

        filterBar = new FilterBar((Activity) context);

        // A notification can open this screen with "oferta" naming one campaign; onReady later
        // scrolls to it and switches to fullscreen.
        if (getArguments() != null && getArguments().containsKey("oferta")) {
            ofertaNotificacao = getArguments().getString("oferta");
        }

        // A "pesquisar" category opens the screen in search mode: no category filter and a silent
        // first load. Any other categoryUID is looked up, and its code becomes grupo, or empty
        // when the category is not found.
        if (getArguments() != null && getArguments().containsKey("categoriaUID")
                && getArguments().getString("categoriaUID").equals("pesquisar")) {
            grupo = "";
            layout.setVisibility(View.VISIBLE);
            showProgressDialog = false;
        } else if (getArguments() != null) {
            CategoriaOferta ativa = CategoriaOferta.get(getArguments().getString("categoriaUID"));
            grupo = ativa != null ? ativa.getCodigo() : "";
        }
        carregarBarraFiltros();
        SBApplication.registerEventListener(this);

        setAutoHideFab(true);
        setHideFabOnTop(true);
        // Spinner labels, matched by text in addSpinnerFilter's listener, so a renamed label must
        // be renamed there as well.
        filterList.add("Todos");
        filterList.add("Bonificação");
        filterList.add("Desconto");
        financeiro = new Financeiro((Activity) context);
        // Credit-limit preferences for the first stored client, read here and re-created in the
        // dialogs when this lookup returned none.
        permisao = Permisao.get("ClienteCodigo = ?", Cliente.getFirst().getCodigo());
        tryLoadEntity();
        // The debounce handler must exist before any text is typed, since the text watcher posts
        // searchRunnable on it.
        searchHandler = new Handler(Looper.getMainLooper());
        enableAutoSearch();
    }


    /**
     * Stops receiving app events and hides the FAB, which outlives this view and would otherwise
     * keep animating.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SBApplication.unregisterEventListener(this);
        setAutoHideFab(false);
        if (getFab() != null) {
            getFab().clearAnimation();
            getFab().hide();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The empty message depends on the whole CampanhaAtivada table being empty, not on the
     * filtered cursor, so a filter that matches nothing keeps the default empty message set in
     * onReady.
     */
    @Override
    protected void afterCollectionLoaded() {
        super.afterCollectionLoaded();
        if (inSearchMod) searchBar.showClose();

        if (CampanhaAtivada.count() == 0) {
            setMensagem_lista_vazia("Oferta não encontrada");
            setMensagemListaVaziaVisible(true);
        }

        // Clearing the flag here means the next onVisible reloads only locally until some other
        // code sets it again.
        appContext.setControleTelaOportunidade(false);
        appContext.save(false);
        if (authHandler.getLoggedUser() != null) {
            Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
            // The referral prompt appears once: the client's flag is cleared and saved before the
            // dialog is built, so a crash or a second load does not show it again.
            if (cliente.getIsIndicacao()) {
                cliente.setIsIndicacao(false);
                cliente.save(false);
                DialogPerguntaIndicacaoApp dialogPerguntaIndicacaoApp = new DialogPerguntaIndicacaoApp((Activity) context);
                dialogPerguntaIndicacaoApp.create(cliente);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blink configuration: linear fade, repeated without end and reversed, giving a steady
        // on/off pulse of 500 ms per half-cycle.
        animation.setDuration(500); //You can manage the time of the blink with this parameter
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        Log.d(LOG, "--- appContext1 " + appContext);
        SBApplication.injectDependencies(this);
        Log.d(LOG, "--- ON CREATE");
        appContext = AppContext.getFirst();

        Log.d(LOG, "--- appContext2 " + appContext);
        Log.d(LOG, "--- getControleTelaOportunidade " + appContext.getControleTelaOportunidade());

        // refresh reloads the AppContext row so the flag reflects what other screens saved; when
        // it is set the campaigns come from the server, otherwise only the local cursor is
        // rebuilt.
        appContext.refresh();

        if (appContext.getControleTelaOportunidade()) {
            tryLoadEntity();
        } else reloadLocal();

    }

    /**
     * Runs on the worker thread. It sends the current category and trimmed search text, loads
     * CampanhaAtivada, then clears the reload flag and marks the order's opportunities as seen.
     */
    private void backgroundTask(Bundle bundle) {
        bundle.putString("grupo", grupo);
        if (searchBar.getText() != null)
            bundle.putString("pesquisar", searchBar.getText().toString().trim());
        // Set only once the background work has started, and cleared again in uiThreadTask on both
        // success and failure.
        loadingEntity = true;

        // Closes the connection-failure dialog kept from a retry, now that the retried load is
        // running.
        if (builder != null) {
            builder.dismiss();
        }
        loadEntity(CampanhaAtivada.class, bundle);

        appContext.setControleTelaOportunidade(false);
        appContext.save(false);
        // The viewed mark is set between the calls that switch the order's change propagation off
        // and back on, so this one field change is written without propagating.
        carrinhoCompras.getPedido().desativarPropagacaoMudancas();
        carrinhoCompras.getPedido().setOportunidade_visualizada(true);
        carrinhoCompras.getPedido().ativarPropagacaoMudancas();


    }

    /**
     * Completes a load on the UI thread. Success rebuilds the cursor and runs
     * afterCollectionLoaded. Failure reports the error and offers a retry or a jump to menu 3.
     */
    private void uiThreadTask(Exception e) {

        if (e != null) {

            Bundle be = new Bundle();
            be.putString("class", "OportunidadeCollection");
            be.putString("method", "uiThreadTask");
            be.putString("messege", e.getMessage());

            new ReportError().send((Activity) context, be);
            e.printStackTrace();

            // RuntimeException is included with the network errors, so most unexpected failures
            // also get the guarded retry alert; only checked exceptions outside these types use
            // the plain confirm.
            if (e instanceof TimeoutException || e instanceof SocketTimeoutException
                    || e instanceof UnknownHostException || e instanceof RuntimeException) {

                if (!dialogStarted) {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.alert_connectionfail)
                            .setTitle(R.string.alert_connectionfail_title)
                            .setPositiveButton(R.string.confirm_yes, (dialog, which) -> {
                                // The clicked dialog is kept so backgroundTask dismisses it, and
                                // dialogStarted is reset so a new failure may show the alert
                                // again.
                                builder = dialog;
                                dialogStarted = false;
                                tryLoadEntity();
                                dialog.dismiss();
                                dialog.cancel();
                            })
                            .setNegativeButton(R.string.confirm_no, (dialog, which) -> ((MainActivityMenu) context).gotoMenu(3))
                            .create()
                            .show();
                }
                // Marked as shown even when an alert was already open, so repeated failures keep a
                // single alert.
                dialogStarted = true;

            } else {
                confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> {
                    dialog.dismiss();
                    tryLoadEntity();
                    dialog.cancel();
                }, (dialog, which) -> ((MainActivityMenu) context).gotoMenu(3));
            }

            // Reset on failure so the retry buttons can start a new load through the loadingEntity
            // guard.
            loadingEntity = false;

        } else {
            loadingEntity = false;
            reloadLocal();
            afterCollectionLoaded();
        }
    }


    /**
     * Starts a remote load unless one is already flagged as running. With showProgressDialog it
     * uses a JSLAsyncRunnable; otherwise it uses the runAsync(false, AsyncRunnable) form, which
     * searches use.
     */
    private void tryLoadEntity(Bundle bundle) {

        if (!loadingEntity) {

            if (showProgressDialog) {
                runAsync(new JSLAsyncRunnable() {

                    @Override
                    public void onBackground(JSLProgressDialog dialog) {
                        backgroundTask(bundle);
                    }

                    @Override
                    public void onUiThread(Exception e) {
                        super.onUiThread(e);
                        uiThreadTask(e);
                    }

                });
            } else {
                runAsync(false, new AsyncRunnable() {
                    @Override
                    public void onBackground(ProgressDialog pDialog) {
                        backgroundTask(bundle);
                    }

                    @Override
                    public void onUiThread(Exception e) {
                        super.onUiThread(e);
                        uiThreadTask(e);
                        // Searches switch the progress dialog off just for that load; later loads
                        // show it again.
                        showProgressDialog = true;
                    }
                });
            }
        }
    }


    /**
     * Starts a load with an empty bundle; backgroundTask fills in grupo and the search text.
     */
    private void tryLoadEntity() {
        Bundle bundle = new Bundle();
        tryLoadEntity(bundle);
    }


    @Override
    public int setLayoutCollection() {
        return R.layout.oferta_fragment_base_colletion;
    }

    /**
     * Acts only when the grandparent tab host has the offer tab selected, since the filter bar,
     * title and app bar are shared activity views that other tabs also change.
     */
    @Override
    public void onVisible() {
        super.onVisible();

        if (getParentFragment() != null && getParentFragment().getParentFragment() != null) {
            if (((PedidoTabHostFragment) getParentFragment().getParentFragment())
                    .getCurrentTabId()
                    .equals(getString(R.string.oferta_tab_id))) {

                ((AppBarLayout) ((Activity) context).findViewById(R.id.appBarLayout)).setExpanded(true, true);
                // Rebuilds the shared filter bar with this fragment's listeners and re-registers
                // for events, because another tab may have replaced them.
                carregarBarraFiltros();
                setHideFabOnTop(true);
                setAutoHideFab(true);
                SBApplication.registerEventListener(this);
                ((Activity) context).setTitle(R.string.tab_campanha);
                // Returns to the card whose products were opened, once, then clears the remembered
                // position.
                if (campanhaSelectedPosition >= 0) {
                    getRecyclerView().scrollToPosition(campanhaSelectedPosition);
                    campanhaSelectedPosition = -1;
                }

                if (appContext != null) {

                    appContext.refresh();


                    // A server reload happens only when the reload flag is set and controleTela is
                    // not; otherwise just the local cursor is rebuilt.
                    if (appContext.getControleTelaOportunidade() && !appContext.getControleTela()) {

                        if (!loadingEntity) {
                            tryLoadEntity();
                        }
                    } else reloadLocal();
                }
            }
        }
    }

    /**
     * Builds the auto-advance task without posting it. Each run moves one page forward and wraps
     * to the first after the last, then reposts itself after delay. With 3 pages and page 2
     * showing, count 3 equals 2+1, so it goes to page 0.
     */
    private void pageSwitcher() {
        runnable = new Runnable() {
            @Override
            public void run() {
                if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() == viewPager.getCurrentItem() + 1) {
                    viewPager.setCurrentItem(0, true);
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true); // slide to next image
                }
                handler.postDelayed(this, delay);
            }
        };
    }

    /**
     * Supplies the query that the base collection runs for the cursor; it always selects codigoBon
     * only.
     */
    @Override
    protected String getSelect() {
        return select;
    }

    /**
     * Empty template: every card's content is bound by hand in onItemRendering.
     */
    @Override
    protected String getItemTemplate() {
        return "";
    }

    /**
     * Restores the FAB behaviour and empty message, then handles a pending notification once. It
     * finds the notified campaign's index, scrolls to it and switches to fullscreen.
     */
    @Override
    protected void onReady() {
        setAutoHideFab(true);
        setHideFabOnTop(true);
        setMensagem_lista_vazia(getString(R.string.mensagem_lista_vazia));


        if (ofertaNotificacao != null && !ofertaNotificacao.equals("")) {

            // The scan also seeds one zero progress value per campaign. When codes repeat, the
            // last matching index wins.
            List<CampanhaAtivada> campanha = CampanhaAtivada.list();

            for (int i = 0; i < campanha.size(); i++) {
                progressAnimationValue.add(0);
                if (campanha.get(i).getCodigoBon().equals(ofertaNotificacao)) {
                    positionNotification = i;
                }
            }

            if (positionNotification >= 0) {
                getRecyclerView().scrollToPosition(positionNotification);
                aplicarLayoutFullScreen();
                filterBar.setSwitchLayoutIcon(switchLayoutIcon);
            } else progressAnimationValue.clear();

            // The notification is consumed, and the arguments cleared, so recreating the view does
            // not scroll or switch layout again.
            positionNotification = -1;
            ofertaNotificacao = null;
            if (getArguments() != null) {
                getArguments().remove("oferta");
                getArguments().remove("clickaction");
            }
        }

    }

    /**
     * Builds the debounced search task. It runs only for non-blank text, loads without the
     * progress dialog and clears grupo so the search covers every category.
     */
    private void enableAutoSearch() {
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                searchHandler.removeCallbacks(this);
                if (searchBar.getText() != null && !searchBar.getText().toString().trim().equals("")) {
                    Log.d("### word search : ", searchBar.getText().toString());
                    inSearchMod = true;
                    showProgressDialog = false;
                    grupo = "";
                    tryLoadEntity();
                }

            }
        };
    }

    /**
     * Wires the activity's shared filter bar for this screen, then settles any reload left pending
     * by other screens. Listeners and child views are cleared before being added again, because
     * each call would otherwise stack more of them.
     */
    public void carregarBarraFiltros() {

        searchBar = ((Activity) context).findViewById(R.id.search_view);
        searchBar.setHint("Pesquisar Oferta");
        searchBar.clearTextChangedListeners();

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Debounce: every change beyond two characters cancels the pending search and
                // reposts it 600 ms later. Typing "abcd" quickly posts at "abc", reposts at
                // "abcd", and searches once, 600 ms after the last key.
                if (charSequence.length() > 2) {
                    searchHandler.removeCallbacks(searchRunnable);
                    searchHandler.postDelayed(searchRunnable, 600);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Enter or the search key runs the search at once on key down and stops the banner.
        // Returning true consumes both the down and up events of those keys; other keys pass
        // through.
        searchBar.setOnKeyListener((v, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (searchBar.getText() != null && !searchBar.getText().toString().trim().equals("")) {
                        inSearchMod = true;
                        handler.removeCallbacks(runnable);
                        filterBar.hideKeyboardFrom(searchBar);
                        grupo = "";
                        tryLoadEntity();

                    } else filterBar.hideKeyboardFrom(searchBar);
                }
                return true;
            }
            return false;
        });

        // Emptied before the spinner and buttons are added again, so repeated calls from onInit
        // and onVisible do not duplicate them.
        layout.removeAllViews();

        addSpinnerFilter();

        // The button toggles by reading the visible-row setting: null means the list layout, so it
        // goes fullscreen, and 1 means fullscreen, so it goes back to the list. The icon is set
        // after applying because the apply methods update switchLayoutIcon.
        filterBar.addButtonSwitchLayout(switchLayoutIcon, v -> {
            if (getCollectionType() == BaseCollectionFragment.CollectionType.CARDS) {

                if (getNumberOfVisibleRows() == null) {
                    aplicarLayoutFullScreen();
                    filterBar.setSwitchLayoutIcon(switchLayoutIcon);
                } else if (getNumberOfVisibleRows() == 1) {
                    aplicarLayoutList();
                    filterBar.setSwitchLayoutIcon(switchLayoutIcon);
                }
            }
        });

        filterBar.addButtonVideoTutorial(v -> {
            Intent intent = new Intent(context, VideoTutorialActivity.class);
            // The tutorial link comes from the Tutorial row whose tela is "oferta".
            intent.putExtra("videoURL", Tutorial.get("tela = ?", "oferta").getUrl());
            startActivity(intent);
        });

        // A pending reload is cleared here. If controleTela was also set, which the activation
        // dialog's cancel does, the order is sent before the campaigns are refreshed; both flags
        // are saved together.
        if (AppContext.getFirst().getControleTelaOportunidade()) {
            appContext.refresh();
            appContext.setControleTelaOportunidade(false);
            if (appContext.getControleTela()) {
                appContext.setControleTela(false);
                carrinhoCompras.enviarPedido((Activity) context);
                refreshThis();
            } else refreshThis();

            appContext.save(false);
        }
    }

    /**
     * Labels for the type spinner, filled in onInit and passed to the filter bar by
     * addSpinnerFilter.
     */
    private final List<String> filterList = new ArrayList<>();

    private void addSpinnerFilter() {

        filterBar.addSpinnerFilter(filterList, currentSelectedItem, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectAtual = selectDefaultValue;

                // Stored so the spinner keeps its choice when carregarBarraFiltros rebuilds the
                // filter bar.
                currentSelectedItem = position;

                if (parent.getSelectedItem().equals("Bonificação"))
                    selectAtual = selectDefaultValue.concat(" where tipoCampanha <> 'X'");

                else if (parent.getSelectedItem().equals("Desconto"))
                    selectAtual = selectDefaultValue.concat(" where tipoCampanha = 'X'");

                else if (parent.getSelectedItem().equals("Todos"))
                    selectAtual = selectDefaultValue;

                select = selectAtual;
                reloadLocal();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    @Override
    public void onBackPressed() {
        // Back pops this fragment manager's back stack, returning from a pushed product screen or
        // leaving this one.
        if (getFragmentManager() != null) getFragmentManager().popBackStack();
    }

    @Override
    public boolean afterOnbackPressed() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-advance while paused; onResume posts it again after a full delay.
        handler.removeCallbacks(runnable);

        Log.d("## handler", "onPause - removeCallBacks");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The runnable exists only after a banner card has been rendered, so screens without
        // banners never start it.
        if (runnable != null) {
            handler.postDelayed(runnable, delay);
        }

        // Pull-to-refresh stops its own spinner right away and relies on refreshThis's progress
        // dialog instead.
        setSwipeRefresh(() -> {
            stopSwipeAnimator();
            refreshThis();
        });

    }

    /**
     * Reloads from the server with the current category and search, but unlike tryLoadEntity it
     * ignores the loadingEntity guard and leaves the AppContext flags untouched. A failure only
     * shows an alert.
     */
    private void refreshThis() {
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) {
                Bundle bundle = new Bundle();
                bundle.putString("grupo", grupo);
                if (searchBar.getText() != null)
                    bundle.putString("pesquisar", searchBar.getText().toString().trim());

                loadEntity(CampanhaAtivada.class, bundle);
            }

            @Override
            public void onUiThread(Exception e) {
                super.onUiThread(e);
                if (e == null) {
                    reloadLocal();

                } else alert(R.string.erro_atualizacao_colecao);
            }
        });
    }


    @Override
    public void afterItemRender(CollectionItemHolder holderView, Context context, Cursor cursor) {
        super.afterItemRender(holderView, context, cursor);
    }

    @Override
    public void onItemViewDattachFromWindow(CollectionItemHolder holder) {
    }


    /**
     * Replays the progress animation from 0 to the value stored for this adapter position and
     * restarts the blink when the result text is the "already won" message. It relies on
     * progressAnimationValue holding an entry for that position.
     */
    @Override
    public void onItemViewAttachedToWindow(CollectionItemHolder holder) {
        ProgressBar progressBar = holder.itemView.findViewById(R.id.progressBar2);
        TextView resultado = holder.itemView.findViewById(R.id.id_resultado);
        ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, 0, progressAnimationValue.get(holder.getAdapterPosition()));
        anim.setDuration(1000);
        progressBar.startAnimation(anim);

        if (resultado.getText().toString().contains("Parabéns, você já ganhou")) {
            resultado.startAnimation(animation);
        }
    }


    /**
     * Binds one card from the campaign whose codigoBon is in cursor column 0. The first card also
     * carries the banner carousel. Visibility, texts, progress and click handlers are all set on
     * every bind because card views are recycled.
     */
    @Override
    public void onItemRendering(CollectionItemHolder holder, Context context, Cursor cursor) {
        super.onItemRendering(holder, context, cursor);

        TextView quantidadeNecessaria = holder.itemView.findViewById(R.id.quantidade_necessaria);
        TextView porcentagem = holder.itemView.findViewById(R.id.id_porcentage);
        TextView quantidades = holder.itemView.findViewById(R.id.id_quantidade);
        TextView resultado = holder.itemView.findViewById(R.id.id_resultado);

        // Texts are cleared first because a recycled card keeps the previous campaign's values and
        // not every branch below writes each field.
        porcentagem.setText("");
        quantidades.setText("");
        porcentagem.setText("");
        resultado.setText("");

        CampanhaAtivada campanhaAtivada = CampanhaAtivada.get("codigoBon = ?", cursor.getString(0));

        // Only the card flagged as first in the list hosts the banner. Its pages are every banner
        // campaign's URL plus that campaign's index in CampanhaAtivada.list().
        if (campanhaAtivada.getPrimeiroLista()) {

            List<String> mResources = new ArrayList<>();
            List<Integer> ofertaPosition = new ArrayList<>();

            List<CampanhaAtivada> ativada = CampanhaAtivada.list();

            for (int i = 0; i < ativada.size(); i++) {
                if (ativada.get(i).getIsBanner()) {
                    mResources.add(ativada.get(i).getUrlBanner());
                    ofertaPosition.add(i);
                }
            }
            if (mResources.size() > 0) {
                // Points the shared viewPager field at this card's pager, so the auto-advance
                // task, arrows and listeners all act on the latest bound banner.
                viewPager = holder.itemView.findViewById(R.id.pager);
                JSLOfertaPageAdapter mCustomPagerAdapter = new JSLOfertaPageAdapter(this, context, mResources, ofertaPosition);
                viewPager.setAdapter(mCustomPagerAdapter);

                holder.itemView.findViewById(R.id.cardviewBanner).setVisibility(View.VISIBLE);
                TabLayout tabLayout = holder.itemView.findViewById(R.id.tabDots);

                ImageView arrowLeft = holder.itemView.findViewById(R.id.arrow_left);
                ImageView arrowRigth = holder.itemView.findViewById(R.id.arrow_rigth);
                tabLayout.setupWithViewPager(viewPager, true);

                // The carousel starts on page 0, so the left arrow begins hidden.
                arrowLeft.setVisibility(View.GONE);
                // Each arrow click stops auto-advance, moves one page and restarts auto-advance
                // after a full delay, so a manual move is not followed at once by an automatic
                // one. Moving from page 1 lands on page 0, so the left arrow hides.
                arrowLeft.setOnClickListener(v -> {

                    handler.removeCallbacks(runnable);

                    Log.d("## handler", "arrowLeft - removeCallBacks");

                    arrowRigth.setVisibility(View.VISIBLE);

                    if (viewPager.getCurrentItem() == 1) {
                        arrowLeft.setVisibility(View.GONE);
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                    } else {
                        arrowLeft.setVisibility(View.VISIBLE);
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                    }

                    handler.postDelayed(runnable, delay);

                    Log.d("## handler", "arrowLeft - postDelayed");

                });

                arrowRigth.setOnClickListener(v -> {

                    handler.removeCallbacks(runnable);
                    Log.d("## handler", "arrowRigth - removeCallBacks");
                    arrowLeft.setVisibility(View.VISIBLE);

                    // The right arrow hides when the move lands on the last page: with 4 pages and
                    // page 2 showing, count 4 equals 2+2, so it goes to page 3 and hides.
                    if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() == viewPager.getCurrentItem() + 2) {
                        arrowRigth.setVisibility(View.GONE);
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    } else {
                        arrowRigth.setVisibility(View.VISIBLE);
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    }

                    handler.postDelayed(runnable, delay);

                    Log.d("## handler", "arrowRigth - postDelayed");

                });

                // Builds and starts the auto-advance task only once per fragment; later binds
                // reuse it and the handler chain it already posted.
                if (runnable == null) {
                    pageSwitcher();

                    handler.postDelayed(runnable, delay);
                }
                // Keeps the arrows in step with swipes as well as clicks: the last page hides the
                // right arrow, page 0 hides the left one, and any other page shows both.
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (viewPager.getAdapter() != null && position == viewPager.getAdapter().getCount() - 1) {
                            arrowRigth.setVisibility(View.GONE);
                            arrowLeft.setVisibility(View.VISIBLE);
                        } else if (position == 0) {
                            arrowRigth.setVisibility(View.VISIBLE);
                            arrowLeft.setVisibility(View.GONE);
                        } else {
                            arrowRigth.setVisibility(View.VISIBLE);
                            arrowLeft.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                viewPager.setOnGenericMotionListener((v, event) -> {

                    return false;

                });



                // A drag cancels auto-advance and schedules a restart one delay later. Returning
                // false lets the pager still handle the swipe itself.
                viewPager.setOnTouchListener((v, event) -> {

                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        handler.removeCallbacks(runnable);
                        Log.d("## handler", "ontouth - removeCallBacks");
                        new Handler(Looper.getMainLooper())
                                .postDelayed(() -> {
                                    handler.removeCallbacks(runnable);
                                    Log.d("## handler", "onTouth - removeCallBacks");
                                    handler.postDelayed(runnable, delay);
                                    Log.d("## handler", "onTouth - postDelayed");
                                }, delay);
                    }


                    return false;

                });
            } else {
                holder.itemView.findViewById(R.id.cardviewBanner).setVisibility(View.GONE);
            }
        } else {
            holder.itemView.findViewById(R.id.cardviewBanner).setVisibility(View.GONE);
        }


        if (campanhaAtivada.getMesclarImagem()) {
            holder.itemView.findViewById(R.id.etiqueta_produto_em_oferta).setVisibility(View.VISIBLE);
        } else {
            holder.itemView.findViewById(R.id.etiqueta_produto_em_oferta).setVisibility(View.GONE);
        }
        // Type "X" is a discount campaign: it shows item value and discount instead of the
        // quantity text and progress bar; every other type shows the progress block.
        if (campanhaAtivada.getTipoCampanha().equals("X")) {
            quantidadeNecessaria.setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.valorItensCampanhaZ).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.valorDescontoCampanhaZ).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.imageView2).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.relativeLayoutBarra).setVisibility(View.GONE);
        } else {
            holder.itemView.findViewById(R.id.valorItensCampanhaZ).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.valorDescontoCampanhaZ).setVisibility(View.GONE);
            quantidadeNecessaria.setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.quantidade_pedido).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.relativeLayoutBarra).setVisibility(View.VISIBLE);
        }

        ((TextView) holder.itemView.findViewById(R.id.collection_item_maintext)).setText(campanhaAtivada.getDescricao());
        Log.d(LOG, "--- destaque " + campanhaAtivada.getDestaque());
        if (campanhaAtivada.getDestaque()) {
            Log.d("## getTipoCampanha", campanhaAtivada.getTipoCampanha());
            holder.itemView.findViewById(R.id.collection_item_maintext).setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            ((TextView) holder.itemView.findViewById(R.id.collection_item_maintext)).setTextColor(Color.WHITE);
        } else {
            holder.itemView.findViewById(R.id.collection_item_maintext).setBackgroundColor(getResources().getColor(R.color.colorContrast));
            ((TextView) holder.itemView.findViewById(R.id.collection_item_maintext)).setTextColor(getResources().getColor(R.color.black));
        }

        // Status compares activations reached with the maximum, essencial/necessaria. With
        // essencial 12 and necessaria 4 the maximum is 3: 0 gives "N", 1 or 2 give "P", 3 gives
        // "A". A value above the maximum leaves the status empty, and no case below writes the
        // texts.
        String statusCampanha = "";

        if (Double.valueOf(campanhaAtivada.getQuantAtivada()) == 0) {
            statusCampanha = "N";
        } else if (Double.valueOf(campanhaAtivada.getQuantAtivada()) > 0 &&
                Double.valueOf(campanhaAtivada.getQuantAtivada()) < (Double.parseDouble(campanhaAtivada.getQuantEssencial()) / Double.parseDouble(campanhaAtivada.getQuantNecessaria()))) {
            statusCampanha = "P";
        } else if (Double.valueOf(campanhaAtivada.getQuantAtivada()).equals((Double.parseDouble(campanhaAtivada.getQuantEssencial()) / Double.parseDouble(campanhaAtivada.getQuantNecessaria())))) {
            statusCampanha = "A";


        }

        // "N" picks the singular or plural prefix by whether exactly 1 more unit is needed; value
        // campaigns ("V") show the amount in R$, and other types use the campaign's unit.
        switch (statusCampanha) {
            case "N":
                if (Double.valueOf(campanhaAtivada.getQuantproxativ()) == 1) {

                    if (campanhaAtivada.getTipoCampanha().equals("V")) {
                        quantidadeNecessaria.setText(getString(R.string.falta_completar_campanha)
                                .concat(" R$ " + campanhaAtivada.getQuantproxativ() + " " + getString(R.string.completar_campanha_ativacao)));
                    } else {
                        quantidadeNecessaria.setText(getString(R.string.falta_completar_campanha)
                                .concat(" " + campanhaAtivada.getQuantproxativ() + " " + campanhaAtivada.getUnidadeCampanha() + " " + getString(R.string.completar_campanha_ativacao)));
                    }
                } else {
                    if (campanhaAtivada.getTipoCampanha().equals("V")) {
                        quantidadeNecessaria.setText(getString(R.string.faltam_completar_campanha)
                                .concat(" R$ " + campanhaAtivada.getQuantproxativ() + " " + getString(R.string.completar_campanha_ativacao)));
                    } else {
                        quantidadeNecessaria.setText(getString(R.string.faltam_completar_campanha)
                                .concat(" " + campanhaAtivada.getQuantproxativ() + " " + campanhaAtivada.getUnidadeCampanha() + " " + getString(R.string.completar_campanha_ativacao)));
                    }
                }
                resultado.setText("");

                // "Almost there" shows only for non-discount campaigns that already have something
                // in the cart.
                if (!campanhaAtivada.getTipoCampanha().equals("X") && Double.parseDouble(campanhaAtivada.getQuantPedVend()) > 0) {
                    resultado.setText(R.string.quase_la);
                }
                break;
            case "P":


                // "P" shows the goal reached when the bonus percentage is 100, otherwise how much
                // is left for the next activation, and in both cases the blinking won-quantity
                // message.
                if (Double.valueOf(campanhaAtivada.getPercentualBoni()) == 100) {
                    quantidadeNecessaria.setText(R.string.oferta_atingida);

                } else if (Double.valueOf(campanhaAtivada.getQuantproxativ()) == 1) {


                    quantidadeNecessaria.setText(getString(R.string.falta_completar_campanha)
                            .concat(" " + campanhaAtivada.getQuantproxativ() + " " + campanhaAtivada.getUnidadeCampanha() + " " + getString(R.string.completar_campanha_proxima)));
                } else {
                    quantidadeNecessaria.setText(getString(R.string.faltam_completar_campanha)
                            .concat(" " + campanhaAtivada.getQuantproxativ() + " " + campanhaAtivada.getUnidadeCampanha() + " " + getString(R.string.completar_campanha_proxima)));
                }

                resultado.setText(String.format(getString(R.string.parabens_voce_ganhou),
                        campanhaAtivada.getQuantPedBoni(), campanhaAtivada.getUnidadeCampanha()));
                resultado.startAnimation(animation);
                break;
            case "A":
                quantidadeNecessaria.setText(getString(R.string.completou_camapnha));
                resultado.setText(String.format(getString(R.string.parabens_voce_ganhou),
                        campanhaAtivada.getQuantPedBoni(), campanhaAtivada.getUnidadeCampanha()));
                resultado.startAnimation(animation);
                break;

        }

        // Cart line for quantity ("Q") and value ("V") campaigns; discount campaigns get theirs
        // further down, and other types keep whatever the recycled view held.
        switch (campanhaAtivada.getTipoCampanha()) {

            case "Q":
                ((TextView) holder.itemView.findViewById(R.id.quantidade_pedido))
                        .setText(String.format("Qtd Carrinho: %s %s.", campanhaAtivada.getQuantPedVend(), campanhaAtivada.getUnidadeCampanha()));
                break;

            case "V":
                ((TextView) holder.itemView.findViewById(R.id.quantidade_pedido))
                        .setText(String.format("Valor Carrinho: R$ %s", campanhaAtivada.getQuantPedVend()));

                break;
        }
        ProgressBar progressBar = holder.itemView.findViewById(R.id.progressBar2);
        // Appends a zero slot when this position is exactly one past the end, so the set calls
        // below have an index to write.
        if (progressAnimationValue.size() == getPosition()) {
            progressAnimationValue.add(getPosition(), 0);
        }

        // The bar uses the integer part of the bonus percentage, and a value whose integer part is
        // 0 is raised to 1 so some progress shows. "37.5" gives 37, "0.4" gives 1 and "80" gives
        // 80.
        if (campanhaAtivada.getPercentualBoni().contains(".")) {
            if (campanhaAtivada.getPercentualBoni().substring(0, campanhaAtivada.getPercentualBoni().indexOf(".")).equals("0")) {

                progressAnimationValue.set(getPosition(), 1);
                ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, 0, 1);
                anim.setDuration(1000);
                progressBar.startAnimation(anim);

            } else {
                int progresso = Integer.valueOf((campanhaAtivada.getPercentualBoni().substring(0, campanhaAtivada.getPercentualBoni().indexOf("."))));
                progressAnimationValue.set(getPosition(), progresso);
                ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, 0, progresso);
                anim.setDuration(1000);
                progressBar.startAnimation(anim);
            }
        } else {
            int progress = Integer.valueOf(campanhaAtivada.getPercentualBoni());
            progressAnimationValue.set(getPosition(), progress);
            ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, 0, progress);
            anim.setDuration(1000);
            progressBar.startAnimation(anim);
        }

        porcentagem.setText(campanhaAtivada.getPercentualBoni().concat("%"));

        // Maximum activations use integer division: essencial 10 and necessaria 4 show 2.
        quantidades.setText(String.format(getString(R.string.ativacoes), campanhaAtivada.getQuantAtivada(), String.valueOf(Integer.parseInt(campanhaAtivada.getQuantEssencial()) / Integer.parseInt(campanhaAtivada.getQuantNecessaria()))));

        // List cards use the full URL and fullscreen cards the medium one, matching the request
        // options chosen below.
        String imageURL;
        if (layoutType == LayoutType.LIST) imageURL = campanhaAtivada.getUrl();
        else imageURL = campanhaAtivada.getUrlMedium();


        // An empty URL is swapped for a fixed address so GlideUrl gets a non-empty string, and the
        // options' error placeholder is shown when it cannot load. The headers come from the
        // entity loader's autenticarFtp.
        Glide.with(OportunidadeCollectionFragment.this)
                .load(new GlideUrl(imageURL.equals("") ? "http://erro.erro"
                        : imageURL, ((JSLEntityLoader) SBApplication.getIocContainer().get("entityLoader")).autenticarFtp()))
                .apply(layoutType == LayoutType.FULLSCREEN ? myOptionsFullScreen : myOptions)
                .into((ImageView) holder.itemView.findViewById(R.id.item_mainimage));


        // Discount campaigns go straight to their product list; the others open the activation
        // dialog. The adapter position is read at click time so it matches the card's current
        // place.
        holder.itemView.findViewById(R.id.button_ativar).setOnClickListener(v -> {

            if (campanhaAtivada.getTipoCampanha().equals("X")) {
                loadEntityProdutosCampanha(campanhaAtivada.getCodigoProdAtiv(), campanhaAtivada.getCodigoBon(),
                        campanhaAtivada.getDescricao(), holder.getAdapterPosition());

            } else {
                criarDialogAtivacao(campanhaAtivada, holder.getAdapterPosition());
            }
        });

        holder.itemView.findViewById(R.id.item_mainimage).setOnClickListener(v -> {
            DialogVisualizadorProduto visualizadorProduto = new DialogVisualizadorProduto(getActivity());
            // urlMedium may list several images separated by commas; the viewer receives them all.
            visualizadorProduto.create(campanhaAtivada.getDescricao(), campanhaAtivada.getUrlMedium().split(","), campanhaAtivada.getMesclarImagem());
        });

        // Discount cards show item value, discount and the amount to pay; "%%" prints a literal
        // percent sign after the discount percentage.
        if (campanhaAtivada.getTipoCampanha().equals("X")) {

            ((TextView) holder.itemView.findViewById(R.id.valorItensCampanhaZ)).setText(String.format("Valor Itens:    R$ %s", campanhaAtivada.getValorPedido()));
            ((TextView) holder.itemView.findViewById(R.id.valorDescontoCampanhaZ)).setText(String.format("Desconto:    R$ %s (%s%%)", Double.valueOf(campanhaAtivada.getQuantPedBoni()), Double.valueOf(campanhaAtivada.getPercentualBoni())));
            ((TextView) holder.itemView.findViewById(R.id.quantidade_pedido)).setText(String.format("Valor a pagar: R$ %s", Double.valueOf(campanhaAtivada.getQuantPedVend())));
            ((TextView) holder.itemView.findViewById(R.id.quantidade_pedido)).setTextColor(getResources().getColor(R.color.textColorPrimary));
            holder.itemView.findViewById(R.id.imageView2).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.relativeLayoutBarra).setVisibility(View.GONE);
            ((Button) holder.itemView.findViewById(R.id.button_ativar)).setText(R.string.ver_produtos);


        } else {
            ((TextView) holder.itemView.findViewById(R.id.quantidade_pedido)).setTextColor(Color.GRAY);
            ((Button) holder.itemView.findViewById(R.id.button_ativar)).setText(R.string.ativar_oferta);
        }

    }

    @Override
    protected void onLoadCollectionException(Exception e) {
        super.onLoadCollectionException(e);
        // Load failures reported by the base class are shown to the user with the exception's
        // message.
        alert(e.getMessage());
    }

    /**
     * Must be called before the first load: backgroundTask, carregarBarraFiltros and the
     * activation dialog all use the cart's order.
     */
    public void setCarrinhoCompras(CarrinhoCompras carrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras;
    }

    /**
     * Shows a read-only details dialog for the clicked campaign; itemID is its codigoBon, the only
     * column the query returns.
     */
    @Override
    protected void onItemClick(CollectionItemHolder holder, String itemID) {
        super.onItemClick(holder, itemID);

        CampanhaAtivada campanhaAtivada = CampanhaAtivada.get("codigoBon = ?", itemID);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MaterialDialog);

        builder.setPositiveButton(R.string.fechar_dialog, (dialog, which) -> {
        });

        View dialogContent = View.inflate(context, R.layout.dialog_detalhes_campanha, null);
        ((TextView) dialogContent.findViewById(R.id.codigo_txt))
                .setText(String.format("Código: %s", campanhaAtivada.getCodigoBon()));

        ((TextView) dialogContent.findViewById(R.id.titulo)).setText(campanhaAtivada.getDescricao());

        ((TextView) dialogContent.findViewById(R.id.data))
                .setText(String.format("Ativa de: %s a %s.", formatarData(campanhaAtivada.getDataInicio())
                        , formatarData(campanhaAtivada.getDataFinal())));

        ((TextView) dialogContent.findViewById(R.id.observacoes)).setText(String.format("Até %s por cliente.", campanhaAtivada.getQuantLimite()));

        // The per-client limit line does not apply to discount campaigns and is hidden for them.
        if (campanhaAtivada.getTipoCampanha().equals("X")) {
            dialogContent.findViewById(R.id.observacoes).setVisibility(View.GONE);
        }

        // The description text depends on campaign type. descricaoItem is comma-separated and
        // shown one item per line, and an empty codProdBon leaves out the "unidades de" product
        // code part.
        switch (campanhaAtivada.getTipoCampanha()) {
            case "X":
                String temp = campanhaAtivada.getDescricaoAtiv() + "\n\n";
                if (campanhaAtivada.getDescricaoItem() != null) {
                    for (String item : campanhaAtivada.getDescricaoItem().split(",")) {
                        temp = temp.concat(item + "\n");
                    }
                } else temp = temp.concat("\n");
                if (campanhaAtivada.getCodProdBon().equals("")) {
                    temp = temp.concat("\n\nGanhe até " + campanhaAtivada.getTotalBoni() + " " + campanhaAtivada.getDescricaoProd() + ".");
                } else {
                    temp = temp.concat("\n\nGanhe até " + campanhaAtivada.getTotalBoni() + " unidades de " + campanhaAtivada.getCodProdBon() + " " + campanhaAtivada.getDescricaoProd() + ".");
                }
                ((TextView) dialogContent.findViewById(R.id.descricao)).setText(temp);
                break;

            case "Q":
                String temp2 = "Na compra de " + " " + campanhaAtivada.getMinimoVenda() + " unidades de: \n\n";
                if (campanhaAtivada.getDescricaoItem() != null) {
                    for (String item : campanhaAtivada.getDescricaoItem().split(",")) {
                        temp2 = temp2.concat(item + "\n");
                    }
                } else temp2 = temp2.concat("\n");

                if (campanhaAtivada.getCodProdBon().equals("")) {
                    temp2 = temp2.concat("\n\nGanhe " + campanhaAtivada.getTotalBoni() + " " + campanhaAtivada.getDescricaoProd() + ".");
                } else {
                    temp2 = temp2.concat("\n\nGanhe " + campanhaAtivada.getTotalBoni() + " unidades de " + campanhaAtivada.getCodProdBon() + " " + campanhaAtivada.getDescricaoProd() + ".");
                }

                ((TextView) dialogContent.findViewById(R.id.descricao)).setText(temp2);
                break;

            case "V":
                String temp3 = "Nas compras com valor acima de R$ " + campanhaAtivada.getMinimoVenda() + " dos produtos: \n\n";
                if (campanhaAtivada.getDescricaoItem() != null) {
                    for (String item : campanhaAtivada.getDescricaoItem().split(",")) {
                        temp3 = temp3.concat(item + "\n");
                    }
                } else temp3 = temp3.concat("\n");
                if (campanhaAtivada.getCodProdBon().equals("")) {
                    temp3 = temp3.concat("\n\nGanhe " + campanhaAtivada.getTotalBoni() + " " + campanhaAtivada.getDescricaoProd());
                } else {
                    temp3 = temp3.concat("\n\nGanhe " + campanhaAtivada.getTotalBoni() + " unidades de " + campanhaAtivada.getCodProdBon() + " " + campanhaAtivada.getDescricaoProd());
                }
                ((TextView) dialogContent.findViewById(R.id.descricao)).setText(temp3);

                break;
            case "P":
                ((TextView) dialogContent.findViewById(R.id.descricao)).setText(
                        String.format("Efetue compras e  ganhe %s de %s %s",
                                campanhaAtivada.getTotalBoni(), campanhaAtivada.getCodProdBon(), campanhaAtivada.getDescricaoProd()
                        ));
                break;
            default:
                ((TextView) dialogContent.findViewById(R.id.descricao)).setText(
                        String.format("Efetue compras e  ganhe %s de %s %s",
                                campanhaAtivada.getTotalBoni(), campanhaAtivada.getCodProdBon(), campanhaAtivada.getDescricaoProd()
                        ));
                break;
        }

        // Title and message are cleared so only the inflated view appears above the close button.
        builder.setMessage(null);
        builder.setTitle(null);
        builder.setView(dialogContent);
        builder.show();

    }

    /**
     * Switches to the list card layout: one column, no fixed visible-row count, which the switch
     * button reads as "list", no card resizing and no banner. The fragment is then rebuilt.
     */
    private void aplicarLayoutList() {
        setCollectionType(BaseCollectionFragment.CollectionType.CARDS);
        setItemResLayout(R.layout.campanha_oportunidade_card_item_list);
        layoutType = LayoutType.LIST;
        setNumberOfColumns(1);
        setNumberOfVisibleRows(null);
        switchLayoutIcon = R.drawable.ic_layout_fullscreen;
        setAdjustCardSize(false);
        setBanner(false);
        rebuildFragment();
    }

    /**
     * Switches to fullscreen: exactly one visible row, which the switch button reads as
     * "fullscreen", resized cards, and a banner only when at least one campaign is flagged
     * isBanner.
     */
    private void aplicarLayoutFullScreen() {
        setItemResLayout(R.layout.campanha_oportunidade_card_item_fullscreen);
        layoutType = LayoutType.FULLSCREEN;
        setCollectionType(BaseCollectionFragment.CollectionType.CARDS);
        setNumberOfColumns(1);
        setNumberOfVisibleRows(1);
        switchLayoutIcon = R.drawable.ic_layout_list;
        setAdjustCardSize(true);
        setBanner(CampanhaAtivada.count("isBanner = ?", 1) > 0);
        rebuildFragment();
    }

    /**
     * Reorders an eight-digit value from the yyyyMMdd layout into dd/MM/yyyy; "12345678" becomes
     * "78/56/1234". Inputs shorter than eight characters throw.
     */
    private String formatarData(String data) {
        return data.substring(6, 8).concat("/").concat(data.substring(4, 6)).concat("/").concat(data.substring(0, 4));
    }

    /**
     * Builds the quantity dialog for a non-discount campaign. It covers 90% of the screen and
     * cannot be cancelled, so only save or cancel close it. The quantity starts at the campaign's
     * stored selection.
     */
    private void criarDialogAtivacao(CampanhaAtivada ativada, int itemPosition) {

        Dialog telaDialog = new Dialog(context, R.style.MaterialDialog);
        telaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        telaDialog.setCancelable(false);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.9);
        if (telaDialog.getWindow() != null) {
            telaDialog.getWindow().setLayout(width, height);
        }
        View contentview = View.inflate(context, R.layout.dialog_ativar_campanha, null);

        ImageView botaoRetirar = contentview.findViewById(R.id.btn_remover_camp);
        ImageView botaoAdcionar = contentview.findViewById(R.id.btn_adcionar_camp);

        TextView quantidade = contentview.findViewById(R.id.txt_quant_camp);
        TextView txtValorBonificacao = contentview.findViewById(R.id.txtValorBonificacao);
        TextView txtValorVenda = contentview.findViewById(R.id.txtValorVenda);
        CheckBox ckbFiltro = contentview.findViewById(R.id.chkFiltroCarrinho);
        TextView txtTitulo = contentview.findViewById(R.id.txt_titulo);
        txtTitulo.setText(ativada.getDescricao());
        ckbFiltro.setChecked(true);

        quantidade.setText(ativada.getSelecionada());

        // Automatic campaigns show live totals. Unit values are adjusted by the order's
        // payment-condition percentage and rounded to 2 decimals. A unit price of 10 with -5%
        // gives 9.5, and 3 units show 28.5. The add-to-cart checkbox is hidden for them.
        if (ativada.getAutomatico()) {

            double valorBonificacao   = ativada.getValorBonificacao();
            double valorVenda = ativada.getValorVenda();

            double percentual_desconto = 0;
            CondicaoPagamento condicaoPagamento = CondicaoPagamento.get("codigo=?", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());

            if(condicaoPagamento != null){
                percentual_desconto= Double.parseDouble(condicaoPagamento.getPercentual_acrescimo_desconto());
            }

            valorBonificacao   = Financier.round2d(valorBonificacao + (percentual_desconto /100) * valorBonificacao);
            valorVenda = Financier.round2d(valorVenda + (percentual_desconto /100) * valorVenda);

            txtValorBonificacao.setText(String.valueOf(Financier.round2d(Integer.valueOf(quantidade.getText().toString()) * valorBonificacao)));
            txtValorVenda.setText(String.valueOf(Financier.round2d(Integer.valueOf(quantidade.getText().toString()) * valorVenda)));


            contentview.findViewById(R.id.chkFiltroCarrinho).setVisibility(View.GONE);

        } else {
            contentview.findViewById(R.id.txtValorBonificacaoLabel).setVisibility(View.GONE);
            contentview.findViewById(R.id.txtValorBonificacao).setVisibility(View.GONE);
            contentview.findViewById(R.id.txtValorVendaLabel).setVisibility(View.GONE);
            contentview.findViewById(R.id.txtValorVenda).setVisibility(View.GONE);

        }


        // Minus never goes below 0. For automatic campaigns it recomputes the totals. If the
        // smaller total fits the client's credit, it resets the saved limit preferences so the
        // dialog and adding are allowed again, creating the Permisao row if none exists.
        botaoRetirar.setOnClickListener(v -> {
            double valorBonificacao   = ativada.getValorBonificacao();
            double valorVenda = ativada.getValorVenda();
            double percentual_desconto = 0;
            CondicaoPagamento condicaoPagamento = CondicaoPagamento.get("codigo=?", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());

            if(condicaoPagamento != null){
                percentual_desconto= Double.parseDouble(condicaoPagamento.getPercentual_acrescimo_desconto());
            }

            valorBonificacao   = Financier.round2d(valorBonificacao + (percentual_desconto /100) * valorBonificacao);
            valorVenda = Financier.round2d(valorVenda + (percentual_desconto /100) * valorVenda);

            if (Integer.valueOf(quantidade.getText().toString()) > 0) {
                quantidade.setText(String.valueOf(Integer.valueOf(quantidade.getText().toString()) - 1));

                if (ativada.getAutomatico()) {

                    txtValorBonificacao.setText(String.valueOf(Financier.round2d(Integer.valueOf(quantidade.getText().toString()) * valorBonificacao)));
                    txtValorVenda.setText(String.valueOf(Financier.round2d(Integer.valueOf(quantidade.getText().toString()) * valorVenda)));
                }

            }

            if (ativada.getAutomatico()
                    && !financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao, Double.valueOf(Financier.round2d(Integer.valueOf(quantidade.getText().toString()) * valorVenda) ))) {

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
        });

        // Plus is capped at quantLimite: with a limit of 5 and 5 selected it only alerts. For
        // automatic campaigns it first checks the total for one more unit against the client's
        // credit.
        botaoAdcionar.setOnClickListener(view -> {

            double valorBonificacao   = ativada.getValorBonificacao();
            double valorVenda = ativada.getValorVenda();


            double percentual_desconto = 0;
            CondicaoPagamento condicaoPagamento = CondicaoPagamento.get("codigo=?", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());

            if(condicaoPagamento != null){
                percentual_desconto = Double.parseDouble(condicaoPagamento.getPercentual_acrescimo_desconto());
            }

            valorBonificacao   = Financier.round2d(valorBonificacao + (percentual_desconto /100) * valorBonificacao);
            valorVenda = Financier.round2d(valorVenda + (percentual_desconto /100) * valorVenda);

            Integer quantidadeAnterior = Integer.valueOf(quantidade.getText().toString());

            if (quantidadeAnterior + 1 > Integer.valueOf(ativada.getQuantLimite())) {

                alert("Quantidade Máxima Permitida: ".concat(ativada.getQuantLimite()));

            } else {


                if (ativada.getAutomatico()) {

                    double totalOferta = Financier.round2d((Integer.valueOf(quantidade.getText().toString()) + 1) * valorVenda);

                    // Over the limit: the credit dialog shows unless the client chose not to see
                    // it, and the unit is added only when a Permisao exists that allows adding
                    // items.
                    if (financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao, totalOferta)) {

                        if (permisao == null || !permisao.getNaoExibirDialogLimiteCredito()) {
                            financeiro.dialogLimiteCredito(carrinhoCompras, contentview, valorBonificacao, totalOferta);
                        }

                        if (permisao != null && !permisao.getNaoPermitirAdicionarItem()) {

                            quantidade.setText(String.valueOf(Integer.valueOf(quantidade.getText().toString()) + 1));
                            txtValorVenda.setText(String.valueOf(totalOferta));
                            txtValorBonificacao.setText(String.valueOf(Financier.round2d(Integer.valueOf(quantidade.getText().toString()) * valorBonificacao)));


                        }

                    } else {
                        quantidade.setText(String.valueOf(Integer.valueOf(quantidade.getText().toString()) + 1));
                        txtValorVenda.setText(String.valueOf(totalOferta));
                        txtValorBonificacao.setText(String.valueOf(Financier.round2d(Integer.valueOf(quantidade.getText().toString()) * valorBonificacao)));
                    }

                } else {
                    quantidade.setText(String.valueOf(Integer.valueOf(quantidade.getText().toString()) + 1));

                    if (ativada.getAutomatico()) {
                        txtValorBonificacao.setText(String.valueOf(Financier.round2d(Integer.valueOf(quantidade.getText().toString()) * valorBonificacao)));
                        txtValorVenda.setText(String.valueOf(Financier.round2d(Integer.valueOf(quantidade.getText().toString()) * valorVenda)));
                    }
                }
            }

        });

        // For automatic campaigns, saving is blocked when the order already has its maximum number
        // of lines and this product is not already in it. With a maximum of "10" and 10 lines, a
        // new product is refused but one already in the order is accepted. The count is compared
        // as a string.
        contentview.findViewById(R.id.btn_salvar).setOnClickListener(view -> {

            ItemPedido itemPedido = ItemPedido.get("codigo = ? ", ativada.getCodigoProdAtiv());

            if (ativada.getAutomatico()) {

                if (carrinhoCompras.getPedido().getQuantItemMaximo().equals(String.valueOf(
                        ItemPedido.count("Pedido_codigo = ? and quantidade > 0", carrinhoCompras.getPedido().getCodigo()))) && (itemPedido == null || itemPedido.getQuantidade() == 0)) {
                    alert(R.string.messege_limite_itens_pedido);
                    return;

                }

            }
            btnSalvar(ckbFiltro, ativada, quantidade, telaDialog, itemPosition);

        });


        // Cancel makes sure a Permisao row exists and resets its flags when the client has credit.
        // It sets controleTela so carregarBarraFiltros sends the order when the reload flag is
        // next found set, and onVisible then skips the server reload.
        contentview.findViewById(R.id.btn_cancel).setOnClickListener(view -> {

            if (permisao == null) {
                permisao = Permisao.get("clienteCodigo = ?", Cliente.getFirst().getCodigo());

                if (permisao == null) {

                    permisao = new Permisao();
                    permisao.setClienteCodigo(Cliente.getFirst().getCodigo());
                    permisao.save(false);
                }

            }

            if (!financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao)) {
                permisao.setNaoExibirDialogLimiteCredito(false);
                permisao.setNaoPermitirAdicionarItem(false);
                permisao.save(false);
            }

            AppContext appContext = AppContext.getFirst();
            appContext.setControleTela(true);
            appContext.save(false);
            telaDialog.dismiss();

        });

        telaDialog.setContentView(contentview);
        telaDialog.show();
    }

    /**
     * Left empty: filtering here is done by the type spinner, which rewrites select.
     */
    @Override
    public void filtrar(Filtro filtro, Map<String, String> parametros, Object[] valores) {

    }

    /**
     * Sends an "add_to_cart" analytics event in BRL for the campaign. The quantity is parsed from
     * the saved selection and the value is the unit sale value.
     */
    private void sendLog(CampanhaAtivada oferta) {
        Bundle bundle = new Bundle();
        bundle.putString("currency", "BRL");
        bundle.putString("item_category", "Oferta");
        bundle.putString("item_id", oferta.getCodigoBon());
        bundle.putString("item_name", oferta.getDescricao());
        bundle.putDouble("price", 0);
        bundle.putLong("quantity", Integer.parseInt(oferta.getSelecionada()));
        bundle.putDouble("value", oferta.getValorVenda());
        ((MainActivityMenu) context).analyticsLogEvent("add_to_cart", bundle);
    }

    /**
     * Saves the chosen quantity and marks the campaign changed before anything is sent, so
     * ativarCampanhas picks it up. Automatic campaigns are logged in the background, and
     * ativarOferta then runs on the UI thread whether or not logging failed.
     */
    private void btnSalvar(CheckBox ckbFiltro, CampanhaAtivada ativada, TextView quantidade, Dialog telaDialog, int itemPosition) {

        ativada.setSelecionada(quantidade.getText().toString());
        ativada.setAlterado(true);
        ativada.save(false);

        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                if (ativada.getAutomatico()) {
                    sendLog(ativada);
                }
            }

            @Override
            public void onUiThread(Exception e) {
                ativarOferta(ckbFiltro, ativada, quantidade, telaDialog, itemPosition);
            }
        });

    }

    /**
     * Sends the changed campaigns to the server through the persister and hands the returned
     * DataNode to the loader's mudarLista. The search text goes untrimmed here, unlike in the
     * other loads.
     */
    private void ativarOferta(CheckBox ckbFiltro, CampanhaAtivada ativada, TextView quantidade, Dialog telaDialog, int itemPosition) {

        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                Bundle bundle = new Bundle();
                bundle.putString("grupo", grupo);
                if (searchBar.getText() != null)
                    bundle.putString("pesquisar", searchBar.getText().toString());

                DataNode dataNode = ((JSLEntityPersister) SBApplication.getIocContainer()
                        .get("entityPersister")).ativarCampanhas(bundle);

                ((JSLEntityLoader) SBApplication.getIocContainer()
                        .get("entityLoader")).mudarLista(dataNode);
            }

            @Override
            public void onUiThread(Exception e) {
                super.onUiThread(e);
                if (e != null) {

                    Bundle be = new Bundle();
                    be.putString("class", "OportunidadeCollection");
                    be.putString("method", "btnSalvar");
                    be.putString("messege", e.getMessage());
                    new ReportError().send((Activity) context, be);

                    // The retry goes back through btnSalvar, so the quantity is saved again before
                    // the new attempt.
                    confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        btnSalvar(ckbFiltro, ativada, quantidade, telaDialog, itemPosition);
                    }, (dialog, which) -> {
                        ((MainActivityMenu) context).gotoMenu(3);
                    });

                } else {
                    reloadLocal();
                    telaDialog.dismiss();

                    // Automatic campaigns refresh the cart; the others open their product list
                    // when the checkbox is ticked, which it is by default.
                    if (ativada.getAutomatico()) {
                        atualizarCarrinho();
                    }
                    if (!ativada.getAutomatico() && ckbFiltro.isChecked()) {
                        loadEntityProdutosCampanha(ativada.getCodigoProdAtiv(), ativada.getCodigoBon(),
                                ativada.getDescricao(), itemPosition);
                    }
                }

            }
        });

    }

    /**
     * Runs the persister's chamarServcoSete in the background; no onUiThread override is given, so
     * a failure only reaches the default handler.
     */
    private void atualizarCarrinho() {

        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {

                ((JSLEntityPersister) SBApplication.getIocContainer().get("entityPersister"))
                        .chamarServcoSete();
            }
        });

    }

    /**
     * Opens the products of a campaign. Codes separated by ';' are quoted and split, so "A;B"
     * becomes the items "A" and "B" in quotes, and that list is sent to loadEntity. An empty code
     * list is reported and offered for retry.
     */
    private void loadEntityProdutosCampanha(String produtosCampanha, String campanhaCodigo, String descricao, int itemPosition) {

        if (produtosCampanha.equals("")) {

            Bundle be = new Bundle();
            be.putString("class", "OportunidadeCollection");
            be.putString("method", "loadEntityProdutosCampanha");
            be.putString("messege", "erro ao listar produtos de campanha, lista de produtos veio vazia");

            new ReportError().send((Activity) context, be);
            confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail,
                    (dialogInterface, i) -> loadEntityProdutosCampanha(produtosCampanha, campanhaCodigo, descricao, itemPosition),
                    (dialogInterface, i) -> {
                    });

        } else {

            String produtosEntreAspas = "\"" + produtosCampanha.replace(";", "\",\"") + "\"";
            ArrayList<String> listaProdutos = new ArrayList<>(Arrays.asList(produtosEntreAspas.split(",")));
            ArrayList<String> subgrupos = new ArrayList<>(), grupos = new ArrayList<>();
            String finalProdutosCampanha = produtosCampanha;

            runAsync(new JSLAsyncRunnable() {
                @Override
                public void onBackground(JSLProgressDialog dialog) throws Exception {
                    // Products loaded this way are stored with tipo "listarCampanha", which the UI
                    // thread then queries to collect their distinct groups and subgroups.
                    loadEntity(Produto.class, 0, "SubGrupo.codigo = " + SubGrupo.getFirst().getCodigo(),
                            "produtosCampanha= " + String.valueOf(listaProdutos), "tipo = listarCampanha");
                }

                @Override
                public void onUiThread(Exception e) {
                    if (e == null) {
                        // Stored so onVisible scrolls back to this card when the user returns.
                        campanhaSelectedPosition = itemPosition;

                        for (Produto produto : Produto.list("tipo = ?", "listarCampanha")) {

                            if (!subgrupos.contains(produto.getSubGrupo_codigo()))
                                subgrupos.add(produto.getSubGrupo_codigo());

                            if (!grupos.contains(produto.getGrupo_codigo()))
                                grupos.add(produto.getGrupo_codigo());
                        }

                        Bundle bundle;
                        Fragment fragment;

                        // More than one group opens the group list; one group with several
                        // subgroups opens the subgroup list, and otherwise the product list opens
                        // directly. Products in groups G1,G1 and subgroups S1,S2 lead to the
                        // subgroup screen.
                        if (grupos.size() > 1) {
                            bundle = new Bundle();
                            fragment = new PedidoGrupoCollection();
                            bundle.putStringArrayList("campanhaSubgrupos", subgrupos);
                            bundle.putStringArrayList("campanhaGrupos", grupos);
                            bundle.putStringArrayList("produtosCampanha", listaProdutos);
                            bundle.putString("campanhaCodigo", campanhaCodigo);
                            bundle.putString("ofertaTitle", descricao);
                            fragment.setArguments(bundle);

                            if (getFragmentManager() != null) {
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.replace(R.id.content_fragment, fragment, "PedidoGrupoCollection");
                                transaction.addToBackStack("PedidoGrupoCollection");
                                transaction.commit();
                            }

                        } else if (subgrupos.size() > 1) {


                            bundle = new Bundle();
                            fragment = new PedidoSubGrupoCollection();
                            bundle.putStringArrayList("campanhaSubgrupos", subgrupos);
                            bundle.putStringArrayList("produtosCampanha", listaProdutos);
                            bundle.putString("campanhaCodigo", campanhaCodigo);
                            bundle.putString("ofertaTitle", descricao);
                            fragment.setArguments(bundle);

                            if (getFragmentManager() != null) {
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.replace(R.id.content_fragment, fragment, "PedidoSubGrupoCollection");
                                transaction.addToBackStack("PedidoSubGrupoCollection");
                                transaction.commit();
                            }

                        } else {


                            bundle = new Bundle();
                            fragment = new PedidoProdutoCollection();
                            bundle.putStringArrayList("produtosCampanha", listaProdutos);
                            bundle.putString("ofertaTitle", descricao);
                            bundle.putString("campanhaCodigo", campanhaCodigo);
                            fragment.setArguments(bundle);

                            if (getFragmentManager() != null) {

                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.replace(R.id.content_fragment, fragment, "PedidoProdutoCollection");
                                transaction.addToBackStack("PedidoProdutoCollection");
                                transaction.commit();
                            }

                        }


                    } else {

                        Bundle be = new Bundle();
                        be.putString("class", "OportunidadeCollection");
                        be.putString("method", "loadEntityProdutosCampanha");
                        be.putString("messege", e.getMessage());

                        new ReportError().send((Activity) context, be);

                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail,
                                (dialogInterface, i) -> loadEntityProdutosCampanha(finalProdutosCampanha, campanhaCodigo, descricao, itemPosition),
                                null);
                    }
                }
            });
        }
    }

    /**
     * Must be set before a load completes, since afterCollectionLoaded reads the logged user from
     * it.
     */
    public void setAuthHandler(JSLAuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    /**
     * Handles two app events: scroll-to-top scrolls the list smoothly to the first card. A voice
     * result puts its first phrase into the search bar, where the text watcher debounces it like
     * typed text when it is longer than two characters.
     */
    @Override
    public void handleEvent(AppEvent appEvent, Bundle args, Object... extra) {
        super.handleEvent(appEvent, args, extra);

        if (appEvent.getSource() != null) {

            if (appEvent.getSource().equals(EventDescription.SCROLL_TO_TOP)) {
                getRecyclerView().smoothScrollToPosition(0);
            }

            if (appEvent.getSource().equals(EventDescription.VOICE_RESULT) && args.containsKey("voiceResult")) {

                ArrayList<String> lista = args.getStringArrayList("voiceResult");

                if (lista != null) {
                    searchBar.setText(lista.get(0));
                }

            }
        }
    }
}
