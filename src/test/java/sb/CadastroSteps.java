package sb;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import org.robolectric.Robolectric;

import sb.view.login.novocadastro.CadastroNovoUsuario;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the sign-up, forgotten-password and new-customer tests. */
public final class CadastroSteps {

	/**
	 * Holds static steps only and is never instantiated.
	 */
	private CadastroSteps() {
	}

	/** Runs the main looper until cond holds (background work posts back to it), for at most 15 s. */
	public static void ate(BooleanSupplier cond) throws InterruptedException {
		// Fails the test with "timed out" instead of returning false. It uses AppTest.waitUntil,
		// so the looper runs but its clock does not advance.
		assertTrue("timed out", AppTest.waitUntil(cond, 15000));
	}

	/** Waits for an alert other than antes to be showing and returns it. */
	public static AlertDialog novoAlerta(AlertDialog antes) throws InterruptedException {
		// antes is compared by identity, so a null antes accepts any alert that is showing.
		ate(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != antes
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for a dialog holding the view comView, other than antes, to be showing and returns it. */
	public static Dialog novoDialogo(Dialog antes, int comView) throws InterruptedException {
		// comView tells the wanted dialog from others. A dialog that is the same object as antes
		// is never returned, even if it has comView.
		ate(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != antes
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(comView) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The sign-up screen, past the CNPJ and CPF steps, on the phone and birth date step. */
	public static CadastroNovoUsuario cadastroNoTelefone() {
		CadastroNovoUsuario cadastro = Robolectric.buildActivity(CadastroNovoUsuario.class).setup().get();
		// Each digitar idles, and the screen is idled after each button, so the next step's views
		// exist before they are looked up.
		digitar(cadastro.findViewById(R.id.input_cnpj), "11222333000181");
		cadastro.findViewById(R.id.btn_fluxo_cadastro).performClick();
		AppTest.idle();
		digitar(cadastro.findViewById(R.id.input_cpf), "52998224725");
		digitar(cadastro.findViewById(R.id.input_nome), "Ana");
		cadastro.findViewById(R.id.btn_fluxo_cadastro).performClick();
		AppTest.idle();
		return cadastro;
	}

	/**
	 * Idles after setting the text so that work the field's watchers posted runs before the next
	 * step.
	 */
	public static void digitar(EditText campo, String texto) {
		campo.setText(texto);
		AppTest.idle();
	}
}
