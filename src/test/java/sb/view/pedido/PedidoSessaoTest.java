package sb.view.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import sb.AppTest;
import sb.R;
import sb.model.Cliente_financeiro;
import sb.model.Pedido;
import sb.view.menu.MainActivityMenu;

/** Opening the order session. */
public class PedidoSessaoTest extends AppTest {

    @Test
    public void abreSessaoComDadosDaLojaEPedidoNovo() throws Exception {
        MainActivityMenu menu = login("ana@example.com", "123456");
        PedidoTabHostFragment host = PedidoSession.open(menu);

        assertEquals(5, ((TabLayout) menu.findViewById(R.id.tabs)).getTabCount());
        assertEquals(8000.0, Cliente_financeiro.getFirst().getLimite_credito(), 0.001);
        assertEquals(3, PedidoSession.count("Grupo"));
        assertEquals(5, PedidoSession.count("SubGrupo"));
        assertEquals(4, PedidoSession.count("CondicaoPagamento"));
        Pedido pedido = Pedido.getFirst();
        assertNotNull(pedido);
        assertEquals("1001", pedido.getCliente_codigo());
        assertEquals("002", pedido.getCondicaoPagamento_codigo());
    }
}
