/*
 * Lists the products whose tipo is "pravoce" as cards grouped under list headings, and lets the
 * user change each product's quantity in the shared cart carrinhoCompras. onInit builds the SQL
 * (produto LEFT JOIN ItemPedido of the current order) that the base collection runs through
 * getSelect. onVisible and carregarBarraFiltros rebuild the search bar, the list spinner and the
 * tutorial button, and onItemRendering binds each card from the cursor row plus the produtoList
 * entry at the same position. The +/- buttons, and focus loss on the quantity field via
 * addItemPedido, save the ItemPedido, flag appContext and adjust grouping and campaign counters.
 * They then restart a one-second timer whose runnable logs analytics, sends the cart with
 * enviarPedidoTask and, on success, rebuilds the grouping map and the list.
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
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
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
import sb.core.data.DataNode;
import sb.core.foundation.AppEvent;
import sb.core.foundation.SBApplication;
import sb.core.util.AsyncRunnable;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.BaseCollectionFragment;
import sb.core.view.BaseTabHostFragment;
import sb.core.view.util.CollectionItemHolder;
import sb.custom.JSLAuthHandler;
import sb.custom.JSLEntityLoader;
import sb.custom.behavior.EnviarItemPedidoBehavior;
import sb.enums.EventDescription;
import sb.model.AppContext;
import sb.model.Cliente;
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
import sb.view.login.LogInActivity;
import sb.view.menu.MainActivityMenu;
import sb.view.pedido.tabs.OportunidadeControllerFragment;

public class PedidoPravoceCollection extends ProdutoBaseCollection {

    /**
     * Log tag for this class's debug messages; the render timing in onItemRendering uses its own
     * literal tag instead.
     */
    private final String LOG = PedidoPravoceCollection.class.getSimpleName();
    /**
     * Set in onAttach. onInit, the click handlers and the async callbacks all read it, so none of
     * them may run before the fragment is attached; several places also cast it to
     * MainActivityMenu.
     */
    private Activity activity;
    /**
     * Assigned only in carregarBarraFiltros. The search runnable and the VOICE_RESULT event both
     * dereference it, so they depend on that method having run at least once.
     */
    private JSLSearchView searchBar;

    private RelativeLayout filterBarLayout;
    private FilterBar filterBar;
    private Financeiro financeiro;
    private AppContext appContext;

    /**
     * SQL prefix without a WHERE clause. It is rebuilt on every spinner selection so that the join
     * uses the order code current at that moment.
     */
    private String selectBase;
    /**
     * Query actually returned by getSelect: selectBase plus " where tipo = 'pravoce'", and also a
     * descricao_lista condition when a named list is chosen in the spinner.
     */
    private String selectBaseAtual;
    private int currentItemSelected;
    /**
     * True after a quantity increase and false after a removal. exibirSugestao opens the
     * suggestion dialog only while it is true.
     */
    private boolean addItem;

    /**
     * Remaining amount needed to reach the campaign offer: units when tipoCampanha is "Q",
     * currency when it is "V". Adding lowers it and removing raises it, and for "V" a negative
     * value means the target was passed. The campaign blocks run only when campanhaCodigo is
     * non-empty.
     */
    private double quantidadeEssencialAtual = 0;
    private String campanhaCodigo = "", tipoCampanha = "";

    /**
     * Debounced search: carregarBarraFiltros posts this on handler one second after the text
     * reaches 3 or more characters, and any later keystroke re-posts it.
     */
    private Runnable runnable;
    private Handler handler;
    /**
     * Debounced send, posted one second after each saved quantity change. removeCallbacks before
     * each post means a burst of taps produces a single send.
     */
    private Runnable enviarItemRunnable;
    private Handler enviarItemHandler;

    /**
     * Products of tipo "pravoce" in the order onItemRendering expects. A row is matched to its
     * Produto by getPosition(), so this list and the cursor rows must line up. An empty list makes
     * the next render reload it through updateListaFavoritos.
     */
    private final List<Produto> produtoList = new ArrayList<>();
    /**
     * Credit-limit permissions for the first Cliente; it may be null. When null, the add paths
     * show the credit dialog and do not block the item. The remove path creates and saves one if
     * none exists.
     */
    private Permisao permisao;
    /**
     * Quantity field that last gained focus. When the keyboard-closed event arrives, its focus is
     * cleared, which fires the focus listener that validates and saves the typed value.
     */
    private EditText currentEditTextFocus;
    /**
     * Order total as last seen by this screen. carregarBarraFiltros compares it with the cart
     * total and reloads the rows when the two differ.
     */
    private double totalPedido;
    private final String tipo = "pravoce";

    private JSLAuthHandler authHandler;
    /**
     * Quoted product codes of the current campaign; the quotes are stripped before lookup. It
     * stays null unless assigned, and it is also concatenated into the entity loader parameters as
     * text.
     */
    private List<String> listaProdutos = null;
    /**
     * Guard in onLoadCollectionException. While a connection-failure dialog is open, further load
     * failures are neither reported nor shown again; the retry button clears it.
     */
    private boolean loadingColection = false;
    private List<String> listaFavoritos = new ArrayList<>();
    private DialogSugestaoProduto dialogSugestaoProduto;

    /**
     * One blinking animation shared by every visible promo badge. onInit configures it to fade to
     * zero and back over 600 ms, repeating without end.
     */
    private final Animation animation = new AlphaAnimation(1, 0);
    /**
     * Glide options for the card images: fit the view, show a plain contrast-color placeholder
     * while loading, show ic_not_image on error, skip the memory cache and let Glide choose the
     * disk cache strategy.
     */
    private final RequestOptions myOptions = new RequestOptions().fitCenter()
            .placeholder(new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(), R.color.colorContrast)))
            .error(R.drawable.ic_not_image).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    /**
     * Runs once per fragment instance, after onAttach, because it reads activity. It configures
     * the card layout, builds the SQL strings and handlers, and registers for app events.
     */
    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        SBApplication.injectDependencies(this);
        appContext = AppContext.getFirst();

        setCollectionType(BaseCollectionFragment.CollectionType.CARDS);
        setItemResLayout(R.layout.favorito_item_card_list);
        setRemoveLine();
        setShowAsyncDialog(true);

        // The filter bar container belongs to the activity, not this fragment, so it is shown here
        // and refilled by carregarBarraFiltros each time this tab becomes visible.
        filterBarLayout = activity.findViewById(R.id.filterbar_container);
        filterBarLayout.setVisibility(View.VISIBLE);
        filterBar = new FilterBar(activity);
        financeiro = new Financeiro(activity);

        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        // Entity loader parameters: loader filter favorito = 1, the campaign product list (null by
        // default, so the text ends in "null") and this screen's tipo.
        setEntityLoaderParams(Produto.class, "favorito = 1", "produtosCampanha= " + listaProdutos, String.format("tipo = %s", tipo));

        // Publishes the order's payment-condition code under "carrinho_compras" for the base
        // collection's binding.
        getBindManager().put("carrinho_compras", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());

        // LEFT JOIN keeps every product row, filled with ItemPedido columns only when the product
        // is already in the current order; with no order code the join compares against '' and the
        // item columns stay null. Cursor indexes used later: 2 = codigo_barras, 3 = descricao, 10
        // = estoque, 14 = quantidadeBonificado.
        selectBase = "SELECT P.uid as uid, P.codigo, P.codigo_barras, P.descricao, P.id, P.ocorrencia, P.SubGrupo_codigo, P.unidade, P.agrupamento, P.urlImagem, P.estoque, I.Codigo, I.preco_unitario_caixa, I.preco_unitario_venda, I.quantidadeBonificado, I.valorBonificado, p.primeiroLista FROM produto AS P LEFT JOIN ItemPedido AS I ON P.codigo = I.codigo AND I.pedido_codigo = '".concat(carrinhoCompras.getPedido() != null && carrinhoCompras.getPedido().getCodigo() != null?carrinhoCompras.getPedido().getCodigo():"").concat("'") ;
        selectBaseAtual = selectBase.concat(String.format(" where tipo = '%s'", tipo));

        SBApplication.registerEventListener(this);
        // Looks up permissions by the first Cliente's code; a missing row leaves permisao null.
        permisao = Permisao.get("ClienteCodigo = ?", Cliente.getFirst().getCodigo());
        // Baseline for the change check in carregarBarraFiltros.
        totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();

        // Both handlers use the main looper, so their runnables can touch views and start fragment
        // transactions.
        handler = new Handler(Looper.getMainLooper());
        enviarItemHandler = new Handler(Looper.getMainLooper());
        enableAutoSearch();
        initEnviarItemRunnable();
        dialogSugestaoProduto = new DialogSugestaoProduto();

    }

    /**
     * Builds the search runnable. When it fires with non-blank text, it opens
     * PedidoProdutoCollection for the first SubGrupo and shows the search bar's close control.
     */
    private void enableAutoSearch(){
        runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Drops any copy still queued, so one firing does not leave a second navigation
                // pending.
                handler.removeCallbacks(this);
                if(searchBar.getText() != null && !searchBar.getText().toString().trim().equals("")){
                    criaPedidoProdutoCollection(SubGrupo.getFirst().getUID());
                    searchBar.showClose();
                }
            }
        };
    }

    /**
     * Builds the send runnable. It logs analytics in the background, then starts enviarPedidoTask
     * from the UI callback.
     */
    private void initEnviarItemRunnable(){
        enviarItemRunnable = new Runnable()
        {
            @Override
            public void run() {
                // Removes queued copies of itself, so one timer firing leads to exactly one
                // analytics pass and one send.
                enviarItemHandler.removeCallbacks(this);
                runAsync(new JSLAsyncRunnable() {
                    @Override
                    public void onBackground(JSLProgressDialog dialog) throws Exception {
                        sendLog();
                    }

                    @Override
                    public void onUiThread(Exception backgroundException) {
                        // Runs whether or not sendLog threw, because backgroundException is not
                        // checked here.
                        PedidoPravoceCollection.this.enviarPedidoTask();
                    }
                });

            }
        };
    }

    /**
     * Logs one "add_to_cart" analytics event for each changed cart item whose server quantity
     * differs from the local one. Example: unit price 2.5 and quantity 12 give price 2.5, quantity
     * 12 and value 30.0.
     */
    private void sendLog() {
        for (ItemPedido item: carrinhoCompras.getItensPedido()) {
            if(item.getAlterado()){
                // A missing server quantity is written back as 0, so a brand-new item with
                // quantity above 0 counts as changed.
                if (item.getQuantidadeServidor() == null) {
                    item.setQuantidadeServidor(0);
                }
                if (!item.getQuantidadeServidor().equals(item.getQuantidade())){
                    Bundle bundle = new Bundle();
                    bundle.putString("currency", "BRL");
                    bundle.putString("item_category", "pravoce");
                    bundle.putString("item_id", item.getCodigo());
                    bundle.putString("item_name", item.getDescricao());
                    bundle.putDouble("price", item.getPreco_unitario_venda());
                    bundle.putLong("quantity", item.getQuantidade());
                    bundle.putDouble("value", item.getPreco_unitario_venda()* item.getQuantidade());
                    ((MainActivityMenu) activity).analyticsLogEvent("add_to_cart", bundle);
                }
            }
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Context is kept as an Activity for view lookups and casts; attaching to a non-Activity
        // context would throw ClassCastException here.
        activity = (Activity) context;
    }

    /**
     * Adds the video-tutorial button. Its click opens VideoTutorialActivity with the URL of the
     * Tutorial row whose tela is "favorito".
     */
    private void addTutorialButton(){
        filterBar.addButtonVideoTutorial(v -> {
            Intent intent = new Intent(activity, VideoTutorialActivity.class);
            intent.putExtra("videoURL",  Tutorial.get("tela = ?", "favorito").getUrl());
            startActivity(intent);
        }, true);
    }

    /**
     * Base layout used by the collection fragment for this screen.
     */
    @Override
    public int setLayoutCollection() {
        return(R.layout.jsl_fragment_base_collection);
    }


    private void addSpinnerFilter(){
        if (listaFavoritos.size()>0) {
            filterBar.addSpinnerFilter(listaFavoritos, currentItemSelected, new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Remembered so the spinner reopens on the same list and enviarPedidoTask can
                    // re-apply it after a send.
                    currentItemSelected = position;

                    selectBase = "SELECT P.uid as uid, P.codigo, P.codigo_barras, P.descricao, P.id, P.ocorrencia, P.SubGrupo_codigo, P.unidade, P.agrupamento, P.urlImagem, P.estoque, I.Codigo, I.preco_unitario_caixa, I.preco_unitario_venda, I.quantidadeBonificado, I.valorBonificado, p.primeiroLista FROM produto AS P LEFT JOIN ItemPedido AS I ON P.codigo = I.codigo AND I.pedido_codigo = '".concat(carrinhoCompras.getPedido() != null && carrinhoCompras.getPedido().getCodigo() != null?carrinhoCompras.getPedido().getCodigo():"").concat("'") ;
                    if (parent.getSelectedItem().equals("Todos")){

                        selectBaseAtual = selectBase.concat(String.format(" where tipo = '%s'", tipo));
                        updateProductList();
                    } else {
                        // single quotes are doubled so the list name cannot break out of the SQL literal
                        selectBaseAtual = selectBase.concat(" where p.descricao_lista = " + "'".concat(parent.getSelectedItem().toString().replace("'", "''")).concat("'"))
                                .concat(String.format(" and tipo = '%s'", tipo));
                        // The selected list name is also passed to updateProductList, which loads
                        // the matching produtoList subset and then calls reloadLocal.
                        updateProductList(parent.getSelectedItem().toString());
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Back navigation from this screen switches the grandparent tab host to tab 4. Nothing happens
     * when the fragment is not nested two levels deep.
     */
    @Override
    public void onBackPressed() {
        if (getParentFragment() != null && getParentFragment().getParentFragment() != null) {
            ((BaseTabHostFragment) getParentFragment().getParentFragment()).selectTab(4);
        }
    }

    /**
     * Negates the base result, so this screen reports the opposite of the default after-back
     * handling.
     */
    @Override
    public boolean afterOnbackPressed() {
        return !super.afterOnbackPressed();
    }

    /**
     * Rebuilds the activity's search bar and filter bar for this tab; it is called on each
     * onVisible for tab 2 and from updateListaFavoritos. It also starts the delayed blocked-user
     * check, reloads when the cart total changed elsewhere, and does a full reload when appContext
     * asks for one.
     */
    public void carregarBarraFiltros(){
        searchBar = (JSLSearchView) activity.findViewById(R.id.search_view);
        searchBar.setHint("Pesquisar Produto");
        // Earlier watchers are removed first, because this method runs many times and each call
        // adds a new one.
        searchBar.clearTextChangedListeners();

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only text of 3 or more characters schedules the search. Example: typing "cer"
                // posts the runnable for one second later, and typing "v" before then cancels and
                // re-posts it.
                if (charSequence.length() > 2){
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 1000);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Makes the next collection load show its progress dialog again after any edit to
                // the search text.
                setShowAsyncDialog(true);
            }
        });

        searchBar.setOnKeyListener((v, keyCode, event12) -> {
            // Both SEARCH and ENTER are consumed on key-down and key-up alike, but the search runs
            // only on key-down, so one key press navigates once.
            if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                // If the event is a key-down event on the "enter" button
                if (event12.getAction() == KeyEvent.ACTION_DOWN) {
                    if(searchBar.getText() != null && !searchBar.getText().toString().trim().equals("")){
                        // Cancels the pending debounced search so the same query does not open a
                        // second PedidoProdutoCollection.
                        handler.removeCallbacks(runnable);
                        filterBar.hideKeyboardFrom(searchBar);
                        criaPedidoProdutoCollection(SubGrupo.getFirst().getUID());
                        searchBar.showClose();
                    }else
                        filterBar.hideKeyboardFrom(searchBar);
                }
                return true;
            }
            return false;
        });

        // Local handler that shadows the field. After one second it runs the blocked-user check,
        // but only if the activity title is still this tab's title, i.e. the user has not switched
        // away.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (activity.getTitle().toString().equals(getString(R.string.tab_pra_voce))) {
                verificarUsuarioBloqueado();
            }
        }, 1000);

        // Clears the shared container first so that repeated calls do not stack duplicate spinners
        // and tutorial buttons.
        filterBarLayout.removeAllViews();
        addSpinnerFilter();
        addTutorialButton();

        // Another screen may have changed the cart. Comparing against the stored total reloads the
        // rows only when the order total actually moved.
        if (totalPedido != carrinhoCompras.getPedido().getPreco_total_pedido()){
            totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();
            reloadLocal();
        }

         if (appContext != null) {

            // appContext is refreshed from storage before the flag is read, so a value set
            // elsewhere is seen here.
            appContext.refresh();

            // One-shot request for a full reload. The flag is cleared and saved straight away so
            // the next visit does not reload again.
            if (appContext.getControleTelaPraVoce()) {
                reloadCollection();
                appContext.setControleTelaPraVoce(false);
                appContext.save(false);
            }
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onInit and onVisible, so events stop reaching this
        // fragment once its view is gone.
        SBApplication.unregisterEventListener(this);
    }
    @Override
    public void onHide() {
        super.onHide();
        // Closes the product-suggestion dialog when the tab is hidden.
        dialogSugestaoProduto.close();
    }
    @Override
    public void onVisible() {
        // The work below runs only while tab index 2 is selected, because this fragment can be
        // shown without being the active tab.
        super.onVisible();

        TabLayout tabLayout = activity.findViewById(R.id.tabs);

        if (tabLayout != null && tabLayout.getTabAt(2) != null && Objects.requireNonNull(tabLayout.getTabAt(2)).isSelected()) {
            carregarBarraFiltros();
            SBApplication.registerEventListener(this);
            // Rebuilds the per-group quantity totals from the cart. Example: items in group "X"
            // with quantities 6 and 4 give X = 10; items with an empty group are skipped.
            agrupamento.clear();

            for (ItemPedido item: carrinhoCompras.getItensPedido()) {
                if (!item.getAgrupamento().equals("")){
                    if (!agrupamento.containsKey(item.getAgrupamento())){
                        agrupamento.put(item.getAgrupamento(), item.getQuantidade());
                    } else {
                        agrupamento.put(item.getAgrupamento(),agrupamento.get(item.getAgrupamento()) + item.getQuantidade());
                    }
                }
            }
        }
    }
    /**
     * The base collection runs this string as the row query, so changing selectBaseAtual changes
     * what the next load shows.
     */
    @Override
    protected String getSelect() {
        return selectBaseAtual;
    }
    @Override
    protected String getItemTemplate() {
        return ("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pull-to-refresh does a full reload with the progress dialog and stops the swipe
        // animation right away, without waiting for the load to finish.
        setSwipeRefresh(() -> {
            setShowAsyncDialog(true);
            reloadCollection();
            stopSwipeAnimator();
        });
    }
    @Override
    protected void afterCollectionLoaded() {
        super.afterCollectionLoaded();
    }
    @Override
    protected void onReady() {
    }

    /**
     * A recycled card loses its running animation when detached, so a visible promo badge is
     * restarted whenever its card is attached again.
     */
    @Override
    public void onItemViewAttachedToWindow(CollectionItemHolder holder) {
        if(holder.itemView.findViewById(R.id.badge_promo).getVisibility() == View.VISIBLE){
            holder.itemView.findViewById(R.id.badge_promo).startAnimation(animation);
        }
    }

    /**
     * Binds one card. Every view is reset first, because holders are reused across rows. Product
     * data comes from produtoList at getPosition(), while the bonus quantity, stock and text
     * fields come from the cursor columns listed at the query. The method also installs every
     * click handler of the card.
     */
    @Override
    public void onItemRendering(CollectionItemHolder holder, Context context, Cursor cursor) {
        // Start time for the nanosecond render duration logged at the end of the method.
        long startTime = System.nanoTime();

        TextView tituloProd = holder.itemView.findViewById(R.id.titulo);
        tituloProd.setBackgroundColor(getResources().getColor(android.R.color.white));
        ((TextView) holder.itemView.findViewById(R.id.txt_carrinho_boni)).setText("");
        ImageView selo_escalonado = holder.itemView.findViewById(R.id.badge_escalonado);
        ImageView selo_promo = holder.itemView.findViewById(R.id.badge_promo);


        // Both badges start hidden and are shown again only if the product qualifies, so a
        // recycled card does not keep the badges of its previous product.
        selo_escalonado.setVisibility(View.GONE);
        selo_promo.setVisibility(View.GONE);

        holder.itemView.findViewById(R.id.layout_controlador_quantidade_item_pedido).setVisibility(View.VISIBLE);
        holder.itemView.findViewById(R.id.texto_estoque).setVisibility(View.GONE);


        TextView codigoBarrasProdutoTextView = holder.itemView.findViewById(R.id.codigo);
        tituloProd.setText(cursor.getString(3));
        // TOTAL is the inherited prefix that every total text on this screen is built from.
        TOTAL = "Total: R$: ";
        codigoBarrasProdutoTextView.setText(String.format("EAN: %s", cursor.getString(2)));

        final ImageView imgBonificacao = holder.itemView.findViewById(R.id.imageViewBonificacao);
        imgBonificacao.setVisibility(View.GONE);

        // Column 14 is the joined ItemPedido.quantidadeBonificado. It is null for products not in
        // the order, and the bonus line shows only for positive values.
        if(cursor.getString(14) != null && cursor.getInt(14) > 0){

            ((TextView) holder.itemView.findViewById(R.id.txt_carrinho_boni)).setText(String.format("Bonificado: %s", cursor.getString(14)));
            imgBonificacao.setVisibility(View.VISIBLE);
        }

        // An empty produtoList, e.g. just after the AFTER_LOAD_PRODUTOFAVORITO event, is reloaded
        // here before any row is matched to it.
        if (produtoList.size() == 0){
            updateListaFavoritos();
        }

        // Rows beyond the end of produtoList keep only the cursor-based fields and get no
        // handlers.
        if (produtoList.size() > getPosition()){
            final Produto produto = produtoList.get(getPosition());

            if(getPosition() == 0 || produto.getPrimeiroLista()){
                TextView section = holder.itemView.findViewById(R.id.section_name);
                section.setText(produto.getDescricao_lista());
                holder.itemView.findViewById(R.id.section_name).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.listar_todos).setVisibility(View.VISIBLE);

                if (Produto.count("id_lista = ? and tipo = ?", produto.getId_lista(),tipo) == 1){
                    holder.itemView.findViewById(R.id.FavoritoCategoreDivider).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
                }else{
                    holder.itemView.findViewById(R.id.FavoritoCategoreDivider).setVisibility(View.INVISIBLE);
                    holder.itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                }

            }else{
                holder.itemView.findViewById(R.id.FavoritoCategoreDivider).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.listar_todos).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.section_name).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.divider).setVisibility(View.GONE);
            }



            // A failure while formatting the multiple text is only logged, so the rest of the card
            // still binds.
            try {
                ((TextView) holder.itemView.findViewById(R.id.multiplo)).setText(String.format("Multiplos de %s %s", produto.getMultiplo_venda(), produto.getUnidadeDesc()));
            } catch (Exception e) {
                Log.e("erro", "Me tira daqui");
                e.printStackTrace();
            }
            TextView precoBaseProdutoTextView = holder.itemView.findViewById(R.id.preco_base);
            precoBaseProdutoTextView.setVisibility(View.VISIBLE);

            // The "De:" text is 7 characters long up to the value ("De: R$ "). The price
            // comparisons further down rely on that offset.
            precoBaseProdutoTextView.setText(String.format("De: R$ %s", atualizarPrecosDeTabelaSem(produto.getCodigo())));
            TextView precoDescontoProdutoTextView = holder.itemView.findViewById(R.id.valor_Desconto);
            TextView precoTotalItemProdutoTextView = holder.itemView.findViewById(R.id.preco_total_item);

            //Tratamento para produtos com Agrupamento
            if (produto.getAgrupamento().equals("")){
                // "Por: R$ " is 8 characters, the offset the comparisons use for this text.
                precoDescontoProdutoTextView.setText(String.format("Por: R$ %s", atualizarPrecosDeTabela(produto)));
            } else {
                // A throwaway item with quantity 0 is used only to price a grouped product through
                // the tiered-price calculation; it is never saved.
                final ItemPedido itemPedidoTEMP = new ItemPedido();
                itemPedidoTEMP.setAgrupamento(produto.getAgrupamento());
                itemPedidoTEMP.setQuantidade(0);
                itemPedidoTEMP.setCodigo(produto.getCodigo());
                Log.d(LOG, "--- PRODUTO COM AGRUPAMENTO ");
                calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedidoTEMP, precoTotalItemProdutoTextView, precoDescontoProdutoTextView);
            }

            // Starts at zero; the block below overwrites it with the real total when the product
            // is already in the order.
            precoTotalItemProdutoTextView.setText(TOTAL.concat("0.00"));

            Button ListarTodos = holder.itemView.findViewById(R.id.btn_listar_todos);
            ImageView adicionarItemPedidoView = holder.itemView.findViewById(R.id.botao_adicionar_quantidade_item_pedido);
            ImageView removerItemCarrinhoView = holder.itemView.findViewById(R.id.botao_remover_quantidade_item_pedido);
            EditText quantidadeItemPedidoView = holder.itemView.findViewById(R.id.quantidade_caixa_pedida);
            Button btnAviseme = holder.itemView.findViewById(R.id.btnAviseme);


            quantidadeItemPedidoView.setText("0");
            quantidadeItemPedidoView.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d(LOG, "--- EDIT DONE ");
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(quantidadeItemPedidoView.getWindowToken(), 0);
                    }
                    quantidadeItemPedidoView.clearFocus();
                    return true;
                }
                return false;
            });

            // Column 10 is produto.estoque as text. "0" switches the card to the out-of-stock
            // form: quantity controls and totals hidden, and the notify button labelled by
            // getAvisame.
            String estoque = cursor.getString(10);

            if(estoque.equals("0")){
                holder.itemView.findViewById(R.id.layout_controlador_quantidade_item_pedido).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.texto_estoque).setVisibility(View.VISIBLE);
                ((TextView) holder.itemView.findViewById(R.id.texto_estoque)).setText(produto.getPrevisaoEstoque());
                holder.itemView.findViewById(R.id.texto_estoque).setVisibility(View.GONE);

                btnAviseme.setVisibility(View.VISIBLE);
                precoBaseProdutoTextView.setVisibility(View.GONE);

                if(produto.getAvisame()){
                    btnAviseme.setText(R.string.aviseme_ao_chegar);
                } else {
                    btnAviseme.setText(R.string.nao_avisar);
                }
                precoTotalItemProdutoTextView.setVisibility(View.GONE);
            } else {
                precoBaseProdutoTextView.setVisibility(View.VISIBLE);
                btnAviseme.setVisibility(View.GONE);
                precoTotalItemProdutoTextView.setVisibility(View.VISIBLE);
            }

            // An empty image URL is replaced by a fixed non-empty URL, since GlideUrl rejects an
            // empty string. Failed loads then show the error drawable from myOptions, and the
            // GlideUrl also carries the loader's FTP authentication headers.
            Glide.with(this).load(
                    new GlideUrl(!produto.getUrlImagem().equals("") ? produto.getUrlImagem() : "http://erro.erro", ((JSLEntityLoader) SBApplication.getIocContainer().get("entityLoader")).autenticarFtp()))
                    .apply(myOptions).into(holder.mainImage);

            holder.mainImage.setOnClickListener(view -> {
                chamarVisualizadorProduto(produto);
            });

            // Reads the item straight from the database by order code and product code, then
            // refreshes it so that the quantity shown matches storage.
            ItemPedido itemPedidoTemp = ItemPedido.get("Pedido_codigo=? and codigo=?", carrinhoCompras.getPedido().getCodigo(), produto.getCodigo());
            if (itemPedidoTemp != null) {
                itemPedidoTemp.refresh();
                quantidadeItemPedidoView.setText(String.valueOf(itemPedidoTemp.getQuantidade()));
                calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedidoTemp, precoTotalItemProdutoTextView, precoDescontoProdutoTextView);
            } else {
                precoTotalItemProdutoTextView.setText(TOTAL.concat("0.00"));
                quantidadeItemPedidoView.setText("0");
            }

            // The minus button looks disabled whenever the field shows exactly "0".
            if (quantidadeItemPedidoView.getText().toString().equals("0")) {
                aplicarEstiloDesabilitado(removerItemCarrinhoView);
            } else {
                aplicarEstiloHabilitado(removerItemCarrinhoView);
            }

            // The sale multiple must be a whole number; this parse throws for any other text.
            int quantidadeMultiplo = Integer.parseInt(produto.getMultiplo_venda());
            quantidadeItemPedidoView.setOnFocusChangeListener(verificaSeValorDigitadoEhValidoESalvaItem(quantidadeMultiplo, quantidadeItemPedidoView, produto, precoTotalItemProdutoTextView, precoDescontoProdutoTextView, precoBaseProdutoTextView, removerItemCarrinhoView));

            // Any tiered-price row for this product and tipo marks it as tiered: it shows the
            // badge, colors the title and makes a title tap open the price tiers. Otherwise a
            // title tap opens the product details.
            Preco_escalonado preco_escalonado = Preco_escalonado.get("produto_id = ? and tipo = ?", produto.getCodigo(),tipo);

            if (preco_escalonado != null){
                produto.setIndicadorEscalonado(true);
                selo_escalonado.setVisibility(View.VISIBLE);

                tituloProd.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                tituloProd.setTextColor(getResources().getColor(R.color.white));

                tituloProd.setOnClickListener(view -> exibirPrecoEscalonadoProduto(produto, tipo));
            } else {
                holder.itemView.findViewById(R.id.titulo).setBackgroundColor(getResources().getColor(R.color.colorContrast));
                ((TextView) holder.itemView.findViewById(R.id.titulo)).setTextColor(getResources().getColor(R.color.black));
                tituloProd.setOnClickListener(view -> chamarDialogDetalhesProduto(produto));
            }

            // Campaign-trigger products get the blinking promo badge. Confirming its dialog puts
            // the offer codes into the activity's intent extras and then either asks the parent on
            // tab 0 to open the offer or switches to tab 0.
            if(produto.getAtivador_campanha().equals("S")){
                selo_promo.setVisibility(View.VISIBLE);
                selo_promo.startAnimation(animation);

                selo_promo.setOnClickListener(V -> {
                    confirm(R.string.produto_de_oferta, (dialog, which) -> {
                        Bundle args = new Bundle();
                        args.putString("irParaOferta", produto.getOferta_codigo());
                        args.putString("grupo_oferta", produto.getGrupoOferta_codigo());
                        activity.getIntent().replaceExtras(args);

                        if (((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition() == 0) {
                            if (getParentFragment() != null) {
                                ((OportunidadeControllerFragment) getParentFragment()).verificarIrParaOferta();
                            }

                        } else {
                            Objects.requireNonNull(((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0)).select();
                        }
                    },
                    null);
                });
            }

            // Order of priority: a discount note makes the price text open that note, otherwise a
            // tiered product makes it open the tiers, otherwise the click handler is removed so a
            // recycled card does not keep an old one.
            if (produto.getObsDesconto() != null && !produto.getObsDesconto().isEmpty()){
                TextViewUtils textViewUtils = new TextViewUtils();
                textViewUtils.underline(precoDescontoProdutoTextView);
                precoDescontoProdutoTextView.setOnClickListener(v -> {
                    alert(produto.getObsDesconto());
                });
                precoBaseProdutoTextView.setText(precoBaseProdutoTextView.getText());
            } else if (produto.getIndicadorEscalonado()) {
                TextViewUtils textViewUtils = new TextViewUtils();
                textViewUtils.underline(precoDescontoProdutoTextView);
                precoDescontoProdutoTextView.setOnClickListener(v -> {
                    exibirPrecoEscalonadoProduto(produto, tipo);
                });
            } else {
                precoDescontoProdutoTextView.setOnClickListener(null);
                precoBaseProdutoTextView.setText(precoBaseProdutoTextView.getText());
                precoDescontoProdutoTextView.setText(precoDescontoProdutoTextView.getText());
            }

            // Plus button: raises the quantity by one sale multiple after the item-limit,
            // payment-condition, quantity-limit and multiple checks. It then checks stock and
            // credit, saves, updates the campaign counter and toast, and may open the suggestion
            // dialog.
            adicionarItemPedidoView.setOnClickListener(v -> {
                ItemPedido itemPedido = getItemPedidoCarrinho(produto);
                Integer quantidadeAnterior = 0;
                Integer quantidadeNova;
                boolean exibirToast = true;

                // The limit counts distinct order items with quantity above 0 and blocks only
                // products not yet counted. Example: with a maximum of "20" and 20 items already
                // counted, a new product is refused but an existing one can still grow.
                if (carrinhoCompras.getPedido().getQuantItemMaximo().equals(String.valueOf(ItemPedido.count("Pedido_codigo = ? and quantidade > 0", carrinhoCompras.getPedido().getCodigo()))) && (itemPedido == null || itemPedido.getQuantidade() == 0)) {
                    alert(R.string.messege_limite_itens_pedido);
                    return;
                }
                // "PADRAO" is treated as no payment condition chosen, and the quantity is left
                // unchanged.
                if (carrinhoCompras.getPedido().getCondicaoPagamento_codigo().equals("PADRAO")) {
                    alert("Selecione uma condição de pagamento válida!");
                    return;
                }

                // Products not yet in the cart are added first. Either way the item enters edit
                // mode before its quantity changes.
                if (itemPedido == null) {
                    itemPedido = adicionarItemCarrinho(produto);
                    iniciarEdicaoItemPedido(itemPedido);
                } else {
                    iniciarEdicaoItemPedido(itemPedido);
                }


                //Salvar quantidade anterior do itemPedido
                if(!quantidadeItemPedidoView.getText().toString().isEmpty()){
                    // The text shown in the field is taken as the previous quantity, falling back
                    // to the stored one only when the field is empty.
                    quantidadeAnterior = Integer.valueOf(quantidadeItemPedidoView.getText().toString());
                }else if (itemPedido != null){
                    quantidadeAnterior = itemPedido.getQuantidade();
                }
                // Example: field "12" with multiple "6" gives 18.
                quantidadeNova = quantidadeAnterior + Integer.valueOf(produto.getMultiplo_venda());

                // Above the product's quantity limit, the field goes back to the previous value
                // and nothing is saved.
                if (quantidadeNova > produto.getQuantidade_limite()) {
                    quantidadeItemPedidoView.setText(String.valueOf(quantidadeAnterior));
                    alert(R.string.alert_limite_excedido);
                    return;
                }


                // The step is allowed only from a quantity that is already a multiple. Otherwise
                // the field is reset to "0" and the stored item is left as it was.
                if (isMultiple(quantidadeAnterior, Integer.parseInt(produto.getMultiplo_venda()))){

                    String numeroQuantidadeDePedido = String.valueOf(quantidadeNova);
                    // Example: stock 10, previous 6, multiple 6 gives 12, which is more than 10,
                    // so the field shows 10 and the stock dialog opens. A previous 0 removes the
                    // item instead, and otherwise the item keeps the stock quantity.
                    if (quantidadeNova <= Integer.valueOf(produto.getEstoque())) {
                        quantidadeItemPedidoView.setText(numeroQuantidadeDePedido);

                        if (itemPedido != null) {
                            itemPedido.setQuantidade(quantidadeNova);
                        }

                        //Verifica se o cliente possui limite de credito
                        if (financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao)) {
                            // The credit dialog shows unless the permission hides it. A permission
                            // that forbids adding returns before the save, grouping and send steps
                            // below.
                            if (permisao == null || !permisao.getNaoExibirDialogLimiteCredito()) {
                                financeiro.dialogLimiteCredito(carrinhoCompras, itemPedido, quantidadeItemPedidoView, quantidadeAnterior);
                            }
                            if (permisao != null && permisao.getNaoPermitirAdicionarItem()) {
                                return;
                            }
                        }

                    } else {
                        quantidadeItemPedidoView.setText(produto.getEstoque());
                        DialogEstoqueInsuficiente dialogEstoqueInsuficiente = new DialogEstoqueInsuficiente(activity, produto);
                        dialogEstoqueInsuficiente.create();
                        exibirToast = false;
                        if (quantidadeAnterior == 0) {
                            if (itemPedido != null) {
                                removerItemCarrinho(itemPedido);
                            }
                            return;
                        }
                        itemPedido.setQuantidade(Integer.valueOf(produto.getEstoque()));
                    }
                } else {

                    alert("Só é possível inserir quantidade múltipla de ".concat(produto.getMultiplo_venda()).concat(" para este produto!"));
                    quantidadeItemPedidoView.setText("0");

                    exibirToast = false;
                }


                // The minus button is disabled once the item's quantity reaches 0 or less.
                if (itemPedido != null && itemPedido.getQuantidade() <= 0) {
                    aplicarEstiloDesabilitado(removerItemCarrinhoView);
                } else {
                    aplicarEstiloHabilitado(removerItemCarrinhoView);
                }


                if (itemPedido != null) {
                    // Grouping totals are updated from the previous quantity so that the group sum
                    // follows the change.
                    adcionarQuantidadeAgrupamento(itemPedido, quantidadeAnterior);
                }


                // The discount text is kept from before the recalculation, so that a percent
                // discount appearing or changing can be detected afterwards.
                String valorDesconto = precoDescontoProdutoTextView.getText().toString();

                if (itemPedido != null) {
                    calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedido, precoTotalItemProdutoTextView, precoDescontoProdutoTextView);
                }

                // Compares the values after "De: R$ " and "Por: R$ ". Example: "De: R$ 10,00" and
                // "Por: R$ 10,00" both give "10,00", so the base price is hidden and the label
                // becomes "Preço: ".
                if (precoBaseProdutoTextView.getText().toString().substring(7).equals(precoDescontoProdutoTextView.getText().toString().substring(8))){
                    precoBaseProdutoTextView.setVisibility(View.GONE);
                    precoDescontoProdutoTextView.setText(precoDescontoProdutoTextView.getText().toString().replace("Por:", "Preço: "));
                }

                // A percent discount that appears, or whose text changes, can affect other rows,
                // so all rows are re-rendered.
                if (!valorDesconto.contains("%") && precoDescontoProdutoTextView.getText().toString().contains("%")){
                    reloadLocal();
                }else if (valorDesconto.contains("%") && !valorDesconto.equals(precoDescontoProdutoTextView.getText().toString())){
                    reloadLocal();
                }

                try {
                    if (itemPedido != null) {
                        // Marks the item changed for sendLog, saves it, flags the screen state and
                        // restarts the one-second send timer.
                        itemPedido.setAlterado(Boolean.TRUE);
                        itemPedido.save();
                        appContext.refresh();
                        appContext.setControleTela(true);

                        enviarItemHandler.removeCallbacks(enviarItemRunnable);
                        enviarItemHandler.postDelayed(enviarItemRunnable, 1000);
                    }
                    if(produto.getAtivador_campanha().equals("S") || !produto.getDesconto_maximo().equals("0")
                            || produto.getIndicadorEscalonado())
                    {
                        // Campaign, discount or tiered products also flag the opportunity screen,
                        // so it knows the cart changed.
                        appContext.setControleTelaOportunidade(true);
                    }
                    appContext.save(false);
                    // Ends the edit begun by iniciarEdicaoItemPedido; it runs even when no item
                    // was created.
                    carrinhoCompras.finalizarEdicaoItemPedido(itemPedido);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Campaign progress: "Q" subtracts one multiple of units, "V" subtracts
                // valorItemUnitario rounded to 2 decimals. Example for "Q": remaining 12 with
                // multiple 6 gives 6 and the toast "Faltam 6 UN para atingir a oferta.".
                if (campanhaCodigo != null && !campanhaCodigo.equals("") && exibirToast) {
                    if (tipoCampanha.equals("Q")) {
                        quantidadeEssencialAtual -= Integer.parseInt(produto.getMultiplo_venda());
                    } else if (tipoCampanha.equals("V")) {
                        quantidadeEssencialAtual -= valorItemUnitario;
                        quantidadeEssencialAtual = Financier.round2d(quantidadeEssencialAtual);
                    }

                    String mensagemFalta = "";
                    // Past the target on a value campaign, each campaign product's cart value is
                    // compared with the overshoot, and "Oferta atingida!" shows as soon as one
                    // value is larger than it.
                    if (tipoCampanha.equals("V") && quantidadeEssencialAtual < 0) {
                        Log.d(LOG, "--- campanha V e valor atual < 0");
                        double valorAtual = quantidadeEssencialAtual * -1;
                        double valorItemPedidoAtual = 0;
                        for (String codigoProdutos : listaProdutos) {
                            codigoProdutos = codigoProdutos.replace("\"", "");
                            Produto produtoItem = Produto.get("codigo = ? and tipo = ?", codigoProdutos, "pravoce");
                            ItemPedido item = getItemPedidoCarrinho(produtoItem);
                            if (item != null) {
                                valorItemPedidoAtual = valorAtualizadoItemPedido(item);
                            }
                            if (valorAtual < valorItemPedidoAtual) {
                                mensagemFalta = "Oferta atingida!";
                                break;
                            }
                        }
                    } else if (quantidadeEssencialAtual == 0) {
                        mensagemFalta = "Oferta atingida!";
                    } else if (quantidadeEssencialAtual > 0) {
                        if (tipoCampanha.equals("Q")) {
                            if (quantidadeEssencialAtual == 1) {
                                mensagemFalta = "Falta ".concat(String.format(new Locale("pt", "PT"), "%.0f", quantidadeEssencialAtual).concat(" UN para atingir a oferta."));
                            } else {
                                mensagemFalta = "Faltam ".concat(String.format(new Locale("pt", "PT"), "%.0f", quantidadeEssencialAtual).concat(" UN para atingir a oferta."));
                            }
                        } else {
                            if (quantidadeEssencialAtual == 1) {
                                mensagemFalta = "Falta R$ ".concat(String.valueOf(quantidadeEssencialAtual).concat(" para atingir a oferta."));
                            } else {
                                mensagemFalta = "Faltam R$ ".concat(String.valueOf(quantidadeEssencialAtual).concat(" para atingir a oferta."));
                            }
                        }
                    }

                    // Campaign type "X" shows no progress message.
                    if (tipoCampanha.equals("X")){
                        mensagemFalta = "";
                    }

                    if (!mensagemFalta.equals("")) {
                        final Toast toast = Toast.makeText(activity, mensagemFalta, Toast.LENGTH_SHORT);
                        toast.show();

                        Handler handler = new Handler(Looper.getMainLooper());
                        // The toast is cancelled after one second, which is shorter than
                        // LENGTH_SHORT, so quick taps do not queue messages.
                        handler.postDelayed(toast::cancel, 1000);
                    }
                }

                // Storing the new total keeps carregarBarraFiltros from reloading for this
                // screen's own change.
                totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();
                // The product is read again from the database so that the current suggestion flag
                // decides whether the suggestion dialog opens.
                Produto p = Produto.get("codigo = ? and tipo = ?", produto.getCodigo(),"pravoce");
                boolean exibirSugestao =  p.getSugestao();

                if (exibirSugestao){
                    addItem = true;
                    dialogSugestaoProduto.create(activity, produto.getCodigo(), "pravoce");
                }
            });

            // Minus button: lowers the quantity by one multiple, removes the item at 0 or below,
            // then saves, restarts the send timer and updates the campaign progress and credit
            // permissions.
            removerItemCarrinhoView.setOnClickListener(v -> {
                if(carrinhoCompras.getPedido().getCondicaoPagamento_codigo().equals("PADRAO")){
                    alert("Selecione uma condição de pagamento válida!");
                    return;
                }

                ItemPedido itemPedido = getItemPedidoCarrinho(produto);
                String valorDesconto;
                Integer quantidadeAnterior = 0;
                Integer quantidadeNova;

                //Salvar quantidade anterior itemPedido
                if (!quantidadeItemPedidoView.getText().toString().isEmpty()) {
                    // As with the plus button, the field text takes priority over the stored
                    // quantity.
                    quantidadeAnterior = Integer.valueOf(quantidadeItemPedidoView.getText().toString());
                } else if (itemPedido != null) {
                    quantidadeAnterior = itemPedido.getQuantidade();
                }

                // Products not in the cart have nothing to lower, so the tap is ignored.
                if (itemPedido == null) return;

                // Example: 12 with multiple 6 gives 6. A value of 0 or less removes the item from
                // the cart.
                quantidadeNova = quantidadeAnterior - Integer.parseInt(produto.getMultiplo_venda());
                String numeroQuantidadeDePedido = String.valueOf(quantidadeNova);
                quantidadeItemPedidoView.setText(numeroQuantidadeDePedido);


                iniciarEdicaoItemPedido(itemPedido);
                itemPedido.setQuantidade(quantidadeNova);

                if (itemPedido.getQuantidade() <= 0) {
                    aplicarEstiloDesabilitado(removerItemCarrinhoView);
                    removerItemCarrinho(itemPedido);
                } else
                    aplicarEstiloHabilitado(removerItemCarrinhoView);

                // Grouping totals are reduced using the quantity the item had before this tap.
                removerQuantidadeAgrupamento(itemPedido, quantidadeAnterior);

                valorDesconto = precoDescontoProdutoTextView.getText().toString();

                calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedido, precoTotalItemProdutoTextView, precoDescontoProdutoTextView);

                if (precoBaseProdutoTextView.getText().toString().substring(7).equals(precoDescontoProdutoTextView.getText().toString().substring(8))){
                    precoBaseProdutoTextView.setVisibility(View.GONE);
                    precoDescontoProdutoTextView.setText(precoDescontoProdutoTextView.getText().toString().replace("Por:", "Preço: "));
                }

                // Unlike the plus button, a reload happens here only when the previous text had a
                // percent discount.
                if (valorDesconto.contains("%") && !precoDescontoProdutoTextView.getText().toString().contains("%")){
                    reloadLocal();
                }else if (valorDesconto.contains("%") && !valorDesconto.equals(precoDescontoProdutoTextView.getText().toString())){
                    reloadLocal();
                }


                try {
                    itemPedido.setAlterado(Boolean.TRUE);
                    itemPedido.save();
                    appContext.refresh();
                    appContext.setControleTela(true);
                    if( produto.getAtivador_campanha().equals("S") || !produto.getDesconto_maximo().equals("0")
                            || produto.getIndicadorEscalonado())
                    {
                        appContext.setControleTelaOportunidade(true);
                    }
                    appContext.save(false);
                    carrinhoCompras.finalizarEdicaoItemPedido(itemPedido);

                    enviarItemHandler.removeCallbacks(enviarItemRunnable);
                    enviarItemHandler.postDelayed(enviarItemRunnable, 1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Campaign progress moves back up by the removed amount. Only a positive remainder
                // produces a toast.
                if (campanhaCodigo != null && !campanhaCodigo.equals("")){
                    Log.d(LOG, "--- DIMINUI QUANTIDADE");
                    if (tipoCampanha.equals("Q")){
                        quantidadeEssencialAtual += Integer.parseInt(produto.getMultiplo_venda());
                    }else if (tipoCampanha.equals("V")){
                        quantidadeEssencialAtual += valorItemUnitario;
                        quantidadeEssencialAtual = Financier.round2d(quantidadeEssencialAtual);
                    }

                    String mensagemFalta = "";
                    if (quantidadeEssencialAtual > 0){
                        if (tipoCampanha.equals("Q")) {
                            if(quantidadeEssencialAtual == 1){
                                mensagemFalta = "Falta ".concat(String.format(new Locale("pt", "PT"), "%.0f", quantidadeEssencialAtual).concat(" UN para atingir a oferta."));
                            } else {
                                mensagemFalta = "Faltam ".concat(String.format(new Locale("pt", "PT"), "%.0f", quantidadeEssencialAtual).concat(" UN para atingir a oferta."));
                            }
                        } else {
                            if (quantidadeEssencialAtual == 1){
                                mensagemFalta = "Falta R$ ".concat(String.valueOf(quantidadeEssencialAtual).concat(" para atingir a oferta."));
                            } else {
                                mensagemFalta = "Faltam R$ ".concat(String.valueOf(quantidadeEssencialAtual).concat(" para atingir a oferta."));
                            }
                        }
                    }

                    if (!mensagemFalta.equals("")){
                        Toast toast = Toast.makeText(activity, mensagemFalta, Toast.LENGTH_SHORT);
                        toast.show();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(toast::cancel, 1000);
                    }
                }

                // When the client has credit available again, both blocking flags are cleared and
                // saved, so later additions are no longer stopped. A Permisao row is created for
                // the first Cliente if none exists.
                if (!financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao)){
                    if(permisao == null){
                        permisao =  Permisao.get("clienteCodigo = ?", Cliente.getFirst().getCodigo());
                        if(permisao == null){
                            permisao = new Permisao();
                            permisao.setClienteCodigo(Cliente.getFirst().getCodigo());
                        }
                    }
                    permisao.setNaoExibirDialogLimiteCredito(false);
                    permisao.setNaoPermitirAdicionarItem(false);
                    permisao.save(false);
                }

                totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();

                // A removal cancels any pending suggestion; tiered-suggestion products also close
                // an open dialog.
                addItem = false;
                if (produto.getSugestao() ){
                    dialogSugestaoProduto.close();
                }

            });

            // Opens the full list screen for this product's list, by id and description, in
            // content_fragment on the back stack, and closes the suggestion dialog first.
            ListarTodos.setOnClickListener(view -> {

                ListarTodosPedidoFavoritoCollection listarTodosFavoritos = new ListarTodosPedidoFavoritoCollection();

                Bundle args = new Bundle();
                args.putInt("idLista", produto.getId_lista());
                args.putString("descricaoLista", produto.getDescricao_lista());
                listarTodosFavoritos.setArguments(args);

                if ((getFragmentManager())!= null){
                    FragmentTransaction transaction = (getFragmentManager()).beginTransaction();
                    transaction.replace(R.id.content_fragment, listarTodosFavoritos, "ListarTodosPedidoFavoritoCollection");
                    transaction.addToBackStack("ListarTodosPedidoFavoritoCollection");
                    dialogSugestaoProduto.close();
                    transaction.commit();
                }
            });

            btnAviseme.setOnClickListener(view -> btnAvisimeTask(produto, btnAviseme));

            // Same 7/8-character value comparison as in the handlers, applied once when the card
            // is bound.
            if(precoBaseProdutoTextView.getText().toString().substring(7, precoBaseProdutoTextView.getText().toString().length()).equals(precoDescontoProdutoTextView.getText().toString().substring(8, precoDescontoProdutoTextView.getText().toString().length()))){
                precoBaseProdutoTextView.setVisibility(View.GONE);
                precoDescontoProdutoTextView.setText(precoDescontoProdutoTextView.getText().toString().replace("Por:", "Preço: "));
            }

            // Out of stock replaces the price text with the expected restock text and uses a
            // different color resource from in-stock rows.
            if (cursor.getString(10).equals("0")) {
                precoDescontoProdutoTextView.setText(produto.getPrevisaoEstoque());
                precoDescontoProdutoTextView.setTextColor(getResources().getColor(R.color.cliente_com_titulos_atrasados));
            } else {
                precoDescontoProdutoTextView.setTextColor(getResources().getColor(R.color.cliente_com_pedido_positivado));
            }

            if (produto.getFavorito()) {
                ((ImageView) holder.itemView.findViewById(R.id.id_img_favoritar)).setImageResource(R.drawable.ic_favoritado);
            } else {
                ((ImageView) holder.itemView.findViewById(R.id.id_img_favoritar)).setImageResource(R.drawable.ic_action_favoritar);
            }

            // Adiciona um ClickListener para tornar o registro como favorito
            holder.itemView.findViewById(R.id.id_img_favoritar).setOnClickListener(v -> {
                    // Toggles the favorite state through the inherited favoritar, which receives
                    // the card view.
                    favoritar(produto, holder.itemView);
            });

        }

        // Elapsed render time in nanoseconds, logged for each bound row.
        long MethodeDuration = System.nanoTime() - startTime;
        Log.d("## PravoceCollection", "onItemRendering = " + MethodeDuration);
    }

    @Override
    public void onItemViewDattachFromWindow(CollectionItemHolder holder) {
    }

    /**
     * Returns the quantity field's focus listener. Gaining focus remembers the field and shows the
     * stored quantity, or an empty field, for editing. Losing focus parses the text, or uses the
     * stored quantity when the text is empty, and applies it through addItemPedido. The campaign
     * toast shows when that call reports a campaign change.
     */
    private View.OnFocusChangeListener verificaSeValorDigitadoEhValidoESalvaItem(final int multiplo, final EditText quantidadeItem,
                                                                                 final Produto produto, final TextView precoTotalTextView,
                                                                                 final TextView precoDescontoProdutoTextView, final TextView precoBase,
                                                                                 final ImageView removerItemCarrinhoView) {

        return new View.OnFocusChangeListener() {
            // Looked up again on every focus change, so the listener follows item creation and
            // removal made by other handlers.
            ItemPedido itemPedido;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                itemPedido = getItemPedidoCarrinho(produto);


                if (hasFocus) {
                    currentEditTextFocus = (EditText) v;
                    if (itemPedido != null) {
                        String quantidade = itemPedido.getQuantidade().toString();
                        quantidadeItem.setText(quantidade);
                    } else {
                        quantidadeItem.setText("");
                    }
                }

                if (!hasFocus) {
                    int quantidadeDePedida;

                    Integer quantidadeAnterior = 0;
                    boolean exibirToast = false;
                    // An empty field for a product not in the cart just goes back to "0" without
                    // creating anything.
                    if (quantidadeItem.getText().toString().isEmpty() && itemPedido == null) {
                        quantidadeItem.setText("0");
                        return;
                    } else {

                        if (!quantidadeItem.getText().toString().isEmpty()) {
                            quantidadeDePedida = Integer.parseInt(quantidadeItem.getText().toString());
                        } else {
                            quantidadeDePedida = itemPedido.getQuantidade();
                        }

                        // The returned flag is true only when addItemPedido changed campaign
                        // progress, and it gates the toast below.
                        exibirToast = addItemPedido(quantidadeDePedida, multiplo, itemPedido, quantidadeItem, quantidadeAnterior,
                                produto, precoTotalTextView, precoDescontoProdutoTextView, precoBase, removerItemCarrinhoView, exibirToast);


                        if (exibirToast) {
                            //Tratamento de Toast
                            String mensagemFalta = "";
                            // Same message rules as the plus button: an overshoot check for value
                            // campaigns, "Oferta atingida!" at exactly 0, and "Falta"/"Faltam"
                            // when positive.
                            if (tipoCampanha.equals("V") && quantidadeEssencialAtual < 0) {
                                Log.d(LOG, "--- campanha V e valor atual < 0");
                                double valorAtual = quantidadeEssencialAtual * -1;
                                double valorItemPedidoAtual = 0;
                                for (String codigoProdutos : listaProdutos) {
                                    codigoProdutos = codigoProdutos.replace("\"", "");
                                    Produto produtoItem = Produto.get("codigo = ? and tipo = ?", codigoProdutos, "pravoce");
                                    ItemPedido item = getItemPedidoCarrinho(produtoItem);
                                    if (item != null) {
                                        valorItemPedidoAtual = valorAtualizadoItemPedido(item);
                                    }
                                    if (valorAtual < valorItemPedidoAtual) {
                                        mensagemFalta = "Oferta atingida!";
                                        break;
                                    }
                                }
                            } else if (quantidadeEssencialAtual == 0) {
                                mensagemFalta = "Oferta atingida!";
                            } else if (quantidadeEssencialAtual > 0) {
                                if (tipoCampanha.equals("Q")) {
                                    if (quantidadeEssencialAtual == 1) {
                                        mensagemFalta = "Falta ".concat(String.format(new Locale("pt", "PT"), "%.0f", quantidadeEssencialAtual).concat(" UN para atingir a oferta."));
                                    } else {
                                        mensagemFalta = "Faltam ".concat(String.format(new Locale("pt", "PT"), "%.0f", quantidadeEssencialAtual).concat(" UN para atingir a oferta."));
                                    }
                                } else {
                                    if (quantidadeEssencialAtual == 1) {
                                        mensagemFalta = "Falta R$ ".concat(String.valueOf(quantidadeEssencialAtual).concat(" para atingir a oferta."));
                                    } else {
                                        mensagemFalta = "Faltam R$ ".concat(String.valueOf(quantidadeEssencialAtual).concat(" para atingir a oferta."));
                                    }
                                }
                            }

                            if (tipoCampanha.equals("X")) {
                                mensagemFalta = "";
                            }

                            if (!mensagemFalta.equals("")) {
                                Toast toast = Toast.makeText(activity, mensagemFalta, Toast.LENGTH_SHORT);
                                toast.show();

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(toast::cancel, 1000);
                            }
                        }
                    }
                }
                // Updated on gaining and losing focus alike, so carregarBarraFiltros sees this
                // screen's own total.
                totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();
            }
        };
    }

    /**
     * Applies a typed quantity and returns whether the campaign toast should show. A nonzero
     * multiple is checked against the item limit, payment condition, stock and credit, then saved
     * and sent. A nonzero non-multiple opens DialogMultiploVenda and re-applies the field on
     * dismiss. Zero removes an existing item. The passed quantidadeAnterior is replaced by the
     * stored quantity in the multiple branch.
     */
    private boolean addItemPedido(int quantidadeDePedida, int multiplo, ItemPedido itemPedido, EditText quantidadeItem,  Integer quantidadeAnterior, Produto produto, TextView precoTotalTextView, TextView precoDescontoProdutoTextView, TextView precoBase, ImageView removerItemCarrinhoView, boolean exibirToast) {
        String numeroQuantidadeDePedido;
        Integer quantidadeLimite;
        boolean salvar;

        salvar = true;

        // Zero goes to the removal branch further down. Any other value must be a multiple of the
        // sale unit to be saved directly.
        if (quantidadeDePedida != 0) {
            if (isMultiple(quantidadeDePedida, multiplo)) {

                // The item-count limit is checked only when the quantity grows, so lowering an
                // item is never blocked by it.
                if (itemPedido == null ||  quantidadeDePedida > itemPedido.getQuantidade()) {
                    if (carrinhoCompras.getPedido().getQuantItemMaximo().equals(String.valueOf(ItemPedido.count("Pedido_codigo = ? and quantidade > 0", carrinhoCompras.getPedido().getCodigo()))) && (itemPedido == null || itemPedido.getQuantidade() == 0)) {
                        alert(R.string.messege_limite_itens_pedido);
                        quantidadeItem.setText("0");
                        return exibirToast;
                    }
                }
                if (carrinhoCompras.getPedido().getCondicaoPagamento_codigo().equals("PADRAO")) {
                    alert("Selecione uma condição de pagamento válida!");
                    quantidadeItem.setText("0");
                    return exibirToast;
                }
                if (itemPedido == null) {
                    itemPedido = adicionarItemCarrinho(produto);
                    // A null result from adicionarItemCarrinho means the product could not be
                    // added; the field is reset and nothing else happens.
                    if (itemPedido == null) {
                        quantidadeItem.setText("0");
                        return exibirToast;
                    }
                }
                iniciarEdicaoItemPedido(itemPedido);
                quantidadeAnterior = itemPedido.getQuantidade();

                // Retyping the stored quantity ends the edit without saving or sending anything.
                if (quantidadeAnterior == quantidadeDePedida) {
                    salvar = false;
                    finalizaEdicaoItemPedido(itemPedido);
                } else{
                    itemPedido.setQuantidade(quantidadeDePedida);
                    // Only an increase arms the suggestion shown after a send.
                    addItem = quantidadeDePedida > quantidadeAnterior;
                }

                if (salvar) {
                    // Example: stock "10" and typed 12 keep the previous quantity and open the
                    // stock dialog. If the previous quantity was 0, the item just created is
                    // removed.
                    quantidadeLimite = Integer.valueOf(produto.getEstoque());
                    //Verifica estoque do produto
                    if (quantidadeDePedida <= quantidadeLimite) {
                        numeroQuantidadeDePedido = String.valueOf(quantidadeDePedida);
                        quantidadeItem.setText(numeroQuantidadeDePedido);
                        itemPedido.setQuantidade(quantidadeDePedida);

                        // Same credit rule as the plus button: a forbidding permission returns
                        // before the save and send below.
                        if (financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao)) {
                            if (permisao == null || !permisao.getNaoExibirDialogLimiteCredito()) {
                                financeiro.dialogLimiteCredito(carrinhoCompras, itemPedido, quantidadeItem, quantidadeAnterior);
                            }
                            if (permisao != null && permisao.getNaoPermitirAdicionarItem()) {
                                return exibirToast;
                            }
                        }
                    } else {
                        quantidadeItem.setText(String.valueOf(quantidadeAnterior));
                        DialogEstoqueInsuficiente dialogEstoqueInsuficiente = new DialogEstoqueInsuficiente(activity, produto);
                        dialogEstoqueInsuficiente.create();

                        if (quantidadeAnterior == 0) {
                            removerItemCarrinho(itemPedido);
                            return exibirToast;
                        }
                        itemPedido.setQuantidade(quantidadeAnterior);
                    }

                    //Tratar Agrupamentos
                    finalizaEdicaoItemPedido(itemPedido);
                    // Campaign adjustment uses dif = previous − new. Example for "Q": previous 6
                    // and new 18 give dif −12, so 12 fewer units are missing. For "V", dif is
                    // multiplied by the item's current unit value and rounded to 2 decimals.
                    if (campanhaCodigo != null && !campanhaCodigo.equals("")) {
                        if (itemPedido.getQuantidade() >= quantidadeAnterior) {
                            adcionarQuantidadeAgrupamento(itemPedido, quantidadeAnterior);
                        } else {
                            removerQuantidadeAgrupamento(itemPedido, quantidadeAnterior);
                        }

                        double dif = Double.parseDouble(String.valueOf(quantidadeAnterior)) - Double.parseDouble(String.valueOf(itemPedido.getQuantidade()));
                        valorItemUnitario = valorAtualizadoItemPedido(itemPedido);

                        Log.d(LOG, "--- altera qtd essencial ");
                        if (tipoCampanha.equals("Q")) {
                            quantidadeEssencialAtual += dif;
                        } else if (tipoCampanha.equals("V")) {
                            quantidadeEssencialAtual += (valorItemUnitario * (dif));
                            quantidadeEssencialAtual = Financier.round2d(quantidadeEssencialAtual);
                        }
                        exibirToast = true; //CAMPANHA
                    }
                    // Recomputes the line total and price text, then applies the same
                    // 7/8-character equal-price check.
                    calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedido, precoTotalTextView, precoDescontoProdutoTextView);

                    if (precoBase.getText().toString().substring(7).equals(precoDescontoProdutoTextView.getText().toString().substring(8))) {
                        precoBase.setVisibility(View.GONE);
                        precoDescontoProdutoTextView.setText(precoDescontoProdutoTextView.getText().toString().replace("Por:", "Preço: "));
                    }

                    aplicarEstiloHabilitado(removerItemCarrinhoView);

                    // Saves, flags the screen, flags the opportunity screen for campaign, discount
                    // or tiered products, and restarts the send timer.
                    itemPedido.setAlterado(true);
                    itemPedido.save(false);
                    appContext.refresh();
                    appContext.setControleTela(true);

                    if (produto.getAtivador_campanha().equals("S") || !produto.getDesconto_maximo().equals("0")
                            || produto.getIndicadorEscalonado()) {
                        appContext.setControleTelaOportunidade(true);
                    }
                    appContext.save(false);
                    enviarItemHandler.removeCallbacks(enviarItemRunnable);
                    enviarItemHandler.postDelayed(enviarItemRunnable, 1000);

                    // A suggestion product opens its dialog when the quantity grew and closes it
                    // when the quantity shrank.
                    if (produto.getSugestao()) {
                        if(quantidadeAnterior < quantidadeDePedida){
                            dialogSugestaoProduto.create(activity, produto.getCodigo(), "pravoce");
                        } else {
                            dialogSugestaoProduto.close();
                        }
                    }
                }
            } else if (itemPedido != null) {

                // Non-multiple for an existing item. The dialog gets the field, the multiple and
                // the stock, and on dismiss the method runs again with whatever the field then
                // holds. The recursive call's return value is discarded.
                final ItemPedido finalItemPedido = itemPedido;
                final Integer finalQuantidadeAnterior = quantidadeAnterior;
                final boolean finalExibirToast = exibirToast;

                DialogMultiploVenda dialogMultiploVenda = new DialogMultiploVenda();
                dialogMultiploVenda.setOnDismiss(dialogInterface -> {
                    addItemPedido(Integer.parseInt(quantidadeItem.getText().toString()), multiplo, finalItemPedido, quantidadeItem, finalQuantidadeAnterior,
                            produto, precoTotalTextView, precoDescontoProdutoTextView, precoBase, removerItemCarrinhoView, finalExibirToast);

                    enviarItemHandler.removeCallbacks(enviarItemRunnable);
                    enviarItemHandler.postDelayed(enviarItemRunnable, 1000);

                    if (produto.getSugestao()) {
                        if(finalQuantidadeAnterior < quantidadeDePedida){
                            dialogSugestaoProduto.create(activity, produto.getCodigo(), "pravoce");
                        } else {
                            dialogSugestaoProduto.close();
                        }
                    }
                });

                dialogMultiploVenda.create(activity, quantidadeItem, multiplo, Integer.parseInt(produto.getEstoque()));
            } else {

                // Same dialog path for a product not yet in the cart; the recursive call receives
                // a null item and so goes through creation.
                final ItemPedido finalItemPedido = null;
                final Integer finalQuantidadeAnterior = quantidadeAnterior;
                final boolean finalExibirToast = exibirToast;

                DialogMultiploVenda dialogMultiploVenda = new DialogMultiploVenda();
                dialogMultiploVenda.setOnDismiss(dialogInterface -> {
                    addItemPedido(Integer.parseInt(quantidadeItem.getText().toString()), multiplo, finalItemPedido, quantidadeItem, finalQuantidadeAnterior,
                            produto, precoTotalTextView, precoDescontoProdutoTextView, precoBase, removerItemCarrinhoView, finalExibirToast);

                    enviarItemHandler.removeCallbacks(enviarItemRunnable);
                    enviarItemHandler.postDelayed(enviarItemRunnable, 1000);

                    if (produto.getSugestao()) {
                        if(finalQuantidadeAnterior < quantidadeDePedida){
                            dialogSugestaoProduto.create(activity, produto.getCodigo(), "pravoce");
                        } else {
                            dialogSugestaoProduto.close();
                        }
                    }
                });

                dialogMultiploVenda.create(activity,quantidadeItem,multiplo,Integer.parseInt(produto.getEstoque()));
                aplicarEstiloDesabilitado(removerItemCarrinhoView);
            }
        } else if (itemPedido != null) {
            // Setting an existing item to zero gives back its whole stored quantity to campaign
            // progress. Example for "Q": 12 units removed add 12 to the remaining amount.
            if (campanhaCodigo != null && !campanhaCodigo.equals("")) {
                double dif = Double.parseDouble(itemPedido.getQuantidade().toString()) - Double.parseDouble(String.valueOf(quantidadeDePedida));
                valorItemUnitario = valorAtualizadoItemPedido(itemPedido);

                if (quantidadeDePedida != itemPedido.getQuantidade()) {
                    Log.d(LOG, "--- altera qtd essencial ");
                    if (tipoCampanha.equals("Q")) {
                        quantidadeEssencialAtual += dif;
                    } else if (tipoCampanha.equals("V")) {
                        quantidadeEssencialAtual += (valorItemUnitario * (dif));
                        quantidadeEssencialAtual = Financier.round2d(quantidadeEssencialAtual);
                    }
                    exibirToast = true;
                }
            }
            //Tratar zerar quantidade
            quantidadeItem.setText("0");
            // The removed quantity is read before removerItemCarrinho, so the grouping total drops
            // by exactly what the item held.
            precoTotalTextView.setText(R.string.valor_zero);
            Integer quantidadeRemovida = itemPedido.getQuantidade();
            removerItemCarrinho(itemPedido);
            removerQuantidadeAgrupamento(itemPedido, quantidadeRemovida);
            aplicarEstiloDesabilitado(removerItemCarrinhoView);

            finalizaEdicaoItemPedido(itemPedido);
            appContext.refresh();
            // Unlike the save path, this branch clears the controleTela flag.
            appContext.setControleTela(false);

            if( produto.getAtivador_campanha().equals("S") || !produto.getDesconto_maximo().equals("0")
                    || produto.getIndicadorEscalonado())
            {
                appContext.setControleTelaOportunidade(true);
            }
            appContext.save(false);

            enviarItemHandler.removeCallbacks(enviarItemRunnable);
            enviarItemHandler.postDelayed(enviarItemRunnable, 1000);

            // Here quantidadeAnterior is the caller's value (0 from the focus listener) and
            // quantidadeDePedida is 0, so 0 < 0 is false and the dialog is closed.
            if (produto.getSugestao()) {
                if(quantidadeAnterior < quantidadeDePedida){
                    dialogSugestaoProduto.create(activity, produto.getCodigo(), "pravoce");
                } else {
                    dialogSugestaoProduto.close();
                }
            }
        } else {
            // Zero typed for a product not in the cart only resets the field.
            quantidadeItem.setText("0");
            aplicarEstiloDesabilitado(removerItemCarrinhoView);
        }


        return exibirToast;
    }



    /**
     * Reports the failure and offers retry or the menu. loadingColection keeps a second failure
     * from stacking another report and dialog until retry is chosen.
     */
    @Override
    protected void onLoadCollectionException(Exception e) {
        super.onLoadCollectionException(e);
        if(!loadingColection){
            loadingColection = true;
            Bundle args = new Bundle();
            args.putString("class", "PedidoPravoceCollection");
            args.putString("method", "onLoadCollectionException");
            args.putString("messege", e.getMessage());
            new ReportError().send(activity, args);

            // Retry clears the guard and reloads; the other button sends the user to menu entry 3.
            confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> {
                loadingColection = false;
                reloadCollection();
            }, (dialog, which) -> {
                ((MainActivityMenu) activity).gotoMenu(3);
            });

        }
    }

    /**
     * Entity-load failures are reported and offer retry or menu 3 each time they happen, without
     * the guard used for collection failures.
     */
    @Override
    public void onEntityLoadError(Class[] c, Exception e) {
        super.onEntityLoadError(c, e);
        Bundle args = new Bundle();
        args.putString("class", "PedidoPravoceCollection");
        args.putString("method", "onEntityLoadError");
        args.putString("messege", e.getMessage());
        new ReportError().send(activity, args);
        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> {
            reloadCollection();

        }, (dialog, which) -> {
            ((MainActivityMenu) activity).gotoMenu(3);
        });
    }

    /**
     * Reacts to app events only while the activity title is "Pra você" and the event has a source.
     * AFTER_LOAD_PRODUTOFAVORITO empties produtoList so the next render reloads it. RELOAD_LOCAL
     * updates one product's notify flag and re-renders. VOICE_RESULT fills the search bar. A
     * closed keyboard commits the focused quantity. FAVORITO_STATUS reloads everything.
     */
    @Override
    public void handleEvent(AppEvent event, Bundle args, Object... extra) {
        super.handleEvent(event, args, extra);

        if(activity.getTitle().toString().equals("Pra você") && event.getSource() != null) {
            if(activity.getTitle().toString().equals("Pra você") && (event.getSource().equals(EventDescription.AFTER_LOAD_PRODUTOFAVORITO))){
                produtoList.clear();
            } else if (activity.getTitle().toString().equals("Pra você") && event.getSource().equals(EventDescription.RELOAD_LOCAL)) {

                // Every produtoList entry with the event's product code gets the new notify flag
                // before the rows are re-rendered.
                String produtoID = args.getString("produtoID");
                for (int i = 0; i < produtoList.size(); i++) {
                    if (produtoList.get(i).getCodigo().equals(produtoID)) {
                        produtoList.get(i).setAvisame(args.getBoolean("aviseme"));
                    }
                }
                reloadLocal();
            } else if (event.getSource().equals(EventDescription.VOICE_RESULT) ) {

                if (args.containsKey("voiceResult")) {
                    ArrayList<String> matches = args.getStringArrayList("voiceResult");

                    if (matches != null) {
                        // The first recognition result is written into the search bar; the text
                        // watcher then decides whether to schedule a search.
                        String texto = matches.get(0);
                        searchBar.setText(texto);
                    }
                }
            }else if (event.getSource().equals(EventDescription.KEYBOARD_STATUS)) {
                if (args.containsKey("isOpen")) {
                    boolean keyboardStatus = args.getBoolean("isOpen");
                    if (!keyboardStatus) {
                        // Clearing focus fires the quantity listener's focus-loss path, which
                        // saves the typed value.
                        if (currentEditTextFocus != null) {
                            currentEditTextFocus.clearFocus();
                            currentEditTextFocus = null;
                        }
                    }
                }
            }else if (event.getSource().equals(EventDescription.FAVORITO_STATUS) ) {
                reloadCollection();
            }
        } else {
            Log.d("Tela", activity.getTitle().toString());
        }
    }

    /**
     * With one argument, produtoList becomes the products of that list description; with none, all
     * products of this tipo. Either way the rows are then re-rendered.
     */
    private void updateProductList(String... selectionArgs) {
        if (selectionArgs.length > 0) {
            produtoList.clear();
            produtoList.addAll(Produto.list("descricao_lista = ? and tipo = ? ", new Object[]{selectionArgs[0], tipo}));
        } else {
            produtoList.clear();
            produtoList.addAll(Produto.list("tipo = ? ", new Object[]{tipo}));
        }
        reloadLocal();

    }

    /**
     * Asks the server whether the user may sell. On failure the error is reported and a retry
     * dialog is shown, whose second button runs unchain only for runtime, timeout and host errors.
     * A false status shows the server's info text, logs out in the background and restarts at the
     * login screen.
     */
    private void verificarUsuarioBloqueado() {
        // One-element array so the background callback can hand its result to the UI callback.
        final DataNode[] dataNode = new DataNode[1];
        runAsync(false, new AsyncRunnable() {
            @Override
            public void onBackground(final ProgressDialog dialog) throws Exception {
                // authHandler must have been set through setAuthHandler before this runs.
                dataNode[0] = authHandler.verificarUsuarioVenda();

            }

            @Override
            public void onUiThread(Exception backgroundException) {
                if (backgroundException != null) {
                    Bundle args = new Bundle();
                    args.putString("class", "PedidoPravoceCollection");
                    args.putString("method", "verificarUsuarioBloqueado");
                    args.putString("messege", backgroundException.getMessage());
                    new ReportError().send(activity, args);

                    if (backgroundException instanceof RuntimeException || backgroundException instanceof TimeoutException || backgroundException instanceof SocketTimeoutException || backgroundException instanceof UnknownHostException) {
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> verificarUsuarioBloqueado(), (dialog, which) -> unchain()
                        );
                    } else {
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> verificarUsuarioBloqueado());
                    }
                } else if (!dataNode[0].getAttr("status").bool()) {

                    toast(dataNode[0].getAttr("info").str());
                    runAsync(false, new AsyncRunnable() {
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
        });
    }


    public void setAuthHandler(JSLAuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    private void updateListaFavoritos() {
        String lista = null;
        listaFavoritos.clear();
        listaFavoritos.add("Todos");
        produtoList.clear();
        produtoList.addAll(Produto.list("tipo = ?", new Object[]{tipo}));
        for (Produto produtos : produtoList) {
            if (produtos.getDescricao_lista() != null){
                lista = produtos.getDescricao_lista();
            }
            if (!listaFavoritos.contains(lista) && lista != null) {
                listaFavoritos.add(lista);
            }
        }
        // The filter bar, and with it the spinner, is rebuilt only while tab 2 is selected.
        if (((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition() == 2){
            carregarBarraFiltros();
        }
    }

    /**
     * Replaces content_fragment with PedidoProdutoCollection for the given subgroup, with an empty
     * "buscar" argument, and adds it to the back stack.
     */
    private void criaPedidoProdutoCollection(String subgrupoUID) {
        Bundle args = new Bundle();
        PedidoProdutoCollection pedidoProdutoCollection = new PedidoProdutoCollection();
        args.putString("subGrupoUID", subgrupoUID);
        args.putString("buscar", "");
        pedidoProdutoCollection.setArguments(args);

        if ((getFragmentManager())!= null){
            FragmentTransaction transaction = (getFragmentManager()).beginTransaction();
            transaction.replace(R.id.content_fragment, pedidoProdutoCollection, "PedidoProdutoCollection");
            transaction.addToBackStack("PedidoProdutoCollection");
            transaction.commit();
        }
    }

    /**
     * Sends the changed cart items in the background and then clears the controleTela flag. On
     * failure the error is reported and retry or menu 3 is offered. On success the grouping
     * totals, spinner list and rows are rebuilt, and the suggestion may open.
     */
    private void enviarPedidoTask() {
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
                    args.putString("class", "PedidoPravoceCollection");
                    args.putString("method", "enviarPedidoTask");
                    args.putString("messege", backgroundException.getMessage());
                    new ReportError().send(activity, args);

                    // Timeout, unknown-host and any runtime exception get the connection-failure
                    // text; other exceptions get the generic error text. Both offer the same
                    // retry.
                    if (backgroundException instanceof TimeoutException ||
                            backgroundException instanceof SocketTimeoutException ||
                            backgroundException instanceof UnknownHostException ||
                            backgroundException instanceof RuntimeException) {
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail,
                                (dialog, which) -> enviarPedidoTask(), (dialog, which) -> {
                                    ((MainActivityMenu) activity).gotoMenu(3);
                                }
                        );
                    } else {
                        confirm(R.string.error_generic_title, R.string.tentar_novamente,
                                (dialog, which) -> enviarPedidoTask(), (dialog, which) -> {
                                    ((MainActivityMenu) activity).gotoMenu(3);
                                }
                        );
                    }
                } else {

                    // Group totals are recomputed from the cart after the send, the same way
                    // onVisible does.
                    agrupamento.clear();
                    for (ItemPedido item: carrinhoCompras.getItensPedido()) {
                        if (!item.getAgrupamento().equals("")){
                            if (!agrupamento.containsKey(item.getAgrupamento())){
                                agrupamento.put(item.getAgrupamento(), item.getQuantidade());
                            } else {
                                agrupamento.put(item.getAgrupamento(),agrupamento.get(item.getAgrupamento()) + item.getQuantidade());
                            }
                        }
                    }
                    updateListaFavoritos();
                    if (currentItemSelected > 0 && currentItemSelected < listaFavoritos.size()) {
                        updateProductList(listaFavoritos.get(currentItemSelected));
                    } else {
                        reloadLocal();
                    }
                    exibirSugestao();
                }
            }
        });
    }


    /**
     * Opens the suggestion only when the last change was an increase, so a removal followed by a
     * send does not reopen it.
     */
    private void exibirSugestao() {
        if (addItem){
            dialogSugestaoProduto.start();
        }
    }


}
