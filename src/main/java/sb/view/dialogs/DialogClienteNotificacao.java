/*
 * Shows a non-cancellable dialog describing the client whose code is clienteID and asks whether to
 * switch to it. Confirming copies that client's cpf, code and nome_fantasia onto the Cliente
 * stored for userUID and saves it. Either answer then finishes the current activity, starts the
 * given intent and dismisses the dialog. The context must be an Activity, since both buttons cast
 * it to one.
 */
package sb.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import sb.R;
import sb.model.Cliente;
import sb.model.ListaCliente;

public class DialogClienteNotificacao {

    public DialogClienteNotificacao() { }


    public void create(Context context, String userUID, String clienteID, Intent intent) {

        Dialog dialog = new Dialog(context, R.style.MaterialDialog);
        dialog.setCancelable(false);
        View contentview = View.inflate(context, R.layout.dialog_logar_para_cliente, null);

        Button btnNao = contentview.findViewById(R.id.btn_nao);
        Button btnSim = contentview.findViewById(R.id.btn_sim);

        TextView txtFantasia = contentview.findViewById(R.id.collectionCliente_nomeFantasia);
        TextView txtCnpj = contentview.findViewById(R.id.collectionCliente_cnpj);
        TextView txtDescricao = contentview.findViewById(R.id.collectionCliente_descricao);

        // A matching record must exist, because its fields are read below without a null check.
        ListaCliente cliente = ListaCliente.get("codigo = ?", clienteID);

        btnNao.setOnClickListener(view -> {
            ((Activity)context).finish();
            context.startActivity(intent);
            dialog.dismiss();
        });

        btnSim.setOnClickListener(view -> {
            Cliente loggedClient = Cliente.get(userUID);
            // When no Cliente exists for userUID, nothing is saved, but the activity is still
            // finished and the intent is still started.
            if (loggedClient != null) {
                loggedClient.setCpf_cnpj(cliente.getCpf_cliente());
                loggedClient.setCodigo(cliente.getCodigo());
                loggedClient.setNome_fantasia(cliente.getNome_fantasia());
                loggedClient.save();
            }
            ((Activity)context).finish();
            context.startActivity(intent);
            dialog.dismiss();
        });

        txtFantasia.setText(cliente.getNome_fantasia());
        txtCnpj.setText(cliente.getCpf_cliente());
        txtDescricao.setText(cliente.getDescricao());


        if (dialog.getWindow() != null) {
            // requestFeature has to run before setContentView; once content has been added, the
            // window rejects the call.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setContentView(contentview);
        dialog.show();
    }
}
