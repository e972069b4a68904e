/*
 * Static builders for modal AlertDialogs. Each one sets setCancelable(false), so pressing back or
 * touching outside does not close the dialog, and only a button does. The titled overload that
 * takes a message id resolves the string and delegates to the String version. A null listener
 * still closes the dialog when its button is pressed.
 */
package sb.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import sb.R;

/**
 * Yes/no questions (or a single OK) that cannot be dismissed without an answer.
 */
public final class Confirm {

    /**
     * Private because the class offers only static methods.
     */
    private Confirm() {
    }

    public static void create(Activity activity, int tituloId, int mensagemId,
                              DialogInterface.OnClickListener sim, DialogInterface.OnClickListener nao) {
        create(activity, tituloId, activity.getString(mensagemId), sim, nao);
    }

    public static void create(Activity activity, int tituloId, String mensagem,
                              DialogInterface.OnClickListener sim, DialogInterface.OnClickListener nao) {
        new AlertDialog.Builder(activity)
                .setTitle(tituloId)
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm_yes, sim)
                .setNegativeButton(R.string.confirm_no, nao)
                .show();
    }

    /** Only an OK button, which runs ok. */
    public static void create(Activity activity, int tituloId, String mensagem, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(activity)
                .setTitle(tituloId)
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, ok)
                .show();
    }

    /** A question with no title. */
    public static void create(Activity activity, int mensagemId,
                              DialogInterface.OnClickListener sim, DialogInterface.OnClickListener nao) {
        // Here setMessage takes the resource id directly, unlike the titled overloads, which pass
        // a String.
        new AlertDialog.Builder(activity)
                .setMessage(mensagemId)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm_yes, sim)
                .setNegativeButton(R.string.confirm_no, nao)
                .show();
    }
}
