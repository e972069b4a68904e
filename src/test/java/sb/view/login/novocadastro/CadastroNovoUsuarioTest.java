/*
 * Walks a new user from the log-in screen through every sign-up step: CNPJ, name and CPF, phone
 * and birth date, e-mail, password, then the dialogs for a CNPJ that the distributor does not
 * serve, and the closing step. Each step is first tried with a bad value to show it stays, then
 * with a good one, and the field masks are checked along the way. Last, it checks the customer and
 * user records the backend data received, goes back to the log-in screen and logs in with the new
 * account.
 */
package sb.view.login.novocadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sb.CadastroSteps.ate;
import static sb.CadastroSteps.digitar;
import static sb.CadastroSteps.novoAlerta;
import static sb.CadastroSteps.novoDialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Json;
import sb.AppTest;
import sb.R;
import sb.view.login.LogInActivity;

public class CadastroNovoUsuarioTest extends AppTest {

	/**
	 * Set once the activity is built, and passo and campo read it.
	 */
	private CadastroNovoUsuario cadastro;

	/**
	 * The navigation destination id tells which step is showing.
	 */
	private int passo() {
		return cadastro.getNavController().getCurrentDestination().getId();
	}

	private EditText campo(int id) {
		return cadastro.findViewById(id);
	}

	/** From the log-in screen through the six steps, with the stand-in's new-customer questions, to a user who can log in. */
	@Test
	public void novoUsuarioCadastraSeEEntra() throws Exception {
		LogInActivity login = startLogIn();
		login.findViewById(R.id.criar_nova_conta).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		cadastro = Robolectric.buildActivity(CadastroNovoUsuario.class, intent).setup().get();
		Button proximo = cadastro.findViewById(R.id.btn_fluxo_cadastro);

		// A wrong final check digit keeps the step on the CNPJ fragment.
		digitar(campo(R.id.input_cnpj), "55666777000182");
		proximo.performClick();
		assertEquals(R.id.cadastroCnpjFragment, passo());
		// Only digits are typed, and the field's mask adds the dots, slash and dash.
		digitar(campo(R.id.input_cnpj), "55666777000181");
		assertEquals("55.666.777/0001-81", campo(R.id.input_cnpj).getText().toString());
		proximo.performClick();
		// idle lets the navigation finish before the next fragment's fields are read.
		idle();
		assertEquals(R.id.cadastroCpfFragment, passo());

		digitar(campo(R.id.input_nome), "Diego Lima");
		// Bad check digits keep the step, while 12345678909 passes and is shown masked.
		digitar(campo(R.id.input_cpf), "12345678900");
		proximo.performClick();
		assertEquals(R.id.cadastroCpfFragment, passo());
		digitar(campo(R.id.input_cpf), "12345678909");
		assertEquals("123.456.789-09", campo(R.id.input_cpf).getText().toString());
		proximo.performClick();
		idle();
		assertEquals(R.id.cadastroNumeroDataFragment, passo());

		// The phone and date masks apply as the digits are typed.
		digitar(campo(R.id.input_telefone), "11987654321");
		digitar(campo(R.id.input_dataNascimento), "01021990");
		assertEquals("(11)98765-4321", campo(R.id.input_telefone).getText().toString());
		assertEquals("01/02/1990", campo(R.id.input_dataNascimento).getText().toString());
		proximo.performClick();
		idle();
		assertEquals(R.id.cadastroEmailFragment, passo());

		// An e-mail the stand-in has already: its answer is offered, the step stays.
		digitar(campo(R.id.input_email), "ana@example.com");
		digitar(campo(R.id.input_emailConfirm), "ana@example.com");
		proximo.performClick();
		// null because no alert has been shown before this one.
		AlertDialog recusa = novoAlerta(null);
		assertTrue(shadowOf(recusa).getMessage().toString().contains("já está cadastrado"));
		// Declining keeps the user on the e-mail step to type another address.
		recusa.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(R.id.cadastroEmailFragment, passo());
		digitar(campo(R.id.input_email), "diego@example.com");
		digitar(campo(R.id.input_emailConfirm), "diego@example.com");
		proximo.performClick();
		// The step change is waited for with ate instead of being asserted at once.
		ate(() -> passo() == R.id.cadastroSenhaFragment);

		digitar(campo(R.id.input_senha), "segredo123");
		digitar(campo(R.id.input_senha_confirm), "segredo123");
		proximo.performClick();
		// A CNPJ the distributor doesn't serve: "become a customer?", thanks, then how the app was found.
		AlertDialog tornarCliente = novoAlerta(recusa);
		// Answering yes shows up below as querSerCliente in the customer record.
		tornarCliente.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog obrigado = novoAlerta(tornarCliente);
		obrigado.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dialog indicacao = novoDialogo(null, R.id.radio_groupe_resposta);
		((RadioButton) indicacao.findViewById(R.id.representante_comercial)).setChecked(true);
		indicacao.findViewById(R.id.btn_ok).performClick();
		Dialog busca = novoDialogo(indicacao, R.id.campo);
		digitar(busca.findViewById(R.id.campo), "juliana");
		busca.findViewById(R.id.btn_ok).performClick();
		Dialog lista = novoDialogo(busca, R.id.lista_representantes);
		// Its OK button takes the listed representative, and the customer record ends up with
		// vendedor V02.
		lista.findViewById(R.id.btn_ok).performClick();
		ate(() -> passo() == R.id.cadastroConcluirFragment);
		assertEquals("Cadastro realizado com sucesso", ((TextView) cadastro.findViewById(R.id.mensagem)).getText().toString());

		Map<String, Object> cliente = null;
		// The loop keeps the last record with this unmasked CNPJ.
		for (Map<String, Object> c : Json.objs(backend.getData().get("clientes")))
			if (Json.str(c, "cpf_cnpj").equals("55666777000181")) cliente = c;
		assertEquals("V02", Json.str(cliente, "vendedor"));
		assertTrue(Json.bool(cliente, "querSerCliente"));

		// The new user is the fourth entry of usuarios. Its login, CPF, phone and birth date are
		// stored as plain digits with no masks.
		Map<String, Object> usuario = Json.objs(backend.getData().get("usuarios")).get(3);
		assertEquals("diego@example.com 12345678909 11987654321 01021990", String.join(" ", Json.str(usuario, "login"),
				Json.str(usuario, "cpf"), Json.str(usuario, "telefone"), Json.str(usuario, "dataNascimento")));

		// On the closing step the same button goes back to the log-in screen.
		proximo.performClick();
		Intent volta = shadowOf(cadastro).getNextStartedActivity();
		assertEquals(LogInActivity.class.getName(), volta.getComponent().getClassName());
		// The new account logs in through the same helper the other tests use.
		assertNotNull(login("diego@example.com", "segredo123"));
	}
}
