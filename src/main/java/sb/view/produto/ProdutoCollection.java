/*
 * Shows a product list for one subgroup, or a free-text search over products, read from the local
 * Produto table and drawn through the BaseCollectionFragment hooks. The activity's filter
 * container holds a spinner (Destaque, Promoção, Com Estoque) and a layout-switch button, and the
 * activity's search view drives a text search. Typing more than two characters schedules a search
 * on a main-thread handler 600 ms after the last keystroke, and pressing Enter sends it at once.
 * Each row's text, tiered-price badge and image are bound in onItemRendering. The switch button
 * cycles the rows through list, two-column grid and full-screen card layouts.
 */
package sb.view.produto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.core.foundation.AppEvent;
import sb.core.foundation.SBApplication;
import sb.core.view.BaseCollectionFragment;
import sb.core.view.Filtro;
import sb.core.view.util.CollectionItemHolder;
import sb.custom.JSLEntityLoader;
import sb.enums.EventDescription;
import sb.enums.LayoutType;
import sb.model.Preco_escalonado;
import sb.model.Produto;
import sb.model.SubGrupo;
import sb.utils.FilterBar;
import sb.utils.ReportError;
import sb.view.custom.JSLSearchView;
import sb.view.dialogs.DialogDetalhesProduto;
import sb.view.dialogs.DialogVisualizadorProduto;
import sb.view.login.novocadastro.CadastroNovoUsuario;

public class ProdutoCollection extends BaseCollectionFragment {

    /**
     * The value is known at compile time, so it can be the case label in onOptionsItemSelected
     * that matches the search item added in onCreateOptionsMenu.
     */
    private final int menuItem_filter_id = 1;
    private Activity activity;
    private FilterBar filterBar;
    private JSLSearchView searchBar;
    /**
     * Becomes true once a text search has been sent, and only onInit sets it back to false. While
     * it is true, the spinner listener adds the "Produto.descricao = %0" term and passes the
     * current search text.
     */
    private boolean inSearchMod;
    /**
     * Debounced search task built in enableAutoSearch and posted through handler by the text
     * watcher. Both fields are assigned in onInit after the watcher is attached, and they are used
     * only when the text changes.
     */
    private Runnable runnable;
    private Handler handler ;
    /**
     * Icon for the layout the next press will switch to. Each aplicarLayout method sets it: list
     * shows the grid icon, grid shows the full-screen icon, and full screen shows the list icon.
     */
    private int switchLayoutIcon = R.drawable.ic_layout_grid;
    /**
     * Lets onItemRendering choose which image URL to load for a row.
     */
    private LayoutType layoutType;
    /**
     * Glide options shared by every row: a colour placeholder, an error drawable, and no memory or
     * disk cache, so images are never served from Glide's caches.
     */
    private RequestOptions myOptions;
    /**
     * Looked up from the "subGrupoUID" argument. Its codigo forms the "SubGrupo.codigo = %s" term
     * in the loader params and in both spinner filters.
     */
    private SubGrupo subGrupo;


    /**
     * The fragment has no attached Context at construction time, so the placeholder colour is read
     * through the application context.
     */
    public ProdutoCollection(){
        myOptions = new RequestOptions()
                .placeholder(new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(), R.color.colorContrast)))
                .error(R.drawable.ic_not_image)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }


    /**
     * Starts in the list layout with tiles and search mode off, then rebuilds the filter bar. With
     * a "buscar" argument, no entity-loader params are set and the search runs later in
     * afterCollectionLoaded. Otherwise the loader is limited to the subgroup and to tipo produto.
     * The handler and debounce task come next, then event registration, so voice results reach
     * handleEvent.
     */
    @Override
    protected void onInit(Bundle savedInstanceState) {

        SBApplication.injectDependencies(this);
        setCollectionType(CollectionType.TILES);
        setItemResLayout(R.layout.produto_lista_externa);
        layoutType = LayoutType.LIST;
        inSearchMod = false;

        // The container belongs to the activity, so it may still hold controls from an earlier
        // screen and is emptied first.
        RelativeLayout layout = activity.findViewById(R.id.filterbar_container);
        layout.removeAllViews();
        filterBar = new FilterBar(activity);
        carregarBarraFiltros();

        // subGrupo stays null when the fragment has no arguments.
        if(getArguments() != null) subGrupo = SubGrupo.get(getArguments().getString("subGrupoUID"));

        if(getArguments() != null && getArguments().containsKey("buscar")){
            searchBar = activity.findViewById(R.id.search_view);
            searchBar.setHint("Pesquisar Produto");
            activity.findViewById(R.id.filterbar_container).setVisibility(View.VISIBLE);
        }else{
            // For example, a subgroup whose codigo is 15 gives the condition "SubGrupo.codigo =
            // 15".
            setEntityLoaderParams(Produto.class, String.format("SubGrupo.codigo = %s", subGrupo.getCodigo()),"tipo = produto");
        }

        setShowAsyncDialog(true);
        // Bound to the main looper, so the debounced search runs on the UI thread, where it
        // touches views.
        handler = new Handler(Looper.getMainLooper());
        enableAutoSearch();
        SBApplication.registerEventListener(this);
        setHasOptionsMenu(true);

    }

    /**
     * Runs after each load. Once a search has been sent, it swaps the progress bar for the close
     * button. The empty-list message depends on a count over the whole Produto table with tipo
     * 'produto', not on the rows just loaded.
     */
    @Override
    protected void afterCollectionLoaded() {

        if(inSearchMod) {
            activity.findViewById(R.id.search_progress_bar).setVisibility(View.GONE);
            activity.findViewById(R.id.close).setVisibility(View.VISIBLE);
        }

        if(Produto.count("tipo = ?","produto") == 0){
            setMensagem_lista_vazia("Produto não encontrado");
            setMensagemListaVaziaVisible(true);
        }

        // Only on the first load after opening with "buscar". It searches with the current text,
        // or "" when the text is null, and removes the key so later loads skip this block. It then
        // rebuilds the filter bar. The async dialog is off only during the filtrarBusca call.
        if(getArguments() != null && getArguments().containsKey("buscar")) {
            setShowAsyncDialog(false);
            activity.findViewById(R.id.close).setVisibility(View.VISIBLE);
            getBarraFiltro().filtrarBusca(filterBar.criarFiltro("produto"),(searchBar.getText() != null ? searchBar.getText().toString() : "") );
            inSearchMod = true;
            getArguments().remove("buscar");
            setShowAsyncDialog(true);
            carregarBarraFiltros();
        }
    }

    /**
     * Builds the task but does not schedule it; only the text watcher posts it.
     */
    private void enableAutoSearch() {

        runnable = new Runnable() {
            @Override
            public void run() {

                // Drops any other pending post of this same task, so at most one search follows a
                // burst of typing.
                handler.removeCallbacks(this);

                // Blank or whitespace-only text sends nothing. Otherwise the spinner is replaced
                // with a new one after the search is sent.
                if(searchBar.getText() != null && !searchBar.getText().toString().trim().equals("")) {
                    Log.d("### word search : ", searchBar.getText().toString());

                    setShowAsyncDialog(false);
                    getBarraFiltro().filtrarBusca(filterBar.criarFiltro("produto"),searchBar.getText().toString());
                    if(filterBar != null){
                        List<String> lista = new ArrayList<>();
                        lista.add("Destaque");
                        lista.add("Promoção");
                        lista.add("Com Estoque");

                        filterBar.removeSpinnerFilter();
                        addSpinnerFilter(lista);
                    }
                    inSearchMod = true;
                    setShowAsyncDialog(true);
                }
            }
        };
    }

    @Override
    public int setLayoutCollection() {
        return R.layout.jsl_fragment_base_collection;
    }

    /**
     * Stores the host activity for the findViewById, dialog and intent calls throughout the class.
     */
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    /**
     * onCreateOptionsMenu adds the search item only when the title equals this exact string.
     */
    @Override
    public void onResume(){
        super.onResume();
        activity.setTitle("Produtos");
    }

    /**
     * The column order matters, because onItemRendering reads columns by index: 0 uid, 1 codigo, 2
     * codigo_barras and 4 descricao.
     */
    @Override
    protected String getSelect() {
        return "SELECT " +
                "uid, " +
                "codigo, " +
                "codigo_barras, " +
                "multiplo_venda, " +
                "descricao, " +
                "ocorrencia, " +
                "SubGrupo_codigo, " +
                "unidade, " +
                "urlImagem " +
                "FROM Produto as P where tipo = 'produto'";
    }

    /**
     * Empty, because each row is filled in code in onItemRendering.
     */
    @Override
    protected String getItemTemplate() {
        return "";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // On any other title, no search action is added to the menu.
        if (activity.getTitle().toString().equals("Produtos")){
            MenuItem item = menu.add(0, menuItem_filter_id, 0, R.string._search);
            item.setIcon(R.drawable.ic_search);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case menuItem_filter_id:

                // The same menu item toggles the search container: visible hides it, anything else
                // shows it.
                if (activity.findViewById(R.id.search_container).getVisibility() == View.VISIBLE){
                    hideSeachBar();
                }else{
                    showSeachBar();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onReady() {

    }

    /**
     * Focus and the keyboard are requested again 100 ms later on the main thread, after the
     * container has been made visible.
     */
    private void showSeachBar() {

        final FrameLayout searchContainer = activity.findViewById(R.id.search_container);
        searchContainer.setVisibility(View.VISIBLE);
        searchBar.requestFocus();

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showKeyboard();
            searchContainer.findViewById(R.id.search_view).requestFocus();
      },100);

    }

    /**
     * The keyboard is hidden at once, and the container is hidden 200 ms later.
     */
    private void hideSeachBar() {

        final FrameLayout searchContainer = activity.findViewById(R.id.search_container);
        hideKeyboardFrom(activity, searchBar);

        new Handler(Looper.getMainLooper()).postDelayed(() -> searchContainer.setVisibility(View.GONE),200);
    }

    private void hideKeyboardFrom(Context context, View view) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {

        InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null) {
            // toggleSoftInput switches the keyboard's current state rather than only opening it.
            inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Closes the search bar and stops events while the view is gone; onVisible registers the
     * listener again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideSeachBar();
        SBApplication.unregisterEventListener(this);
    }

    @Override
    public void onBackPressed(){
        if(getFragmentManager() != null) getFragmentManager().popBackStack();
    }

    /**
     * Clearing the text schedules no search, because the watcher needs more than two characters.
     */
    @Override
    public boolean afterOnbackPressed(){
        searchBar.setText("");
        return false;
    }

    /**
     * Called from onInit and again from afterCollectionLoaded. It rebuilds the spinner, the layout
     * button and the search listeners, and it clears the old text watchers first so repeated calls
     * do not stack them.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void carregarBarraFiltros() {

        RelativeLayout layout = activity.findViewById(R.id.filterbar_container);
        layout.removeAllViews();

        List<String> lista = new ArrayList<>();
        lista.add("Destaque");
        lista.add("Promoção");
        lista.add("Com Estoque");

        addSpinnerFilter(lista);

        addButtonSwitchLayout();
        searchBar = activity.findViewById(R.id.search_view);
        activity.findViewById(R.id.filterbar_container).setVisibility(View.VISIBLE);
        searchBar.clearTextChangedListeners();
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Each qualifying keystroke cancels the pending task and reposts it, so the search
                // runs 600 ms after the last change. For example, typing "para" quickly sends a
                // single search for "para", while "pa" sends nothing.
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

        searchBar.setHint("Pesquisar Produto");
        searchBar.setOnKeyListener((v, keyCode, event) -> {
            // Enter counts only on key-down, but the search key counts on any action. The event is
            // consumed in both cases, even when the text is blank.
            if ((event.getAction() == KeyEvent.ACTION_DOWN   &&
                    keyCode == KeyEvent.KEYCODE_ENTER) || keyCode == KeyEvent.KEYCODE_SEARCH) {
                if(searchBar.getText() != null && !searchBar.getText().toString().trim().equals("")) {
                    // Cancels the debounced task so the same text is not searched twice.
                    handler.removeCallbacks(runnable);

                    getBarraFiltro().filtrarBusca(filterBar.criarFiltro("produto"),searchBar.getText().toString());
                    if(filterBar != null){
                        filterBar.removeSpinnerFilter();
                        addSpinnerFilter(lista);
                    }
                    searchBar.hideKeyboard();
                    inSearchMod = true;
                }else
                    searchBar.hideKeyboard();

                return true;
            }
            return false;
        });

    }

    @Override
    public void onVisible(){
        super.onVisible();
        SBApplication.registerEventListener(this);
    }

    /**
     * The selected label maps to a filter value: "Destaque" to "filtro = 1", "Promoção" to "filtro
     * = 2" and "Com Estoque" to "filtro = 3". Any other label keeps "filtro = 1". The offset is
     * set to 0 before each filter is applied.
     */
    private void addSpinnerFilter(List<String> nomes) {

        filterBar.addSpinnerFilter(nomes,false, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String filterValue = "filtro = 1";
                if(parent.getSelectedItem().equals("Com Estoque")) filterValue = "filtro = 3";
                else if(parent.getSelectedItem().equals("Promoção")) filterValue = "filtro = 2";
                else if(parent.getSelectedItem().equals("Destaque")) filterValue = "filtro = 1";

                // In search mode the filter also carries the description term, and the current
                // search text is passed with it. Without search text, only the subgroup and type
                // terms are used.
                if(inSearchMod){

                    final Filtro filtro = getBarraFiltro().criarFiltro(
                            parent.getSelectedItem().toString(),
                            0,
                            " AND P.descricao <> ''",
                            new Class[] {Produto.class},
                            filterValue,
                            "Produto.descricao = %0",
                            String.format("SubGrupo.codigo = %s",subGrupo.getCodigo()),
                            "tipo = produto");

                    setOffset(0);

                    if(searchBar.getText() != null){
                        getBarraFiltro().filtrarSpinner(filtro,searchBar.getText().toString());
                    }
                }else{
                    final Filtro filtro = getBarraFiltro().criarFiltro(
                            parent.getSelectedItem().toString(),
                            0,
                            " AND P.descricao <> ''",
                            new Class[] {Produto.class},
                            filterValue,
                            String.format("SubGrupo.codigo = %s",subGrupo.getCodigo()),
                            "tipo = produto");

                    setOffset(0);
                    getBarraFiltro().filtrarSpinner(filtro);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //do nothing
            }
        });
    }

    /**
     * Cycles through the layouts. TILES, which is the list, goes to the grid. CARDS with two
     * columns goes to full screen. CARDS with one column goes back to the list. The icon is
     * updated after the switch, so it shows the layout that comes next.
     */
    private void addButtonSwitchLayout() {

        filterBar.addButtonSwitchLayout(switchLayoutIcon, v -> {

            switch (getCollectionType()){
                case TILES:
                    aplicarLayoutGrid();
                    filterBar.setSwitchLayoutIcon(switchLayoutIcon);
                    break;
                case CARDS:
                    if(getNumberOfColumns() == 2){
                        aplicarLayoutFullScreen();
                    } else if (getNumberOfColumns() == 1){
                        aplicarLayoutList();
                    }
                    filterBar.setSwitchLayoutIcon(switchLayoutIcon);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Loads the Produto by the uid in column 0; when no match exists, the row is left as it is.
     * The badge and title background are cleared before the tier check sets them.
     */
    @Override
    public void onItemRendering(final CollectionItemHolder holder, final Context context, final Cursor content) {

        Produto produtoSelecionado = Produto.get(content.getString(0));

        if (produtoSelecionado != null) {

            holder.itemView.findViewById(R.id.titulo).setBackgroundColor(getResources().getColor(android.R.color.white));
            final ImageView selo_escalonado = holder.itemView.findViewById(R.id.badge_escalonado);
            selo_escalonado.setVisibility(View.GONE);
            final TextView tituloTextView = holder.itemView.findViewById(R.id.titulo);

            final TextView codigo = holder.itemView.findViewById(R.id.codigo);

            final TextView codigoInterno = holder.itemView.findViewById(R.id.codigo_interno);
            final Button cadastrar = holder.itemView.findViewById(R.id.btn_cadastre_se);
            TextView descricaoTextView = holder.itemView.findViewById(R.id.descricao);

            if (descricaoTextView != null){
                // For example, a multiplo_venda of 6 with unit text "CX" gives "Multiplos de 6
                // CX".
                String tituloDescricao = String.format("Multiplos de %s %s",produtoSelecionado.getMultiplo_venda(),produtoSelecionado.getUnidadeDesc());
                descricaoTextView.setText(tituloDescricao);
            }

            tituloTextView.setText(content.getString(4));
            codigo.setText(String.format("EAN: %s", content.getString(2)));
            codigoInterno.setText(String.format("Codigo: %s", content.getString(1)));

            // Titles longer than 30 characters are drawn at text size 12.
            if (content.getString(4) != null && content.getString(4).length() > 30) tituloTextView.setTextSize(12);

            cadastrar.setOnClickListener(v -> {
                Intent intent = new Intent(activity, CadastroNovoUsuario.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
                } else {
                    startActivity(intent);
                }
            });

            // Any Preco_escalonado row for this product's codigo marks it as tiered. The title
            // then gets a dark background, white text and a click that opens the tier dialog.
            // Otherwise the title click opens the details dialog.
            if (Preco_escalonado.get("produto_id = ?",produtoSelecionado.getCodigo()) != null){

                produtoSelecionado.setIndicadorEscalonado(true);
                selo_escalonado.setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.titulo).setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                ((TextView)holder.itemView.findViewById(R.id.titulo)).setTextColor(getResources().getColor(R.color.white));
                holder.itemView.findViewById(R.id.titulo).setOnClickListener(view -> exibirPrecoEscalonadoProduto(produtoSelecionado));

            }else{
                holder.itemView.findViewById(R.id.titulo).setBackgroundColor(getResources().getColor(R.color.colorContrast));
                ((TextView)holder.itemView.findViewById(R.id.titulo)).setTextColor(getResources().getColor(R.color.black));
                holder.itemView.findViewById(R.id.titulo).setOnClickListener(view -> chamarDialogDetalhesProduto(produtoSelecionado));
            }

            ImageView imageView = holder.itemView.findViewById(R.id.item_mainimage);
            String imageURL;

            // Full-screen cards take the first entry of the comma-separated medium gallery, so
            // "a.jpg,b.jpg" loads "a.jpg". The other layouts use urlImagem.
            if(layoutType == LayoutType.FULLSCREEN)
                imageURL = produtoSelecionado.getGaleria_url_medio().split(",")[0];
            else
                imageURL = produtoSelecionado.getUrlImagem();

            // An empty URL is replaced with a fixed URL, so GlideUrl never gets an empty string,
            // and a failed load falls back to the error drawable. Request headers come from the
            // entity loader's autenticarFtp.
            Glide.with(ProdutoCollection.this)
                    .load(new GlideUrl(imageURL.equals("") ? "http://erro.erro" : imageURL, ((JSLEntityLoader) SBApplication.getIocContainer().get("entityLoader")).autenticarFtp()))
                    .apply(myOptions)
                    .into(imageView);

            imageView.setOnClickListener(view -> chamarVizualizadorProduto(produtoSelecionado));

        }
    }

    @Override
    public void onItemViewDattachFromWindow(CollectionItemHolder holder) {
    }

    /**
     * Opens the details dialog using only the product's codigo and descricao.
     */
    private void chamarDialogDetalhesProduto(Produto produto) {

        DialogDetalhesProduto detalhesProduto = new DialogDetalhesProduto(activity);
        detalhesProduto.create(produto.getCodigo(), produto.getDescricao());
    }


    /**
     * Fills a dialog with one line per tier. "Fechar" closes it; "Detalhar" closes it and then
     * opens the details dialog.
     */
    private void exibirPrecoEscalonadoProduto(final Produto produto){

        final Dialog dialogPrecoEscalonadoProduto = new Dialog(activity);

        @SuppressLint("InflateParams") final LinearLayout linearLayoutPrincipal = (LinearLayout) View.inflate(activity, R.layout.dialog_preco_escalonado, null);

        List<Preco_escalonado> listaPrecosEscalonados = Preco_escalonado.list("produto_id = ?", new Object[] {produto.getCodigo()});

        LinearLayout lista = linearLayoutPrincipal.findViewById(R.id.linear_faixas_produtos);

        if(listaPrecosEscalonados != null) {

            // Starts at index 1: the first row is the base range, where no tier percentage applies
            // (as in ProdutoBaseCollection).
            for (int i = 1; i < listaPrecosEscalonados.size(); i++) {

                TextView faixaPrecosIndividual = new TextView(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                params.setMargins(2,2,2,2);

                faixaPrecosIndividual.setLayoutParams(params);
                faixaPrecosIndividual.setTextSize(14);

                Integer quantidadeFaixaInicialFormatada = Integer.valueOf(listaPrecosEscalonados.get(i).getQuantidade_faixa_inicial());
                String faixaInicial = String.valueOf(quantidadeFaixaInicialFormatada);
                String percentualDescontoFaixa = listaPrecosEscalonados.get(i).getPercentual_desconto();
                // For example, a tier starting at 10 units with a discount of "5" reads "A partir
                // de  10 uni ganhe 5% desc.".
                String descricaoFaixaCompleta = "A partir de  ".concat(faixaInicial).concat(" uni ganhe ").concat(percentualDescontoFaixa).concat("% desc.");
                faixaPrecosIndividual.setText(descricaoFaixaCompleta);
                lista.addView(faixaPrecosIndividual);
            }
        }

        linearLayoutPrincipal.findViewById(R.id.id_btn_fechar).setOnClickListener(view -> dialogPrecoEscalonadoProduto.dismiss());

        linearLayoutPrincipal.findViewById(R.id.id_btn_detalhar).setOnClickListener(view -> {
            dialogPrecoEscalonadoProduto.dismiss();
            chamarDialogDetalhesProduto(produto);
        });

        dialogPrecoEscalonadoProduto.setContentView(linearLayoutPrincipal);
        dialogPrecoEscalonadoProduto.show();
    }


    /**
     * Passes the description and the comma-split medium gallery URLs; nothing opens when the
     * fragment has no activity.
     */
    private void chamarVizualizadorProduto(final Produto publicacao) {

        if (activity != null) {

            DialogVisualizadorProduto visualizadorProduto;
            visualizadorProduto = new DialogVisualizadorProduto(activity);
            visualizadorProduto.create(publicacao.getDescricao(), publicacao.getGaleria_url_medio().split(","));
        }
    }

    /**
     * Every load error is sent through ReportError with the class name, method name and exception
     * message. Only timeouts, unknown hosts and unknown services also show a confirm dialog, whose
     * positive action reloads the collection.
     */
    @Override
    public void onEntityLoadError(@SuppressWarnings("rawtypes") Class[] entities, final Exception exception) {
        super.onEntityLoadError(entities,exception);

        Bundle args = new Bundle();
        args.putString("class", "ProdutoCollection");
        args.putString("method", "onEntityLoadError");
        args.putString("messege", exception.getMessage());
        new ReportError().send(activity,args);

        if(exception instanceof TimeoutException || exception instanceof SocketTimeoutException || exception instanceof UnknownHostException || exception instanceof UnknownServiceException){
            confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> reloadCollection());
        }
    }

    /**
     * Each aplicarLayout method sets the item layout, collection type, columns, visible rows, card
     * sizing and next icon before rebuildFragment, so the rebuild uses the new settings.
     */
    private void aplicarLayoutList() {
        setCollectionType(CollectionType.TILES);
        setItemResLayout(R.layout.produto_lista_externa);
        layoutType = LayoutType.LIST;
        setNumberOfColumns(1);
        setNumberOfVisibleRows(null);
        switchLayoutIcon = R.drawable.ic_layout_grid;
        setAdjustCardSize(false);
        rebuildFragment();
    }

    private void aplicarLayoutGrid() {
        setItemResLayout(R.layout.produto_item_card_grid);
        layoutType = LayoutType.GRID;
        setCollectionType(CollectionType.CARDS);
        setNumberOfColumns(2);
        setNumberOfVisibleRows(null);
        switchLayoutIcon = R.drawable.ic_layout_fullscreen;
        setAdjustCardSize(false);
        rebuildFragment();
    }

    /**
     * Single-column, one-row cards sized to fit. The image scale type is set after the rebuild.
     */
    private void aplicarLayoutFullScreen() {
        setItemResLayout(R.layout.produto_item_card_fullscreen);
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
     * Only while visible. The first voice result is put in the search bar, and the text watcher
     * then schedules a search if it is longer than two characters.
     */
    @Override
    public void handleEvent(AppEvent event, Bundle args, Object... extra) {

        if(event != null && isVisible() && event.getSource().equals(EventDescription.VOICE_RESULT) && args.containsKey("voiceResult")){

            ArrayList<String> lista = args.getStringArrayList("voiceResult");

            if(lista != null){
                searchBar.setText(lista.get(0));
            }
        }
    }
}
