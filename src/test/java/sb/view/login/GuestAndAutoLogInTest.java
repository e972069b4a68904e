/*
 * Covers the two ways past the log-in screen without typing a password. Guest access opens the
 * menu with no customer and no logged user, and it offers log in instead of log out. Automatic
 * log-in applies to a user saved by an earlier session. The second test logs in normally, waits
 * until the backend records the terms acceptance, then reopens the log-in screen and waits for it
 * to start the menu by itself.
 */
package sb.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import sb.AppTest;
import sb.R;
import sb.core.auth.AuthHandler;
import sb.core.foundation.SBApplication;
import sb.model.Cliente;
import sb.view.menu.MainActivityMenu;

public class GuestAndAutoLogInTest extends AppTest {

	@Test
	public void guestOpensTheMenuWithoutSession() throws Exception {
		LogInActivity login = startLogIn();
		// The guest button starts the menu and finishes the log-in screen.
		login.findViewById(R.id.acesso_comum).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivityMenu.class.getName(), intent.getComponent().getClassName());
		assertTrue(login.isFinishing());
		MainActivityMenu menu = Robolectric.buildActivity(MainActivityMenu.class, intent).setup().get();
		// Lets posted work settle before the database and auth state are read.
		idle();
		assertTrue(Cliente.list().isEmpty());
		assertNull(((AuthHandler) SBApplication.getIocContainer().get("authHandler")).getLoggedUser());
		Menu itens = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu();
		assertTrue(itens.findItem(12).isVisible());  // log in
		assertFalse(itens.findItem(13).isVisible()); // log out
	}

	@SuppressWarnings("unchecked")
	@Test
	public void savedUserLogsInAutomatically() throws Exception {
		// finish closes that menu, so the next log-in screen starts as on a reopened app.
		login("bruno@example.com", "senha123").finish();
		Map<String, Object> bruno = ((List<Map<String, Object>>) backend.getData().get("usuarios")).get(1);
		// Polls for up to 10 s, since the terms flag reaches the backend data only after the
		// log-in has returned.
		assertTrue(waitUntil(() -> Boolean.TRUE.equals(bruno.get("aceiteTermoDeUso")), 10000));

		// The saved e-mail is already in the user field when the screen opens.
		LogInActivity again = startLogIn(); // the app opened again: nothing typed or tapped
		assertEquals("bruno@example.com", ((EditText) again.findViewById(R.id.usuario)).getText().toString());
		// Polls with peek so the intent stays in place for the get below.
		assertTrue(waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null, 20000));
		assertEquals(MainActivityMenu.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
