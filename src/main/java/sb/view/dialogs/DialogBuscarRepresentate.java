/*
 * Shows a non-cancellable dialog with a text field. The typed text is looked up in the background
 * through the entity persister, and the result is passed to DialogSelecionarRepresentate. If the
 * hosting activity is not MainActivityMenu, it is treated as CadastroNovoUsuario. Both cancelling
 * and declining a retry then move its navigation to the concluding registration step with the same
 * bundle. A failed lookup is reported and offers a retry with the same input.
 */
package sb.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import sb.R;
import sb.core.data.DataNode;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.custom.JSLEntityPersister;
import sb.model.Cliente;
import sb.utils.Async;
import sb.utils.Confirm;
import sb.utils.ReportError;
import sb.view.login.novocadastro.CadastroNovoUsuario;
import sb.view.menu.MainActivityMenu;

public class DialogBuscarRepresentate {

    private Activity activity;

    public  DialogBuscarRepresentate(Activity activity) {
        this.activity = activity;
    }
    
    public void create(Cliente cliente, Bundle msg) {

        Dialog dialog = new Dialog(activity, R.style.MaterialDialog);

        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setCancelable(false);

        View dialogContent = View.inflate(activity, R.layout.dialog_buscar_representante, null);

        Button btnOk = dialogContent.findViewById(R.id.btn_ok);
        Button btnCancel = dialogContent.findViewById(R.id.btn_cancel);
        EditText campo = dialogContent.findViewById(R.id.campo);

        btnCancel.setOnClickListener(v -> {
            // Any activity other than MainActivityMenu is cast to CadastroNovoUsuario, so only
            // those two activity types can host this dialog.
            if (activity.getClass() != MainActivityMenu.class) {
                ((CadastroNovoUsuario) activity).getNavController().navigate(R.id.action_cadastroSenhaFragment_to_cadastroConcluirFragment, msg);
            }
            dialog.dismiss();
        });

        btnOk.setOnClickListener(View -> {
            // The text is read at click time, and the dialog is dismissed straight away while the
            // lookup continues in the background.
            buscarRepresentante(campo.getText().toString(), cliente, msg);
            dialog.dismiss();
        });

        dialog.setContentView(dialogContent);
        dialog.show();
    }

    private void buscarRepresentante(String representante, Cliente cliente, Bundle msg) {

        // A one-element array lets the background callback hand its result to the UI callback,
        // since locals captured by the anonymous class must be effectively final.
        DataNode[] dataNode = new DataNode[1];
        Async async = new Async(activity);

        async.run(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                JSLEntityPersister entityPersister = (JSLEntityPersister) SBApplication.getIocContainer().get("entityPersister");
                dataNode[0] = entityPersister.buscarRepresentante(representante);
            }

            @Override
            public void onUiThread(Exception backgroundException) {
                if (backgroundException != null) {
                    Bundle args = new Bundle();
                    args.putString("class", "DialogBuscarRepresentante");
                    args.putString("method", "buscarRepresentante");
                    args.putString("messege", backgroundException.getMessage());

                    new ReportError().send(DialogBuscarRepresentate.this.activity, args);

                    // Retry calls buscarRepresentante again with the same arguments, which starts
                    // a new background task; declining follows the same navigation rule as the
                    // cancel button.
                    Confirm.create(DialogBuscarRepresentate.this.activity, R.string.alert_connectionfail_title,
                            DialogBuscarRepresentate.this.activity.getString(R.string.alert_connectionfail),
                            (dialog, which) -> buscarRepresentante(representante, cliente, msg),
                            (dialog, which) -> {
                                if (activity.getClass() != MainActivityMenu.class) {
                                    ((CadastroNovoUsuario) activity).getNavController().navigate(R.id.action_cadastroSenhaFragment_to_cadastroConcluirFragment, msg);
                                }
                            });
                } else {
                    // Reached only when onBackground finished without an exception, so dataNode[0]
                    // holds the persister's answer.
                    DialogSelecionarRepresentate dialogSelecionarRepresentate = new DialogSelecionarRepresentate(activity);
                    dialogSelecionarRepresentate.create(dataNode[0], cliente, msg);
                }
            }
        });
    }
}
