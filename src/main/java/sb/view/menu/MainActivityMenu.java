/*
 * Main navigation-drawer screen. It picks the starting section from a Firebase dynamic link, a
 * notification's extras or the login state, and fills the drawer header with the current client
 * and photo. It adjusts which drawer items show for a logged-in user or a guest, and handles
 * logout, a map lookup, the theme switch and photo or voice results. Most decisions read the
 * authHandler login state and the `cliente` field; `cliente` is set in onCreate and replaced each
 * time the drawer opens. Results and keyboard changes are passed on as SBApplication events rather
 * than handled here.
 */
package sb.view.menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.stetho.Stetho;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.io.IOException;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import sb.BuildConfig;
import sb.R;
import sb.business.pedido.CarrinhoCompras;
import sb.core.auth.AuthHandler;
import sb.core.foundation.SBApplication;
import sb.core.util.AsyncRunnable;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.NavigatorV4Activity;
import sb.custom.JSLEntityLoader;
import sb.custom.JSLEntityPersister;
import sb.enums.EventDescription;
import sb.model.Cliente;
import sb.model.ListaCliente;
import sb.model.Permisao;
import sb.utils.CircleTransform;
import sb.utils.Converter;
import sb.utils.DrawableToBitmap;
import sb.utils.JSLPackageManager;
import sb.view.BiWebViewActivity;
import sb.view.cliente.PerfilClienteFormFragment;
import sb.view.custom.JSLSearchView;
import sb.view.custom.KeyboardEventListener;
import sb.view.custom.WebviewBI;
import sb.view.login.LogInActivity;

public class MainActivityMenu extends NavigatorV4Activity implements View.OnClickListener {

    /**
     * Log tag used by every Log.d call in this class.
     */
    private String LOG = MainActivityMenu.class.getSimpleName();

    private CarrinhoCompras carrinhoCompras;
    private Cliente cliente;
    private ImageView fotoUserBtn;
    private ImageView userConfBtn;
    private View headerLayout;
    /**
     * True only when the launching intent has "From" equal to "notifyFrag"; it makes
     * getHomeFragmentId start at section 2.
     */
    private Boolean notificacao;
    private FirebaseAnalytics mFirebaseAnalytics;
    private KeyboardEventListener keyboadEventListener;

    /**
     * Request code that onActivityResult treats as a speech-recognition result; any other
     * successful code is read as a photo result.
     */
    public static final int VOICE_REQUEST_CODE = 7;

    private AuthHandler authHandler;
    /**
     * Extras of a launch that carried "clickAction"; they stay null otherwise, and
     * getHomeFragmentId reads their "storyboard" to override the start section.
     */
    private Bundle argsNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come first: authHandler and carrinhoCompras are read below, and this class assigns
        // them only through their setters.
        SBApplication.injectDependencies(this);
            // False portrait/horizontal mode True portrait mode
        if (Cliente.count() != 0 && Cliente.getFirst() != null) {
                // Portrait mode is requested when there is no stored client, no ListaCliente row
                // for its code, or a row with getGeraBi false. When getGeraBi is true,
                // setPortaitMode is not called at all; this is decided before super.onCreate runs.
                ListaCliente lc = ListaCliente.get("codigo = ?", Cliente.getFirst().getCodigo());
                if (lc == null) {
                    setPortaitMode(true);
                } else {
                    if (!lc.getGeraBi()) {
                        setPortaitMode(true);
                    }
                }
        } else {
            setPortaitMode( true);
        }

        notificacao = false;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


            // The dynamic-link lookup finishes asynchronously, so its listener runs after onCreate
            // has returned. It can then send a guest to login or move a logged-in user to another
            // section.
            FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        Bundle args;
                        String storyboard = null;
                        String clickAction;

                        // Query parameters become extras: "view" becomes clickAction, and a
                        // "produtos" value such as "12,34" becomes the array ["12","34"]. Absent
                        // offer parameters are left out rather than stored as null.
                        if (pendingDynamicLinkData != null) {

                            deepLink = pendingDynamicLinkData.getLink();
                            if (deepLink != null) {
                                storyboard = deepLink.getQueryParameter("storyboard");
                                clickAction = deepLink.getQueryParameter("view");
                                String oferta = deepLink.getQueryParameter("codigo_oferta");
                                String grupoOferta = deepLink.getQueryParameter("grupo_oferta");
                                String produtos = deepLink.getQueryParameter("produtos");
                                args = new Bundle();

                                args.putString("clickAction", clickAction);
                                args.putString("storyboard", storyboard);

                                if (oferta != null) {

                                    args.putString("oferta", oferta);

                                }

                                if (grupoOferta != null) {

                                    args.putString("grupo_oferta", grupoOferta);

                                }

                                if (produtos != null) {
                                    args.putStringArray("produtos", produtos.split(","));
                                }

                                // A guest gets the whole link payload forwarded to LogInActivity,
                                // and this activity finishes.
                                if (authHandler.getLoggedUser() == null) {

                                    Intent intent2 = new Intent(MainActivityMenu.this, LogInActivity.class);
                                    intent2.putExtras(args);
                                    startActivity(intent2);
                                    finish();

                                } else {

                                    // A switch on a null String throws NullPointerException, so a
                                    // missing storyboard becomes "" and then matches no case.
                                    if (storyboard == null) {
                                        storyboard = "";
                                    }

                                    // Each known storyboard maps to a fixed gotoMenu index, and
                                    // unknown names do nothing. The index list must stay in step
                                    // with the switch in getHomeFragmentId.
                                    switch (storyboard) {
                                        case "Home":
                                            gotoMenu(2);
                                            break;
                                        case "Clientes":
                                            gotoMenu(3);
                                            break;
                                        case "Pedidos":
                                            // "Pedidos" does not navigate; it only stores the link
                                            // extras on the current intent.
                                            getIntent().replaceExtras(args);
                                            break;
                                        case "HistoricoPedido":
                                            gotoMenu(5);
                                            break;
                                        case "Titulos":
                                            gotoMenu(6);
                                            break;
                                        case "CartaoDeCredito":
                                            gotoMenu(7);
                                            break;
                                        case "QuemSomos":
                                            gotoMenu(8);
                                            break;
                                        case "Contato":
                                            gotoMenu(9);
                                            break;
                                        case "Tutorial":
                                            gotoMenu(10);
                                            break;
                                    }
                                }
                            }

                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("MainActivityMenu", "getDynamicLink:addCardFailure", e);
                    }
                });



        String type = getIntent().getStringExtra("From");

        // Only a launch with a "clickAction" extra counts as a notification tap; its extras are
        // kept for getHomeFragmentId.
        if (getIntent().getExtras() != null &&
                getIntent().getExtras().getString("clickAction") != null) {

            argsNotification = getIntent().getExtras();

            // As with dynamic links, a guest is sent to login with the notification extras, and
            // this activity finishes.
            if (authHandler.getLoggedUser() == null) {

                Intent intent = new Intent(this, LogInActivity.class);
                intent.putExtras(argsNotification);
                startActivity(intent);
                finish();

            } else {

                    // The badge is one less than the stored notification count, so with 3 pending
                    // it shows 2.
                    ShortcutBadger.applyCount(this, carrinhoCompras.getPedido().getQuantNotificacao() - 1);

                    // Records the page view off the main thread. Bundle.getInt returns 0 when
                    // "idNotification" is absent.
                    runAsync(false, new AsyncRunnable() {
                        @Override
                        public void onBackground(ProgressDialog progressDialog) throws Exception {
                            JSLEntityPersister.adicionarPageView(authHandler, "false",
                                    argsNotification.getInt("idNotification"), 'v');
                        }
            });
        }
    }

        // The constant is compared on the left, so a missing "From" extra cannot throw.
        if (type != null && "notifyFrag".equals(type)) {
            notificacao = true;
        }


        if (authHandler.getLoggedUser() != null) {

            // With more than one ListaCliente row the first stored Cliente is used; otherwise the
            // client comes from the logged user's session map.
            if (ListaCliente.list().size() > 1) {

                this.cliente = Cliente.getFirst();

            } else {

                this.cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
            }

        } else {

            cliente = null;

        }


                // Called only after the orientation, the notification flags and the client are
                // decided.
                super.onCreate(savedInstanceState);


        // Stetho initialization - allows for debugging features available through chrome://inspect
        if (BuildConfig.DEBUG) {
            Stetho.initializeWithDefaults(this);
        }


        // Recupera o cabeçalho para mostrar os dados do usuário
        NavigationView nav = (NavigationView) findViewById(R.id.nav_view);
        // The header view is kept so onDrawerOpened and onActivityResult can reach the name labels
        // and the photo view.
        this.headerLayout = nav.getHeaderView(0);

        final JSLSearchView searchView = findViewById(R.id.search_view);

        searchView.initSearchView(this);

        // A second check of the same flag: the section switch happens after super.onCreate has set
        // up the activity.
        if (type != null && "notifyFrag".equals(type)) {
            gotoMenu(2);
        }



    }

    /**
     * Events go to Firebase Analytics only in non-debug builds, so debug runs send nothing.
     */
    public void analyticsLogEvent(String s, Bundle bundle) {
        if(!BuildConfig.DEBUG) {
            mFirebaseAnalytics.logEvent(s, bundle);
        }
    }

    /**
     * One of the two fields onCreate needs set before it runs; it is read for the badge count.
     */
    public void setCarrinhoCompras(CarrinhoCompras carrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }


    /**
     * Default start section is 2 for a notification launch, 1 for a logged-in user and 4 for a
     * guest. A known storyboard in argsNotification replaces that default: a logged-in user with
     * "Titulos" gets 6, while an unknown name keeps 1.
     */
    @Override
    public int getHomeFragmentId() {
        int retorno;

        if (this.notificacao) {
            retorno = 2;
        } else if (authHandler.getLoggedUser() != null) {
            retorno = 1;
        } else {
            retorno = 4;
        }

        Log.d(LOG,  "--- retorno " + retorno);

        if (argsNotification != null &&
                argsNotification.getString("storyboard") != null) {

            String storyboard = argsNotification.getString("storyboard");
            if (storyboard == null) {
                storyboard = "";
            }
            switch (storyboard) {
                case "Home":
                    retorno = 2;
                    break;
                case "Clientes":
                    retorno = 3;
                    break;
                case "Pedidos":
                    retorno = 1;
                    break;
                case "HistoricoPedido":
                    retorno = 5;
                    break;
                case "Titulos":
                    retorno = 6;
                    break;
                case "CartaoDeCredito":
                    retorno = 7;
                    break;
                case "QuemSomos":
                    retorno = 8;
                    break;
                case "Contato":
                    retorno = 9;
                    break;
                case "Tutorial":
                    retorno = 10;
                    break;
            }


        }

        return retorno;

    }


    @SuppressWarnings("deprecation")
    @Override
    public void setTitle(CharSequence title) {
        // The colour is masked to its low 24 bits to drop alpha and written as six hex digits. For
        // example, 0xFF1A2B3C becomes 1a2b3c.
        title = html(String.format("<font color='%%#%06x'>%s</font>", getResources().getColor(R.color.textColorPrimary) & 0xffffff, title));
        super.setTitle(title);
    }

    /**
     * Item visibility is set by numeric menu id. A logged-in user loses items 12 and 4, and a
     * guest loses items 1, 3, 5, 6, 7, 10 and 13.
     */
    @Override
    public void showItensMenu(Menu menu) {
        Log.d(LOG, "--- SHOW ITENS MENU");
        if (authHandler.getLoggedUser() != null) {
            menu.findItem(12).setVisible(false);
            menu.findItem(4).setVisible(false);
            } else {
            menu.findItem(1).setVisible(false);
            menu.findItem(5).setVisible(false);
            menu.findItem(6).setVisible(false);
            menu.findItem(7).setVisible(false);
            menu.findItem(10).setVisible(false);
            menu.findItem(13).setVisible(false);
            menu.findItem(3).setVisible(false);

        }

        // The theme item 11 is hidden on API 19 and on API 29 and up. Its action view is still
        // attached below either way.
        if (Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            menu.findItem(11).setVisible(false);
        }

        View actionView = View.inflate(this, R.layout.menu_theme_action_view, null);
        menu.findItem(11).setActionView(actionView);

        SwitchCompat switchTheme = actionView.findViewById(R.id.switchTheme);
        switchTheme.setChecked(isDarkTheme());

        // The switch applies the night mode at once and saves it as "theme_night" so isDarkTheme
        // can read it back.
        switchTheme.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                SharedPreferences sharedPreferences = getSharedPreferences("my_preferences", MODE_PRIVATE);

                sharedPreferences.edit()
                        .putBoolean("theme_night", true)
                        .apply();
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                SharedPreferences sharedPreferences = getSharedPreferences("my_preferences", MODE_PRIVATE);

                sharedPreferences.edit()
                        .putBoolean("theme_night", false)
                        .apply();
            }
        });

        // Items 14 and 15 have their titles cleared and show only their inflated layouts. Item 15
        // shows a version label typed here as a literal.
        menu.findItem(14).setTitle(null);
        View actionViewTitulo = View.inflate(this, R.layout.menu_sobre_action_view_titulo, null);
        menu.findItem(14).setActionView(actionViewTitulo);

        menu.findItem(15).setTitle(null);
        View actionView2 = View.inflate(this, R.layout.menu_sobre_action_view, null);

        TextView build = actionView2.findViewById(R.id.build_versao);

        build.setText("1.0.11");

        menu.findItem(15).setActionView(actionView2);

    }

    /**
     * A night-mode system configuration wins. Otherwise the saved "theme_night" flag decides, and
     * it is false when never set.
     */
    private boolean isDarkTheme() {
        if ((getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            return true;
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("my_preferences", MODE_PRIVATE);
            return sharedPreferences.getBoolean("theme_night", false);
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Log.d(LOG, "--- ON NAVIGATION ITEM SELECTED");

            // Item 12 starts login() but does not return, so the selection still reaches
            // super.onNavigationItemSelected below.
            if (item.getItemId() == 12) {
                login();
            }
            // Item 11 holds only the theme switch; returning false leaves the navigation as it is.
            if (item.getItemId() == 11) {
                return false;
            }
            // Before logging out, the Permisao row for the client's email gets loginAutomatico
            // false; a new row is created if none exists. The call then falls through to the
            // checks below.
            if (item.getItemId() == 13) {
                Permisao permissao= Permisao.get("ClienteEmail = ?", cliente.getEmail());
            if (permissao != null) {
                permissao.setLoginAutomatico(false);
                permissao.save(false);
            } else {
                permissao = new Permisao();
                permissao.setClienteEmail(cliente.getEmail());
                permissao.setLoginAutomatico(false);
                permissao.save(false);
            }

            logOut();
            }

        // Items 14 and 15 open a map search for the company address string and return false, so
        // the section does not change.
        if (item.getItemId() == 14 || item.getItemId() == 15) {

            Uri gmmIntentUri;
            JSLPackageManager mapsPackageManager = new JSLPackageManager(this);
            String mapsPackageName = mapsPackageManager.getPackage();

            // A geo: intent is used only when JSLPackageManager reports the maps package.
            // Otherwise a web search URL is opened in whatever app handles it.
            if (mapsPackageName.equals("com.google.android.apps.maps")) {

                gmmIntentUri = Uri.parse(String.format("geo: 0,0?q= %s %s", getString(R.string.endereco_empresa), "Fortaleza, ce"));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage(mapsPackageName);
                startActivity(mapIntent);
                } else {
                gmmIntentUri = Uri.parse(String.format("https://www.google.com.br/#q=%s %s", getString(R.string.endereco_empresa), "Fortaleza, ce"));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    startActivity(mapIntent);

            }

            return false;
        }

        // For a guest, any item other than 4 empties and hides the filter bar before the parent
        // handles navigation.
        if(authHandler.getLoggedUser() == null && item.getItemId() != 4){
            RelativeLayout filter = findViewById(R.id.filterbar_container);
            filter.removeAllViews();
            filter.setVisibility(View.GONE);
        }

        return super.onNavigationItemSelected(item);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        Log.d(LOG, "--- ON DRAWER OPENED");

        // The client is re-read on every drawer open, replacing the value onCreate chose. Without
        // a client the header shows the guest label.
        cliente = Cliente.getFirst();
        if (cliente != null) {
            ((TextView) this.headerLayout.findViewById(R.id.id_menu_empresa)).setText(cliente.getNome_fantasia());
            ((TextView) this.headerLayout.findViewById(R.id.id_menu_usuario)).setText(cliente.getCodigo());
        } else {
            ((TextView) this.headerLayout.findViewById(R.id.id_menu_empresa)).setText(R.string.usuario_convidado);
        }

        fotoUserBtn = this.headerLayout.findViewById(R.id.id_img_usuario);
        userConfBtn = this.headerLayout.findViewById(R.id.usr_perfil_btn);

        // Only a logged-in user gets click handlers on the photo and the profile button, so guests
        // cannot open the profile form.
        if (authHandler.getLoggedUser() != null) {
            fotoUserBtn.setOnClickListener(this);
            userConfBtn.setOnClickListener(this);
        }

        // false means the PERFIL_USUARIO event carries showMessage false.
        loadUserPhoto(false);
    }

    public void loadUserPhoto(final Boolean showLoadedMessage) {

        // 20 dp converted to pixels, used as padding around the placeholder image when loading
        // fails.
        int vinteDP = new Converter(this).pixelFromDP(20);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.img_visitante)
                .transform(new CircleTransform(this));

        // Nothing is requested when there is no client or the photo URL is empty, so the view
        // keeps its current image.
        if (cliente != null && !cliente.getFoto_url().isEmpty()) {

            // Disk and memory caches are both off, so each drawer open fetches the photo again.
            // The request sends the headers returned by autenticarFtp.
            Glide.with(this)
                    .load(new GlideUrl(this.cliente.getFoto_url(),
                            ((JSLEntityLoader)SBApplication.getIocContainer().get("entityLoader")).autenticarFtp()))
                    .apply(options)
                    .addListener(new RequestListener<Drawable>() {
                        // Returning true tells Glide the failure is handled here, so the
                        // placeholder, padding and circle background set here are what the user
                        // sees.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            fotoUserBtn.setImageResource(R.drawable.img_visitante);
                            fotoUserBtn.setPadding(vinteDP, vinteDP, vinteDP, vinteDP);
                            fotoUserBtn.setBackground(getResources().getDrawable(R.drawable.circulo));
                            return true;
                        }

                        // Broadcasts the loaded photo as a bitmap under PERFIL_USUARIO, then
                        // clears the placeholder styling. Returning false lets Glide also set the
                        // drawable on the view.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            Bundle bundle = new Bundle();
                            bundle.putString("source", "MainActivityMenu");
                            bundle.putBoolean("showMessage", showLoadedMessage);


                            DrawableToBitmap drawableToBitmap = new DrawableToBitmap(resource);

                            SBApplication.dispatchEvent(()-> EventDescription.PERFIL_USUARIO,
                                    bundle, new Object[]{drawableToBitmap.getBitmap()});

                            Log.d(LOG, "--- resource " + resource);
                            fotoUserBtn.setPadding(0, 0, 0, 0);
                            fotoUserBtn.setBackground(null);
                            fotoUserBtn.setImageDrawable(resource);
                            return false;
                        }
                    })
                    .into(this.fotoUserBtn);
        }


    }

    /**
     * Logs out in the background, then opens LogInActivity and finishes. The exception passed to
     * onUiThread is not checked.
     */
    private void logOut() {

       runAsync(new JSLAsyncRunnable() {
           @Override
           public void onBackground(JSLProgressDialog progressDialog) throws Exception {
                authHandler.logout();
           }

           @Override
           public void onUiThread(Exception exception) {
               startActivity(new Intent(MainActivityMenu.this, LogInActivity.class));
               finish();
               }
       });
    }

    /**
     * Runs the same background logout as logOut, but finishes before starting LogInActivity. It
     * serves the login item, which only guests see.
     */
    private void login() {
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog progressDialog) throws Exception {
                authHandler.logout();
            }

            @Override
            public void onUiThread(Exception exception) {
                finish();
                startActivity(new Intent(MainActivityMenu.this, LogInActivity.class));
            }
        });
    }

    public void setAuthHandler(AuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    /**
     * Returns the activity itself, for callers that need a Context from it.
     */
    public Context getContext() {
        return this;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The photo view is normally found in onDrawerOpened; looking it up here covers a result
        // arriving before the drawer was ever opened.
        if (fotoUserBtn == null)
            fotoUserBtn = headerLayout.findViewById(R.id.id_img_usuario);

        if (resultCode == RESULT_OK) {
            // Recognition results are sent as the "voiceResult" list under VOICE_RESULT, with a
            // single null payload entry.
            if (requestCode == VOICE_REQUEST_CODE) {
                Bundle bundle = new Bundle();
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                bundle.putStringArrayList("voiceResult", result);
                SBApplication.dispatchEvent(() -> EventDescription.VOICE_RESULT, bundle, new Object[]{null});

            } else {

                Bundle b = new Bundle();
                b.putBoolean("showMessage", true);
                b.putString("source", "MainActivityMenu");

                Log.d(LOG, "--- requestCode " + requestCode);
                // Any other successful request code is matched against these two photo codes, and
                // codes outside them are ignored.
                final int TAKE_PHOTO_CODE = 10;
                final int PICK_PHOTO_CODE = 20;

                Bitmap bitmap = null;

                switch (requestCode) {
                    case TAKE_PHOTO_CODE:

                        Log.d(LOG, "--- camera ");
                        // A camera result takes the thumbnail from the "data" extra; nothing
                        // happens when the result has no extras.
                        if (data.getExtras() != null) {
                            bitmap = (Bitmap) data.getExtras().get("data");
                            fotoUserBtn.setImageBitmap(bitmap);
                            SBApplication.dispatchEvent(()-> EventDescription.PERFIL_USUARIO, b, new Object[]{bitmap});
                        }

                    break;


                    case PICK_PHOTO_CODE:

                        Log.d(LOG, "--- gallery ");
                        Uri imageUri = data.getData();
                        Log.d(LOG, "--- dataUri " + imageUri);
                        // If MediaStore cannot read the image, bitmap stays null and that null is
                        // still shown and dispatched.
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Log.d(LOG, "--- bitmap " + bitmap);
                        fotoUserBtn.setImageBitmap(bitmap);
                        SBApplication.dispatchEvent(()-> EventDescription.PERFIL_USUARIO, b, new Object[]{bitmap});
                        break;

                }

            }

        }

    }

    @Override
    public void onClick(View v) {
        // Only the header photo and the profile button open the profile form.
        if (v == fotoUserBtn || v == userConfBtn) {
            closeDrawerLayout((DrawerLayout) findViewById(R.id.drawer_layout));
            Fragment fragment = new PerfilClienteFormFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            // Replacing flContent and adding to the back stack under the class name lets Back
            // return to the previous section.
            ft.replace(R.id.flContent, fragment, fragment.getClass().getName());
            ft.addToBackStack(fragment.getClass().getName());
            ft.commit();
            setActualMenuFragment(fragment);

        }
    }

    /**
     * Returns the Cliente kept by this activity, not authHandler's user; it is null for a guest.
     */
    public Cliente getLoggedUser(){

        return cliente;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a turn to landscape is handled. A guest is forced back to portrait.
        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {

            // while rotating the screen from portrait to lanscape mode
            if(authHandler.getLoggedUser() != null){
                // For a logged-in user, a client without getGeraBi is forced back to portrait, and
                // one with it opens the BI web view.
                ListaCliente lc = ListaCliente.get("codigo = ?", Cliente.getFirst().getCodigo());
                if (!lc.getGeraBi()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    startWebViewBI();
                }

            } else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        }
    }

    /**
     * WebviewBI.load runs before BiWebViewActivity starts.
     */
    public void startWebViewBI(){

        WebviewBI.load(this);

        Intent it = new Intent(this, BiWebViewActivity.class);
        startActivity(it);

    }

    /**
     * Each keyboard open or close is broadcast as KEYBOARD_STATUS with an "isOpen" flag.
     */
    private void registerEventKeyboardListener(AppCompatActivity activity) {
        keyboadEventListener = new KeyboardEventListener(activity, isOpen -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOpen", isOpen);
            SBApplication.dispatchEvent(() -> EventDescription.KEYBOARD_STATUS, bundle,
                    new Object[] {null});

            return null;
        });
    }

    /**
     * A new listener is made on every resume and the previous one is unregistered on pause, so
     * only one is active while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerEventKeyboardListener(this);
    }

    /**
     * The null check covers a pause that happens before any resume has set the listener.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (keyboadEventListener != null) {
            keyboadEventListener.unregisterKeyboardListener();
        }
    }
}
