/*
 * Checks editing and removing items in the order session's cart. An open order 5001 for store 1001
 * is written into the backend's data before log-in, then tab 3 shows its two items. acao
 * long-presses a row and runs a named action. quantidade reads the backend's copy of order 5001,
 * so each step can wait until the change has reached it. Totals are read from the cart held in the
 * app's container.
 */
package sb.view.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sb.view.pedido.PedidoSession.rows;
import static sb.view.pedido.PedidoSession.shown;
import static sb.view.pedido.PedidoSession.waitFor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Json;
import sb.AppTest;
import sb.R;
import sb.business.pedido.CarrinhoCompras;
import sb.core.foundation.SBApplication;
import sb.core.view.AcaoItem;
import sb.model.ItemPedido;
import sb.view.menu.MainActivityMenu;
import sb.view.pedido.tabs.CarrinhoComprasCollectionFragment;
import sb.view.pedido.tabs.CarrinhoControllerFragment;

/** The order session's cart. */
public class PedidoCarrinhoTest extends AppTest {

    @Test
    public void alteraQuantidadeERemoveItens() throws Exception {
        // store 1001 left an order open on the stand-in: 12 cola and 10 beans
        Map<String, Object> aberto = Json.map("numero", "5001", "cliente", "1001", "situacao", "aberto", "codigoCond", "002",
                "formaPgto", "DP", "observacao", "", "campanhas", Json.map(),
                "itens", new ArrayList<>(Arrays.asList(Json.map("codigo", "100001", "quantidade", 12L), Json.map("codigo", "200002", "quantidade", 10L))));
        // The order is added before log-in, so it is already present when the session opens and
        // loads the cart.
        Json.objs(backend.getData().get("pedidos")).add(aberto);

        MainActivityMenu menu = login("ana@example.com", "123456");
        PedidoTabHostFragment host = PedidoSession.open(menu);
        CarrinhoControllerFragment tab = PedidoSession.tab(host, 3, CarrinhoControllerFragment.class);
        CarrinhoComprasCollectionFragment carrinho = shown(tab, CarrinhoComprasCollectionFragment.class);
        // Two rows, one for each item of order 5001.
        assertTrue(waitFor(() -> rows(carrinho).size() == 2, 10000));

        // edit the cola to 48: the stand-in prices the 5% tier and the item's discount follows
        acao(carrinho, "Refrigerante Cola 2L", "Editar");
        Dialog edicao = ShadowDialog.getLatestDialog();
        // 7 is no multiple of the cola's 6: leaving the field offers the nearest multiples
        EditText campo = edicao.findViewById(R.id.txt_quantidade);
        campo.setText("7");
        // setText alone does not change focus, so the field's focus listener is called directly,
        // as if the field had been left.
        campo.getOnFocusChangeListener().onFocusChange(campo, false);
        Dialog multiplos = ShadowDialog.getLatestDialog();
        assertTrue(multiplos.isShowing() && multiplos.findViewById(R.id.proximo_multplo) != null);
        // The dialog is closed without a choice, and the field is then set to a valid 48 by hand.
        multiplos.dismiss();
        campo.setText("48");
        edicao.findViewById(R.id.btn_salvar).performClick();
        assertTrue(waitFor(() -> quantidade("100001") == 48, 10000));
        // The edit dialog closes only after the save has gone through.
        assertTrue(waitFor(() -> !edicao.isShowing(), 10000));
        ItemPedido cola = ItemPedido.get("codigo = ?", "100001");

        // 7.59 is the unit price at the 5% tier; 7.59 plus the 0.40 discount gives 7.99, and 0.40
        // is about 5% of it.
        assertEquals(7.59, cola.getPreco_unitario_venda(), 0.001);
        assertEquals(0.40, cola.getValor_desconto(), 0.001);

        // remove the beans: gone from the cart and from the stand-in's order, totals follow
        acao(carrinho, "Feijão Carioca 1kg", "Remover");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removal must clear the item from order 5001 (quantidade gives 0 when it is absent) and
        // from the cart rows.
        assertTrue(waitFor(() -> quantidade("200002") == 0 && rows(carrinho).size() == 1, 10000));
        // Only the cola remains, so the total is 48 × 7.59 = 364.32.
        assertEquals(48 * 7.59, carrinho().getPedido().getPreco_total_pedido(), 0.001);

        // quantity 0 empties the cart
        acao(carrinho, "Refrigerante Cola 2L", "Editar");
        Dialog zero = ShadowDialog.getLatestDialog();
        ((EditText) zero.findViewById(R.id.txt_quantidade)).setText("0");
        zero.findViewById(R.id.btn_salvar).performClick();
        // Saving 0 removes the last item, which leaves no rows and a total of 0.
        assertTrue(waitFor(() -> quantidade("100001") == 0 && rows(carrinho).isEmpty(), 10000));
        assertEquals(0.0, carrinho().getPedido().getPreco_total_pedido(), 0.001);
    }

    /** Long-presses the row titled titulo and taps the action bar's action named acao. */
    private static void acao(CarrinhoComprasCollectionFragment carrinho, String titulo, String acao) {
        // If several rows share the title, the last one found is used.
        View row = null;
        for (View v : rows(carrinho))
            if (titulo.contentEquals(((android.widget.TextView) v.findViewById(R.id.titulo)).getText())) row = v;
        if (row == null) throw new AssertionError("no row " + titulo);
        // The long press puts the adapter's actions in place, so it must come before they are
        // read.
        row.performLongClick();
        // The action's listener is called with a null view; if no description matches, nothing
        // runs and the test goes on.
        for (AcaoItem a : carrinho.getAdapter().getAcaoList())
            if (acao.equals(a.getDescricao())) a.getClick().onClick(null);
    }

    private static CarrinhoCompras carrinho() {
        // The same cart instance the app's screens update, taken from its container.
        return (CarrinhoCompras) SBApplication.getIocContainer().get("carrinhoCompras");
    }

    /** The quantity of a product in the stand-in's order 5001. */
    private long quantidade(String produto) {
        // Returns the quantity of the first matching item in the first order numbered 5001, and 0
        // when either is absent, which is how a removal is detected.
        for (Map<String, Object> o : Json.objs(backend.getData().get("pedidos")))
            if ("5001".equals(Json.str(o, "numero")))
                for (Map<String, Object> i : Json.objs(o.get("itens")))
                    if (produto.equals(Json.str(i, "codigo"))) return Json.lng(i, "quantidade");
        return 0;
    }
}
