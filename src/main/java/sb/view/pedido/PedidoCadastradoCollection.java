/*
 * Shows the Pedido_cadastrado entity as a simple list. onInit picks the list type and the entity
 * class, getSelect gives the rows' query, and getItemTemplate gives the text of each row.
 * onVisible retitles the host activity each time the tab is shown. A tap runs the base click
 * handling, then hands the row's id to a new ItemPedidoCollectionFragment and chains to it.
 */
package sb.view.pedido;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import sb.R;
import sb.core.view.BaseCollectionFragment;
import sb.core.view.util.CollectionItemHolder;
import sb.model.Pedido_cadastrado;

/**
 * Order history (menu 5): the customer's orders as the server lists them (buscar tag
 * pedido_cadastrado, loaded with their items); a tap opens ItemPedidoCollectionFragment with the
 * order's uid under "pedidoID".
 */
public class PedidoCadastradoCollection extends BaseCollectionFragment {

    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach keeps the host so onVisible can set its title; the cast throws
        // ClassCastException if the context is not an Activity.
        this.activity = (Activity) context;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        setCollectionType(CollectionType.SIMPLE_LIST);
        setEntityLoaderParams(Pedido_cadastrado.class);
    }

    @Override
    public int setLayoutCollection() {
        return R.layout.jsl_fragment_base_collection;
    }

    @Override
    protected String getSelect() {
        // The highest codigo_pedido comes first, so the newest order code heads the list.
        return "select uid, codigo_pedido, data_pedido, descricao_situacao_pedido, valor_faturado from Pedido_cadastrado order by codigo_pedido desc";
    }

    @Override
    protected String getItemTemplate() {
        // The %-prefixed names are the select's column names; four of the five columns are shown,
        // and uid is queried but left out of the row text.
        return "<b>Pedido %codigo_pedido</b> - %data_pedido<br>%descricao_situacao_pedido - R$ %valor_faturado";
    }

    @Override
    protected void onReady() {}

    @Override
    public void onVisible() {
        super.onVisible();
        activity.setTitle(getString(R.string.menu_properties_historico));
    }

    @Override
    protected void onItemClick(CollectionItemHolder holder, String itemID) {
        // The base class's own click handling runs before the detail list is chained.
        super.onItemClick(holder, itemID);
        Bundle args = new Bundle();
        args.putString("pedidoID", itemID);
        ItemPedidoCollectionFragment itens = new ItemPedidoCollectionFragment();
        itens.setArguments(args);
        chain(itens);
    }

    @Override
    public void onItemViewDattachFromWindow(CollectionItemHolder holder) {}
}
