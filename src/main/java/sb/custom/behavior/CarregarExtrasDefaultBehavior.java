/*
 * Prepares the shopping cart before an order is edited by reloading its payment options and items
 * from the local database. aoAntesIniciarEdicaoPedido injects dependencies, detaches the cart's
 * order listener and reads the logged-in client from the session. It then loads payment forms,
 * then conditions for the chosen form, then the order's items. The order of these steps matters
 * because the condition list is filtered by the form code set in the step before it.
 * CODIGO_CONDICAO_PAGAMENTO_PADRAO is the placeholder condition code that
 * AlterarCondicaoPagamentoBehavior rejects.
 */
package sb.custom.behavior;

import android.os.AsyncTask;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sb.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.business.pedido.CarrinhoCompras;
import sb.core.auth.AuthHandler;
import sb.core.bean.EntityLoader;
import sb.core.data.DataNode;
import sb.core.foundation.SBApplication;
import sb.model.Cliente;
import sb.model.CondicaoPagamento;
import sb.model.FormaPagamento;
import sb.model.ItemPedido;
import sb.model.Pedido;
import sb.utils.Financeiro;

import ixvaria.bean.PropertyChangeEvent;
import ixvaria.bean.PropertyChangeListener;

public class CarregarExtrasDefaultBehavior extends AbstractCarrinhoComprasBehavior {
    /**
     * Placeholder condition code; condition changes and quantity edits are refused while an order
     * holds it.
     */
    public static final String CODIGO_CONDICAO_PAGAMENTO_PADRAO = "PADRAO";

    private String LOG = CarregarExtrasDefaultBehavior.class.getSimpleName();

    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.GERMANY);
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.GERMANY);
    /**
     * Supplied through setAuthHandler and must be non-null before the edit hook and
     * getFormapagamentoCodigo read the session.
     */
    private AuthHandler authHandler;
    private Cliente cliente;
    private EntityLoader entityLoader;
    private AsyncTask<Void, Void, DataNode> task;

    private boolean respectivoPedidoEstaEmEdicao = false;

    @Override
    public void aoAntesIniciarEdicaoPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception {
        Log.d(LOG, "CarregarExtrasDefaultBehavior: ");
        // Called before authHandler is dereferenced below.
        SBApplication.injectDependencies(this);

        // The listener is removed before the load steps call setters on the order, so it is not
        // notified of them; it is not re-added here.
        PropertyChangeListener propertyChangeListener = carrinhoCompras.getPedidoListener();
        if (propertyChangeListener != null) {
            carrinhoCompras.getPedido().removePropertyChangeListener(propertyChangeListener);
        }

        // Cached in a field for carregarInformacoesCarrinhoApartirDoBD, which copies its code into
        // the cart's client.
        cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
        carregarInformacoesCarrinhoApartirDoBD(carrinhoCompras);
    }

    private void carregarInformacoesCarrinhoApartirDoBD(CarrinhoCompras carrinhoCompras) {
        carregarFormasPagamento(carrinhoCompras);
        carregarCondicoesPagamento(carrinhoCompras);
        carregarPedido(carrinhoCompras);
        // Requires a client in the session; with none, cliente is null and this call fails.
        carrinhoCompras.getCliente().setCodigo(cliente.getCodigo());
    }

    /**
     * True only when the extras map holds "editandoPedido" set to true; a stored null would fail
     * on unboxing.
     */
    private boolean estouTentandoEditarPedido(CarrinhoCompras carrinhoCompras) {
        return carrinhoCompras.getExtra().containsKey("editandoPedido") && (Boolean) carrinhoCompras.getExtra().get("editandoPedido");
    }

    private void requisitarPedidoDetalhadoECarregarInformacoesCarrinho(final Pedido pedido, final CarrinhoCompras carrinhoCompras) throws Exception {
        task = new AsyncTask<Void, Void, DataNode>() {
            @Override
            protected DataNode doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(DataNode pedidoDetalhado) {
            }
        };
    }

    @Override
    public void aoAntesSalvarPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception {
    }

    @Override
    public void aoMudarPropriedadePedido(CarrinhoCompras carrinhoCompras, Pedido pedido, PropertyChangeEvent change) throws Exception {
    }

    private void carregarPedido(CarrinhoCompras carrinhoCompras) {
        Pedido pedido = carrinhoCompras.getPedido();

        System.out.println("pedido: " + pedido);
        System.out.println("pedido.getItens: " + carrinhoCompras.getItensPedido());
        // Clearing before addAll keeps repeated loads from duplicating items; the cart ends up
        // with exactly the stored items whose Pedido_codigo matches the order's code.
        if (carrinhoCompras.getItensPedido().size() != 0) {
            carrinhoCompras.getItensPedido().clear();
        }
        carrinhoCompras.getItensPedido().addAll(ItemPedido.list("Pedido_codigo = ?", pedido.getCodigo()));
    }

    private void carregarFormasPagamento(CarrinhoCompras carrinhoCompras) {
        Financeiro financeiro = new Financeiro(null);
        String formaPagamentoCodigo = getFormapagamentoCodigo();

        carrinhoCompras.getFormasPagamento().clear();
        List<FormaPagamento> listaFormasPagamento = FormaPagamento.list();

        // A client with no credit available is limited to the "CC" form and the order is switched
        // to it; otherwise every stored form is offered.
        if (financeiro.clienteSemLimiteCreditoDisponivel(carrinhoCompras, null)) {
            carrinhoCompras.getFormasPagamento().addAll(FormaPagamento.list("codigo = ?", "CC"));
            carrinhoCompras.getPedido().setFormaPagamento_codigo("CC");
        } else {
            carrinhoCompras.getFormasPagamento().addAll(listaFormasPagamento);
            if (carrinhoCompras.getFormasPagamento().size() > 0) {
                // Prefers the form of a stored order of the same client and falls back to the
                // first listed form; with no forms at all the order's form is left unchanged.
                if (formaPagamentoCodigo != null) {
                    carrinhoCompras.getPedido().setFormaPagamento_codigo(formaPagamentoCodigo);
                } else carrinhoCompras.getPedido().setFormaPagamento_codigo(carrinhoCompras.getFormasPagamento().get(0).getCodigo());
            }
        }
    }

    /**
     * Returns the form code of the order found for the session client by cliente_codigo, or null
     * when there is no client or no such order.
     */
    private String getFormapagamentoCodigo() {
        String formaPagamentoCodigo = null;
        Pedido pedido = null;
        Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");

        if (cliente != null) {
            pedido = Pedido.get("cliente_codigo = ?", cliente.getCodigo());
        }
        if (pedido != null) {
            formaPagamentoCodigo = pedido.getFormaPagamento_codigo();
        }
        return formaPagamentoCodigo;
    }

    /**
     * Fills the condition list with conditions whose forma equals the order's form code, so form
     * "CC" yields only card conditions; a form code without matches leaves the list empty.
     */
    private void carregarCondicoesPagamento(CarrinhoCompras carrinhoCompras) {
        carrinhoCompras.getCondicoesPagamento().clear();
        List<CondicaoPagamento> listaCondicoesPagamento = new ArrayList<>();
        Pedido pedido = carrinhoCompras.getPedido();
        listaCondicoesPagamento.addAll(CondicaoPagamento.list("forma = ?", pedido.getFormaPagamento_codigo()));
        carrinhoCompras.getCondicoesPagamento().addAll(listaCondicoesPagamento);
    }

    public void setAuthHandler(AuthHandler authHandler) {
        this.authHandler = authHandler;
    }
}
