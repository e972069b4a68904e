/*
 * Collects and confirms the e-mail, then asks the backend about it before moving on. validate
 * checks both fields against the platform e-mail pattern and for equality, stores the address on
 * the shared Cliente and starts verificarEmail. The Bundle it returns carries telaCadastroEmail,
 * so the activity only advances its counter instead of navigating. verificarEmail runs the lookup
 * off the UI thread, then on the UI thread it navigates to the password step itself, offers to
 * leave, or reports the error and offers a retry.
 */
package sb.view.login.novocadastro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.textfield.TextInputLayout;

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

public class CadastroEmailFragment extends CadastroFragment{
    private Activity activity;

    private EditText email;
    private EditText emailConfirm;
    private TextInputLayout alerta_email;
    private TextInputLayout alerta_emailConfirm;

    private Cliente cliente;

    public CadastroEmailFragment(){
        super();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        cliente = ((CadastroNovoUsuario)context).cliente;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cadastro_email, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        email = view.findViewById(R.id.input_email);
        emailConfirm = view.findViewById(R.id.input_emailConfirm);
        alerta_email = view.findViewById(R.id.userEmail);
        alerta_emailConfirm = view.findViewById(R.id.userEmailConfirm);

        if (cliente.getEmail() != null){
            email.setText(cliente.getEmail());
            emailConfirm.setText(cliente.getEmail());
        }
    }

    public Bundle validate() {
        alerta_email.setErrorEnabled(false);
        alerta_emailConfirm.setErrorEnabled(false);
        // Checks run in order: the e-mail, then the confirmation, then equality, so each click
        // reports one problem at a time.
        if (email.getText() != null && !email.getText().toString().isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
            if (emailConfirm.getText() != null && !emailConfirm.getText().toString().isEmpty() && Patterns.EMAIL_ADDRESS.matcher(emailConfirm.getText()).matches()) {

                // Equality is checked only once both fields individually match the e-mail pattern.
                if (!email.getText().toString().equals(emailConfirm.getText().toString())) {
                    alerta_email.setError("Campo E-mail e Confirmação de e-mail devem ser iguais.");
                    alerta_emailConfirm.setError("Campo E-mail e Confirmação de e-mail devem ser iguais.");
                    toast("Campo E-mail e Confirmação de e-mail devem ser iguais.");
                    email.requestFocus();
                } else {
                    Bundle arguments = getArguments();
                    if (arguments == null)
                        arguments = new Bundle();
                    arguments.putString("email", email.getText().toString());
                    // This marker makes CadastroNovoUsuario skip its own navigation, because here
                    // navigation waits for the server answer in verificarEmail.
                    arguments.putBoolean("telaCadastroEmail", true);
                    cliente.setEmail(email.getText().toString());
                    // The check starts before the Bundle is returned. The activity then removes
                    // telaCadastroEmail from this same Bundle object that verificarEmail holds.
                    verificarEmail(arguments);
                    return arguments;
                }
            } else {
                alerta_emailConfirm.setError("Campo Confirmar E-Mail inválido.");
                toast("Campo Confirmar E-Mail inválido.");
                emailConfirm.requestFocus();
            }
        } else {
            alerta_email.setError("Campo E-Mail inválido.");
            toast("Campo E-Mail inválido.");
            email.requestFocus();
        }
        return null;
    }

    private void verificarEmail(Bundle args) {
        // A one-element array lets the anonymous runnable hand the background result to its
        // UI-thread callback, since captured locals must be effectively final.
        final DataNode[] dataNode = new DataNode[1];
        final Async async = new Async(activity);
        async.run(new JSLAsyncRunnable() {
                    @Override
                    public void onBackground(JSLProgressDialog progressDialog) throws Exception {
                        // The persister is fetched by name from the IoC container and must be a
                        // JSLEntityPersister.
                        dataNode[0] = ((JSLEntityPersister)SBApplication.getIocContainer().get("entityPersister")).verificarEmail(args);
                    }
                    @Override
                    public void onUiThread(Exception backgroundException) {
                        if(backgroundException == null) {
                            // A true status continues to the password step. Otherwise the info
                            // text is shown in a dialog whose action finishes this activity.
                            if (dataNode[0].getAttr("status").bool()) {
                                verificarSemha(args);
                            } else {
                                Confirm.create(activity, R.string.deseja_ir_para_tela_de_login, dataNode[0].getAttr("info").str(), (dialog, which) -> activity.finish(), null);
                            }
                        } else {
                            // Failure details go to ReportError with the class and method names.
                            // The user can then retry the same check with the same arguments or
                            // finish the activity.
                            Bundle params = new Bundle();
                            params.putString("class", "CadastroEmailFragment");
                            params.putString("method", "verificarEmail");
                            params.putString("messege", backgroundException.getMessage());
                            new ReportError().send(activity, params);
                            Confirm.create(activity, R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> verificarEmail(args), (dialog, which) -> activity.finish());
                        }
                    }
                }
        );
    }

    private void verificarSemha(Bundle args) {
        // Navigation happens here rather than in the activity, after the server check returned a
        // true status.
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(R.id.action_cadastroEmailFragment_to_cadastroSenhaFragment, args);
    }
}
