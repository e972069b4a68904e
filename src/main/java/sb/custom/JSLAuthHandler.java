/*
 * Logs a customer in against a remote service, copies the reply into local model tables, and wraps
 * the other account requests. Each request builds a JSONObject, usually starting with the
 * empresa_id of the first AppContext. It sends the text to JSLEntityLoader.invokeJSL under an
 * operation name, mostly after passing it through Criptografia.encriptografar, and reads "status"
 * and "info" from the reply DataNode. logout needs a prior successful login because it reads the
 * session key from the user field. The other account methods read the first stored Cliente, which
 * only login writes in this class.
 */
package sb.custom;

import android.location.Location;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sb.core.auth.AuthHandler;
import sb.core.auth.User;
import sb.core.auth.support.LocalSession;
import sb.core.data.DataNode;
import sb.core.foundation.SBApplication;
import sb.core.foundation.support.UIDGenerator;
import sb.core.online.criptografia.Criptografia;
import sb.model.AppContext;
import sb.model.Cartao;
import sb.model.Cliente;
import sb.model.EnderecoEntrega;
import sb.model.ListaCliente;
import sb.model.OpcaoResposta;
import sb.model.Pedido_cadastrado;
import sb.model.Pergunta;
import sb.model.Tutorial;

/**
 * Logged-in state lives only in the user field of this instance; the persisted copy is the Cliente
 * row and the AppContext logged flag.
 */
public class JSLAuthHandler implements AuthHandler {

	/**
	 * Holds the reply of the latest remote call made through this field; every such call
	 * overwrites it, and login reads all profile attributes from it.
	 */
	private DataNode dataNode;

    /**
     * Set by the account methods below; login uses its own local ctx instead, so this field is not
     * assigned there.
     */
    private AppContext ctx;

    private final String LOG = JSLAuthHandler.class.getSimpleName();

    /**
     * Null until login reaches its success branch, and set back to null by logout.
     */
    private User user;

	
	/**
	 * Hands the new instance to SBApplication.injectDependencies before any method is used.
	 */
	public JSLAuthHandler() {
		SBApplication.injectDependencies(this);
	}

	@Override
	public User getLoggedUser() {
		// Returns null before a successful login or after logout.
		return user;
	}

	@Override
	public void login(String login, String password, Map<String, Object> params) throws Exception {
        // Stored clients are removed before the inputs are checked, so even a login rejected for
        // empty fields leaves no previous Cliente behind.
        if(Cliente.list() != null){
            Cliente.deleteAll();
        }
		// params must not be null; a missing "location" entry simply yields null here.
		Location loc = (Location) params.get("location");
		// Both strings must be non-null, since isEmpty is called on them; if either is empty, no
		// request is sent.
		if(login.isEmpty() || password.isEmpty()){
			throw new Exception("Campos Vazios");
		} else{
			// AppContext.getFirst must return a record, because its company id and Firebase token
			// go into the request.
			AppContext ctx = AppContext.getFirst();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("empresa_id", ctx.getEmpresa_id());
			jsonObj.put("login", login);
			jsonObj.put("senha", password);
            // Without a location the keys are still sent, with empty strings, so the request
            // always carries both coordinates.
            if(loc == null){
                jsonObj.put("latitude", "");
                jsonObj.put("longitude", "");
            } else{
                jsonObj.put("latitude", loc.getLatitude());
                jsonObj.put("longitude", loc.getLongitude());
            }
            // Produces text such as the brand and model joined by a space, and for SDK_INT 30 the
            // "so" value is "Android SDK 30".
            jsonObj.put("aparelho", Build.BRAND + " " + Build.MODEL);
            jsonObj.put("so", "Android SDK " + Build.VERSION.SDK_INT);
            jsonObj.put("token", ctx.getFirebaseTokenAtual());
            jsonObj.put("versao", "1.0.11");

            // The whole JSON text is encrypted before it is sent under the "iniciar" operation;
            // the reply is kept in the dataNode field.
            dataNode = JSLEntityLoader.invokeJSL("iniciar", Criptografia.encriptografar(jsonObj.toString()));
            Log.d(LOG, "--- STATUS " + dataNode.getAttr("status").bool());
            // A false status skips all local writes and ends in the RuntimeException carrying the
            // reply's "info" text.
            if(dataNode.getAttr("status").bool()){
                new UIDGenerator();

                // Clears the table again so that the Cliente built below becomes the only row,
                // which Cliente.getFirst in the other methods relies on.
                Cliente.deleteAll();

                LocalSession session = new LocalSession();

                Cliente userLogado = new Cliente();

                // The reply's "chave" is kept in the session under "key"; logout sends it back as
                // "chave".
                session.put("key", dataNode.getAttr("chave").str());
                
                // The tenant id is only replaced when the reply carries one, and the context is
                // saved at once.
                if (dataNode.getAttr("tenantId") != null){
                    ctx.setTenantID(dataNode.getAttr("tenantId").str());
                    ctx.save();
                }

                Log.d(LOG, "--- CPF USUÁRIO " + dataNode.getAttr("cpf_usuario").str());

                userLogado.setNome(dataNode.getAttr("nome").str());
                // The client code is the same "chave" value, later sent by verificarUsuarioVenda
                // and verificarUsuarioClub.
                userLogado.setCodigo(dataNode.getAttr("chave").str());
                userLogado.setPermitirNotificacao(dataNode.getAttr("permiteNotificacao").bool());
                userLogado.setPermitirEmail(dataNode.getAttr("permiteEmail").bool());
                userLogado.setPermitirSMS(dataNode.getAttr("permiteSMS").bool());
                userLogado.setAceiteTermoDeUso(dataNode.getAttr("AceiteTermoDeUso").bool());
                userLogado.setTermoDeUso(dataNode.getAttr("termoDeUso").str());
                userLogado.setIsIndicacao(dataNode.getAttr("isIndicacao").bool());
                userLogado.setIdLojaMaxiPago(dataNode.getAttr("idLojaMaxiPago").str());
                userLogado.setIdTokenMaxiPago(dataNode.getAttr("idTokenMaxiPago").str());
                userLogado.setNome_fantasia(dataNode.getAttr("nome_fantasia").str());
                userLogado.setEmail(dataNode.getAttr("email").str());
                userLogado.setTelefone(dataNode.getAttr("telefone").str());
                userLogado.setCpf_cnpj(dataNode.getAttr("cpf_cnpj").str());
                // "cpf_usuario" is stored separately from "cpf_cnpj"; duplicarPedido sends this
                // value as both login and cpf.
                userLogado.setCpf_cliente(dataNode.getAttr("cpf_usuario").str());
                userLogado.setFoto_url(dataNode.getAttr("imagem").str());
                if(dataNode != null){
                    userLogado.setMaxiPagoId(dataNode.getAttr("idmaxipago").str());
                }

                // Saved before being placed in the session, so the stored row and the session
                // object describe the same login.
                userLogado.save();

                session.put("cliente", userLogado);

                List<String> listaClientes = new ArrayList<>();

                Log.d(LOG, "--- ListaCliente ANTES " + ListaCliente.list().size());

                // The ListaCliente table is emptied before the loop because salvarListaCliente
                // only appends rows.
                ListaCliente.deleteAll();

                Log.d(LOG, "--- ListaCliente DEPOIS " + ListaCliente.list().size());

                List<ListaCliente> listCliente = new ArrayList<>();
                listaClientes.clear();
                // Each nested "cliente" node is saved as one ListaCliente row; the collected list
                // is only local.
                for (DataNode dNodeCliente : dataNode.getAttr("cliente").getNestedNodes()){
                    listCliente.add(salvarListaCliente(dNodeCliente));
                }

                // Questions and their options are cleared together, so no stored option is left
                // pointing at a removed question.
                Pergunta.deleteAll();

                OpcaoResposta.deleteAll();

                for (DataNode dnodePergunta : dataNode.getAttr("pergunta").getNestedNodes()){
                    Pergunta pergunta = new Pergunta();
                    pergunta.setChave(dnodePergunta.getAttr("chave").str());
                    pergunta.setCodigo(dnodePergunta.getAttr("id").str());
                    pergunta.setObjetiva(dnodePergunta.getAttr("objetiva").bool());
                    pergunta.setPergunta(dnodePergunta.getAttr("pergunta").str());
                    pergunta.setTela(dnodePergunta.getAttr("tela").str());

                    for (DataNode dnodeOpcoes : dnodePergunta.getAttr("opcao").getNestedNodes()){
                        OpcaoResposta opcao = new OpcaoResposta();
                        // Options are linked by the question's codigo, taken from the reply's
                        // "id", not by its "chave"; the option text is the nested node's own
                        // value.
                        opcao.setPerguntaCodigo(pergunta.getCodigo());
                        opcao.setOpcao(dnodeOpcoes.getValue());

                        opcao.save();
                    }

                    // Each question is saved after all of its options.
                    pergunta.save();
                }

                // The user and the logged flag are set before the "troca" check, so they remain
                // set even when the SecurityException below is thrown.
                user = new User(login, session);

                ctx.setDistribuidor_isLogged(true);
                ctx.save();

                // Continues only when the "troca" text contains "null". Any other text becomes the
                // SecurityException message, and addresses, cards and tutorials are then left as
                // they were.
                if(dataNode.getAttr("troca").str().contains("null")){
                    carregarDadosAdicionaisUsuario(dataNode);
                    carregarVideoTutorial(dataNode);
                }else {
                    throw new SecurityException(dataNode.getAttr("troca").str());
                }

            } else{
                throw new RuntimeException(dataNode.getAttr("info").str());
            }
		}
	}

	@Override
	public void logout() throws Exception {
        JSONObject jsonObj = new JSONObject();
        // getLoggedUser returns null unless login succeeded, so this line needs a logged-in user.
        jsonObj.put("chave", getLoggedUser().getSession().get("key"));
        jsonObj.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        // The reply is stored but not examined; the logged flag is cleared and user nulled
        // whatever the service answers.
        dataNode = JSLEntityLoader.invokeJSL("finalizar", Criptografia.encriptografar(jsonObj.toString()));
        AppContext appCtx = AppContext.getFirst();
        appCtx.setDistribuidor_isLogged(false);
        appCtx.save();
        user = null;
	}
	/**
	 * Builds and sends the same request as the two-argument overload below.
	 */
	public void trocarSenha(String senhaAtual, String novaSenha, String confirmarNovaSenha) throws Exception {
        ctx = AppContext.getFirst();
        Cliente cliente = Cliente.getFirst();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("empresa_id", ctx.getEmpresa_id());
        // The login is the email of the stored Cliente, so Cliente.getFirst must return a row, as
        // it does after login.
        jsonObj.put("login", cliente.getEmail());
        jsonObj.put("senha", senhaAtual);
        jsonObj.put("novasenha", novaSenha);

        dataNode = JSLEntityLoader.invokeJSL("trocarsenha", Criptografia.encriptografar(jsonObj.toString()));

        // Success does nothing more locally; on failure the IllegalAccessException message is the
        // toString of the "info" node.
        if(dataNode.getAttr("status").bool()){

        } else{
            throw new IllegalAccessException(dataNode.getAttr("info").toString());
        }
    }

    public void trocarSenha(String senhaAtual, String novaSenha) throws Exception {
        ctx = AppContext.getFirst();
        Cliente cliente = Cliente.getFirst();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("empresa_id", ctx.getEmpresa_id());
        jsonObj.put("login", cliente.getEmail());
        jsonObj.put("senha", senhaAtual);
        jsonObj.put("novasenha", novaSenha);

        dataNode = JSLEntityLoader.invokeJSL("trocarsenha", Criptografia.encriptografar(jsonObj.toString()));

        if(dataNode.getAttr("status").bool()){

        } else{
            throw new IllegalAccessException(dataNode.getAttr("info").toString());
        }
    }

    /**
     * Needs only the company context, not a logged-in user; the given email is sent as login.
     */
    public void esqueceuSenha(String email) throws Exception {
        ctx = AppContext.getFirst();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("empresa_id", ctx.getEmpresa_id());
        jsonObj.put("login", email);
        dataNode = JSLEntityLoader.invokeJSL("esqueceusenha", Criptografia.encriptografar(jsonObj.toString()));

        if(dataNode.getAttr("status").bool()){

        } else{
            // Unlike trocarSenha, the message here is the "info" node's value.
            throw new IllegalAccessException(dataNode.getAttr("info").getValue());
        }
    }

    /**
     * The reply is returned without a status check, so the caller decides what a failed
     * verification means.
     */
    public DataNode verificarUsuarioVenda() throws Exception{
        Log.d(LOG, "--- VERIFICAR USUARIO");
        ctx = AppContext.getFirst();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("empresa_id", ctx.getEmpresa_id());
        jsonObj.put("chave", Cliente.getFirst().getCodigo());
        jsonObj.put("login", Cliente.getFirst().getEmail());

        return JSLEntityLoader.invokeJSL("verificarconta", Criptografia.encriptografar(jsonObj.toString()));
    }

    /**
     * Uses the same "verificarconta" operation but sends the client code as "conta" with "solucao"
     * set to "clube", instead of "chave" and "login".
     */
    public DataNode verificarUsuarioClub() throws Exception{
        ctx = AppContext.getFirst();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("empresa_id", ctx.getEmpresa_id());
        jsonObj.put("conta", Cliente.getFirst().getCodigo());
        jsonObj.put("solucao", "clube");

        return JSLEntityLoader.invokeJSL("verificarconta", Criptografia.encriptografar(jsonObj.toString()));
    }

    /**
     * The email is sent both as login and as email, together with the image as base64 text.
     */
    public void atualizarFoto(String base64) throws Exception {
        Log.d(LOG, "--- ATUALIZAR FOTO");
        ctx = AppContext.getFirst();
        Cliente cliente = Cliente.getFirst();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("empresa_id", ctx.getEmpresa_id());
        jsonObj.put("login", cliente.getEmail());
        jsonObj.put("email", cliente.getEmail());
        jsonObj.put("imagem", base64);

        // Sent without Criptografia. The reply is only logged: no status is checked and the stored
        // Cliente photo is not changed.
        dataNode = JSLEntityLoader.invokeJSL("uploadperfil", jsonObj.toString());
        Log.d(LOG, "--- dataNode " + dataNode);
    }

    /**
     * Sends the order code under "orcamento" through the "selfcamp" operation without encryption,
     * and returns the raw reply to the caller.
     */
    public DataNode duplicarPedido(Pedido_cadastrado pedido) throws Exception{
        ctx = AppContext.getFirst();
        Cliente cliente = Cliente.getFirst();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("empresa_id", ctx.getEmpresa_id());
        jsonObj.put("login", cliente.getCpf_cliente());
        jsonObj.put("orcamento", pedido.getCodigo_pedido());
        jsonObj.put("versao", "1.0.11");
        jsonObj.put("codigoCli", cliente.getCodigo());
        jsonObj.put("cpf", cliente.getCpf_cliente());

        // Payment condition, payment form and seller are sent as empty strings.
        jsonObj.put("codigoCond", "");
        jsonObj.put("formaPgto", "");
        jsonObj.put("codigoVend", "");
        jsonObj.put("tipoRetorno", 11);

        DataNode node = JSLEntityLoader.invokeJSL("selfcamp", jsonObj.toString());

        Log.d(LOG, "--- dataNode " + node);
        Log.d(LOG, "--- getNestedNodes " + node.getNestedNodes());
        Log.d(LOG, "--- getAttrs " + node.getAttrs());

        return node;
    }

    // SALVA UMA LOJA DA RESPOSTA (login e novo cliente)
    public static ListaCliente salvarListaCliente(DataNode dNodeCliente){
        // Static, so it needs no handler instance; each call saves one new row and returns it,
        // without clearing earlier rows.
        ListaCliente clientes = new ListaCliente();
        clientes.setCpf_cliente(dNodeCliente.getAttr("cpf_cnpj").getValue());
        clientes.setCodigo(dNodeCliente.getAttr("chave").getValue());
        clientes.setNome_fantasia(dNodeCliente.getAttr("nome_fantasia").getValue());
        clientes.setDescricao(dNodeCliente.getAttr("descricao").getValue());
        clientes.setRazao_social(dNodeCliente.getAttr("razao_social").str());
        clientes.setInscricao_estadual(dNodeCliente.getAttr("inscr").str());
        clientes.setCep(dNodeCliente.getAttr("cep").str());
        clientes.setEndereco(dNodeCliente.getAttr("endereco").str());
        clientes.setBairro(dNodeCliente.getAttr("bairro").str());
        clientes.setMunicipio(dNodeCliente.getAttr("municipio").str());
        // The reply's "estado" field is stored as the Uf.
        clientes.setUf(dNodeCliente.getAttr("estado").str());
        clientes.setVendedor_dag(dNodeCliente.getAttr("vendedor_dag").str());
        clientes.setVendedor_mrct(dNodeCliente.getAttr("vendedor_mrct").str());
        clientes.setSupervisor_dag(dNodeCliente.getAttr("supervisor_dag").str());
        clientes.setSupervisor_mrct(dNodeCliente.getAttr("supervisor_mrct").str());
        clientes.setGeraBi(dNodeCliente.getAttr("geraBI").bool());
        clientes.setUrlBi(dNodeCliente.getAttr("urlBI").str());
        clientes.setUserBi(dNodeCliente.getAttr("userBI").str());
        clientes.setSenhaBi(dNodeCliente.getAttr("senhaBI").str());
        clientes.setUrlBiManutencao(dNodeCliente.getAttr("urlBIManutencao").str());

        clientes.save();
        return clientes;
    }

    // SALVA TUTORIAIS
    private void carregarVideoTutorial(DataNode dataNode){
        // When "tutorial" is absent, stored tutorials are kept; when present, even with no
        // entries, the table is emptied first.
        if ((dataNode.getAttr("tutorial") != null)){
            Tutorial.deleteAll();
            List<DataNode> tutorialNodes = dataNode.getAttr("tutorial").getNestedNodes();
            for (DataNode tutorialNode : tutorialNodes){
                Tutorial tutorial = new Tutorial();
                tutorial.setTela(tutorialNode.getAttr("tela").str());
                // The reply's "imagem" is stored as the url and "subtitulo" as the description.
                tutorial.setUrl(tutorialNode.getAttr("imagem").str());
                tutorial.setTitulo(tutorialNode.getAttr("titulo").str());
                tutorial.setDescricao(tutorialNode.getAttr("subtitulo").str());
                tutorial.save();
            }
        }
    }

    // SALVA MEUS ENDERECOS E CARTOES
    private void carregarDadosAdicionaisUsuario(DataNode dataNode){
        // Same replace-on-presence rule as tutorials: only a present "endereco" attribute clears
        // and rewrites stored addresses.
        if ((dataNode.getAttr("endereco") != null)){
            EnderecoEntrega.deleteAll();
            List<DataNode> enderecoNode = dataNode.getAttr("endereco").getNestedNodes();
            for (DataNode enderecoDataNode : enderecoNode){
                EnderecoEntrega end = new EnderecoEntrega();
                // The address id is read as an integer, while all other address fields stay text.
                end.setCodigo(enderecoDataNode.getAttr("idEndereco").intg());
                end.setCep(enderecoDataNode.getAttr("cep").str());
                end.setLogradouro(enderecoDataNode.getAttr("logradouro").str());
                end.setComplemento(enderecoDataNode.getAttr("complemento").str());
                end.setBairro(enderecoDataNode.getAttr("bairro").str());
                end.setCidade(enderecoDataNode.getAttr("cidade").str());
                end.setEstado(enderecoDataNode.getAttr("estado").str());
                end.setNumero(enderecoDataNode.getAttr("numero").str());

                end.save();
            }
        }

        // Cards follow the same rule: only a present "cartao" attribute clears and rewrites stored
        // cards.
        if ((dataNode.getAttr("cartao") != null)){
            Cartao.deleteAll();
            List<DataNode> cartaoNode = dataNode.getAttr("cartao").getNestedNodes();
            for (DataNode cartaoDataNode : cartaoNode){
                Cartao card = new Cartao();
                card.setBandeira(cartaoDataNode.getAttr("bandeira").str());
                card.setNumero(cartaoDataNode.getAttr("cartao").str());
                card.setToken(cartaoDataNode.getAttr("token").str());
                // Expiry, holder and cvv are optional in the reply; when absent, the setter is not
                // called and the Cartao keeps whatever it holds by default.
                if (cartaoDataNode.getAttr("anoVenc") != null) {
                    card.setAnoVenc(cartaoDataNode.getAttr("anoVenc").str());
                }
                if (cartaoDataNode.getAttr("mesVenc") != null) {
                    card.setMesVenc(cartaoDataNode.getAttr("mesVenc").str());
                }
                if (cartaoDataNode.getAttr("portador") != null) {
                    card.setNomePortador(cartaoDataNode.getAttr("portador").str());
                }
                if (cartaoDataNode.getAttr("cvv") != null) {
                    card.setCvv(cartaoDataNode.getAttr("cvv").str());
                }

                // Each card stores the "chave" and "login" from its own node, not those of the
                // logged-in client.
                card.setChaveCliente(cartaoDataNode.getAttr("chave").str());
                card.setLoginCliente(cartaoDataNode.getAttr("login").str());

                card.save();
            }
        }
    } 
}
