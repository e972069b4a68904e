/*
 * Types digit strings into the birth-date field of the phone sign-up screen and checks, after each
 * step, the text the mask leaves in it.
 */
package sb.view.login.novocadastro;

import static org.junit.Assert.assertEquals;
import static sb.CadastroSteps.digitar;

import android.widget.EditText;

import org.junit.Test;

import sb.AppTest;
import sb.CadastroSteps;
import sb.R;

/** The birth date field of the sign-up keeps the dd/MM/yyyy form while it is typed. */
public class DateInputMaskTest extends AppTest {

	@Test
	public void mascaraDaData() {
		CadastroNovoUsuario cadastro = CadastroSteps.cadastroNoTelefone();
		EditText data = cadastro.findViewById(R.id.input_dataNascimento);
		digitar(data, "0");
		assertEquals("0", data.getText().toString());
		// Three digits gain a slash after the day, so "010" reads "01/0".
		digitar(data, "010");
		assertEquals("01/0", data.getText().toString());
		// A slash typed after the month is not kept, which leaves "01/02".
		digitar(data, "01/02/");
		assertEquals("01/02", data.getText().toString());
		// Ten digits are cut to the eight that dd/MM/yyyy holds, and the cursor ends after the
		// tenth character.
		digitar(data, "3112198099");
		assertEquals("31/12/1980", data.getText().toString());
		assertEquals(10, data.getSelectionStart());
	}
}
