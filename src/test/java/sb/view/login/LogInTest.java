/*
 * Tests logging in against the backend data. A good log-in stores the customer, its stores, the
 * questions, the tutorials and the last user, and the backend then records the terms as accepted.
 * A user with several stores picks one. A wrong or empty password leaves the screen open with a
 * message and no menu start. Helpers read the backend's user list, count a local table's rows,
 * read the latest dialog's message and search the started intents for the menu.
 */
package sb.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sb.AppTest;
import sb.R;
import sb.core.foundation.SBApplication;
import sb.model.AppContext;
import sb.model.Cartao;
import sb.model.Cliente;
import sb.model.ListaCliente;
import sb.model.Pergunta;

public class LogInTest extends AppTest {

	@SuppressWarnings("unchecked")
	private Map<String, Object> usuario(String login) {
		// A linear search of usuarios by login that returns null when no entry matches.
		for (Object u : (List<Object>) backend.getData().get("usuarios"))
			if (login.equals(((Map<String, Object>) u).get("login"))) return (Map<String, Object>) u;
		return null;
	}

	private static long linhas(String tabela) {
		// Counts rows through the database held in the IoC container, for tables with no model
		// list used here.
		return DatabaseUtils.queryNumEntries((SQLiteDatabase) SBApplication.getIocContainer().get("database"), tabela);
	}

	/** The text of the last dialog shown (android or androidx AlertDialog). */
	private static String mensagem() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		TextView message = d == null ? null : d.findViewById(android.R.id.message); // none while the progress dialog shows
		// null also when the dialog has no message view.
		return message == null ? null : message.getText().toString();
	}

	/** The menu's start, if the log-in screen asked for one (a permission request may come first). */
	private static android.content.Intent menuStarted(LogInActivity login) {
		// Takes every started intent until it finds the menu's, so earlier starts are consumed and
		// skipped. Intents without a component are passed over.
		for (android.content.Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && i.getComponent().getClassName().equals(sb.view.menu.MainActivityMenu.class.getName())) return i;
		return null;
	}

	@Test
	public void logsInSavingTheReplyAndAcceptingTheTerms() throws Exception {
		login("bruno@example.com", "senha123");
		Cliente cliente = Cliente.getFirst();
		assertEquals("Bruno Lima", cliente.getNome());
		assertTrue(cliente.getAceiteTermoDeUso());
		// With one store, ListaCliente holds exactly that one, with code 1003.
		assertEquals("1003", ListaCliente.list().get(0).getCodigo());
		assertEquals(1, ListaCliente.list().size());
		// Every question and tutorial in the backend data is copied into local storage.
		assertEquals(((List<?>) backend.getData().get("perguntas")).size(), Pergunta.list().size());
		assertEquals(((List<?>) backend.getData().get("tutoriais")).size(), linhas("Tutorial"));
		assertEquals("bruno@example.com", AppContext.getFirst().getUltimoUsuario());
		// configuracaoPermissao tells the server the terms were accepted
		assertTrue(waitUntil(() -> Boolean.TRUE.equals(usuario("bruno@example.com").get("aceiteTermoDeUso")), 10000));
	}

	@Test
	public void choosesTheStoreWhenThereAreSeveral() throws Exception {
		// The extra argument 1 picks the store, and the customer stored afterwards is the one with
		// code 1002.
		login("ana@example.com", "123456", 1);
		assertEquals(2, ListaCliente.list().size());
		assertEquals("1002", Cliente.getFirst().getCodigo());
		assertEquals("Mercado Bom Preço Filial", Cliente.getFirst().getNome_fantasia());
		// This log-in stores one delivery address and one card.
		assertEquals(1, linhas("EnderecoEntrega"));
		assertEquals(1, Cartao.list().size());
	}

	@Test
	public void wrongPasswordShowsTheMessageAndStays() throws Exception {
		LogInActivity login = startLogIn();
		((EditText) login.findViewById(R.id.usuario)).setText("bruno@example.com");
		((EditText) login.findViewById(R.id.senha)).setText("errada");
		login.findViewById(R.id.acesso_privado).performClick();
		idle();
		// Answers the alert that shows after the tap, then polls up to 10 s for the error message.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // don't save it
		assertTrue(waitUntil(() -> "Usuário ou Senha inválidos".equals(mensagem()), 10000));
		assertFalse(login.isFinishing());
		assertNull(menuStarted(login));
		// A failed log-in leaves the last user empty.
		assertEquals("", AppContext.getFirst().getUltimoUsuario());
	}

	@Test
	public void emptyPasswordShowsTheMessageAndStays() throws Exception {
		LogInActivity login = startLogIn();
		((EditText) login.findViewById(R.id.usuario)).setText("bruno@example.com");
		login.findViewById(R.id.acesso_privado).performClick();
		idle();
		// Checked right after idle, without the polling the wrong-password test needs.
		assertEquals(login.getString(R.string.emptyFields), mensagem());
		assertFalse(login.isFinishing());
		assertNull(menuStarted(login));
	}
}
