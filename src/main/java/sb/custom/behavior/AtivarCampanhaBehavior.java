/*
 * Sends the user's campaign quantity changes to the server and stores the quantities it confirms.
 * requestAtivarCampanhaWeb collects each locally altered Campanha whose selected quantity differs
 * from its server quantity, clearing the altered flag as it goes. ativarCampanhaWeb posts that
 * batch through JSLEntityLoader.invokeJSL with "selfcamp" and writes each returned quantSolicitada
 * into quantidadeServidor. On failure the sent campaigns are flagged altered again and the error
 * is rethrown as a RuntimeException. The cart, supplied at construction, is read only for order
 * header fields.
 */
package sb.custom.behavior;

import org.json.JSONArray;
import org.json.JSONObject;

import sb.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.business.pedido.CarrinhoCompras;
import sb.core.data.DataNode;
import sb.custom.JSLEntityLoader;
import sb.model.AppContext;
import sb.model.Campanha;

public class AtivarCampanhaBehavior extends AbstractCarrinhoComprasBehavior {

	private CarrinhoCompras carrinhoCompras;
	
	public AtivarCampanhaBehavior(CarrinhoCompras carrinhoCompras) {
		this.carrinhoCompras = carrinhoCompras;
	}
	
	
	public void ativarCampanhaWeb() throws Exception {
		
		JSONObject request = requestAtivarCampanhaWeb();
		
        // An empty batch skips the server call entirely.
        if (request.getJSONArray("campanha").length() != 0) {
            try {
                DataNode dataNode = JSLEntityLoader.invokeJSL("selfcamp", request.toString());
                for (DataNode camp : dataNode.getNestedNodes()) {
	                // Returned nodes are matched back to local campaigns by codigoBon.
	                Campanha campanha = Campanha.get("codigoBon = ?", camp.getAttr("codigoBon").str());
	                campanha.setQuantidadeServidor(camp.getAttr("quantSolicitada").str());
	                campanha.save(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Restores the altered flag on every campaign in the request, since
                // requestAtivarCampanhaWeb already cleared it, so a later call resends them.
                JSONArray enviadas = request.getJSONArray("campanha");
                for (int i = 0; i < enviadas.length(); i++) {
                    Campanha enviada = Campanha.get("codigoBon = ?", String.valueOf(enviadas.getJSONObject(i).get("campanha")));
                    enviada.setAlterado(true);
                    enviada.save();
                }
                // Only the message is carried over; the original exception is printed above but
                // not chained as the cause.
                throw new RuntimeException(e.getMessage());
            }
        }
    }
	
	 /**
	  * Builds a tipoRetorno 2 request from the order number, client, payment condition and form,
	  * and the company id of the first AppContext.
	  */
	 private JSONObject requestAtivarCampanhaWeb() throws Exception {
        JSONObject request = new JSONObject();
        request.put("tipoRetorno", 2);
        // Example: with Num_orcamento still null, Pre_orcamento is sent as "orcamento".
        if (carrinhoCompras.getPedido().getNum_orcamento() == null) {
            request.put("orcamento", carrinhoCompras.getPedido().getPre_orcamento());
        } else {
            request.put("orcamento", carrinhoCompras.getPedido().getNum_orcamento());
        }
        request.put("codigoCli", carrinhoCompras.getPedido().getCliente_codigo());
        request.put("codigoVend", "");
        request.put("codigoCond", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());
        request.put("formaPgto", carrinhoCompras.getPedido().getFormaPagamento_codigo());
        request.put("empresa_id", AppContext.getFirst().getEmpresa_id());

        JSONArray jsonArray = new JSONArray();
        
        for (Campanha campanha : Campanha.list()) {
            // Quantities are compared as Integers: server 3 against selected 5 adds an entry with
            // quantSolicitada 5, while equal quantities are skipped and keep their altered flag.
            if (campanha.getAlterado() && !Integer.valueOf(campanha.getQuantidadeServidor()).equals(Integer.valueOf(campanha.getQuantidadeSelecionada()))) {
                JSONObject campTemp = new JSONObject();
                campTemp.put("campanha", campanha.getCodigoBon());
                campTemp.put("quantSolicitada", campanha.getQuantidadeSelecionada());
                jsonArray.put(campTemp);
                // The altered flag is cleared and saved while the request is built, before the
                // server call succeeds; it is set again if the call fails.
                campanha.setAlterado(false);
                campanha.save();
            }
        }

        request.put("campanha", jsonArray);
        return request;
    }
	
	

}
