/*
 * Registers a customer with the MaxiPago service. The constructor copies contact and address data
 * from the Cliente and ListaCliente into fields. makeRequest then loads those fields into a
 * CadastroClienteDataClass, serializes it to XML, and posts it through a MaxiPagoNetworkRequester
 * on a background AsyncTask. The task hands the parsed reply to the CadastroClienteCallBack on the
 * main thread. Every call to makeRequest reuses the same requester and header map.
 */
package sb.cartao;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import sb.custom.JSLAuthHandler;
import sb.interfaces.CadastroClienteCallBack;
import sb.model.Cliente;
import sb.model.ListaCliente;
import sb.utils.MaxiPagoNetworkRequester;
import sb.utils.Security;

public class MaxPago {

    private String tokenMaxiPago;
    private String sobrenomeCliente = "";
    private String codigoCliente = "";
    private String nomeCliente = "";
    private String endereco1 = "";
    private String endereco2 = "";
    private String cidade = "";
    private String bairro = "";
    private String estado = "";
    private String email = "";
    private JSLAuthHandler authHandler;
    private Context context;
    private String nome;
    private String cep;


    private CadastroClienteDataClass cadastroClienteDataClass;
    private HashMap<String, String> headers;
    private CadastroClienteCallBack cadastroClienteCallBack;
    private MaxiPagoNetworkRequester maxiPagoNetworkRequester = new MaxiPagoNetworkRequester();

    public MaxPago(Context context, ListaCliente listaCliente, Cliente user, CadastroClienteCallBack callBack) {
        this.cadastroClienteDataClass = new CadastroClienteDataClass(user.getIdLojaMaxiPago(), user.getIdTokenMaxiPago());
        cadastroClienteCallBack = callBack;
        this.context = context;
        this.email = user.getEmail();
        this.nome = user.getNome();
        this.codigoCliente = user.getCpf_cliente();
        this.nomeCliente = listaCliente.getRazao_social();
        this.endereco1 = listaCliente.getEndereco();
        this.endereco2 = listaCliente.getEndereco();
        this.headers = new HashMap<>();
        this.cidade = listaCliente.getMunicipio();
        this.bairro = listaCliente.getBairro();
        this.estado = listaCliente.getUf();
        this.cep = listaCliente.getCep();
    }

    public void makeRequest() {
        // The surname is the last space-separated word of nome, so "Ana Maria Souza" gives
        // "Souza", and a one-word name gives the whole name.
        sobrenomeCliente = nome.split(" ")[nome.split(" ").length - 1];
        cadastroClienteDataClass.setSobrenomeCliente(sobrenomeCliente);
        cadastroClienteDataClass.setCodigoCliente(codigoCliente);
        // The XML name is the user's nome; nomeCliente (the company name) is never sent here.
        cadastroClienteDataClass.setNomeCliente(nome);
        // The district is joined onto the first address line, so "Rua A, 10" in bairro "Centro" is
        // sent as "Rua A, 10 - Centro".
        cadastroClienteDataClass.setEndereco1(endereco1+" - "+bairro);
        cadastroClienteDataClass.setEndereco2(endereco2);
        cadastroClienteDataClass.setCidade(cidade);
        cadastroClienteDataClass.setEstado(estado);
        cadastroClienteDataClass.setEmail(email);
        cadastroClienteDataClass.setCep(cep);
        // The body is XML, so the request is posted with a text/xml content type.
        headers.put("Content-Type", "text/xml");
        maxiPagoNetworkRequester.httpMethod = "POST";
        maxiPagoNetworkRequester.endpoint = "";
        maxiPagoNetworkRequester.headers = headers;
        maxiPagoNetworkRequester.params = cadastroClienteDataClass.getAsXMLString();
        // The host is resolved when the request is built, not when the object is constructed.
        maxiPagoNetworkRequester.host = Security.INSTANCE.maxiPagoClientsProductionHost();
        // The argument order matters: the task reads index 0 as the requester and index 1 as the
        // callback.
        new CasdastroClienteRequest().execute(maxiPagoNetworkRequester, cadastroClienteCallBack);
    }

    public void setAuthHandler(JSLAuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    /**
     * Being a static class, it holds no reference to MaxPago and gets everything it needs through
     * execute's arguments.
     */
    public static class CasdastroClienteRequest extends AsyncTask<Object, Void, JSONArray> {


        CadastroClienteCallBack cadastroClienteCallBack;

        @Override
        protected JSONArray doInBackground(Object... objects) {
            MaxiPagoNetworkRequester networkRequester = (MaxiPagoNetworkRequester)objects[0];
            // The callback is stored in a field so that onPostExecute can reach it; AsyncTask
            // makes fields set in doInBackground visible there.
            cadastroClienteCallBack = (CadastroClienteCallBack) objects[1];


            return networkRequester.request();
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {

            try {
                // Success requires the first array element to hold an "api-response" object whose
                // errorCode is 0. A missing key or wrong type throws JSONException and is reported
                // as a failure instead.
                if(jsonArray.getJSONObject(0).getJSONObject("api-response").getInt("errorCode") != 0) {
                    cadastroClienteCallBack.onFailure();
                }else{
                    cadastroClienteCallBack.onSuccess(jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                cadastroClienteCallBack.onFailure();
            }
            super.onPostExecute(jsonArray);
        }
    }
}
