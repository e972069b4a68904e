/*
 * Asks which store the customer came through and records that store's fixed code through
 * DialogSelecionarRepresentate.enviarRepresentante, passing the caller's Bundle along. Cancelling
 * skips the choice; outside MainActivityMenu the activity is treated as the sign-up flow and moves
 * on to its completion step.
 */
package sb.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import sb.R;
import sb.model.Cliente;
import sb.view.login.novocadastro.CadastroNovoUsuario;
import sb.view.menu.MainActivityMenu;

public class DialogPerguntaEscolherLoja {

    private Activity activity;
    public DialogPerguntaEscolherLoja(Activity _activity) {
        this.activity = _activity;
    }

    /**
     * msg is only forwarded, either to the send call or to the sign-up navigation.
     */
    public void create(Cliente cliente, Bundle msg){
        final Dialog dialog;
        dialog = new Dialog(this.activity, R.style.MaterialDialog);

        // Requested before setContentView, which is the order Android requires for window
        // features.
        if( dialog.getWindow() != null ) {
            dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
        }

        final View view = View.inflate(this.activity, R.layout.dialog_pergunta_escolher_loja, null);
        Button btnOK = (Button) view.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radio_groupe_resposta);

        btnOK.setOnClickListener(V -> {

            DialogSelecionarRepresentate selecionarRepresentate = new DialogSelecionarRepresentate(activity);

            // With no radio button checked, no case matches and the dialog just closes without
            // sending anything.
            switch(radioGroup.getCheckedRadioButtonId()){
                case R.id.loja_anel_viario:
                    selecionarRepresentate.enviarRepresentante(cliente, "01", msg);
                    break;
                case R.id.loja_dag_coronel_feraz:
                    selecionarRepresentate.enviarRepresentante(cliente, "03", msg);
                    break;
                case R.id.loja_dag_governador_sampaio:
                    selecionarRepresentate.enviarRepresentante(cliente, "05", msg);
                    break;
            }

            dialog.dismiss();
        });
        btnCancel.setOnClickListener(V -> {
            // The exact class is compared, and any other activity is cast to CadastroNovoUsuario,
            // so this dialog must be shown from one of those two.
            if(activity.getClass() !=  MainActivityMenu.class) {
                ((CadastroNovoUsuario) this.activity).getNavController().navigate(R.id.action_cadastroSenhaFragment_to_cadastroConcluirFragment, msg);
            }
            dialog.dismiss();
        });

        dialog.setCancelable( false );
        dialog.setContentView(view);
        dialog.show();
    }
}
