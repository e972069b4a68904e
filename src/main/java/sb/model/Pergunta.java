/*
 * Holds one Pergunta record and offers static list, get, count, sum and delete helpers that
 * delegate to a DAO registered once the application is configured. The DAO, loader and persister
 * live in static fields shared by all instances, so nothing here works before SBApplication runs
 * the deferred block. Filtered overloads consult the entity loader before the DAO. Saving or
 * deleting an instance calls the persister when it exists, then the DAO. codigo identifies a
 * record both at registration and in equality.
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

public class Pergunta implements Serializable, SBBean {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until the deferred registration completes, and every delegating method dereferences it.
	 */
	protected static SBBeanDAO<Pergunta> dao;
	protected static EntityLoader entityLoader;
	protected static EntityPersister entityPersister;

	/**
	 * Holds just Pergunta.class, so loader calls made with it cover only this entity.
	 */
	protected static Class<? extends SBBean>[] beanClasses;
	
	static {
		beanClasses = SBBeanDAO.createSBBeanClassArray(1);
		beanClasses[0] = Pergunta.class;
		
		// Runs later, after application configuration. Until then dao, entityLoader and
		// entityPersister stay unset.
		SBApplication.runAfterConfiguration(new Runnable() {
			@Override
			public void run() {
				try {
					// fromCursor reads columns in this order: uid at 0, chave 1, codigo 2,
					// objetiva 3, up to tela at 6.
					String [] allField = new String [] { "uid", "chave", "codigo", "objetiva", "percentual_acrescimo_desconto", "pergunta", "tela" };
					// codigo identifies a Pergunta, and equals and hashCode compare only this
					// field.
					String [] idField = new String [] { "codigo" };
					dao = (SBBeanDAO<Pergunta>)SBApplication.registerEntity("Pergunta", Pergunta.class, allField, idField);
					entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private String _uid;
	private String _chave;
	private String _codigo;
	/**
	 * Defaults to false, and fromCursor always replaces it with a non-null Boolean.
	 */
	private Boolean _objetiva = false;
	private String _percentual_acrescimo_desconto;
	private String _pergunta;
	private String _tela;
	
	@Override
	public void setUID(String uid) {
		_uid = uid;
	}
	
	@Override
	public String getUID() {
		return _uid;
	}

	public String getChave(){ return _chave; }
	public String getCodigo(){ return _codigo; }
	public Boolean getObjetiva(){ return _objetiva; }
	public String getPercentual_acrescimo_desconto(){ return _percentual_acrescimo_desconto; }
	public String getPergunta(){ return _pergunta; }
	public String getTela(){ return _tela; }

	public void setChave(String chave){ _chave = chave; }
	public void setCodigo(String codigo){ _codigo = codigo; }
	public void setObjetiva(Boolean objetiva){ _objetiva = objetiva; }
	public void setPercentual_acrescimo_desconto(String percentual_acrescimo_desconto){ _percentual_acrescimo_desconto = percentual_acrescimo_desconto; }
	public void setPergunta(String pergunta){ _pergunta = pergunta; }
	public void setTela(String tela){ _tela = tela; }

	public static String entityName() {
		return "Pergunta";
	}
	
	public static List<Pergunta> list() {
		return dao.list();
	}
	
	public static List<Pergunta> list(String whereStatement) {
		return dao.list(whereStatement);
	}
	
	public static List<Pergunta> list(String whereStatement, Object [] args){
		return dao.list(whereStatement, args);
	}
	
	public static List<Pergunta> list(Integer limit, String whereStatement, Object [] args) {
		return dao.list(limit, whereStatement, args);
	}
	
	public static List<Pergunta> list(String orderBy, Integer limit, String whereStatement, Object [] args) {
		return dao.list(orderBy, limit, whereStatement, args);
	}
	
	public static List<Pergunta> list(String projection, String orderBy, Integer limit, String whereStatement, Object [] args) {
		return dao.list(projection, orderBy, limit, whereStatement, args);
	}
	
	/**
	 * The class lock keeps the loader step and the query together against other synchronized
	 * Pergunta calls. Both receive the same limit.
	 */
	public static synchronized List<Pergunta> list(String [] filter, String projection, String orderBy, Integer limit, String whereStatement, Object [] args) throws Exception {
		entityLoader.load(beanClasses, limit, null, null, filter);
		return dao.list(projection, orderBy, limit, whereStatement, args);
	}
	
	public static Pergunta getFirst() {
		return dao.getFirst();
	}
	
	public static Pergunta get(String uid) {
		return dao.get(uid);
	}
	
	public static Pergunta get(String whereStatement, Object ... args) {
		return dao.get(whereStatement, args);
	}
	
	public static Pergunta getP(String projection, String whereStatement, Object ... args) {
		return dao.getP(projection, whereStatement, args);
	}
	
	public static int count(){
		return dao.count();
	}
	
	/**
	 * A loader result of -100 triggers the local dao count. Anything else, 0 included, is returned
	 * directly.
	 */
	public static synchronized int count(String [] filter) throws Exception {
		int value = entityLoader.count(beanClasses, filter);
		return value == -100 ? dao.count() : value;
	}
	
	public static int count(String whereStatement, Object ... args){
		return dao.count(whereStatement, args);
	}
	
	/**
	 * When the loader answers with any value other than -100, the where clause and arguments are
	 * not applied.
	 */
	public static synchronized int count(String [] filter, String whereStatement, Object ... args) throws Exception {
		int value = entityLoader.count(beanClasses, filter);
		return value == -100 ? dao.count(whereStatement, args) : value;
	}
	
	public static int countP(String projection, String whereStatement, Object ... args){
		return dao.countP(projection, whereStatement, args);
	}
	
	public static synchronized int countP(String [] filter, String projection, String whereStatement, Object ... args) throws Exception {
		int value = entityLoader.count(beanClasses, filter);
		// Projection and where arguments are used only on the -100 fallback path.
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
		// Each short overload fills the parameters it does not take with null before calling the
		// full dao.sum.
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
	 * Same argument handling as sum, returning bare doubles instead of SumResult objects.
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
		// Calls the persister only if the container provided one.
		save(entityPersister != null);
	}
	
	public void delete() {
		delete(entityPersister != null);
	}
	
	@Override
	public void save(boolean callPersister) {
		if (callPersister) {
			// Insert versus update is decided from _uid as it stands before dao.save.
			if (_uid == null) {
				entityPersister.insert(this);
			} else {
				entityPersister.update(this);
			}
		}
		// The DAO save always follows the persister step.
		dao.save(this);
	}

	@Override
	public void delete(boolean callPersister) {
		if (callPersister) {
			// Removal through the persister happens first, and the DAO delete runs in both cases.
			entityPersister.remove(this);
		}
		dao.delete(this);
	}
	
	@Override
	public String getEntityName() {
		return "Pergunta";
	}
	
	@Override
	public Class<? extends SBBean> getEntityClass() {
		return Pergunta.class;
	}
	
	@Override
	public void fromCursor(Cursor cursor){
		// Column positions are fixed and must track allField.
		_uid = cursor.getString(0);
		_chave = cursor.getString(1);
		_codigo = cursor.getString(2);
		// Only a stored 1 becomes true. For example, 1 sets objetiva to true, while 0, 2 or any
		// other integer sets it to false.
		_objetiva = cursor.getInt(3) == 1;
		_percentual_acrescimo_desconto = cursor.getString(4);
		_pergunta = cursor.getString(5);
		_tela = cursor.getString(6);
	}
	
	@Override
	public Map<String, Object> getPropertiesValues(){
		// Map keys equal the allField names. objetiva goes in as a Boolean, not as 0 or 1.
		HashMap<String,Object> values = new HashMap<String,Object>();
		values.put("uid", _uid);
		values.put("chave", _chave);
		values.put("codigo", _codigo);
		values.put("objetiva", _objetiva);
		values.put("percentual_acrescimo_desconto", _percentual_acrescimo_desconto);
		values.put("pergunta", _pergunta);
		values.put("tela", _tela);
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
		Pergunta other = (Pergunta) obj;
		// Only codigo decides equality, so a null codigo matches another null codigo.
		if (_codigo == null) {
			if (other._codigo != null)
				return false;
		} else if (!_codigo.equals(other._codigo))
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Mirrors equals by hashing codigo alone. With codigo null the result is 31.
		result = prime * result + ((_codigo == null) ? 0 : _codigo.hashCode());
		return result;
	}
}
