/*
 * Drives the login screen. On creation it syncs the local database tables, stores the push token
 * and plays a looping background video. It then prefills saved credentials and chooses between
 * onboarding, automatic login or waiting for input. A login goes from fazerLogin, which may offer
 * to save the credentials, to chamadaAuthandler, which calls AuthHandler in the background; on
 * success it routes through client selection and terms-of-use acceptance to startActivityMenu.
 * argsNotification carries notification or dynamic-link extras along that path into the next
 * screen, and the last known location, when permitted, is sent with the login. authHandler is
 * assigned only through setAuthHandler, so it must be set before any login or logout path runs.
 */
package sb.view.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.facebook.stetho.Stetho;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import sb.BuildConfig;
import sb.R;
import sb.core.auth.AuthHandler;
import sb.core.foundation.SBApplication;
import sb.core.permisoes.GroupPermission;
import sb.core.permisoes.GroupPermissionsController;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.BaseActivity;
import sb.custom.JSLEntityPersister;
import sb.model.AppContext;
import sb.model.CampanhaAtivada;
import sb.model.Cartao;
import sb.model.CategoriaOferta;
import sb.model.Cliente;
import sb.model.Cliente_financeiro;
import sb.model.CondicaoPagamento;
import sb.model.Enable;
import sb.model.Grupo;
import sb.model.ItemPedido;
import sb.model.Item_pedido_cadastrado;
import sb.model.ListaCliente;
import sb.model.Notificacao;
import sb.model.Parcelas;
import sb.model.Pedido;
import sb.model.Pedido_cadastrado;
import sb.model.Permisao;
import sb.model.Preco_escalonado;
import sb.model.Produto;
import sb.model.Publicacao;
import sb.model.QuemSomos;
import sb.model.SubGrupo;
import sb.model.TabelaPreco;
import sb.model.Titulo;
import sb.model.Tutorial;
import sb.utils.ReportError;
import sb.utils.UpdateDataBase;
import sb.view.custom.MyVideoView;
import sb.view.dialogs.EscolhaClienteDialog;
import sb.view.login.novocadastro.CadastroNovoUsuario;
import sb.view.login.senhas.EsqueceuSenha;
import sb.view.menu.MainActivityMenu;
import sb.view.onboarding.OnboardingFragment;

public class LogInActivity extends BaseActivity {

    private EditText usuario;
    private EditText senha;
    private MyVideoView videoBackground;
    private AuthHandler authHandler;
    /**
     * Stays null until the getLastLocation callback delivers a fix; chamadaAuthandler adds it to
     * the login arguments only when it is non-null.
     */
    private Location location;
    /**
     * Launch extras, present only when the intent had a "clickAction" extra or a dynamic link was
     * resolved. They are forwarded to onboarding or the menu, and their "clienteId" picks the
     * client after login.
     */
    private Bundle argsNotification = null;
    /**
     * First stored AppContext row, loaded once in onCreate; fazerLogin compares the typed fields
     * against its last user and password.
     */
    private AppContext appContext;
    private FirebaseAnalytics mFirebaseAnalytics;

    static {
        // Runs once when the class loads, so vector drawables from resources are enabled before
        // any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Stays null unless updateAppIfNeeded ran; onResume relies on that to skip the in-progress
     * update check after an onboarding redirect.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Request code passed to the Play update flow and matched again in onActivityResult.
     */
    private int REQUEST_CODE_UPDATE = 2019;

    /*Usada na activity para forcar acessar o LogInActivity, evitando Onboarding*/
    static int loop = 0;

    public static void setLoop(int numero) {
        LogInActivity.loop = numero;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_in);
        // Runs before AppContext.getFirst and the other model queries below, so their tables
        // already have the expected columns when read.
        atualizarBanco();
        // Dependencies are injected before any click or auto-login can reach authHandler.
        SBApplication.injectDependencies(this);
        if (BuildConfig.DEBUG) {
            // Stetho is initialised only in debug builds.
            Stetho.initializeWithDefaults(this);
        }

        appContext = AppContext.getFirst();
        // Writes the current instance-ID token onto the appContext object this activity keeps, so
        // later saves of that object carry the token.
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String token = instanceIdResult.getToken();
                    appContext.setFirebaseTokenAtual(token);
                    appContext.save(false);
                }
            });
        this.videoBackground = findViewById(R.id.video_background);
        // Addresses a resource in this app's package by numeric id through the android.resource
        // scheme.
        String uriPath = "android.resource://" + getPackageName() + "/2131755012";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On API 26 and later, asks the view to request no audio focus, so the silent
            // background video does not interrupt other playback.
            videoBackground.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
        videoBackground.setVideoURI(Uri.parse(uriPath));
        videoBackground.setVideoSize(videoBackground.getHeight(), videoBackground.getWidth());
        // Restarting on completion makes the video loop; the first start happens in onResume.
        videoBackground.setOnCompletionListener(mediaPlayer -> videoBackground.start());
        // A "clickAction" extra is what marks this launch as coming from a notification; other
        // extras are ignored.
        if(getIntent().getExtras() != null && getIntent().getExtras().getString("clickAction") != null) {
            this.argsNotification = getIntent().getExtras();
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // A second token listener, bound to this activity, reloads AppContext, stores the same
        // token and sets the registered flag to false on that row.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, instanceIdResult -> {
                    String newToken = instanceIdResult.getToken();
                    AppContext ctx = AppContext.getFirst();
                    ctx.setFirebaseTokenAtual(newToken);
                    ctx.setFirebaseTokenFoiRegistrado(false);
                    ctx.save();
                });

        // The location is fetched only when coarse location is already granted; otherwise it stays
        // null and the login sends no "location" argument.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            getLastLocation();
        } else {
            this.location = null;
        }

        final TextView novoCadastro = findViewById(R.id.criar_nova_conta);
        final TextView trocaSenha = findViewById(R.id.nova_senha);
        final Button acessoComum = findViewById(R.id.acesso_comum);
        this.usuario = findViewById(R.id.usuario);
        this.senha = findViewById(R.id.senha);

        TextInputLayout textInputLayout = findViewById(R.id.userSenha);
        String ultimoUsuario = appContext.getUltimoUsuario();
        String ultimaSenha = appContext.getUltimoSenha();

        /*se o nome do ultimo usuario nao for vazio, coloca no campo de texto*/
        if (!ultimoUsuario.isEmpty()) {
            usuario.setText(ultimoUsuario);
        }
        /* Se a ultima senha foi salva,
        coloca a senha salva no campo de texto e retira visibilidade do toggle*/
        if (!ultimaSenha.isEmpty()) {
            senha.setText(ultimaSenha);
            textInputLayout.setPasswordVisibilityToggleEnabled(false);
        } else {
            /*caso nao foi salvo a senha, habilita visibilidade do toggle(olhinho pra revelar senha)*/
            textInputLayout.setPasswordVisibilityToggleEnabled(true);
        }

        // Once the field holds the saved password, any edit wipes it entirely instead of allowing
        // a partial change. password is captured once, when the watcher is created, so it is the
        // prefilled text. Example: saved "abc123" is prefilled and the user presses backspace;
        // beforeTextChanged sees "abc123", equal to the saved value, with the toggle off, so it
        // sets clearText, and afterTextChanged empties the field.
        senha.addTextChangedListener(new TextWatcher() {

            String password = senha.getText().toString();
            boolean clearText = false;
            int textLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Records the length before the edit so onTextChanged can tell a deletion from an
                // insertion.
                textLength = s.length();
                if (!ultimaSenha.isEmpty() &&
                        !password.isEmpty() &&
                        ultimaSenha.equals(s.toString())) {
                    if (!textInputLayout.isPasswordVisibilityToggleEnabled()) {
                        clearText = true;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Also catches any shrink of the text while the prefilled value equals the saved
                // password and the toggle is still off.
                if (textLength > s.length() && ultimaSenha.equals(password)) {
                    if (!textInputLayout.isPasswordVisibilityToggleEnabled()) {
                        clearText = true;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // clearText is reset first and the toggle enabled before setText, because setText
                // re-enters this watcher. With the toggle on, neither callback sets clearText
                // again, so the field is cleared only once.
                if (clearText) {
                    clearText = false;
                    /*se a senha do usuario nao estava vazia e a senha salva esta sendo re-escrita
                    limpa o campo e habilita a visibilidade do toggle*/
                    textInputLayout.setPasswordVisibilityToggleEnabled(true);
                        senha.setText("");
                }
            }
        });

        final Button acessoRegistrado = findViewById(R.id.acesso_privado);

        // The link opens the registration screen without finishing this one.
        novoCadastro.setOnClickListener(v -> novoCadastroIntent());

        trocaSenha.setOnClickListener(v -> novaSenha());

        // Opens the menu without logging in; see acessoPublico.
        acessoComum.setOnClickListener(v -> acessoPublico());

        // A manual tap takes the same fazerLogin path as automatic login.
        acessoRegistrado.setOnClickListener(v -> {
            fazerLogin();
        });

        // "onboarding_complete" is set to true in this class only after a successful login reaches
        // the menu path.
        SharedPreferences preferences = getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
        boolean onboardingComplete = preferences.getBoolean("onboarding_complete", false);

        if (!onboardingComplete) {
            // Forwards any notification extras to onboarding, then finishes and returns, so
            // neither the automatic login nor the dynamic-link handling below runs.
            if (loop != 1) {
                Intent intent = new Intent(this, OnboardingFragment.class);
                if (argsNotification != null) {
                    intent.putExtras(argsNotification);
                }
                startActivity(intent);
                finish();
                return;
            } else {
                // Reached when setLoop(1) forced this screen before onboarding was completed; the
                // update check and the permission request still run.
                updateAppIfNeeded();
            }
            callPermissions();
        } else {
            updateAppIfNeeded();
            callPermissions();
        }

        // A notification launch logs in whenever both saved credentials exist, without consulting
        // the Permisao automatic-login flag.
        if(argsNotification != null) {
            if (!ultimoUsuario.isEmpty() && !ultimaSenha.isEmpty()) {
                fazerLogin();
            }
        } else if (!ultimoUsuario.isEmpty() && !ultimaSenha.isEmpty()) {
            Permisao permissao = Permisao.get("ClienteEmail = ?", ultimoUsuario);
            if (permissao == null) {
                permissao = new Permisao();
                permissao.setClienteEmail(ultimoUsuario);
                permissao.setLoginAutomatico(true);
                permissao.save(false);
                fazerLogin();
            } else if (permissao.getLoginAutomatico()) {
                fazerLogin();
            }
        }

        // Resolves a dynamic link that may have opened the app; a null result means there was
        // none, and the listener does nothing.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
            .addOnSuccessListener(this, pendingDynamicLinkData -> {

                if (pendingDynamicLinkData == null) {
                    return;
                }
                Uri deepLink = pendingDynamicLinkData.getLink();
                if (deepLink != null) {
                    String storyboard = deepLink.getQueryParameter("storyboard");
                    String clickAction = deepLink.getQueryParameter("view");
                    String oferta = deepLink.getQueryParameter("codigo_oferta");
                    String grupoOferta = deepLink.getQueryParameter("grupo_oferta");
                    String produtos = deepLink.getQueryParameter("produtos");

                    Bundle args = new Bundle();
                    // clickAction and storyboard are always put, even when null; the other keys
                    // are put only when their query parameter is present.
                    args.putString("clickAction", clickAction);
                    args.putString("storyboard", storyboard);

                    if (oferta != null) {
                        args.putString("oferta", oferta);
                    }

                    if (grupoOferta != null) {
                        args.putString("grupo_oferta", grupoOferta);
                    }

                    if (produtos != null) {
                        // A comma-separated list becomes an array, for example "10,20,30" gives
                        // {"10","20","30"}.
                        args.putStringArray("produtos", produtos.split(","));
                    }

                    // Replaces any notification extras, so startActivityMenu forwards the link's
                    // values instead.
                    argsNotification = args;
                    // Logs in here only when a Permisao row exists with automatic login off, the
                    // case that the branch without extras above left waiting.
                    if(!ultimoUsuario.isEmpty() && !ultimaSenha.isEmpty()) {
                        Permisao permissao = Permisao.get("ClienteEmail = ?", ultimoUsuario);
                        if (permissao != null) {
                            if (!permissao.getLoginAutomatico()) {
                                fazerLogin();
                            }
                        }
                    }
                }
            })
            .addOnFailureListener(this, e -> Log.w("LoginActivity", "getDynamicLink:addCardFailure", e));
    }

    /**
     * Asks Play for update information asynchronously and starts a blocking immediate update only
     * when an update is available and that type is allowed. The result comes back through
     * onActivityResult with REQUEST_CODE_UPDATE. A failed query shows its message in a toast, and
     * the screen carries on.
     */
    private void updateAppIfNeeded() {
        appUpdateManager = AppUpdateManagerFactory.create(this);

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            boolean isUpdateAvailable = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
            boolean isImmediateUpdateAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);
            if (isUpdateAvailable && isImmediateUpdateAllowed) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, REQUEST_CODE_UPDATE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                LogInActivity.this.toast(e.getMessage());
            }
        });
    }

    /**
     * Brings the local tables in line with the model classes in two stages. First,
     * UpdateDataBase.update runs and the tables it reports as missing are synchronised. Then the
     * fixed list of model classes is synchronised. The stages have separate try blocks, so an
     * error in the first still lets the second run.
     */
    private void atualizarBanco() {
        List atualizacao = new ArrayList();
        atualizacao.add(AppContext.class);
        atualizacao.add(CampanhaAtivada.class);
        atualizacao.add(Cartao.class);
        atualizacao.add(CategoriaOferta.class);
        atualizacao.add(Cliente.class);
        atualizacao.add(Cliente_financeiro.class);
        atualizacao.add(CondicaoPagamento.class);
        atualizacao.add(Enable.class);
        atualizacao.add(Grupo.class);
        atualizacao.add(ItemPedido.class);
        atualizacao.add(Item_pedido_cadastrado.class);
        atualizacao.add(ListaCliente.class);
        atualizacao.add(Notificacao.class);
        atualizacao.add(Parcelas.class);
        atualizacao.add(Pedido.class);
        atualizacao.add(Pedido_cadastrado.class);
        atualizacao.add(Permisao.class);
        atualizacao.add(Publicacao.class);
        atualizacao.add(Preco_escalonado.class);
        atualizacao.add(Produto.class);
        atualizacao.add(QuemSomos.class);
        atualizacao.add(SubGrupo.class);
        atualizacao.add(TabelaPreco.class);
        atualizacao.add(Tutorial.class);
        atualizacao.add(Titulo.class);

        UpdateDataBase updateDataBase = new UpdateDataBase(this);

        try {
            updateDataBase.update();
            SBApplication.synchronizeTableColumns(updateDataBase.getMissingTables());
        } catch (IOException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }

        try {
            SBApplication.synchronizeTableColumns(atualizacao);
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * onResume also follows onCreate, so the video starts here on first display as well as after
     * returning to the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        videoBackground.start();

        // If an immediate update started earlier is still in progress, for example after the app
        // was backgrounded, the blocking update screen is shown again.
        if (appUpdateManager != null) {
            appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability()
                        == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                this,
                                REQUEST_CODE_UPDATE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
        }
    }

    /**
     * Decides how a login proceeds. An empty password while the hint is still the default one
     * shows the empty-fields alert. An empty user, or an empty password with no saved one, shows
     * the required-fields alert. An empty typed password with a saved one logs in with the saved
     * password. Credentials that differ from the saved ones ask whether to save first. Matching
     * credentials log in directly. Example: saved "a@b"/"x" and typed "a@b"/"y" give the save
     * prompt.
     */
    private void fazerLogin() {
        if (senha.getText().toString().isEmpty() && senha.getHint().toString().equals(getString(R.string.senha))) {
            alert(R.string.emptyFields);
            return;
        }
        if (usuario.getText().toString().isEmpty() || (senha.getText().toString().isEmpty() && appContext.getUltimoSenha().isEmpty())) {
            alert("Campos obrigat\u00f3rios!");
        } else if (!usuario.getText().toString().isEmpty() && (senha.getText().toString().isEmpty() && !appContext.getUltimoSenha().isEmpty())) {
            acessoAutenticado();
        } else if ((usuario.getText().toString().equals(appContext.getUltimoUsuario()) && !senha.getText().toString().equals(appContext.getUltimoSenha())
            || !usuario.getText().toString().equals(appContext.getUltimoUsuario()))) {


            // No dialog is shown on an activity that is finishing, which avoids attaching a window
            // to a closing screen.
            if (!isFinishing()) {
                confirm(R.string.confirm_gravar_senha,
                    (dialogInterface, i) -> {
                        // Confirming stores the typed credentials before logging in; declining
                        // logs in without changing the saved ones.
                        appContext.setUltimoUsuario(usuario.getText().toString());
                        appContext.setUltimoSenha(senha.getText().toString());
                        appContext.save(false);
                        acessoAutenticado();
                    },
                    (dialogInterface, i) -> acessoAutenticado()
                );
            }

        } else {
            acessoAutenticado();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a non-empty "From" extra has an effect, a toast; getIntent is not replaced, so the
        // rest of the class still reads the original launch extras.
        String type = intent.getStringExtra("From");
        if (type != null) {
            if (!type.equals("")) {
                toast("teste");
            }
        }
    }

    /**
     * Registers the location and storage groups with the controller and requests only the groups
     * whose checked state is false; nothing is requested when all are granted.
     */
    private void callPermissions() {
        GroupPermissionsController permissionsController = GroupPermissionsController.getInstance(this);
        permissionsController.setGroupPermissions(GroupPermission.LOCATION, GroupPermission.STORAGE);
        Map statesOfPermissions = permissionsController.checkAllPermissionsSetted();
        GroupPermission[] groupPermissionNotAllowed = getGroupPermissionNotAllowed(statesOfPermissions);
        if (groupPermissionNotAllowed.length != 0) {
            permissionsController.requestPermissions(groupPermissionNotAllowed);
        }
    }

    private void acessoAutenticado() {
        chamadaAuthandler();
    }


    /**
     * Finishes this screen, deletes every stored Cliente row and, if the session still holds a
     * "cliente", logs out in the background before opening the menu without forwarding any extras.
     */
    private void acessoPublico() {
        finish();
        Cliente.deleteAll();
        if (this.authHandler.getLoggedUser() != null) {
            if (this.authHandler.getLoggedUser().getSession().get("cliente") != null) {
                logOut();
            }
        }
        startActivity(new Intent(this, MainActivityMenu.class));
        this.videoBackground.stopPlayback();
    }

    private void novaSenha() {
        startActivity(new Intent(this, EsqueceuSenha.class));
    }

    private void novoCadastroIntent() {
        startActivity(new Intent(this, CadastroNovoUsuario.class));
    }

    /**
     * Sends permissions in the background when asked, which the terms-acceptance path does and the
     * already-accepted path does not. It then forwards any launch extras, turns automatic login on
     * for the stored last user and opens the menu. Finally it stops the video and finishes this
     * screen.
     */
    private void startActivityMenu(boolean enviarPermissoes) {
        if (enviarPermissoes) {

            runAsync(new JSLAsyncRunnable() {
                @Override
                public void onBackground(JSLProgressDialog dialog) throws Exception {
                    JSLEntityPersister entityPersister = (JSLEntityPersister) SBApplication.getIocContainer().get("entityPersister");
                    entityPersister.enviarPermissoes("LoginActivity");
                }
            });
        }
        Intent intent = new Intent(this, MainActivityMenu.class);
        if (argsNotification != null) {
            intent.putExtras(argsNotification);
        }


        // AppContext is read again here, so the lookup uses the stored last user. That is the
        // typed user only if the save prompt was accepted, and no Permisao row is updated when
        // none matches.
        Permisao permissao = Permisao.get("ClienteEmail = ?", AppContext.getFirst().getUltimoUsuario());
        if (permissao != null) {
            permissao.setLoginAutomatico(true);
            permissao.save(false);
        }

        startActivity(intent);
        this.videoBackground.stopPlayback();
        finish();
    }

    private void logOut() {

        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                LogInActivity.this.authHandler.logout();
            }
        });
    }


    /**
     * Logs in on a background task with the typed password or, when the field is empty, the saved
     * one. The last known location is added under "location" when one is known.
     */
    private void chamadaAuthandler() {

        runAsync(new JSLAsyncRunnable() {

            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                Map argumentos = new HashMap<>();
                if (location == null) {
                    authHandler.login(usuario.getText().toString(), senha.getText().toString().isEmpty() ? appContext.getUltimoSenha() : senha.getText().toString(), argumentos);
                } else {
                    argumentos.put("location", location);
                    authHandler.login(usuario.getText().toString(), senha.getText().toString().isEmpty() ? appContext.getUltimoSenha() : senha.getText().toString(), argumentos);
                }
            }

            @Override
            public void onUiThread(Exception backgroundException) {
                // A null exception or a SecurityException counts as success and goes to the client
                // routing below. Any other exception is reported through ReportError and shown to
                // the user.
                if (backgroundException != null && !(backgroundException instanceof SecurityException)) {
                    // The empty-fields check reads the live fields and comes before the exception
                    // type. A failed login with the saved password and an empty field therefore
                    // shows this alert, not the invalid-credentials one.
                    if (usuario.getText().toString().isEmpty() || senha.getText().toString().isEmpty())
                        alert(R.string.emptyFields);
                    else if (backgroundException instanceof RuntimeException) {
                        Bundle args = new Bundle();
                        args.putString("class", "LoginActivity");
                        args.putString("method", "chamadaAuthandler");
                        args.putString("messege", backgroundException.getMessage());
                        new ReportError().send(LogInActivity.this, args);
                        new AlertDialog.Builder(LogInActivity.this)
                            .setMessage("Usu\u00e1rio ou Senha inv\u00e1lidos")
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, (dialog, id) -> {
                            })
                            .show();
                    } else if (backgroundException instanceof FileNotFoundException
                        || backgroundException instanceof TimeoutException
                        || backgroundException instanceof SocketTimeoutException
                        || backgroundException instanceof UnknownHostException
                        || backgroundException instanceof UnknownServiceException) {
                        Bundle args = new Bundle();
                        args.putString("class", "LoginActivity");
                        args.putString("method", "chamadaAuthandler");
                        args.putString("messege", backgroundException.getMessage());
                        new ReportError().send(LogInActivity.this, args);
                        if (!isFinishing()) {
                            confirm(R.string.alert_connectionfail_title,
                                R.string.alert_connectionfail,
                                (dialog, which) -> chamadaAuthandler());
                        }
                    } else {
                        Bundle args = new Bundle();
                        args.putString("class", "LoginActivity");
                        args.putString("method", "chamadaAuthandler");
                        args.putString("messege", backgroundException.getMessage());
                        new ReportError().send(LogInActivity.this, args);
                        alert("Erro ao conectar ao servidor. Contate o suporte.");
                    }
                } else {
                    // A non-empty "clienteId" in the extras selects the ListaCliente with that
                    // codigo; when there is no match, the user picks a client from the dialog
                    // instead.
                    if (argsNotification != null && argsNotification.containsKey("clienteId")
                            && !argsNotification.getString("clienteId").isEmpty()) {
                        String clienteID = argsNotification.getString("clienteId");
                        ListaCliente cliente = ListaCliente.get("codigo = ?", clienteID);
                        if (cliente != null) {
                            fazerLoginParaClienteSelecionado(cliente);
                        } else {
                            abrirEscolhaClienteDialog();
                        }
                    } else {
                        // More than one listed client means the user must choose; with zero or
                        // one, the first stored Cliente goes on to the terms check.
                        if (ListaCliente.list().size() > 1) {
                            abrirEscolhaClienteDialog();
                        } else {
                            // The terms are shown in a WebView from the client's URL in a dialog
                            // that cannot be cancelled, so OK is the only way out. Accepting saves
                            // the client, marks onboarding complete and opens the menu with
                            // permissions sent. Not ticking the box logs out, and the user stays
                            // on this screen.
                            if (!Cliente.getFirst().getAceiteTermoDeUso()) {
                                final Dialog dialogTermoDeUso = new Dialog(LogInActivity.this);
                                final Cliente cliente = Cliente.getFirst();
                                View dialogContent = View.inflate(getContext() ,R.layout.dialog_aceite_termo_uso, null);

                                Button buttonOK = (Button) dialogContent.findViewById(R.id.btn_ok);
                                final WebView htmlView = (WebView) dialogContent.findViewById(R.id.webview_termo_uso);
                                htmlView.getSettings().setUserAgentString("Android");
                                final CheckBox aceitoTermos = (CheckBox) dialogContent.findViewById(R.id.ckb_aceito_termos_de_uso);
                                htmlView.loadUrl(cliente.getTermoDeUso());

                                buttonOK.setOnClickListener(v -> {
                                    if (aceitoTermos.isChecked()) {
                                        cliente.setAceiteTermoDeUso(true);
                                        cliente.save();
                                        SharedPreferences preferences = getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
                                        preferences.edit().putBoolean("onboarding_complete", true).apply();
                                        startActivityMenu(true);
                                    } else {
                                        logOut();
                                        alert(R.string.mensagem_recusou_termos_de_uso);
                                    }
                                        dialogTermoDeUso.dismiss();
                                });

                                if (dialogTermoDeUso.getWindow() != null) {
                                    dialogTermoDeUso.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                    dialogTermoDeUso.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                }
                                dialogTermoDeUso.setCancelable(false);
                                dialogTermoDeUso.setCanceledOnTouchOutside(false);
                                dialogTermoDeUso.setTitle(null);
                                dialogTermoDeUso.setContentView(dialogContent);
                                dialogTermoDeUso.show();
                            } else {
                                SharedPreferences preferences = getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
                                preferences.edit().putBoolean("onboarding_complete", true).apply();
                                // Disabling the login button keeps a second tap from starting
                                // another login while the menu opens.
                                final Button acessoRegistrado = findViewById(R.id.acesso_privado);
                                acessoRegistrado.setEnabled(false);
                                startActivityMenu(false);
                            }
                        }
                    }

                    // Both analytics events are logged on every successful login, even while a
                    // client or terms dialog is still open. The e-mail falls back to the stored
                    // last user when no Cliente row exists.
                    Bundle params = new Bundle();
                    params.putString("aparelho", android.os.Build.BRAND + " " + android.os.Build.MODEL);
                    params.putString("email", Cliente.getFirst() != null ? Cliente.getFirst().getEmail() : appContext.getUltimoUsuario());
                    params.putString("sistema", "Android SDK " + android.os.Build.VERSION.SDK_INT);
                    mFirebaseAnalytics.logEvent("login_main", params);

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "aparelho");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "aparelho");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, android.os.Build.BRAND + " " + android.os.Build.MODEL);
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing zero for both animations suppresses the transition when this screen pauses.
        overridePendingTransition(0, 0);
    }

    /**
     * Shows a client picker that can only be closed from inside. The login continues only if the
     * dialog holds a selected client when it is dismissed; otherwise the user stays here.
     */
    private void abrirEscolhaClienteDialog() {

        final EscolhaClienteDialog escolhaClienteDialog = new EscolhaClienteDialog(this);

        escolhaClienteDialog.setCanceledOnTouchOutside(false);
        escolhaClienteDialog.setCancelable(false);
        if (escolhaClienteDialog.getWindow() != null) {
            // Window features must be requested before the dialog's content is created, so this
            // happens before show.
            escolhaClienteDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        escolhaClienteDialog.setTitle(null);
        escolhaClienteDialog.show();

        escolhaClienteDialog.setOnDismissListener(dialog -> {

            if (escolhaClienteDialog.getClienteSelecionado() != null) {

                fazerLoginParaClienteSelecionado(escolhaClienteDialog.getClienteSelecionado());
            }
        });
    }

    /**
     * Copies the CPF/CNPJ, trade name and code of the chosen list entry onto the session's
     * "cliente" and saves it. It then follows the same terms-or-menu path as chamadaAuthandler.
     * The terms check reads Cliente.getFirst(), while the dialog loads and updates the session
     * client.
     */
    private void fazerLoginParaClienteSelecionado(ListaCliente clienteSelecionado) {

        Cliente cliente = (Cliente) this.authHandler.getLoggedUser().getSession().get("cliente");
        cliente.setCpf_cnpj(clienteSelecionado.getCpf_cliente());
        cliente.setNome_fantasia(clienteSelecionado.getNome_fantasia());
        cliente.setCodigo(clienteSelecionado.getCodigo());
        cliente.save();
        if (!Cliente.getFirst().getAceiteTermoDeUso()) {
            final Dialog dialogTermoDeUso = new Dialog(this);
            View dialogContent = View.inflate(this, R.layout.dialog_aceite_termo_uso, null);

            Button buttonOK = (Button) dialogContent.findViewById(R.id.btn_ok);
            final WebView htmlView = (WebView) dialogContent.findViewById(R.id.webview_termo_uso);
            htmlView.getSettings().setUserAgentString("Android");
            final CheckBox aceitoTermos = (CheckBox) dialogContent.findViewById(R.id.ckb_aceito_termos_de_uso);
            htmlView.loadUrl(cliente.getTermoDeUso());

            buttonOK.setOnClickListener(v -> {
                if (aceitoTermos.isChecked()) {
                    cliente.setAceiteTermoDeUso(true);
                    cliente.save();
                    SharedPreferences preferences = getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
                    preferences.edit().putBoolean("onboarding_complete", true).apply();
                    startActivityMenu(true);
                } else {
                    logOut();
                    alert(R.string.mensagem_recusou_termos_de_uso);
                }
                dialogTermoDeUso.dismiss();
            });

            if (dialogTermoDeUso.getWindow() != null) {
                dialogTermoDeUso.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            dialogTermoDeUso.setTitle(null);
            dialogTermoDeUso.setCanceledOnTouchOutside(false);
            dialogTermoDeUso.setCancelable(false);
            dialogTermoDeUso.setContentView(dialogContent);
            dialogTermoDeUso.show();
        } else {
            SharedPreferences preferences = getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            preferences.edit().putBoolean("onboarding_complete", true).apply();
            final Button acessoRegistrado = findViewById(R.id.acesso_privado);
            acessoRegistrado.setEnabled(false);
            startActivityMenu(false);
        }
    }

    @Override
    public void onBackPressed() {

        finish();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The request code and results are not read; the coarse location permission is simply
        // checked again, so a grant made in any request starts a location fetch.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            getLastLocation();
        } else {
            this.location = null;
        }
    }

    /**
     * Sole assignment point for authHandler, which every login, logout and session lookup in this
     * class goes through.
     */
    public void setAuthHandler(AuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    /**
     * Returns this activity; getLastLocation casts it back to Activity to scope its listener.
     */
    public Context getContext() {
        return this;
    }

    /**
     * Returns the groups whose state value is false, in the map's iteration order. Example:
     * {LOCATION=true, STORAGE=false} gives [STORAGE]. Every value must be a non-null Boolean,
     * because each is unboxed.
     */
    private GroupPermission[] getGroupPermissionNotAllowed(Map statesOfPermissions) {
        List<GroupPermission> groupPermissionsAllowed = new ArrayList<>();
        int arraySize = 0;
        Iterator it = statesOfPermissions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            if (!(boolean) pair.getValue()) {
                arraySize++;
                groupPermissionsAllowed.add((GroupPermission) pair.getKey());
            }
        }

        GroupPermission[] groupPermissionsAllowedArray = new GroupPermission[arraySize];

        return groupPermissionsAllowed.toArray(groupPermissionsAllowedArray);
    }

    /**
     * Fetches the cached last location asynchronously. location changes only when the task
     * succeeds with a non-null fix, so a login started before the callback sends no location. The
     * listener is scoped to this activity and is removed when the activity stops.
     */
    private void getLastLocation()  {
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        mFusedLocationClient.getLastLocation()
            .addOnCompleteListener((Activity) getContext(), task1 -> {
                if (task1.isSuccessful() && task1.getResult() != null) {
                    location = task1.getResult();
                }
            });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_UPDATE) {
            if (resultCode != RESULT_OK) {
                if (resultCode == RESULT_CANCELED) {
                    //user canceled
                } else {
                    //Update has failed
                }
            }
        }
    }
}
