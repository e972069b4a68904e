/*
 * Base Android fragment that the app's screens extend, bundling lifecycle handling, a floating
 * action button, fragment stacking, binding-expression substitution, entity loading, a URL-to-file
 * cache and dialog, toast and background-task helpers. onAttach stores the host activity and
 * creates the BindManager, and most other methods read that activity field, so they expect to run
 * after attach. The floating button is described by a FabInfo kept in fabInfo, rebuilt by
 * _addFloatingButton on view creation, resume and unhide, and shown or hidden through showFAB and
 * hideFAB. chain pushes a new fragment over the root fragment on the back stack, and unchain pops
 * it once the keyboard has closed. Filter strings pass through solveFilterBindings before reaching
 * the EntityLoader, and refreshBindings runs after an asynchronous load finishes.
 */
package sb.core.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindManager;

import org.apache.commons.io.FileUtils;

import sb.core.R;
import sb.core.bean.EntityLoader;
import sb.core.bean.SBBean;
import sb.core.foundation.AppEvent;
import sb.core.foundation.SBApplication;
import sb.core.foundation.SBEventListener;
import sb.core.util.AsyncRunnable;
import sb.core.util.ExecutionDelegate;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressAsyncTask;
import sb.core.util.JSLProgressDialog;
import sb.core.util.ProgressAsyncTask;
import sb.core.view.util.ComboWrapper;
import sb.core.view.util.HtmlTemplateItem;
import sb.core.view.util.ViewUtils;

/**
 * Implements BindListener so binding errors and value changes are reported back here, and
 * SBEventListener so application events reach onEvent; isAlive reports whether an activity has
 * been attached.
 */
public class BaseFragment extends Fragment implements BindListener, SBEventListener {

    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Matches "%b" followed by letters, digits, underscores or dots and closed by "%". The
     * lookbehind rejects a match whose opening % follows another %, so "%%bx%" is not treated as a
     * binding.
     */
    private static Pattern bindingPattern = Pattern.compile("(?<!%)%b[a-zA-Z0-9_.]+%");

    /**
     * Created in onAttach, so it is null before the first attach and replaced by a fresh instance
     * on every re-attach.
     */
    private BindManager bindManager;
    /**
     * Set in onAttach by casting the context, so the host must be a FragmentActivity or the cast
     * throws.
     */
    private FragmentActivity activity;
    /**
     * The activity's static_space view; it can be null when the layout lacks it, in which case the
     * button is built but never added to the screen.
     */
    private ViewGroup fabContainer;
    /**
     * The button currently built for this fragment; each _addFloatingButton call replaces it with
     * a new instance.
     */
    protected FloatingActionButton fab;
    /**
     * Kept so the button can be rebuilt after the view is recreated, resumed or unhidden; null
     * means this fragment shows no button.
     */
    private FabInfo fabInfo;

    private EntityLoader entityLoader;
    private ViewFactory viewFactory;
    /**
     * Maps url.toString() to a temporary file in the cache directory; onDestroy deletes only the
     * files still mapped here.
     */
    private Map<String, File> fileCache = new HashMap<>();

    /**
     * Registration happens at construction and is undone only in finalize, so events can be
     * delivered for the object's whole lifetime, not just while it is attached.
     */
    public BaseFragment() {
        SBApplication.registerEventListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SBApplication.injectDependencies(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The button lives in the activity's shared container rather than in this fragment's view,
        // so it has to be removed explicitly or it would stay on screen after the view is gone.
        if (fabContainer != null && getView() != null) {
            if (fab != null) {
                fabContainer.removeView(fab);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button is rebuilt here but kept hidden; onResume shows it with the pop-up animation.
        if (fabInfo != null) {
            _addFloatingButton(fabInfo);
            fab.hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fabInfo != null) {
            _addFloatingButton(fabInfo);
            showFAB();
        }


        // Only a top-level fragment sets tab visibility and the pan soft-input mode; nested
        // fragments leave both to their parent. The activity layout must contain the tabs view, or
        // findViewById returns null and this throws.
        if (getParentFragment() == null) {
            activity.findViewById(R.id.tabs).setVisibility(hasTabs() ? View.VISIBLE : View.GONE);
            activity.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }


        // The custom toolbar area is emptied on every resume and refilled from
        // getToolbarCustomView, so a fragment that returns null leaves it blank. The hook is
        // called even when the layout is missing.
        ViewGroup toolbarCustomLayout = activity.findViewById(R.id.toolbarCustomContent);
        View view = getToolbarCustomView(toolbarCustomLayout);

        if (toolbarCustomLayout != null) {
            toolbarCustomLayout.removeAllViews();
            if (view != null) {
                toolbarCustomLayout.addView(view);
            }
        }

        // Children of a BaseTabHostFragment receive no onVisible call from here; the same check in
        // onPause skips onHide for them.
        if (!(getParentFragment() instanceof BaseTabHostFragment)) {
            onVisible();
        }
    }

    /**
     * Hook for subclasses; the default null leaves the toolbar custom area empty.
     */
    public View getToolbarCustomView(ViewGroup toolbarCustomLayout) {
        return null;
    }

    public void setViewFactory(ViewFactory viewFactory) {
        this.viewFactory = viewFactory;
    }

    /**
     * Hook called on resume for fragments not nested in a tab host.
     */
    public void onVisible() {

    }

    /**
     * Hook called on pause, paired with onVisible.
     */
    public void onHide() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped when there is no view, since the button only exists once a view has been
        // created.
        if (getView() != null) hideFAB();
        if (!(getParentFragment() instanceof BaseTabHostFragment)) onHide();
    }

    private void limparOpcoes() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes each cached download; the boolean result of delete is ignored, so a file that
        // cannot be removed stays on disk.
        for (File file : fileCache.values()) {
            file.delete();
        }

    }

    /**
     * Hands this fragment to the delegate, letting another component run code against it.
     */
    public void onDelegation(Object source, ExecutionDelegate execDelegate) {
        execDelegate.execute(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard using this view's window token so it does not stay open over the next
        // screen.
        if (getView() != null) {
            // Recolhe o teclado nos fragmentos onde houverem campos de texto
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
        this.limparOpcoes();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The order matters: bindManager must exist before "this" is stored in it, and the context
        // is cast so later calls can reach the support fragment manager.
        activity = (FragmentActivity) context;
        fabContainer = (ViewGroup) activity.findViewById(R.id.static_space);
        bindManager = new BindManager(context, this);
        // Registers this fragment under the name "this" in the bind manager; because onAttach
        // builds a new manager each time, anything put before a re-attach is lost.
        getBindManager().put("this", this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing again requires an existing fab, so a fragment whose button was never built stays
        // without one even if fabInfo is set.
        if (hidden) hideFAB();
        else if (fabInfo != null && fab != null) {
            _addFloatingButton(fabInfo);
            showFAB();
        }
    }

    public BindManager getBindManager() {
        return bindManager;
    }

    /**
     * Cria um item de opção,
     * retornando-o devidamente preenchido
     *
     * @param labelString nome da opção
     * @param icone       ícone da opção
     */
    public OpcaoItem adicionarOpcao(CharSequence labelString, int icone) {
        // Only constructs the item; adding it to a menu is up to the caller.
        return new OpcaoItem(labelString, icone);
    }

    /**
     * A top-level fragment recreates its own view by detaching and re-attaching itself in the
     * activity's manager. A nested one asks its parent, which must be a BaseFragment, so the
     * request climbs until a top-level fragment rebuilds.
     */
    public void rebuildView() {
        if (getParentFragment() == null && activity != null) {
            activity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).detach(this).attach(this).commit();
        } else if (getParentFragment() != null) {

            ((BaseFragment) getParentFragment()).rebuildChild(this);
        }
    }

    public void rebuildFragment() {
        // Does nothing unless the fragment is resumed and still has a manager, so calls made
        // during teardown are ignored.
        if (getFragmentManager() != null && isResumed())
            getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).detach(this).attach(this).commit();
    }

    public void rebuildFragment(Fragment fragment) {
        // Rebuilds another fragment through this fragment's manager, so that fragment must belong
        // to the same manager.
        if (getFragmentManager() != null && fragment != null)
            getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).detach(fragment).attach(fragment).commit();
    }

    /**
     * By default a child's rebuild request rebuilds this whole fragment; subclasses can override
     * it to rebuild only the child.
     */
    protected void rebuildChild(Fragment childFragment) {
        rebuildView();
    }

    public void chain(Fragment newFragment) {
        // The tag is the class's simple name, a colon and the current time in milliseconds, so
        // repeated chains of the same class get distinct tags unless they fall in the same
        // millisecond.
        chain(newFragment, newFragment.getClass().getSimpleName() + ":" + new Date().getTime());
    }

    /**
     * Pushes newFragment as a new back-stack entry over the outermost fragment, so chaining from a
     * nested fragment replaces the whole top-level screen rather than just the child.
     */
    public void chain(Fragment newFragment, String tag) {
        // Cria uma instancia para a activity atual e prepara para inserir um novo fragmento
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Sets the enter and exit animations for the slide between screens.
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Esconde o teclado do android caso o fragmento anterior possua uma view
        Fragment parent = this;
        while (parent.getParentFragment() != null) parent = parent.getParentFragment();
        // Uses this fragment's view for the window token, not the root's, because the field with
        // focus may be in a nested child.
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
        // Adiciona o novo fragmento no container do fragmento raiz, ocultando este
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (parent.getView() != null) {
            // The new fragment goes into the container holding the root's view, taken from the
            // view's parent id, so it occupies the same place on screen.
            int root = ((ViewGroup) parent.getView().getParent()).getId();
            // If the root has no view, nothing is added, but the back-stack entry, hide and detach
            // below still run.
            ft.add(root, newFragment, tag);
        }
        // Back-stack entry name equals the fragment tag, so popping the stack undoes the add, hide
        // and detach together.
        ft.addToBackStack(tag);
        ft.hide(parent);
        // Detaching destroys the root's view while keeping its state; the pop re-attaches it and
        // its view is created again.
        ft.detach(parent);
        // Aplica as alterações
        ft.commit();
    }

    /**
     * The current argument is not used; the button is registered and built on this fragment.
     */
    public void registerFAB(Fragment current, FabInfo fabInfo) {
        this.fabInfo = fabInfo;
        _addFloatingButton(fabInfo);
    }

    public void addFloatingButton(int textId, Integer color, View.OnClickListener clickListener) {
        // Nested fragments register the button on their parent, so the top-level fragment owns it
        // and its lifecycle shows and hides it.
        if (getParentFragment() == null) registerFAB(this, new FabInfo(textId, color, clickListener));
        else ((BaseFragment) getParentFragment()).registerFAB(this, new FabInfo(textId, color, clickListener));
    }

    /**
     * The target fragment must be a BaseFragment or the cast throws.
     */
    public void addFloatingButton(Fragment fragment, int textId, Integer color, View.OnClickListener clickListener) {
        ((BaseFragment) fragment).registerFAB(fragment, new FabInfo(textId, color, clickListener));
    }

    public void addFloatingButton(int textId, View.OnClickListener clickListener) {
        addFloatingButton(textId, null, clickListener);
    }


    /**
     * Builds a fresh button each call: the previous one is removed from the container first so at
     * most one button from this fragment sits there. viewFactory must have been set beforehand.
     */
    protected void _addFloatingButton(FabInfo fabInfo) {
        Map<String, Object> args = new HashMap<>();
        // Color is passed to the factory only when set, so the factory default applies otherwise.
        if (fabInfo.getBackgroundColor() != null)
            args.put("color", fabInfo.getBackgroundColor());

        if (fabContainer != null)
            fabContainer.removeView(fab);

        // Gives the factory the parent of this fragment's view when one exists, otherwise null.
        if (getView() != null)
            fab = viewFactory.createFloatingActionButton(activity, (ViewGroup) getView().getParent(), args);
        else
            fab = viewFactory.createFloatingActionButton(activity, null, args);

        // Enables vector drawables loaded from resources before getDrawable, so the icon can be a
        // vector resource.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        fab.setImageDrawable(activity.getResources().getDrawable(fabInfo.getDrawableId()));
        fab.setOnClickListener(fabInfo.getClickListener());
        // Every new button starts hidden; callers decide when to show it.
        fab.hide();
        if (fabContainer != null)
            fabContainer.addView(fab);
    }

    public void hideFlatingActionButton() {
        // Replaces fab with the container's child at index 1 before hiding it, so later showFAB
        // and hideFAB calls act on that view.
        fab = (FloatingActionButton) fabContainer.getChildAt(1);
        hideFAB();
    }

    protected FloatingActionButton getFab() {
        // Looks the default button up by id in the activity, independent of the fab field built by
        // this class.
        return (FloatingActionButton) activity.findViewById(R.id.fab_default);
    }

    public void showFAB() {
        if (fab != null) {
            // Clicks are turned back on before the pop-up animation starts, matching hideFAB,
            // which turns them off first so taps during the pop-down animation are ignored.
            fab.setClickable(true);
            fab.clearAnimation();
            fab.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pop_up));
            fab.show();
        }
    }

    public void hideFAB() {
        if (fab != null) {
            fab.clearAnimation();
            fab.setClickable(false);
            fab.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pop_down));
            fab.hide();
        }
    }

    /**
     * When the keyboard is open, the pop is deferred to KeyboardStatusReceiver so it happens after
     * the keyboard has closed; when nothing was hidden, the stack is popped at once.
     */
    public void unchain() {
        // Remove devidamente o teclado antes de desempilhar os fragmentos
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (imm.hideSoftInputFromWindow(getView().getWindowToken(), 0, new KeyboardStatusReceiver(activity.getSupportFragmentManager()))) {

                } else //caso o teclado não esteja sendo mostrado, apenas desempilha o fragmento
                    activity.getSupportFragmentManager().popBackStack();
            }
        } else // caso o fragmento não esteja na tela, faz o mesmo
            activity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Returns the same array through an unchecked conversion; no element is checked against
     * SBBean.
     */
    protected Class<? extends SBBean>[] asBeanClassArray(Class... classes) {
        return classes;
    }


    /**
     * Semelhante a {@link #solveFilterBindings(String)}
     */
    protected String[] solveFiltersBindings(List<String> filtersList) {
        // Each filter is resolved on its own, so the result has the same length and order as the
        // list.
        String[] filters = filtersList.toArray(new String[filtersList.size()]);
        for (int i = 0; i < filters.length; i++) {
            filters[i] = solveFilterBindings(filters[i]);
        }
        return filters;
    }

    public ComboWrapper wrapList(List<?> list, String keyField, String labelField) {
        return new ComboWrapper(list, keyField, labelField);
    }

    public List<ComboItem> toItemList(List<?> datasetList, String labelField) {
        // Uses "UID" as the key field.
        return ViewUtils.toItemList(datasetList, "UID" , labelField);
    }

    public List<ComboItem> toItemList(List<?> datasetList, String keyField, String labelField) {
        return ViewUtils.toItemList(datasetList, keyField , labelField);
    }


    public CharSequence[] getTextArray(int resourceId) {
        return getResources().getTextArray(resourceId);
    }
    public String[] getStringArray(int resourceId) {
        return getResources().getStringArray(resourceId);
    }


    /**
     * Returns the stored credentials for every authentication request it receives; the password
     * must be non-null because toCharArray is called on it.
     */
    public static class CustomAuthenticator extends Authenticator {
        String username;
        String password;
        public CustomAuthenticator(String usuario, String senha) {
            this.username = usuario;
            this.password = senha;
        }
        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(
                    username, password.toCharArray()
            );
        }
    }


    public void clearFileCache() {
        // Only drops the map entries; the files stay on disk and onDestroy will no longer delete
        // them.
        fileCache.clear();
    }

    public void deleteFromFileCache(URL url) {
        // Removes the entry without deleting its file, so the next toFile call for this URL
        // downloads again.
        fileCache.remove(url.toString());
    }

    /**
     * Checks by url.toString(), the same key toFile uses.
     */
    public boolean isFileOnCache(URL url) {
        return fileCache.containsKey(url.toString());
    }

    public File toFile(URL url, String usuario, String senha) throws IOException {
        // Zero scale means the file is copied as downloaded.
        return toFile(url, usuario, senha,0, 0);
    }
    public File toFile(URL url, String usuario, String senha, int scalex, int scaley) throws IOException {
        // This sets the process-wide default Authenticator; the credentials are given only to
        // connections that challenge from this URL's host.
        final String host = url.getHost();
        Authenticator.setDefault(new CustomAuthenticator(usuario, senha) {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return host.equalsIgnoreCase(getRequestingHost()) ? super.getPasswordAuthentication() : null;
            }
        });
        return toFile(url, scalex, scaley);
    }



    public File toFile(URL fileUrl) throws IOException {
        return toFile(fileUrl, 0, 0);
    }



    public File toFile(URL url, int scalex, int scaley) throws IOException {
        // Scaling happens only when both dimensions are positive; for example (200, 0) copies the
        // original bytes. A hit returns the cached file even if the caller now asks for a
        // different size.
        String urlString = url.toString();
        // Entries are keyed by the full URL, so URLs differing in host or query get separate
        // cached files.
        if (!fileCache.containsKey(urlString)) {
            File cacheDir = activity.getCacheDir();
            // The name prefix holds a millisecond timestamp and createTempFile adds its own unique
            // part, so names do not collide; the suffix is ".jpg" even when the content is copied
            // unscaled.
            File file = File.createTempFile("fileCache"+new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()), ".jpg", cacheDir);
            if (scalex > 0 && scaley > 0) {
                try (InputStream in = url.openStream();
                     FileOutputStream out = new FileOutputStream(file)) {
                    // The decoded image is stretched to exactly scalex by scaley, without keeping
                    // its aspect ratio, and written as JPEG at quality 100.
                    Bitmap bitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeStream(in),
                            scalex,
                            scaley,
                            true
                    );
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } else {
                FileUtils.copyURLToFile(url, file);
            }
            // The entry is added only after the write succeeds, so a failed download is tried
            // again on the next call.
            fileCache.put(urlString, file);
        }
        return fileCache.get(urlString);
    }

    private String strFormat(String msg, Object... args) {
        // The German locale changes how numbers are formatted, for example a decimal comma; the
        // only shown call uses %s with string arguments.
        return String.format(Locale.GERMAN, msg, args);
    }



    public CharSequence html(String t, Object... vars) {
        // The template is filled from vars through HtmlTemplateItem, which also receives the bind
        // manager.
        CharSequence result = (new HtmlTemplateItem(activity, getBindManager(), t)).format(vars);
        return result;
    }

    /**
     * The List overloads resolve %-bindings in each filter before loading, while the String...
     * overloads pass filters unchanged; all of them end in the five-argument loadEntity.
     */
    public final void loadEntity(Class entity, List<String> filters) {
        loadEntity(asBeanClassArray(entity), null, null, null, solveFiltersBindings(filters));
    }
    public final void loadEntity(Class entity, String... filters) {
        loadEntity(asBeanClassArray(entity), null, null, null, filters);
    }
    public void loadEntity(Class entity, Bundle args, String... filters){
        loadEntity(asBeanClassArray(entity), null, null, args, filters);
    }
    public final void loadEntity(Class entity, int offset, String... filters) {
        // This overload passes its number as the offset, with no limit.
        loadEntity(asBeanClassArray(entity), null, offset, null, filters);
    }
    public final void loadEntity(final Class entities[], List<String> filters) {
        loadEntity(asBeanClassArray(entities), null, null, null, solveFiltersBindings(filters));
    }
    public final void loadEntity(final Class entities[], String... filters) {
        loadEntity(asBeanClassArray(entities), null, null, null, filters);
    }
    public final void loadEntity(final Class entities[], Integer limit, String... filters) {
        loadEntity(asBeanClassArray(entities), limit, null, null, filters);
    }
    public final void loadEntity(final Class entities[], Integer limit, List<String> filters) {
        loadEntity(asBeanClassArray(entities), limit, null, null, solveFiltersBindings(filters));
    }

    /**
     * Does nothing when no EntityLoader was set. On the main thread the load runs in a background
     * task with a progress dialog; on any other thread it runs synchronously and failures are
     * rethrown wrapped in RuntimeException.
     */
    public final void loadEntity(final Class[] entities, final Integer limit, final Integer offset, Bundle args, final String... filters) {
        if (entityLoader != null)
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runAsync(
                        new JSLAsyncRunnable() {
                            @Override
                            public void onBackground(final JSLProgressDialog progress) throws Exception {
                                entityLoader.load(asBeanClassArray(entities), limit, offset, args, filters);
                            }
                            @Override
                            public void onUiThread(final Exception e) {
                                // Success and failure both reach refreshBindings, so bound views
                                // update even after an error.
                                if (e == null) {
                                    onEntitiesLoaded(entities);
                                } else {
                                    e.printStackTrace();
                                    onEntityLoadError(entities, e);
                                }
                                refreshBindings();
                            }
                        }
                );
            }
            else
                try {
                    // This synchronous path runs neither the loaded or error callbacks nor
                    // refreshBindings.
                    entityLoader.load(asBeanClassArray(entities), limit, offset, args, filters);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
    }


    private void onEntitiesLoaded(final Class[] entities) {
    }

    /**
     * Default handler only prints the trace; subclasses override it to show the error.
     */
    public void onEntityLoadError(final Class entities[], final Exception e) {
        e.printStackTrace();
    }

    /**
     * Replaces each %bname% with String.valueOf of the bound value, so a null value becomes
     * "null"; for example "id=%bcliente.id%" with 7 bound gives "id=7". Any failure is rethrown
     * wrapped in RuntimeException.
     */
    String solveBindings(String base) {
        String bindExpr;
        try {
            // The matcher scans the original text even though base is rewritten inside the loop.
            Matcher matcher = bindingPattern.matcher(base);
            List<String> bindList = new ArrayList<>();
            while (matcher.find()) {
                bindExpr = matcher.group();
                bindList.add(bindExpr);
                for (String bind : bindList) {
                    bind = bind.substring(2, bind.length() - 1);
                    Object binded = bindManager.get(bind);
                    base = base.replace("%b" + bind + "%", String.valueOf(binded));
                }
            }
            return base;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Com base no conteúdo de experession, obtém seus bindings e os substitui nela
     *
     * @param expression expressão para substituir seus bindings por valores
     * @return expressão com parâmetros substituidos
     */
    private String solveFilterBindings(String expression) {
        // Procura pelo primeiro binding definido dentro da expressão
        int start = expression.indexOf("%");
        List<String> filterList = new ArrayList<>();
        while ( start > -1 ) {
            // The remainder is never empty here because start points at a '%', but charAt(1) below
            // still needs a character after it; a trailing lone '%' ends the scan.
            String expressionRemainder = expression.substring(start);
            if ( expressionRemainder.length() > 1 ) {
                if ( expressionRemainder.charAt(1) == '%' ) { // caso o binding comece com %%, ele ignora a expressão de binding
                    start = expression.indexOf("%", start + 2);
                } else {
                    if ( !expressionRemainder.contains(" ") && !expressionRemainder.substring(1).contains("%") ) {
                        // With no space and no later % in the rest, the binding runs to the end of
                        // the text and the scan ends.
                        filterList.add(expressionRemainder);
                        start = -1;
                    } else {
                        int firstSpace = expressionRemainder.indexOf(" ");
                        // The binding ends at whichever comes first, the next space or the next
                        // '%'; a missing space (-1) falls back to the '%'. For "%a.b %c" this
                        // takes "%a.b" and moves start to the next '%'.
                        int nextPercent = expressionRemainder.indexOf("%",1);
                        if (firstSpace < 0 || (nextPercent > 0 && firstSpace > nextPercent))
                            firstSpace = nextPercent;
                        filterList.add(expressionRemainder.substring(0,firstSpace));
                        start = expression.indexOf("%", start + firstSpace);
                    }
                }
            } else start = -1;
        }


        // The leading % is dropped before the lookup. A null value leaves the binding text in
        // place, and a lookup that throws is skipped so the other bindings are still replaced.
        for ( String filter : filterList ) {
            try {
                Object object = bindManager.get(filter.substring(1));
                // replace swaps every occurrence of the binding, so a repeated binding is looked
                // up once.
                if ( object != null ) expression = expression.replace(filter, String.valueOf(object));
            } catch ( Exception e ) {
                continue;
            }
        }
        // Escaped %% becomes a single % only after substitution; with a = 1, "%a %%" becomes "1
        // %". A substituted value containing %% is collapsed as well.
        return expression.replace("%%","%");
    }

    public boolean hasTabs() {
        // Read by top-level fragments in onResume to show or hide the activity's tab bar.
        return false;
    }

    void refreshBindings() {
        try {
            // Refresh errors are printed instead of thrown, so a bad binding does not stop the
            // caller.
            getBindManager().refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dispatchEvent(Object source, Object event) {
        SBApplication.dispatchEvent(source, event);
    }

    public void dispatchEvent(Object source, Object event, Bundle bundle) {
        SBApplication.dispatchEvent(source, event, bundle);
    }

    public void sleep(long time) {
        try {
            // Blocks the calling thread; an interruption is printed and swallowed, which also
            // clears the thread's interrupt flag.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private ResString asResStr(int id) {
        // Uses the application context, so the string lookup does not hold on to the activity.
        return new ResString(activity.getApplicationContext(), id);
    }

    public void confirm(final ResString stringId, final DialogInterface.OnClickListener yesClickListener, final DialogInterface.OnClickListener noClickListener) {
        // Every dialog helper posts to the UI thread and is skipped when there is no activity or
        // it is finishing, so it can be called from background tasks.
        if ( activity != null && !activity.isFinishing() )
            activity.runOnUiThread( () -> {
                new ViewUtils(activity).confirm(stringId.toString(), yesClickListener, noClickListener);
            });
    }

    public void confirm(final ResString stringId, final DialogInterface.OnClickListener yesClickListener) {
        if ( activity != null && !activity.isFinishing() )
        activity.runOnUiThread( () -> {
            // Without a no-listener, the negative button just dismisses the dialog.
            new ViewUtils(activity).confirm(stringId.toString(), yesClickListener, (dialog, which) -> dialog.dismiss());
        });
    }

    public void confirm(final int titulo, final ResString stringId, final DialogInterface.OnClickListener yesClickListener) {
        if ( activity != null && !activity.isFinishing() )
        activity.runOnUiThread( () -> {
            new ViewUtils(activity).confirm(titulo, stringId.toString(), yesClickListener, (dialog, which) -> dialog.dismiss());
        });
    }

    public void confirm(final int titulo, final int stringId, final DialogInterface.OnClickListener yesClickListener) {
        if ( activity != null && !activity.isFinishing() )
            activity.runOnUiThread( () -> {
                new ViewUtils(activity).confirm(titulo, getResources().getString(stringId), yesClickListener, (dialog, which) -> dialog.dismiss());
            });
    }

    public void confirm(final int titulo, final int stringId, final DialogInterface.OnClickListener yesClickListener, final DialogInterface.OnClickListener noClickListener) {
        if ( activity != null && !activity.isFinishing() )
        activity.runOnUiThread( () -> {
            // Checks the context when the posted code runs, because the fragment may have detached
            // between posting and running.
            if(getContext() != null) new ViewUtils(getContext()).confirm(titulo, getResources().getString(stringId), yesClickListener, noClickListener);
        });
    }

    public void confirm(final int stringId, final DialogInterface.OnClickListener yesClickListener) {
        // This overload checks only for an activity, not whether it is finishing.
        if ( activity != null )
            activity.runOnUiThread( () -> {
            new ViewUtils(activity).confirm(activity.getResources().getString(stringId), yesClickListener, (dialog, which) -> dialog.dismiss());
        });
    }

    public void confirm(final int stringId, final DialogInterface.OnClickListener yesClickListener, final DialogInterface.OnClickListener noClickListener) {
        if ( activity != null && !activity.isFinishing() )
        activity.runOnUiThread( () -> {
            new ViewUtils(activity).confirm(activity.getResources().getString(stringId), yesClickListener, noClickListener);
        });
    }

    public void toast(final String text) {
        // Shown with LENGTH_LONG on the UI thread, like the other toast overloads.
        if ( activity != null && !activity.isFinishing() )
        activity.runOnUiThread( () -> {
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        });
    }

    public void toast(final int resId, final Object... params) {
        // The string is formatted on the calling thread before the activity check, so the fragment
        // must still be attached.
        toast(getString(resId, params));
    }

    public void toast(ResString resString) {
        if ( activity != null && !activity.isFinishing() )
        activity.runOnUiThread( () -> {
            Toast.makeText(activity, resString.toString(), Toast.LENGTH_LONG).show();
        });
    }

    public void toast(final int textId) {
        toast(getString(textId));
    }

    public void alert(int stringId) {
        // The id is wrapped with the application context and resolved when the alert is shown.
        alert(asResStr(stringId), null);
    }

    public void alert(int stringId, DialogInterface.OnDismissListener dismissListener) {
        alert(asResStr(stringId), dismissListener);
    }

    public void alert(ResString resString) {
        alert(resString, null);
    }

    public void alert(final ResString resString, final DialogInterface.OnDismissListener dismissListener) {
        if ( activity != null && !activity.isFinishing() )
        activity.runOnUiThread( () -> {
            // The neutral OK button has no listener and only closes the dialog; the dismiss
            // listener may be null.
            new AlertDialog.Builder(activity, R.style.AlertDialog).setMessage(resString.toString()).setNeutralButton("OK", null).setOnDismissListener(dismissListener).create().show();
        });
    }

    public void alert(String msg) {
        if ( activity != null && !activity.isFinishing() )
        activity.runOnUiThread( () -> {
            new AlertDialog.Builder(activity, R.style.AlertDialog).setMessage(msg).setNeutralButton("OK", null).create().show();
        });
    }

    public void alert(String msg, DialogInterface.OnDismissListener dismissListener) {
        if ( activity != null && !activity.isFinishing() )
        activity.runOnUiThread( () -> {
            new AlertDialog.Builder(activity, R.style.AlertDialog).setMessage(msg).setNeutralButton("OK", null).setOnDismissListener(dismissListener).create().show();
        });
    }



    public ProgressDialog runAsync(final ResString message, final ResString title, final AsyncRunnable runnable) {
        // The dialog is taken before execute so callers can keep it, for example to update or
        // close it while the task runs.
        ProgressAsyncTask task = new ProgressAsyncTask(activity, message.toString(), title.toString(), runnable);
        ProgressDialog progressDialog = task.getProgressDialog();
        task.execute();
        return progressDialog;
    }

    public ProgressDialog runAsync(final int messageId, final ResString title, final AsyncRunnable runnable) {
        ProgressAsyncTask task = new ProgressAsyncTask(activity, getString(messageId), title.toString(), runnable);
        ProgressDialog progressDialog = task.getProgressDialog();
        task.execute();
        return progressDialog;
    }

    public ProgressDialog runAsync(final int messageId, final int titleId, final AsyncRunnable runnable) {
        ProgressAsyncTask task = new ProgressAsyncTask(activity, getString(messageId), getString(titleId), runnable);
        ProgressDialog progressDialog = task.getProgressDialog();
        task.execute();
        return progressDialog;
    }

    public ProgressDialog runAsync(final int titleId, final AsyncRunnable runnable) {
        // The given text goes into the message position and a fixed Portuguese text into the title
        // position.
        ProgressAsyncTask task = new ProgressAsyncTask(activity, getString(titleId), "Por favor, aguarde...", runnable);
        ProgressDialog progressDialog = task.getProgressDialog();
        task.execute();
        return progressDialog;
    }

    public ProgressDialog runAsync(final ResString title, final AsyncRunnable runnable) {
        ProgressAsyncTask task = new ProgressAsyncTask(activity, title.toString(), "Por favor, aguarde...", runnable);
        ProgressDialog progressDialog = task.getProgressDialog();
        task.execute();
        return progressDialog;
    }

    public ProgressDialog runAsync(final AsyncRunnable runnable) {
        // Uses fixed Portuguese default texts for the message and title.
        ProgressAsyncTask task = new ProgressAsyncTask(activity, "Carregando dados...", "Por favor, aguarde...", runnable);
        ProgressDialog progressDialog = task.getProgressDialog();
        task.execute();
        return progressDialog;
    }

    public Dialog runAsync(final JSLAsyncRunnable runnable) {
        // Variant used by loadEntity; the runnable receives the progress dialog in onBackground.
        JSLProgressAsyncTask task = new JSLProgressAsyncTask(activity, runnable);
        Dialog dialog = task.getProgressDialog();
        task.execute();
        return dialog;
    }

    /**
     * Without a dialog the runnable runs in a plain AsyncTask, receives null in onBackground, and
     * the method returns null. onUiThread is skipped when no activity is set.
     */
    public ProgressDialog runAsync(final boolean showDialog, final AsyncRunnable runnable) {
        ProgressDialog progressDialog = null;
        if (showDialog) {
            ProgressAsyncTask task = new ProgressAsyncTask(activity, "Carregando dados...", "Por favor, aguarde...", runnable);
            progressDialog = task.getProgressDialog();
            task.execute();
        }
        else
            new AsyncTask<Void, Void, Exception>() {
                @Override
                protected Exception doInBackground(Void... voids) {
                    try {
                        runnable.onBackground(null);
                        return null;
                    } catch (Exception e) {
                        // The exception is returned instead of thrown so onPostExecute can pass it
                        // to onUiThread on the UI thread.
                        return e;
                    }
                }
                @Override
                protected void onPostExecute(Exception e) {
                    if (activity != null) {
                        runnable.onUiThread(e);
                    }
                }
            }.execute();
        return progressDialog;
    }

    @Override
    public void onBindException(View view, String bindExpr, Object bindValue, Exception e) {
        // Logs the view, expression and value at debug level, then prints the stack trace.
        Log.d(TAG, strFormat("error on binding: view=%s ;; bindExpr=%s ;; value=%s", String.valueOf(view), bindExpr, String.valueOf(bindValue)));
        e.printStackTrace();
    }
    @Override
    public boolean onBindValueChange(View view, String bindExpr, Object value) {
        // Returns true for every change; subclasses override it to react to edits.
        return true;
    }

    protected void aoSelecionarOpcao(OpcaoItem opcao) {

    }

    public final void setEntityLoader(EntityLoader entityLoader) {
        // Final so subclasses cannot change how the loader is stored; loadEntity reads it on every
        // call.
        this.entityLoader = entityLoader;
    }

    public EntityLoader getEntityLoader() {
        return this.entityLoader;
    }

    ViewFactory getViewFactory() {
        return viewFactory;
    }

    @Override
    public void onEvent(final AppEvent event, final Bundle args, final Object... extra) {
        // Events can arrive on any thread, so handling is posted to the UI thread; this needs an
        // attached activity.
        activity.runOnUiThread(
                () -> {
                    handleEvent(event, args, extra);
                }
        );
    }

    @Override
    public boolean isAlive() {
        // True once onAttach has stored an activity.
        return activity != null;
    }

    /**
     * Hook for subclasses; it always runs on the UI thread.
     */
    public void handleEvent(AppEvent event, Bundle args, Object... extra) {
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Unregisters only when the object is garbage-collected, after the superclass finalizer
        // runs.
        SBApplication.unregisterEventListener(this);
    }


    /**
     * The no-argument Handler constructor binds to the current thread's looper, so the receiver
     * must be created on a looper thread, as unchain does on the UI thread.
     */
    private static class DumbHandler extends Handler {
    }

    /**
     * Gerencia o status do teclado ao fechá-lo, desempilhando
     * o fragmento atual em seguida.
     */
    private static class KeyboardStatusReceiver extends ResultReceiver {

        /**
         * The manager whose back stack is popped once the keyboard reports back.
         */
        private FragmentManager fragmentManager;

        KeyboardStatusReceiver(FragmentManager fragmentManager) {
            super(new DumbHandler());
            this.fragmentManager = fragmentManager;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Pops the back stack whatever resultCode the input method reports.
            super.onReceiveResult(resultCode, resultData);
            // Após fechar o teclado, ele desempilha o fragmento atual devidamente
            fragmentManager.popBackStack();
        }
    }




    public void _onBackPressed() {
        // Runs the subclass hook first; the fragment is popped only when afterOnbackPressed
        // returns true.
        onBackPressed();
        if ( afterOnbackPressed() )
            unchain();

    }

    /**
     * Hook for subclasses, called before the decision to pop.
     */
    public void onBackPressed() {
    }

    public boolean afterOnbackPressed() {
        // Returning false keeps the fragment on screen after a back press.
        return true;
    }

}
