/*
 * Drives the order session's favourites, "Pra você" and offers tabs under Robolectric. Each test
 * taps rows, buttons and dialogs, then polls until the backend's stored data, the local ItemPedido
 * records and the cart from the app's container match the action. praVoce logs in, opens tab 2 and
 * waits for its five rows. The offer tests open tab 0 and go from a category down to its
 * campaigns. Each test sets host before any child fragment is looked up through it.
 */
package sb.view.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sb.view.pedido.PedidoSession.quantidadeNoServidor;
import static sb.view.pedido.PedidoSession.row;
import static sb.view.pedido.PedidoSession.rows;
import static sb.view.pedido.PedidoSession.shown;
import static sb.view.pedido.PedidoSession.texts;
import static sb.view.pedido.PedidoSession.waitFor;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Json;
import sb.AppTest;
import sb.R;
import sb.business.pedido.CarrinhoCompras;
import sb.core.foundation.SBApplication;
import sb.model.ItemPedido;
import sb.view.pedido.tabs.FavoritoControllerFragment;
import sb.view.pedido.tabs.OportunidadeCollectionFragment;
import sb.view.pedido.tabs.OportunidadeControllerFragment;

/** Favourites, "Pra você" lists, and the campaigns (ofertas) of the order session. */
public class OfertasFavoritosTest extends AppTest {

	/**
	 * Set by praVoce or by the test itself; favoritosListarTodosAdicionaAoCarrinho reads its child
	 * fragment manager after the list is opened.
	 */
	private PedidoTabHostFragment host;

	/** Logs in as ana (store 1001) and opens the "Pra você" tab, whose lists come from listamagica. */
	private PedidoPravoceCollection praVoce() throws Exception {
		host = PedidoSession.open(login("ana@example.com", "123456"));
		FavoritoControllerFragment tab = PedidoSession.tab(host, 2, FavoritoControllerFragment.class);
		PedidoPravoceCollection lista = shown(tab, PedidoPravoceCollection.class);
		// Rows load asynchronously, so the count is polled; five rows is the starting state before
		// any favourite is added.
		assertTrue(waitFor(() -> rows(lista).size() == 5, 10000));
		return lista;
	}

	@Test
	public void favoritosListarTodosAdicionaAoCarrinho() throws Exception {
		PedidoPravoceCollection lista = praVoce();
		// the heart marks the cola as a favourite on the stand-in, and the lists reload with it
		row(lista, "Refrigerante Cola 2L").findViewById(R.id.id_img_favoritar).performClick();
		// One more row appears once the lists reload, because the favourites section is added at
		// the top.
		assertTrue(waitFor(() -> rows(lista).size() == 6, 10000));
		// Store 1001's stored favourites gain 100001 after the two it already had, even though the
		// list below shows the cola first.
		assertEquals(Arrays.asList("100010", "200002", "100001"), Json.arr(Json.obj(backend.getData().get("favoritos")).get("1001")));

		// the customer's favourites come first, as their own list
		View primeira = rows(lista).get(0);
		assertEquals("Meus favoritos", ((TextView) primeira.findViewById(R.id.section_name)).getText().toString());
		primeira.findViewById(R.id.btn_listar_todos).performClick();

		ListarTodosPedidoFavoritoCollection favoritos = shown(PedidoSession.find(host.getChildFragmentManager(),
				FavoritoControllerFragment.class), ListarTodosPedidoFavoritoCollection.class);
		// The full favourites list loads separately and must reach the same three products.
		assertTrue(waitFor(() -> rows(favoritos).size() == 3, 10000));
		assertEquals(Arrays.asList("Refrigerante Cola 2L", "Água Mineral sem Gás 500ml", "Feijão Carioca 1kg"), texts(favoritos, R.id.titulo));

		row(favoritos, "Água Mineral sem Gás 500ml").findViewById(R.id.botao_adicionar_quantidade_item_pedido).performClick();
		// A single tap on "+" takes the water (100010) to 12 on the backend, which is one sales
		// step for it.
		assertTrue(waitFor(() -> quantidadeNoServidor(backend, "100010") == 12, 10000));
		// The local ItemPedido row must show the same 12 as the backend's order.
		assertEquals(12, (int) ItemPedido.get("codigo = ?", "100010").getQuantidade());
	}

	@Test
	public void praVoceAdicionaAoCarrinho() throws Exception {
		PedidoPravoceCollection lista = praVoce();
		assertEquals(Arrays.asList("Água Mineral sem Gás 500ml", "Feijão Carioca 1kg", "Refrigerante Cola 2L",
				"Arroz Branco Tipo 1 5kg", "Detergente Líquido 500ml"), texts(lista, R.id.titulo));
		View arroz = row(lista, "Arroz Branco Tipo 1 5kg");
		// Rows in one section share a header, and the cola's row carries the weekly best-sellers
		// heading.
		assertEquals("Mais vendidos da semana", ((TextView) row(lista, "Refrigerante Cola 2L").findViewById(R.id.section_name)).getText().toString());

		arroz.findViewById(R.id.botao_adicionar_quantidade_item_pedido).performClick();
		arroz.findViewById(R.id.botao_adicionar_quantidade_item_pedido).performClick();
		// Two taps on "+" for the rice add 6 each, giving 12 on the backend.
		assertTrue(waitFor(() -> quantidadeNoServidor(backend, "200001") == 12, 10000));
		// The row is looked up again rather than reused, because the list may have rebound its
		// views after the update.
		assertEquals("12", ((EditText) row(lista, "Arroz Branco Tipo 1 5kg").findViewById(R.id.quantidade_caixa_pedida)).getText().toString());
	}

	@Test
	public void quantidadeForaDoMultiploPedeCorrecao() throws Exception {
		PedidoPravoceCollection lista = praVoce();
		EditText quantidade = row(lista, "Refrigerante Cola 2L").findViewById(R.id.quantidade_caixa_pedida);
		// The multiple check runs when the field loses focus, so focus is taken first and dropped
		// after the text is set.
		quantidade.requestFocus();
		quantidade.setText("5");
		quantidade.clearFocus();

		// sold in sixes: the app offers the multiples around 5 instead of sending it
		Dialog multiplo = ShadowDialog.getLatestDialog();
		assertTrue(multiplo.isShowing());
		// 5 sits between the multiples 0 and 6, which become the two buttons of the dialog.
		assertEquals("0", ((Button) multiplo.findViewById(R.id.multiplo_anterior)).getText().toString());
		assertEquals("6", ((Button) multiplo.findViewById(R.id.proximo_multplo)).getText().toString());
		// The condition never holds, so this only lets the full 1500 timeout pass before the check
		// below shows nothing was sent.
		waitFor(() -> false, 1500);
		assertEquals(0, quantidadeNoServidor(backend, "100001"));

		multiplo.findViewById(R.id.proximo_multplo).performClick();
		// Taking the next multiple sends 6 for the cola.
		assertTrue(waitFor(() -> quantidadeNoServidor(backend, "100001") == 6, 10000));
	}

	@Test
	public void ativaOfertaEVeItensEBonusNoCarrinho() throws Exception {
		host = PedidoSession.open(login("ana@example.com", "123456"));
		OportunidadeControllerFragment tab = PedidoSession.tab(host, 0, OportunidadeControllerFragment.class);
		OfertaCategoriaCollection categorias = shown(tab, OfertaCategoriaCollection.class);
		// The offers tab lists two categories, and index 1 below is the grocery campaign.
		assertTrue(waitFor(() -> rows(categorias).size() == 2, 10000));
		assertEquals(Arrays.asList("Ofertas de bebidas", "Mercearia premiada"), texts(categorias, R.id.categoria_descricao));

		rows(categorias).get(1).performClick();
		OportunidadeCollectionFragment ofertas = shown(tab, OportunidadeCollectionFragment.class);
		assertTrue(waitFor(() -> rows(ofertas).size() == 1, 10000));
		View card = rows(ofertas).get(0);
		assertEquals("A cada 30 pacotes de arroz, 2 de feijão grátis", ((TextView) card.findViewById(R.id.collection_item_maintext)).getText().toString());
		// Before activation nothing counts toward the campaign.
		assertEquals("0.0%", ((TextView) card.findViewById(R.id.id_porcentage)).getText().toString());

		// activate once: the automatic campaign puts 30 rice in the order, and the cart gets 2 beans as bonus
		card.findViewById(R.id.button_ativar).performClick();
		Dialog ativar = ShadowDialog.getLatestDialog();
		ativar.findViewById(R.id.btn_adcionar_camp).performClick();
		// One tap on add sets the activation count to 1, which stands for one round of 30 rice.
		assertEquals("1", ((TextView) ativar.findViewById(R.id.txt_quant_camp)).getText().toString());
		ativar.findViewById(R.id.btn_salvar).performClick();
		// Both must hold: 30 rice on the backend and two cart lines, the rice plus the bonus
		// beans.
		assertTrue(waitFor(() -> quantidadeNoServidor(backend, "200001") == 30 && carrinho().getItensPedido().size() == 2, 10000));

		ItemPedido arroz = item("200001"), feijao = item("200002");
		assertEquals(30, (int) arroz.getQuantidade());
		assertTrue(feijao.getBonificado());
		// One activation gives 2 bonus beans, so 30 rice yield exactly 2 free beans.
		assertEquals(2, (int) feijao.getQuantidadeBonificado());

		// the card now shows the campaign reached, and its bar runs up to 100
		assertTrue(waitFor(() -> "100.0%".contentEquals(((TextView) rows(ofertas).get(0).findViewById(R.id.id_porcentage)).getText()), 10000));
		ProgressBar barra = rows(ofertas).get(0).findViewById(R.id.progressBar2);
		// The bar animates, so it is drawn, the main looper runs 1100 ms ahead, and it is drawn
		// again before its progress is read.
		desenha(rows(ofertas).get(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		desenha(rows(ofertas).get(0));
		assertEquals(100, barra.getProgress());
	}

	@Test
	public void ativaOfertaManualEEscolheOsProdutos() throws Exception {
		host = PedidoSession.open(login("ana@example.com", "123456"));
		OportunidadeControllerFragment tab = PedidoSession.tab(host, 0, OportunidadeControllerFragment.class);
		OfertaCategoriaCollection categorias = shown(tab, OfertaCategoriaCollection.class);
		assertTrue(waitFor(() -> rows(categorias).size() == 2, 10000));
		// Index 0 is the drinks category, whose campaign is the manual one.
		rows(categorias).get(0).performClick();
		OportunidadeCollectionFragment ofertas = shown(tab, OportunidadeCollectionFragment.class);
		assertTrue(waitFor(() -> rows(ofertas).size() == 1, 10000));

		// a manual campaign: activating it (with "filter cart" ticked) opens its products
		rows(ofertas).get(0).findViewById(R.id.button_ativar).performClick();
		Dialog ativar = ShadowDialog.getLatestDialog();
		ativar.findViewById(R.id.btn_adcionar_camp).performClick();
		ativar.findViewById(R.id.btn_salvar).performClick();
		PedidoProdutoCollection produtos = shown(tab, PedidoProdutoCollection.class);
		// Activating the manual campaign opens a product list with only its two drinks.
		assertTrue(waitFor(() -> rows(produtos).size() == 2, 10000));
		assertEquals(Arrays.asList("Refrigerante Cola 2L", "Refrigerante Guaraná 2L"), texts(produtos, R.id.titulo));

		// 12 units reach it: the app counts down, and the cart gets the bonus pack
		row(produtos, "Refrigerante Cola 2L").findViewById(R.id.botao_adicionar_quantidade_item_pedido).performClick();
		// One "+" on the cola adds 6, which leaves 6 short of the 12 the campaign needs.
		assertEquals("Faltam 6 UN para atingir a oferta.", ShadowToast.getTextOfLatestToast());
		row(produtos, "Refrigerante Guaraná 2L").findViewById(R.id.botao_adicionar_quantidade_item_pedido).performClick();
		// The guaraná's 6 bring the total to 12, and the campaign is reached.
		assertEquals("Oferta atingida!", ShadowToast.getTextOfLatestToast());
		// Three cart lines are expected: the cola, the guaraná and the bonus item 100003.
		assertTrue(waitFor(() -> carrinho().getItensPedido().size() == 3, 10000));
		assertEquals(1, (int) item("100003").getQuantidadeBonificado());
		// The guaraná's 6 are on the backend alongside the cola's.
		assertEquals(6, quantidadeNoServidor(backend, "100002"));
	}

	/** Draws the view as the screen would, which advances the animations started on it. */
	private static void desenha(View v) {
		// The bitmap is at least 1×1, because Bitmap.createBitmap rejects a zero width or height
		// and a view that was never laid out measures 0.
		v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
	}

	private static CarrinhoCompras carrinho() {
		// The cart is the one the app keeps in its container under "carrinhoCompras", so the test
		// sees the same state the screens change.
		return (CarrinhoCompras) SBApplication.getIocContainer().get("carrinhoCompras");
	}

	private static ItemPedido item(String codigo) {
		// Returns the first cart line with the code; a missing code fails the test with an
		// AssertionError instead of returning null.
		for (ItemPedido i : carrinho().getItensPedido()) if (codigo.equals(i.getCodigo())) return i;
		throw new AssertionError("no item " + codigo + " in the cart");
	}
}
