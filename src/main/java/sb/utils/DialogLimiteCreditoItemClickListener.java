/*
 * Click listener that stores an order item, a number, a text view, a permission and a dialog. On
 * click it calls _lambda$dialogLimiteCredito$2$Financeiro on the Financeiro it was built with,
 * passing those values and the clicked view.
 */
package sb.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import sb.model.ItemPedido;
import sb.model.Permisao;

public final class DialogLimiteCreditoItemClickListener implements View.OnClickListener {
    /**
     * The target is an instance method here, unlike in DialogLimiteCreditoClickListener, so this
     * listener holds the Financeiro and keeps it reachable for as long as the listener stays
     * registered.
     */
    private final Financeiro financeiro;
    private final ItemPedido itemPedido;
    private final Integer numero;
    private final TextView textView;
    private final Permisao permisao;
    private final Dialog dialog;

    public DialogLimiteCreditoItemClickListener(Financeiro financeiro, ItemPedido itemPedido, Integer numero, TextView textView, Permisao permisao, Dialog dialog) {
        this.financeiro = financeiro;
        this.itemPedido = itemPedido;
        this.numero = numero;
        this.textView = textView;
        this.permisao = permisao;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The clicked view is passed last, after the five captured values.
        this.financeiro._lambda$dialogLimiteCredito$2$Financeiro(this.itemPedido, this.numero, this.textView, this.permisao, this.dialog, view);
    }
}
