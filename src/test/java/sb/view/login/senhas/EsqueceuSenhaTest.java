/*
 * Walks the forgotten-password flow from the log-in screen. The new-password link's intent starts
 * EsqueceuSenha, and an e-mail is typed and sent twice. Each result is read from the latest toast,
 * from whether the activity is finishing, and from the e-mails the backend recorded.
 */
package sb.view.login.senhas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static sb.CadastroSteps.ate;
import static sb.CadastroSteps.digitar;

import android.content.Intent;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Json;
import sb.AppTest;
import sb.R;
import sb.view.login.LogInActivity;

public class EsqueceuSenhaTest extends AppTest {

	/** From the log-in screen: an unknown e-mail gets the stand-in's error, a known one the confirmation. */
	@Test
	public void pedeNovaSenha() throws Exception {
		LogInActivity login = startLogIn();
		login.findViewById(R.id.nova_senha).performClick();
		// The click only records the intent under Robolectric, so the screen is built from that
		// intent by hand.
		Intent intent = shadowOf(login).getNextStartedActivity();
		EsqueceuSenha tela = Robolectric.buildActivity(EsqueceuSenha.class, intent).setup().get();
		EditText email = tela.findViewById(R.id.input_email);

		digitar(email, "ninguem@example.com");
		tela.findViewById(R.id.btn_enviar).performClick();
		ate(() -> "Usuário não encontrado".equals(ShadowToast.getTextOfLatestToast()));
		// An unknown address leaves the screen open, so a second address can be typed into the
		// same field.
		assertFalse(tela.isFinishing());

		digitar(email, "bruno@example.com");
		tela.findViewById(R.id.btn_enviar).performClick();
		// A known address closes the screen, and the toast is read only after it is finishing.
		ate(tela::isFinishing);
		assertEquals("Enviado com sucesso", ShadowToast.getTextOfLatestToast());
		// The first entry of emailsEnviados must be addressed to the known address, which shows
		// the send reached the backend and not just the screen.
		Map<String, Object> enviado = Json.objs(backend.getData().get("emailsEnviados")).get(0);
		assertEquals("bruno@example.com", Json.str(enviado, "para"));
	}
}
