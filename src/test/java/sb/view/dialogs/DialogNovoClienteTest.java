/*
 * Follows a logged-in user who adds a store by CNPJ through the customers screen's dialog. An
 * invalid CNPJ shows a toast and keeps the dialog open, and a valid one leads through the "become
 * a customer" alert to a reply message. The test then checks the stores kept locally and in the
 * backend data, and opens the first store's details from the list. Dialogs and alerts are found
 * with the CadastroSteps helpers, each given the dialog shown before it.
 */
package sb.view.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sb.CadastroSteps.ate;
import static sb.CadastroSteps.digitar;
import static sb.CadastroSteps.novoAlerta;
import static sb.CadastroSteps.novoDialogo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Json;
import sb.AppTest;
import sb.R;
import sb.model.ListaCliente;
import sb.view.menu.MainActivityMenu;

public class DialogNovoClienteTest extends AppTest {

	/** A logged-in user adds a store by its CNPJ from the customers screen; the stand-in then lists it among the user's stores. */
	@Test
	public void cadastraOutroCliente() throws Exception {
		MainActivityMenu menu = login("bruno@example.com", "senha123");
		NavigationView gaveta = menu.findViewById(R.id.nav_view);
		// Selects the drawer item with id 3 directly instead of tapping the drawer.
		menu.onNavigationItemSelected(gaveta.getMenu().findItem(3));
		idle();
		// Menu.FIRST opens the new-store dialog found next, and clickMenuItem returns true when
		// the item was handled.
		assertTrue(shadowOf(menu).clickMenuItem(Menu.FIRST));
		Dialog dialogo = novoDialogo(null, R.id.edtCadastroCNPJ);

		digitar(dialogo.findViewById(R.id.edtCadastroCNPJ), "55.666.777/0001-80");
		dialogo.findViewById(R.id.btn_salvar).performClick();
		assertEquals("Campo CNJP inválido!", ShadowToast.getTextOfLatestToast());
		// The dialog stays open after the refusal, so the same field is retyped below.
		assertTrue(dialogo.isShowing());

		digitar(dialogo.findViewById(R.id.edtCadastroCNPJ), "55.666.777/0001-81");
		dialogo.findViewById(R.id.btn_salvar).performClick();
		// null because no alert has shown yet.
		AlertDialog tornarCliente = novoAlerta(null);
		tornarCliente.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog resposta = novoAlerta(tornarCliente);
		assertEquals("Um representante entrará em contato", shadowOf(resposta).getMessage().toString());

		List<String> locais = new ArrayList<>();
		// Compared as unmasked CNPJs in list order: the store held before, then the new one.
		for (ListaCliente l : ListaCliente.list()) locais.add(l.getCpf_cliente());
		assertEquals(List.of("33444555000181", "55666777000181"), locais);
		// The second user in the backend data must now list two stores.
		Map<String, Object> bruno = Json.objs(backend.getData().get("usuarios")).get(1);
		assertEquals(2, Json.arr(bruno.get("lojas")).size());

		RecyclerView lojas = menu.findViewById(R.id.recyclerview);
		// The RecyclerView is measured and laid out by hand inside ate, so its first row gets a
		// view holder to click.
		ate(() -> { lojas.measure(0, 0); lojas.layout(0, 0, 1000, 1000); return lojas.findViewHolderForAdapterPosition(0) != null; });
		lojas.findViewHolderForAdapterPosition(0).itemView.performClick();
		// The store's details dialog is found by its btnsim view, and its CEP field shows the
		// masked postal code.
		Dialog dados = novoDialogo(dialogo, R.id.btnsim);
		assertEquals("20040-002", ((TextView) dados.findViewById(R.id.cep)).getText().toString());
	}
}
