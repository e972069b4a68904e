/*
 * Asks how the customer heard about the app and routes the answer. Store opens
 * DialogPerguntaEscolherLoja, and commercial representative opens DialogBuscarRepresentate. Social
 * networks, marketing and other are sent straight away as fixed codes through
 * DialogSelecionarRepresentate. The Bundle is carried unchanged into whichever follow-up runs, and
 * cancelling follows the same sign-up navigation rule as the store dialog.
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

public class DialogPerguntaIndicacaoApp {
    private Activity activity;

    public DialogPerguntaIndicacaoApp(Activity _activity) {
        activity = _activity;
    }

    /**
     * Variant without a Bundle; the null msg then travels into every follow-up dialog and
     * navigation.
     */
    public void create(Cliente cliente){
        this.create(cliente, null);
    }

    public void create(Cliente cliente, Bundle msg){
        Dialog dialog = new Dialog( this.activity, R.style.MaterialDialog);

        if( dialog.getWindow() != null ) {
            dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
        }

        View contentView = View.inflate(activity, R.layout.dialog_pergunta_indicacao_app, null);
        RadioGroup resposta = (RadioGroup)contentView.findViewById(R.id.radio_groupe_resposta);
        Button btnOk = (Button)contentView.findViewById(R.id.btn_ok);
        Button btnCancel = (Button)contentView.findViewById(R.id.btn_cancel);

        btnOk.setOnClickListener(v -> {

            // Created on every tap, even when the chosen answer opens another dialog instead of
            // sending.
            DialogSelecionarRepresentate selecionarRepresentate = new DialogSelecionarRepresentate(this.activity);

            switch( resposta.getCheckedRadioButtonId() ) {
                case R.id.loja:
                    DialogPerguntaEscolherLoja dialogPerguntaEscolherLoja = new DialogPerguntaEscolherLoja(this.activity);
                    dialogPerguntaEscolherLoja.create( cliente, msg );
                    break;
                case R.id.representante_comercial:
                    DialogBuscarRepresentate dialogRepresentante = new DialogBuscarRepresentate( this.activity );
                    // Only this branch replaces a null customer with Cliente.getFirst(); the other
                    // branches pass cliente as given.
                    dialogRepresentante.create( cliente == null ? Cliente.getFirst() : cliente , msg );
                    break;
                case R.id.rede_sociais:
                    selecionarRepresentate.enviarRepresentante( cliente, "redeSocial", msg );
                    break;
                case R.id.marketing:
                    selecionarRepresentate.enviarRepresentante( cliente, "marketing", msg );
                    break;
                case R.id.outros:
                    selecionarRepresentate.enviarRepresentante(cliente, "outros", msg);
                    break;
            }


            // The question closes in every case, including when no answer was checked and nothing
            // else happens.
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            // Exact class check: any activity other than MainActivityMenu is cast to
            // CadastroNovoUsuario to reach its navigation controller.
            if(activity.getClass() !=  MainActivityMenu.class) {
                ((CadastroNovoUsuario) this.activity).getNavController().navigate(R.id.action_cadastroSenhaFragment_to_cadastroConcluirFragment, msg);
            }
            dialog.dismiss();
        });

        dialog.setContentView(contentView);
        dialog.setCancelable( false );
        dialog.show();
    }
}
