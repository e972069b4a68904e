/*
 * Hosts the product browsing screen: it inflates a container layout, asks the base fragment to
 * load the Grupo and SubGrupo entities, and on first creation adds the group list into the content
 * area with a back-stack entry. A back press goes to the subgroup list, but only while that
 * fragment is found by its tag and is visible. When this view is destroyed, it hides the filter
 * and search bars that the child lists show on the activity and dismisses the keyboard. A load
 * error caused by a timeout, an unknown host or an unknown service also shows a connection alert.
 */
package sb.view.produto;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.core.foundation.SBApplication;
import sb.core.view.BaseFragment;
import sb.model.Grupo;
import sb.model.SubGrupo;

public class ProdutoControllerFragment extends BaseFragment {
    /**
     * Set in onAttach. onVisible and onDestroyView dereference it, so they rely on attachment
     * having happened first.
     */
    private Activity activity;
    public ProdutoControllerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_controller_layout, container, false);
        SBApplication.injectDependencies(this);
        // The base fragment loads both entity classes. Errors from loading are handled in
        // onEntityLoadError below.
        loadEntity(new Class[]{Grupo.class, SubGrupo.class});
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a recreated activity the fragment manager restores the group list itself, so it is
        // only added when there is no saved state.
        if (savedInstanceState == null) {
            criaProdutoGrupoCollection();
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        activity.setTitle(getString(R.string.menu_properties_produto));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both containers belong to the activity layout, not to this fragment's view, so they stay
        // visible after this screen is gone unless they are hidden here.
        activity.findViewById(R.id.filterbar_container).setVisibility(View.GONE);
        activity.findViewById(R.id.search_container).setVisibility(View.GONE);
        // The search view sits inside search_container. Hiding the keyboard through its window
        // token closes any input a child list left open.
        hideKeyboardFrom(activity, activity.findViewById(R.id.search_container).findViewById(R.id.search_view));
    }

    private void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // getSystemService can return null; in that case the keyboard is left alone instead of
        // throwing.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void criaProdutoGrupoCollection() {

        Fragment fragment;
        fragment = new ProdutoGrupoCollection();

        if (getFragmentManager() != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The group list is added on top of content_fragment, not swapped in, and its tag
            // equals its back-stack name.
            transaction.add(R.id.content_fragment, fragment, "ProdutoGrupoCollection");
            transaction.addToBackStack("ProdutoGrupoCollection");
            transaction.commit();
        }
    }
    @Override
    public void onBackPressed() {
        if(getFragmentManager() != null) {
            // ProdutoGrupoCollection uses this same tag when it replaces the content with the
            // subgroup list, so the lookup finds that fragment.
            final Fragment subGrupoCollection = getFragmentManager().findFragmentByTag("ProdutoSubGrupoCollection");
            // If the subgroup list is missing or hidden, the back press does nothing here.
            if (subGrupoCollection != null && subGrupoCollection.isVisible()) {
                ((ProdutoSubGrupoCollection) subGrupoCollection).onBackPressed();
            }
        }
    }
    @Override
    public boolean afterOnbackPressed() {
        return !super.afterOnbackPressed();
    }

    @Override
    public void onEntityLoadError(Class[] entities, Exception e) {
        super.onEntityLoadError(entities, e);
        // Only these four network-type exceptions raise the alert; any other error gets just the
        // base handling.
        if (	  (e instanceof TimeoutException)
                || (e instanceof SocketTimeoutException)
                || (e instanceof UnknownHostException)
                || (e instanceof UnknownServiceException)
        )
        {
            alert(R.string.alert_connectionfail);
        }
    }
}
