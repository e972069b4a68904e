/*
 * Sends the cart's changed item quantities to the server and applies the response to the local
 * order. requestEnviarItemPedidoWeb builds a tipoRetorno 3 request from the order header, the
 * first client's CPF and the company id. It adds one entry per altered item whose quantity differs
 * from its server quantity. enviarItemPedidoWeb posts it via JSLEntityLoader.invokeJSL with
 * "selfcamp" and passes the returned node to atualizarPedido on the "entityPersister" from the IoC
 * container. The cart comes from the constructor or setCarrinhoCompras and must be set before
 * sending.
 */
package sb.custom.behavior;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import sb.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.business.pedido.CarrinhoCompras;
import sb.core.data.DataNode;
import sb.core.foundation.SBApplication;
import sb.custom.JSLEntityLoader;
import sb.custom.JSLEntityPersister;
import sb.model.AppContext;
import sb.model.Cliente;
import sb.model.ItemPedido;

public class EnviarItemPedidoBehavior extends AbstractCarrinhoComprasBehavior {
	
	String LOG = EnviarItemPedidoBehavior.class.getSimpleName();
	private CarrinhoCompras carrinhoCompras;
	public EnviarItemPedidoBehavior(CarrinhoCompras carrinhoCompras) {
		SBApplication.injectDependencies(this);
		
		// A null argument leaves the field unset, so setCarrinhoCompras must then be called before
		// enviarItemPedidoWeb.
		if (carrinhoCompras != null) this.carrinhoCompras = carrinhoCompras;
	}
    
    public void enviarItemPedidoWeb() throws Exception {
        Log.d(LOG, "--- ENVIAR ITEM PEDIDO WEB");
        JSONObject request = requestEnviarItemPedidoWeb();
        // No server call is made when no item needs sending.
        if (request.getJSONArray("produto").length() != 0) {
            try {
                DataNode dataNode = JSLEntityLoader.invokeJSL("selfcamp", request.toString());
                JSLEntityPersister persistencia = (JSLEntityPersister) SBApplication.getIocContainer().get("entityPersister");
                persistencia.atualizarPedido(dataNode, null);
            } catch (Exception e) {
                e.printStackTrace();
                // Only the message is carried over; the original exception is printed but not
                // chained.
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    private JSONObject requestEnviarItemPedidoWeb() throws Exception {

        Log.d(LOG, "--- REQUEST ENVIAR ITEM PEDIDO WEB");
        Log.d(LOG, "--- ped num orcamento " + carrinhoCompras.getPedido().getNum_orcamento());
        Log.d(LOG, "--- ped pre orcamento " + carrinhoCompras.getPedido().getPre_orcamento());

        JSONObject request = new JSONObject();
        request.put("tipoRetorno", 3);
        // Uses the pre-order number until the server has assigned Num_orcamento.
        if (carrinhoCompras.getPedido().getNum_orcamento() == null) {
            request.put("orcamento", carrinhoCompras.getPedido().getPre_orcamento());
        } else {
            request.put("orcamento", carrinhoCompras.getPedido().getNum_orcamento());
        }

        request.put("codigoCli", carrinhoCompras.getPedido().getCliente_codigo());
        request.put("codigoVend", "");
        request.put("codigoCond", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());
        request.put("formaPgto", carrinhoCompras.getPedido().getFormaPagamento_codigo());
        request.put("cpf", Cliente.getFirst().getCpf_cliente());
        request.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        // A null observation is sent as an empty string and longer ones are cut to 60 characters;
        // a 75-character note sends characters 0 to 59.
        if (carrinhoCompras.getPedido().getObservacao() == null) {
            request.put("observacao", "");
        } else if (carrinhoCompras.getPedido().getObservacao().length() <= 60) {
            request.put("observacao", carrinhoCompras.getPedido().getObservacao());
        } else {
            request.put("observacao", carrinhoCompras.getPedido().getObservacao().substring(0, 60));
        }

        JSONArray jsonArray = new JSONArray();
        for (ItemPedido itemPedido : carrinhoCompras.getItensPedido()) {
            if (itemPedido.getAlterado()) {
            	// A null server quantity is written back as 0, so a newly added item with quantity
            	// 2 differs and is sent.
            	if (itemPedido.getQuantidadeServidor() == null) itemPedido.setQuantidadeServidor(0);
                // Items whose quantity already matches the server are skipped; the altered flag is
                // left as it is here.
                if (!itemPedido.getQuantidadeServidor().equals(itemPedido.getQuantidade())) {
                    JSONObject campTemp = new JSONObject();
                    // The item's own code is sent as codigoProd.
                    campTemp.put("codigoProd", itemPedido.getCodigo());
                    campTemp.put("quantidade", itemPedido.getQuantidade());
                    jsonArray.put(campTemp);
                }
            }
        }
        request.put("produto", jsonArray);
        return request;
    }

	public void setCarrinhoCompras(CarrinhoCompras carrinhoCompras) {
		this.carrinhoCompras = carrinhoCompras;
	}

}
