/*
 * Checks the catalogue tab of the order session. refrigerantes logs in as store 1001, opens tab 1,
 * waits for the three groups and for the subgroups of the first one, and returns the soft-drink
 * product list. Each test then taps or types on that list and polls until the backend's data or
 * the rows change. Sorting, voice and typed search, product dialogs, "let me know" requests, the
 * suggestion panel, sales multiples, stock limits and tier prices are all covered.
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

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Json;
import sb.AppTest;
import sb.R;
import sb.view.custom.JSLSearchView;
import sb.view.menu.MainActivityMenu;
import sb.view.pedido.tabs.PedidoControllerFragment;

/** The catalogue, a product's details, and adding to the cart. */
public class PedidoCatalogoTest extends AppTest {

    /**
     * Kept from the log-in so the tests can reach the filter bar, the search view and the
     * suggestion pager on the menu activity.
     */
    private MainActivityMenu menu;

    /** Logs in as ana (store 1001), opens the catalogue tab and drills down to Bebidas / Refrigerantes. */
    private PedidoProdutoCollection refrigerantes(PedidoControllerFragment[] catalogo) throws Exception {
        menu = login("ana@example.com", "123456");
        PedidoTabHostFragment host = PedidoSession.open(menu);
        PedidoControllerFragment cat = PedidoSession.tab(host, 1, PedidoControllerFragment.class);
        // The array lets a caller receive the catalogue fragment as well; null skips it.
        if (catalogo != null) catalogo[0] = cat;
        PedidoGrupoCollection grupos = shown(cat, PedidoGrupoCollection.class);
        // Each level loads asynchronously, so its row count is polled before any row is tapped.
        assertTrue(waitFor(() -> rows(grupos).size() == 3, 10000));
        assertEquals(Arrays.asList("Bebidas", "Mercearia", "Limpeza"), texts(grupos, R.id.collection_item_maintext));
        rows(grupos).get(0).performClick();
        PedidoSubGrupoCollection subgrupos = shown(cat, PedidoSubGrupoCollection.class);
        assertTrue(waitFor(() -> rows(subgrupos).size() == 2, 10000));
        rows(subgrupos).get(0).performClick();
        PedidoProdutoCollection produtos = shown(cat, PedidoProdutoCollection.class);
        assertTrue(waitFor(() -> rows(produtos).size() == 3, 10000));
        return produtos;
    }

    @Test
    public void navegaFiltraEBusca() throws Exception {
        PedidoProdutoCollection produtos = refrigerantes(null);
        assertEquals(Arrays.asList("Refrigerante Cola 2L", "Refrigerante Guaraná 2L", "Refrigerante Limão Lata 350ml"), texts(produtos, R.id.titulo));

        // filter bar: cheapest first
        Spinner ordem = findSpinner(menu.findViewById(R.id.filterbar_container));
        // Position 3 of the order spinner puts the can first, since it is the cheapest of the
        // three.
        ordem.setSelection(3);
        assertTrue(waitFor(() -> texts(produtos, R.id.titulo).get(0).equals("Refrigerante Limão Lata 350ml"), 10000));

        // voice search: the recogniser's answer becomes the search text
        JSLSearchView busca = menu.findViewById(R.id.search_view);
        // The recogniser's reply is built ahead of time and handed back below.
        Intent voz = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("guaraná")));
        busca.startVoiceRecognition(menu);
        // Robolectric starts no recogniser, so the recorded request is answered with RESULT_OK and
        // the prepared reply.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_OK, voz);
        assertTrue(waitFor(() -> texts(produtos, R.id.titulo).equals(Arrays.asList("Refrigerante Guaraná 2L")), 10000));

        // typed search with no match
        busca.setText("xyzzy");
        // Enter submits the typed text as the search.
        busca.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(waitFor(() -> rows(produtos).isEmpty(), 10000));
        // With no match the list shows its empty-state text.
        assertEquals(View.VISIBLE, produtos.getView().findViewById(R.id.base_collection_layout_text).getVisibility());
    }

    @Test
    public void detalhesFotosEAviseme() throws Exception {
        PedidoProdutoCollection produtos = refrigerantes(null);

        // pictures
        row(produtos, "Refrigerante Cola 2L").findViewById(R.id.collection_item_mainimage).performClick();
        // Tapping the picture opens a dialog, so the wait is for a dialog that is showing.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        ShadowDialog.getLatestDialog().dismiss();

        // details from detalheproduto
        row(produtos, "Refrigerante Limão Lata 350ml").findViewById(R.id.titulo).performClick();
        // Tapping the title opens a dialog holding the web view.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.webview_produto) != null, 10000));
        ShadowDialog.getLatestDialog().dismiss();

        // out of stock: "let me know" is recorded on the stand-in
        Button aviseme = row(produtos, "Refrigerante Limão Lata 350ml").findViewById(R.id.btnAviseme);
        assertEquals("Avise-me quando chegar", aviseme.getText().toString());
        aviseme.performClick();
        // After the request is recorded, the button's label flips to the option to cancel it.
        assertTrue(waitFor(() -> avisos().size() == 1 && "Não avisar".contentEquals(aviseme.getText()), 10000));
        assertEquals("100003", Json.str(avisos().get(0), "produto"));
        // The request is stored with the product code and the store's key.
        assertEquals("1001", Json.str(avisos().get(0), "chave"));
    }

    @Test
    public void adicionaAoCarrinhoComSugestao() throws Exception {
        PedidoProdutoCollection produtos = refrigerantes(null);

        // "+" adds one sales multiple (6) of the cola; the item reaches the stand-in's open order
        row(produtos, "Refrigerante Cola 2L").findViewById(R.id.botao_adicionar_quantidade_item_pedido).performClick();
        // One "+" sends 6 cola, one sales multiple.
        assertTrue(waitFor(() -> quantidadeNoServidor(backend, "100001") == 6, 10000));

        // the suggestion panel offers the guaraná; DialogAddProduto adds it through ProdutoUtils
        assertTrue(waitFor(() -> menu.findViewById(R.id.view_pager) != null, 10000));
        // The first page of the suggestion pager is the guaraná.
        View sugestao = ((androidx.viewpager.widget.ViewPager) menu.findViewById(R.id.view_pager)).getChildAt(0);
        sugestao.performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // "-" from 5, no multiple of 6, stops at 0
        EditText quantidade = add.findViewById(R.id.txt_quantidade);
        quantidade.setText("5");
        add.findViewById(R.id.botao_remover_quantidade_item_pedido).performClick();
        // Subtracting one step of 6 from 5 would give -1; the field shows 0 instead.
        assertEquals("0", quantidade.getText().toString());
        // From 0, "+" adds one multiple of 6, so 6 are saved.
        add.findViewById(R.id.botao_adicionar_quantidade_item_pedido).performClick();
        add.findViewById(R.id.btn_salvar).performClick();
        assertTrue(waitFor(() -> quantidadeNoServidor(backend, "100002") == 6, 10000));
        // 12 bottles of the REFRI group reach the 3% price tier for both (Preco_escalonado); SomadorTotais sums them
        assertEquals(6 * 7.75 + 6 * 6.78, produtosCarrinho().getPedido().getPreco_total_pedido(), 0.001);
    }

    @Test
    public void quantidadeDigitadaRespeitaMultiploEEstoque() throws Exception {
        PedidoProdutoCollection produtos = refrigerantes(null);

        // 50 is no multiple of 6: DialogMultiploVenda offers 48 and 54, and taking 48 sends 48
        EditText cola = row(produtos, "Refrigerante Cola 2L").findViewById(R.id.quantidade_caixa_pedida);
        cola.requestFocus();
        cola.setText("50");
        cola.clearFocus();
        Dialog multiplo = ShadowDialog.getLatestDialog();
        // 50 lies between the multiples 48 and 54.
        assertEquals("54", ((Button) multiplo.findViewById(R.id.proximo_multplo)).getText().toString());
        // The lower multiple is taken, so 48 are sent.
        multiplo.findViewById(R.id.multiplo_anterior).performClick();
        assertTrue(waitFor(() -> quantidadeNoServidor(backend, "100001") == 48, 10000));
        // the 5% tier counts once for the cola and for the guaraná of its group (tiers are kept for each list they came in)
        waitFor(() -> texts(produtos, R.id.valor_Desconto).get(1).contains("%"), 5000);
        // Both rows show the 5% tier: 7.59 for the cola and 6.64 for the guaraná.
        assertEquals(Arrays.asList("Por: R$ 7.59 (5.0%)", "Por: R$ 6.64 (5.0%)"), texts(produtos, R.id.valor_Desconto).subList(0, 2));

        // 240 is more than the 180 guaraná in stock: DialogEstoqueInsuficiente, and nothing is ordered
        EditText guarana = row(produtos, "Refrigerante Guaraná 2L").findViewById(R.id.quantidade_caixa_pedida);
        guarana.requestFocus();
        guarana.setText("240");
        guarana.clearFocus();
        Dialog estoque = ShadowDialog.getLatestDialog();
        // A stock dialog shows instead of an order being sent.
        assertTrue(estoque.isShowing());
        // ticking "avise-me" and OK records the request
        ((android.widget.CheckBox) estoque.findViewById(R.id.ckb_aviseme)).setChecked(true);
        estoque.findViewById(R.id.btn_ok).performClick();
        assertTrue(waitFor(() -> avisos().size() == 1 && "100002".equals(Json.str(avisos().get(0), "produto")), 10000));
        // The guaraná never reaches the order, and the cola stays at the 48 chosen earlier.
        assertEquals(0, quantidadeNoServidor(backend, "100002"));
        assertEquals(48, quantidadeNoServidor(backend, "100001"));
    }

    private sb.business.pedido.CarrinhoCompras produtosCarrinho() {
        // The cart instance the app keeps in its container.
        return (sb.business.pedido.CarrinhoCompras) sb.core.foundation.SBApplication.getIocContainer().get("carrinhoCompras");
    }

    private List<Map<String, Object>> avisos() {
        // The "let me know" requests the backend has recorded, in the order they were made.
        return Json.objs(backend.getData().get("avisos"));
    }

    /**
     * Depth-first search that returns the first Spinner in child order, or null if the tree has
     * none.
     */
    private static Spinner findSpinner(View v) {
        if (v instanceof Spinner) return (Spinner) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                Spinner s = findSpinner(((android.view.ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        return null;
    }
}
