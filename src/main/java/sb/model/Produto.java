/*
 * Produto is a product record stored in SQLite through the SB bean framework. A static block
 * defers registration until the application is configured, and that callback fills the shared
 * static dao, entityLoader and entityPersister. The static query, count, sum and delete methods
 * mostly delegate to dao, and a few synchronized overloads first ask entityLoader to load or
 * count. Instance save and delete call entityPersister when it is present and then the dao.
 * fromCursor, getPropertiesValues and the registered property list all follow one property order,
 * and equality rests on the two unique codes.
 */
package sb.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.core.bean.EntityLoader;
import sb.core.bean.EntityPersister;
import sb.core.bean.SBBean;
import sb.core.bean.SBBeanDAO;
import sb.core.bean.SumResult;
import sb.core.foundation.SBApplication;

public class Produto implements Serializable, SBBean {

    /**
     * Fixed at 1, so serialized instances stay compatible only while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Shared by every static and instance method; it is null until the runAfterConfiguration
     * callback has run, so any call made earlier throws NullPointerException at the dao
     * dereference.
     */
    protected static SBBeanDAO<Produto> dao;
    /**
     * A one-element array holding Produto.class, filled in by the static block and handed to
     * entityLoader so the loader knows which entity to load or count.
     */
    protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
    /**
     * Taken from the IoC container in the registration callback; it stays null if registration
     * throws before the lookup.
     */
    protected static EntityLoader entityLoader;
    /**
     * May be null; save() and delete() check it and skip the persister step when it is absent.
     */
    protected static EntityPersister entityPersister;

    static {
        beanClasses[0] = Produto.class;
        // Registration waits for the application configuration, so the static fields are set only
        // once that callback fires, not when the class loads.
        SBApplication.runAfterConfiguration(new Runnable() {
            @Override
            public void run() {
                try {
                    // Order matters: fromCursor reads column 0 as uid through column 37 as
                    // urlImagem, in exactly this sequence, and getPropertiesValues uses these same
                    // keys. A new property must be added here, in fromCursor at the matching
                    // index, and in getPropertiesValues.
                    String[] propertyNames = new String[] { "uid", "agrupamento", "ativador_campanha", "avisame", "codigo", "codigo_barras", "codigoSugestao", "desconto_maximo", "descricao", "descricao_lista", "descricao_uni", "estoque", "favorito", "galeria_url_grande", "galeria_url_medio", "Grupo_codigo", "GrupoOferta_codigo", "htmlDetalhes", "id", "id_lista", "indicadorAviso", "indicadorEscalonado", "multiplo_venda", "obsDesconto", "ocorrencia", "Oferta_codigo", "preco_escalonado", "previsaoEstoque", "primeiroLista", "quantidade_limite", "quantidade_ocorrencia_produto", "SubGrupo_codigo", "sugestao", "tipo", "tipoSugestao", "unidade", "unidadeDesc", "urlImagem" };
                    // The same two codes drive equals and hashCode, so identity in memory matches
                    // the uniqueness registered with the framework.
                    String[] uniqueNames = new String[] { "codigo", "codigo_barras"};
                    // registerEntity returns the DAO for this class; the entity name matches
                    // entityName() and getEntityName().
                    dao = SBApplication.registerEntity("Produto", Produto.class, propertyNames, uniqueNames);
                    entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
                    entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
                } catch (Exception e1) {
                    // The exception is printed and swallowed; any assignment after the failing one
                    // is skipped, so the later static fields stay null.
                    e1.printStackTrace();
                }
            }
        });
    }    
    
    /*
     * Chave de registro na base sqlite
     */
	private String _uid;
    /*
     * Construtores de objetos da classe.
     */

    public Produto() {
        // Flag and count fields start at false and 0; every String field and _uid start as null,
        // and a null _uid makes save() treat the object as new.
        super(); 
        _avisame = false;
        _favorito = false;
        _id_lista = 0;
        _indicadorAviso = false;
        _indicadorEscalonado = false;
        _primeiroLista = false;
        _quantidade_limite = 0;
        _sugestao = false;
    }

	@Override
	public void setUID(String id) {
    	// Setting a UID makes a later save(true) call entityPersister.update instead of insert.
    	_uid = id;
    }

    @Override
    public String getUID() {
    	return _uid;
	}
    
    private String _agrupamento;

    public String getAgrupamento() { return _agrupamento; }

    private String _ativador_campanha;

    public String getAtivador_campanha() { return _ativador_campanha; }

    private Boolean _avisame;

    public Boolean getAvisame() { return _avisame; }

    private String _codigo;

    public String getCodigo() { return _codigo; }

    private String _codigo_barras;

    public String getCodigo_barras() { return _codigo_barras; }

    private String _codigoSugestao;

    public String getCodigoSugestao() { return _codigoSugestao; }

    private String _desconto_maximo;

    public String getDesconto_maximo() { return _desconto_maximo; }

    private String _descricao;

    public String getDescricao() { return _descricao; }

    private String _descricao_lista;

    public String getDescricao_lista() { return _descricao_lista; }

    private String _descricao_uni;

    public String getDescricao_uni() { return _descricao_uni; }

    private String _estoque;

    public String getEstoque() { return _estoque; }

    private Boolean _favorito;

    public Boolean getFavorito() { return _favorito; }

    private String _galeria_url_grande;

    public String getGaleria_url_grande() { return _galeria_url_grande; }

    private String _galeria_url_medio;

    public String getGaleria_url_medio() { return _galeria_url_medio; }

    private String _Grupo_codigo;

    public String getGrupo_codigo() { return _Grupo_codigo; }

    private String _GrupoOferta_codigo;

    public String getGrupoOferta_codigo() { return _GrupoOferta_codigo; }

    private String _htmlDetalhes;

    public String getHtmlDetalhes() { return _htmlDetalhes; }

    private String _id;

    public String getId() { return _id; }

    private Integer _id_lista;

    public Integer getId_lista() { return _id_lista; }

    private Boolean _indicadorAviso;

    public Boolean getIndicadorAviso() { return _indicadorAviso; }

    private Boolean _indicadorEscalonado;

    public Boolean getIndicadorEscalonado() { return _indicadorEscalonado; }

    private String _multiplo_venda;

    public String getMultiplo_venda() { return _multiplo_venda; }

    private String _obsDesconto;

    public String getObsDesconto() { return _obsDesconto; }

    private String _ocorrencia;

    public String getOcorrencia() { return _ocorrencia; }

    private String _Oferta_codigo;

    public String getOferta_codigo() { return _Oferta_codigo; }

    private String _preco_escalonado;

    public String getPreco_escalonado() { return _preco_escalonado; }

    private String _previsaoEstoque;

    public String getPrevisaoEstoque() { return _previsaoEstoque; }

    private Boolean _primeiroLista;

    public Boolean getPrimeiroLista() { return _primeiroLista; }

    private Integer _quantidade_limite;

    public Integer getQuantidade_limite() { return _quantidade_limite; }

    private String _quantidade_ocorrencia_produto;

    public String getQuantidade_ocorrencia_produto() { return _quantidade_ocorrencia_produto; }

    private String _SubGrupo_codigo;

    public String getSubGrupo_codigo() { return _SubGrupo_codigo; }

    private Boolean _sugestao;

    public Boolean getSugestao() { return _sugestao; }

    private String _tipo;

    public String getTipo() { return _tipo; }

    private String _tipoSugestao;

    public String getTipoSugestao() { return _tipoSugestao; }

    private String _unidade;

    public String getUnidade() { return _unidade; }

    private String _unidadeDesc;

    public String getUnidadeDesc() { return _unidadeDesc; }

    private String _urlImagem;

    public String getUrlImagem() { return _urlImagem; }

    
    /*
     * Setters
     */
    public void setAgrupamento(String agrupamento) { _agrupamento = agrupamento; }
    public void setAtivador_campanha(String ativador_campanha) { _ativador_campanha = ativador_campanha; }
    public void setAvisame(Boolean avisame) { this._avisame = avisame; }
    public void setCodigo(String codigo) { _codigo = codigo; }
    public void setCodigo_barras(String codigo_barras) { _codigo_barras = codigo_barras; }
    public void setCodigoSugestao(String codigoSugestao) { _codigoSugestao = codigoSugestao; }
    public void setDesconto_maximo(String desconto_maximo) { _desconto_maximo = desconto_maximo; }
    public void setDescricao(String descricao) { _descricao = descricao; }
    public void setDescricao_lista(String descricao_lista) { _descricao_lista = descricao_lista; }
    public void setDescricao_uni(String descricao_uni) { _descricao_uni = descricao_uni; }
    public void setEstoque(String estoque) { _estoque = estoque; }
    public void setFavorito(Boolean favorito) { this._favorito = favorito; }
    public void setGaleria_url_grande(String galeria_url_grande) { _galeria_url_grande = galeria_url_grande; }
    public void setGaleria_url_medio(String galeria_url_medio) { _galeria_url_medio = galeria_url_medio; }
    public void setGrupo_codigo(String Grupo_codigo) { _Grupo_codigo = Grupo_codigo; }
    public void setGrupoOferta_codigo(String GrupoOferta_codigo) { _GrupoOferta_codigo = GrupoOferta_codigo; }
    public void setHtmlDetalhes(String htmlDetalhes) { _htmlDetalhes = htmlDetalhes; }
    public void setId(String id) { _id = id; }
    public void setId_lista(Integer id_lista) { this._id_lista = id_lista; }
    public void setIndicadorAviso(Boolean indicadorAviso) { this._indicadorAviso = indicadorAviso; }
    public void setIndicadorEscalonado(Boolean indicadorEscalonado) { this._indicadorEscalonado = indicadorEscalonado; }
    public void setMultiplo_venda(String multiplo_venda) { _multiplo_venda = multiplo_venda; }
    public void setObsDesconto(String obsDesconto) { _obsDesconto = obsDesconto; }
    public void setOcorrencia(String ocorrencia) { _ocorrencia = ocorrencia; }
    public void setOferta_codigo(String Oferta_codigo) { _Oferta_codigo = Oferta_codigo; }
    public void setPreco_escalonado(String preco_escalonado) { _preco_escalonado = preco_escalonado; }
    public void setPrevisaoEstoque(String previsaoEstoque) { _previsaoEstoque = previsaoEstoque; }
    public void setPrimeiroLista(Boolean primeiroLista) { this._primeiroLista = primeiroLista; }
    public void setQuantidade_limite(Integer quantidade_limite) { this._quantidade_limite = quantidade_limite; }
    public void setQuantidade_ocorrencia_produto(String quantidade_ocorrencia_produto) { _quantidade_ocorrencia_produto = quantidade_ocorrencia_produto; }
    public void setSubGrupo_codigo(String SubGrupo_codigo) { _SubGrupo_codigo = SubGrupo_codigo; }
    public void setSugestao(Boolean sugestao) { this._sugestao = sugestao; }
    public void setTipo(String tipo) { _tipo = tipo; }
    public void setTipoSugestao(String tipoSugestao) { _tipoSugestao = tipoSugestao; }
    public void setUnidade(String unidade) { _unidade = unidade; }
    public void setUnidadeDesc(String unidadeDesc) { _unidadeDesc = unidadeDesc; }
    public void setUrlImagem(String urlImagem) { _urlImagem = urlImagem; }

    /*
     * SBBeanDAO
     */

    public static String entityName() {
    	// Static form of getEntityName(), returning the same name used at registration.
    	return "Produto";
    }

	/**
	 * This and the following list overloads forward their arguments unchanged to dao; the only
	 * difference among them is which of projections, order, limit, where and parameters are given.
	 */
	public static List<Produto> list() {
		return dao.list();
	}
	
	public static List<Produto> list(String whereExpr) {
		return dao.list(whereExpr);
	}
	
	public static List<Produto> list(String whereExpr, Object... params) {
		return dao.list(whereExpr, params);
	}
	
	public static List<Produto> list(Integer limit, String whereExpr, Object[] params) {
		return dao.list(limit, whereExpr, params);
	}
		
	public static List<Produto> list(String orderExpr, Integer limit, String whereExpr, Object[] params) {
		return dao.list(orderExpr, limit, whereExpr, params);
	}
	
	public static List<Produto> list(String projections, String orderExpr, Integer limit, String whereExpr, Object[] params) {
		return dao.list(projections, orderExpr, limit, whereExpr, params);
	}
	
	/**
	 * Synchronized on Produto.class; entityLoader first loads up to limit rows for the given
	 * expressions, with two null arguments, and then the local dao is queried with the remaining
	 * arguments. If load throws, the exception propagates and no query runs.
	 */
	public static synchronized List<Produto> list(String[] expressions, String projections, String orderExpr,
			Integer limit, String whereExpr, Object[] params) throws Exception {
		entityLoader.load(beanClasses, limit, null, null, expressions);
		return dao.list(projections, orderExpr, limit, whereExpr, params);
	}

	/**
	 * Forwards to dao.getFirst; which row counts as first is decided there.
	 */
	public static Produto getFirst() {
		return dao.getFirst();
	}
	
	/**
	 * Looks up a single row by key through the dao.
	 */
	public static Produto get(String key) {
		return dao.get(key);
	}
	
	public static Produto get(String whereExpr, Object...values) {
		return dao.get(whereExpr, values);
	}

	public static Produto getP(String projections, String whereExpr, Object...values) {
		return dao.getP(projections, whereExpr, values);
	}
	
	/**
	 * Counts rows in the local table only, without consulting entityLoader.
	 */
	public static int count() {
		return dao.count();
	}

	public static synchronized int count(String[] expressions) throws Exception {
		// entityLoader.count returning -100 means fall back to the local table; for example, a
		// loader result of 5 is returned as is, while -100 leads to dao.count().
		int c = entityLoader.count(beanClasses, expressions);
		if(c == -100) {
			return dao.count();
		} else {
			return c;
		}
	}
	
	public static int count(String whereExpr, Object...values) {
		return dao.count(whereExpr, values);
	}
	
	/**
	 * The where expression and its values reach only the fallback: when the loader returns any
	 * count other than -100, that count is returned without applying this filter.
	 */
	public static synchronized int count(String[] expressions, String whereExpr, Object... values) throws Exception {
		int c = entityLoader.count(beanClasses, expressions);
		if(c == -100) {
			return dao.count(whereExpr, values);
		} else {
			return c;
		}
	}
	
	public static int countP(String projections, String whereExpr, Object...values) {
		return dao.countP(projections, whereExpr, values);
	}	
	
	/**
	 * Same fallback rule as the count overloads above; projections, whereExpr and values are used
	 * only when the loader answers -100.
	 */
	public static synchronized int countP(String[] expressions, String projections, String whereExpr, Object... values) throws Exception {
		int c = entityLoader.count(beanClasses, expressions);
		if(c == -100) {
			return dao.countP(projections, whereExpr, values);
		} else {
			return c;
		}
	}
	
	/**
	 * Groups the count by groupExpr and returns one entry per group key, as built by the dao.
	 */
	public static Map<String, Integer> countMap(String groupExpr, String whereExpr, Object... values) {
		return dao.countMap(groupExpr, whereExpr, values);
	}

	public static Map<String, Integer> countMap(String projections, String groupExpr, String whereExpr, Object... values) {
		return dao.countMap(projections, groupExpr, whereExpr, values);
	}
	
	/**
	 * The full form; the shorter sum overloads below call the same dao method and pass null for
	 * where, having, order or limit when they are not given.
	 */
	public static List<SumResult> sum(String sumExpr, String groupExpr, String whereExpr, String havingExpr, String orderExpr, Integer limit) {
		return dao.sum(sumExpr, groupExpr, whereExpr, havingExpr, orderExpr, limit);
	}
		
	public static List<SumResult> sum(String sumExpr, String groupExpr) {
		return dao.sum(sumExpr, groupExpr, null, null, null, null);
	}
	
	public static List<SumResult> sum(String sumExpr, String groupExpr, String orderExpr) {
		return dao.sum(sumExpr, groupExpr, null, null, orderExpr, null);
	}
	
	public static List<SumResult> sum(String sumExpr, String groupExpr, Integer limit) {
		return dao.sum(sumExpr, groupExpr, null, null, null, limit);
	}
	
	public static List<SumResult> sum(String sumExpr, String groupExpr, String orderExpr, Integer limit) {
		return dao.sum(sumExpr, groupExpr, null, null, orderExpr, limit);
	}
	
	/**
	 * Like sum, but the dao returns plain double values instead of SumResult objects, with the
	 * omitted clauses passed as null.
	 */
	public static double[] sumv(String sumExpr, String groupExpr) {
		return dao.sumv(sumExpr, groupExpr, null, null, null, null);
	}
	
	public static double[] sumv(String sumExpr, String groupExpr, String orderExpr) {
		return dao.sumv(sumExpr, groupExpr, null, null, orderExpr, null);
	}
	
	public static double[] sumv(String sumExpr, String groupExpr, Integer limit) {
		return dao.sumv(sumExpr, groupExpr, null, null, null, limit);
	}

	public static double[] sumv(String sumExpr, String groupExpr, String orderExpr, Integer limit) {
		return dao.sumv(sumExpr, groupExpr, null, null, orderExpr, limit);
	}
	
	public static double[] sumv(String sumExpr, String groupExpr, String whereExpr, String havingExpr, String orderExpr, Integer limit) {
		return dao.sumv(sumExpr, groupExpr, whereExpr, havingExpr, orderExpr, limit);
	}
		
	/**
	 * Removes every Produto row through the dao only; entityPersister is not called here.
	 */
	public static void deleteAll() {
		dao.deleteAll();
	}	
	
	/**
	 * Deletes the rows matching whereExpr through the dao; entityPersister is not involved in
	 * batch deletes.
	 */
	public static void deleteBatch(String whereExpr, Object... values) {
		dao.deleteBatch(whereExpr, values);
	}
	
	public static void deleteBatch(String[] expressions, String whereExpr, Object... values) {
		dao.deleteBatch(whereExpr, values);
	}
	
	public static void deleteBatch(String projections, String whereExpr, Object... values) {
		dao.deleteBatch(projections, whereExpr, values);
	}
	
	public static void deleteBatch(String[] expressions, String projections, String whereExpr, Object... values) {
		dao.deleteBatch(projections, whereExpr, values);
	}
	
	@Override
	public void load() {
		// Fills this object from storage through the dao.
		dao.load(this);
	}

	@Override
	public void refresh() {	
		// Reloads this object's fields from storage through the dao.
		dao.refresh(this);
	}

	public void save() {
		// Uses the persister exactly when the container supplied one, so a missing persister turns
		// this into a plain local save.
		save((entityPersister != null));
	}
	
	public void delete() {
		// Same rule as save(): the persister is invoked only when it was found at registration.
		delete((entityPersister != null));
	}	

	@Override
	public void save(boolean invokeEntityPersister) {
		if(invokeEntityPersister) {
    		// A null _uid means the object has not been stored yet, so the persister gets insert;
    		// otherwise it gets update.
    		if(_uid == null) {
    			entityPersister.insert(this);
    		} else {
    			entityPersister.update(this);	
    		}
		}
		// The persister call comes first, so it sees _uid as it was before dao.save; if the
		// persister throws, the local save is not reached.
		dao.save(this);
	}

	@Override
	public void delete(boolean invokeEntityPersister) {
		if(invokeEntityPersister) {
			// The persister removal runs before the local delete, so a failure there leaves the
			// local row in place.
			entityPersister.remove(this);
		}
		dao.delete(this);
	}

	@Override
	public String getEntityName() {
		// Must match the name passed to registerEntity.
		return "Produto";
	}
	
	@Override
	public Class<? extends SBBean> getEntityClass() {
		// Returns Produto.class, the same class stored in beanClasses and used at registration.
		return Produto.class;
	}

    @Override
    public void fromCursor(Cursor cursor) {
        // Reads columns by position, so the cursor must list its columns in the registered
        // property order starting with uid at index 0.
        _uid = cursor.getString(0);
        _agrupamento = cursor.getString(1);
        _ativador_campanha = cursor.getString(2);
        // Boolean columns are stored as integers: 1 gives true, while 0 or any other value, such
        // as 2, gives false.
        _avisame = cursor.getInt(3) == 1;
        _codigo = cursor.getString(4);
        _codigo_barras = cursor.getString(5);
        _codigoSugestao = cursor.getString(6);
        _desconto_maximo = cursor.getString(7);
        _descricao = cursor.getString(8);
        _descricao_lista = cursor.getString(9);
        _descricao_uni = cursor.getString(10);
        _estoque = cursor.getString(11);
        _favorito = cursor.getInt(12) == 1;
        _galeria_url_grande = cursor.getString(13);
        _galeria_url_medio = cursor.getString(14);
        _Grupo_codigo = cursor.getString(15);
        _GrupoOferta_codigo = cursor.getString(16);
        _htmlDetalhes = cursor.getString(17);
        _id = cursor.getString(18);
        // Integer columns go through getInt and are boxed into the Integer fields.
        _id_lista = cursor.getInt(19);
        _indicadorAviso = cursor.getInt(20) == 1;
        _indicadorEscalonado = cursor.getInt(21) == 1;
        _multiplo_venda = cursor.getString(22);
        _obsDesconto = cursor.getString(23);
        _ocorrencia = cursor.getString(24);
        _Oferta_codigo = cursor.getString(25);
        _preco_escalonado = cursor.getString(26);
        _previsaoEstoque = cursor.getString(27);
        _primeiroLista = cursor.getInt(28) == 1;
        _quantidade_limite = cursor.getInt(29);
        _quantidade_ocorrencia_produto = cursor.getString(30);
        _SubGrupo_codigo = cursor.getString(31);
        _sugestao = cursor.getInt(32) == 1;
        _tipo = cursor.getString(33);
        _tipoSugestao = cursor.getString(34);
        _unidade = cursor.getString(35);
        _unidadeDesc = cursor.getString(36);
        _urlImagem = cursor.getString(37);
    }

    @Override
    public Map<String, Object> getPropertiesValues() {
    	// A new HashMap on each call, keyed by the registered property names; fields that are null
    	// are stored as null values, which HashMap permits.
    	Map<String, Object> propertiesValues = new HashMap<String, Object>();
        propertiesValues.put("uid", this._uid);
        propertiesValues.put("agrupamento", this._agrupamento);
        propertiesValues.put("ativador_campanha", this._ativador_campanha);
        propertiesValues.put("avisame", this._avisame);
        propertiesValues.put("codigo", this._codigo);
        propertiesValues.put("codigo_barras", this._codigo_barras);
        propertiesValues.put("codigoSugestao", this._codigoSugestao);
        propertiesValues.put("desconto_maximo", this._desconto_maximo);
        propertiesValues.put("descricao", this._descricao);
        propertiesValues.put("descricao_lista", this._descricao_lista);
        propertiesValues.put("descricao_uni", this._descricao_uni);
        propertiesValues.put("estoque", this._estoque);
        propertiesValues.put("favorito", this._favorito);
        propertiesValues.put("galeria_url_grande", this._galeria_url_grande);
        propertiesValues.put("galeria_url_medio", this._galeria_url_medio);
        propertiesValues.put("Grupo_codigo", this._Grupo_codigo);
        propertiesValues.put("GrupoOferta_codigo", this._GrupoOferta_codigo);
        propertiesValues.put("htmlDetalhes", this._htmlDetalhes);
        propertiesValues.put("id", this._id);
        propertiesValues.put("id_lista", this._id_lista);
        propertiesValues.put("indicadorAviso", this._indicadorAviso);
        propertiesValues.put("indicadorEscalonado", this._indicadorEscalonado);
        propertiesValues.put("multiplo_venda", this._multiplo_venda);
        propertiesValues.put("obsDesconto", this._obsDesconto);
        propertiesValues.put("ocorrencia", this._ocorrencia);
        propertiesValues.put("Oferta_codigo", this._Oferta_codigo);
        propertiesValues.put("preco_escalonado", this._preco_escalonado);
        propertiesValues.put("previsaoEstoque", this._previsaoEstoque);
        propertiesValues.put("primeiroLista", this._primeiroLista);
        propertiesValues.put("quantidade_limite", this._quantidade_limite);
        propertiesValues.put("quantidade_ocorrencia_produto", this._quantidade_ocorrencia_produto);
        propertiesValues.put("SubGrupo_codigo", this._SubGrupo_codigo);
        propertiesValues.put("sugestao", this._sugestao);
        propertiesValues.put("tipo", this._tipo);
        propertiesValues.put("tipoSugestao", this._tipoSugestao);
        propertiesValues.put("unidade", this._unidade);
        propertiesValues.put("unidadeDesc", this._unidadeDesc);
        propertiesValues.put("urlImagem", this._urlImagem);
        return propertiesValues;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality uses only _codigo and _codigo_barras, so two objects with different UIDs or
		// descriptions but the same two codes are equal.
		if(this == obj) return true;
		if(obj == null) return false;
		if(getClass() != obj.getClass()) return false;
		Produto other = (Produto)obj;
		// Two null codes count as equal; one null and one non-null do not.
		if(_codigo == null) {
			if (other._codigo != null) return false;
		} else if(!_codigo.equals(other._codigo)) return false;
		if(_codigo_barras == null) {
			if(other._codigo_barras != null) return false;
		} else if(!_codigo_barras.equals(other._codigo_barras)) return false;
		return true;
	}	
	
	@Override
	public int hashCode() {
		// Combines the same two fields as equals, so equal products always share a hash; with both
		// codes null the result is 31 * (31 * 1 + 0) + 0 = 961.
		final int prime = 31;
		int result = 1;
		// Null fields contribute 0, mirroring equals, which treats two nulls as equal.
		result = prime * result + (_codigo == null ? 0 : _codigo.hashCode());
		result = prime * result + (_codigo_barras == null ? 0 : _codigo_barras.hashCode());
		return result;
	}
	
}
