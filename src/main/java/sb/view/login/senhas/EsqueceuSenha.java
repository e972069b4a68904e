/*
 * Requests a password reset by email. The button checks that the field is not empty, then calls
 * authHandler.esqueceuSenha on a background task, closing the screen on success or showing the
 * error message. authHandler must be set through setAuthHandler before the button is pressed;
 * onCreate calls SBApplication.injectDependencies before wiring the button.
 */
package sb.view.login.senhas;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import sb.R;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.BaseActivity;
import sb.custom.JSLAuthHandler;

public class EsqueceuSenha extends BaseActivity {

    private JSLAuthHandler authHandler;
    private EditText email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esqueceu_senha);
        SBApplication.injectDependencies(this);
        email = findViewById(R.id.input_email);
        Button btn = findViewById(R.id.btn_enviar);
        btn.setOnClickListener(view -> {
            // Only an empty string is rejected; text made only of spaces passes.
            if (!email.getText().toString().equals("")) {
                enviarEsqueceuSenha(email.getText().toString());
            } else {
                toast("Campo Obrigatório!");
            }
        });
    }

    public void setAuthHandler(JSLAuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    private void enviarEsqueceuSenha(String email) {
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog progress) throws Exception {
                authHandler.esqueceuSenha(email);
            }

            @Override
            public void onUiThread(Exception ex) {
                super.onUiThread(ex);
                // An exception without a message is treated like success: the success toast is
                // shown and the activity closes.
                if (ex == null || ex.getMessage() == null) {
                    toast("Enviado com sucesso");
                    finish();
                } else {
                    toast(ex.getMessage());
                }
            }

        });
    }
}
