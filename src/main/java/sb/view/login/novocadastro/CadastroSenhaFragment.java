/*
 * Handles the password step of a new-user signup and then submits the whole registration.
 * validate() checks both password fields and stores the password on the Cliente shared with the
 * host CadastroNovoUsuario activity. It then starts cadastrarNovoUsuario, which builds a JSON
 * payload from the fragment arguments, encrypts it and sends it to "novousuario" on a background
 * task. The server response decides whether the user is asked a follow-up question, which
 * enviarResposta submits, or is taken straight to the completion screen. onAttach must run before
 * onViewCreated, because the view setup reads cliente.
 */
package sb.view.login.novocadastro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.textfield.TextInputLayout;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import sb.R;
import sb.core.FieldMask;
import sb.core.data.DataNode;
import sb.core.foundation.SBApplication;
import sb.core.online.criptografia.Criptografia;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.custom.JSLEntityLoader;
import sb.custom.JSLEntityPersister;
import sb.model.AppContext;
import sb.model.Cliente;
import sb.utils.Alert;
import sb.utils.Async;
import sb.utils.Confirm;
import sb.utils.ReportError;
import sb.view.dialogs.DialogPerguntaIndicacaoApp;

public class CadastroSenhaFragment extends CadastroFragment {

    /**
     * Set in onAttach and used as the context for async tasks, dialogs, permission checks and
     * finishing the flow.
     */
    private Activity activity;
    private EditText senha, senhaConfirm;
    private Cliente cliente;
    /**
     * Written by the background step of cadastrarNovoUsuario and read in its UI callback, so it
     * holds the latest server reply only after onBackground has completed.
     */
    private DataNode response;
    private TextInputLayout alerta_senha, alerta_senhaConfirm;
    private TelephonyManager telephonyManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts require the host to be a CadastroNovoUsuario activity; any other host throws
        // ClassCastException here.
        this.activity = (Activity) context;
        // The Cliente object comes from the host, so the password set in validate is visible to
        // the other signup steps.
        this.cliente = ((CadastroNovoUsuario) context).cliente;
    }

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cadastro_senha, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        senhaConfirm = view.findViewById(R.id.input_senha_confirm);
        senha = view.findViewById(R.id.input_senha);
        alerta_senha = view.findViewById(R.id.userSenha);
        alerta_senhaConfirm = view.findViewById(R.id.userSenhaConfirm);
        // Refills both fields when the shared Cliente already has a password, for example when the
        // user returns to this step.
        if (cliente.getSenha() != null) {
            senha.setText(cliente.getSenha());
            senhaConfirm.setText(cliente.getSenha());
        }

    }

    /**
     * Returns null on every path; on success the flow continues asynchronously and navigation
     * happens in the task callbacks, not through the return value.
     */
    @Override
    public Bundle validate() {

        // Clears errors from a previous attempt so only the current failure is shown.
        alerta_senha.setErrorEnabled(false);
        alerta_senhaConfirm.setErrorEnabled(false);

        // length() counts any characters, so "abc1234" (7) fails and "abcd1234" (8) passes.
        if (senha.getText() == null || senha.getText().toString().isEmpty() || senha.getText().length() < 8) {
            alerta_senha.setError("Campo Senha inválido. Mínimo 8 dígitos.");
            toast("Campo Senha inválido. Mínimo 8 dígitos.");
            senha.requestFocus();
            return null;
        }
        if (senhaConfirm.getText() == null || senhaConfirm.getText().toString().isEmpty() || senhaConfirm.getText().length() < 8) {
            alerta_senhaConfirm.setError("Campo Confirmar Senha inválido. Mínimo 8 dígitos.");
            toast("Campo Confirmar Senha inválido. Mínimo 8 dígitos.");
            senhaConfirm.requestFocus();
            return null;
        }
        // Reached only when both fields have at least 8 characters, so the mismatch message never
        // hides a length error.
        if (!senha.getText().toString().equals(senhaConfirm.getText().toString())) {
            alerta_senha.setError("Campo Senha e Confirmação de senha devem ser iguais.");
            alerta_senhaConfirm.setError("Campo Senha e Confirmação de senha devem ser iguais.");
            toast("Campo Senha e Confirmação de senha devem ser iguais.");
            senha.requestFocus();
            return null;
        }
        Bundle args = getArguments();
        // The password is stored on the shared Cliente before the request runs, and it stays there
        // even if the request fails.
        cliente.setSenha(senha.getText().toString());
        cadastrarNovoUsuario(args);

        return null;
    }


    /**
     * args are the fragment arguments from earlier steps, read under the keys cpf, cnpj, nome,
     * dataNascimento, telefone and email; a retry reuses the same Bundle.
     */
    private void cadastrarNovoUsuario(Bundle args) {
        Async async = new Async(activity);
        async.run(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog progress) throws Exception {
                AppContext ctx = AppContext.getFirst();

                JSONObject dadosCadastro = new JSONObject();

                // Missing keys become empty strings below, so every field is present in the
                // payload.
                String cpf = args.getString("cpf"), cnpj = args.getString("cnpj");
                String nome = args.getString("nome");
                String dataNascimento = args.getString("dataNascimento");
                String telefone = args.getString("telefone");
                String email = args.getString("email");
                String password = senha.getText().toString();

                dadosCadastro.put("empresa_id", ctx.getEmpresa_id());
                // cpf_cnpj is filled from the cnpj argument and cpf_usuario from the cpf argument,
                // each passed through FieldMask.removeCaracteresEspeciais.
                dadosCadastro.put("cpf_cnpj", FieldMask.removeCaracteresEspeciais((cnpj != null ? cnpj : "")));
                dadosCadastro.put("cpf_usuario", FieldMask.removeCaracteresEspeciais((cpf != null ? cpf : "")));
                dadosCadastro.put("email", email != null ? email : "");
                dadosCadastro.put("senha", password);
                dadosCadastro.put("aparelho", Build.BRAND + " " + Build.MODEL);
                // Without READ_PHONE_STATE, or on Android 10 and later, the device id is sent
                // empty. The so and token values are the same in both branches.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        || ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    dadosCadastro.put("idaparelho", "");
                    dadosCadastro.put("so", "Android SDK " + Build.VERSION.SDK_INT);
                    dadosCadastro.put("token", ctx.getFirebaseTokenAtual());
                } else {
                    dadosCadastro.put("idaparelho", telephonyManager.getDeviceId());
                    dadosCadastro.put("so", "Android SDK " + Build.VERSION.SDK_INT);
                    dadosCadastro.put("token", ctx.getFirebaseTokenAtual());
                }

                dadosCadastro.put("nome", nome != null ? nome : "");
                dadosCadastro.put("telefone", FieldMask.removeCaracteresEspeciais((telefone != null ? telefone : "")));
                // Slashes are stripped, so "01/02/1990" is sent as "01021990".
                dadosCadastro.put("dataNascimento", (dataNascimento != null ? dataNascimento.replace("/", "") : ""));
                // JSONObject.put replaces the value written earlier under the same key, using a
                // fresh AppContext.getFirst() lookup.
                dadosCadastro.put("empresa_id", AppContext.getFirst().getEmpresa_id());

                // The whole payload is serialized and encrypted as one string; the parsed reply is
                // kept in the response field for onUiThread.
                response = JSLEntityLoader.invokeJSL(
                        "novousuario",
                        Criptografia.encriptografar(dadosCadastro.toString())
                );

            }

            @Override
            public void onUiThread(Exception ex) {
                super.onUiThread(ex);
                if (ex == null) {
                    Bundle msg = new Bundle();
                    // The key spellings "menssagem" and "status" are what the completion screen
                    // receives as its arguments, so keep them unchanged.
                    msg.putString("menssagem", response.getAttr("info").str());
                    msg.putBoolean("status", response.getAttr("status").bool());
                    // The null check comes before bool() because the reply may lack "pergunta".
                    // Yes and no both show the thank-you alert and then call enviarResposta with
                    // true or false.
                    if (response.getAttr("pergunta") != null && response.getAttr("pergunta").bool()) {
                        Confirm.create(activity, R.string.deseja_se_tornar_cliente_jslaimam,
                                (DialogInterface.OnClickListener) (dialog, which) -> new Alert(activity).show(R.string.obrigado_pelo_cadastro,
                                        dialog1 -> {
                                            enviarResposta(true, response.getAttr("vendedor").bool(), args, msg);
                                        }),
                                (DialogInterface.OnClickListener) (dialog, which) -> new Alert(activity).show(R.string.obrigado_pelo_cadastro,
                                        dialog1 -> {
                                            enviarResposta(false, response.getAttr("vendedor").bool(), args, msg);
                                        })
                        );
                    } else {
                        // With no question, the user goes straight to the completion screen
                        // carrying msg.
                        NavHostFragment.findNavController(CadastroSenhaFragment.this).navigate(R.id.action_cadastroSenhaFragment_to_cadastroConcluirFragment, msg);
                    }
                } else {
                    // The error Bundle keys, including the spelling "messege", are passed as-is to
                    // ReportError.
                    Bundle erro = new Bundle();
                    erro.putString("class", "CadastroSenhaFragment");
                    erro.putString("method", "cadastrarNovoUsuario");
                    erro.putString("messege", ex.getMessage());
                    new ReportError().send(activity, erro);

                    // Only these connection-type exceptions get the retry dialog. Retry resends
                    // with the same args and cancel finishes the activity; any other error is only
                    // reported, and the user stays on this screen.
                    if (ex instanceof FileNotFoundException || ex instanceof TimeoutException || ex instanceof SocketTimeoutException || ex instanceof UnknownHostException || ex instanceof UnknownServiceException) {
                        Confirm.create(activity, R.string.alert_connectionfail_title, R.string.alert_connectionfail,
                                (DialogInterface.OnClickListener) (dialog, which) -> cadastrarNovoUsuario(args),
                                (DialogInterface.OnClickListener) (dialog, which) -> activity.finish()
                        );
                    }
                }
            }

        });
    }

    /**
     * Records the user's answer in the shared args under "resposta" and sends args through the
     * persister's verificarCNPJ. resposta is unboxed by putBoolean, so a null would throw; callers
     * pass true or false.
     */
    private void enviarResposta(Boolean resposta, boolean vendedor, Bundle args, Bundle msg) {
        args.putBoolean("resposta", resposta);
        String cpf = args.getString("cpf"), cnpj = args.getString("cnpj");
        Async async = new Async(activity);
        async.run(new JSLAsyncRunnable() {
            private DataNode dataNode;

            @Override
            public void onBackground(JSLProgressDialog progress) throws Exception {
                // The persister is fetched from the IoC container by the name "entityPersister"
                // and must be a JSLEntityPersister.
                dataNode = ((JSLEntityPersister) SBApplication.getIocContainer().get("entityPersister")).verificarCNPJ(args);
            }

            @Override
            public void onUiThread(Exception ex) {
                if (ex == null) {
                    // vendedor comes from the registration reply. The dialog gets a new Cliente,
                    // separate from the shared one, holding only the email and the cleaned cpf and
                    // cnpj, plus msg.
                    if (vendedor) {
                        Cliente cliente = new Cliente();
                        cliente.setEmail(args.getString("email"));
                        cliente.setCpf_cliente(FieldMask.removeCaracteresEspeciais(cpf != null ? cpf : ""));
                        cliente.setCpf_cnpj(FieldMask.removeCaracteresEspeciais(cnpj != null ? cnpj : ""));
                        DialogPerguntaIndicacaoApp dialogPerguntaIndicacaoApp = new DialogPerguntaIndicacaoApp(activity);
                        dialogPerguntaIndicacaoApp.create(cliente, msg);
                    } else {
                        NavHostFragment.findNavController(CadastroSenhaFragment.this).navigate(R.id.action_cadastroSenhaFragment_to_cadastroConcluirFragment, msg);
                    }
                } else {
                    Bundle erro = new Bundle();
                    erro.putString("class", "CadastroSenhaFragment");
                    erro.putString("method", "enviarResposta");
                    erro.putString("messege", ex.getMessage());
                    new ReportError().send(activity, erro);

                    // Every failure here offers a retry with the same values. Cancelling still
                    // goes to the completion screen with msg, since the registration itself
                    // already succeeded.
                    Confirm.create(activity, R.string.alert_connectionfail_title, R.string.alert_connectionfail,
                            (DialogInterface.OnClickListener) (dialog, which) -> enviarResposta(resposta, vendedor, args, msg),
                            (DialogInterface.OnClickListener) (dialog, which) -> NavHostFragment.findNavController(CadastroSenhaFragment.this).navigate(R.id.action_cadastroSenhaFragment_to_cadastroConcluirFragment, msg)
                    );
                }
            }

        });

    }
}
