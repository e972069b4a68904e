/*
 * Android Application subclass that, in onCreate, loads config.properties into a Profile and
 * builds a static MentaContainer holding the context, the SQLite database, the optional XML bean
 * definitions, an auth handler, a view factory and the profile. It also runs the SQL creation and
 * startup scripts once per install and then runs callbacks queued through runAfterConfiguration.
 * Other code reaches this shared state through the static getters, so onCreate must have finished
 * first. The class also holds an event-listener registry, a lazily filled registry of entity DAOs,
 * and helpers for looking up string resources.
 */
package sb.core.foundation;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.mentacontainer.Container;
import org.mentacontainer.Factory;
import org.mentacontainer.Scope;
import org.mentacontainer.impl.MentaContainer;

import sb.core.auth.AuthHandler;
import sb.core.auth.support.SimpleAuthHandler;
import sb.core.bean.SBBean;
import sb.core.bean.SBBeanDAO;
import sb.core.sqlite.util.DbUtils;
import sb.core.view.support.DefaultViewFactory;

import ixvaria.mentacontainer.Configuration;
import ixvaria.mentacontainer.impl.XMLConfiguration;

public class SBApplication extends MultiDexApplication implements DependencyLocator
{
	private static final String TAG = SBApplication.class.getSimpleName();

	public static final int REQUEST_LOCATION = 199;

	/**
	 * Stays null until configure runs from onCreate, so every static method that uses it fails
	 * before then.
	 */
	private static Container iocContainer;
	private static Context	context;
	private static Properties entities;
	private static Profile profile;

	private static final AppEventManager eventManager = new AppEventManager();
	/**
	 * Iterating a synchronized set needs its lock, which is why dispatchEvent copies it inside a
	 * synchronized block.
	 */
	private static final Set<SBEventListener> registeredSBEventListeners = Collections.synchronizedSet(new HashSet<>());

	private static AuthHandler authHandler;

	private static boolean ready;

	private static boolean configurado;
	/**
	 * Runnables queued before configuration finishes; configure runs them in the order they were
	 * added.
	 */
	private static List<Runnable> runAfterConfigurationList = new ArrayList<>();

	/**
	 * Maps each entity name to the single DAO created for it by registerEntity.
	 */
	private static HashMap<String, SBBeanDAO> registeredEntities = new HashMap<>();

	public static Container getIocContainer() {
		return iocContainer;
	}

	public static Context getContext() {
		return context;
	}

	public static void injectDependencies(Object obj) {
		iocContainer.inject(obj);
	}

	@Override
	public void inject(Object obj) { // implementação da interface DependencyLocator
		injectDependencies(obj);
	};

	/**
	 * Looks up the bean registered under the class's fully qualified name. The cast to T is
	 * unchecked, so a wrong type fails with ClassCastException at the caller.
	 */
	public static <T> T getViewPreferences(Class viewClazz)
	{
		return iocContainer.get(viewClazz.getName());
	}

	private void configure()
	{
		SQLiteDatabaseFactory databaseFactory = new SQLiteDatabaseFactory(context);

		Properties configProps = new Properties();
		try
		{
			// Any IOException here is rethrown unchecked, which aborts application startup.
			configProps.load(this.context.getAssets().open("config.properties"));
			profile = new Profile(this.context, configProps);
			Log.d("### configPropets","ok");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		iocContainer = new MentaContainer();
		// Context and database are registered as singletons before the XML configuration is
		// applied.
		iocContainer.ioc("context", new ContextFactory(context), Scope.SINGLETON);
		iocContainer.ioc("database", databaseFactory, Scope.SINGLETON);
		Log.d("### database","ok");

		try
		{

			InputStream in = profile.getContainerIoC();
			Log.d("### container","ok");
			// The container XML is optional; when the profile gives no stream, only the built-in
			// registrations exist.
			if(null != in){
				Configuration cfg = new XMLConfiguration(in);
				cfg.configure(iocContainer);}

			// Loads the font named by font.family from assets and writes it into the static
			// Typeface.MONOSPACE field by reflection, so text using the monospace family gets this
			// font. A missing asset or field aborts startup.
			final Typeface customFontTypeface  = Typeface.createFromAsset(getAssets(),  profile.getProperty("font.family"));
			final Field defaultFontTypefaceField = Typeface.class.getDeclaredField("MONOSPACE");
			defaultFontTypefaceField.setAccessible(true);
			defaultFontTypefaceField.set(null, customFontTypeface);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		try
		{
			// Marker files in private storage make each script run once per install. A marker is
			// written only after its script succeeds, because contruirBancoDados throws on
			// failure, so a failed script runs again on the next start.
			if (!fileExists(this.context, "database.created"))
			{
				contruirBancoDados(this.context, (SQLiteDatabase) iocContainer.get("database"), profile.getDatabase());
				createFile(this.context, "database.created");
			}
			if (!fileExists(this.context, "startup.created"))
			{
				contruirBancoDados(this.context, (SQLiteDatabase) iocContainer.get("database"), profile.getStartup());
				createFile(this.context, "startup.created");
			}

			// When the container yields no authHandler, SimpleAuthHandler is registered as a
			// singleton and fetched instead.
			authHandler = (AuthHandler)iocContainer.get("authHandler");
			if (authHandler == null)
			{
				iocContainer.ioc("authHandler", SimpleAuthHandler.class, Scope.SINGLETON);
				authHandler = (AuthHandler)iocContainer.get("authHandler");
			}

			// The view_factory.class property may name any class to load; without it
			// DefaultViewFactory is used.
			Class<?> viewFactoryClass = configProps.containsKey("view_factory.class")
					? Class.forName(String.valueOf(configProps.get("view_factory.class")))
					: DefaultViewFactory.class;

			iocContainer.ioc("viewFactory", viewFactoryClass, Scope.SINGLETON);
			// registrar o profile
			iocContainer.ioc("profile", new ContainerSingletonHandler(profile));
			entities = profile.getEntities();

			// The flag is set before the queued runnables run, so a runnable that calls
			// runAfterConfiguration runs at once instead of adding to the list being iterated,
			// which would throw ConcurrentModificationException.
			configurado = true;
			for (Runnable runnable : runAfterConfigurationList)
				runnable.run();
		}
		catch (Exception e)
		{
			throw new RuntimeException("Falha ao carregar banco de dados!", e);
		}
	}


	/**
	 * The system night mode wins. Otherwise the boolean theme_night from my_preferences is used,
	 * defaulting to false.
	 */
	public boolean isDarkTheme(){
		// o modo noturno do sistema tem prioridade sobre a preferência salva
		if ((this.context.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES)
			return true;

		SharedPreferences prefs = getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
		return prefs.getBoolean("theme_night", false);
	}

	public static void dispatchEvent(Object source, Object eventId, Bundle... extras)
	{ dispatchEvent(false, source, eventId, extras); }

	/**
	 * Goes through AppEventManager, not the SBEventListener registry. With throwOnError false, a
	 * failing dispatch is only printed.
	 */
	public static void dispatchEvent(boolean throwOnError, Object source, Object eventId, Bundle... extras)
	{
		try {
			eventManager.dispatchEvent(source, eventId, extras); }
		catch (Exception e){
			if (throwOnError) throw new RuntimeException(e); else e.printStackTrace(); }
	}

	public static void registerEventListener(SBEventListener eventListener)
	{ registeredSBEventListeners.add(eventListener); }

	public static void unregisterEventListener(SBEventListener eventListener)
	{ registeredSBEventListeners.remove(eventListener); }

	/**
	 * Delivers to a copy taken under the set's lock, so listeners can register or unregister
	 * inside onEvent. Listeners whose isAlive is false get no event and are removed after the
	 * loop.
	 */
	public static void dispatchEvent(AppEvent eventId, Bundle bundle, Object... params)
	{
		List<SBEventListener> toRemoveList = new LinkedList<SBEventListener>();
		Log.d(TAG,"--- dispatchEvent() ");
		Log.d(TAG,"--- registeredSBEventListeners "+registeredSBEventListeners.size());
		List<SBEventListener> listeners;
		synchronized (registeredSBEventListeners) { listeners = new ArrayList<>(registeredSBEventListeners); }
		for (SBEventListener eventListener : listeners)
		{
			Log.d(TAG,"--- eventListener "+eventListener);
			Log.d(TAG,"--- eventListener2 "+eventListener.toString());
			Log.d(TAG,"--- isAlive "+eventListener.isAlive());
			if (eventListener.isAlive())
				eventListener.onEvent(eventId, bundle, params);
			else
				toRemoveList.add(eventListener);
		}

		registeredSBEventListeners.removeAll(toRemoveList);
	}


	/**
	 * Creates the DAO only on the first call for an entity. Its class comes from the
	 * bean.dao.class property and needs a public (Class, String, String[], String[]) constructor.
	 * Later calls return the existing DAO and ignore their clazz, fields and keys arguments.
	 */
	public static <T extends SBBean> SBBeanDAO<T> registerEntity(String entity, Class<T> clazz, String[] fields, String[] keys) throws Exception {
		if (!registeredEntities.containsKey(entity)) {
			// Descobrir qual é a classe de DAO a ser instanciada
			Class daoClazz = Class.forName(getCompanyProfile().getProperty("bean.dao.class"));
			// Agora descobrir qual é o construtor da classe
			Constructor constructor = daoClazz.getConstructor(Class.class, String.class, String[].class, String[].class);
			// Instanciar a classe, utilizando os argumentos do construtor
			SBBeanDAO<T> dao = (SBBeanDAO<T>) constructor.newInstance(clazz, entity, fields, keys);
			injectDependencies(dao);
			registeredEntities.put(entity, dao);
		}

		return registeredEntities.get(entity);
	}

	/**
	 * Returns null for an entity that was never registered.
	 */
	public static <T extends SBBean> SBBeanDAO<T> getEntityDAO(String entity) {
		return registeredEntities.get(entity);
	}

	@SafeVarargs
	public static void synchronizeTableColumns(Class<? extends SBBean>... entities)
			throws IllegalAccessException, InstantiationException
	{ synchronizeTableColumns(Arrays.asList(entities));	}


	/**
	 * For each bean class, DbUtils.createMissingColumns adds columns its table lacks in the shared
	 * database.
	 */
	public static void synchronizeTableColumns(List<Class<? extends SBBean>> entities)
			throws InstantiationException, IllegalAccessException
	{
		for (Class<? extends SBBean> clazz : entities)
			DbUtils.createMissingColumns((SQLiteDatabase) iocContainer.get("database"), clazz);
	}

	/**
	 * Returns 0 when no string resource has that name, as getIdentifier does.
	 */
	public static int getStringResId(String aIdentifier)
	{ return context.getResources().getIdentifier(aIdentifier, "string", context.getApplicationInfo().packageName);	}

	/**
	 * Example: with no resource named total, getString("total", "Sum: %d", 5) returns "Sum: 5";
	 * with a null default it returns "total".
	 */
	public static String getString(String aIdentifier, String defaultValue, Object... parameters)
	{
		// procurar pela string nos recursos do aplicativo
		int identifier = getStringResId(aIdentifier);
		if (identifier > 0)
			return context.getResources().getString(identifier, parameters);

		// caso nao encontre, utilizar o valor padrao formatado (ou a propria chave)
		if (defaultValue == null)
			return aIdentifier;

		return String.format(defaultValue,parameters);
	}

	public static Profile getCompanyProfile() {
		return profile;
	}

	public static Properties getEntities() {
		return entities;
	}

	/**
	 * Existence is tested by opening the file; any exception counts as absent.
	 */
	private static boolean fileExists(Context context, String filename)
	{
		try { InputStream inputStream = context.openFileInput(filename); inputStream.close();}
		catch(Exception e) { return false;}
		return true;
	}

	private static void createFile(Context context, String filename)
	{
		// Creates or truncates an empty private marker file; failure is rethrown unchecked.
		try { OutputStream outputStream = context.openFileOutput(filename, MODE_PRIVATE);outputStream.close();}
		catch(Exception e) { throw new RuntimeException(e);	}
	}

	/**
	 * Splits a script into statements. Lines are trimmed, and blank lines and lines starting with
	 * "--" are skipped. Only the first ';' on a line ends a statement, and the text after it
	 * starts the next one; for example "A; B" yields statement " A" and carries " B". Text with no
	 * closing ';' at the end of the script is never executed.
	 */
	private static void contruirBancoDados(Context context, SQLiteDatabase db, InputStream is)
	{
		// All statements share one transaction; if any fails, setTransactionSuccessful is skipped
		// and endTransaction in finally rolls everything back.
		db.beginTransaction();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String linha;
			List<String> stms = new ArrayList<String>();
			StringBuilder sb = new StringBuilder();
			while ((linha = reader.readLine()) != null)
			{
				String linhaAparada = linha.trim();
				if ((linhaAparada.length() > 0) && (!linhaAparada.startsWith("--")))
				{
					int endPos = linhaAparada.indexOf(";");
					if (endPos >= 0)
					{
						sb.append(linhaAparada.substring(0, endPos));
						stms.add(" "+sb.toString());
						sb = new StringBuilder();
						if (endPos + 1 < linhaAparada.length())
							sb.append(" "+linhaAparada.substring(endPos + 1, linhaAparada.length()));
					}
					else
					{ sb.append(linhaAparada).append(" "); }
				}
			}
			for (String stm : stms)
			{
				Log.d("DATABASE", "running " + stm + "...");
				db.execSQL(stm);
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e){ throw new RuntimeException(e); }
		finally { db.endTransaction(); }
	}

	/**
	 * Before configuration the runnable is queued; after it, the runnable runs immediately on the
	 * caller's thread.
	 */
	public static void runAfterConfiguration(Runnable r) {
		if (configurado)
			r.run();
		else
			runAfterConfigurationList.add(r);
	}

	public static boolean isReady() {
		return ready;
	}

	public static AuthHandler getAuthHandler() {
		return authHandler;
	}

	/**
	 * The context must be set before configure reads it, and ready turns true only after configure
	 * returns. The saved theme is applied only on API 20 to 28 (above 19 and below Q), and
	 * super.onCreate runs last.
	 */
	@Override
	public void onCreate()
	{
		context = getApplicationContext();
		configure();
		ready = true;
		if (Build.VERSION.SDK_INT > 19 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
			if (isDarkTheme())
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
			else
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}
		super.onCreate();
	}


	/**
	 * Opens or creates sbdatabase.db read-write; the singleton scope makes the container open it
	 * once and reuse it.
	 */
	static class SQLiteDatabaseFactory implements Factory
	{
		private Context context;

		public SQLiteDatabaseFactory(Context context){ this.context = context; }

		@Override public <T> T getInstance(){ return (T) context.openOrCreateDatabase("sbdatabase.db", SQLiteDatabase.OPEN_READWRITE, null);	}

		@Override public Class<? extends Object> getType() { return SQLiteDatabase.class; }
	}

	/**
	 * Supplies the application context passed in when it was built.
	 */
	static class ContextFactory implements Factory
	{
		private Context context;

		public ContextFactory(Context context){ this.context = context; }

		@Override public <T> T getInstance(){ return (T) context; }

		@Override public Class<? extends Object> getType() { return Context.class; }
	}
}
