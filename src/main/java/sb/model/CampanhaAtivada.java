/*
 * Holds one campaign row as a bean and exposes static query, sum, count and delete helpers that
 * forward to a shared DAO registered for the entity name "CampanhaAtivada". A static block defers
 * the registration until SBApplication configuration has run; at that point it fills the dao,
 * entityLoader and entityPersister fields that every static helper and every instance save,
 * delete, load and refresh call uses. Rows come in through fromCursor and go out through
 * getPropertiesValues, and both follow the same property order given at registration. The
 * "on-line" overloads first ask entityLoader to load or count before falling back to, or querying,
 * the local DAO. Identity, for equals and hashCode, rests on the two key properties codigoBon and
 * codigoProdAtiv alone.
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

/**
 * Implements SBBean so the framework can build instances with the no-arg constructor, fill them
 * with fromCursor and read them back with getPropertiesValues.
 */
public class CampanhaAtivada implements Serializable, SBBean {
 
	/**
	 * Fixed version id, so serialized instances stay readable while the class shape is kept.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared by all instances and set only inside the deferred configuration runnable, so it is
	 * null until that runnable has run; each static helper and save, delete, load and refresh
	 * dereference it without a check.
	 */
	protected static SBBeanDAO<CampanhaAtivada> dao;
	/**
	 * Used only by the synchronized "on-line" list and count overloads, which call it without a
	 * null check.
	 */
	protected static EntityLoader entityLoader;
	/**
	 * When null, the no-arg save and delete skip the persister and only touch the DAO.
	 */
	protected static EntityPersister entityPersister;
	/**
	 * Holds exactly one slot, filled with this class in the static block, and is handed to
	 * entityLoader so loads and counts target only this entity.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);

	static {
		// Filled at class load, not in the deferred runnable, so the array is ready even before
		// configuration runs.
		beanClasses[0] = CampanhaAtivada.class;
		// Registration waits for application configuration because it needs SBApplication and its
		// IoC container to be ready; code that touches the statics before then sees nulls.
		SBApplication.runAfterConfiguration(new Runnable() {
			@Override
			public void run() {
				try {
					// The order of these names is a contract: fromCursor reads column n as the
					// n-th name here, for example index 5 as codigoBon and index 42 as valorVenda,
					// so adding or moving a property means changing this array, the fields,
					// fromCursor and getPropertiesValues together.
					String[] propertyNames = new String[] { "uid", "alterado", "ativo", "automatico", "CategoriaOferta_codigo", "codigoBon", "codigoProdAtiv", "codigoProdBoni", "codProdBon", "coletarProd", "dataFinal", "dataInicio", "descricao", "descricaoAtiv", "descricaoItem", "descricaoProd", "descricaoProdAtiv", "descricaoProdBoni", "destaque", "filtrarCarrinho", "isBanner", "mesclarImagem", "minimoVenda", "percentualBoni", "primeiroLista", "quantAtivada", "quantEssencial", "quantLimite", "quantNecessaria", "quantPedBoni", "quantPedido", "quantPedVend", "quantproxativ", "selecionada", "tipoCampanha", "totalBoni", "unidadeCampanha", "url", "urlBanner", "urlMedium", "valorBonificacao", "valorPedido", "valorVenda" };
					// These two names are the same fields equals and hashCode compare, so the
					// registered key and object identity agree.
					String[] keyProperties = new String[] {"codigoBon", "codigoProdAtiv"};
					dao = SBApplication.registerEntity("CampanhaAtivada", CampanhaAtivada.class, propertyNames, keyProperties);
					entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private String _uid;
	/**
	 * Boolean, Integer and Double fields start at false, 0 or 0.0, so a new instance saved before
	 * any setter runs writes those values, while String fields start null.
	 */
	private Boolean _alterado = false;
	private Boolean _ativo = false;
	private Boolean _automatico = false;
	private String _CategoriaOferta_codigo;
	private String _codigoBon;
	private String _codigoProdAtiv;
	private String _codigoProdBoni;
	private String _codProdBon;
	private String _coletarProd;
	private String _dataFinal;
	private String _dataInicio;
	private String _descricao;
	private String _descricaoAtiv;
	private String _descricaoItem;
	private String _descricaoProd;
	private String _descricaoProdAtiv;
	private String _descricaoProdBoni;
	private Boolean _destaque = false;
	private Boolean _filtrarCarrinho = false;
	private Boolean _isBanner = false;
	private Boolean _mesclarImagem = false;
	private String _minimoVenda;
	private String _percentualBoni;
	private Boolean _primeiroLista = false;
	private String _quantAtivada;
	private String _quantEssencial;
	private String _quantLimite;
	private String _quantNecessaria;
	private String _quantPedBoni;
	private Integer _quantPedido = 0;;
	private String _quantPedVend;
	private String _quantproxativ;
	private String _selecionada;
	private String _tipoCampanha;
	private String _totalBoni;
	private String _unidadeCampanha;
	private String _url;
	private String _urlBanner;
	private String _urlMedium;
	private Double _valorBonificacao = 0.0;;
	private Double _valorPedido = 0.0;;
	private Double _valorVenda = 0.0;;

	/**
	 * Public no-arg constructor needed by Serializable-style frameworks and by code that builds
	 * beans before calling fromCursor.
	 */
	public CampanhaAtivada() {
	}

	@Override
	public void setUID(String uid) {
	  	this._uid = uid; 
	}
	@Override
	public String getUID() {
		return _uid;
	}

	public Boolean getAlterado() {
		return _alterado;	
	}
 
	public Boolean getAtivo() {
		return _ativo;	
	}
 
	public Boolean getAutomatico() {
		return _automatico;	
	}
 
	public String getCategoriaOferta_codigo() {
		return _CategoriaOferta_codigo;	
	}
 
	public String getCodigoBon() {
		return _codigoBon;	
	}
 
	public String getCodigoProdAtiv() {
		return _codigoProdAtiv;	
	}
 
	public String getCodigoProdBoni() {
		return _codigoProdBoni;	
	}
 
	public String getCodProdBon() {
		return _codProdBon;	
	}
 
	public String getColetarProd() {
		return _coletarProd;	
	}
 
	public String getDataFinal() {
		return _dataFinal;	
	}
 
	public String getDataInicio() {
		return _dataInicio;	
	}
 
	public String getDescricao() {
		return _descricao;	
	}
 
	public String getDescricaoAtiv() {
		return _descricaoAtiv;	
	}
 
	public String getDescricaoItem() {
		return _descricaoItem;	
	}
 
	public String getDescricaoProd() {
		return _descricaoProd;	
	}
 
	public String getDescricaoProdAtiv() {
		return _descricaoProdAtiv;	
	}
 
	public String getDescricaoProdBoni() {
		return _descricaoProdBoni;	
	}
 
	public Boolean getDestaque() {
		return _destaque;	
	}
 
	public Boolean getFiltrarCarrinho() {
		return _filtrarCarrinho;	
	}
 
	public Boolean getIsBanner() {
		return _isBanner;	
	}
 
	public Boolean getMesclarImagem() {
		return _mesclarImagem;	
	}
 
	public String getMinimoVenda() {
		return _minimoVenda;	
	}
 
	public String getPercentualBoni() {
		return _percentualBoni;	
	}
 
	public Boolean getPrimeiroLista() {
		return _primeiroLista;	
	}
 
	public String getQuantAtivada() {
		return _quantAtivada;	
	}
 
	public String getQuantEssencial() {
		return _quantEssencial;	
	}
 
	public String getQuantLimite() {
		return _quantLimite;	
	}
 
	public String getQuantNecessaria() {
		return _quantNecessaria;	
	}
 
	public String getQuantPedBoni() {
		return _quantPedBoni;	
	}
 
	public Integer getQuantPedido() {
		return _quantPedido;	
	}
 
	public String getQuantPedVend() {
		return _quantPedVend;	
	}
 
	public String getQuantproxativ() {
		return _quantproxativ;	
	}
 
	public String getSelecionada() {
		return _selecionada;	
	}
 
	public String getTipoCampanha() {
		return _tipoCampanha;	
	}
 
	public String getTotalBoni() {
		return _totalBoni;	
	}
 
	public String getUnidadeCampanha() {
		return _unidadeCampanha;	
	}
 
	public String getUrl() {
		return _url;	
	}
 
	public String getUrlBanner() {
		return _urlBanner;	
	}
 
	public String getUrlMedium() {
		return _urlMedium;	
	}
 
	public Double getValorBonificacao() {
		return _valorBonificacao;	
	}
 
	public Double getValorPedido() {
		return _valorPedido;	
	}
 
	public Double getValorVenda() {
		return _valorVenda;	
	}
 
	public void setAlterado(Boolean alterado) {
		this._alterado = alterado;
	}
 
	public void setAtivo(Boolean ativo) {
		this._ativo = ativo;
	}
 
	public void setAutomatico(Boolean automatico) {
		this._automatico = automatico;
	}
 
	public void setCategoriaOferta_codigo(String CategoriaOferta_codigo) {
		this._CategoriaOferta_codigo = CategoriaOferta_codigo;
	}
 
	public void setCodigoBon(String codigoBon) {
		this._codigoBon = codigoBon;
	}
 
	public void setCodigoProdAtiv(String codigoProdAtiv) {
		this._codigoProdAtiv = codigoProdAtiv;
	}
 
	public void setCodigoProdBoni(String codigoProdBoni) {
		this._codigoProdBoni = codigoProdBoni;
	}
 
	public void setCodProdBon(String codProdBon) {
		this._codProdBon = codProdBon;
	}
 
	public void setColetarProd(String coletarProd) {
		this._coletarProd = coletarProd;
	}
 
	public void setDataFinal(String dataFinal) {
		this._dataFinal = dataFinal;
	}
 
	public void setDataInicio(String dataInicio) {
		this._dataInicio = dataInicio;
	}
 
	public void setDescricao(String descricao) {
		this._descricao = descricao;
	}
 
	public void setDescricaoAtiv(String descricaoAtiv) {
		this._descricaoAtiv = descricaoAtiv;
	}
 
	public void setDescricaoItem(String descricaoItem) {
		this._descricaoItem = descricaoItem;
	}
 
	public void setDescricaoProd(String descricaoProd) {
		this._descricaoProd = descricaoProd;
	}
 
	public void setDescricaoProdAtiv(String descricaoProdAtiv) {
		this._descricaoProdAtiv = descricaoProdAtiv;
	}
 
	public void setDescricaoProdBoni(String descricaoProdBoni) {
		this._descricaoProdBoni = descricaoProdBoni;
	}
 
	public void setDestaque(Boolean destaque) {
		this._destaque = destaque;
	}
 
	public void setFiltrarCarrinho(Boolean filtrarCarrinho) {
		this._filtrarCarrinho = filtrarCarrinho;
	}
 
	public void setIsBanner(Boolean isBanner) {
		this._isBanner = isBanner;
	}
 
	public void setMesclarImagem(Boolean mesclarImagem) {
		this._mesclarImagem = mesclarImagem;
	}
 
	public void setMinimoVenda(String minimoVenda) {
		this._minimoVenda = minimoVenda;
	}
 
	public void setPercentualBoni(String percentualBoni) {
		this._percentualBoni = percentualBoni;
	}
 
	public void setPrimeiroLista(Boolean primeiroLista) {
		this._primeiroLista = primeiroLista;
	}
 
	public void setQuantAtivada(String quantAtivada) {
		this._quantAtivada = quantAtivada;
	}
 
	public void setQuantEssencial(String quantEssencial) {
		this._quantEssencial = quantEssencial;
	}
 
	public void setQuantLimite(String quantLimite) {
		this._quantLimite = quantLimite;
	}
 
	public void setQuantNecessaria(String quantNecessaria) {
		this._quantNecessaria = quantNecessaria;
	}
 
	public void setQuantPedBoni(String quantPedBoni) {
		this._quantPedBoni = quantPedBoni;
	}
 
	public void setQuantPedido(Integer quantPedido) {
		this._quantPedido = quantPedido;
	}
 
	public void setQuantPedVend(String quantPedVend) {
		this._quantPedVend = quantPedVend;
	}
 
	public void setQuantproxativ(String quantproxativ) {
		this._quantproxativ = quantproxativ;
	}
 
	public void setSelecionada(String selecionada) {
		this._selecionada = selecionada;
	}
 
	public void setTipoCampanha(String tipoCampanha) {
		this._tipoCampanha = tipoCampanha;
	}
 
	public void setTotalBoni(String totalBoni) {
		this._totalBoni = totalBoni;
	}
 
	public void setUnidadeCampanha(String unidadeCampanha) {
		this._unidadeCampanha = unidadeCampanha;
	}
 
	public void setUrl(String url) {
		this._url = url;
	}
 
	public void setUrlBanner(String urlBanner) {
		this._urlBanner = urlBanner;
	}
 
	public void setUrlMedium(String urlMedium) {
		this._urlMedium = urlMedium;
	}
 
	public void setValorBonificacao(Double valorBonificacao) {
		this._valorBonificacao = valorBonificacao;
	}
 
	public void setValorPedido(Double valorPedido) {
		this._valorPedido = valorPedido;
	}
 
	public void setValorVenda(Double valorVenda) {
		this._valorVenda = valorVenda;
	}
 
	public static String entityName(){
		return "CampanhaAtivada";
	}
   
	/**
	* Metodos de busca e persistencia */
	public static List<CampanhaAtivada> list() {
		return dao.list();
	}
 
	public static List<CampanhaAtivada> list(String selection) {
		return dao.list(selection);
	}
 
	public static List<CampanhaAtivada> list(String selection, Object... params) {
		return dao.list(selection, params);
	}
 
	public static List<CampanhaAtivada> list(Integer limit, String selection, Object[] params) {
		return dao.list(limit, selection, params);
	}
 
	public static List<CampanhaAtivada> list(String orderBy, Integer limit, String selection, Object[] params) {
		return dao.list(orderBy, limit, selection, params);
	}
 
	public static List<CampanhaAtivada> list(String projection, String orderBy, Integer limit, String selection, Object[] params) {
		return dao.list(projection, orderBy, limit, selection, params);
	}
   
	/** Consulta on-line */
	public static synchronized List<CampanhaAtivada> list(String[] entityLoaderFilters, String projection, String orderBy, Integer limit, String selection, Object[] params) throws Exception {
		entityLoader.load(beanClasses, limit, null, null, entityLoaderFilters);
		return dao.list(projection, orderBy, limit, selection, params);
	}
 
	public static CampanhaAtivada getFirst(){
		return dao.getFirst();
	}

	/**
	 * Looks up by uid, not by the codigoBon/codigoProdAtiv key that equals uses.
	 */
	public static CampanhaAtivada get(String uid){
		return dao.get(uid);
	}

	public static CampanhaAtivada get(String selection, Object ... params){
		return dao.get(selection, params);
	}

	public static CampanhaAtivada getP(String projection, String selection, Object ... params){
		return dao.getP(projection, selection, params);
	}

	public static int count(){
		return dao.count();
	} 

	/** Consulta on-line */
	public static synchronized int count(String[] entityLoaderFilters) throws Exception {
		int count = entityLoader.count(beanClasses, entityLoaderFilters);
		if(count == -100){ return dao.count(); }
		return count ;
	}

	public static int count(String selection, Object ... params){
		return dao.count(selection, params);
	}

	/** Consulta on-line */
	public static synchronized int count(String[] entityLoaderFilters, String selection, Object ... params) throws Exception {
		int count = entityLoader.count(beanClasses, entityLoaderFilters);
		if(count == -100){ return dao.count(selection, params); }
		return count ;
	}

	public static int countP(String projection, String selection, Object ... params){
		return dao.countP(projection, selection, params);
	}

	/** Executa a consulta on-line */
	public static synchronized int countP(String[] entityLoaderFilters, String projection, String selection, Object ... params) throws Exception {
		int count = entityLoader.count(beanClasses, entityLoaderFilters);
		if(count == -100){ return dao.countP(projection, selection, params); }
		return count ;
	}

	/**
	 * Returns counts keyed by the groupBy value, as the DAO builds them.
	 */
	public static Map<String,Integer> countMap(String groupBy, String selection, Object ... params){
		return dao.countMap(groupBy, selection, params);
	}

	public static Map<String,Integer> countMap(String columns, String groupBy, String selection, Object ... params){
		return dao.countMap(columns, groupBy, selection, params);
	}
  
	public static List<SumResult> sum(String sumExpr, String groupBy, String whereExpr, String havingExpr, String orderBy, Integer limit){
 		return dao.sum(sumExpr, groupBy, whereExpr, havingExpr, orderBy, limit);
 	}
 
	/**
	 * The short sum overloads pass null for where, having and, where not given, orderBy and limit,
	 * so they total over every row.
	 */
	public static List<SumResult> sum(String sumExpr, String groupBy) {
		return dao.sum(sumExpr, groupBy, null, null, null, null);
	}

	public static List<SumResult> sum(String sumExpr, String groupBy, String orderBy) {
		return dao.sum(sumExpr, groupBy, null, null, orderBy, null);
	}

	public static List<SumResult> sum(String sumExpr, String groupBy, Integer limit) {
		return dao.sum(sumExpr, groupBy, null, null, null, limit);
	}

	public static List<SumResult> sum(String sumExpr, String groupBy, String orderBy, Integer limit) {
		return dao.sum(sumExpr, groupBy, null, null, orderBy, limit);
	}

	/**
	 * Same argument filling as the sum overloads, but returns bare doubles instead of SumResult
	 * objects.
	 */
	public static double[] sumv(String sumExpr, String groupBy){
		return dao.sumv(sumExpr, groupBy, null, null, null, null);
	}

	public static double[] sumv(String sumExpr, String groupBy, String orderBy){
		return dao.sumv(sumExpr, groupBy, null, null, orderBy, null);
	}

	public static double[] sumv(String sumExpr, String groupBy, Integer limit){
		return dao.sumv(sumExpr, groupBy, null, null, null, limit);
	}

	public static double[] sumv(String sumExpr, String groupBy, String orderBy, Integer limit){
		return dao.sumv(sumExpr, groupBy, null, null, orderBy, limit);
	}
 
	public static double[] sumv(String sumExpr, String groupBy, String whereExpr, String havingExpr, String orderBy, Integer limit){
		return dao.sumv(sumExpr, groupBy, whereExpr, havingExpr, orderBy, limit);
	}

	/**
	 * Acts on the local DAO only; no persister call is made for bulk deletes, unlike
	 * delete(boolean).
	 */
	public static void deleteAll(){
		dao.deleteAll();
	}
   
	public static void deleteBatch(String selection, Object ... params){
		dao.deleteBatch(selection, params);
	}
   
	public static void deleteBatch(String[] entityLoaderFilters, String selection, Object ... params){
		//TODO entityLoaderFilters -- fazer
		dao.deleteBatch(selection, params);
	}
   
	public static void deleteBatch(String projection, String selection, Object ... params){
		dao.deleteBatch(projection, selection, params);
	}
   
	public static void deleteBatch(String[] entityLoaderFilters, String projection, String selection, Object ... params){
		//TODO entityLoaderFilters -- fazer
		dao.deleteBatch(projection, selection, params);
	}
   
	@Override
	public void load() {
		CampanhaAtivada.dao.load(this);
	}
 	
	@Override	
	public void refresh() {
		 CampanhaAtivada.dao.refresh(this);
	}
	
	/**
	 * Calls the persister only when it was registered, so when configuration failed to fetch it
	 * the row is written to the DAO alone.
	 */
	public void save() {
		save(CampanhaAtivada.entityPersister != null);
	}
   
	/**
	 * Same rule as save(): the persister removal runs only when entityPersister is non-null.
	 */
	public void delete() {
		delete(CampanhaAtivada.entityPersister != null);
	}
 
	@Override
	public void save(boolean invokeEntityPersister) {
		if (invokeEntityPersister) {
			// A null uid sends insert and a set uid sends update; this reads the uid as it is
			// before dao.save, which runs after and may set it.
			if (_uid == null) {
				CampanhaAtivada.entityPersister.insert(this);
			} else {
				CampanhaAtivada.entityPersister.update(this);
		  	}
		}
		CampanhaAtivada.dao.save(this);
	 }
	 
	@Override
	public void delete(boolean invokeEntityPersister) {
		// Removal is sent to the persister first and the local DAO delete follows; an exception
		// from the persister stops the local delete.
		if (invokeEntityPersister) {
			 CampanhaAtivada.entityPersister.remove(this);
		}
		 CampanhaAtivada.dao.delete(this);
	}
 
	@Override
	public String getEntityName() {
		return "CampanhaAtivada";
	}
 
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Class<? extends SBBean> getEntityClass() {
		return CampanhaAtivada.class;
	}

	@Override
	public void fromCursor(Cursor cursor) {
		//preenche atributos a partir das colunas do cursor...
		_uid = cursor.getString(0);
		// Boolean columns are stored as integers: only 1 gives true, and any other value, such as
		// 0 or 2, gives false.
		_alterado = cursor.getInt(1) == 1 ? true : false;
		_ativo = cursor.getInt(2) == 1 ? true : false;
		_automatico = cursor.getInt(3) == 1 ? true : false;
		_CategoriaOferta_codigo = cursor.getString(4);
		_codigoBon = cursor.getString(5);
		_codigoProdAtiv = cursor.getString(6);
		_codigoProdBoni = cursor.getString(7);
		_codProdBon = cursor.getString(8);
		_coletarProd = cursor.getString(9);
		_dataFinal = cursor.getString(10);
		_dataInicio = cursor.getString(11);
		_descricao = cursor.getString(12);
		_descricaoAtiv = cursor.getString(13);
		_descricaoItem = cursor.getString(14);
		_descricaoProd = cursor.getString(15);
		_descricaoProdAtiv = cursor.getString(16);
		_descricaoProdBoni = cursor.getString(17);
		_destaque = cursor.getInt(18) == 1 ? true : false;
		_filtrarCarrinho = cursor.getInt(19) == 1 ? true : false;
		_isBanner = cursor.getInt(20) == 1 ? true : false;
		_mesclarImagem = cursor.getInt(21) == 1 ? true : false;
		_minimoVenda = cursor.getString(22);
		_percentualBoni = cursor.getString(23);
		_primeiroLista = cursor.getInt(24) == 1 ? true : false;
		_quantAtivada = cursor.getString(25);
		_quantEssencial = cursor.getString(26);
		_quantLimite = cursor.getString(27);
		_quantNecessaria = cursor.getString(28);
		_quantPedBoni = cursor.getString(29);
		// quantPedido is the only column read as an int that stays numeric, not a flag.
		_quantPedido = cursor.getInt(30);
		_quantPedVend = cursor.getString(31);
		_quantproxativ = cursor.getString(32);
		_selecionada = cursor.getString(33);
		_tipoCampanha = cursor.getString(34);
		_totalBoni = cursor.getString(35);
		_unidadeCampanha = cursor.getString(36);
		_url = cursor.getString(37);
		_urlBanner = cursor.getString(38);
		_urlMedium = cursor.getString(39);
		// The three value columns are read as doubles; the quantity and percentage columns above
		// stay strings as stored.
		_valorBonificacao = cursor.getDouble(40);
		_valorPedido = cursor.getDouble(41);
		_valorVenda = cursor.getDouble(42);
	}

	@Override
	public Map<String, Object> getPropertiesValues() {
		//retorna um map com os valores de cada propriedade...
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("uid", _uid);
		properties.put("alterado", _alterado);
		properties.put("ativo", _ativo);
		properties.put("automatico", _automatico);
		properties.put("CategoriaOferta_codigo", _CategoriaOferta_codigo);
		properties.put("codigoBon", _codigoBon);
		properties.put("codigoProdAtiv", _codigoProdAtiv);
		properties.put("codigoProdBoni", _codigoProdBoni);
		properties.put("codProdBon", _codProdBon);
		properties.put("coletarProd", _coletarProd);
		properties.put("dataFinal", _dataFinal);
		properties.put("dataInicio", _dataInicio);
		properties.put("descricao", _descricao);
		properties.put("descricaoAtiv", _descricaoAtiv);
		properties.put("descricaoItem", _descricaoItem);
		properties.put("descricaoProd", _descricaoProd);
		properties.put("descricaoProdAtiv", _descricaoProdAtiv);
		properties.put("descricaoProdBoni", _descricaoProdBoni);
		properties.put("destaque", _destaque);
		properties.put("filtrarCarrinho", _filtrarCarrinho);
		properties.put("isBanner", _isBanner);
		properties.put("mesclarImagem", _mesclarImagem);
		properties.put("minimoVenda", _minimoVenda);
		properties.put("percentualBoni", _percentualBoni);
		properties.put("primeiroLista", _primeiroLista);
		properties.put("quantAtivada", _quantAtivada);
		properties.put("quantEssencial", _quantEssencial);
		properties.put("quantLimite", _quantLimite);
		properties.put("quantNecessaria", _quantNecessaria);
		properties.put("quantPedBoni", _quantPedBoni);
		properties.put("quantPedido", _quantPedido);
		properties.put("quantPedVend", _quantPedVend);
		properties.put("quantproxativ", _quantproxativ);
		properties.put("selecionada", _selecionada);
		properties.put("tipoCampanha", _tipoCampanha);
		properties.put("totalBoni", _totalBoni);
		properties.put("unidadeCampanha", _unidadeCampanha);
		properties.put("url", _url);
		properties.put("urlBanner", _urlBanner);
		properties.put("urlMedium", _urlMedium);
		properties.put("valorBonificacao", _valorBonificacao);
		properties.put("valorPedido", _valorPedido);
		properties.put("valorVenda", _valorVenda);
		return properties;
	}

	@Override
	public boolean equals(Object object) {
	 if (this == object) {
	   return true;
	 }
	 if (object == null) {
	   return false;
	 }
	 // The exact class must match, so a subclass instance is never equal to a CampanhaAtivada even
	 // with the same key.
	 if (getClass() != object.getClass()) {
	   return false;
	 }
	 CampanhaAtivada other = (CampanhaAtivada) object;
	 if (_codigoBon == null) {
	   if (other._codigoBon != null) {
	     return false;
		 } 
	 } else { 
		 if (!_codigoBon.equals(other._codigoBon)) {
		   return false;
		 } 
	 }
	 if (_codigoProdAtiv == null) {
	   if (other._codigoProdAtiv != null) {
	     return false;
		 } 
	 } else { 
		 if (!_codigoProdAtiv.equals(other._codigoProdAtiv)) {
		   return false;
		 } 
	 }
	 	 return true;
	}

	@Override
	public int hashCode() {
	 final int prime = 31;
	 int result = 1;
	 result = prime * result + ((_codigoBon == null) ? 0 : _codigoBon.hashCode());
	 result = prime * result + ((_codigoProdAtiv == null) ? 0 : _codigoProdAtiv.hashCode());
	 	 return result;
	}

}
