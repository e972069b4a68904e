/*
 * Maps one Pedido_cadastrado record to a serializable bean and offers static list, get, count, sum
 * and delete helpers that forward to a shared SBBeanDAO. The static initializer defers
 * registration until SBApplication is configured. That deferred step fills the shared dao,
 * entityLoader and entityPersister, so every static helper and every instance load, save or delete
 * depends on it having run. Filtered overloads first ask the entityLoader to load or count, then
 * query the dao. Instance saves and deletes go to the persister when one is present, then always
 * to the dao.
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

public class Pedido_cadastrado implements Serializable, SBBean {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared by every instance and static helper, and stays null until the deferred registration
	 * below runs, so any delegating call made before that fails when it dereferences dao.
	 */
	protected static SBBeanDAO<Pedido_cadastrado> dao;
	protected static EntityLoader entityLoader;
	protected static EntityPersister entityPersister;

	/**
	 * Single-element array naming this class, handed to entityLoader.load and entityLoader.count
	 * so the loader works on this entity.
	 */
	protected static Class<? extends SBBean>[] beanClasses;
	
	static {
		beanClasses = SBBeanDAO.createSBBeanClassArray(1);
		beanClasses[0] = Pedido_cadastrado.class;
		
		// Registration waits for application configuration, so dao, entityLoader and
		// entityPersister are unset while the class is loaded but not yet configured.
		SBApplication.runAfterConfiguration(new Runnable() {
			@Override
			public void run() {
				try {
					// fromCursor reads columns in this same order: uid at 0, codigo_pedido at 1,
					// through valor_faturado at 10. Adding a field means changing this array,
					// fromCursor and getPropertiesValues together.
					String [] allField = new String [] { "uid", "codigo_pedido", "data_faturamento", "data_pedido", "descricao_condicao_pagamento", "descricao_situacao_pedido", "descricao_tipo_pedido", "frete", "nota_fiscal", "tipo_situacao_pedido", "valor_faturado" };
					// codigo_pedido is the identifying field, and equals and hashCode compare only
					// this field.
					String [] idField = new String [] { "codigo_pedido" };
					dao = (SBBeanDAO<Pedido_cadastrado>)SBApplication.registerEntity("Pedido_cadastrado", Pedido_cadastrado.class, allField, idField);
					entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");
					// If the container yields null for entityPersister, save() and delete() skip
					// the persister step and use only the dao.
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private String _uid;
	private String _codigo_pedido;
	private String _data_faturamento;
	private String _data_pedido;
	private String _descricao_condicao_pagamento;
	private String _descricao_situacao_pedido;
	private String _descricao_tipo_pedido;
	private String _frete;
	private String _nota_fiscal;
	/**
	 * Starts at 0 rather than null. fromCursor always writes a boxed int here, but the setter
	 * accepts null.
	 */
	private Integer _tipo_situacao_pedido = 0;
	private String _valor_faturado;
	
	@Override
	public void setUID(String uid) {
		_uid = uid;
	}
	
	@Override
	public String getUID() {
		return _uid;
	}

	public String getCodigo_pedido(){ return _codigo_pedido; }
	public String getData_faturamento(){ return _data_faturamento; }
	public String getData_pedido(){ return _data_pedido; }
	public String getDescricao_condicao_pagamento(){ return _descricao_condicao_pagamento; }
	public String getDescricao_situacao_pedido(){ return _descricao_situacao_pedido; }
	public String getDescricao_tipo_pedido(){ return _descricao_tipo_pedido; }
	public String getFrete(){ return _frete; }
	public String getNota_fiscal(){ return _nota_fiscal; }
	public Integer getTipo_situacao_pedido(){ return _tipo_situacao_pedido; }
	public String getValor_faturado(){ return _valor_faturado; }

	public void setCodigo_pedido(String codigo_pedido){ _codigo_pedido = codigo_pedido; }
	public void setData_faturamento(String data_faturamento){ _data_faturamento = data_faturamento; }
	public void setData_pedido(String data_pedido){ _data_pedido = data_pedido; }
	public void setDescricao_condicao_pagamento(String descricao_condicao_pagamento){ _descricao_condicao_pagamento = descricao_condicao_pagamento; }
	public void setDescricao_situacao_pedido(String descricao_situacao_pedido){ _descricao_situacao_pedido = descricao_situacao_pedido; }
	public void setDescricao_tipo_pedido(String descricao_tipo_pedido){ _descricao_tipo_pedido = descricao_tipo_pedido; }
	public void setFrete(String frete){ _frete = frete; }
	public void setNota_fiscal(String nota_fiscal){ _nota_fiscal = nota_fiscal; }
	public void setTipo_situacao_pedido(Integer tipo_situacao_pedido){ _tipo_situacao_pedido = tipo_situacao_pedido; }
	public void setValor_faturado(String valor_faturado){ _valor_faturado = valor_faturado; }

	/**
	 * Returns the same name that is passed to registerEntity and returned by getEntityName.
	 */
	public static String entityName() {
		return "Pedido_cadastrado";
	}
	
	public static List<Pedido_cadastrado> list() {
		return dao.list();
	}
	
	public static List<Pedido_cadastrado> list(String whereStatement) {
		return dao.list(whereStatement);
	}
	
	public static List<Pedido_cadastrado> list(String whereStatement, Object [] args){
		return dao.list(whereStatement, args);
	}
	
	public static List<Pedido_cadastrado> list(Integer limit, String whereStatement, Object [] args) {
		return dao.list(limit, whereStatement, args);
	}
	
	public static List<Pedido_cadastrado> list(String orderBy, Integer limit, String whereStatement, Object [] args) {
		return dao.list(orderBy, limit, whereStatement, args);
	}
	
	public static List<Pedido_cadastrado> list(String projection, String orderBy, Integer limit, String whereStatement, Object [] args) {
		return dao.list(projection, orderBy, limit, whereStatement, args);
	}
	
	/**
	 * The class lock keeps the loader step and the query that follows from interleaving with other
	 * synchronized calls on Pedido_cadastrado. The loader gets the same limit as the query.
	 */
	public static synchronized List<Pedido_cadastrado> list(String [] filter, String projection, String orderBy, Integer limit, String whereStatement, Object [] args) throws Exception {
		entityLoader.load(beanClasses, limit, null, null, filter);
		return dao.list(projection, orderBy, limit, whereStatement, args);
	}
	
	public static Pedido_cadastrado getFirst() {
		return dao.getFirst();
	}
	
	public static Pedido_cadastrado get(String uid) {
		return dao.get(uid);
	}
	
	public static Pedido_cadastrado get(String whereStatement, Object ... args) {
		return dao.get(whereStatement, args);
	}
	
	public static Pedido_cadastrado getP(String projection, String whereStatement, Object ... args) {
		return dao.getP(projection, whereStatement, args);
	}
	
	public static int count(){
		return dao.count();
	}
	
	/**
	 * Asks the loader first. Only a result of exactly -100 falls back to counting rows through the
	 * dao, so 0 or any other value is returned as the loader gave it.
	 */
	public static synchronized int count(String [] filter) throws Exception {
		int value = entityLoader.count(beanClasses, filter);
		return value == -100 ? dao.count() : value;
	}
	
	public static int count(String whereStatement, Object ... args){
		return dao.count(whereStatement, args);
	}
	
	public static synchronized int count(String [] filter, String whereStatement, Object ... args) throws Exception {
		int value = entityLoader.count(beanClasses, filter);
		// Same -100 fallback as count(String[]). When the loader's value is used, whereStatement
		// and args play no part.
		return value == -100 ? dao.count(whereStatement, args) : value;
	}
	
	public static int countP(String projection, String whereStatement, Object ... args){
		return dao.countP(projection, whereStatement, args);
	}
	
	public static synchronized int countP(String [] filter, String projection, String whereStatement, Object ... args) throws Exception {
		int value = entityLoader.count(beanClasses, filter);
		// As above, projection, whereStatement and args apply only on the -100 fallback path.
		return value == -100 ? dao.countP(projection, whereStatement, args) : value;
	}
	
	public static Map<String, Integer> countMap(String groupBy, String where, Object ... args){
		return dao.countMap(groupBy, where, args);
	}
	
	public static Map<String, Integer> countMap(String projection, String groupBy, String where, Object ... args){
		return dao.countMap(projection, groupBy, where, args);
	}
	
	public static List<SumResult> sum(String sumExpression, String groupBy, String whereExpression, String havingExpression, String orderExpression, Integer limitExpression){
		return dao.sum(sumExpression, groupBy, whereExpression, havingExpression, orderExpression, limitExpression);
	}
	
	public static List<SumResult> sum(String sumExpression, String groupBy){
		// The shortcut overloads pass null for where, having, and whichever of order or limit they
		// do not take.
		return dao.sum(sumExpression, groupBy, null, null, null, null);
	}
	
	public static List<SumResult> sum(String sumExpression, String groupBy, String orderExpression){
		return dao.sum(sumExpression, groupBy, null, null, orderExpression, null);
	}
	
	public static List<SumResult> sum(String sumExpression, String groupBy, Integer limitExpression){
		return dao.sum(sumExpression, groupBy, null, null, null, limitExpression);
	}
	
	public static List<SumResult> sum(String sumExpression, String groupBy, String orderExpression, Integer limitExpression){
		return dao.sum(sumExpression, groupBy, null, null, orderExpression, limitExpression);
	}
    
	/**
	 * sumv takes the same arguments as sum but returns a plain double array.
	 */
	public static double[] sumv(String sumExpression, String groupBy){
		return dao.sumv(sumExpression, groupBy, null, null, null, null);
	}
    
	public static double[] sumv(String sumExpression, String groupBy, String orderExpression){
		return dao.sumv(sumExpression, groupBy, null, null, orderExpression, null);
	}
    
	public static double[] sumv(String sumExpression, String groupBy, Integer limitExpression){
		return dao.sumv(sumExpression, groupBy, null, null, null, limitExpression);
	}
	
	public static double[] sumv(String sumExpression, String groupBy, String orderExpression, Integer limitExpression){
		return dao.sumv(sumExpression, groupBy, null, null, orderExpression, limitExpression);
	}
	
	public static double[] sumv(String sumExpression, String groupBy, String whereExpression, String havingExpression, String orderExpression, Integer limitExpression){
		return dao.sumv(sumExpression, groupBy, whereExpression, havingExpression, orderExpression, limitExpression);
	}
	
	public static void deleteAll(){
		dao.deleteAll();
	}
	
	public static void deleteBatch(String deleteMode, Object ... args) {
		dao.deleteBatch(deleteMode, args);
	}
	
	public static void deleteBatch(String [] filter, String deleteMode, Object ... args) {
		dao.deleteBatch(deleteMode, args);
	}
	
	public static void deleteBatch(String projection, String deleteMode, Object ... args) {
		dao.deleteBatch(projection, deleteMode, args);
	}
	
	public static void deleteBatch(String [] filter, String projection, String deleteMode, Object ... args) {
		dao.deleteBatch(projection, deleteMode, args);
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
		// Uses the persister whenever one was wired in. With none, only the dao save happens.
		save(entityPersister != null);
	}
	
	public void delete() {
		delete(entityPersister != null);
	}
	
	@Override
	public void save(boolean callPersister) {
		if (callPersister) {
			// Checked before dao.save runs: a null _uid sends the bean to insert, and any non-null
			// uid sends it to update.
			if (_uid == null) {
				entityPersister.insert(this);
			} else {
				entityPersister.update(this);
			}
		}
		// Runs whether or not the persister was called, and always after it.
		dao.save(this);
	}

	@Override
	public void delete(boolean callPersister) {
		if (callPersister) {
			// Persister removal comes first, then the dao delete runs in either case.
			entityPersister.remove(this);
		}
		dao.delete(this);
	}
	
	@Override
	public String getEntityName() {
		return "Pedido_cadastrado";
	}
	
	@Override
	public Class<? extends SBBean> getEntityClass() {
		return Pedido_cadastrado.class;
	}
	
	@Override
	public void fromCursor(Cursor cursor){
		// Reads columns by fixed index in allField order. A cursor with a different projection
		// would assign values to the wrong fields.
		_uid = cursor.getString(0);
		_codigo_pedido = cursor.getString(1);
		_data_faturamento = cursor.getString(2);
		_data_pedido = cursor.getString(3);
		_descricao_condicao_pagamento = cursor.getString(4);
		_descricao_situacao_pedido = cursor.getString(5);
		_descricao_tipo_pedido = cursor.getString(6);
		_frete = cursor.getString(7);
		_nota_fiscal = cursor.getString(8);
		// Read as a primitive int and boxed, so this field is never null after fromCursor.
		_tipo_situacao_pedido = cursor.getInt(9);
		_valor_faturado = cursor.getString(10);
	}
	
	@Override
	public Map<String, Object> getPropertiesValues(){
		// Keys repeat the names from allField. Null fields are stored as null values, which
		// HashMap allows.
		HashMap<String,Object> values = new HashMap<String,Object>();
		values.put("uid", _uid);
		values.put("codigo_pedido", _codigo_pedido);
		values.put("data_faturamento", _data_faturamento);
		values.put("data_pedido", _data_pedido);
		values.put("descricao_condicao_pagamento", _descricao_condicao_pagamento);
		values.put("descricao_situacao_pedido", _descricao_situacao_pedido);
		values.put("descricao_tipo_pedido", _descricao_tipo_pedido);
		values.put("frete", _frete);
		values.put("nota_fiscal", _nota_fiscal);
		values.put("tipo_situacao_pedido", _tipo_situacao_pedido);
		values.put("valor_faturado", _valor_faturado);
		return values;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Pedido_cadastrado other = (Pedido_cadastrado) obj;
		// Equality rests on codigo_pedido alone. Beans with different uid or other fields but the
		// same code are equal, and two beans with null codes are equal too.
		if (_codigo_pedido == null) {
			if (other._codigo_pedido != null)
				return false;
		} else if (!_codigo_pedido.equals(other._codigo_pedido))
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only codigo_pedido to stay consistent with equals. A null code gives 31 * 1 + 0 =
		// 31.
		result = prime * result + ((_codigo_pedido == null) ? 0 : _codigo_pedido.hashCode());
		return result;
	}
}
