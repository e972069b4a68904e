/*
 * Walks the order history, invoice list and guest catalogue through MainActivityMenu's navigation,
 * using data from the backend shared by AppTest. Static helpers find a fragment by tag or by
 * container and let waitUntil poll until its RecyclerView has rows. They also lay the list out at
 * a fixed phone size and click rows, and abrirPedido chains these steps to open one order's item
 * list. Assertions then read titles, row views, started intents and the backend's order records.
 */
package sb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import backend.Json;
import sb.business.pedido.CarrinhoCompras;
import sb.core.foundation.SBApplication;
import sb.view.pedido.ItemPedidoCollectionFragment;
import sb.view.pedido.PedidoCadastradoCollection;
import sb.view.titulo.TituloBaseColletion;

import sb.view.login.LogInActivity;
import sb.view.menu.MainActivityMenu;

/** Order history, invoices and the guest catalogue, from the app's own start. */
public class OrdersInvoicesCatalogueTest extends AppTest {

	/** The fragment shown under tag, once its list holds rows. */
	static Fragment listed(MainActivityMenu menu, String tag) {
		// Returns null while the fragment is missing, not resumed or without a view, or while its
		// list has no adapter or no rows, so waitUntil can poll on it.
		Fragment f = menu.getSupportFragmentManager().findFragmentByTag(tag);
		if (f == null || !f.isResumed() || f.getView() == null) return null;
		RecyclerView r = f.getView().findViewById(sb.core.R.id.recyclerview);
		return r.getAdapter() != null && r.getAdapter().getItemCount() > 0 ? f : null;
	}

	/** The row at position, laid out as on a phone screen. */
	static View row(Fragment f, int position) {
		RecyclerView r = f.getView().findViewById(sb.core.R.id.recyclerview);
		// Exact 1080 x 1920 specs make the list bind the rows that fit. A position beyond them has
		// no holder, so itemView would throw.
		r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		r.layout(0, 0, 1080, 1920);
		return r.findViewHolderForAdapterPosition(position).itemView;
	}

	static void tapFirst(Fragment f) {
		row(f, 0).performClick();
		idle();
	}

	static Fragment screen(MainActivityMenu menu) {
		return menu.getSupportFragmentManager().findFragmentById(sb.core.R.id.flContent);
	}

	Map<String, Object> pedido(String numero) {
		// Linear search of the backend's orders by number; null when none matches.
		for (Map<String, Object> o : Json.objs(backend.getData().get("pedidos"))) if (numero.equals(Json.str(o, "numero"))) return o;
		return null;
	}

	/** Menu 5, then the order at position in the history; answers the order's item list. */
	static Fragment abrirPedido(MainActivityMenu menu, int position) throws InterruptedException {
		menu.gotoMenu(5);
		assertTrue("history", waitUntil(() -> listed(menu, PedidoCadastradoCollection.class.getName()) != null, 20000));
		row(listed(menu, PedidoCadastradoCollection.class.getName()), position).performClick();
		idle();
		// Both the screen type and a non-empty list are checked, since the item screen can replace
		// the history before its items load.
		assertTrue("items", waitUntil(() -> screen(menu) instanceof ItemPedidoCollectionFragment
				&& ((RecyclerView) screen(menu).getView().findViewById(sb.core.R.id.recyclerview)).getAdapter().getItemCount() > 0, 20000));
		return screen(menu);
	}

	@Test
	public void historyListsOrdersAndRepeatsOneIntoTheCart() throws Exception {
		MainActivityMenu menu = login("ana@example.com", "123456");
		// Position 1 of the history is order 4998, which has two items; its number becomes the
		// activity title.
		Fragment itens = abrirPedido(menu, 1);
		assertEquals(2, ((RecyclerView) itens.getView().findViewById(sb.core.R.id.recyclerview)).getAdapter().getItemCount());
		assertEquals("4998", menu.getTitle().toString());

		// Options item 1 repeats the order. The loop below keeps the last open order of store 1001
		// and takes it as the new one.
		shadowOf(menu).clickMenuItem(1);
		assertTrue("repeated", waitUntil(() -> !(screen(menu) instanceof ItemPedidoCollectionFragment), 20000));
		Map<String, Object> novo = null;
		for (Map<String, Object> o : Json.objs(backend.getData().get("pedidos")))
			if ("aberto".equals(Json.str(o, "situacao")) && "1001".equals(Json.str(o, "cliente"))) novo = o;
		assertEquals(2, Json.objs(novo.get("itens")).size());
		CarrinhoCompras carrinho = (CarrinhoCompras) SBApplication.getIocContainer().get("carrinhoCompras");
		// The cart in the app's container must point to that new order and hold its two items.
		assertEquals(Json.str(novo, "numero"), carrinho.getPedido().getNum_orcamento());
		assertEquals(2, carrinho.getItensPedido().size());
	}

	@Test
	public void anOpenOrderIsCancelledFromTheHistory() throws Exception {
		// Order 5001 is seeded as open and is expected first, at position 0 of the history.
		Json.objs(backend.getData().get("pedidos")).add(Json.map("numero", "5001", "cliente", "1001", "situacao", "aberto", "data_pedido", "10/04/2024",
				"codigoCond", "001", "formaPgto", "DP", "observacao", "", "campanhas", Json.map(), "itens", Json.list(Json.map("codigo", "100001", "quantidade", 6))));
		MainActivityMenu menu = login("ana@example.com", "123456");
		abrirPedido(menu, 0);
		assertEquals("5001", menu.getTitle().toString());

		// Options item 3 asks for cancellation. Confirming must set the order to "cancelado" and
		// bring back the history list.
		shadowOf(menu).clickMenuItem(3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue("cancelled", waitUntil(() -> "cancelado".equals(Json.str(pedido("5001"), "situacao")) && screen(menu) instanceof PedidoCadastradoCollection, 20000));
	}

	@Test
	public void invoicesShowStateAndDueDateAndShareThePaymentCode() throws Exception {
		MainActivityMenu menu = login("ana@example.com", "123456");
		menu.gotoMenu(6);
		assertTrue("invoices", waitUntil(() -> listed(menu, TituloBaseColletion.class.getName()) != null, 20000));
		Fragment titulos = listed(menu, TituloBaseColletion.class.getName());
		// Row 0 is an overdue invoice, marked by a red side bar; row 2 has a gray bar.
		View vencido = row(titulos, 0);
		assertEquals("10/05/2024", ((TextView) vencido.findViewById(R.id.titulo_card_data_vencimento)).getText().toString());
		assertEquals(Color.RED, ((ColorDrawable) vencido.findViewById(R.id.viewTitulosVerticalBar).getBackground()).getColor());
		assertEquals(Color.GRAY, ((ColorDrawable) row(titulos, 2).findViewById(R.id.viewTitulosVerticalBar).getBackground()).getColor());

		vencido.performClick();
		// The send button starts a chooser. Its wrapped ACTION_SEND intent carries the payment
		// code as plain text.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("34191790010104351004791020150008291070026000", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void guestBrowsesGroupsSubgroupsAndProducts() throws Exception {
		LogInActivity login = startLogIn();
		login.findViewById(R.id.acesso_comum).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivityMenu.class.getName(), next.getComponent().getClassName());
		// Robolectric only records the intent that the guest button started, so the menu activity
		// is built here from that same intent.
		MainActivityMenu menu = Robolectric.buildActivity(MainActivityMenu.class, next).setup().get();

		// Each list (groups, subgroups, products) is found by tag and must fill before its first
		// row is tapped.
		assertTrue("groups", waitUntil(() -> listed(menu, "ProdutoGrupoCollection") != null, 20000));
		tapFirst(listed(menu, "ProdutoGrupoCollection"));
		assertTrue("subgroups", waitUntil(() -> listed(menu, "ProdutoSubGrupoCollection") != null, 20000));
		tapFirst(listed(menu, "ProdutoSubGrupoCollection"));
		assertTrue("products", waitUntil(() -> listed(menu, "ProdutoCollection") != null, 20000));
	}
}
