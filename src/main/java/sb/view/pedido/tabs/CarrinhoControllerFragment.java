/*
 * Keeps the cart screen, a CarrinhoComprasCollectionFragment, in this fragment's child container,
 * tagged and back-stacked under the class's simple name. onViewCreated and onVisible each make
 * sure that entry exists. When the tab becomes visible again and the parent tab host reports
 * "tab_carrinho", the shown cart refreshes its filter bar, the activity title is set and a
 * DialogPergunta for "carrinho" opens.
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
import sb.view.pedido.PedidoTabHostFragment;

public class CarrinhoControllerFragment extends BaseFragment {

    /**
     * Set in onAttach. onVisible uses it for the title and dialog, so the fragment must be
     * attached first.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_controller_layout, container, false);
        SBApplication.injectDependencies(this);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new view adds the cart screen only when the child fragment manager does not already
        // hold it, so recreating the view keeps a single entry.
        if (getChildFragmentManager().findFragmentByTag(CarrinhoComprasCollectionFragment.class.getSimpleName()) == null) {
            criarTelaCarrinhoCollection();
        }
    }

    @Override
    public void onVisible() {
        // Elapsed nanoseconds are logged at the end only on the path that does not return early.
        long start = System.nanoTime();
        super.onVisible();
        FragmentManager fragmentManager = getChildFragmentManager();

        // An empty child back stack means the cart screen was never pushed, so it is created and
        // the refresh is left to a later visible call.
        if (fragmentManager.getBackStackEntryCount() == 0) {

            criarTelaCarrinhoCollection();
            return;

        } else {
            if (getParentFragment() != null) {
                // The cast requires the parent to be a PedidoTabHostFragment; the refresh runs
                // only while "tab_carrinho" is the current tab.
                if (((PedidoTabHostFragment) getParentFragment()).getCurrentTabId().equals("tab_carrinho")) {
                    Fragment selectedFragment = fragmentManager.findFragmentByTag(CarrinhoComprasCollectionFragment.class.getSimpleName());

                    // The visibility check skips the refresh when the cart entry exists but is not
                    // on screen.
                    if (selectedFragment != null && selectedFragment.isVisible()) {
                        ((CarrinhoComprasCollectionFragment) selectedFragment).carregarBarraFiltros();
                        this.activity.setTitle(getString(R.string.tab_carrinho));

                        new DialogPergunta(this.activity, this.activity).criarDialogPergunta("carrinho");
                    }

                }
            }
        }

        long end = System.nanoTime();
        long MethodeDuration = end - start;
        Log.d("favoritoControler", "onvisible() = " + MethodeDuration);

    }

    /**
     * replace swaps whatever sits in content_fragment, and addToBackStack makes the back stack
     * count nonzero, which is the test onVisible relies on.
     */
    private void criarTelaCarrinhoCollection() {
        Fragment fragment = new CarrinhoComprasCollectionFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.content_fragment, fragment, CarrinhoComprasCollectionFragment.class.getSimpleName());
        transaction.addToBackStack(CarrinhoComprasCollectionFragment.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public boolean afterOnbackPressed() {
        // Returns the opposite of the base class result.
        return !super.afterOnbackPressed();
    }


}
