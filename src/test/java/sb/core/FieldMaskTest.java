/*
 * Drives the sign-up activity's CNPJ, CPF and phone steps by typing and tapping "next", and counts
 * a value as accepted only when the navigation destination changes. The first test starts the flow
 * at its CNPJ step and moves on to the CPF step, while the second starts at the phone step through
 * CadastroSteps. Masks are checked through the field text and through the customer record the
 * activity fills.
 */
package sb.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sb.CadastroSteps.digitar;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import sb.AppTest;
import sb.CadastroSteps;
import sb.R;
import sb.view.login.novocadastro.CadastroNovoUsuario;

/** The CNPJ, CPF and phone checks and masks, as the sign-up steps use them. */
public class FieldMaskTest extends AppTest {

	/**
	 * Each test sets this before aceita runs, because aceita reads its navigation controller.
	 */
	private CadastroNovoUsuario cadastro;

	/** Types texto into the field and taps "next"; true when the step moved on. */
	private boolean aceita(int campo, String texto) {
		int antes = cadastro.getNavController().getCurrentDestination().getId();
		digitar(cadastro.findViewById(campo), texto);
		cadastro.findViewById(R.id.btn_fluxo_cadastro).performClick();
		idle();
		// Compares destination ids, so a refused value, where the step stays, gives false. After a
		// true, later calls act on the next step's fields.
		return cadastro.getNavController().getCurrentDestination().getId() != antes;
	}

	@Test
	public void cnpjECpfSoComDigitosVerificadoresCertos() {
		cadastro = Robolectric.buildActivity(CadastroNovoUsuario.class).setup().get();
		// All-equal digits, a 13-digit value and two values that differ from the accepted one in a
		// check digit are refused. Only 11222333000181 moves on to the CPF step.
		assertFalse(aceita(R.id.input_cnpj, "00000000000000"));
		assertFalse(aceita(R.id.input_cnpj, "1122233300018"));
		assertFalse(aceita(R.id.input_cnpj, "11222333000191"));
		assertFalse(aceita(R.id.input_cnpj, "11222333000182"));
		assertTrue(aceita(R.id.input_cnpj, "11222333000181"));

		// A name is present while the CPF step is tried, so each refusal below comes from the CPF
		// alone.
		digitar(cadastro.findViewById(R.id.input_nome), "Ana");
		assertFalse(aceita(R.id.input_cpf, "11111111111"));
		assertFalse(aceita(R.id.input_cpf, "52998224735"));
		assertFalse(aceita(R.id.input_cpf, "5299822472"));
		TextInputLayout alerta = cadastro.findViewById(R.id.userCpf);
		// With ten digits the layout shows no error yet. Eleven digits with a bad check digit set
		// the error text.
		digitar(cadastro.findViewById(R.id.input_cpf), "5299822472");
		assertNull(alerta.getError());
		digitar(cadastro.findViewById(R.id.input_cpf), "52998224726");
		assertEquals("Campo CPF inválido.", String.valueOf(alerta.getError()));
		// Punctuated input with correct digits passes, so the check works through the mask's dots
		// and dash.
		assertTrue(aceita(R.id.input_cpf, "529.982.247-25"));
	}

	@Test
	public void telefoneFixoOuCelular() {
		cadastro = CadastroSteps.cadastroNoTelefone();
		EditText telefone = cadastro.findViewById(R.id.input_telefone);
		// The birth date is filled, so only the phone decides whether the step moves.
		digitar(cadastro.findViewById(R.id.input_dataNascimento), "01021990");
		// Nine digits are refused but still masked: the area code goes in parentheses, then 4 and
		// 3 digits.
		assertFalse(aceita(R.id.input_telefone, "119876543"));
		assertEquals("(11)9876-543", telefone.getText().toString());
		// Ten digits take the landline form, 4 and 4 after the area code.
		digitar(telefone, "1133334444");
		assertEquals("(11)3333-4444", telefone.getText().toString());
		// Twelve typed digits are accepted, and the stored phone is the eleven-digit mobile form.
		// The trailing 0 is dropped.
		assertTrue(aceita(R.id.input_telefone, "119876543210"));
		assertEquals("(11)98765-4321", cadastro.cliente.getTelefone());
	}
}
