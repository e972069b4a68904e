/*
 * Turns a click into one call to _lambda$criarDialogAtivacao$18$OportunidadeCollectionFragment on
 * the stored fragment. The call passes the campaign, CheckBox, TextView, Dialog and int given at
 * construction, followed by the clicked view.
 */
package sb.view.pedido.tabs;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import sb.model.CampanhaAtivada;

/**
 * Arguments are forwarded in the order they were received, so the constructor's parameter order
 * must match the target method's parameter list.
 */
public final class OportunidadeAtivacaoClickListener1 implements View.OnClickListener {
    private final OportunidadeCollectionFragment f$0;
    private final CampanhaAtivada f$1;
    private final CheckBox f$2;
    private final TextView f$3;
    private final Dialog f$4;
    private final int f$5;

    public OportunidadeAtivacaoClickListener1(OportunidadeCollectionFragment oportunidadeCollectionFragment, CampanhaAtivada campanhaAtivada, CheckBox checkBox, TextView textView, Dialog dialog, int value) {
        this.f$0 = oportunidadeCollectionFragment;
        this.f$1 = campanhaAtivada;
        this.f$2 = checkBox;
        this.f$3 = textView;
        this.f$4 = dialog;
        this.f$5 = value;
    }

    @Override
    public final void onClick(View view) {
        this.f$0._lambda$criarDialogAtivacao$18$OportunidadeCollectionFragment(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, view);
    }
}
