/*
 * Turns a click into one call to _lambda$criarDialogAtivacao$16$OportunidadeCollectionFragment on
 * the stored fragment. The call passes the CampanhaAtivada and three TextViews given at
 * construction, followed by the clicked view.
 */
package sb.view.pedido.tabs;

import android.view.View;
import android.widget.TextView;

import sb.model.CampanhaAtivada;

/**
 * The three TextViews share one type, so swapping them at construction still compiles. The target
 * would then get the wrong views, because textView, textView2 and textView3 map to the first,
 * second and third view arguments of the call.
 */
public final class OportunidadeAtivacaoClickListener2 implements View.OnClickListener {
    private final OportunidadeCollectionFragment f$0;
    private final CampanhaAtivada f$1;
    private final TextView f$2;
    private final TextView f$3;
    private final TextView f$4;

    public OportunidadeAtivacaoClickListener2(OportunidadeCollectionFragment oportunidadeCollectionFragment, CampanhaAtivada campanhaAtivada, TextView textView, TextView textView2, TextView textView3) {
        this.f$0 = oportunidadeCollectionFragment;
        this.f$1 = campanhaAtivada;
        this.f$2 = textView;
        this.f$3 = textView2;
        this.f$4 = textView3;
    }

    @Override
    public final void onClick(View view) {
        this.f$0._lambda$criarDialogAtivacao$16$OportunidadeCollectionFragment(this.f$1, this.f$2, this.f$3, this.f$4, view);
    }
}
