/*
 * Defines an order line item as a persistable bean with about thirty properties. A static block
 * registers the entity with the application once configuration is done, and that step stores a
 * shared DAO plus an entity loader and persister. Static methods query, count, sum and delete
 * through that DAO. Instance methods save, load and delete one item. Rows are mapped by column
 * position in fromCursor, and values go out by name in getPropertiesValues. Unit prices and
 * quantity fire vetoable and ordinary change events when set. Equality rests on the item code and
 * the order code only.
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

import ixvaria.bean.PropertyChangeListener;
import ixvaria.bean.PropertyChangeSupport;
import ixvaria.bean.PropertyVetoException;
import ixvaria.bean.VetoableChangeListener;
import ixvaria.bean.VetoableChangeSupport;

/**
 * Implements Serializable, and the PropertyChangeSupport and VetoableChangeSupport fields are
 * serialized with each instance. The static dao, loader and persister are shared by every
 * instance.
 */
public class ItemPedido implements Serializable, SBBean {
	
	/**
	 * Shared loader, assigned only inside the registration runnable. The filter-taking list and
	 * count overloads call it before or instead of the local DAO.
	 */
	protected static EntityLoader entityLoader;
	/**
	 * Shared persister, looked up with the loader. It stays null if registration has not run or
	 * threw, and save() and delete() test for that.
	 */
	protected static EntityPersister entityPersister;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * A null uid marks an item not yet stored, and save(boolean) uses that to choose insert over
	 * update on the persister.
	 */
	private String _uid;
	private String _agrupamento;
	private Boolean _alterado;
	private Boolean _aviseme;
	private Boolean _bonificado;
	private String _Cliente_codigo;
	private String _codigo;
	private String _codigo_barras;
	private String _data;
	private String _desconto_maximo;
	private String _descricao;
	private String _estoque;
	private String _galeria_url_medio;
	private String _id;
	private Boolean _indicadorCampanha;
	private String _multiploVenda;
	private String _Pedido_codigo;
	private Double _preco_unitario_caixa;
	private Double _preco_unitario_venda;
	private Boolean _primeiroBonificado;
	private String _Produto_codigo;
	private Integer _quantidade;
	private Boolean _quantidade_editada;
	private Integer _quantidade_limite;
	private Integer _quantidadeBonificado;
	private Integer _quantidadeServidor;
	private String _unidade;
	private String _urlImagem;
	private Double _valor_desconto;
	private Double _valorBonificado;
	
	/**
	 * These three names are the event property names for the only setters that notify listeners.
	 * They equal the matching entries of the registered properties array, so listeners can compare
	 * against them.
	 */
	public static final String PRECO_UNITARIO_CAIXA = "preco_unitario_caixa";
	public static final String PRECO_UNITARIO_VENDA = "preco_unitario_venda";
	public static final String QUANTIDADE = "quantidade";

	@Override
	public void setUID(String uid) {
		this._uid = uid;
	}
	
	@Override
	public String getUID() {
		return _uid;
	}

	public String getAgrupamento() {
		return _agrupamento;
	}
	public Boolean getAlterado() {
		return _alterado;
	}
	public Boolean getAviseme() {
		return _aviseme;
	}
	public Boolean getBonificado() {
		return _bonificado;
	}
	public String getCliente_codigo() {
		return _Cliente_codigo;
	}
	public String getCodigo() {
		return _codigo;
	}
	public String getCodigo_barras() {
		return _codigo_barras;
	}
	public String getData() {
		return _data;
	}
	public String getDesconto_maximo() {
		return _desconto_maximo;
	}
	public String getDescricao() {
		return _descricao;
	}
	public String getEstoque() {
		return _estoque;
	}
	public String getGaleria_url_medio() {
		return _galeria_url_medio;
	}
	public String getId() {
		return _id;
	}
	public Boolean getIndicadorCampanha() {
		return _indicadorCampanha;
	}
	public String getMultiploVenda() {
		return _multiploVenda;
	}
	public String getPedido_codigo() {
		return _Pedido_codigo;
	}
	public Double getPreco_unitario_caixa() {
		return _preco_unitario_caixa;
	}
	public Double getPreco_unitario_venda() {
		return _preco_unitario_venda;
	}
	public Boolean getPrimeiroBonificado() {
		return _primeiroBonificado;
	}
	public String getProduto_codigo() {
		return _Produto_codigo;
	}
	public Integer getQuantidade() {
		return _quantidade;
	}
	public Boolean getQuantidade_editada() {
		return _quantidade_editada;
	}
	public Integer getQuantidade_limite() {
		return _quantidade_limite;
	}
	public Integer getQuantidadeBonificado() {
		return _quantidadeBonificado;
	}
	public Integer getQuantidadeServidor() {
		return _quantidadeServidor;
	}
	public String getUnidade() {
		return _unidade;
	}
	public String getUrlImagem() {
		return _urlImagem;
	}
	public Double getValor_desconto() {
		return _valor_desconto;
	}
	public Double getValorBonificado() {
		return _valorBonificado;
	}
	
	public void setAgrupamento(String agrupamento) {
		this._agrupamento = agrupamento;
	}
	public void setAlterado(Boolean alterado) {
		this._alterado = alterado;
	}
	public void setAviseme(Boolean aviseme) {
		this._aviseme = aviseme;
	}
	public void setBonificado(Boolean bonificado) {
		this._bonificado = bonificado;
	}
	public void setCliente_codigo(String Cliente_codigo) {
		this._Cliente_codigo = Cliente_codigo;
	}
	public void setCodigo(String codigo) {
		this._codigo = codigo;
	}
	public void setCodigo_barras(String codigo_barras) {
		this._codigo_barras = codigo_barras;
	}
	public void setData(String data) {
		this._data = data;
	}
	public void setDesconto_maximo(String desconto_maximo) {
		this._desconto_maximo = desconto_maximo;
	}
	public void setDescricao(String descricao) {
		this._descricao = descricao;
	}
	public void setEstoque(String estoque) {
		this._estoque = estoque;
	}
	public void setGaleria_url_medio(String galeria_url_medio) {
		this._galeria_url_medio = galeria_url_medio;
	}
	public void setId(String id) {
		this._id = id;
	}
	public void setIndicadorCampanha(Boolean indicadorCampanha) {
		this._indicadorCampanha = indicadorCampanha;
	}
	public void setMultiploVenda(String multiploVenda) {
		this._multiploVenda = multiploVenda;
	}
	public void setPedido_codigo(String Pedido_codigo) {
		this._Pedido_codigo = Pedido_codigo;
	}
	public void setPrimeiroBonificado(Boolean primeiroBonificado) {
		this._primeiroBonificado = primeiroBonificado;
	}
	public void setProduto_codigo(String Produto_codigo) {
		this._Produto_codigo = Produto_codigo;
	}
	public void setQuantidade_editada(Boolean quantidade_editada) {
		this._quantidade_editada = quantidade_editada;
	}
	public void setQuantidade_limite(Integer quantidade_limite) {
		this._quantidade_limite = quantidade_limite;
	}
	public void setQuantidadeBonificado(Integer quantidadeBonificado) {
		this._quantidadeBonificado = quantidadeBonificado;
	}
	public void setQuantidadeServidor(Integer quantidadeServidor) {
		this._quantidadeServidor = quantidadeServidor;
	}
	public void setUnidade(String unidade) {
		this._unidade = unidade;
	}
	public void setUrlImagem(String urlImagem) {
		this._urlImagem = urlImagem;
	}
	public void setValor_desconto(Double valor_desconto) {
		this._valor_desconto = valor_desconto;
	}
	public void setValorBonificado(Double valorBonificado) {
		this._valorBonificado = valorBonificado;
	}
	
	/**
	 * Veto listeners are told first, then the field is assigned, then change listeners get the new
	 * value and the captured old one. If a PropertyVetoException leaves the veto step, the field
	 * keeps its old value and no change event fires.
	 */
	public void setPreco_unitario_caixa(Double preco_unitario_caixa) {
		try {
		
			vcs.firePropertyChange(PRECO_UNITARIO_CAIXA, preco_unitario_caixa, this._preco_unitario_caixa);
			
			// The old value is captured before assignment because the change event needs it after
			// the field is overwritten.
			Object antigoValor = this._preco_unitario_caixa;
			
				this._preco_unitario_caixa = preco_unitario_caixa;
				
	
			// Fires only after the assignment succeeds, so change listeners reading the getter see
			// the new price.
			changes.firePropertyChange(PRECO_UNITARIO_CAIXA, preco_unitario_caixa, antigoValor);
		
		} catch (PropertyVetoException e) {
			
			throw e;
			
		}
	}
	
	/**
	 * Same veto, assign, notify order as the box-price setter, under the PRECO_UNITARIO_VENDA
	 * property name.
	 */
	public void setPreco_unitario_venda(Double preco_unitario_venda) {
		try {
		
			vcs.firePropertyChange(PRECO_UNITARIO_VENDA, preco_unitario_venda, this._preco_unitario_venda);
			
			Object antigoValor = this._preco_unitario_venda;
			
				this._preco_unitario_venda = preco_unitario_venda;
				
	
			changes.firePropertyChange(PRECO_UNITARIO_VENDA, preco_unitario_venda, antigoValor);
		
		} catch (PropertyVetoException e) {
			
			throw e;
			
		}
	}
	
	/**
	 * Same veto, assign, notify order for quantity. For example, a veto raised while changing 3 to
	 * 5 leaves the quantity at 3 and sends no change event.
	 */
	public void setQuantidade(Integer quantidade) {
		try {
		
			vcs.firePropertyChange(QUANTIDADE, quantidade, this._quantidade);
			
			Object antigoValor = this._quantidade;
			
				this._quantidade = quantidade;
				
	
			changes.firePropertyChange(QUANTIDADE, quantidade, antigoValor);
		
		} catch (PropertyVetoException e) {
			
			throw e;
			
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so both supports exist before any setter
	 * can fire through them.
	 */
	private PropertyChangeSupport changes = new PropertyChangeSupport();
	private VetoableChangeSupport vcs = new VetoableChangeSupport();
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.add(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changes.remove(listener);
	}
	
	public void addVetoableChangesListener(VetoableChangeListener listener) {
		vcs.add(listener);
	}
	
	public void removeVetoableChangesListener(VetoableChangeListener listener) {
		vcs.remove(listener);
	}
	
	/**
	 * Toggles the change and veto supports together, so the two channels stay in the same mode.
	 */
	public void ativarPropagacaoMudancas() {
		changes.ativar();
		vcs.ativar();
	}
	
	/**
	 * Mirror of ativarPropagacaoMudancas, applied to both supports in the same order.
	 */
	public void desativarPropagacaoMudancas() {
		changes.desativar();
		vcs.desativar();
	}
	
	/**
	 * Fills every Boolean, Integer and Double wrapper with false, 0 or 0.0 so a new item has no
	 * null numbers or flags. String fields stay null. Fields are assigned directly, so no change
	 * events fire here.
	 */
	public ItemPedido() {
		super();
		
		_alterado = false;
		_aviseme = false;
		_bonificado = false;
		_indicadorCampanha = false;
		_preco_unitario_caixa = 0.0;
		_preco_unitario_venda = 0.0;
		_primeiroBonificado = false;
		_quantidade = 0;
		_quantidade_editada = false;
		_quantidade_limite = 0;
		_quantidadeBonificado = 0;
		_quantidadeServidor = 0;
		_valor_desconto = 0.0;
		_valorBonificado = 0.0;
	}

	/**
	 * Set only by the registration runnable. Until that runnable has run, every static query and
	 * every instance save, load or delete dereferences null.
	 */
	protected static SBBeanDAO<ItemPedido> dao;
	
	/**
	 * One-element array holding this class. The filter-taking methods pass it to the entity
	 * loader.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);

	static {
		beanClasses[0] = ItemPedido.class;

		// Registration is deferred through the application hook, so the DAO, loader and persister
		// are filled only when that hook runs the runnable.
		SBApplication.runAfterConfiguration(new Runnable() {

			@Override
			public void run() {
				try {
					// The order of this array matches the column indexes read in fromCursor (uid
					// at 0 through valorBonificado at 29). Adding a property means inserting it at
					// the same position in both places and in getPropertiesValues.
					String[] properties = new String[] { "uid", "agrupamento", "alterado", "aviseme", "bonificado", "Cliente_codigo", "codigo", "codigo_barras", "data", "desconto_maximo", "descricao", "estoque", "galeria_url_medio", "id", "indicadorCampanha", "multiploVenda", "Pedido_codigo", "preco_unitario_caixa", "preco_unitario_venda", "primeiroBonificado", "Produto_codigo", "quantidade", "quantidade_editada", "quantidade_limite", "quantidadeBonificado", "quantidadeServidor", "unidade", "urlImagem", "valor_desconto", "valorBonificado" };
					// The key pair matches the fields compared in equals and hashCode.
					String[] keyProperties = new String[] { "codigo", "Pedido_codigo" };
		
					dao = (SBBeanDAO<ItemPedido>) SBApplication.registerEntity("ItemPedido", ItemPedido.class, properties, keyProperties);

					// The container entries are cast without a null check, so a missing entry
					// leaves the static field null.
					entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
				}
				catch (Exception e) {
					// Any failure is printed and swallowed, so the class still loads, but any
					// static field not yet assigned stays null.
					e.printStackTrace();
				}
			}
		});
	}
	
	public static String entityName() {
		return "ItemPedido";
	}

	public static List<ItemPedido> list() {
		return dao.list();
	}

	public static List<ItemPedido> list(String selection) {
		return dao.list(selection);
	}

	public static List<ItemPedido> list(String selection, Object... args) {
		return dao.list(selection, args);
	}

	public static List<ItemPedido> list(Integer limit, String selection, Object[] args) {
		return dao.list(limit, selection, args);
	}
	
	public static List<ItemPedido> list(String orderBy, Integer limit, String selection, Object[] args) {
		return dao.list(orderBy, limit, selection, args);
	}
	
	public static List<ItemPedido> list(String projections, String orderBy, Integer limit, String selection, Object[] args) {
		return dao.list(projections, orderBy, limit, selection, args);
	}
	
	/**
	 * Synchronized on the class so concurrent filtered loads do not interleave. The loader is
	 * asked to bring in rows first, under the same limit, and then the local DAO is queried.
	 */
	public static synchronized List<ItemPedido> list(String[] entityLoaderFilters, String projections, String orderBy, Integer limit, String selection, Object[] args) throws Exception {
		entityLoader.load(beanClasses, limit, null, null, entityLoaderFilters);
		return dao.list(projections, orderBy, limit, selection, args);
	}
	
	public static ItemPedido getFirst() {
		return dao.getFirst();
	}

	/**
	 * Looks the item up by its uid, as opposed to the selection overload below.
	 */
	public static ItemPedido get(String uid) {
		return dao.get(uid);
	}
	
	public static ItemPedido get(String selection, Object... args) {
		return dao.get(selection, args);
	}
	
	public static ItemPedido getP(String projections, String selection, Object... args) {
		return dao.getP(projections, selection, args);
	}
	
	public static int count() {
		return dao.count();
	}
	
	// a loader count of -100 falls back to the local DAO count
	public static synchronized int count(String[] entityLoaderFilters) throws Exception {
		// The loader is always consulted first, so a loader failure propagates as the declared
		// Exception.
		int count = entityLoader.count(beanClasses, entityLoaderFilters);
		return count == -100 ? dao.count() : count;
	}
	
	public static int count(String selection, Object... args) {
		return dao.count(selection, args);
	}
	
	public static synchronized int count(String[] entityLoaderFilters, String selection, Object... args) throws Exception {
		// Only on the -100 sentinel does the selection reach the DAO. Any other loader result,
		// including 0, is returned as is, and the selection plays no part in it.
		int count = entityLoader.count(beanClasses, entityLoaderFilters);
		return count == -100 ? dao.count(selection, args) : count;
	}
	
	public static int countP(String projections, String selection, Object... args) {
		return dao.countP(projections, selection, args);
	}
	
	public static synchronized int countP(String[] entityLoaderFilters, String projections, String selection, Object... args) throws Exception {
		// Same sentinel rule as the selection overload, with the projections also applied only on
		// the fallback path.
		int count = entityLoader.count(beanClasses, entityLoaderFilters);
		return count == -100 ? dao.countP(projections, selection, args) : count;
	}
	
	public static Map<String, Integer> countMap(String groupBy, String selection, Object... args) {
		return dao.countMap(groupBy, selection, args);
	}
	
	public static Map<String, Integer> countMap(String projections, String groupBy, String selection, Object... args) {
		return dao.countMap(projections, groupBy, selection, args);
	}
	
	public static List<SumResult> sum(String sumExpr, String groupBy, String whereExpr, String havingExpr, String orderBy, Integer limit) {
		return dao.sum(sumExpr, groupBy, whereExpr, havingExpr, orderBy, limit);
	}
	
	/**
	 * Shorthand overloads fill the missing where, having, order and limit arguments with null and
	 * pass the rest through to the six-argument DAO sum.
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
	 * The sumv family takes the same argument patterns as sum but returns the DAO result as a
	 * plain double array instead of SumResult objects.
	 */
	public static double[] sumv(String sumExpr, String groupBy) {
		return dao.sumv(sumExpr, groupBy, null, null, null, null);
	}
	
	public static double[] sumv(String sumExpr, String groupBy, String orderBy) {
		return dao.sumv(sumExpr, groupBy, null, null, orderBy, null);
	}
	
	public static double[] sumv(String sumExpr, String groupBy, Integer limit) {
		return dao.sumv(sumExpr, groupBy, null, null, null, limit);
	}
	
	public static double[] sumv(String sumExpr, String groupBy, String orderBy, Integer limit) {
		return dao.sumv(sumExpr, groupBy, null, null, orderBy, limit);
	}
	
	public static double[] sumv(String sumExpr, String groupBy, String whereExpr, String havingExpr, String orderBy, Integer limit) {
		return dao.sumv(sumExpr, groupBy, whereExpr, havingExpr, orderBy, limit);
	}

	public static void deleteAll() {
		dao.deleteAll();
	}

	public static void deleteBatch(String selection, Object... args) {
		dao.deleteBatch(selection, args);
	}
	
	public static void deleteBatch(String[] entityLoaderFilters, String selection, Object... args) {
		dao.deleteBatch(selection, args);
	}

	public static void deleteBatch(String projections, String selection, Object... args) {
		dao.deleteBatch(projections, selection, args);
	}
	
	public static void deleteBatch(String[] entityLoaderFilters, String projections, String selection, Object... args) {
		dao.deleteBatch(projections, selection, args);
	}

	@Override
	public void load() {
		dao.load(this);
	}
	
	@Override
	public void refresh() {
		dao.refresh(this);
	}

	public void save() {
		// Calls the persister only when one was obtained at registration; otherwise the item is
		// written only through the local DAO.
		save(entityPersister != null);
	}
	
	public void delete() {
		// Same persister test as save(), applied to removal.
		delete(entityPersister != null);
	}
	
	@Override
	public void save(boolean invokeEntityPersister) {
		// The persister runs before the DAO, so an exception from insert or update stops the local
		// save as well.
		if (invokeEntityPersister) {
			// The uid is checked before dao.save, so an item without a uid is inserted on the
			// persister side even though the local save follows.
			if (_uid == null) {
				entityPersister.insert(this);
			}
			else {
				entityPersister.update(this);
			}
		}
		// The DAO save runs in both branches, whether or not the persister was used.
		dao.save(this);
	}
	
	@Override
	public void delete(boolean invokeEntityPersister) {
		if (invokeEntityPersister) {
			// Remote removal comes first; if it throws, the local delete below does not run.
			entityPersister.remove(this);
		}
		dao.delete(this);
	}

	@Override
	public String getEntityName() {
		return entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass() {
		return ItemPedido.class;
	}
	
	@Override
	public void fromCursor(Cursor cursor) {
		// Columns are read purely by position, in the order of the registered properties array; a
		// query whose projection differs in order would fill the wrong fields.
		_uid = cursor.getString(0);
		_agrupamento = cursor.getString(1);
		// Flags are stored as integers, and only the value 1 counts as true: 0, 2 or any other
		// integer becomes false. The same rule applies to every Boolean column below.
		_alterado = cursor.getInt(2) == 1 ? true : false;
		_aviseme = cursor.getInt(3) == 1 ? true : false;
		_bonificado = cursor.getInt(4) == 1 ? true : false;
		_Cliente_codigo = cursor.getString(5);
		_codigo = cursor.getString(6);
		_codigo_barras = cursor.getString(7);
		_data = cursor.getString(8);
		_desconto_maximo = cursor.getString(9);
		_descricao = cursor.getString(10);
		_estoque = cursor.getString(11);
		_galeria_url_medio = cursor.getString(12);
		_id = cursor.getString(13);
		_indicadorCampanha = cursor.getInt(14) == 1 ? true : false;
		_multiploVenda = cursor.getString(15);
		_Pedido_codigo = cursor.getString(16);
		_preco_unitario_caixa = cursor.getDouble(17);
		_preco_unitario_venda = cursor.getDouble(18);
		_primeiroBonificado = cursor.getInt(19) == 1 ? true : false;
		_Produto_codigo = cursor.getString(20);
		// Integer and Double columns are read with getInt and getDouble and then boxed, so these
		// wrappers come out non-null after a cursor load.
		_quantidade = cursor.getInt(21);
		_quantidade_editada = cursor.getInt(22) == 1 ? true : false;
		_quantidade_limite = cursor.getInt(23);
		_quantidadeBonificado = cursor.getInt(24);
		_quantidadeServidor = cursor.getInt(25);
		_unidade = cursor.getString(26);
		_urlImagem = cursor.getString(27);
		_valor_desconto = cursor.getDouble(28);
		_valorBonificado = cursor.getDouble(29);
	}
	
	@Override
	public Map<String, Object> getPropertiesValues() {
		// A new map is built on every call, keyed by the same names as the registered properties
		// array, so callers may change it without touching the item.
		Map<String, Object> properties = new HashMap<String, Object>();
		
		properties.put("uid", _uid);
		properties.put("agrupamento", _agrupamento);
		properties.put("alterado", _alterado);
		properties.put("aviseme", _aviseme);
		properties.put("bonificado", _bonificado);
		properties.put("Cliente_codigo", _Cliente_codigo);
		properties.put("codigo", _codigo);
		properties.put("codigo_barras", _codigo_barras);
		properties.put("data", _data);
		properties.put("desconto_maximo", _desconto_maximo);
		properties.put("descricao", _descricao);
		properties.put("estoque", _estoque);
		properties.put("galeria_url_medio", _galeria_url_medio);
		properties.put("id", _id);
		properties.put("indicadorCampanha", _indicadorCampanha);
		properties.put("multiploVenda", _multiploVenda);
		properties.put("Pedido_codigo", _Pedido_codigo);
		properties.put("preco_unitario_caixa", _preco_unitario_caixa);
		properties.put("preco_unitario_venda", _preco_unitario_venda);
		properties.put("primeiroBonificado", _primeiroBonificado);
		properties.put("Produto_codigo", _Produto_codigo);
		properties.put("quantidade", _quantidade);
		properties.put("quantidade_editada", _quantidade_editada);
		properties.put("quantidade_limite", _quantidade_limite);
		properties.put("quantidadeBonificado", _quantidadeBonificado);
		properties.put("quantidadeServidor", _quantidadeServidor);
		properties.put("unidade", _unidade);
		properties.put("urlImagem", _urlImagem);
		properties.put("valor_desconto", _valor_desconto);
		properties.put("valorBonificado", _valorBonificado);
		
		return properties;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Only the item code and the order code are compared, each null-safe. Two items with both
		// codes null are equal, and price, quantity and uid differences are ignored.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ItemPedido other = (ItemPedido) obj;
		if (_codigo == null) {
			if (other._codigo != null)
				return false;
		} else if (!_codigo.equals(other._codigo))
			return false;
		if (_Pedido_codigo == null) {
			if (other._Pedido_codigo != null)
				return false;
		} else if (!_Pedido_codigo.equals(other._Pedido_codigo))
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares. For example, with code "A" (hash 65)
		// and a null order code: 31*1+65 = 96, then 31*96+0 = 2976.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_codigo == null) ? 0 : _codigo.hashCode());
		result = prime * result + ((_Pedido_codigo == null) ? 0 : _Pedido_codigo.hashCode());
		return result;
	}

	
}
