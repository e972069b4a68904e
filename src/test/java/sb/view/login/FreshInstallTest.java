/*
 * Checks what the application's first start leaves behind: marker files for the database and
 * start-up scripts, and the JSL handlers in the IoC container. A second onCreate must not repeat
 * the scripts, which the test checks by there still being one AppContext row. On a fresh install
 * the log-in screen first sends the user to onboarding. A later log-in screen shows the private
 * access button with an empty user field.
 */
package sb.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sb.AppTest;
import sb.R;
import sb.core.foundation.SBApplication;
import sb.custom.JSLAuthHandler;
import sb.custom.JSLEntityLoader;
import sb.custom.JSLEntityPersister;
import sb.model.AppContext;
import sb.view.onboarding.OnboardingFragment;

public class FreshInstallTest extends AppTest {

	@Test
	public void startsOnceWithContainerAndShowsLogIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof SBApplication);
		assertTrue(new File(app.getFilesDir(), "database.created").exists());
		assertTrue(new File(app.getFilesDir(), "startup.created").exists());
		// The container maps these names to the app's own auth, loading and persisting handlers.
		assertTrue(SBApplication.getIocContainer().get("authHandler") instanceof JSLAuthHandler);
		assertTrue(SBApplication.getIocContainer().get("entityLoader") instanceof JSLEntityLoader);
		assertTrue(SBApplication.getIocContainer().get("entityPersister") instanceof JSLEntityPersister);

		// The next start finds the scripts' markers and doesn't run them again.
		app.onCreate();
		// One row after two starts is how a repeated script run would show up.
		assertEquals(1, AppContext.list().size());

		LogInActivity first = Robolectric.buildActivity(LogInActivity.class).setup().get();
		// On a fresh install the first log-in screen starts onboarding instead of staying.
		assertEquals(OnboardingFragment.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		LogInActivity login = startLogIn();
		assertTrue(login.findViewById(R.id.acesso_privado).isShown());
		// No user has been saved yet, so the user field starts empty.
		assertEquals("", ((android.widget.EditText) login.findViewById(R.id.usuario)).getText().toString());
	}
}
