/*
 * Holds one record of eleven String properties, a uid plus ten fields, identified by
 * codigo_titulo. Static list, get, count, sum and delete helpers forward to a DAO stored in a
 * static field of the class. That DAO, the EntityLoader and the EntityPersister are static fields
 * filled only by a callback that runs after SBApplication configuration, so every delegate depends
 * on that callback having run. Overloads taking an entityLoaderFilter consult the EntityLoader
 * before or instead of the DAO. Instance saves and deletes call the EntityPersister first when one
 * is available, then the DAO, and equals and hashCode use only the single registered key property.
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

public class Titulo implements Serializable, SBBean {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds just this class, set in the static block; passed to every EntityLoader call so the
	 * loader works on this entity only.
	 */
	protected static Class<? extends SBBean>[] beanClasses;
	/**
	 * Null until the configuration callback registers the entity, so the static helpers and
	 * instance persistence methods depend on that callback having run first.
	 */
	protected static SBBeanDAO<Titulo> dao;
	protected static EntityLoader entityLoader;
	/**
	 * When this stays null, save() and delete() pass false and touch only the DAO.
	 */
	protected static EntityPersister entityPersister;
	
	private String _Cliente_codigo;
	private String _codigo_boleto;
	private String _codigo_titulo;
	private String _data_vencimento;
	private String _descricao_forma_pagamento;
	private String _numero_titulo;
	private String _parcela;
	private String _quantidade_dias_atraso;
	private String _valor_saldo_titulo;
	/**
	 * Every property here, including the amount, date and day-count fields, is held as a String,
	 * and fromCursor reads all of them with getString.
	 */
	private String _valor_titulo;
	
	/**
	 * A null uid marks the record as new for save(boolean), which then chooses insert over update.
	 */
	private String _uid;
	
	@Override
	public void setUID(String uid){
		_uid = uid;
	}
	
	@Override
	public String getUID(){
		return _uid;
	}
	
	public String getCliente_codigo() {
		return _Cliente_codigo;
	}
	
	public String getCodigo_boleto() {
		return _codigo_boleto;
	}
	
	public String getCodigo_titulo() {
		return _codigo_titulo;
	}
	
	public String getData_vencimento() {
		return _data_vencimento;
	}
	
	public String getDescricao_forma_pagamento() {
		return _descricao_forma_pagamento;
	}
	
	public String getNumero_titulo() {
		return _numero_titulo;
	}
	
	public String getParcela() {
		return _parcela;
	}
	
	public String getQuantidade_dias_atraso() {
		return _quantidade_dias_atraso;
	}
	
	public String getValor_saldo_titulo() {
		return _valor_saldo_titulo;
	}
	
	public String getValor_titulo() {
		return _valor_titulo;
	}
	
	public void setCliente_codigo(String Cliente_codigo) {
		_Cliente_codigo = Cliente_codigo;
	}
	
	public void setCodigo_boleto(String codigo_boleto) {
		_codigo_boleto = codigo_boleto;
	}
	
	public void setCodigo_titulo(String codigo_titulo) {
		_codigo_titulo = codigo_titulo;
	}
	
	public void setData_vencimento(String data_vencimento) {
		_data_vencimento = data_vencimento;
	}
	
	public void setDescricao_forma_pagamento(String descricao_forma_pagamento) {
		_descricao_forma_pagamento = descricao_forma_pagamento;
	}
	
	public void setNumero_titulo(String numero_titulo) {
		_numero_titulo = numero_titulo;
	}
	
	public void setParcela(String parcela) {
		_parcela = parcela;
	}
	
	public void setQuantidade_dias_atraso(String quantidade_dias_atraso) {
		_quantidade_dias_atraso = quantidade_dias_atraso;
	}
	
	public void setValor_saldo_titulo(String valor_saldo_titulo) {
		_valor_saldo_titulo = valor_saldo_titulo;
	}
	
	public void setValor_titulo(String valor_titulo) {
		_valor_titulo = valor_titulo;
	}

	public static String entityName(){
		return "Titulo";
	}

	public static List<Titulo> list(){
		return dao.list();
	}

	public static List<Titulo> list(String selection){
		return dao.list(selection);
	}

	public static List<Titulo> list(String selection, Object[] selectionArgs){
		return dao.list(selection, selectionArgs);
	}

	public static List<Titulo> list(Integer limit, String selection, Object[] selectionArgs){
		return dao.list(limit, selection, selectionArgs);
	}

	public static List<Titulo> list(String orderBy, Integer limit, String selection, Object[] selectionArgs){
		return dao.list(orderBy, limit, selection, selectionArgs);
	}

	public static List<Titulo> list(String projections, String orderBy, Integer limit, String selection, Object[] selectionArgs){
		return dao.list(projections, orderBy, limit, selection, selectionArgs);
	}

	/**
	 * Class-level lock, so concurrent callers perform their loader runs for this entity one at a
	 * time; up to limit rows matching entityLoaderFilter are loaded first, and the DAO query runs
	 * only after the load completes.
	 */
	public static synchronized List<Titulo> list(String[] entityLoaderFilter, String projections, String orderBy, Integer limit, String selection, Object[] selectionArgs) throws Exception {
		entityLoader.load(beanClasses, limit, null, null, entityLoaderFilter);
		return dao.list(projections, orderBy, limit, selection, selectionArgs);
	}

	public static Titulo getFirst(){
		return dao.getFirst();
	}

	public static Titulo get(String uid){
		return dao.get(uid);
	}

	public static Titulo get(String selection, Object... selectionArgs){
		return dao.get(selection, selectionArgs);
	}

	public static Titulo getP(String projections, String selection, Object... selectionArgs){
		return dao.getP(projections, selection, selectionArgs);
	}

	public static int count(){
		return dao.count();
	}

	/**
	 * Any value other than the sentinel is returned directly, including 0, so an empty remote
	 * count does not fall back to the DAO.
	 */
	public static synchronized int count(String[] entityLoaderFilter) throws Exception {
		int count = entityLoader.count(beanClasses, entityLoaderFilter);
		// -100 means the loader could not count, so fall back to the local table
		if(count == -100){
			count = dao.count();
		}
		return count;
	}

	public static int count(String selection, Object... selectionArgs){
		return dao.count(selection, selectionArgs);
	}
	
	/**
	 * The loader is given only entityLoaderFilter, while the DAO fallback applies selection and
	 * selectionArgs; the count returned depends on which path answered.
	 */
	public static synchronized int count(String[] entityLoaderFilter, String selection, Object... selectionArgs) throws Exception {
		int count = entityLoader.count(beanClasses, entityLoaderFilter);
		if(count == -100){
			count = dao.count(selection, selectionArgs);
		}
		return count;
	}

	public static int countP(String projections, String selection, Object... selectionArgs){
		return dao.countP(projections, selection, selectionArgs);
	}

	/**
	 * Projection-aware variant: the loader is still asked first, and countP answers only on the
	 * sentinel.
	 */
	public static synchronized int countP(String[] entityLoaderFilter, String projections, String selection, Object... selectionArgs) throws Exception {
		int count = entityLoader.count(beanClasses, entityLoaderFilter);
		if(count == -100){
			count = dao.countP(projections, selection, selectionArgs);
		}
		return count;
	}

	public static Map<String, Integer> countMap(String groupBy, String selection, Object... selectionArgs){
		return dao.countMap(groupBy, selection, selectionArgs);
	}

	public static Map<String, Integer> countMap(String projections, String groupBy, String selection, Object... selectionArgs){
		return dao.countMap(projections, groupBy, selection, selectionArgs);
	}

	public static List<SumResult> sum(String sumExpr, String groupBy, String whereExpr, String havingExpr, String orderBy, Integer limit){
		return dao.sum(sumExpr, groupBy, whereExpr, havingExpr, orderBy, limit);
	}	
	
	/**
	 * Convenience forms of sum that pass null for whereExpr and havingExpr and for whichever of
	 * orderBy and limit is absent; sum(expr, group, "x") becomes dao.sum(expr, group, null, null,
	 * "x", null).
	 */
	public static List<SumResult> sum(String sumExpr, String groupBy){
		return dao.sum(sumExpr, groupBy, null, null, null, null);
	}

	public static List<SumResult> sum(String sumExpr, String groupBy, String orderBy){
		return dao.sum(sumExpr, groupBy, null, null, orderBy, null);
	}

	public static List<SumResult> sum(String sumExpr, String groupBy, Integer limit){
		return dao.sum(sumExpr, groupBy, null, null, null, limit);
	}

	public static List<SumResult> sum(String sumExpr, String groupBy, String orderBy, Integer limit){
		return dao.sum(sumExpr, groupBy, null, null, orderBy, limit);
	}

	/**
	 * Same argument filling as the sum overloads, but the DAO returns raw double totals rather
	 * than SumResult objects.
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

	public static void deleteAll(){
		dao.deleteAll();
	}

	public static void deleteBatch(String selection, Object... selectionArgs){
		dao.deleteBatch(selection, selectionArgs);
	}

	public static void deleteBatch(String[] entityLoaderFilter, String selection, Object... selectionArgs){
		dao.deleteBatch(selection, selectionArgs);
	}

	public static void deleteBatch(String projections, String selection, Object... selectionArgs){
		dao.deleteBatch(projections, selection, selectionArgs);
	}

	public static void deleteBatch(String[] entityLoaderFilter, String projections, String selection, Object... selectionArgs){
		dao.deleteBatch(projections, selection, selectionArgs);
	}

	@Override
	public void load(){
		dao.load(this);
	}

	@Override
	public void refresh(){
		dao.refresh(this);
	}
	/**
	 * Decides whether to involve the persister from whether one was resolved, so before
	 * configuration the record is written to the DAO only.
	 */
	public void save(){
		save(entityPersister != null);
	}

	public void delete(){
		delete(entityPersister != null);
	}

	/**
	 * The persister sees the record before dao.save runs, with the uid check made on the state the
	 * caller passed in: null goes to insert, anything else to update.
	 */
	@Override
	public void save(boolean invokeEntityPersister){
		if(invokeEntityPersister){
			if(_uid == null){
				entityPersister.insert(this);
			}else{
				entityPersister.update(this);
			}
		}
		dao.save(this);
	}

	/**
	 * Persister removal, when requested, happens before the DAO delete, and the DAO delete always
	 * runs.
	 */
	@Override
	public void delete(boolean invokeEntityPersister){
		if(invokeEntityPersister){
			entityPersister.remove(this);
		}
		dao.delete(this);
	}

	@Override
	public String getEntityName(){
		return Titulo.entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass(){
		return Titulo.class;
	}

	/**
	 * Positional read that must follow the properties array in the static block exactly, with uid
	 * at index 0 and valor_titulo at index 10; a new property has to be added at the same position
	 * in both places.
	 */
	@Override
	public void fromCursor(Cursor cursor){
		int idx = 0;
		_uid = cursor.getString(idx++);
		_Cliente_codigo = cursor.getString(idx++);
		_codigo_boleto = cursor.getString(idx++);
		_codigo_titulo = cursor.getString(idx++);
		_data_vencimento = cursor.getString(idx++);
		_descricao_forma_pagamento = cursor.getString(idx++);
		_numero_titulo = cursor.getString(idx++);
		_parcela = cursor.getString(idx++);
		_quantidade_dias_atraso = cursor.getString(idx++);
		_valor_saldo_titulo = cursor.getString(idx++);
		_valor_titulo = cursor.getString(idx++);
	}

	/**
	 * Map keys are the registered property names, without the underscore, plus uid, so the key set
	 * matches the properties array one for one.
	 */
	@Override
	public Map<String, Object> getPropertiesValues(){
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("Cliente_codigo", _Cliente_codigo);
		values.put("codigo_boleto", _codigo_boleto);
		values.put("codigo_titulo", _codigo_titulo);
		values.put("data_vencimento", _data_vencimento);
		values.put("descricao_forma_pagamento", _descricao_forma_pagamento);
		values.put("numero_titulo", _numero_titulo);
		values.put("parcela", _parcela);
		values.put("quantidade_dias_atraso", _quantidade_dias_atraso);
		values.put("valor_saldo_titulo", _valor_saldo_titulo);
		values.put("valor_titulo", _valor_titulo);
		return values;
	}
	
	/**
	 * Only codigo_titulo is compared, with null equal to null; records that differ in every other
	 * field, uid included, still compare equal if codigo_titulo matches.
	 */
	@Override
	public boolean equals(Object o){
		if (this == o) {
	        return true;
	    }
		if (o == null) {
	        return false;
	    }
		if (getClass() != o.getClass()) {
            return false;
        }
		Titulo other = (Titulo) o;
		if (_codigo_titulo == null) {
			if (other._codigo_titulo != null) {
				return false;
			}
		} else if (!_codigo_titulo.equals(other._codigo_titulo)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Hashes the one field equals compares, keeping the two consistent; with a null codigo_titulo
	 * the result is 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime * result + (_codigo_titulo == null ? 0 : _codigo_titulo.hashCode());
		return result;
	}

	static {
		// Filled at class load, independently of configuration, so it is available to the loader
		// calls as soon as the class is used.
		beanClasses = SBBeanDAO.createSBBeanClassArray(1);
		beanClasses[0] = Titulo.class;

		// Registration and lookup of loader and persister are deferred until configuration; a
		// failure is only printed, so the static fields may stay null afterwards.
		SBApplication.runAfterConfiguration(new Runnable(){
			@Override
			public void run(){
				try{
					String[] properties = {"uid","Cliente_codigo","codigo_boleto","codigo_titulo","data_vencimento","descricao_forma_pagamento","numero_titulo","parcela","quantidade_dias_atraso","valor_saldo_titulo","valor_titulo"};
					// This single key property is the field that equals and hashCode rely on.
					String[] keyProperties = {"codigo_titulo"};

					dao = SBApplication.registerEntity(Titulo.entityName(), Titulo.class, properties, keyProperties);	
					entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

}
