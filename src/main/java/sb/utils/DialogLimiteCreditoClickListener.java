/*
 * Click listener that hands a stored permission, view, amount and dialog, plus the clicked view,
 * to the static Financeiro._lambda$dialogLimiteCredito$0. It holds no Financeiro instance.
 */
package sb.utils;

import android.app.Dialog;
import android.view.View;

import sb.model.Permisao;

public final class DialogLimiteCreditoClickListener implements View.OnClickListener {
    private final Permisao permisao;
    private final View view;
    private final double valor;
    private final Dialog dialog;

    public DialogLimiteCreditoClickListener(Permisao permisao, View view, double valor, Dialog dialog) {
        this.permisao = permisao;
        this.view = view;
        this.valor = valor;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View clicked) {
        // Two views reach the handler: the one captured at construction and the one actually
        // clicked.
        Financeiro._lambda$dialogLimiteCredito$0(this.permisao, this.view, this.valor, this.dialog, clicked);
    }
}
