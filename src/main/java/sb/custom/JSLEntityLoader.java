/*
 * Fetches remote data for many local entity types, turns the JSON replies into SBBean records and
 * clears the matching local tables before those records are saved. loadEntities walks the classes
 * keyed in the filter map and sends each one to a private loader. Each loader builds a JSON
 * request, posts it through invokeJSL and maps the returned DataNode tree onto model objects.
 * beforeSaveEntities deletes the rows that a save of those results will replace, so its deletions
 * per class mirror the bean types each loader returns. The loaders read the logged user through
 * authHandler and the current order through carrinhoCompras, so both must be set before a load.
 * invokeJSL and verificarPedido are static and can be called without an instance.
 */
package sb.custom;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.bumptech.glide.load.model.LazyHeaders;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import sb.business.pedido.CarrinhoCompras;
import sb.core.auth.AuthHandler;
import sb.core.bean.AbstractEntityLoader;
import sb.core.bean.SBBean;
import sb.core.data.DataNode;
import sb.core.data.support.JsonDataNodeParser;
import sb.core.foundation.SBApplication;
import sb.enums.EventDescription;
import sb.model.AppContext;
import sb.model.Campanha;
import sb.model.CampanhaAtivada;
import sb.model.CategoriaOferta;
import sb.model.Cliente;
import sb.model.Cliente_financeiro;
import sb.model.CondicaoPagamento;
import sb.model.FormaPagamento;
import sb.model.Grupo;
import sb.model.Item_pedido_cadastrado;
import sb.model.Notificacao;
import sb.model.Parcelas;
import sb.model.Pedido_cadastrado;
import sb.model.Preco_escalonado;
import sb.model.Produto;
import sb.model.Publicacao;
import sb.model.QuemSomos;
import sb.model.Situacao_pedido;
import sb.model.SubGrupo;
import sb.model.TabelaPreco;
import sb.model.Titulo;
import sb.utils.Security;

public class JSLEntityLoader extends AbstractEntityLoader {

    /**
     * Log tag for the Log.d calls below, taken from the simple class name.
     */
    private final String LOG = JSLEntityLoader.class.getSimpleName();

    /**
     * Source of the logged-in user. Most loaders cast the session entry "cliente" to Cliente and
     * call getLoggedUser() with no null check, so they need a logged user. loadPublicacao,
     * loadGrupo, loadSubGrupo, loadProduto and loadProdutoPravoce check for null and send
     * restricted or empty keys instead.
     */
    private AuthHandler authHandler;

    /**
     * Current shopping cart. loadCampanhaAtivada reads the order number, the payment codes and the
     * customer from it, and atualizarCampanhasAtivadas writes the budget number returned by the
     * server back into its order.
     */
    private CarrinhoCompras carrinhoCompras;

    public JSLEntityLoader() {
        super();
    }

    @Override
    public List<SBBean> loadEntities(Class<? extends SBBean>[] entityClasses, Integer limit, Integer offset,
                                     Bundle args, Map<Class, Map<String, FilterTerm>> filters) throws Exception {

        // Called first, before any loader reads authHandler or carrinhoCompras.
        SBApplication.injectDependencies(this);

        List<SBBean> beanList = new ArrayList<>();
        // A null limit means no limit, while zero or a negative limit skips every request and
        // returns an empty list. The classes handled come from the keys of filters, not from
        // entityClasses, with one loader per class. Results are appended in the map's iteration
        // order, and a class with no branch here adds nothing.
        if (limit == null || limit > 0) {
            for (Class beanClass : filters.keySet()) {
                if (beanClass == Publicacao.class) {
                    beanList.addAll(loadPublicacao(limit, offset, filters.get(beanClass)));
                } else if (beanClass == CondicaoPagamento.class) {
                    beanList.addAll(loadConficaoPagamento(limit, offset, filters.get(beanClass)));
                } else if (beanClass == FormaPagamento.class) {
                    beanList.addAll(loadFormaPagamento(limit, offset, filters.get(beanClass)));
                } else if (beanClass == Cliente_financeiro.class) {
                    beanList.addAll(loadClienteFinanceiro(limit, offset, filters.get(beanClass)));
                } else if (beanClass == Titulo.class) {
                    beanList.addAll(loadTitulo(limit, offset, filters.get(beanClass)));
                } else if (beanClass == Campanha.class) {
                    beanList.addAll(loadCampanha(limit, offset, filters.get(beanClass)));
                } else if (beanClass == Grupo.class) {
                    beanList.addAll(loadGrupo(limit, offset, filters.get(beanClass)));
                } else if (beanClass == SubGrupo.class) {
                    beanList.addAll(loadSubGrupo(limit, offset, filters.get(beanClass)));
                }  else if (beanClass == Pedido_cadastrado.class) {
                    beanList.addAll(loadPedidoCadastrado(limit, offset, filters.get(beanClass)));
                } else if (beanClass == Produto.class) {
                    beanList.addAll(loadProduto(limit, offset, filters.get(beanClass)));

                    // After a "pravoce" product load, an AFTER_LOAD_PRODUTOFAVORITO event is
                    // dispatched with no payload. The "tipo" term is read here without a null
                    // check, so the Produto filter map must hold it.
                    if(filters.get(beanClass).get("tipo").getValue().toString().equals("pravoce")) {
                        SBApplication.dispatchEvent(() -> EventDescription.AFTER_LOAD_PRODUTOFAVORITO, null, (Object) null);

                    }
                } else if (beanClass == CategoriaOferta.class) {
                    beanList.addAll(loadCategoriaOferta(limit, offset, filters.get(beanClass)));
                } else if (beanClass == CampanhaAtivada.class) {
                    Log.d(LOG, "--- POPULA CAMPANHA");
                    // This is the only loader that receives args, because it takes the group and
                    // the search text from the Bundle.
                    beanList.addAll(loadCampanhaAtivada(limit, offset, args, filters.get(beanClass)));
                } else if (beanClass == QuemSomos.class) {
                    beanList.addAll(loadQuemSomos(limit, offset, filters.get(beanClass)));
                }
            }
        }
        return beanList;
    }

    /**
     * Deletes the local rows for each class keyed in filters, so the beans from loadEntities
     * replace them and do not pile up beside them. The cases mirror what the loaders return, so a
     * class whose loader yields several bean types clears each of those tables.
     */
    @Override
    public void beforeSaveEntities(Class<? extends SBBean>[] entityClasses, Integer limit, Integer offset, Map<Class, Map<String, FilterTerm>> filters) {
        Log.d(LOG, "--- BEFORE SAVE ENTITIES");
        for (Class beanClass : filters.keySet()) {
            if (beanClass == Publicacao.class) {
                // Only the Publicacao rows of the requested tipo are removed, so lists of other
                // tipos survive. For the "notificacao" tipo every Notificacao row goes too,
                // because loadPublicacao returns a Notificacao beside each Publicacao of that
                // tipo.
                Publicacao.deleteBatch("tipo = ?", filters.get(beanClass).get("tipo").getValue());
                if(filters.get(beanClass).get("tipo").getValue().equals("notificacao")) {
                    Notificacao.deleteAll();
                }
            } else if (beanClass == CondicaoPagamento.class) {
                CondicaoPagamento.deleteAll();
            } else if (beanClass == FormaPagamento.class) {
                FormaPagamento.deleteAll();
            } else if (beanClass == Cliente_financeiro.class) {
                // These tables are cleared together because loadClienteFinanceiro fetches all
                // these sections in one request and returns beans of each type.
                Cliente_financeiro.deleteAll();
                Grupo.deleteAll();
                SubGrupo.deleteAll();
                CategoriaOferta.deleteAll();
                CondicaoPagamento.deleteAll();
                FormaPagamento.deleteAll();
                Parcelas.deleteAll();
            } else if (beanClass == Titulo.class) {
                Titulo.deleteAll();
            } else if (beanClass == CategoriaOferta.class) {
                CategoriaOferta.deleteAll();
            } else if (beanClass == Campanha.class) {
                Campanha.deleteAll();
            } else if (beanClass == Grupo.class) {
                Grupo.deleteAll();
            } else if (beanClass == SubGrupo.class) {
                SubGrupo.deleteAll();
            }
            else if (beanClass == Pedido_cadastrado.class) {
                // A Pedido_cadastrado load returns orders, their items and one status row per
                // order, so the three tables are emptied together.
                Pedido_cadastrado.deleteAll();
                Item_pedido_cadastrado.deleteAll();
                Situacao_pedido.deleteAll();
            }
            else if (beanClass == Produto.class) {
                // The Produto rows for a tipo are cleared only when offset is 0, so later pages
                // append to the first page's rows. A null offset is treated as 0, as in
                // loadProduto.
                if(offset == null || offset == 0) {
                    // These three deletions match the tipo that loadProduto and loadProdutoPravoce
                    // stamp on every product, price table and price tier they build.
                    Produto.deleteBatch("tipo = ?", filters.get(beanClass).get("tipo").getValue());
                    TabelaPreco.deleteBatch("tipo = ?", filters.get(beanClass).get("tipo").getValue());
                    Preco_escalonado.deleteBatch("tipo = ?", filters.get(beanClass).get("tipo").getValue());

                    // In SQL, and binds tighter than or. This line therefore removes suggestion
                    // rows (tipo "sugestao") whose tipoSugestao equals the requested tipo, plus
                    // suggestion rows with no tipoSugestao. Those are the rows
                    // carregarSugetaoProduto builds for products of this tipo.
                    Produto.deleteBatch("tipo = ? and tipoSugestao = ? or tipo = ? and tipoSugestao is null", (Object) "sugestao", filters.get(beanClass).get("tipo").getValue(), "sugestao");
                    TabelaPreco.deleteBatch("tipo = ? and tipoSugestao = ? or tipo = ? and tipoSugestao is null", (Object) "sugestao", filters.get(beanClass).get("tipo").getValue(), "sugestao");
                    Preco_escalonado.deleteBatch("tipo = ? and tipoSugestao = ? or tipo = ? and tipoSugestao is null", "sugestao", filters.get(beanClass).get("tipo").getValue(), "sugestao");

                }
            } else if (beanClass == CampanhaAtivada.class) {
                Log.d(LOG, "--- APAGA CAMPANHA");
                // Campaign lists are replaced wholesale; mudarLista also starts with this
                // deletion.
                CampanhaAtivada.deleteAll();

            } else if (beanClass == QuemSomos.class) {
                QuemSomos.deleteAll();
            }
        }
    }

    /**
     * Posts the tipo as tag and the company id to the "noticiasapp" service. It then reads the
     * list stored under the tipo's name inside the reply's "response" node. Without a logged user
     * it asks only for "promocao" content. With one, it identifies the customer by the cpf and
     * e-mail of the first locally stored Cliente, not the session one.
     */
    private List<SBBean> loadPublicacao(Integer limit, Integer offset, Map<String, FilterTerm> filterMap) throws Exception {
        Log.d(LOG, "--- LOAD PUBLICAÇÃO");
        Map<String, Object> content = new HashMap<>();
        AppContext ctx = AppContext.getFirst();
        List<SBBean> beanList = new ArrayList<>();
        content.put("tag", filterMap.get("tipo").getValue());

        content.put("empresa", ctx.getEmpresa_id());

        if (authHandler.getLoggedUser() == null) {
            content.put("restricao", "promocao");
        } else {
            content.put("cpf", Cliente.getFirst().getCpf_cliente());
            content.put("email", Cliente.getFirst().getEmail());
        }

        DataNode result = invokeJSL("noticiasapp", new JSONObject(content).toString()).getAttr("response");

        // The reply groups its items under a key equal to the requested tipo. For example, tipo
        // "notificacao" reads response.notificacao.
        for (DataNode dnode : result.getAttr(filterMap.get("tipo").getValue().toString()).getNestedNodes()) {
            Publicacao publicacao = new Publicacao();

            // For notifications, each node yields two beans from the same data: a Notificacao and
            // the Publicacao built below.
            if(filterMap.get("tipo").getValue().toString().equals("notificacao")) {
                Notificacao notificacao = new Notificacao();
                notificacao.setStoryboard(dnode.getAttr("storyboard").str());
                notificacao.setClickAction(dnode.getAttr("click_action").str());
                notificacao.setIdNotification(dnode.getAttr("id").intg());
                // clienteID is optional; when it is absent the customer id stays unset.
                if(dnode.getAttr("clienteID") != null) {
                    notificacao.setIdCliente(dnode.getAttr("clienteID").str());
                }
                // An empty codigo_oferta leaves both offer fields unset, and grupo_oferta is only
                // read when a code is present.
                if(!dnode.getAttr("codigo_oferta").str().equals("")) {
                    notificacao.setOferta_codigo(dnode.getAttr("codigo_oferta").str());
                    notificacao.setGrupoOferta(dnode.getAttr("grupo_oferta").str());
                }

                // Product codes are joined with commas and no trailing comma, so ["10","20","30"]
                // gives "10,20,30". With no products the field is left unset.
                if(dnode.getAttr("produtos").getNestedNodes().size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (DataNode prod : dnode.getAttr("produtos").getNestedNodes()) {
                        if(sb.length() == 0) {
                            sb.append(prod.str());
                        }else {
                            sb.append(",");
                            sb.append(prod.str());
                        }
                    }
                    notificacao.setProdutos(sb.toString());
                }

                beanList.add(notificacao);
            }

            // The id is read here as a string, while the Notificacao above reads the same
            // attribute as an integer.
            publicacao.setId(dnode.getAttr("id").str());
            publicacao.setTitulo(dnode.getAttr("titulo").str());
            publicacao.setSubtitulo(dnode.getAttr("subtitulo").str());
            publicacao.setConteudo(dnode.getAttr("informacao").str());
            publicacao.setUrlImagem(dnode.getAttr("imagem").str());
            publicacao.setGaleria(dnode.getAttr("galeria").str());
            publicacao.setData_inicial(dnode.getAttr("data_inicial").str());
            publicacao.setData_final(dnode.getAttr("data_final").str());
            publicacao.setNaoLida(dnode.getAttr("naolida").bool());
            // Stamped with the requested tipo so that beforeSaveEntities can delete this tipo's
            // rows by "tipo = ?".
            publicacao.setTipo(filterMap.get("tipo").getValue().toString());
            publicacao.setUrlVideo(dnode.getAttr("url_video").str());
            publicacao.setExibirVideo(dnode.getAttr("exibir_video").bool());
            beanList.add(publicacao);
        }
        return beanList;
    }

    /**
     * Posts the company id to "quemsomosapp" and returns one QuemSomos holding the raw "quemsomos"
     * HTML and the "url" value. The request carries no customer data, so it works without a login.
     */
    private List<SBBean> loadQuemSomos(Integer limit, Integer offset, Map<String, FilterTerm> filterMap) throws Exception {
        List<SBBean> beanList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        AppContext ctx = AppContext.getFirst();

        jsonObject.put("empresa_id", ctx.getEmpresa_id());
        jsonObject.put("tag", "empresa");
        jsonObject.put("versao", "1.0.11");

        DataNode result = invokeJSL("quemsomosapp", jsonObject.toString());

        QuemSomos quemSomos = new QuemSomos();
        quemSomos.setHtml(result.getAttr("quemsomos").getValue());
        quemSomos.setUrl(result.getAttr("url").getValue());
        beanList.add(quemSomos);
        return beanList;
    }

    /**
     * Asks the "buscar" service for the session customer's "condicaopagamento" section. It needs a
     * logged user, since getLoggedUser() is dereferenced directly.
     */
    private List<SBBean> loadConficaoPagamento(Integer limit, Integer offset, Map<String, FilterTerm> filterMap) throws Exception {
        List<SBBean> beanList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();

        Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
        jsonObject.put("chave", cliente.getCodigo());
        jsonObject.put("cpf", cliente.getCpf_cliente());
        jsonObject.put("tag", "condicaopagamento");
        jsonObject.put("versao", "1.0.11");
        jsonObject.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        JSONArray jsonArray = new JSONArray();
        // "buscar" takes a JSON array of request objects. Each loader sends a one-element array
        // and reads the first nested node of the reply.
        jsonArray.put(jsonObject);

        DataNode result = invokeJSL("buscar", jsonArray.toString());

        // Each entry maps to one CondicaoPagamento, and an empty section gives an empty list.
        for (DataNode dnode : result.getNestedNodes().get(0).getAttr("condicaopagamento").getNestedNodes()) {
            CondicaoPagamento condicaoPagamento = new CondicaoPagamento();
            condicaoPagamento.setCodigo(dnode.getAttr("codigo").str());
            condicaoPagamento.setDescricao(dnode.getAttr("descricao").str());
            condicaoPagamento.setForma(dnode.getAttr("forma").str());
            condicaoPagamento.setPercentual_acrescimo_desconto(dnode.getAttr("percentual_acrescimo_desconto").str());
            beanList.add(condicaoPagamento);
        }

        return beanList;
    }

    /**
     * Uses the same request shape as loadConficaoPagamento, with tag "formapagamento"; only codigo
     * and descricao are kept.
     */
    private List<SBBean> loadFormaPagamento(Integer limit, Integer offset, Map<String, FilterTerm> filterMap) throws Exception {
        List<SBBean> beanList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();

        Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
        jsonObject.put("chave", cliente.getCodigo());
        jsonObject.put("cpf", cliente.getCpf_cliente());
        jsonObject.put("tag", "formapagamento");
        jsonObject.put("versao", "1.0.11");
        jsonObject.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);

        DataNode result = invokeJSL("buscar", jsonArray.toString());

        for (DataNode dnode : result.getNestedNodes().get(0).getAttr("formapagamento").getNestedNodes()) {
            FormaPagamento formaPagamento = new FormaPagamento();
            formaPagamento.setCodigo(dnode.getAttr("codigo").str());
            formaPagamento.setDescricao(dnode.getAttr("descricao").str());
            beanList.add(formaPagamento);
        }

        return beanList;
    }

    /**
     * Fetches seven sections in one "buscar" call by naming them all in the tag, then maps each
     * section to its own bean type. beforeSaveEntities clears every one of those tables for this
     * class.
     */
    private List<SBBean> loadClienteFinanceiro(Integer limit, Integer offset, Map<String, FilterTerm> filterMap) throws Exception {
        List<SBBean> beanList = new ArrayList<>();

        JSONObject jsonObject = new JSONObject();

        Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");

        jsonObject.put("chave", cliente.getCodigo());
        jsonObject.put("cpf", cliente.getCpf_cliente());
        jsonObject.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        jsonObject.put("versao", "1.0.11");
        // The section names go in one comma-separated tag string, and the reply holds one
        // attribute per section.
        jsonObject.put("tag","cliente, condicaopagamento, grupo, formapagamento, subgrupo, parcelacartao, ofertagrupo");

        JSONObject subgrupocodigo = new JSONObject();
        JSONObject subgrupo = new JSONObject();
        JSONArray array = new JSONArray();
        JSONArray jsonArray = new JSONArray();
        // The subgrupo filter is sent with an empty codigo_grupo, the same filter that
        // loadSubGrupo and loadCategoriaOferta send.
        subgrupocodigo.put("codigo_grupo", "");
        subgrupo.put("subgrupo", subgrupocodigo);
        array.put(subgrupo);
        jsonObject.put("filtro", array);
        jsonArray.put(jsonObject);

        DataNode result = invokeJSL("buscar", jsonArray.toString());

        for (DataNode dnode : result.getNestedNodes().get(0).getAttr("cliente").getNestedNodes()) {
            Cliente_financeiro cliente_financeiro = new Cliente_financeiro();
            // The financial row is keyed by the session customer's code, not by a value from the
            // reply.
            cliente_financeiro.setCodigo(cliente.getCodigo());
            cliente_financeiro.setLimite_credito(dnode.getAttr("limite_credito").real());
            cliente_financeiro.setPercentual_tolerancia_saldo_credito(dnode.getAttr("percentual_tolerancia_saldo_credito").real());
            cliente_financeiro.setSituacao_cliente(dnode.getAttr("situacao_cliente").str());
            cliente_financeiro.setSaldo_limite_credito(dnode.getAttr("saldo_limite_credito").real());
            beanList.add(cliente_financeiro);
        }

        for (DataNode dnode : result.getNestedNodes().get(0).getAttr("formapagamento").getNestedNodes()) {
            FormaPagamento formaPagamento = new FormaPagamento();
            formaPagamento.setCodigo(dnode.getAttr("codigo").str());
            formaPagamento.setDescricao(dnode.getAttr("descricao").str());
            beanList.add(formaPagamento);
        }

        for (DataNode dnode : result.getNestedNodes().get(0).getAttr("parcelacartao").getNestedNodes()) {
            Parcelas parcelas = new Parcelas();
            parcelas.setParcela(dnode.getAttr("parcela").str());
            parcelas.setNumeroParcelas(dnode.getAttr("numero_parcela").intg());
            parcelas.setPercentual(dnode.getAttr("percentual").real());
            parcelas.setForma(dnode.getAttr("forma").str());
            beanList.add(parcelas);
        }

        for (DataNode dnode : result.getNestedNodes().get(0).getAttr("condicaopagamento").getNestedNodes()) {
            CondicaoPagamento condicaoPagamento = new CondicaoPagamento();
            condicaoPagamento.setCodigo(dnode.getAttr("codigo").str());
            condicaoPagamento.setDescricao(dnode.getAttr("descricao").str());
            condicaoPagamento.setForma(dnode.getAttr("forma").str());
            condicaoPagamento.setPercentual_acrescimo_desconto(dnode.getAttr("percentual_acrescimo_desconto").str());
            beanList.add(condicaoPagamento);
        }
        for (DataNode dnode : result.getNestedNodes().get(0).getAttr("grupo").getNestedNodes()) {
            Grupo grupo = new Grupo();
            grupo.setCodigo(dnode.getAttr("codigo").str());
            grupo.setDescricao(dnode.getAttr("descricao").str());
            grupo.setImagemUrl(dnode.getAttr("imagem_grupo").str());
            grupo.setImagemGrupoMedium(dnode.getAttr("imagem_grupo_medium").str());

            beanList.add(grupo);
        }

        // The reply key is "ofertaGrupo" while the tag asks for "ofertagrupo"; loadCategoriaOferta
        // reads the same key.
        for (DataNode dnode : result.getNestedNodes().get(0).getAttr("ofertaGrupo").getNestedNodes()) {
            CategoriaOferta categoriaOferta = new CategoriaOferta();
            categoriaOferta.setCodigo(dnode.getAttr("grupo").str());
            categoriaOferta.setDescricao(dnode.getAttr("descricao").str());
            categoriaOferta.setImagemUrl(dnode.getAttr("imagemURL").str());
            beanList.add(categoriaOferta);
        }

        for (DataNode dnode : result.getNestedNodes().get(0).getAttr("subgrupo").getNestedNodes()) {
            SubGrupo subGrupo = new SubGrupo();
            subGrupo.setCodigo(dnode.getAttr("codigo").str());
            subGrupo.setDescricao(dnode.getAttr("descricao").str());
            subGrupo.setImagemUrl(dnode.getAttr("imagem_grupo").str());
            subGrupo.setGrupo_codigo(dnode.getAttr("grupo").str());
            subGrupo.setImagemGrupoMedium(dnode.getAttr("imagem_grupo_medium").str());
            beanList.add(subGrupo);
        }

        return beanList;
    }


    /**
     * Fetches only the offer-group section and maps grupo, descricao and imagemURL into
     * CategoriaOferta. The request carries the same empty subgrupo filter as
     * loadClienteFinanceiro.
     */
    private List<SBBean> loadCategoriaOferta(Integer limit, Integer offset, Map<String, FilterTerm> filterMap) throws Exception {
        List<SBBean> beanList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();

        Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
        jsonObject.put("chave", cliente.getCodigo());
        jsonObject.put("cpf", cliente.getCpf_cliente());
        jsonObject.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        jsonObject.put("tag", "ofertagrupo");
        jsonObject.put("versao", "1.0.11");

        JSONObject subgrupocodigo = new JSONObject();
        JSONObject subgrupo = new JSONObject();
        JSONArray array = new JSONArray();
        JSONArray jsonArray = new JSONArray();
        subgrupocodigo.put("codigo_grupo", "");
        subgrupo.put("subgrupo", subgrupocodigo);
        array.put(subgrupo);
        jsonObject.put("filtro", array);
        jsonArray.put(jsonObject);

        DataNode result = invokeJSL("buscar", jsonArray.toString());

        for (DataNode dnode : result.getNestedNodes().get(0).getAttr("ofertaGrupo").getNestedNodes()) {
            CategoriaOferta categoriaOferta = new CategoriaOferta();
            categoriaOferta.setCodigo(dnode.getAttr("grupo").str());
            categoriaOferta.setDescricao(dnode.getAttr("descricao").str());
            categoriaOferta.setImagemUrl(dnode.getAttr("imagemURL").str());
            beanList.add(categoriaOferta);
        }

        return beanList;
    }

    /**
     * Loads the session customer's "titulo" section. Every Titulo gets the customer's code, so its
     * rows can be tied back to that customer. Amounts and day counts are kept as the strings the
     * server sent.
     */
    private List<SBBean> loadTitulo(Integer limit, Integer offset, Map<String, FilterTerm> filterMap) throws Exception {
        List<SBBean> beanList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();

        Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
        jsonObject.put("chave", cliente.getCodigo());
        jsonObject.put("cpf", cliente.getCpf_cliente());
        jsonObject.put("tag", "titulo");
        jsonObject.put("versao", "1.0.11");
        jsonObject.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);

        DataNode result = invokeJSL("buscar", jsonArray.toString());

        for (DataNode dnode : result.getNestedNodes().get(0).getAttr("titulo").getNestedNodes()) {
            Titulo titulo = new Titulo();
            titulo.setCliente_codigo(cliente.getCodigo());
            titulo.setCodigo_titulo(dnode.getAttr("codigo_titulo").str());
            titulo.setNumero_titulo(dnode.getAttr("numero_titulo").str());
            titulo.setDescricao_forma_pagamento(dnode.getAttr("descricao_forma_pagamento").str());
            titulo.setData_vencimento(dnode.getAttr("data_vencimento").str());
            titulo.setValor_saldo_titulo(dnode.getAttr("valor_saldo_titulo").str());
            titulo.setValor_titulo(dnode.getAttr("valor_titulo").str());
            titulo.setQuantidade_dias_atraso(dnode.getAttr("quantidade_dias_atraso").str());
            titulo.setParcela(dnode.getAttr("parcela_titulo").str());
            titulo.setCodigo_boleto(dnode.getAttr("codigo_boleto").str());
            beanList.add(titulo);
        }

        return beanList;
    }

    /**
     * Posts to "selfcamp" with tipoRetorno 1 for the session customer and maps each returned node
     * to a Campanha. It needs a logged user.
     */
    private List<SBBean> loadCampanha(Integer limit, Integer offset, Map<String, FilterTerm> filterMap) throws Exception {


        List<SBBean> beanList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();

        Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
        Log.d(LOG, "--- LOAD CAMPANHA");
        jsonObject.put("tipoRetorno", 1);


        // The orcamento sent depends on the filters: the "pedido_cadastrado.codigo" value when
        // present, else "0" when "campanha.lista" is present, else an empty string. For example,
        // filters holding only campanha.lista send "0".
        if (filterMap.containsKey("pedido_cadastrado.codigo")) {
            jsonObject.put("orcamento", filterMap.get("pedido_cadastrado.codigo").getValue());
        } else if(filterMap.containsKey("campanha.lista")) {
            jsonObject.put("orcamento", "0");
        }else {
            jsonObject.put("orcamento", "");
        }

        jsonObject.put("codigoCli", cliente.getCodigo());
        jsonObject.put("codigoVend", "");
        jsonObject.put("codigoCond", "");
        jsonObject.put("formaPgto", "");
        jsonObject.put("empresa_id", AppContext.getFirst().getEmpresa_id());

        DataNode result = invokeJSL("selfcamp", jsonObject.toString());
        // If the first node has no attributes, there are no campaigns and the result is an empty
        // list. The reply must still hold at least one node, since get(0) is read first.
        if (result.getNestedNodes().get(0).getAttrs().size() == 0) {
            return beanList;
        }
        for (DataNode dnode : result.getNestedNodes()) {
            Campanha campanha = new Campanha();
            if (filterMap.size() == 0) {
                campanha.setOrcamento(dnode.getAttr("orcamento").str());
            }
            campanha.setImagem_url(dnode.getAttr("url").str());
            campanha.setTipoCampanha(dnode.getAttr("tipoCampanha").str());
            campanha.setMinimoVenda(dnode.getAttr("minimoVenda").str());
            campanha.setTotalBoni(dnode.getAttr("totalBoni").str());
            campanha.setCodigoCli(dnode.getAttr("codigoCli").str());
            campanha.setOrcamento(dnode.getAttr("orcamento").str());
            campanha.setQuantLimite(dnode.getAttr("quantLimite").str());
            campanha.setCodProdBon(dnode.getAttr("codProdBon").str());
            campanha.setDescricaoProd(dnode.getAttr("descricaoProd").str());
            campanha.setCodigoBon(dnode.getAttr("codigoBon").str());
            campanha.setDescricao(dnode.getAttr("descricao").str());
            campanha.setQuantAtivada(dnode.getAttr("quantAtivada").str());
            campanha.setQuantidadeSelecionada(dnode.getAttr("quantSelecionada").str());
            campanha.setDataInicio(dnode.getAttr("dataInicio").str());
            campanha.setDataFinal(dnode.getAttr("dataFinal").str());
            // quantSelecionada is stored twice: as the selected quantity and as the server
            // quantity.
            campanha.setQuantidadeServidor(dnode.getAttr("quantSelecionada").str());
            campanha.setQuantEssencial(dnode.getAttr("quantEssencial").str());

            StringBuilder stringBuffer = new StringBuilder();
            // descricaoItem becomes "code description," for each object whose tipo is not
            // BONIFICACAO, all concatenated; items (A1, x) and (B2, y) give "A1 x,B2 y,". If every
            // object is BONIFICACAO the setter is never reached. With no objects it is set to an
            // empty string.
            if (dnode.getAttr("objetos").getNestedNodes().size() > 0) {
                for (DataNode itens : dnode.getAttr("objetos").getNestedNodes()) {
                    if (!itens.getAttr("tipo").str().equals("BONIFICACAO")) {
                        stringBuffer.append(itens.getAttr("codigoProd").str().concat(" "));
                        stringBuffer.append(itens.getAttr("descricao").str().concat(","));
                        campanha.setDescricaoItem(stringBuffer.toString());
                    }

                }
            } else {
                campanha.setDescricaoItem(stringBuffer.toString());
            }


            beanList.add(campanha);
        }

        return beanList;
    }

    /**
     * Posts to "selfcamp" with tipoRetorno 4 for the order in carrinhoCompras and returns the
     * activated campaigns without saving them. It needs both a logged user and a cart whose order
     * and customer are set.
     */
    private List<SBBean> loadCampanhaAtivada(Integer limit, Integer offset, Bundle args, Map<String, FilterTerm> filterMap) throws Exception {

        JSONObject jsonObject = new JSONObject();

        Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");

        jsonObject.put("tipoRetorno", 4);
        // The order is identified by num_orcamento once the server has assigned one, otherwise by
        // pre_orcamento. atualizarCampanhasAtivadas stores the server's number into the order
        // after this call.
        if (carrinhoCompras.getPedido().getNum_orcamento() == null) {
            jsonObject.put("orcamento", carrinhoCompras.getPedido().getPre_orcamento());
        } else {
            jsonObject.put("orcamento", carrinhoCompras.getPedido().getNum_orcamento());

        }
        jsonObject.put("codigoCli", carrinhoCompras.getCliente().getCodigo());
        jsonObject.put("codigoVend", "");
        jsonObject.put("cpf", cliente.getCpf_cliente());
        jsonObject.put("codigoCond", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());
        jsonObject.put("formaPgto", carrinhoCompras.getPedido().getFormaPagamento_codigo());
        jsonObject.put("versao", "1.0.11");
        jsonObject.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        jsonObject.put("grupo", args.getString("grupo"));
        // A search text from "pesquisar" is sent only when args hold a "grupo" key whose value is
        // the empty string.
        if (args.containsKey("grupo") && Objects.equals(args.getString("grupo"), "")) {
            jsonObject.put("pesquisa", args.getString("pesquisar"));

        } else {
            jsonObject.put("pesquisa", args.getString(""));

        }


        DataNode result = invokeJSL("selfcamp", jsonObject.toString());

        return atualizarCampanhasAtivadas(result, false);
    }

    /**
     * Maps a "selfcamp" reply to CampanhaAtivada beans and saves each one when salvar is true.
     * loadCampanhaAtivada uses it and returns the beans unsaved. mudarLista uses it to save them
     * after clearing the table.
     */
    private List<SBBean> atualizarCampanhasAtivadas(DataNode dataNode, boolean salvar) {
        List<SBBean> beanList = new ArrayList<>();
        if (dataNode.getNestedNodes().get(0).getAttrs().size() == 0) {
            return beanList;
        }
        int count = 0;
        // When the first node has an orcamento, it becomes the cart order's num_orcamento, so the
        // next loadCampanhaAtivada sends that number instead of pre_orcamento.
        if (dataNode.getNestedNodes().get(0).getAttr("orcamento").getValue() != null) {
            carrinhoCompras.getPedido().setNum_orcamento(dataNode.getNestedNodes().get(0).getAttr("orcamento").getValue());
        }
        for (DataNode dnode : dataNode.getNestedNodes()) {
            CampanhaAtivada campanhaAtivada = new CampanhaAtivada();
            // Only the first campaign in the reply is flagged primeiroLista, because count is
            // incremented only after each bean is added.
            if (count == 0) {
                campanhaAtivada.setPrimeiroLista(true);
            }
            campanhaAtivada.setIsBanner(dnode.getAttr("isBanner").bool());
            campanhaAtivada.setUrlBanner(dnode.getAttr("urlBanner").str());
            campanhaAtivada.setCodigoBon(dnode.getAttr("codigoBon").str());
            campanhaAtivada.setDescricao(dnode.getAttr("descricao").str());
            campanhaAtivada.setSelecionada(dnode.getAttr("quantSelecionada").str());
            campanhaAtivada.setMesclarImagem(dnode.getAttr("mesclarImagem").bool());
            campanhaAtivada.setCodigoProdBoni(dnode.getAttr("codProdBon").str());
            campanhaAtivada.setDescricaoProdBoni(dnode.getAttr("descricaoProd").str());
            campanhaAtivada.setCodigoProdAtiv(dnode.getAttr("codigoProdAtiv").str());
            campanhaAtivada.setDescricaoProdAtiv(dnode.getAttr("descricaoProdAtiv").str());
            campanhaAtivada.setDescricaoAtiv(dnode.getAttr("descricaoAtiv").str());
            campanhaAtivada.setQuantLimite(dnode.getAttr("quantLimite").str());
            campanhaAtivada.setQuantAtivada(dnode.getAttr("quantAtivada").str());
            campanhaAtivada.setQuantNecessaria(dnode.getAttr("quantNecessaria").str());
            campanhaAtivada.setQuantEssencial(dnode.getAttr("quantEssencial").str());
            campanhaAtivada.setValorPedido(dnode.getAttr("valorPedido").real());
            campanhaAtivada.setQuantPedido(dnode.getAttr("quantPedido").intg());
            campanhaAtivada.setQuantPedBoni(dnode.getAttr("quantPedBoni").str());
            campanhaAtivada.setQuantPedVend(dnode.getAttr("quantPedVend").str());
            campanhaAtivada.setPercentualBoni(dnode.getAttr("percetualBoni").str());
            campanhaAtivada.setAtivo(dnode.getAttr("ativo").bool());
            campanhaAtivada.setTipoCampanha(dnode.getAttr("tipoCampanha").str());
            campanhaAtivada.setUnidadeCampanha(dnode.getAttr("unidadeCampanha").str());
            campanhaAtivada.setUrl(dnode.getAttr("url").str());
            campanhaAtivada.setUrlMedium(dnode.getAttr("url_medium").str());
            campanhaAtivada.setColetarProd(dnode.getAttr("coletarProd").str());
            campanhaAtivada.setDataInicio(dnode.getAttr("dataInicio").str());
            campanhaAtivada.setDataFinal(dnode.getAttr("dataFinal").str());
            campanhaAtivada.setMinimoVenda(dnode.getAttr("minimoVenda").str());
            campanhaAtivada.setTotalBoni(dnode.getAttr("totalBoni").str());
            campanhaAtivada.setCodProdBon(dnode.getAttr("codProdBon").str());
            campanhaAtivada.setDescricaoProd(dnode.getAttr("descricaoProd").str());
            campanhaAtivada.setQuantproxativ(dnode.getAttr("quantProxAtiv").str());
            campanhaAtivada.setAutomatico(dnode.getAttr("isAutomatico").bool());
            campanhaAtivada.setValorBonificacao(dnode.getAttr("valorBoni").real());
            campanhaAtivada.setValorVenda(dnode.getAttr("valorVenda").real());
            campanhaAtivada.setDestaque(dnode.getAttr("destaque").bool());

            StringBuilder stringBuffer = new StringBuilder();
            // Uses the same description format as loadCampanha: "code description," for each
            // object whose tipo is not BONIFICACAO.
            if (dnode.getAttr("objetos").getNestedNodes().size() > 0) {
                for (DataNode itens : dnode.getAttr("objetos").getNestedNodes()) {
                    if (!itens.getAttr("tipo").str().equals("BONIFICACAO")) {
                        stringBuffer.append(itens.getAttr("codigoProd").str().concat(" "));
                        stringBuffer.append(itens.getAttr("descricao").str().concat(","));
                        campanhaAtivada.setDescricaoItem(stringBuffer.toString());
                    }

                }
            } else {
                campanhaAtivada.setDescricaoItem(stringBuffer.toString());
            }
            // Each bean is saved inside the loop, before it is added to the returned list.
            if (salvar) {
                campanhaAtivada.save(false);
            }
            beanList.add(campanhaAtivada);
            count++;
        }

        return beanList;
    }

    /**
     * Replaces the stored activated campaigns with those in a reply that was already fetched: the
     * table is emptied first, then each parsed campaign is saved. It also updates the cart's
     * num_orcamento the same way a load does. The returned beans are discarded.
     */
    public void mudarLista(DataNode dataNode) {
        CampanhaAtivada.deleteAll();
        atualizarCampanhasAtivadas(dataNode, true);
    }

    /**
     * Loads the session customer's past orders. For each order it returns a Situacao_pedido, then
     * that order's items, then the order itself.
     */
    private List<SBBean> loadPedidoCadastrado(Integer limit, Integer offset, Map<String, FilterTerm> filterMap) throws Exception {
        List<SBBean> beanList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();

        Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
        jsonObject.put("chave", cliente.getCodigo());
        jsonObject.put("tag", "pedido_cadastrado");
        jsonObject.put("cpf", cliente.getCpf_cliente());
        jsonObject.put("versao", "1.0.11");
        jsonObject.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);

        DataNode result = invokeJSL("buscar", jsonArray.toString());
        // Situacao_pedido codes are a running count from 1 over the orders in this reply, so three
        // orders give codes "1", "2" and "3". They are not taken from the server.
        int contador = 1;

        for (DataNode dnode : result.getNestedNodes().get(0).getAttr("pedido_cadastrado").getNestedNodes()) {
            Pedido_cadastrado pedido_cadastrado = new Pedido_cadastrado();
            Situacao_pedido situacao_pedido = new Situacao_pedido();
            pedido_cadastrado.setCodigo_pedido(dnode.getAttr("codigo_pedido").str());
            pedido_cadastrado.setDescricao_condicao_pagamento(dnode.getAttr("descricao_condicao_pagamento").str());
            pedido_cadastrado.setData_pedido(dnode.getAttr("data_pedido").str());
            pedido_cadastrado.setValor_faturado(dnode.getAttr("valor_faturado").str());
            pedido_cadastrado.setData_faturamento(dnode.getAttr("data_faturamento").str());
            pedido_cadastrado.setDescricao_tipo_pedido(dnode.getAttr("descricao_tipo_pedido").str());
            pedido_cadastrado.setDescricao_situacao_pedido(dnode.getAttr("descricao_situacao_pedido").str());
            pedido_cadastrado.setTipo_situacao_pedido(dnode.getAttr("tipo_situacao_pedido").intg());
            pedido_cadastrado.setFrete(dnode.getAttr("frete").str());
            pedido_cadastrado.setNota_fiscal(dnode.getAttr("nf").str());

            situacao_pedido.setCodigo(String.valueOf(contador));
            situacao_pedido.setDescricao(dnode.getAttr("descricao_situacao_pedido").str());

            beanList.add(situacao_pedido);
            contador++;

            for (DataNode item : dnode.getAttr("itens_pedido_cadastrado").getNestedNodes()) {
                Item_pedido_cadastrado item_pedido_cadastrado = new Item_pedido_cadastrado();
                item_pedido_cadastrado.setCodigo_produto(item.getAttr("codigo_produto").str());
                // Each item is linked to its order through the parent node's codigo_pedido.
                item_pedido_cadastrado.setPedido_cadastrado_Codigo(dnode.getAttr("codigo_pedido").str());
                item_pedido_cadastrado.setDescricao_produto(item.getAttr("descricao_produto").str());
                item_pedido_cadastrado.setQuantidade_faturada(item.getAttr("quantidade_faturada").str());
                item_pedido_cadastrado.setQuantidade_venda(item.getAttr("quantidade_venda").str());
                item_pedido_cadastrado.setValor_preco_unitario(item.getAttr("valor_preco_unitario").str());
                item_pedido_cadastrado.setValor_preco_total(item.getAttr("valor_preco_total").str());
                item_pedido_cadastrado.setImageUrl(item.getAttr("url").str());

                beanList.add(item_pedido_cadastrado);
            }

            beanList.add(pedido_cadastrado);

        }

        return beanList;
    }

    /**
     * Static "selfcamp" call with tipoRetorno 7. It identifies the customer by the first locally
     * stored Cliente, not the session, and returns the raw DataNode for the caller to read. No
     * order, condition or payment data is sent.
     */
    public static DataNode verificarPedido() throws Exception {
        JSONObject retorno = new JSONObject();

        retorno.put("tipoRetorno", 7);
        retorno.put("orcamento", "");
        retorno.put("codigoCli", Cliente.getFirst().getCodigo());
        retorno.put("codigoVend", "");
        retorno.put("codigoCond", "");
        retorno.put("formaPgto", "");
        retorno.put("cpf", Cliente.getFirst().getCpf_cliente());
        retorno.put("versao", "1.0.11");
        retorno.put("empresa_id", AppContext.getFirst().getEmpresa_id());

        return invokeJSL("selfcamp", retorno.toString());
    }

    /**
     * Loads product groups. Without a logged user it sends empty chave and cpf instead of failing.
     */
    private List<SBBean> loadGrupo(Integer limit, Integer offset, Map<String, FilterTerm> filterMap) throws Exception {
        List<SBBean> beanList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();

        if(authHandler.getLoggedUser()==null){
            jsonObject.put("chave", "");
            jsonObject.put("cpf", "");

        }else{

            Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
            jsonObject.put("cpf", cliente.getCpf_cliente());
            jsonObject.put("chave", cliente.getCodigo());
        }
        jsonObject.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        jsonObject.put("tag", "grupo");
        jsonObject.put("versao", "1.0.11");

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);

        DataNode result = invokeJSL("buscar", jsonArray.toString());

        for (DataNode dnode : result.getNestedNodes().get(0).getAttr("grupo").getNestedNodes()) {
            Grupo grupo = new Grupo();
            grupo.setCodigo(dnode.getAttr("codigo").str());
            grupo.setDescricao(dnode.getAttr("descricao").str());
            grupo.setImagemUrl(dnode.getAttr("imagem_grupo").str());
            grupo.setImagemGrupoMedium(dnode.getAttr("imagem_grupo_medium").str());
            beanList.add(grupo);


        }
        return beanList;
    }

    /**
     * Handles login the same way as loadGrupo and sends the subgrupo filter with an empty
     * codigo_grupo. Each SubGrupo keeps its parent group's code.
     */
    private List<SBBean> loadSubGrupo(Integer limit, Integer offset, Map<String, FilterTerm> filterMap) throws Exception {

        List<SBBean> beanList = new ArrayList<>();

        JSONObject jsonObject = new JSONObject();
        if(authHandler.getLoggedUser()==null){
            jsonObject.put("chave", "");
            jsonObject.put("cpf", "");

        }else{

            Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
            jsonObject.put("chave", cliente.getCodigo());
            jsonObject.put("cpf", cliente.getCpf_cliente());
        }


        jsonObject.put("tag", "subgrupo");
        jsonObject.put("versao", "1.0.11");
        jsonObject.put("empresa_id", AppContext.getFirst().getEmpresa_id());

        JSONObject subgrupo = new JSONObject();
        subgrupo.put("codigo_grupo", "");
        JSONObject filtro = new JSONObject();
        filtro.put("subgrupo", subgrupo);

        JSONArray arraiFiltro = new JSONArray();
        arraiFiltro.put(filtro);
        jsonObject.put("filtro", arraiFiltro);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);

        DataNode result = invokeJSL("buscar", jsonArray.toString());

        for (DataNode dnode : result.getNestedNodes().get(0).getAttr("subgrupo").getNestedNodes()) {

            SubGrupo subGrupo = new SubGrupo();
            subGrupo.setCodigo(dnode.getAttr("codigo").str());
            subGrupo.setDescricao(dnode.getAttr("descricao").str());
            subGrupo.setImagemUrl(dnode.getAttr("imagem_grupo").str());
            subGrupo.setImagemGrupoMedium(dnode.getAttr("imagem_grupo_medium").str());
            subGrupo.setGrupo_codigo(dnode.getAttr("grupo").str());

            beanList.add(subGrupo);


        }
        return beanList;
    }

    /**
     * Picks its source by the filters. With a "SubGrupo.codigo" term it asks "buscar" for the
     * "produto" section; otherwise, for tipo "pravoce", it passes the work to loadProdutoPravoce.
     * Any other combination returns an empty list. Every bean from the first branch is stamped
     * with tipo, so beforeSaveEntities can clear that tipo's rows.
     */
    private List<SBBean> loadProduto(Integer limit, Integer offset, Map<String, FilterTerm> filterMap) throws Exception {

        Log.d(LOG, "--- LOAD PRODUTO");

        List<SBBean> beanList = new ArrayList<>();


        JSONObject jsonObject = new JSONObject();
        if(authHandler.getLoggedUser()==null){
            jsonObject.put("chave", "");
            jsonObject.put("cpf", "");

        }else{

            Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
            jsonObject.put("chave", cliente.getCodigo());
            jsonObject.put("cpf", cliente.getCpf_cliente());
        }
        // tipo stays "" when the filter has no "tipo" term, and the rows are then stamped with "".
        String tipo = "";

        if(filterMap.get("tipo") != null) {
            tipo = filterMap.get("tipo").getValue().toString();
        }

        if(filterMap.get("SubGrupo.codigo") != null) {
            jsonObject.put("tag", "produto");
            jsonObject.put("versao", "1.0.11");
            jsonObject.put("empresa_id", AppContext.getFirst().getEmpresa_id());


            JSONObject subgrupo = new JSONObject();
            if (filterMap.get("SubGrupo.codigo") != null) {
                subgrupo.put("codigo_subgrupo", filterMap.get("SubGrupo.codigo").getValue());
            } else {
                subgrupo.put("codigo_subgrupo", "");
            }
            subgrupo.put("ean", "");
            if (filterMap.get("descricao") != null) {
                // A null offset is sent as 0. The "descricao" term only changes the
                // DESCRICAO_PRODUTO value sent.
                jsonObject.put("offset", offset != null ? offset : 0);
                subgrupo.put("DESCRICAO_PRODUTO", filterMap.get("descricao").getValue());
            } else {
                jsonObject.put("offset", offset != null ? offset : 0);
                subgrupo.put("DESCRICAO_PRODUTO", "");
            }
            // filtro_automatico carries the value of the "filtro" term, or "" when there is none.
            subgrupo.put("filtro_automatico", filterMap.get("filtro") != null ? filterMap.get("filtro").getValue() : "");
            subgrupo.put("lista_produto", "");
            JSONObject filtro = new JSONObject();
            filtro.put("produto", subgrupo);

            JSONArray arraiFiltro = new JSONArray();
            arraiFiltro.put(filtro);
            jsonObject.put("filtro", arraiFiltro);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);


            DataNode result;
            Log.d(LOG, "--- produtosCampanha " + filterMap.get("produtosCampanha"));
            // org.json would quote a string value, so the "produtosCampanha" value is spliced into
            // the serialized text in place of the empty lista_produto string and stays unquoted.
            // For example, [1,2] turns "lista_produto":"" into "lista_produto":[1,2]. This depends
            // on toString writing no spaces around the colon.
            if (filterMap.get("produtosCampanha") != null) {
                result = invokeJSL("buscar", jsonArray.toString().replace("\"lista_produto\":\"\"", "\"lista_produto\":" + filterMap.get("produtosCampanha").getValue()));
            } else {
                result = invokeJSL("buscar", jsonArray.toString());
            }


            // Each product node yields its suggestion rows, price tables and price tiers, all
            // added to the list ahead of the product itself.
            for (DataNode dnode : result.getNestedNodes().get(0).getAttr("produto").getNestedNodes()) {
                Produto produto = new Produto();
                produto.setMultiplo_venda(dnode.getAttr("multiplo_venda").str());
                produto.setDescricao(dnode.getAttr("descricao").str());
                produto.setCodigo(dnode.getAttr("codigo").str());
                produto.setAtivador_campanha(dnode.getAttr("ativador_campanha").str());
                produto.setOferta_codigo(dnode.getAttr("codigo_campanha").str());
                produto.setGrupoOferta_codigo(dnode.getAttr("tipo_produto").str());
                produto.setDesconto_maximo(dnode.getAttr("desconto_maximo").str());
                produto.setObsDesconto(dnode.getAttr("obs_desconto").str());
                produto.setPrevisaoEstoque(dnode.getAttr("previsao_estoque").str());
                produto.setAgrupamento(dnode.getAttr("agrupamento").str());
                produto.setQuantidade_limite(dnode.getAttr("quantLimiteProd").intg());
                produto.setEstoque(dnode.getAttr("estoque").str());
                produto.setUnidadeDesc(dnode.getAttr("unidadeDesc").str());


                produto.setGrupo_codigo(dnode.getAttr("grupo")
                        .getAttr("codigo").str());
                produto.setSubGrupo_codigo(dnode.getAttr("subgrupo")
                        .getAttr("codigo").str());

                produto.setTipo(tipo);
                // idLista must be set before the suggestion call below, which passes
                // produto.getId_lista() to the suggestion rows. A non-numeric idLista throws
                // NumberFormatException.
                if(filterMap.get("idLista") != null) {
                    produto.setId_lista(Integer.parseInt(filterMap.get("idLista").getValue().toString()));
                }
                // When the "sugestao" node has children, the product is flagged and its suggested
                // products, with their own price rows, are added to the same list.
                if(dnode.getAttr("sugestao").getOutgoingNodes().size() > 0) {
                    produto.setSugestao(true);
                    beanList.addAll(carregarSugetaoProduto(dnode.getAttr("sugestao"),produto.getCodigo(), produto.getId_lista(), tipo));
                }

                // favorito is false when the attribute is missing.
                produto.setFavorito(dnode.getAttr("favorito") != null && dnode.getAttr("favorito").bool());
                produto.setAvisame(dnode.getAttr("avisame").bool());
                produto.setDescricao_uni(dnode.getAttr("descricaoUni").str());

                // One TabelaPreco is built per price table, linked back by the product code and
                // stamped with tipo.
                for (DataNode dnodeTabela : dnode.getAttr("tabeladepreco").getNestedNodes()) {

                    TabelaPreco tabelaPreco = new TabelaPreco();
                    tabelaPreco.setValor_tabela_preco(dnodeTabela.getAttr("valor_tabela_preco").real());
                    tabelaPreco.setCodigo(dnodeTabela.getAttr("codigo_tabela_preco").str());
                    tabelaPreco.setProduto_codigo(produto.getCodigo());
                    tabelaPreco.setTipo(tipo);
                    beanList.add(tabelaPreco);
                }
                StringBuilder urlFinal = new StringBuilder();

                // Medium gallery URLs are joined with commas, so "a.jpg" and "b.jpg" build
                // "a.jpg,b.jpg,", which the next line trims.
                for (DataNode dnGaleria : dnode.getAttr("galeria_produto_medium").getNestedNodes()) {
                    urlFinal.append(dnGaleria.getValue().concat(","));
                }

                // drops the trailing comma
                produto.setGaleria_url_medio(urlFinal.length() > 0 ? urlFinal.toString().substring(0, urlFinal.length() - 1) : "");

                produto.setQuantidade_ocorrencia_produto(dnode.getAttr("quantidade_ocorrencia_produto").str());
                produto.setUnidade(dnode.getAttr("unidade").str());
                produto.setUrlImagem(dnode.getAttr("galeria_produto").str());

                produto.setCodigo_barras(dnode.getAttr("codigobarra").str());
                if (dnode.getAttr("codigo").str().equals("0163102")) {
                    Log.d("teste", produto.getDescricao());
                }
                // The raw preco_escalonado value is stored on the product, and each of its
                // outgoing nodes also becomes a separate Preco_escalonado row stamped with tipo.
                produto.setPreco_escalonado(dnode.getAttr("preco_escalonado").str());
                for (DataNode preco : dnode.getAttr("preco_escalonado").getOutgoingNodes()) {
                    Preco_escalonado preco_escalonado = new Preco_escalonado();
                    preco_escalonado.setCodigo_tabela_preco(preco.getAttr("codigo_tabela_preco").str());
                    preco_escalonado.setProduto_id(preco.getAttr("produto_id").str());
                    preco_escalonado.setQuantidade_faixa_inicial(preco.getAttr("quantidade_faixa_inicial").str());
                    preco_escalonado.setQuantidade_faixa_final(preco.getAttr("quantidade_faixa_final").str());
                    preco_escalonado.setPercentual_desconto(preco.getAttr("percentual_desconto").str());
                    preco_escalonado.setTipo(tipo);
                    beanList.add(preco_escalonado);
                }
                beanList.add(produto);
            }
        } else if(tipo.equals("pravoce")) {

            beanList.addAll(loadProdutoPravoce(limit, offset, filterMap));
        }


        return beanList;
    }


    /**
     * Builds the suggested products for one parent. Each gets tipo "sugestao", tipoSugestao set to
     * the parent's tipo, codigoSugestao set to the parent's code and the parent's list id; its
     * price tables and tiers carry the same tipo and tipoSugestao. beforeSaveEntities deletes
     * these rows by tipoSugestao when the parent tipo is reloaded from offset 0.
     */
    private  List<SBBean> carregarSugetaoProduto(DataNode result,String produtoID,int idLista, String tipoSugestao) {
        List<SBBean> beanList = new ArrayList<>();

        for (DataNode dnode : result.getNestedNodes()) {
            Produto produto = new Produto();
            produto.setMultiplo_venda(dnode.getAttr("multiplo_venda").str());
            produto.setDescricao(dnode.getAttr("descricao").str());
            produto.setCodigo(dnode.getAttr("codigo").str());
            produto.setAtivador_campanha(dnode.getAttr("ativador_campanha").str());
            produto.setOferta_codigo(dnode.getAttr("codigo_campanha").str());
            produto.setUnidadeDesc(dnode.getAttr("unidadeDesc").str());
            produto.setGrupoOferta_codigo(dnode.getAttr("tipo_produto").str());
            produto.setCodigoSugestao(produtoID);
            produto.setDesconto_maximo(dnode.getAttr("desconto_maximo").str());
            produto.setObsDesconto(dnode.getAttr("obs_desconto").str());
            produto.setPrevisaoEstoque(dnode.getAttr("previsao_estoque").str());
            produto.setAgrupamento(dnode.getAttr("agrupamento").str());
            produto.setQuantidade_limite(dnode.getAttr("quantLimiteProd").intg());
            produto.setEstoque(dnode.getAttr("estoque").str());


            produto.setGrupo_codigo(dnode.getAttr("grupo")
                    .getAttr("codigo").str());
            produto.setSubGrupo_codigo(dnode.getAttr("subgrupo")
                    .getAttr("codigo").str());

            produto.setTipo("sugestao");
            produto.setTipoSugestao(tipoSugestao);
            produto.setId_lista(idLista);
            produto.setFavorito(dnode.getAttr("favorito") != null && dnode.getAttr("favorito").bool());
            produto.setAvisame(dnode.getAttr("avisame").bool());
            produto.setDescricao_uni(dnode.getAttr("descricaoUni").str());

            for (DataNode dnodeTabela : dnode.getAttr("tabeladepreco").getNestedNodes()) {

                TabelaPreco tabelaPreco = new TabelaPreco();
                tabelaPreco.setValor_tabela_preco(dnodeTabela.getAttr("valor_tabela_preco").real());
                tabelaPreco.setCodigo(dnodeTabela.getAttr("codigo_tabela_preco").str());
                tabelaPreco.setProduto_codigo(produto.getCodigo());
                tabelaPreco.setTipo("sugestao");
                tabelaPreco.setTipoSugestao(tipoSugestao);
                beanList.add(tabelaPreco);
            }
            StringBuilder urlFinal = new StringBuilder();

            for (DataNode dnGaleria : dnode.getAttr("galeria_produto_medium").getNestedNodes()) {
                urlFinal.append(dnGaleria.getValue().concat(","));
            }

            // drops the trailing comma
            produto.setGaleria_url_medio(urlFinal.length() > 0 ? urlFinal.toString().substring(0, urlFinal.length() - 1) : "");

            produto.setQuantidade_ocorrencia_produto(dnode.getAttr("quantidade_ocorrencia_produto").str());
            produto.setUnidade(dnode.getAttr("unidade").str());
            produto.setUrlImagem(dnode.getAttr("galeria_produto").str());

            produto.setCodigo_barras(dnode.getAttr("codigobarra").str());

            produto.setPreco_escalonado(dnode.getAttr("preco_escalonado").str());
            for (DataNode preco : dnode.getAttr("preco_escalonado").getOutgoingNodes()) {
                Preco_escalonado preco_escalonado = new Preco_escalonado();
                preco_escalonado.setCodigo_tabela_preco(preco.getAttr("codigo_tabela_preco").str());
                preco_escalonado.setProduto_id(preco.getAttr("produto_id").str());
                preco_escalonado.setQuantidade_faixa_inicial(preco.getAttr("quantidade_faixa_inicial").str());
                preco_escalonado.setQuantidade_faixa_final(preco.getAttr("quantidade_faixa_final").str());
                preco_escalonado.setPercentual_desconto(preco.getAttr("percentual_desconto").str());
                preco_escalonado.setTipo("sugestao");
                preco_escalonado.setTipoSugestao(tipoSugestao);
                beanList.add(preco_escalonado);
            }
            beanList.add(produto);
        }
        return beanList;
    }

    /**
     * Loads the "listamagica" reply, a flat list of products carrying an idlista, and stamps every
     * product, price table and price tier with tipo "pravoce". It works without a login by sending
     * empty keys.
     */
    private List<SBBean> loadProdutoPravoce(Integer limit, Integer offset, Map<String, FilterTerm> filterMap) throws Exception {

        List<SBBean> beanList = new ArrayList<>();

        JSONObject jsonObject = new JSONObject();
        if(authHandler.getLoggedUser()==null){
            jsonObject.put("chave", "");
            jsonObject.put("cpf", "");

        }else{

            Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
            jsonObject.put("chave", cliente.getCodigo());
            jsonObject.put("cpf", cliente.getCpf_cliente());
        }


        AppContext ctx = AppContext.getFirst();
        jsonObject.put("empresa_id", ctx.getEmpresa_id());


        DataNode result = invokeJSL("listamagica", jsonObject.toString());
        // primeiroLista marks the first product of each run of equal idlista values, so idlista
        // 5,5,7 gives true,false,true. idList starts at 0, so a leading run with idlista 0 is not
        // marked.
        int idList = 0;

        for (DataNode dnode : result.getNestedNodes()) {
            Produto produto = new Produto();
            if(idList != dnode.getAttr("idlista").intg()) {
                produto.setPrimeiroLista(true);
                idList = dnode.getAttr("idlista").intg();
            } else {
                produto.setPrimeiroLista(false);
            }
            produto.setTipo("pravoce");
            produto.setId_lista(dnode.getAttr("idlista").intg());
            produto.setDescricao_lista(dnode.getAttr("descricao_lista").str());
            produto.setMultiplo_venda(dnode.getAttr("multiplo_venda").str());
            produto.setDescricao(dnode.getAttr("descricao").str());
            produto.setCodigo(dnode.getAttr("codigo").str());
            produto.setAtivador_campanha(dnode.getAttr("ativador_campanha").str());
            produto.setDesconto_maximo(dnode.getAttr("desconto_maximo").str());
            produto.setObsDesconto(dnode.getAttr("obs_desconto").str());
            produto.setPrevisaoEstoque(dnode.getAttr("previsao_estoque").str());
            produto.setAgrupamento(dnode.getAttr("agrupamento").str());
            produto.setOferta_codigo(dnode.getAttr("codigo_campanha").str());
            produto.setGrupoOferta_codigo(dnode.getAttr("tipo_produto").str());
            produto.setUnidadeDesc(dnode.getAttr("unidadeDesc").str());
            produto.setQuantidade_limite(dnode.getAttr("quantLimiteProd").intg());
            produto.setEstoque(dnode.getAttr("estoque").str());
            produto.setFavorito(dnode.getAttr("favorito") != null && dnode.getAttr("favorito").bool());
            produto.setAvisame(dnode.getAttr("avisame").bool());
            produto.setDescricao_uni(dnode.getAttr("descricaoUni").str());
            if(dnode.getAttr("sugestao").getOutgoingNodes().size() > 0) {
                produto.setSugestao(true);
                // Suggestions loaded here get tipoSugestao "pravoce".
                beanList.addAll(carregarSugetaoProduto(dnode.getAttr("sugestao"),produto.getCodigo(), produto.getId_lista(), "pravoce"));
            }

            for (DataNode dnodeTabela : dnode.getAttr("tabeladepreco").getNestedNodes()) {

                TabelaPreco tabelaPreco = new TabelaPreco();
                tabelaPreco.setValor_tabela_preco(dnodeTabela.getAttr("valor_tabela_preco").real());
                tabelaPreco.setCodigo(dnodeTabela.getAttr("codigo_tabela_preco").str());
                tabelaPreco.setProduto_codigo(produto.getCodigo());
                tabelaPreco.setTipo("pravoce");
                beanList.add(tabelaPreco);
            }
            StringBuilder urlFinal = new StringBuilder();

            for (DataNode dnGaleria : dnode.getAttr("galeria_produto_medium").getNestedNodes()) {
                urlFinal.append(dnGaleria.getValue().concat(","));
            }

            // drops the trailing comma
            produto.setGaleria_url_medio(urlFinal.length() > 0 ? urlFinal.toString().substring(0, urlFinal.length() - 1) : "");

            produto.setQuantidade_ocorrencia_produto(dnode.getAttr("quantidade_ocorrencia_produto").str());
            produto.setUnidade(dnode.getAttr("unidade").str());
            produto.setUrlImagem(dnode.getAttr("galeria_produto").str());

            produto.setCodigo_barras(dnode.getAttr("codigobarra").str());

            produto.setPreco_escalonado(dnode.getAttr("preco_escalonado").str());

            for (DataNode preco : dnode.getAttr("preco_escalonado").getOutgoingNodes()) {
                Preco_escalonado preco_escalonado = new Preco_escalonado();
                preco_escalonado.setCodigo_tabela_preco(preco.getAttr("codigo_tabela_preco").str());
                preco_escalonado.setProduto_id(preco.getAttr("produto_id").str());
                preco_escalonado.setQuantidade_faixa_inicial(preco.getAttr("quantidade_faixa_inicial").str());
                preco_escalonado.setQuantidade_faixa_final(preco.getAttr("quantidade_faixa_final").str());
                preco_escalonado.setTipo("pravoce");
                preco_escalonado.setPercentual_desconto(preco.getAttr("percentual_desconto").str());
                beanList.add(preco_escalonado);
            }
            beanList.add(produto);
        }

        return beanList;
    }

    /**
     * Sets the handler whose logged user the loaders read.
     */
    public void setAuthHandler(AuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    /**
     * POSTs a JSON body to the URL that Security.INSTANCE.productionHost builds from servico, then
     * parses the JSON reply into a DataNode. The TLS setup uses a new KeyStore holding only the
     * embedded certificate, so the server chain must verify against it rather than the device's
     * default store. Each call parses the certificate again and opens a new connection.
     */
    public static DataNode invokeJSL(String servico, String jsonObject) throws Exception{
        URL url = new URL(Security.INSTANCE.productionHost(servico));
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();


// InputStream CRT que iremos ler
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The PEM text is parsed into an X.509 Certificate, and the stream is closed in finally
        // even if parsing throws.
        InputStream caInput = new ByteArrayInputStream(("-----BEGIN CERTIFICATE-----\n" +
                "MIIGZjCCBU6gAwIBAgIME//nE+vqwmw1WP0QMA0GCSqGSIb3DQEBCwUAMEwxCzAJ\n" +
                "BgNVBAYTAkJFMRkwFwYDVQQKExBHbG9iYWxTaWduIG52LXNhMSIwIAYDVQQDExlB\n" +
                "bHBoYVNTTCBDQSAtIFNIQTI1NiAtIEcyMB4XDTE5MDgwMjIxMDIwMloXDTIxMDcy\n" +
                "OTIwNTIyNFowPjEhMB8GA1UECxMYRG9tYWluIENvbnRyb2wgVmFsaWRhdGVkMRkw\n" +
                "FwYDVQQDDBAqLmd1YXJhbnkuY29tLmJyMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A\n" +
                "MIIBCgKCAQEAuCxyZLblJOMLgnHq/uXU11Oj4t7wM7cK4uY0sYjoI6gPQcIE/CbJ\n" +
                "vkU6cuZiQ0SyrauuL7cwkNSO/nqB1jB8dc0E/yXYQ3wOXdonxPGdu0KklzApWcaH\n" +
                "5Woss36JVTOphdW/d++YS0h9aiuJXvKlnmBuMRu8E4Y7VGCM0iQMokkN5pZYmbdI\n" +
                "iKK+r4dpXiJEvLECGe4cEpIbBG96PmN3eNh3H55PMQEr2HSPW2FhTxc2J+cK2Ghj\n" +
                "tCL2TnIg+YCbVrnt9SOCUJf+/Z06im+nufY9Q3aGL4ZXPu1mUEUc7QUGjmYH6qxN\n" +
                "MdNkmei92PquaUaBqi72OTaLepkOe8Z6twIDAQABo4IDVDCCA1AwDgYDVR0PAQH/\n" +
                "BAQDAgWgMIGJBggrBgEFBQcBAQR9MHswQgYIKwYBBQUHMAKGNmh0dHA6Ly9zZWN1\n" +
                "cmUyLmFscGhhc3NsLmNvbS9jYWNlcnQvZ3NhbHBoYXNoYTJnMnIxLmNydDA1Bggr\n" +
                "BgEFBQcwAYYpaHR0cDovL29jc3AyLmdsb2JhbHNpZ24uY29tL2dzYWxwaGFzaGEy\n" +
                "ZzIwVwYDVR0gBFAwTjBCBgorBgEEAaAyAQoKMDQwMgYIKwYBBQUHAgEWJmh0dHBz\n" +
                "Oi8vd3d3Lmdsb2JhbHNpZ24uY29tL3JlcG9zaXRvcnkvMAgGBmeBDAECATAJBgNV\n" +
                "HRMEAjAAMD4GA1UdHwQ3MDUwM6AxoC+GLWh0dHA6Ly9jcmwyLmFscGhhc3NsLmNv\n" +
                "bS9ncy9nc2FscGhhc2hhMmcyLmNybDArBgNVHREEJDAighAqLmd1YXJhbnkuY29t\n" +
                "LmJygg5ndWFyYW55LmNvbS5icjAdBgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUH\n" +
                "AwIwHwYDVR0jBBgwFoAU9c3VPAhQ+WpPOreX2laD5mnSaPcwHQYDVR0OBBYEFD9i\n" +
                "78jlg8BW6+FJ+n2pp3DtwU5UMIIBgAYKKwYBBAHWeQIEAgSCAXAEggFsAWoAdgBc\n" +
                "3EOS/uarRUSxXprUVuYQN/vV+kfcoXOUsl7m9scOygAAAWxUI8CiAAAEAwBHMEUC\n" +
                "IQD+1G4DEJ+d6Z3rFCgNPeF/ByMOep/skhFWjgPJkjhg8wIgMdo/CyVWMlFvmN+J\n" +
                "JSzu21veyM4WuxrB7/QpCnYWziMAdwDuS723dc5guuFCaR+r4Z5mow9+X7By2IMA\n" +
                "xHuJeqj9ywAAAWxUI8GoAAAEAwBIMEYCIQCPoIcKWX/D1lH9cVpLsJL/lZzVUiK9\n" +
                "tdR5jYAsvLhYKQIhAI0F0otv/CiVLh9lFHCcECe6s86hC5/Og64B7/qc8Vl5AHcA\n" +
                "7sCV7o1yZA+S48O5G8cSo2lqCXtLahoUOOZHssvtxfkAAAFsVCPBNQAABAMASDBG\n" +
                "AiEAoeWURa+sz8CUc2BHHkNRSjC19RoODxhKc8g2qRqttFkCIQDYwe5RfZHBGeJm\n" +
                "F10Z6hSlH7kmbt16qVa8UtGvc18WLjANBgkqhkiG9w0BAQsFAAOCAQEAeD/clTIz\n" +
                "CUOZeLfnMTQ9svgMOlvWWFN/8UTw8oljA/fwzjkF8TZYXcqaUDTZxGpupeNGUi1+\n" +
                "Ldcbz+teJLmyLzyOcGHegN0pNp/o0alYC8yiu99U/RSgiZfpquBW8Pk0ClCtHq49\n" +
                "w2tteXoSBMWOSvt4HvF0Sn47TlQv/K805DOwlGTaQnt/Zv0+iewD1/SEggGIt/8N\n" +
                "b+QOptLJLyz35V0o6UB4WbB1kcA0ZUrN9+QkemSunVdZ1R2vNAnadFCB1oCOpzhc\n" +
                "BFm9CNAzjIIKA7mdA62UuzpuIXvBglCmrPt5JYJfSJyOqQE3e8ozaa+Fs2fUWOww\n" +
                "cWSg0pPjIHnOEg==\n" +
                "-----END CERTIFICATE-----").getBytes());
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }

// Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // A KeyStore must be loaded before use: load(null, null) creates an empty one. The single
        // entry under alias "ca" is then the only anchor the TrustManagerFactory sees.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

// Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

// Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are passed, so no client certificate is offered, and a null SecureRandom
        // selects the default source.
        context.init(null, tmf.getTrustManagers(), null);

// Tell the URLConnection to use a SocketFactory from our SSLContext
        if (urlConnection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) urlConnection;
            httpsConn.setSSLSocketFactory(context.getSocketFactory());
        }


        // Both timeouts are 60000 ms, that is 60 seconds for the connect and for each read.
        urlConnection.setReadTimeout(60000);
        urlConnection.setConnectTimeout(60000);
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        // Redirects are not followed, so a 3xx reply is not chased to another location.
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("charset", "utf-8");
        urlConnection.setRequestProperty("Content-Type", "application/json");
        // The tenantId header comes from the first stored AppContext.
        urlConnection.setRequestProperty("tenantId", AppContext.getFirst().getTenantID());
        urlConnection.setRequestProperty("Accept", "application/json");
        // The credentials are encoded by getB64Auth into a Basic value.
        urlConnection.setRequestProperty("Authorization", getB64Auth("YOUR_API_USER",  "YOUR_API_PASSWORD"));
        urlConnection.setUseCaches(false);

        // writeBytes sends one byte per char, its low eight bits, so only characters up to U+00FF
        // pass through unchanged.
        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
        wr.writeBytes(jsonObject);
        wr.flush();
        wr.close();

        JsonDataNodeParser jsonDataNodeParser = new JsonDataNodeParser();
        // getInputStream sends the request and throws IOException for an HTTP status of 400 or
        // above, so error replies surface as exceptions rather than as DataNodes.
        DataNode retorno = jsonDataNodeParser.toDNode(urlConnection.getInputStream());

        // The reply is already fully parsed at this point, so disconnecting does not cut the
        // result short.
        urlConnection.disconnect();

        return retorno;

    }

    /**
     * Builds an HTTP Basic Authorization value from login and pass joined by a colon; invokeJSL is
     * its only caller.
     */
    private static String getB64Auth(String login, String pass)
    {
        String source = login + ":" + pass;
        // No line break is added, so the header stays on one line, and '+' and '/' are written as
        // '-' and '_'. For "a:b" the result is "Basic YTpi", which has neither character.
        String ret = "Basic " + Base64.encodeToString(source.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        return ret;
    }

    /**
     * Sets the cart that loadCampanhaAtivada and atualizarCampanhasAtivadas read and update.
     */
    public void setCarrinhoCompras(CarrinhoCompras carrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras;
    }

    /**
     * Returns Glide request headers with a Basic Authorization value built from the image server
     * user and password in the first AppContext. Unlike getB64Auth, it uses the standard Base64
     * alphabet, so '+' and '/' stay as they are.
     */
    public LazyHeaders autenticarFtp() {
        AppContext appContext = AppContext.getFirst();

        return new LazyHeaders.Builder().addHeader("Authorization",
                "Basic " + Base64.encodeToString((appContext.getImgMctSrvUser() + ":" + appContext.getImgMctSrvPass()).getBytes(), Base64.NO_WRAP)).build();
    }
}
