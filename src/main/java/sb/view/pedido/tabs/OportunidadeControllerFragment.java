/*
 * Hosts the offers tab, whose root child screen is OfertaCategoriaCollection, tagged
 * "OfertaCategoriaCollectionFragment". Product, group, subgroup and campaign screens can stack on
 * top of it. On view creation, a "clickAction" intent extra either selects another tab or stores
 * an offer and group for the new screen. After that the offer screen is pushed and the extra
 * removed. onVisible first consumes a pending "irParaOferta" extra, then reads the first child's
 * tag to set the title, filter bar and floating button. onBackPressed checks the known tags in a
 * fixed order and acts only on the first visible match.
 */
package sb.view.pedido.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Locale;
import java.util.Objects;

import sb.R;
import sb.core.foundation.SBApplication;
import sb.core.view.BaseFragment;
import sb.core.view.BaseTabHostFragment;
import sb.enums.EventDescription;
import sb.model.Cliente;
import sb.view.dialogs.DialogPergunta;
import sb.view.menu.MainActivityMenu;
import sb.view.pedido.OfertaCategoriaCollection;
import sb.view.pedido.PedidoGrupoCollection;
import sb.view.pedido.PedidoProdutoCollection;
import sb.view.pedido.PedidoSubGrupoCollection;
import sb.view.pedido.PedidoTabHostFragment;

public class OportunidadeControllerFragment extends BaseFragment {

    /**
     * Filled from intent extras and copied into the arguments of the next
     * OfertaCategoriaCollection. The values stay set after use, so later pushes reuse them.
     */
    private String oferta, ofertaGrupo;
    private String[] produtos;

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
        this.activity = (Activity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity's TabLayout is addressed by index 0 to 4, and each index is null-checked
        // before it is selected.
        TabLayout tabhost = activity.findViewById(R.id.tabs);


        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null && activity.getIntent().getExtras().getString("clickAction") != null) {
            bundle = activity.getIntent().getExtras();
            // Uppercasing with the pt-BR locale makes matching case-insensitive, so "geralvc"
            // selects tab 4. CARRINHOID selects tab 3, PRAVOCEVC tab 2 and CATALOGOVC tab 1. The
            // two offer actions only store oferta and grupo_oferta. Unknown values change nothing.
            String clickAction = bundle.getString("clickAction") != null ? bundle.getString("clickAction").toUpperCase(new Locale("Pt", "BR")) : "";

            switch (clickAction) {

                case "GERALVC":
                    if (tabhost.getTabAt(4) != null)
                        tabhost.getTabAt(4).select();
                    break;

                case "CARRINHOID":
                    if (tabhost.getTabAt(3) != null)
                        tabhost.getTabAt(3).select();
                    break;

                case "PRAVOCEVC":
                    if (tabhost.getTabAt(2) != null)
                        tabhost.getTabAt(2).select();
                    break;

                case "CATALOGOVC":

                    if (tabhost.getTabAt(1) != null)
                        tabhost.getTabAt(1).select();
                    break;

                case "OPORTUNIDADESVC":
                case "OPORTUNIDADESGRUPO":
                    this.oferta = bundle.getString("oferta");
                    this.ofertaGrupo = bundle.getString("grupo_oferta");
                    break;

            }

            // The offer screen is pushed for every clickAction, including those that selected
            // another tab. Removing the extra stops a recreated view from replaying it.
            chamarOfertaCategoriaCollection();
            activity.getIntent().removeExtra("clickAction");

        } else {
            // A true "duplicacao" argument pushes the offer screen and selects tab 3. Without it,
            // the screen is pushed only while tab 0 is selected and no
            // "OfertaCategoriaCollectionFragment" child exists, which avoids duplicates.
            if (getArguments() != null && getArguments().containsKey("duplicacao")
                    && getArguments().getBoolean("duplicacao")) {
                chamarOfertaCategoriaCollection();

                TabLayout.Tab tab = tabhost.getTabAt(3);
                if (tab != null)
                    tab.select();
            } else if (tabhost.getTabAt(0) != null && Objects.requireNonNull(tabhost.getTabAt(0)).isSelected()
                    && getChildFragmentManager().findFragmentByTag("OfertaCategoriaCollectionFragment") == null)
                chamarOfertaCategoriaCollection();
        }

        // The BI web view starts only when at least one Cliente exists and the device is in
        // landscape. The cast requires the activity to be a MainActivityMenu.
        if (Cliente.count() > 0) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                ((MainActivityMenu) activity).startWebViewBI();
        }


    }

    /**
     * Consumes a one-shot "irParaOferta" request. Both extras are removed before the push, so
     * repeated onVisible calls do not stack another offer screen.
     */
    public void verificarIrParaOferta() {
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null && bundle.containsKey("irParaOferta")) {

            oferta = bundle.getString("irParaOferta");
            ofertaGrupo = bundle.getString("grupo_oferta");
            activity.getIntent().removeExtra("irParaOferta");
            activity.getIntent().removeExtra("grupo_oferta");

            chamarOfertaCategoriaCollection();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity is already set here because onAttach runs before onCreate. The button
        // dispatches SCROLL_TO_TOP with a one-element array holding null and starts out hidden.
        addFloatingButton(R.drawable.ic_up_arrow, activity.getResources().getColor(R.color.colorContrast), v -> SBApplication.dispatchEvent(() -> EventDescription.SCROLL_TO_TOP, null, new Object[]{null}));
        if (getFab() != null) {
            getFab().clearAnimation();
            getFab().hide();
        }


    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Sets the toolbar to scroll away and reappear on any upward scroll. The cast requires the
        // toolbar's parent to be an AppBarLayout.
        if (activity != null) {
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        }
    }


    @Override
    public void onVisible() {
        super.onVisible();

        // Skipped until the fragment is attached.
        if (this.activity == null) return;

        FragmentManager fragmentManager = getChildFragmentManager();

        // With no child fragments, nothing is dispatched or created here; creating the first
        // screen is left to onViewCreated.
        if (fragmentManager.getFragments().size() == 0) return;


        // A pending offer is handled before the tab check, so it is consumed even when another tab
        // is current.
        verificarIrParaOferta();


        if (getParentFragment() != null) {

            if (((PedidoTabHostFragment) getParentFragment()).getCurrentTabId().equals("tab_oportunidades")) {
                // The first child's tag chooses the case, and a null tag becomes "", which matches
                // none. The product, subgroup and group cases hide the floating button, while the
                // campaign case leaves it as it is.
                String selectedFragment = fragmentManager.getFragments().get(0).getTag() != null ? fragmentManager.getFragments().get(0).getTag() : "";

                switch (selectedFragment) {
                    case "PedidoProdutoCollection":

                        this.activity.setTitle(getString(R.string.produtos));
                        ((PedidoProdutoCollection) fragmentManager.getFragments().get(0)).carregarBarraFiltros();
                        if (getFab() != null) {
                            getFab().clearAnimation();
                            getFab().hide();
                        }

                        break;

                    case "PedidoSubGrupoCollection":
                        if (getFab() != null) {
                            getFab().clearAnimation();
                            getFab().hide();
                        }

                        this.activity.setTitle(R.string.categoria);

                        ((PedidoSubGrupoCollection) fragmentManager.getFragments().get(0)).carregarBarraFiltros();
                        break;

                    case "OportunidadeCollectionFragment":

                        this.activity.setTitle(getString(R.string.tab_campanha));
                        ((OportunidadeCollectionFragment) fragmentManager.getFragments().get(0)).carregarBarraFiltros();
                        break;

                    case "PedidoGrupoCollection":

                        if (getFab() != null) {
                            getFab().clearAnimation();
                            getFab().hide();
                        }

                        this.activity.setTitle(R.string.categoria);

                        ((PedidoGrupoCollection) fragmentManager.getFragments().get(0)).carregarBarraFiltros();
                        break;

                    // On the root offer screen, the filter bar is hidden, the campaign title is
                    // set and the "Oferta" DialogPergunta opens.
                    case "OfertaCategoriaCollectionFragment":


                        ((AppBarLayout) activity.findViewById(R.id.appBarLayout)).findViewById(R.id.filterbar_container).setVisibility(View.GONE);
                        this.activity.setTitle(getString(R.string.tab_campanha));

                        new DialogPergunta(this.activity, this.activity).criarDialogPergunta("Oferta");
                        break;

                }
            }
        }

    }

    //ofertas e categorias - tela geral
    private void chamarOfertaCategoriaCollection() {
        // Each call makes a new instance, and arguments are attached only when an offer or
        // products are present.
        OfertaCategoriaCollection categoriaOportunidadeColletion;
        Bundle bundle = new Bundle();
        categoriaOportunidadeColletion = new OfertaCategoriaCollection();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (oferta != null && !oferta.equals("")) {
            bundle.putString("oferta", oferta);
            bundle.putString("grupo_oferta", ofertaGrupo);
            categoriaOportunidadeColletion.setArguments(bundle);

        }

        // The products array goes under the same "oferta" key, so when both are present it
        // replaces the offer string in the bundle.
        if (produtos != null && produtos.length > 0) {
            bundle.putStringArray("oferta", produtos);
            categoriaOportunidadeColletion.setArguments(bundle);
        }
        // Uses the tag and back stack name that onViewCreated and onBackPressed look up.
        transaction.replace(R.id.content_fragment, categoriaOportunidadeColletion, "OfertaCategoriaCollectionFragment");
        transaction.addToBackStack("OfertaCategoriaCollectionFragment");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {

        // Back on the root offer screen does not pop. It clears the search text and asks the
        // parent BaseTabHostFragment to select tab 4.
        Fragment pedidoOfertaCategoria = getChildFragmentManager().findFragmentByTag("OfertaCategoriaCollectionFragment");
        if (pedidoOfertaCategoria != null && pedidoOfertaCategoria.isVisible()) {
            ((TextInputEditText) activity.findViewById(R.id.search_view)).setText("");
            ((BaseTabHostFragment) getParentFragment()).selectTab(4);
            return;
        }

        // This screen is tagged with its simple class name and handles the back press itself after
        // the search text is cleared.
        Fragment oportunidadeCollectionFragment = getChildFragmentManager().findFragmentByTag(OportunidadeCollectionFragment.class.getSimpleName());
        if (oportunidadeCollectionFragment != null && oportunidadeCollectionFragment.isVisible()) {
            ((TextInputEditText) activity.findViewById(R.id.search_view)).setText("");
            ((OportunidadeCollectionFragment) oportunidadeCollectionFragment).onBackPressed();
            return;
        }

        // Product and subgroup screens handle their own back press, and the search container is
        // then hidden.
        Fragment pedidoProdutoCollection = getChildFragmentManager().findFragmentByTag("PedidoProdutoCollection");
        if (pedidoProdutoCollection != null && pedidoProdutoCollection.isVisible()) {
            ((PedidoProdutoCollection) pedidoProdutoCollection).onBackPressed();
            activity.findViewById(R.id.search_container).setVisibility(View.GONE);
            return;
        }

        Fragment pedidoSubGrupoCollection = getChildFragmentManager().findFragmentByTag("PedidoSubGrupoCollection");
        if (pedidoSubGrupoCollection != null && pedidoSubGrupoCollection.isVisible()) {
            ((PedidoSubGrupoCollection) pedidoSubGrupoCollection).onBackPressed();
            activity.findViewById(R.id.search_container).setVisibility(View.GONE);
            return;
        }

        Fragment pedidoGrupoCollection = getChildFragmentManager().findFragmentByTag("PedidoGrupoCollection");
        if (pedidoGrupoCollection != null && pedidoGrupoCollection.isVisible()) {
            // The group screen was found in this child manager, so popping its fragment manager
            // pops this controller's child back stack.
            if (getFragmentManager() != null && pedidoGrupoCollection.getFragmentManager() != null) {
                pedidoGrupoCollection.getFragmentManager().popBackStack();
            }
            activity.findViewById(R.id.search_container).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean afterOnbackPressed() {
        // Returns the opposite of the base class result.
        return !super.afterOnbackPressed();
    }


}
