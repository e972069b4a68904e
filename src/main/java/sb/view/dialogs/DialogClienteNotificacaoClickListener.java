/*
 * Click listener that keeps a text, a client list entry, a context, an intent and a dialog given
 * at construction, and on each click passes them with the clicked view to the static
 * DialogClienteNotificacao._lambda$create$1.
 */
package sb.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import sb.model.ListaCliente;

public final class DialogClienteNotificacaoClickListener implements View.OnClickListener {
    private final String text;
    private final ListaCliente cliente;
    private final Context context;
    private final Intent intent;
    private final Dialog dialog;

    public DialogClienteNotificacaoClickListener(String text, ListaCliente cliente, Context context, Intent intent, Dialog dialog ) {
        this.text = text;
        this.cliente = cliente;
        this.context = context;
        this.intent = intent;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The call is static, so no DialogClienteNotificacao instance is held here and the dialog
        // to act on travels as an argument.
        DialogClienteNotificacao._lambda$create$1(this.text, this.cliente, this.context, this.intent, this.dialog, view);
    }
}
