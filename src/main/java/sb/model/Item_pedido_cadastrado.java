/*
 * Represents one order item row whose fields are all held as strings, and exposes static query,
 * count, sum and delete helpers that forward to a DAO registered once the application has finished
 * configuring. Some list and count overloads first ask the shared entity loader to fetch or count
 * records, and fall back to the local DAO. Instance save and delete call the entity persister
 * first when one is configured, then the local DAO. Equality and hashing depend only on the
 * product code, so items with different uids can compare equal.
 */
package sb.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import sb.core.bean.EntityLoader;
import sb.core.bean.EntityPersister;
import sb.core.bean.SBBean;
import sb.core.bean.SBBeanDAO;
import sb.core.bean.SumResult;
import sb.core.foundation.SBApplication;

public class Item_pedido_cadastrado implements Serializable, SBBean {

	/**
	 * Stays null until the configuration callback below has run, so every static helper that uses
	 * it throws NullPointerException if called earlier.
	 */
	protected static SBBeanDAO<Item_pedido_cadastrado> dao;
	protected static EntityLoader entityLoader;
	protected static EntityPersister entityPersister;
	private final static long serialVersionUID = 1l;
	/**
	 * A one-element array holding only this class; it is the class set handed to the entity loader
	 * by the loader-aware list and count overloads.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);

	static {
		beanClasses[0] = Item_pedido_cadastrado.class;
		// Registration is deferred until configuration completes; any exception is only printed,
		// which leaves dao, entityLoader and entityPersister null.
		SBApplication.runAfterConfiguration(new Runnable() {
			@Override
			public void run() {
				try {
					// The order here matches the positional reads in fromCursor (uid at 0, then
					// the nine data fields), so adding or moving a field means changing both
					// places together.
					final String[] fieldNames = new String[] {"uid", "codigo_produto", "descricao_produto", "imageUrl", "Pedido_cadastrado_Codigo", "quantidade_falta", "quantidade_faturada", "quantidade_venda", "valor_preco_total", "valor_preco_unitario"};		
					final String[] filters = {"codigo_produto"};
					dao = SBApplication.<Item_pedido_cadastrado>registerEntity("Item_pedido_cadastrado", Item_pedido_cadastrado.class, fieldNames, filters);
					entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private String _codigo_produto;
	private String _descricao_produto;
	private String _imageUrl;
	private String _Pedido_cadastrado_Codigo;
	private String _quantidade_falta;
	private String _quantidade_faturada;
	private String _quantidade_venda;
	private String _valor_preco_total;
	private String _valor_preco_unitario;
	
	/**
	 * A null uid is what save(boolean) uses to choose insert over update on the entity persister.
	 */
	private String _uid;
	@Override
	public void setUID(String uid) {
		_uid = uid;
	}
	
	@Override
	public String getUID() {
		return _uid;
	}

	public String getCodigo_produto() {
		return _codigo_produto;
	}
	
	public String getDescricao_produto() {
		return _descricao_produto;
	}
	
	public String getImageUrl() {
		return _imageUrl;
	}
	
	public String getPedido_cadastrado_Codigo() {
		return _Pedido_cadastrado_Codigo;
	}
	
	public String getQuantidade_falta() {
		return _quantidade_falta;
	}
	
	public String getQuantidade_faturada() {
		return _quantidade_faturada;
	}
	
	public String getQuantidade_venda() {
		return _quantidade_venda;
	}
	
	public String getValor_preco_total() {
		return _valor_preco_total;
	}
	
	public String getValor_preco_unitario() {
		return _valor_preco_unitario;
	}
	
	public void setCodigo_produto(String value) {
		_codigo_produto = value;
	}
	
	public void setDescricao_produto(String value) {
		_descricao_produto = value;
	}
	
	public void setImageUrl(String value) {
		_imageUrl = value;
	}
	
	public void setPedido_cadastrado_Codigo(String value) {
		_Pedido_cadastrado_Codigo = value;
	}
	
	public void setQuantidade_falta(String value) {
		_quantidade_falta = value;
	}
	
	public void setQuantidade_faturada(String value) {
		_quantidade_faturada = value;
	}
	
	public void setQuantidade_venda(String value) {
		_quantidade_venda = value;
	}
	
	public void setValor_preco_total(String value) {
		_valor_preco_total = value;
	}
	
	public void setValor_preco_unitario(String value) {
		_valor_preco_unitario = value;
	}

	@SuppressWarnings("unused")
	public static String entityName() {
		return "Item_pedido_cadastrado";
	}
	
	public static List<Item_pedido_cadastrado> list() { 
		return dao.list(); 
	}

	public static List<Item_pedido_cadastrado> list(String filter) { 
		return dao.list(filter); 
	}

	public static List<Item_pedido_cadastrado> list(String fromExpr, Object[] values) {
		return dao.list(fromExpr, values); 
	}

	public static List<Item_pedido_cadastrado> list(Integer pageIndex, String skipExpr, Object[] values) {
		return dao.list(pageIndex, skipExpr, values); 
	}

	public static List<Item_pedido_cadastrado> list(String orderBy, Integer pageIndex, String fromExpr, Object[] values) {
		return dao.list(orderBy, pageIndex, fromExpr, values); 
	}

	public static List<Item_pedido_cadastrado> list(String columns, String orderBy, Integer pageIndex, String skipExpr, Object[] values) {
		return dao.list(columns, orderBy, pageIndex, skipExpr, values); 
	}

	// Lets the entity loader fetch the entities before listing them locally
	synchronized public static List<Item_pedido_cadastrado> list(String[] filters, String columns, String orderBy, Integer pageIndex, String skipExpr, Object[] values) throws Exception {
		entityLoader.load(beanClasses, pageIndex, null, null, filters);
		return dao.list(columns, orderBy, pageIndex, skipExpr, values); 
	}

	public static Item_pedido_cadastrado getFirst() {
		return dao.getFirst();
	}

	public static Item_pedido_cadastrado get(String uid) { 
		return dao.get(uid);
	}

	public static Item_pedido_cadastrado get(String where, Object... values) { 
		return dao.get(where, values);
	}

	public static Item_pedido_cadastrado getP(String columns, String where, Object... values) { 
		return dao.getP(columns, where, values);
	}

	public static int count() {
		return dao.count();
	}

	// -100 from the entity loader means the count is taken locally
	synchronized public static int count(String[] filters) throws Exception {
		int counted = entityLoader.count(beanClasses, filters);
		return counted == -100 ? dao.count() : counted;
	}

	public static int count(String where, Object... values) { 
		return dao.count(where, values);
	}

	/**
	 * Same sentinel rule as count(String[]), except that the local fallback honours the where
	 * clause and its values; a real loader count ignores them.
	 */
	synchronized public static int count(String[] filters, String where, Object... values) throws Exception {
		int counted = entityLoader.count(beanClasses, filters);
		return counted == -100 ? dao.count(where, values) : counted;
	}

	public static int countP(String columns, String where, Object... values) { 
		return dao.countP(columns, where, values);
	}

	/**
	 * Same sentinel rule again; columns and where apply only when the loader returns -100.
	 */
	synchronized public static int countP(String[] filters, String columns, String where, Object... values) throws Exception {
		int counted = entityLoader.count(beanClasses, filters);
		return counted == -100 ? dao.countP(columns, where, values) : counted;
	}

	public static Map<String, Integer> countMap(String columns, String where, Object... values) {
		return dao.countMap(columns, where, values);
	}
	
	public static Map<String, Integer> countMap(String columnGroupBy, String columns, String where, Object... values) {
		return dao.countMap(columnGroupBy, columns, where, values);
	}
	
	public static List<SumResult> sum(String column, String group_by, String where, String having, String order, Integer limit) {
		return dao.sum(column, group_by, where, having, order, limit);
	}
	
	/**
	 * The shorthand sum overloads fill the where, having, order and limit arguments they omit with
	 * null and keep the full overload's argument order.
	 */
	public static List<SumResult> sum(String column, String group_by) {
		return dao.sum(column, group_by, null, null, null, null);
	}
	
	public static List<SumResult> sum(String column, String group_by, String order_by) {
		return dao.sum(column, group_by, null, null, order_by, null);
	}
	
	public static List<SumResult> sum(String column, String group_by, Integer limit) {
		return dao.sum(column, group_by, null, null, null, limit);
	}
	
	public static List<SumResult> sum(String column, String group_by, String order_by, Integer limit) {
		return dao.sum(column, group_by, null, null, order_by, limit);
	}
	
	/**
	 * Returns the sums as a plain double array instead of SumResult objects, with the same null
	 * filling for omitted arguments.
	 */
	public static double[] sumv(String column, String group_by) {
		return dao.sumv(column, group_by, null, null, null, null);
	}
		
	public static double[] sumv(String column, String group_by, String order_by) {
		return dao.sumv(column, group_by, null, null, order_by, null);
	}
		
	public static double[] sumv(String column, String group_by, Integer limit) {
		return dao.sumv(column, group_by, null, null, null, limit);
	}
		
	public static double[] sumv(String column, String group_by, String order_by, Integer limit) {
		return dao.sumv(column, group_by, null, null, order_by, limit);
	}
		
	public static double[] sumv(String columns, String group_by, String where, String having, String order, Integer limit) {
		return dao.sumv(columns, group_by, where, having, order, limit);
	}
	
	public static void deleteAll() { 
		dao.deleteAll();
	}

	public static void deleteBatch(String where, Object... values) {
		dao.deleteBatch(where, values);
	}
	
	public static void deleteBatch(String[] loaderFilters, String where, Object... values) {
		dao.deleteBatch(where, values);
	}
	
	public static void deleteBatch(String columns, String where, Object... values) {
		dao.deleteBatch(columns, where, values);
	}
	
	public static void deleteBatch(String[] loaderFilters, String columns, String where, Object... values) {
		dao.deleteBatch(columns, where, values);
	}
	
	@Override
	public void load() { 
		dao.load(this);
	}
	
	@Override
	public void refresh() {
		dao.refresh(this);
	}
	
	/**
	 * Goes through the persister only when one was obtained during configuration; otherwise the
	 * item is saved in the local DAO alone.
	 */
	public void save() {
		save(entityPersister != null);
	}
	
	/**
	 * Same choice as save(): the persister is used only when it exists.
	 */
	public void delete() {
		delete(entityPersister != null);
	}
	
	@Override
	public void save(boolean invokeEntityPersister) {
		if (invokeEntityPersister) {
			// A null uid is treated as a new record and goes to insert; any non-null uid, even one
			// never stored locally, goes to update.
			if (_uid == null) {
				entityPersister.insert(this);
			} else {
				entityPersister.update(this);
			}
		}
		dao.save(this);
	}
	
	@Override
	public void delete(boolean invokeEntityPersister) {
		// Remote removal runs first; if it throws, the local row is kept.
		if (invokeEntityPersister) {
			entityPersister.remove(this);
		}
		dao.delete(this);
	}

	@Override
	public String getEntityName() {
		return "Item_pedido_cadastrado";
	}
	
	@Override
	public Class<? extends SBBean> getEntityClass() {
		return Item_pedido_cadastrado.class;
	}
	
	@Override
	public void fromCursor(Cursor cursor) {
		{
			int index = 0; 
			_uid = cursor.getString(index++);
			_codigo_produto = cursor.getString(index++);
			_descricao_produto = cursor.getString(index++);
			_imageUrl = cursor.getString(index++);
			_Pedido_cadastrado_Codigo = cursor.getString(index++);
			_quantidade_falta = cursor.getString(index++);
			_quantidade_faturada = cursor.getString(index++);
			_quantidade_venda = cursor.getString(index++);
			_valor_preco_total = cursor.getString(index++);
			_valor_preco_unitario = cursor.getString(index++);
		}
	}
	
	@Override
	public Map<String,Object> getPropertiesValues() {
		// Builds a new map on each call, keyed by the same names as fieldNames, with null values
		// kept as entries.
		java.util.Map<String,Object> map = new java.util.HashMap<String,Object>();
		map.put("uid", _uid);
		map.put("codigo_produto", _codigo_produto);
		map.put("descricao_produto", _descricao_produto);
		map.put("imageUrl", _imageUrl);
		map.put("Pedido_cadastrado_Codigo", _Pedido_cadastrado_Codigo);
		map.put("quantidade_falta", _quantidade_falta);
		map.put("quantidade_faturada", _quantidade_faturada);
		map.put("quantidade_venda", _quantidade_venda);
		map.put("valor_preco_total", _valor_preco_total);
		map.put("valor_preco_unitario", _valor_preco_unitario);
		return map;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Item_pedido_cadastrado other = (Item_pedido_cadastrado) obj;
		// Only the product code is compared: two items with the same code but different uids or
		// quantities are equal, and two items with null codes are equal as well.
		if (_codigo_produto == null) {
			if (other._codigo_produto != null)
				return false;
		} else if (!_codigo_produto.equals(other._codigo_produto))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals by hashing only the product code; a null code gives 31 * 1 +
		// 0 = 31.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_codigo_produto == null) ? 0 : _codigo_produto.hashCode());
		return result;
	}

}
