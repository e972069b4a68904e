/*
 * Holds one record made of a uid, a codigo, a Produto_codigo and seven value fields. Static query,
 * count, sum and delete helpers forward to a DAO shared by the whole class. The DAO, EntityLoader
 * and EntityPersister are static state that stays null until the static block's callback runs
 * after SBApplication configuration, so every delegate depends on that callback having run.
 * Overloads taking an entityLoaderFilter first ask the EntityLoader to load or count, then use the
 * local DAO. Saves and deletes go through the EntityPersister first, when one was resolved, and
 * then to the DAO, and equality uses the same two key properties that are registered with the DAO.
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

public class TabelaPreco implements Serializable, SBBean {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Array with a single element, this class, filled in the static block and handed to the
	 * EntityLoader so it knows which entity to load or count.
	 */
	protected static Class<? extends SBBean>[] beanClasses;
	/**
	 * Assigned only inside the configuration callback, so static queries and instance saves or
	 * deletes reach the DAO only after that callback has run.
	 */
	protected static SBBeanDAO<TabelaPreco> dao;
	protected static EntityLoader entityLoader;
	/**
	 * Resolved from the IoC container; while it is null, save() and delete() skip the persister
	 * and work on the DAO alone.
	 */
	protected static EntityPersister entityPersister;
	
	private String _codigo;
	private String _Produto_codigo;
	private String _tipo;
	private String _tipoSugestao;
	private String _valor_maximo;
	private String _valor_minimo;
	/**
	 * The only non-String property; it starts at 0.0 rather than null and is read back with
	 * getDouble in fromCursor.
	 */
	private Double _valor_tabela_preco = 0.0;
	private String _valor_total_bruto;
	private String _valor_venda;
	
	/**
	 * save(boolean) treats a null uid as a record that has not been inserted yet.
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
	
	public String getCodigo() {
		return _codigo;
	}
	
	public String getProduto_codigo() {
		return _Produto_codigo;
	}
	
	public String getTipo() {
		return _tipo;
	}
	
	public String getTipoSugestao() {
		return _tipoSugestao;
	}
	
	public String getValor_maximo() {
		return _valor_maximo;
	}
	
	public String getValor_minimo() {
		return _valor_minimo;
	}
	
	public Double getValor_tabela_preco() {
		return _valor_tabela_preco;
	}
	
	public String getValor_total_bruto() {
		return _valor_total_bruto;
	}
	
	public String getValor_venda() {
		return _valor_venda;
	}
	
	public void setCodigo(String codigo) {
		_codigo = codigo;
	}
	
	public void setProduto_codigo(String Produto_codigo) {
		_Produto_codigo = Produto_codigo;
	}
	
	public void setTipo(String tipo) {
		_tipo = tipo;
	}
	
	public void setTipoSugestao(String tipoSugestao) {
		_tipoSugestao = tipoSugestao;
	}
	
	public void setValor_maximo(String valor_maximo) {
		_valor_maximo = valor_maximo;
	}
	
	public void setValor_minimo(String valor_minimo) {
		_valor_minimo = valor_minimo;
	}
	
	public void setValor_tabela_preco(Double valor_tabela_preco) {
		_valor_tabela_preco = valor_tabela_preco;
	}
	
	public void setValor_total_bruto(String valor_total_bruto) {
		_valor_total_bruto = valor_total_bruto;
	}
	
	public void setValor_venda(String valor_venda) {
		_valor_venda = valor_venda;
	}

	public static String entityName(){
		return "TabelaPreco";
	}

	public static List<TabelaPreco> list(){
		return dao.list();
	}

	public static List<TabelaPreco> list(String selection){
		return dao.list(selection);
	}

	public static List<TabelaPreco> list(String selection, Object[] selectionArgs){
		return dao.list(selection, selectionArgs);
	}

	public static List<TabelaPreco> list(Integer limit, String selection, Object[] selectionArgs){
		return dao.list(limit, selection, selectionArgs);
	}

	public static List<TabelaPreco> list(String orderBy, Integer limit, String selection, Object[] selectionArgs){
		return dao.list(orderBy, limit, selection, selectionArgs);
	}

	public static List<TabelaPreco> list(String projections, String orderBy, Integer limit, String selection, Object[] selectionArgs){
		return dao.list(projections, orderBy, limit, selection, selectionArgs);
	}

	/**
	 * Synchronized on the class so concurrent callers run their loads for this entity one at a
	 * time; the loader fetches up to limit rows matching entityLoaderFilter, and only after it
	 * returns is the local DAO queried with the selection.
	 */
	public static synchronized List<TabelaPreco> list(String[] entityLoaderFilter, String projections, String orderBy, Integer limit, String selection, Object[] selectionArgs) throws Exception {
		entityLoader.load(beanClasses, limit, null, null, entityLoaderFilter);
		return dao.list(projections, orderBy, limit, selection, selectionArgs);
	}

	public static TabelaPreco getFirst(){
		return dao.getFirst();
	}

	public static TabelaPreco get(String uid){
		return dao.get(uid);
	}

	public static TabelaPreco get(String selection, Object... selectionArgs){
		return dao.get(selection, selectionArgs);
	}

	public static TabelaPreco getP(String projections, String selection, Object... selectionArgs){
		return dao.getP(projections, selection, selectionArgs);
	}

	public static int count(){
		return dao.count();
	}

	/**
	 * The loader's count is returned as it is unless it equals the sentinel, so a genuine loader
	 * count of 0 is trusted and does not trigger the DAO fallback.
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
	 * Same sentinel check as count(String[]), but the DAO fallback applies the selection, while
	 * the loader receives only entityLoaderFilter and never selection or selectionArgs.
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
	 * Same sentinel pattern again, with the projection-aware countP used as the DAO fallback.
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
	 * The shorter sum overloads fill the missing arguments with null; for example, sum(expr,
	 * group, 10) becomes dao.sum(expr, group, null, null, null, 10).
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
	 * sumv mirrors the sum overloads and fills nulls the same way, but returns the totals as a
	 * plain double array instead of SumResult objects.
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
	 * The persister is used only when one was resolved, so before configuration, or when the
	 * container yields no entityPersister, the record goes to the DAO alone.
	 */
	public void save(){
		save(entityPersister != null);
	}

	public void delete(){
		delete(entityPersister != null);
	}

	/**
	 * The uid is checked before dao.save runs, so a null uid routes to insert and any existing uid
	 * routes to update; the DAO save happens in both cases and also when the persister is skipped.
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
	 * When asked, the record is removed through the persister first, then deleted from the DAO in
	 * every case.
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
		return TabelaPreco.entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass(){
		return TabelaPreco.class;
	}

	/**
	 * Columns are read by position, starting with uid at index 0, in the same order as the
	 * properties array registered in the static block; adding or reordering a property means
	 * changing both together, or values land in the wrong fields.
	 */
	@Override
	public void fromCursor(Cursor cursor){
		int idx = 0;
		_uid = cursor.getString(idx++);
		_codigo = cursor.getString(idx++);
		_Produto_codigo = cursor.getString(idx++);
		_tipo = cursor.getString(idx++);
		_tipoSugestao = cursor.getString(idx++);
		_valor_maximo = cursor.getString(idx++);
		_valor_minimo = cursor.getString(idx++);
		_valor_tabela_preco = cursor.getDouble(idx++);
		_valor_total_bruto = cursor.getString(idx++);
		_valor_venda = cursor.getString(idx++);
	}

	/**
	 * Keys are the registered property names without the leading underscore; uid is included, and
	 * valor_tabela_preco goes in as a Double while the others are Strings.
	 */
	@Override
	public Map<String, Object> getPropertiesValues(){
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("codigo", _codigo);
		values.put("Produto_codigo", _Produto_codigo);
		values.put("tipo", _tipo);
		values.put("tipoSugestao", _tipoSugestao);
		values.put("valor_maximo", _valor_maximo);
		values.put("valor_minimo", _valor_minimo);
		values.put("valor_tabela_preco", _valor_tabela_preco);
		values.put("valor_total_bruto", _valor_total_bruto);
		values.put("valor_venda", _valor_venda);
		return values;
	}
	
	/**
	 * Only codigo and Produto_codigo are compared, and two nulls count as equal; two records with
	 * the same pair but different valor_venda or uid are equal.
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
		TabelaPreco other = (TabelaPreco) o;
		if (_codigo == null) {
			if (other._codigo != null) {
				return false;
			}
		} else if (!_codigo.equals(other._codigo)) {
			return false;
		}
		if (_Produto_codigo == null) {
			if (other._Produto_codigo != null) {
				return false;
			}
		} else if (!_Produto_codigo.equals(other._Produto_codigo)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Combines the same two fields as equals so that equal records hash alike; with both fields
	 * null the result is 31 * (31 * 1 + 0) + 0 = 961.
	 */
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ (_codigo == null ? 0 : _codigo.hashCode());
		result = prime * result + (_Produto_codigo == null ? 0 : _Produto_codigo.hashCode());
		return result;
	}

	static {
		// Built eagerly when the class loads, unlike the DAO, so beanClasses is ready before
		// configuration.
		beanClasses = SBBeanDAO.createSBBeanClassArray(1);
		beanClasses[0] = TabelaPreco.class;

		// Registration waits for SBApplication configuration; any exception is printed and
		// swallowed, leaving dao, entityLoader and entityPersister possibly null.
		SBApplication.runAfterConfiguration(new Runnable(){
			@Override
			public void run(){
				try{
					String[] properties = {"uid","codigo","Produto_codigo","tipo","tipoSugestao","valor_maximo","valor_minimo","valor_tabela_preco","valor_total_bruto","valor_venda"};
					// These key properties are the same fields that equals and hashCode compare.
					String[] keyProperties = {"codigo","Produto_codigo"};

					dao = SBApplication.registerEntity(TabelaPreco.entityName(), TabelaPreco.class, properties, keyProperties);	
					entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

}
