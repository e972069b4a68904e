package sb.view.pedido;

import android.os.Bundle;

import sb.R;
import sb.core.view.BaseTabHostFragment;
import sb.view.pedido.tabs.CarrinhoControllerFragment;
import sb.view.pedido.tabs.FavoritoControllerFragment;
import sb.view.pedido.tabs.FinalizarFragment;
import sb.view.pedido.tabs.OportunidadeControllerFragment;
import sb.view.pedido.tabs.PedidoControllerFragment;

/**
 * The order screen: one tab each for opportunities, catalogue, "for you" favourites, cart and
 * finalize. The tabs find each other by position (the cart is tab 3, finalize tab 4) and by the tab
 * ids below, so neither the order nor the ids may change. The arguments ("clienteUID",
 * "duplicacao") are handed to every tab.
 */
public class PedidoTabHostFragment extends BaseTabHostFragment {

    @Override
    public void onInit(Bundle savedInstanceState) {
        // Without this flag, the fragment's options-menu callbacks are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateTabs() {
        // The tabs are reached by position and by these ids, so the order of the addTab calls is
        // part of the contract. Every tab gets the host's arguments.
        addTab("tab_oportunidades", getString(R.string.tab_campanha), OportunidadeControllerFragment.class, getArguments());
        addTab("tab_catalogo", getString(R.string.tab_catalogo), PedidoControllerFragment.class, getArguments());
        addTab("tab_favoritos", getString(R.string.tab_pra_voce), FavoritoControllerFragment.class, getArguments());
        // The cart must stay at position 3.
        addTab("tab_carrinho", getString(R.string.tab_carrinho), CarrinhoControllerFragment.class, getArguments());
        // The finalize tab is labelled with tab_geral.
        addTab("tab_finalizar", getString(R.string.tab_geral), FinalizarFragment.class, getArguments());
    }
}
