/*
 * Logs in, picks the drawer's log-out item and expects the menu to finish and start the log-in
 * screen. No logged user may be left, and automatic log-in must be off for that e-mail in
 * Permisao. The new log-in screen shows the private access button.
 */
package sb.view.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import sb.AppTest;
import sb.R;
import sb.core.auth.AuthHandler;
import sb.core.foundation.SBApplication;
import sb.model.Permisao;
import sb.view.menu.MainActivityMenu;

public class LogOutTest extends AppTest {

	@Test
	public void logOutReturnsToTheLogInScreen() throws Exception {
		MainActivityMenu menu = login("ana@example.com", "123456");
		((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(13, 0); // "Sair"
		// Waits up to 10 s for the log-in screen to start, and null means it never came.
		Intent intent = awaitStarted(menu, LogInActivity.class, 10000);
		assertNotNull(intent);
		assertTrue(menu.isFinishing());
		assertNull(((AuthHandler) SBApplication.getIocContainer().get("authHandler")).getLoggedUser());
		// With this off, the next start does not log Ana in by itself.
		assertFalse(Permisao.get("ClienteEmail = ?", "ana@example.com").getLoginAutomatico());
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class, intent).setup().get();
		assertTrue(login.findViewById(R.id.acesso_privado).isShown());
	}
}
