/*
 * Defines the client-list entity that the SB framework stores locally and keeps in step with a
 * remote store. A static initializer registers the entity's field and key names once the
 * application is configured, and looks up a shared DAO, entity loader and entity persister. The
 * static query, count, sum and delete methods pass straight to that DAO; the variants taking a
 * users array first ask the loader to fetch or count those users' rows. Instance save and delete
 * go through the persister when one exists, then always through the DAO. Identity rests only on
 * the codigo key.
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

public class ListaCliente implements Serializable, SBBean {
 
	private static final long serialVersionUID = 1L;
	
	/**
	 * A one-slot array naming this class, which is passed to the entity loader so it knows which
	 * entity to load or count.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
	

	static {
		beanClasses[0] = ListaCliente.class;
		// Registration is deferred until configuration has finished, so dao, entityLoader and
		// entityPersister stay null until then and the static methods below need configuration to
		// have run first.
		SBApplication.runAfterConfiguration(new Runnable() {
			@Override
			public void run() {
				try {
					// The order here matches the column indices read in fromCursor (uid at 0
					// through vendedor_mrct at 20) and the keys in getPropertiesValues. Adding a
					// field means updating all three in step.
					String[] fieldNames = {"uid","bairro","cep","codigo","cpf_cliente","descricao","endereco","geraBi","inscricao_estadual","municipio","nome_fantasia","razao_social","senhaBi","supervisor_dag","supervisor_mrct","uf","urlBi","urlBiManutencao","userBi","vendedor_dag","vendedor_mrct"};
					// codigo is the sole key, matching the field that equals and hashCode compare.
					String[] keyNames = {"codigo"};
					dao = SBApplication.registerEntity("ListaCliente", ListaCliente.class, fieldNames, keyNames);
					entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				} catch (Exception e) {
					// Any failure is only printed, so the three static references keep their
					// earlier values, null on a first run.
					e.printStackTrace();
				}
			}
		});
	}
	
	// Primary Key
	private String _codigo;
	
	// Columns
	private String _bairro;
	private String _cep;
	private String _cpf_cliente;
	private String _descricao;
	private String _endereco;
	/**
	 * Starts as false so a new bean has a definite value, but the setter still accepts null.
	 */
	private Boolean _geraBi = false;
	private String _inscricao_estadual;
	private String _municipio;
	private String _nome_fantasia;
	private String _razao_social;
	private String _senhaBi;
	private String _supervisor_dag;
	private String _supervisor_mrct;
	private String _uf;
	private String _urlBi;
	private String _urlBiManutencao;
	private String _userBi;
	private String _vendedor_dag;
	private String _vendedor_mrct;
      
  
	// Magic Fields
	private String _uid;
	
	/**
	 * The uid decides insert versus update in save(boolean). A null uid means the persister has
	 * not yet seen this bean.
	 */
	@Override
	public void setUID(String uid) { _uid = uid; }
	@Override
	public String getUID() { return _uid; }

	/**
	 * Set only by the deferred registration above and shared by every instance and static method.
	 */
	protected static SBBeanDAO<ListaCliente> dao;
	protected static EntityLoader entityLoader;
	/**
	 * May stay null. save() and delete() test it to decide whether to involve the persister at
	 * all.
	 */
	protected static EntityPersister entityPersister;
	
	// Getters
	public String getBairro(){ return _bairro; }
	public String getCep(){ return _cep; }
	public String getCodigo(){ return _codigo; }
	public String getCpf_cliente(){ return _cpf_cliente; }
	public String getDescricao(){ return _descricao; }
	public String getEndereco(){ return _endereco; }
	public Boolean getGeraBi(){ return _geraBi; }
	public String getInscricao_estadual(){ return _inscricao_estadual; }
	public String getMunicipio(){ return _municipio; }
	public String getNome_fantasia(){ return _nome_fantasia; }
	public String getRazao_social(){ return _razao_social; }
	public String getSenhaBi(){ return _senhaBi; }
	public String getSupervisor_dag(){ return _supervisor_dag; }
	public String getSupervisor_mrct(){ return _supervisor_mrct; }
	public String getUf(){ return _uf; }
	public String getUrlBi(){ return _urlBi; }
	public String getUrlBiManutencao(){ return _urlBiManutencao; }
	public String getUserBi(){ return _userBi; }
	public String getVendedor_dag(){ return _vendedor_dag; }
	public String getVendedor_mrct(){ return _vendedor_mrct; }
	
	// Setters
	public void setBairro(String bairro){ _bairro = bairro; }
	public void setCep(String cep){ _cep = cep; }
	public void setCodigo(String codigo){ _codigo = codigo; }
	public void setCpf_cliente(String cpf_cliente){ _cpf_cliente = cpf_cliente; }
	public void setDescricao(String descricao){ _descricao = descricao; }
	public void setEndereco(String endereco){ _endereco = endereco; }
	public void setGeraBi(Boolean geraBi){ _geraBi = geraBi; }
	public void setInscricao_estadual(String inscricao_estadual){ _inscricao_estadual = inscricao_estadual; }
	public void setMunicipio(String municipio){ _municipio = municipio; }
	public void setNome_fantasia(String nome_fantasia){ _nome_fantasia = nome_fantasia; }
	public void setRazao_social(String razao_social){ _razao_social = razao_social; }
	public void setSenhaBi(String senhaBi){ _senhaBi = senhaBi; }
	public void setSupervisor_dag(String supervisor_dag){ _supervisor_dag = supervisor_dag; }
	public void setSupervisor_mrct(String supervisor_mrct){ _supervisor_mrct = supervisor_mrct; }
	public void setUf(String uf){ _uf = uf; }
	public void setUrlBi(String urlBi){ _urlBi = urlBi; }
	public void setUrlBiManutencao(String urlBiManutencao){ _urlBiManutencao = urlBiManutencao; }
	public void setUserBi(String userBi){ _userBi = userBi; }
	public void setVendedor_dag(String vendedor_dag){ _vendedor_dag = vendedor_dag; }
	public void setVendedor_mrct(String vendedor_mrct){ _vendedor_mrct = vendedor_mrct; }

	// Entity
	public static String entityName() { return "ListaCliente"; }

	// Selection
	public static List<ListaCliente> list() { return dao.list(); }
	/**
	 * The selection string and arguments go to the DAO unchanged. Each longer overload adds one
	 * more option, in the order limit, orderBy and then projections.
	 */
	public static List<ListaCliente> list(String selection) { return dao.list(selection); }
	public static List<ListaCliente> list(String selection, Object[] selectionArgs) { return dao.list(selection, selectionArgs); }
	public static List<ListaCliente> list(Integer limit, String selection, Object[] selectionArgs) { return dao.list(limit, selection, selectionArgs); }
	public static List<ListaCliente> list(String orderBy, Integer limit, String selection, Object[] selectionArgs) { return dao.list(orderBy, limit, selection, selectionArgs); }
	public static List<ListaCliente> list(String projections, String orderBy, Integer limit, String selection, Object[] selectionArgs) { return dao.list(projections, orderBy, limit, selection, selectionArgs); }

	//Data Fence Selection
	public static synchronized List<ListaCliente> list(String[] users, String projections, String orderBy, Integer limit, String selection, Object[] selectionArgs) throws Exception { entityLoader.load(beanClasses, limit, null, null, users); return dao.list(projections, orderBy, limit, selection, selectionArgs); }
	

	// Get
	public static ListaCliente getFirst() { return dao.getFirst(); }
	/**
	 * Looks up by the uid, not by the codigo key.
	 */
	public static ListaCliente get(String uid) { return dao.get(uid); }
	public static ListaCliente get(String where, Object... selectionArgs) { return dao.get(where, selectionArgs); }
	public static ListaCliente getP(String projections, String where, Object... selectionArgs) { return dao.getP(projections, where, selectionArgs); }

	// Count
	public static int count() { return dao.count(); }
	/**
	 * The loader counts for the given users. If it returns -100, the local DAO count is used
	 * instead; any other value, including 0, is returned as is. Being synchronized on the class,
	 * it cannot interleave with the users-based list or the other users-based counts.
	 */
	public static synchronized int count(String[] users) throws Exception { int ct = entityLoader.count(beanClasses, users); return (ct == -100) ? dao.count() : ct; }
	public static int count(String where, Object... selectionArgs) { return dao.count(where, selectionArgs); }
	/**
	 * Same fallback as above, but the where clause applies only to the local DAO count. A loader
	 * result other than -100 is returned without the filter.
	 */
	public static synchronized int count(String[] users, String where, Object... selectionArgs) throws Exception { int ct = entityLoader.count(beanClasses, users); return (ct == -100) ? dao.count(where, selectionArgs) : ct; }
	public static int countP(String projections, String where, Object... selectionArgs) { return dao.countP(projections, where, selectionArgs); }
	/**
	 * As above, with projections also passed only to the fallback DAO count.
	 */
	public static synchronized int countP(String[] users, String projections, String where, Object... selectionArgs) throws Exception { int ct = entityLoader.count(beanClasses, users); return (ct == -100) ? dao.countP(projections, where, selectionArgs) : ct; }
	/**
	 * Groups the count by one property and returns a map from each group value to its count.
	 */
	public static Map<String, Integer> countMap(String groupedProperty, String where, Object... selectionArgs) { return dao.countMap(groupedProperty, where, selectionArgs); }
	public static Map<String, Integer> countMap(String selectedProperties, String groupedProperty, String where, Object... selectionArgs) { return dao.countMap(selectedProperties, groupedProperty, where, selectionArgs); }

	// SUM
	public static List<SumResult> sum(String sumExpr, String groupByExpr, String whereExpr, String havingExpr, String orderBy, Integer limit) { return dao.sum(sumExpr, groupByExpr, whereExpr, havingExpr, orderBy, limit); }
	/**
	 * Each short overload fills the missing where, having, orderBy and limit arguments with null
	 * before calling the full DAO sum.
	 */
	public static List<SumResult> sum(String sumExpr, String groupByExpr) { return dao.sum(sumExpr, groupByExpr, null, null, null, null); }
	public static List<SumResult> sum(String sumExpr, String groupByExpr, String orderBy) { return dao.sum(sumExpr, groupByExpr, null, null, orderBy, null); }
	public static List<SumResult> sum(String sumExpr, String groupByExpr, Integer limit) { return dao.sum(sumExpr, groupByExpr, null, null, null, limit); }
	public static List<SumResult> sum(String sumExpr, String groupByExpr, String orderBy, Integer limit) { return dao.sum(sumExpr, groupByExpr, null, null, orderBy, limit); }
	/**
	 * Same argument filling as sum, but the DAO returns plain double values instead of SumResult
	 * objects.
	 */
	public static double[] sumv(String sumExpr, String groupByExpr) { return dao.sumv(sumExpr, groupByExpr, null, null, null, null); }
	public static double[] sumv(String sumExpr, String groupByExpr, String orderBy) { return dao.sumv(sumExpr, groupByExpr, null, null, orderBy, null); }
	public static double[] sumv(String sumExpr, String groupByExpr, Integer limit) { return dao.sumv(sumExpr, groupByExpr, null, null, null, limit); }
	public static double[] sumv(String sumExpr, String groupByExpr, String orderBy, Integer limit) { return dao.sumv(sumExpr, groupByExpr, null, null, orderBy, limit); }
	public static double[] sumv(String sumExpr, String groupByExpr, String whereExpr, String havingExpr, String orderBy, Integer limit) { return dao.sumv(sumExpr, groupByExpr, whereExpr, havingExpr, orderBy, limit); }

	// Delete
	public static void deleteAll() { dao.deleteAll(); }
	public static void deleteBatch(String where, Object... selectionArgs) { dao.deleteBatch(where, selectionArgs); }
	public static void deleteBatch(String[] users, String where, Object... selectionArgs) { dao.deleteBatch(where, selectionArgs); }
	public static void deleteBatch(String projection, String where, Object... selectionArgs) { dao.deleteBatch(projection, where, selectionArgs); }
	public static void deleteBatch(String[] users, String projection, String where, Object... selectionArgs) { dao.deleteBatch(projection, where, selectionArgs); }

	// Dynamic
	@Override
	public void load() { dao.load(this); }
	@Override
	public void refresh() { dao.refresh(this); }
	/**
	 * With no persister configured, this only writes locally through the DAO.
	 */
	public void save() { save(entityPersister != null); }
	public void delete() { delete(entityPersister != null); }

	// Persistence
	@Override
	public void save(boolean useEP) {
		if (useEP) {
			// Inserts when there is no uid yet, otherwise updates. For example, a bean built with
			// new and never saved goes to insert.
			if (this._uid == null)
				entityPersister.insert(this);
			else
				entityPersister.update(this);
		}
		// Runs whether or not the persister was used, so the local copy is always written, and it
		// is written after the persister call.
		dao.save(this);
	}

	@Override
	public void delete(boolean useEP) {
		// Removes through the persister first, then always deletes the local row.
		if (useEP)
			entityPersister.remove(this);
		dao.delete(this);
	}

	@Override
	public String getEntityName() {
		return entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass() {
		return ListaCliente.class;
	}
	
	@Override
	public void fromCursor(Cursor cursor) {
		// Reads by position, so the cursor must be built with the columns in the registered
		// fieldNames order.
		_uid= cursor.getString(0);
		_bairro= cursor.getString(1);
		_cep= cursor.getString(2);
		_codigo= cursor.getString(3);
		_cpf_cliente= cursor.getString(4);
		_descricao= cursor.getString(5);
		_endereco= cursor.getString(6);
		// Only a stored 1 gives true. For example, 0 or 2 both give false.
		_geraBi= cursor.getInt(7) == 1;
		_inscricao_estadual= cursor.getString(8);
		_municipio= cursor.getString(9);
		_nome_fantasia= cursor.getString(10);
		_razao_social= cursor.getString(11);
		_senhaBi= cursor.getString(12);
		_supervisor_dag= cursor.getString(13);
		_supervisor_mrct= cursor.getString(14);
		_uf= cursor.getString(15);
		_urlBi= cursor.getString(16);
		_urlBiManutencao= cursor.getString(17);
		_userBi= cursor.getString(18);
		_vendedor_dag= cursor.getString(19);
		_vendedor_mrct= cursor.getString(20);
	}

	@Override
	public Map<String, Object> getPropertiesValues() {
		// Builds a fresh map on each call, keyed by the same names registered in the static block,
		// so changing it does not change the bean.
		Map<String, Object> values = new HashMap<>();
		values.put("uid", _uid);
		values.put("bairro", _bairro);
		values.put("cep", _cep);
		values.put("codigo", _codigo);
		values.put("cpf_cliente", _cpf_cliente);
		values.put("descricao", _descricao);
		values.put("endereco", _endereco);
		values.put("geraBi", _geraBi);
		values.put("inscricao_estadual", _inscricao_estadual);
		values.put("municipio", _municipio);
		values.put("nome_fantasia", _nome_fantasia);
		values.put("razao_social", _razao_social);
		values.put("senhaBi", _senhaBi);
		values.put("supervisor_dag", _supervisor_dag);
		values.put("supervisor_mrct", _supervisor_mrct);
		values.put("uf", _uf);
		values.put("urlBi", _urlBi);
		values.put("urlBiManutencao", _urlBiManutencao);
		values.put("userBi", _userBi);
		values.put("vendedor_dag", _vendedor_dag);
		values.put("vendedor_mrct", _vendedor_mrct);
		return values;
	}

	@Override
	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ListaCliente other = (ListaCliente) obj;
		// Only codigo is compared. Two beans with the same codigo are equal even if their uid or
		// other fields differ, and two beans whose codigo is null are equal to each other.
		if (_codigo== null) {
			if (other._codigo != null)
				return false;
		} else if (!_codigo.equals(other._codigo))
			return false;
		return true;
	}

	@Override
	public int hashCode(){
		// Hashes only codigo so it agrees with equals. For example, a null codigo gives 31 * 1 + 0
		// = 31, and otherwise the result is 31 plus the string's hash.
		int prime = 31;
		int result = 1;
		result = prime * result + ((_codigo == null) ? 0 : _codigo.hashCode());
		return result;
	}
}
