package sb;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import sb.view.dialogs.EscolhaClienteDialog;
import sb.view.login.LogInActivity;
import sb.view.menu.MainActivityMenu;
import sb.view.onboarding.OnboardingFragment;
import sb.view.pedido.PedidoControleDeAbertura;

/**
 * Base of the app's job tests: the backend stand-in runs on the port that assets/config.properties
 * names (backend.host), and Firebase starts from its provider, as Android starts it before the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		Properties config = new Properties();
		try (InputStream in = new FileInputStream("src/main/assets/config.properties")) {
			config.load(in);
		}
		// Only the port of backend.host is used. URI.getPort gives -1 when the URI names no port.
		backend = new BackendServer(Paths.get("stubs/backend/data.json"), URI.create(config.getProperty("backend.host")).getPort()).start();
		Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, "sb.dag.firebaseinitprovider");
	}

	@After
	public void stopBackend() {
		// Stopped after every test so that the next test's startBackend can bind the same port
		// again.
		backend.stop();
	}

	/**
	 * Robolectric runs every test in one JVM, keeping the app's static fields; a new process of the
	 * installed app has none. The model DAOs SBApplication caches would still hold the database of
	 * the first test, so each gets this test's database, and the log-in screen its first-start state.
	 */
	@Before
	public void freshProcess() throws Exception {
		// Keys are used below as class names under sb.model. Values are the DAOs the application
		// caches statically.
		java.lang.reflect.Field daos = sb.core.foundation.SBApplication.class.getDeclaredField("registeredEntities");
		daos.setAccessible(true);
		for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) daos.get(null)).entrySet()) {
			sb.core.foundation.SBApplication.injectDependencies(e.getValue());
			// each model's static loader and persister: this test's beans
			for (String bean : new String[]{"entityLoader", "entityPersister"}) {
				try {
					java.lang.reflect.Field f = Class.forName("sb.model." + e.getKey()).getDeclaredField(bean);
					f.setAccessible(true);
					f.set(null, sb.core.foundation.SBApplication.getIocContainer().get(bean));
				} catch (ReflectiveOperationException none) {
					// a model without that bean
				}
			}
		}
		LogInActivity.setLoop(0);
		// a new process has no event listeners: earlier tests' screens hear no events here
		java.lang.reflect.Field listeners = sb.core.foundation.SBApplication.class.getDeclaredField("registeredSBEventListeners");
		listeners.setAccessible(true);
		((java.util.Set<?>) listeners.get(null)).clear();
		// nor open activities: a theme switch recreates only this test's
		java.lang.reflect.Field delegates = androidx.appcompat.app.AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
		delegates.setAccessible(true);
		((java.util.Collection<?>) delegates.get(null)).clear();
	}

	/**
	 * Only activities currently resumed are kept here. onActivityPaused takes them out.
	 */
	private final java.util.Set<android.app.Activity> resumed = new java.util.LinkedHashSet<>();

	/** Notes the activities in the foreground, for pauseActivities. */
	@Before
	public void trackActivities() {
		org.robolectric.RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityResumed(android.app.Activity a) { resumed.add(a); }
			@Override public void onActivityPaused(android.app.Activity a) { resumed.remove(a); }
			@Override public void onActivityCreated(android.app.Activity a, android.os.Bundle b) { }
			@Override public void onActivityStarted(android.app.Activity a) { }
			@Override public void onActivityStopped(android.app.Activity a) { }
			@Override public void onActivitySaveInstanceState(android.app.Activity a, android.os.Bundle b) { }
			@Override public void onActivityDestroyed(android.app.Activity a) { }
		});
	}

	/**
	 * Pauses what a test left in the foreground, as Android does when the app leaves the screen, so
	 * its layout listeners (MainActivityMenu's keyboard listener) don't run into the next test.
	 */
	@After
	public void pauseActivities() {
		// This iterates over a copy. Pausing fires onActivityPaused, which removes from resumed,
		// and iterating the set itself would throw ConcurrentModificationException.
		for (android.app.Activity a : new java.util.ArrayList<>(resumed))
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		// Runs what the pauses posted before the next test starts.
		idle();
	}

	/** Runs what the main thread has queued, as Android's looper would. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the launcher activity as Android would; on a fresh install it sends the user to the
	 * onboarding screen first, whose "continue" comes back to a new log-in screen, which is returned.
	 */
	protected static LogInActivity startLogIn() {
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		// Peeked, not taken, so the intent is consumed only when it is the onboarding one.
		// Otherwise the log-in screen built here is returned as it is.
		Intent next = shadowOf(login).peekNextStartedActivity();
		if (login.isFinishing() && next != null && next.getComponent().getClassName().equals(OnboardingFragment.class.getName())) {
			shadowOf(login).getNextStartedActivity();
			OnboardingFragment onboarding = Robolectric.buildActivity(OnboardingFragment.class, next).setup().get();
			onboarding.findViewById(sb.R.id.btn_onboarding_continuar).performClick();
			// The second log-in screen is built from the intent onboarding started, as Android
			// would deliver it.
			login = Robolectric.buildActivity(LogInActivity.class, shadowOf(onboarding).getNextStartedActivity()).setup().get();
		}
		idle();
		return login;
	}

	/**
	 * Logs in as a user would: from the launcher (through onboarding if shown), fills user and
	 * password, taps "acesso privado", says yes to saving the password, waits for the server,
	 * picks the first store if EscolhaClienteDialog asks, accepts the terms of use if asked, and
	 * returns the MainActivityMenu started with the intent LogInActivity started, once its order
	 * check is done.
	 */
	protected MainActivityMenu login(String user, String password) throws Exception {
		return login(user, password, 0);
	}

	/** As login(user, password), choosing the store at position loja in EscolhaClienteDialog. */
	protected MainActivityMenu login(String user, String password, int loja) throws Exception {
		LogInActivity login = startLogIn();
		((EditText) login.findViewById(sb.R.id.usuario)).setText(user);
		((EditText) login.findViewById(sb.R.id.senha)).setText(password);
		login.findViewById(sb.R.id.acesso_privado).performClick();
		// Also answers the dialogs shown on the way. A null result means MainActivityMenu was not
		// started within 20 s.
		Intent menu = awaitStarted(login, MainActivityMenu.class, 20000, loja);
		if (menu == null) throw new AssertionError("MainActivityMenu did not open after logging in as " + user);
		MainActivityMenu m = Robolectric.buildActivity(MainActivityMenu.class, menu).setup().get();
		// as a user, waits for the start screen's order check before going on
		waitUntil(() -> m.isFinishing() || !(m.getSupportFragmentManager().findFragmentById(sb.R.id.flContent) instanceof PedidoControleDeAbertura), 20000);
		return m;
	}

	/** Runs the main looper until condition holds or timeoutMs passes; returns whether it holds. */
	protected static boolean waitUntil(java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		// Uses wall-clock time; idle() runs queued work but does not advance the looper's clock.
		// The condition is tried once before the deadline is checked, so a timeout of 0 still
		// tests it once.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(50);
		}
	}

	protected static Intent awaitStarted(android.app.Activity activity, Class<?> cls, long timeoutMs) throws InterruptedException {
		return awaitStarted(activity, cls, timeoutMs, 0);
	}

	/**
	 * Runs the main looper until activity starts cls (answering the log-in dialogs on the way:
	 * yes to saving the password, the store at position loja, accept terms), or timeoutMs passes;
	 * returns its intent, or null.
	 */
	protected static Intent awaitStarted(android.app.Activity activity, Class<?> cls, long timeoutMs, int loja) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		// With timeoutMs 0 this loop never runs, and the method returns null without idling.
		while (System.currentTimeMillis() < end) {
			idle();
			Intent next = shadowOf(activity).peekNextStartedActivity();
			// getComponent is null for implicit intents, which are passed over here.
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
				// Taking the intent removes it, so a later getNextStartedActivity sees the one
				// after it.
				return shadowOf(activity).getNextStartedActivity();
			}
			// This iterates over a copy, because clicking a dialog can show or dismiss others
			// while the loop runs.
			for (Dialog d : new java.util.ArrayList<>(ShadowDialog.getShownDialogs())) {
				if (!d.isShowing()) continue;
				if (d instanceof EscolhaClienteDialog) {
					RecyclerView lista = d.findViewById(sb.R.id.lista_clientes);
					// The list must be measured and laid out before it binds view holders. If the
					// list has not loaded, or loja falls outside the 1000 x 1000 area, the holder
					// is null and the next round tries again.
					lista.measure(0, 0);
					lista.layout(0, 0, 1000, 1000);
					RecyclerView.ViewHolder item = lista.findViewHolderForAdapterPosition(loja);
					if (item != null) item.itemView.performClick();
				} else if (d.findViewById(sb.R.id.ckb_aceito_termos_de_uso) != null) {
					((CheckBox) d.findViewById(sb.R.id.ckb_aceito_termos_de_uso)).setChecked(true);
					d.findViewById(sb.R.id.btn_ok).performClick();
				} else if (d instanceof AlertDialog && d.getContext().getString(sb.R.string.confirm_gravar_senha)
						.contentEquals(shadowOf((AlertDialog) d).getMessage())) {
					((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				}
			}
			// The pause lets background threads, such as server replies, progress between rounds.
			Thread.sleep(50);
		}
		return null;
	}
}
