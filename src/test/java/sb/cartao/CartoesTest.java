/*
 * Pays an open order by card and manages saved cards; the backend's "gateway" section records
 * customers, cards and transactions. finalizarNoCartao reaches the checkout tab with card payment
 * chosen, and the card is then set by novoCartao or by picking a saved card in the spinner. pagar
 * or pagarComCvv confirms the send and returns the text of the response handlers' alert with a
 * neutral OK, and ok presses that button. Only an approved response lets the order move to
 * "enviado", so the declined cases check that it stays "aberto". Waits go through ate, which
 * allows 30 seconds.
 */
package sb.cartao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import backend.Json;
import sb.AppTest;
import sb.R;
import sb.core.online.criptografia.Criptografia;
import sb.model.Cartao;
import sb.view.formaspagamento.ListaCartoesFragment;
import sb.view.menu.MainActivityMenu;
import sb.view.pedido.PedidoSession;
import sb.view.pedido.tabs.FinalizarFragment;

/** Paying an order by card through the gateway stand-in, and the saved cards. */
@Config(shadows = ShadowProviderInstaller.class)
public class CartoesTest extends AppTest {

	/**
	 * Assigned by finalizarNoCartao or login; msg reads strings through it, so msg works only
	 * after one of them has run.
	 */
	private MainActivityMenu menu;

	@Test
	public void pagarComCartaoNovoSalvaPedidoComAutorizacao() throws Exception {
		Map<String, Object> pedido = pedidoAberto();
		FinalizarFragment f = finalizarNoCartao(pedido);
		novoCartao(f, "5555555555554444");
		// The card is typed in now and not saved; the approved message must be shown.
		assertEquals(msg(R.string.maxipago_transacao_aprovada), pagar(f));
		ok();
		ate(() -> "enviado".equals(Json.str(pedido, "situacao")));
		Map<String, Object> venda = ultimaVenda();
		// responseCode 0 marks approval in the last gateway transaction. The order number is sent
		// as referenceNum, and the orderID the handler reads becomes the order's authorisation
		// code.
		assertEquals(0L, Json.lng(venda, "responseCode"));
		assertEquals("5100", Json.str(venda, "referenceNum"));
		assertEquals(Json.str(venda, "orderID"), Json.str(Json.obj(pedido.get("pagamento")), "codigoAut"));
		// The order keeps only the card's last four digits, with asterisks or spaces before them.
		assertTrue(Json.str(Json.obj(pedido.get("pagamento")), "cartao").matches("[* ]+4444"));
	}

	@Test
	public void cartaoRecusadoMostraErroEPedidoFicaAberto() throws Exception {
		Map<String, Object> pedido = pedidoAberto();
		FinalizarFragment f = finalizarNoCartao(pedido);
		novoCartao(f, "4000000000000002");
		// This number is declined. responseCode 1 and the order staying open show that a code
		// other than approval does not send the order.
		assertEquals(msg(R.string.maxipago_erro_negado), pagar(f));
		ok();
		assertEquals(1L, Json.lng(ultimaVenda(), "responseCode"));
		assertEquals("aberto", Json.str(pedido, "situacao"));
	}

	@Test
	public void pagarComCartaoSalvoECvv() throws Exception {
		Map<String, Object> pedido = pedidoAberto();
		FinalizarFragment f = finalizarNoCartao(pedido);
		((Spinner) f.getView().findViewById(R.id.cartao_spinner)).setSelection(2);   // ************1111, saved without CVV
		idle();
		// The saved card at spinner position 2 has no stored CVV, so the app asks for one after
		// the send is confirmed.
		f.getView().findViewById(R.id.fab_salvar).performClick();
		confirmarEnvio();
		ate(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cvv_cartao) != null);
		Dialog cvv = ShadowDialog.getLatestDialog();
		// The save-CVV box starts checked, so the typed CVV is stored with the card.
		assertTrue(((CheckBox) cvv.findViewById(R.id.salvar_cvv_checkbox)).isChecked());
		((EditText) cvv.findViewById(R.id.cvv_cartao)).setText("737");
		cvv.findViewById(R.id.btn_salvar).performClick();
		assertEquals(msg(R.string.maxipago_transacao_aprovada), alerta());
		ok();
		ate(() -> "enviado".equals(Json.str(pedido, "situacao")));
		Map<String, Object> salvo = Json.objs(backend.getData().get("cartoes")).get(0);
		// The stored CVV must differ from the typed one yet decrypt back to it.
		assertNotEquals("737", Json.str(salvo, "cvv"));
		assertEquals("737", Criptografia.descriptografar(Json.str(salvo, "cvv")));
		assertEquals(Json.str(ultimaVenda(), "orderID"), Json.str(Json.obj(pedido.get("pagamento")), "codigoAut"));
	}

	@Test
	public void cartaoSalvoRecusadoMostraErroEPedidoFicaAberto() throws Exception {
		// Adding the saved card's number to the gateway's "recusados" list makes the gateway
		// decline it.
		Json.arr(Json.obj(backend.getData().get("gateway")).get("recusados")).add("4111111111111111");
		Map<String, Object> pedido = pedidoAberto();
		FinalizarFragment f = finalizarNoCartao(pedido);
		((Spinner) f.getView().findViewById(R.id.cartao_spinner)).setSelection(2);   // ************1111
		idle();
		assertEquals(msg(R.string.maxipago_erro_negado), pagarComCvv(f, "737"));
		ok();
		assertEquals(1L, Json.lng(ultimaVenda(), "responseCode"));
		assertEquals("aberto", Json.str(pedido, "situacao"));
	}

	@Test
	public void cartaoSalvoEscolhidoDepoisDeUmNovoECobradoComOSeuCvv() throws Exception {
		Map<String, Object> pedido = pedidoAberto();
		FinalizarFragment f = finalizarNoCartao(pedido);
		novoCartao(f, "5555555555554444");
		((Spinner) f.getView().findViewById(R.id.cartao_spinner)).setSelection(2);   // ************1111
		idle();
		// The saved-card pick replaces the new card, so the charge must use the card ending 1111
		// and the CVV typed for it.
		assertEquals(msg(R.string.maxipago_transacao_aprovada), pagarComCvv(f, "737"));
		ok();
		ate(() -> "enviado".equals(Json.str(pedido, "situacao")));
		assertTrue(Json.str(Json.obj(pedido.get("pagamento")), "cartao").endsWith("1111"));
	}

	@Test
	public void cartaoNovoSalvoEPagoLogoDepois() throws Exception {
		FinalizarFragment f = finalizarNoCartao(pedidoAberto());
		((Spinner) f.getView().findViewById(R.id.cartao_spinner)).setSelection(1);
		idle();
		// Position 1 opens the new-card dialog with its save box left as it is. Waiting for the
		// masked row in the local Cartao table shows the card was kept before paying.
		preencher((NovoCartaoDialog) ShadowDialog.getLatestDialog(), "5555555555554444");
		ate(() -> Cartao.get("numero = ?", "************4444") != null);
		assertEquals(msg(R.string.maxipago_transacao_aprovada), pagar(f));
	}

	@Test
	public void cartoesSalvosAdicionarListarRemover() throws Exception {
		menu = login("ana@example.com", "123456");
		((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(7, 0);
		idle();
		ListaCartoesFragment tela = (ListaCartoesFragment) menu.getSupportFragmentManager().findFragmentById(R.id.flContent);
		RecyclerView lista = tela.requireView().findViewById(R.id.listaCartoes);
		// The user starts with one saved card.
		assertEquals(1, lista.getAdapter().getItemCount());

		tela.requireView().findViewById(R.id.fabCartao).performClick();
		preencher((NovoCartaoDialog) ShadowDialog.getLatestDialog(), "5555555555554444");
		ate(() -> lista.getAdapter().getItemCount() == 2);
		// The local record keeps the masked number and an encrypted CVV, while the gateway holds
		// the full number under the card's token.
		Cartao salvo = Cartao.get("numero = ?", "************4444");
		assertNotEquals("321", salvo.getCvv());
		assertEquals("321", Criptografia.descriptografar(salvo.getCvv()));
		assertEquals("5555555555554444", Json.str(cartaoNoGateway(salvo.getToken()), "number"));

		lista.measure(0, 0);
		lista.layout(0, 0, 1000, 2000);
		// Row 1 is the card just added. The remove item of its actions popup must delete it from
		// the gateway, the list and the local table.
		lista.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.actions).performClick();
		PopupMenu acoes = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(acoes).getOnMenuItemClickListener().onMenuItemClick(acoes.getMenu().findItem(R.id.remove));
		ate(() -> cartaoNoGateway(salvo.getToken()) == null);
		assertEquals(1, lista.getAdapter().getItemCount());
		assertNull(Cartao.get("numero = ?", "************4444"));
	}

	@Test
	public void primeiroCartaoRegistraOClienteNoGateway() throws Exception {
		menu = login("bruno@example.com", "senha123");   // no gateway customer id yet
		((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(7, 0);
		idle();
		ListaCartoesFragment tela = (ListaCartoesFragment) menu.getSupportFragmentManager().findFragmentById(R.id.flContent);
		// With no cards saved, the empty-list message is shown.
		assertTrue(tela.requireView().findViewById(R.id.msgListaVazia).isShown());
		tela.requireView().findViewById(R.id.fabCartao).performClick();
		// Adding the first card registers the user as a second gateway customer before the card
		// dialog is filled in.
		ate(() -> gateway("clientes").size() == 2);
		String id = Json.str(gateway("clientes").get(1), "customerId");
		assertEquals("Lima", Json.str(gateway("clientes").get(1), "lastName"));
		preencher((NovoCartaoDialog) ShadowDialog.getLatestDialog(), "4111111111111111");
		RecyclerView lista = tela.requireView().findViewById(R.id.listaCartoes);
		ate(() -> lista.getAdapter().getItemCount() == 1);
		// The new card's token must point to that customer id, and the server's second user record
		// must hold the same id.
		assertEquals(id, Json.str(cartaoNoGateway(Cartao.get("numero = ?", "************1111").getToken()), "customerId"));
		assertEquals(id, Json.str(Json.objs(backend.getData().get("usuarios")).get(1), "idmaxipago"));
	}

	// ------------------------------------------------------------------ steps

	/** An order of store 1001 left open on the server: 12 x product 300001. */
	private Map<String, Object> pedidoAberto() {
		// Added to the backend and returned as the same map, so the server's writes to the order
		// show through it.
		Map<String, Object> o = Json.map("numero", "5100", "cliente", "1001", "situacao", "aberto", "data_pedido", "01/01/2024",
				"codigoCond", "002", "formaPgto", "DP", "observacao", "",
				"itens", Json.list(Json.map("codigo", "300001", "quantidade", 12L)), "campanhas", new LinkedHashMap<>());
		Json.objs(backend.getData().get("pedidos")).add(o);
		return o;
	}

	/** Logs in as Ana, opens the order's checkout tab and picks payment by credit card. */
	private FinalizarFragment finalizarNoCartao(Map<String, Object> pedido) throws Exception {
		menu = login("ana@example.com", "123456");
		PedidoSession.open(menu);
		((ViewPager) menu.findViewById(R.id.viewpager_tabs)).setCurrentItem(4);
		idle();
		FinalizarFragment f = PedidoSession.find(menu.getSupportFragmentManager(), FinalizarFragment.class);
		// The first-visit survey question is cancelled if it is showing, so the next dialogs
		// belong to the checkout.
		Dialog pergunta = ShadowDialog.getLatestDialog();
		if (pergunta != null && pergunta.isShowing() && pergunta.findViewById(R.id.titulo) != null)
			pergunta.findViewById(sb.dag.R.id.btn_cancelar).performClick();
		Spinner formas = f.getView().findViewById(R.id.formapagamento_spinner);
		// Every item equal to card payment is selected. The wait then needs the card spinner on
		// screen and the server's payment form set to "CC".
		for (int i = 0; i < formas.getCount(); i++)
			if ("Cartão de crédito".equals(formas.getItemAtPosition(i))) formas.setSelection(i);
		ate(() -> f.getView().findViewById(R.id.cartao_spinner).isShown()
				&& "CC".equals(Json.str(pedido, "formaPgto")));
		return f;
	}

	/** "Adicionar Cartão" in the card list: a card paid now but not kept. */
	private void novoCartao(FinalizarFragment f, String numero) {
		((Spinner) f.getView().findViewById(R.id.cartao_spinner)).setSelection(1);
		// Position 1 of the card spinner is "Adicionar Cartão", which opens the new-card dialog;
		// its save box is unchecked so the card is used but not kept.
		idle();
		NovoCartaoDialog d = (NovoCartaoDialog) ShadowDialog.getLatestDialog();
		((CheckBox) d.findViewById(R.id.salvar_cartao_checkbox)).setChecked(false);
		preencher(d, numero);
	}

	private static void preencher(NovoCartaoDialog d, String numero) {
		EditText num = d.findViewById(R.id.num_cartao_input);
		num.setText(numero);
		num.getOnFocusChangeListener().onFocusChange(num, false);   // leaving the field groups the digits
		((EditText) d.findViewById(R.id.nome_cartao)).setText("ANA SOUZA");
		((EditText) d.findViewById(R.id.cvv_cartao)).setText("321");
		((Spinner) d.findViewById(R.id.cartao_ano_venc)).setSelection(3);
		// Before this the holder name, CVV 321 and the expiry year at spinner index 3 are set; the
		// add button then submits the card.
		d.findViewById(R.id.add_cartao).performClick();
		idle();
	}

	/** Taps "finish", says yes to sending the order, and returns the gateway's answer shown. */
	private String pagar(FinalizarFragment f) throws Exception {
		f.getView().findViewById(R.id.fab_salvar).performClick();
		confirmarEnvio();
		return alerta();
	}

	/** Like pagar, for a saved card: types cvv in the CVV dialog that it asks for first. */
	private String pagarComCvv(FinalizarFragment f, String cvv) throws Exception {
		f.getView().findViewById(R.id.fab_salvar).performClick();
		confirmarEnvio();
		// For a saved card the CVV dialog comes after confirmation; it is the latest dialog once
		// its CVV field exists.
		ate(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cvv_cartao) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.cvv_cartao)).setText(cvv);
		d.findViewById(R.id.btn_salvar).performClick();
		return alerta();
	}

	private void confirmarEnvio() throws Exception {
		// Only presses yes; callers wait for whatever follows.
		ate(() -> msg(R.string.confirm_enviar_pedido).equals(texto(ShadowDialog.getLatestDialog())));
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for the card payment's answer (an alert with a neutral OK) and returns its text. */
	private String alerta() throws Exception {
		// The retry alert uses positive and negative buttons, so requiring a shown neutral button
		// picks out the payment answer.
		ate(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
		return texto(ShadowDialog.getLatestDialog());
	}

	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
	}

	private String msg(int id) {
		return menu.getString(id);
	}

	private static String texto(Dialog d) {
		TextView t = d == null ? null : d.findViewById(android.R.id.message);
		return t == null ? null : t.getText().toString();
	}

	private List<Map<String, Object>> gateway(String lista) {
		return Json.objs(Json.obj(backend.getData().get("gateway")).get(lista));
	}

	private Map<String, Object> ultimaVenda() {
		List<Map<String, Object>> t = gateway("transacoes");
		// Throws when the gateway has recorded no transaction.
		return t.get(t.size() - 1);
	}

	private Map<String, Object> cartaoNoGateway(String token) {
		// Gives null when no gateway card has that token, which the removal test waits for.
		for (Map<String, Object> c : gateway("cartoes")) if (token.equals(c.get("token"))) return c;
		return null;
	}

	static void ate(BooleanSupplier cond) throws InterruptedException {
		assertTrue("timed out", PedidoSession.waitFor(cond, 30000));
	}
}
