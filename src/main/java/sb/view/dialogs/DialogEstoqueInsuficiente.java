/*
 * Shows a non-cancellable aviseme checkbox for a product and, on OK, sends the choice through the
 * entity persister in the background. avisemeIsChecked holds the checkbox state and is the value
 * that gets sent. produto's own flag holds the inverse until the task overwrites it. Whatever the
 * outcome, a RELOAD_LOCAL event is dispatched with the inverted flag and the product code. Only a
 * successful send also clears the app context's controleTela flag.
 */
package sb.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.snackbar.Snackbar;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.custom.JSLEntityPersister;
import sb.enums.EventDescription;
import sb.model.AppContext;
import sb.model.Produto;
import sb.utils.Async;
import sb.utils.Confirm;
import sb.utils.ReportError;

public class DialogEstoqueInsuficiente {

    private Activity activity;
    private Produto produto;
    private boolean avisemeIsChecked;

    public DialogEstoqueInsuficiente(Activity activity, Produto produto) {
        super();
        this.activity = activity;
        this.produto = produto;
        SBApplication.injectDependencies(this);
    }

    public void create() {

        Dialog dialog = new Dialog(activity);

        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View dialogContent = View.inflate(activity, R.layout.dialog_estoque_insuficiente, null);
        AppCompatCheckBox aviseme = dialogContent.findViewById(R.id.ckb_aviseme);

        // The box starts as the inverse of the stored flag, so a product whose getAvisame() is
        // false opens with the box checked.
        aviseme.setChecked(!produto.getAvisame());
        avisemeIsChecked = !produto.getAvisame();

        aviseme.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Toggling the box stores the inverse again; the background task then sets the flag
            // from the checkbox state before sending, so a checked box is sent as true.
            produto.setAvisame(!isChecked);
            avisemeIsChecked = (isChecked);
        });

        dialogContent.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            btnAvisimeTask();
            dialog.dismiss();
        });

        dialog.setContentView(dialogContent);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void btnAvisimeTask() {
        Async async = new Async(activity);

        async.run(new JSLAsyncRunnable() {

            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {

                AppContext appContext = AppContext.getFirst();
                // The flag is taken from the checkbox state, so every retry sends the same value.
                produto.setAvisame(avisemeIsChecked);

                JSLEntityPersister entityPersister = (JSLEntityPersister) SBApplication.getIocContainer().get("entityPersister");
                // If this call throws, the AppContext update below is skipped, so controleTela is
                // cleared only after a successful send.
                entityPersister.aviseme(produto);

                appContext.setControleTela(false);
                appContext.save(false);
            }

            @Override
            public void onUiThread(Exception exception) {

                if (exception != null) {

                    Bundle args = new Bundle();
                    args.putString("class", "DialogEstoqueInsuficiente");
                    args.putString("method", "btnAvisimeTask");
                    args.putString("messege", exception.getMessage());

                    new ReportError().send(activity, args);

                    // Any RuntimeException counts as a connection failure here; both prompts pass
                    // only a retry action.
                    if (exception instanceof TimeoutException || exception instanceof SocketTimeoutException || exception instanceof UnknownHostException || exception instanceof RuntimeException) {
                        Confirm.create(activity, R.string.alert_connectionfail_title, activity.getString(R.string.alert_connectionfail),
                                (dialog, which) -> DialogEstoqueInsuficiente.this.btnAvisimeTask());
                    } else {
                        Confirm.create(activity, R.string.error_generic_title, activity.getString(R.string.tentar_novamente), (dialog, which) -> DialogEstoqueInsuficiente.this.btnAvisimeTask());
                    }

                } else {
                    // The confirmation appears only for a checked box, and Snackbar.make needs the
                    // activity to contain a view with id flContent.
                    if (avisemeIsChecked) {

                        Snackbar.make(activity.findViewById(R.id.flContent), "Voc\u00ea sera avisado quando o produto chegar", Snackbar.LENGTH_LONG).show();
                    }
                }

                Bundle args = new Bundle();
                // The flag is sent inverted: with the box checked, avisemeIsChecked is true and
                // the event carries aviseme=false. This code runs after both branches, so the
                // reload happens after a failure too.
                args.putBoolean("aviseme", !avisemeIsChecked);
                args.putString("produtoID", produto.getCodigo());
                SBApplication.dispatchEvent(() -> EventDescription.RELOAD_LOCAL, args, new Object[]{null});
            }
        });
    }
}
