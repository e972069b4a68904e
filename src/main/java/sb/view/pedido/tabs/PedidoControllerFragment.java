/*
 * Coordinates the catalog's child fragments (group, subgroup, product and list-all collections)
 * inside one container. When the second tab is selected it puts the group collection on screen. On
 * becoming visible, it either rebuilds or retitles the activity and reloads the filter bar of
 * whichever child is showing. Back presses go to the visible child in a fixed order. The activity
 * captured in onAttach is used by onViewCreated, onVisible and onBackPressed, so all three depend
 * on onAttach having run first.
 */
package sb.view.pedido.tabs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.util.Map;
import java.util.Objects;

import sb.R;
import sb.core.foundation.SBApplication;
import sb.core.view.BaseFilteredFragment;
import sb.core.view.Filtro;
import sb.model.Enable;
import sb.view.dialogs.DialogPergunta;
import sb.view.pedido.ListarTodosPedidoFavoritoCollection;
import sb.view.pedido.PedidoGrupoCollection;
import sb.view.pedido.PedidoProdutoCollection;
import sb.view.pedido.PedidoSubGrupoCollection;
import sb.view.pedido.PedidoTabHostFragment;

public class PedidoControllerFragment extends BaseFilteredFragment {

    /**
     * Set in onAttach; used to find the tab layout, filter bar and search container, and to set
     * the title.
     */
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity, otherwise this cast throws ClassCastException.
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

        TabLayout tabHost = activity.findViewById(R.id.tabs);

        // getTabAt returns null when fewer than two tabs exist, so the null check keeps isSelected
        // from being called on a missing tab.
        if (tabHost.getTabAt(1) != null && Objects.requireNonNull(tabHost.getTabAt(1)).isSelected()) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(PedidoGrupoCollection.class.getSimpleName());
            // Creating the group collection only when no fragment carries its tag avoids stacking
            // a second copy when the view is recreated.
            if (fragment == null)
                criaNaTelaGrupoCollection();
        }
    }

    /**
     * The same simple class name serves as both tag and back-stack name, which lets onVisible and
     * onBackPressed find the fragment by tag. Adding to the back stack makes the entry count
     * non-zero, which steers onVisible away from rebuildFragment.
     */
    private void criaNaTelaGrupoCollection() {
        Fragment fragment = new PedidoGrupoCollection();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_fragment, fragment, PedidoGrupoCollection.class.getSimpleName());
        fragmentTransaction.addToBackStack(PedidoGrupoCollection.class.getSimpleName());
        fragmentTransaction.commit();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // An empty back stack means no child has been placed yet, so the screen is rebuilt instead
        // of refreshed.
        if (getChildFragmentManager().getBackStackEntryCount()==0) {
            rebuildFragment();
        }
        else if (getParentFragment() != null && ((PedidoTabHostFragment) getParentFragment()).getCurrentTabId().equals("tab_catalogo")) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(PedidoGrupoCollection.class.getSimpleName());
            Fragment subgrupoCollection = getChildFragmentManager().findFragmentByTag(PedidoSubGrupoCollection.class.getSimpleName());
            Fragment produtoCollection = getChildFragmentManager().findFragmentByTag(PedidoProdutoCollection.class.getSimpleName());

            // The group is checked first, then the subgroup. The product branch runs only when
            // neither is visible, and it needs just the product fragment to exist, not to be
            // visible.
            if (fragment != null && fragment.isVisible()) {
                activity.setTitle(getString(R.string.tab_catalogo));
                ((PedidoGrupoCollection) fragment).carregarBarraFiltros();
                new DialogPergunta(activity, activity).criarDialogPergunta("Catalogo");
            } else if (subgrupoCollection != null && subgrupoCollection.isVisible()) {
                activity.setTitle(getString(R.string.categoria));
                ((PedidoSubGrupoCollection) subgrupoCollection).carregarBarraFiltros();
            } else if (produtoCollection != null) {
                activity.setTitle(getString(R.string.produtos));

                // Clears the stored Enable entries before saving a new one with the search menu
                // option on.
                Enable.deleteAll();
                Enable enable = new Enable();
                enable.setSearchMenuOption(true);
                enable.save();

                ((PedidoProdutoCollection) produtoCollection).carregarBarraFiltros();
            }
        }
    }

    @Override
    public void onHide() {
        super.onHide();

        // getParentFragment returns null when this fragment is not nested, which the next check
        // handles.
        PedidoTabHostFragment tabHostFragment = (PedidoTabHostFragment) getParentFragment();

        if (tabHostFragment != null && tabHostFragment.getCurrentTabId().equals("tab_catalogo")) {

            Fragment produtoCollection = getChildFragmentManager().findFragmentByTag(PedidoProdutoCollection.class.getSimpleName());

            if (produtoCollection != null) {
                ((PedidoProdutoCollection) produtoCollection).onHide();
            }
        }
    }

    @Override
    public void onBackPressed() {
        RelativeLayout llBarCarrinho = activity.findViewById(R.id.filterbar_container);

        Fragment pedidoProdutoCollectionFragment = getChildFragmentManager().findFragmentByTag(PedidoProdutoCollection.class.getSimpleName());

        // Each handled case returns, so only the first visible child in the order product,
        // subgroup, list-all, group receives the back press.
        if (pedidoProdutoCollectionFragment != null && pedidoProdutoCollectionFragment.isVisible()) {
            ((PedidoProdutoCollection) pedidoProdutoCollectionFragment).onBackPressed();

            activity.findViewById(R.id.search_container).setVisibility(View.GONE);
            llBarCarrinho.removeAllViews();
            return;
        }

        Fragment pedidoSubGrupoCollectionFragment = getChildFragmentManager().findFragmentByTag(PedidoSubGrupoCollection.class.getSimpleName());
        if (pedidoSubGrupoCollectionFragment != null && pedidoSubGrupoCollectionFragment.isVisible()) {
            ((PedidoSubGrupoCollection) pedidoSubGrupoCollectionFragment).onBackPressed();

            activity.findViewById(R.id.search_container).setVisibility(View.GONE);
            llBarCarrinho.removeAllViews();
            return;
        }

        // This lookup uses a literal tag rather than a class simple name. After the list-all child
        // handles back, the group collection replaces it in the container.
        Fragment listarTodosCollection = getChildFragmentManager().findFragmentByTag("ListarTodosCollection");
        if (listarTodosCollection != null && listarTodosCollection.isVisible()) {
            ((ListarTodosPedidoFavoritoCollection) listarTodosCollection).onBackPressed();
            criaNaTelaGrupoCollection();

            return;
        }

        Fragment pedidoGrupoCollection = getChildFragmentManager().findFragmentByTag(PedidoGrupoCollection.class.getSimpleName());
        if (pedidoGrupoCollection != null && pedidoGrupoCollection.isVisible()) {
            ((PedidoGrupoCollection) pedidoGrupoCollection).onBackPressed();
        }
    }

    @Override
    public boolean afterOnbackPressed() {
        // Returns the opposite of the base class's answer.
        return !super.afterOnbackPressed();
    }

    @Override
    public void filtrar(Filtro filtro, Map<String, String> param, Object[] args) {

    }
}
