/*
 * Hosts the favourites tab. Its root child screen is PedidoPravoceCollection, and
 * ListarTodosPedidoFavoritoCollection or PedidoProdutoCollection can be stacked on top of it
 * inside content_fragment. onVisible and onHide read the tag of the first fragment in the child
 * manager's list to pick which screen to refresh or hide. When the parent PedidoTabHostFragment's
 * current tab is "tab_favoritos", onVisible sets the title and refreshes that screen's filter bar.
 * onBackPressed finds the visible child by its simple class name and hands the back press to it.
 */
package sb.view.pedido.tabs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import sb.R;
import sb.core.foundation.SBApplication;
import sb.core.view.BaseFragment;
import sb.view.dialogs.DialogPergunta;
import sb.view.pedido.ListarTodosPedidoFavoritoCollection;
import sb.view.pedido.PedidoPravoceCollection;
import sb.view.pedido.PedidoProdutoCollection;
import sb.view.pedido.PedidoTabHostFragment;

public class FavoritoControllerFragment extends BaseFragment {

    /**
     * Captured in onAttach and used for titles, dialogs and view lookups, so it is only valid
     * after attachment.
     */
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the context to be an Activity.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_controller_layout, container, false);
        SBApplication.injectDependencies(this);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root PedidoPravoceCollection entry is added only when the child back stack is empty.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            criaNaTelaFavoritoCollection();
        }
    }


    @Override
    public void onVisible() {
        long start = System.nanoTime();
        super.onVisible();

        FragmentManager fragmentManager = getChildFragmentManager();


        // With nothing on the child back stack the root screen is pushed and the method returns,
        // so the refresh happens on a later call.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            criaNaTelaFavoritoCollection();
            return;
        } else {

            if (getParentFragment() != null) {

                // The cast requires the parent to be a PedidoTabHostFragment. Nothing is refreshed
                // unless "tab_favoritos" is the current tab.
                if (((PedidoTabHostFragment) getParentFragment()).getCurrentTabId().equals("tab_favoritos")) {
                    // The first fragment in the child list is treated as the screen on show. A
                    // null tag becomes "", which matches no case, so nothing is refreshed. For
                    // example, tag "PedidoProdutoCollection" sets the produtos title and refreshes
                    // that screen's filter bar.
                    Fragment fragment = fragmentManager.getFragments().get(0);
                    String selectedFragment = fragment.getTag() != null ? fragment.getTag() : "";

                    switch (selectedFragment) {
                        case "PedidoPravoceCollection":

                            // Only the pra-você screen also opens the DialogPergunta, with key
                            // "pra voce".
                            this.activity.setTitle(getString(R.string.tab_pra_voce));
                            ((PedidoPravoceCollection) fragmentManager.getFragments().get(0)).carregarBarraFiltros();

                            new DialogPergunta(this.activity, this.activity).criarDialogPergunta("pra voce");

                            break;

                        case "ListarTodosPedidoFavoritoCollection":
                            this.activity.setTitle(getString(R.string.produtos));
                            ((ListarTodosPedidoFavoritoCollection) fragmentManager.getFragments().get(0)).carregarBarraFiltros();

                            break;

                        case "PedidoProdutoCollection":
                            this.activity.setTitle(getString(R.string.produtos));
                            ((PedidoProdutoCollection) fragmentManager.getFragments().get(0)).carregarBarraFiltros();

                            break;
                    }
                }
            }

        }

        long end = System.nanoTime();
        long MethodeDuration = end - start;
        Log.d("favoritoControler", "onvisible() = " + MethodeDuration);

    }

    @Override
    public void onHide() {
        super.onHide();
        // Uses the same tag dispatch as onVisible but forwards onHide to the child. It takes the
        // first child without a size check, so at least one child fragment must exist.
        FragmentManager fragmentManager = getChildFragmentManager();

        if (getParentFragment() != null) {

            // Children are hidden only while the parent still reports "tab_favoritos" as current.
            if (((PedidoTabHostFragment) getParentFragment()).getCurrentTabId().equals("tab_favoritos")) {
                Fragment fragment = fragmentManager.getFragments().get(0);
                String selectedFragment = fragment.getTag() != null ? fragment.getTag() : "";

                switch (selectedFragment) {
                    case "PedidoPravoceCollection":
                        ((PedidoPravoceCollection) fragmentManager.getFragments().get(0)).onHide();

                        break;

                    case "ListarTodosPedidoFavoritoCollection":
                        ((ListarTodosPedidoFavoritoCollection) fragmentManager.getFragments().get(0)).onHide();

                        break;

                    case "PedidoProdutoCollection":
                        ((PedidoProdutoCollection) fragmentManager.getFragments().get(0)).onHide();

                        break;
                }
            }
        }
    }

    private void criaNaTelaFavoritoCollection() {
        // tela que filtra por PRAVOCÊ
        Fragment fragment = new PedidoPravoceCollection();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The tag and back stack name match PedidoPravoceCollection's simple class name, which is
        // what onBackPressed searches for.
        transaction.replace(R.id.content_fragment, fragment, "PedidoPravoceCollection");
        transaction.addToBackStack("PedidoPravoceCollection");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {

        // A visible pra-você screen gets the back press, but the method does not return, so the
        // checks below still run.
        Fragment pedidoProdutoFavoritoCollection = getChildFragmentManager().findFragmentByTag(PedidoPravoceCollection.class.getSimpleName());
        if (pedidoProdutoFavoritoCollection != null && pedidoProdutoFavoritoCollection.isVisible()) {
            ((PedidoPravoceCollection) pedidoProdutoFavoritoCollection).onBackPressed();
        }

        Fragment listarTodosPedidoFavoritoCollection = getChildFragmentManager().findFragmentByTag(ListarTodosPedidoFavoritoCollection.class.getSimpleName());
        // When the list screen is visible, the title goes back to pra você before delegating, the
        // search container is hidden, and the method returns.
        if (listarTodosPedidoFavoritoCollection != null && listarTodosPedidoFavoritoCollection.isVisible()) {
            this.activity.setTitle(getString(R.string.tab_pra_voce));
            ((ListarTodosPedidoFavoritoCollection) listarTodosPedidoFavoritoCollection).onBackPressed();
            this.activity.findViewById(R.id.search_container).setVisibility(View.GONE);
            return;
        }

        Fragment pedidoProduto = getChildFragmentManager().findFragmentByTag(PedidoProdutoCollection.class.getSimpleName());
        // The product screen gets the same title reset and search hiding, and it is the last
        // check.
        if (pedidoProduto != null && pedidoProduto.isVisible()) {
            this.activity.setTitle(getString(R.string.tab_pra_voce));
            ((PedidoProdutoCollection) pedidoProduto).onBackPressed();
            this.activity.findViewById(R.id.search_container).setVisibility(View.GONE);
        }


    }

    @Override
    public boolean afterOnbackPressed() {
        // Returns the opposite of the base class result.
        return !super.afterOnbackPressed();
    }
}
