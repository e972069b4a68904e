package sb.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import sb.R;

/**
 * A message with a single OK button.
 */
public class Alert {

    private final Activity activity;

    public Alert(Activity activity) {
        this.activity = activity;
    }

    public void show(String mensagem) {
        criar(mensagem, null);
    }

    public void show(int mensagemId) {
        criar(activity.getString(mensagemId), null);
    }

    /** aoFechar runs when the dialog goes away, by the button or by back. */
    public void show(int mensagemId, DialogInterface.OnDismissListener aoFechar) {
        criar(activity.getString(mensagemId), aoFechar);
    }

    private void criar(String mensagem, DialogInterface.OnDismissListener aoFechar) {
        // OK has no listener of its own. Pressing it just closes the dialog, which still fires
        // aoFechar. A null aoFechar means nothing runs on close.
        new AlertDialog.Builder(activity)
                .setMessage(mensagem)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(aoFechar)
                .show();
    }
}
