package sb.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.List;

import sb.R;
import sb.core.view.Filtro;
import sb.model.Produto;
import sb.view.custom.JSLSearchView;

/**
 * The bar under the toolbar (R.id.filterbar_container) of the product screens: a sort/filter spinner
 * at the start, the layout switch button at the end and the video tutorial button before it. It also
 * shows and hides the search field (R.id.search_container) and builds the product search filter.
 */
public class FilterBar {

    private final Activity activity;
    private final ViewGroup container;
    /**
     * Generated up front so the video button can be placed START_OF it, in whichever order the two
     * buttons are added.
     */
    private final int switchLayoutId = View.generateViewId();
    private ImageButton switchLayoutButton;
    private Spinner spinner;

    public FilterBar(Activity activity) {
        this.activity = activity;
        // Null when the activity's layout has no filterbar_container, and every add then fails.
        // Build the bar after the content view is set.
        this.container = activity.findViewById(R.id.filterbar_container);
    }

    /**
     * The text search over the products of the given tipo: the loader asks the server for the
     * products whose description matches the typed text (valores[0], the "%0"), in every subgroup.
     */
    public Filtro criarFiltro(String tipo) {
        Filtro filtro = new Filtro();
        filtro.nome = "busca";
        filtro.tipo = Filtro.TEXTO;
        // Products with an empty description never match.
        filtro.where = " AND P.descricao <> ''";
        filtro.entityLoaderClasses = new Class[]{Produto.class};
        // The empty SubGrupo.codigo value leaves the subgroup open. tipo is appended as text, e.g.
        // tipo "3" gives "tipo = 3".
        filtro.entityLoaderFilters = new String[]{"Produto.descricao = %0", "SubGrupo.codigo = ", "tipo = " + tipo};
        return filtro;
    }

    public void addButtonSwitchLayout(int icone, View.OnClickListener click) {
        switchLayoutButton = criarBotao(icone, click);
        switchLayoutButton.setId(switchLayoutId);
        RelativeLayout.LayoutParams params = parametros();
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        container.addView(switchLayoutButton, params);
    }

    public void setSwitchLayoutIcon(int icone) {
        if (switchLayoutButton != null) {
            // Does nothing before addButtonSwitchLayout.
            switchLayoutButton.setImageResource(icone);
        }
    }

    /** Before the layout switch button. */
    public void addButtonVideoTutorial(View.OnClickListener click) {
        addButtonVideoTutorial(click, false);
    }

    /** @param ultimo true on screens without the layout switch button: the video button goes to the end. */
    public void addButtonVideoTutorial(View.OnClickListener click, boolean ultimo) {
        RelativeLayout.LayoutParams params = parametros();
        if (ultimo) {
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            params.addRule(RelativeLayout.START_OF, switchLayoutId);
        }
        container.addView(criarBotao(android.R.drawable.ic_media_play, click), params);
    }

    public void addSpinnerFilter(List<String> itens, AdapterView.OnItemSelectedListener listener) {
        addSpinnerFilter(itens, 0, listener);
    }

    /**
     * @param selecaoInicial false when the screen loads its list itself: the listener is then called
     * only when the user picks an item, not for the selection the spinner makes when it is laid out.
     */
    public void addSpinnerFilter(List<String> itens, boolean selecaoInicial, AdapterView.OnItemSelectedListener listener) {
        // With selecaoInicial false, the wrapper swallows only the first onItemSelected, the one
        // the spinner fires when first laid out. onNothingSelected always passes through.
        addSpinner(itens, 0, selecaoInicial ? listener : new AdapterView.OnItemSelectedListener() {
            private boolean primeira = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (primeira) {
                    primeira = false;
                    return;
                }
                listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    /** Starts with the item at selecionado (kept by the screen across rebuilds of the bar). */
    public void addSpinnerFilter(List<String> itens, int selecionado, AdapterView.OnItemSelectedListener listener) {
        addSpinner(itens, selecionado, listener);
    }

    public void removeSpinnerFilter() {
        if (spinner != null) {
            container.removeView(spinner);
            spinner = null;
        }
    }

    public void hideKeyboardFrom(JSLSearchView searchView) {
        searchView.hideKeyboard();
    }

    public void showSeachBar(JSLSearchView searchView) {
        // The container is shown before the focus request, since a view under a GONE parent cannot
        // take focus.
        activity.findViewById(R.id.search_container).setVisibility(View.VISIBLE);
        searchView.requestFocus();
        searchView.showKeyboard();
    }

    public void hideSeachBar(JSLSearchView searchView) {
        searchView.hideKeyboard();
        activity.findViewById(R.id.search_container).setVisibility(View.GONE);
    }

    private void addSpinner(List<String> itens, int selecionado, AdapterView.OnItemSelectedListener listener) {
        // Only one spinner at a time: any previous one is removed first.
        removeSpinnerFilter();
        spinner = new Spinner(activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, itens);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // An index out of range keeps the first item. The selection is set without animation,
        // before the listener is attached.
        if (selecionado >= 0 && selecionado < itens.size()) {
            spinner.setSelection(selecionado, false);
        }
        // The listener still receives the current selection once the spinner is laid out.
        spinner.setOnItemSelectedListener(listener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(spinner, params);
    }

    private ImageButton criarBotao(int icone, View.OnClickListener click) {
        ImageButton botao = new ImageButton(activity);
        botao.setImageResource(icone);
        // No background, so only the icon shows.
        botao.setBackground(null);
        botao.setOnClickListener(click);
        return botao;
    }

    private RelativeLayout.LayoutParams parametros() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        return params;
    }
}
