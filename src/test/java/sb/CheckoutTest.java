/*
 * Drives the checkout tab end to end under Robolectric, against the in-process backend held by
 * AppTest. Each test seeds an open order into the backend's "pedidos" list, logs in, opens the
 * order screen and moves to the checkout fragment, then works its spinners, buttons and dialogs.
 * Assertions read either the screen's text or the backend's data. The server code updates that
 * data in place, so the map returned by pedidoAberto shows later server changes. Server calls
 * finish in the background, so steps wait through await, which pumps the main looper until a
 * condition holds or the time runs out.
 */
package sb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Json;
import sb.view.login.LogInActivity;
import sb.view.menu.MainActivityMenu;
import sb.view.pedido.OfertaCategoriaCollection;
import sb.view.pedido.tabs.FinalizarFragment;

/** Checkout (payment form, condition, instalments), saving the order, the questions. */
public class CheckoutTest extends AppTest {

	/**
	 * Assigned by abrirFinalizar or login before any assertion reads strings through it.
	 */
	private MainActivityMenu menu;

	@Test
	public void conditionAndInstalmentsDriveTheTotals() throws Exception {
		// 48 units at 2.19 give 105.12 of goods; with 25.00 freight the first total shown is
		// 130.12.
		Map<String, Object> pedido = pedidoAberto("1001", "300002", 48);   // 48 x 2.19 = 105.12, freight 25.00
		FinalizarFragment f = abrirFinalizar("ana@example.com", "123456");
		responderPergunta();
		TextView total = f.getView().findViewById(R.id.total_a_pagar);
		assertEquals(reais(130.12), total.getText().toString());

		// This condition's 2% applies to goods only: 105.12 x 1.02 = 107.22, plus 25.00 freight
		// gives 132.22. The wait also checks the server's condition code, so the update has
		// landed.
		selecionar(f, R.id.condicaopagamento_spinner, "28/56 dias (boleto)");   // +2%
		await(() -> "003".equals(Json.str(pedido, "codigoCond")) && total.getText().toString().equals(reais(132.22)), 60000);

		selecionar(f, R.id.formapagamento_spinner, "Cartão de crédito");
		// Choosing card payment makes the server switch the condition to "010" on its own. Waiting
		// for both fields keeps the instalment pick from racing that update.
		await(() -> "CC".equals(Json.str(pedido, "formaPgto")) && "010".equals(Json.str(pedido, "codigoCond")), 60000);
		selecionar(f, R.id.parcela_spinner, "3x com juros");                   // (105.12 + 25.00) + 2.5%
		// Here the 2.5% applies to goods and freight together: 130.12 x 1.025 = 133.373, which
		// reais shows as 133.37.
		assertEquals(reais(133.373), total.getText().toString());
	}

	@Test
	public void savedOrderReachesTheServer() throws Exception {
		Map<String, Object> pedido = pedidoAberto("1001", "300001", 12);
		FinalizarFragment f = abrirFinalizar("ana@example.com", "123456");
		responderPergunta();
		f.getView().findViewById(R.id.fab_salvar).performClick();
		// confirmarEnvio answers the confirmation and returns the next alert's text, which must
		// name the order's number.
		String msg = confirmarEnvio();
		assertEquals("enviado", Json.str(pedido, "situacao"));
		assertTrue(msg, msg.startsWith("Pedido " + Json.str(pedido, "numero") + " enviado"));
		// The server asks for a rating of the app the first time: it follows the message.
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Pressing the message alert's neutral button leads to the rating dialog; idle lets it
		// appear.
		idle();
		Dialog avaliacao = ShadowDialog.getLatestDialog();
		((RadioGroup) avaliacao.findViewById(R.id.id_grupo)).check(R.id.id_8);
		// Saving with option id_8 checked must add one "avaliacoes" entry whose nota is 8.
		avaliacao.findViewById(R.id.btn_salvar).performClick();
		await(() -> !Json.objs(backend.getData().get("avaliacoes")).isEmpty(), 60000);
		assertEquals(8, Json.lng(Json.objs(backend.getData().get("avaliacoes")).get(0), "nota"));
	}

	@Test
	public void orderPastTheCreditLimitMustBePaidByCard() throws Exception {
		// Store 1001: limit 8000.00 less 500.00 owed = 7500.00, plus 10% tolerance = 8250.00.
		Map<String, Object> pedido = pedidoAberto("1001", "300001", 600);   // 8940.00 > 8250.00
		FinalizarFragment f = abrirFinalizar("ana@example.com", "123456");
		responderPergunta();
		// The total is past the tolerated limit, so the payment-form spinner must offer card
		// payment alone.
		Spinner formas = f.getView().findViewById(R.id.formapagamento_spinner);
		assertEquals(1, formas.getCount());
		assertEquals("Cartão de crédito", formas.getItemAtPosition(0));
		// Saving with card payment but no card picked is refused with the no-card alert, and the
		// order stays open on the server.
		f.getView().findViewById(R.id.fab_salvar).performClick();
		await(() -> menu.getString(R.string.nunhum_cartao_selecionado).equals(texto(ShadowDialog.getLatestDialog())), 60000);
		assertEquals("aberto", Json.str(pedido, "situacao"));
	}

	@Test
	public void emptyOrderIsNotSent() throws Exception {
		// No order is seeded, so the cart is empty. One idle is enough because the empty-cart
		// alert comes without a server call.
		FinalizarFragment f = abrirFinalizar("ana@example.com", "123456");
		responderPergunta();
		f.getView().findViewById(R.id.fab_salvar).performClick();
		idle();
		assertEquals(menu.getString(R.string.carrinho_lista_vazia), texto(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void blockedCustomerIsLoggedOut() throws Exception {
		// Store 1004 goes with the blocked user. The save alone must send the user back to the
		// login screen with the blocked-customer toast.
		pedidoAberto("1004", "300001", 12);
		FinalizarFragment f = abrirFinalizar("carla@example.com", "123456");
		f.getView().findViewById(R.id.fab_salvar).performClick();
		Intent login = awaitStarted(menu, LogInActivity.class, 60000);
		assertNotNull(login);
		assertEquals("Cliente bloqueado para compras. Procure o seu representante.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void answeredQuestionReachesTheServer() throws Exception {
		pedidoAberto("1001", "300001", 12);
		abrirFinalizar("ana@example.com", "123456");
		// Here the first-visit survey question is answered rather than cancelled.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Como você conheceu o aplicativo?", ((TextView) d.findViewById(R.id.titulo)).getText().toString());
		ListView opcoes = d.findViewById(R.id.lista_opcoes);
		// Measuring and laying out give the ListView its child rows; without this, getChildAt(1)
		// is null.
		opcoes.measure(0, 0);
		opcoes.layout(0, 0, 1000, 1000);
		// Position 1 is the "Redes sociais" option; the server must store it under question id "1"
		// with cancel false.
		opcoes.performItemClick(opcoes.getChildAt(1), 1, 1);
		d.findViewById(R.id.btn_enviar).performClick();
		await(() -> !Json.objs(backend.getData().get("respostas")).isEmpty(), 60000);
		Map<String, Object> r = Json.objs(backend.getData().get("respostas")).get(0);
		assertEquals("1", Json.str(r, "id"));
		assertEquals("Redes sociais", Json.str(r, "resposta"));
		assertFalse(Json.bool(r, "cancel"));
	}

	@Test
	public void salesRepresentativeChoiceReachesTheServer() throws Exception {
		// Bruno came by referral: the first offer list he opens asks how he found the app.
		menu = login("bruno@example.com", "senha123");
		// Opening menu 1 shows the offer categories, and tapping the first row brings up the
		// question about how the app was found.
		menu.gotoMenu(1);
		await(() -> primeiro(find(menu.getSupportFragmentManager(), OfertaCategoriaCollection.class)) != null, 60000);
		primeiro(find(menu.getSupportFragmentManager(), OfertaCategoriaCollection.class)).performClick();
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.radio_groupe_resposta) != null, 60000);
		Dialog pergunta = ShadowDialog.getLatestDialog();
		((RadioGroup) pergunta.findViewById(R.id.radio_groupe_resposta)).check(R.id.representante_comercial);
		pergunta.findViewById(R.id.btn_ok).performClick();
		idle();
		Dialog busca = ShadowDialog.getLatestDialog();
		((EditText) busca.findViewById(R.id.campo)).setText("");
		busca.findViewById(R.id.btn_ok).performClick();
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lista_representantes) != null, 60000);
		Dialog escolha = ShadowDialog.getLatestDialog();
		RecyclerView lista = escolha.findViewById(R.id.lista_representantes);
		assertEquals(3, lista.getAdapter().getItemCount());
		lista.measure(0, 0);
		lista.layout(0, 0, 1000, 1000);
		lista.findViewHolderForAdapterPosition(1).itemView.performClick();   // Juliana Alves
		escolha.findViewById(R.id.btn_ok).performClick();
		await(() -> !Json.objs(backend.getData().get("indicacoes")).isEmpty(), 60000);
		Map<String, Object> indicacao = Json.objs(backend.getData().get("indicacoes")).get(0);
		// The referral saved on the server must carry the picked representative's code V02 and the
		// expected CNPJ.
		assertEquals("V02", Json.str(indicacao, "vendedor"));
		assertEquals("33444555000181", Json.str(indicacao, "cnpj"));
	}

	// ------------------------------------------------------------------ helpers

	/** The first row of a collection screen's list, once it has one. */
	private static View primeiro(Fragment f) {
		// Returns null until the fragment has a view holding a RecyclerView with at least one
		// item, so it can serve as an await condition.
		RecyclerView r = f == null || f.getView() == null ? null : procurar(f.getView(), RecyclerView.class);
		if (r == null || r.getAdapter() == null || r.getAdapter().getItemCount() == 0) return null;
		// A 0 measure spec is UNSPECIFIED. Together with the 1000 x 1000 layout it makes the list
		// bind its rows, since findViewHolderForAdapterPosition finds nothing before layout.
		r.measure(0, 0);
		r.layout(0, 0, 1000, 1000);
		RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(0);
		return h == null ? null : h.itemView;
	}

	/**
	 * Depth-first pre-order search: it returns the view itself if it matches, else the first match
	 * among its descendants in child order, else null.
	 */
	private static <T extends View> T procurar(View v, Class<T> cls) {
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = procurar(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) return t;
			}
		return null;
	}

	/** An order of the store left open on the server, as a previous session would leave it. */
	private Map<String, Object> pedidoAberto(String loja, String produto, long quantidade) {
		// The map is added to the backend's list and returned as is, so tests see the server's
		// later changes through it. Condition "002" and form "DP" are the starting values that
		// tests change away from.
		Map<String, Object> o = Json.map("numero", "5100", "cliente", loja, "situacao", "aberto", "data_pedido", "01/01/2024",
				"codigoCond", "002", "formaPgto", "DP", "observacao", "",
				"itens", Json.list(Json.map("codigo", produto, "quantidade", quantidade)), "campanhas", new LinkedHashMap<>());
		Json.objs(backend.getData().get("pedidos")).add(o);
		return o;
	}

	/** Logs in, opens the order (menu 1) and swipes to its last tab, the checkout. */
	private FinalizarFragment abrirFinalizar(String user, String senha) throws Exception {
		menu = login(user, senha);
		menu.gotoMenu(1);
		// The fragment can exist before its view does, so both are waited for before switching
		// tabs.
		await(() -> find(menu.getSupportFragmentManager(), FinalizarFragment.class) != null
				&& find(menu.getSupportFragmentManager(), FinalizarFragment.class).getView() != null, 60000);
		ViewPager pager = menu.findViewById(R.id.viewpager_tabs);
		// Index 4 is the checkout tab. idle lets the pager settle and show the first-visit survey
		// question.
		pager.setCurrentItem(4);
		idle();
		return find(menu.getSupportFragmentManager(), FinalizarFragment.class);
	}

	/** Cancels the survey question the checkout asks on its first visit. */
	private void responderPergunta() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog is cancelled only if it is showing and has a titulo view; any other
		// dialog is left alone.
		if (d != null && d.isShowing() && d.findViewById(R.id.titulo) != null) d.findViewById(sb.dag.R.id.btn_cancelar).performClick();
		idle();
	}

	/** Says yes to "send the order?" and returns the message of the alert that follows. */
	private String confirmarEnvio() throws Exception {
		await(() -> menu.getString(R.string.confirm_enviar_pedido).equals(texto(ShadowDialog.getLatestDialog())), 60000);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirmation dialog is remembered so the wait below ignores it and returns only a
		// newer, showing alert with a message.
		Dialog confirm = ShadowDialog.getLatestDialog();
		await(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing()
				&& texto(ShadowDialog.getLatestDialog()) != null, 60000);
		return texto(ShadowDialog.getLatestDialog());
	}

	/**
	 * Picks item as a tap in the list does: the spinner tells its listener once, when it lays out.
	 * (Robolectric's setSelection(int) also tells it at once, a second time, while the first
	 * pick's server update may be rewriting the cart's items.)
	 */
	private void selecionar(FinalizarFragment f, int spinnerId, String item) {
		Spinner s = f.getView().findViewById(spinnerId);
		for (int i = 0; i < s.getCount(); i++)
			if (item.equals(String.valueOf(s.getItemAtPosition(i)))) { s.setSelection(i, false); idle(); return; }
		// Reached only when no item's text equals item.
		fail(item + " not offered");
	}

	private static String reais(double v) {
		// Separators follow the JVM's default locale. DecimalFormat's default HALF_EVEN rounding
		// keeps two places, so 133.373 becomes 133.37.
		return new DecimalFormat("R$ ###,###,###,##0.00").format(v);
	}

	private static String texto(Dialog d) {
		// Gives null for a null dialog or one without the standard message view, so callers can
		// compare without a null check.
		TextView t = d == null ? null : d.findViewById(android.R.id.message);
		return t == null ? null : t.getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
		// Searches depth-first over each fragment, then its child fragments; a fragment that is
		// not added is not searched into.
		for (Fragment f : fm.getFragments()) {
			if (cls.isInstance(f)) return (T) f;
			T c = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
			if (c != null) return c;
		}
		return null;
	}

	private static void await(BooleanSupplier cond, long ms) throws InterruptedException {
		// Uses a wall-clock deadline. Each pass runs idle before testing, so queued main-thread
		// work lands first, then sleeps 50 ms to give background threads time.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			if (cond.getAsBoolean()) return;
			Thread.sleep(50);
		}
		// fail throws an AssertionError, which ends the test with "timed out".
		fail("timed out");
	}
}
