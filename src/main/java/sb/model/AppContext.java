/*
 * Serializable persistent bean holding a uid plus thirteen boolean, integer and string settings. A
 * static initializer defers registration with SBApplication, which fills the shared static dao,
 * entityLoader and entityPersister. The static list, get, count, sum and delete methods forward to
 * dao, and the filtered list and count variants consult entityLoader first. Instance save and
 * delete call entityPersister first when it was obtained, then dao. The propertyNames array,
 * fromCursor and getPropertiesValues all list the same fourteen columns in the same order, so a
 * new property must be added to all three.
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

public class AppContext implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until the deferred registration runs; any static forwarder called before then
	 * throws NullPointerException.
	 */
	protected static SBBeanDAO<AppContext> dao;
	/**
	 * Used only by the synchronized list and count overloads that take entityLoaderFilters.
	 */
	protected static EntityLoader entityLoader;
	/**
	 * When null, the no-argument save and delete skip the persister and go straight to dao.
	 */
	protected static EntityPersister entityPersister;
	/**
	 * One-element array holding this class, passed to entityLoader so it loads or counts only this
	 * entity.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);

	static{
		beanClasses[0] = AppContext.class;

		// Registration is handed to SBApplication.runAfterConfiguration, so the three static
		// fields stay null until this Runnable runs.
		SBApplication.runAfterConfiguration(new Runnable() {
			@Override
			public void run() {
				try{
					// Column order here must match the cursor indices 0 to 13 in fromCursor and
					// the keys in getPropertiesValues.
					String[] propertyNames = {"uid",
											"controleTela",
											"controleTelaOportunidade",
											"controleTelaPraVoce",
											"Distribuidor_isLogged",
											"Empresa_id",
											"firebaseTokenAtual",
											"firebaseTokenFoiRegistrado",
											"imgMctSrvPass",
											"imgMctSrvUser",
											"tenantID",
											"tutorial_pedido",
											"ultimoSenha",
											"ultimoUsuario"};
					// The returned DAO is the one every static and instance method below uses.
					dao = SBApplication.registerEntity("AppContext", AppContext.class, propertyNames, new String[]{});
					// Both collaborators are looked up by name in the IoC container and cast; a
					// missing entry or wrong type lands in the catch below.
					entityLoader = (EntityLoader)SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}
				catch(Exception e){
					// Failures are only printed, leaving dao, entityLoader or entityPersister null
					// for later calls.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Must stay equal to the name passed to registerEntity above.
	 */
	public static String entityName(){
		return "AppContext";
	}

// Property: Uid
	private String _uid;

	/**
	 * The uid also decides insert versus update in save(boolean): null means insert.
	 */
	@Override
	public void setUID(String uid) {
		this._uid = uid;
	}

	@Override
	public String getUID() {
		return this._uid;
	}
// Property: ControleTela
	private Boolean _controleTela = false;

	/**
	 * Boolean properties start at false rather than null until set or loaded.
	 */
	public Boolean getControleTela() {
		return this._controleTela;
	}

	public void setControleTela(Boolean controleTela) {
		this._controleTela = controleTela;
	}

// Property: ControleTelaOportunidade
	private Boolean _controleTelaOportunidade = false;

	public Boolean getControleTelaOportunidade() {
		return this._controleTelaOportunidade;
	}

	public void setControleTelaOportunidade(Boolean controleTelaOportunidade) {
		this._controleTelaOportunidade = controleTelaOportunidade;
	}

// Property: ControleTelaPraVoce
	private Boolean _controleTelaPraVoce = false;

	public Boolean getControleTelaPraVoce() {
		return this._controleTelaPraVoce;
	}

	public void setControleTelaPraVoce(Boolean controleTelaPraVoce) {
		this._controleTelaPraVoce = controleTelaPraVoce;
	}

// Property: Distribuidor_isLogged
	private Boolean _Distribuidor_isLogged = false;

	public Boolean getDistribuidor_isLogged() {
		return this._Distribuidor_isLogged;
	}

	public void setDistribuidor_isLogged(Boolean Distribuidor_isLogged) {
		this._Distribuidor_isLogged = Distribuidor_isLogged;
	}

// Property: Empresa_id
	private Integer _Empresa_id = 0;

	/**
	 * Starts at 0 rather than null until set or loaded.
	 */
	public Integer getEmpresa_id() {
		return this._Empresa_id;
	}

	public void setEmpresa_id(Integer Empresa_id) {
		this._Empresa_id = Empresa_id;
	}

// Property: FirebaseTokenAtual
	private String _firebaseTokenAtual;

	public String getFirebaseTokenAtual() {
		return this._firebaseTokenAtual;
	}

	public void setFirebaseTokenAtual(String firebaseTokenAtual) {
		this._firebaseTokenAtual = firebaseTokenAtual;
	}

// Property: FirebaseTokenFoiRegistrado
	private Boolean _firebaseTokenFoiRegistrado = false;

	public Boolean getFirebaseTokenFoiRegistrado() {
		return this._firebaseTokenFoiRegistrado;
	}

	public void setFirebaseTokenFoiRegistrado(Boolean firebaseTokenFoiRegistrado) {
		this._firebaseTokenFoiRegistrado = firebaseTokenFoiRegistrado;
	}

// Property: ImgMctSrvPass
	private String _imgMctSrvPass;

	public String getImgMctSrvPass() {
		return this._imgMctSrvPass;
	}

	public void setImgMctSrvPass(String imgMctSrvPass) {
		this._imgMctSrvPass = imgMctSrvPass;
	}

// Property: ImgMctSrvUser
	private String _imgMctSrvUser;

	public String getImgMctSrvUser() {
		return this._imgMctSrvUser;
	}

	public void setImgMctSrvUser(String imgMctSrvUser) {
		this._imgMctSrvUser = imgMctSrvUser;
	}

// Property: TenantID
	private String _tenantID;

	public String getTenantID() {
		return this._tenantID;
	}

	public void setTenantID(String tenantID) {
		this._tenantID = tenantID;
	}

// Property: Tutorial_pedido
	private Boolean _tutorial_pedido = false;

	public Boolean getTutorial_pedido() {
		return this._tutorial_pedido;
	}

	public void setTutorial_pedido(Boolean tutorial_pedido) {
		this._tutorial_pedido = tutorial_pedido;
	}

// Property: UltimoSenha
	private String _ultimoSenha;

	public String getUltimoSenha() {
		return this._ultimoSenha;
	}

	public void setUltimoSenha(String ultimoSenha) {
		this._ultimoSenha = ultimoSenha;
	}

// Property: UltimoUsuario
	private String _ultimoUsuario;

	public String getUltimoUsuario() {
		return this._ultimoUsuario;
	}

	public void setUltimoUsuario(String ultimoUsuario) {
		this._ultimoUsuario = ultimoUsuario;
	}

//-----------------------------------------------------------------------------------------------------------------------------------------------
// DAO methods: forwarders to the SBBeanDAO instance equivalent methods
//-----------------------------------------------------------------------------------------------------------------------------------------------

	public static List<AppContext> list(){
		// Each plain forwarder hands its arguments to the same-named dao method unchanged.
		return dao.list();	}

	public static List<AppContext> list(String selection){
		return dao.list(selection);	}

	public static List<AppContext> list(String selection, Object[] selectionArgs){
		return dao.list(selection, selectionArgs);	}

	public static List<AppContext> list(Integer limit, String selection, Object[] selectionArgs){
		return dao.list(limit, selection, selectionArgs);	}

	public static List<AppContext> list(String orderBy, Integer limit, String selection, Object[] selectionArgs){
		return dao.list(orderBy, limit, selection, selectionArgs);	}

	public static List<AppContext> list(String projections, String orderBy, Integer limit, String selection, Object[] selectionArgs){
		return dao.list(projections, orderBy, limit, selection, selectionArgs);	}

	/**
	 * Synchronized with the filtered count methods; the loader runs first with the same limit,
	 * then the local query answers, and any loader exception propagates.
	 */
	public static synchronized List<AppContext> list(String[] entityLoaderFilters, String projections, String orderBy, Integer limit, String selection, Object[] selectionArgs) throws Exception{
		entityLoader.load(beanClasses, limit, null, null, entityLoaderFilters);
		return dao.list(projections, orderBy, limit, selection, selectionArgs);
	}

	public static AppContext getFirst(){
		return dao.getFirst();	}

	public static AppContext get(String uid){
		return dao.get(uid);	}

	public static AppContext get(String selection, Object... selectionArgs){
		return dao.get(selection, selectionArgs);	}

	public static AppContext getP(String projections, String selection, Object... selectionArgs){
		return dao.getP(projections, selection, selectionArgs);	}

	public static int count(){
		return dao.count();	}

	/**
	 * A loader result of -100 falls back to the local dao count; any other value is returned as
	 * is. Example: 5 returns 5, -100 returns dao.count().
	 */
	public static synchronized int count(String[] entityLoaderFilters) throws Exception{
		int count = entityLoader.count(beanClasses, entityLoaderFilters);
		return (count == -100)? dao.count() : count;
	}

	public static int count(String selection, Object... selectionArgs){
		return dao.count(selection, selectionArgs);
	}

	/**
	 * The selection and its arguments are applied only in the -100 fallback; otherwise the
	 * loader's count is returned unchanged.
	 */
	public static synchronized int count(String[] entityLoaderFilters, String selection, Object... selectionArgs) throws Exception{
		int count = entityLoader.count(beanClasses, entityLoaderFilters);
		return (count == -100)? dao.count(selection, selectionArgs) : count;
	}

	public static int countP(String selection, String column, Object... selectionArgs){
		return dao.countP(selection, column, selectionArgs);	}

	/**
	 * Same -100 fallback, here to dao.countP with the selection, column and arguments.
	 */
	public static synchronized int countP(String[] entityLoaderFilters, String selection, String column, Object... selectionArgs) throws Exception{
		int count = entityLoader.count(beanClasses, entityLoaderFilters);
		return (count == -100)? dao.countP(selection, column, selectionArgs) : count;
	}

	public static Map<String, Integer> countMap(String compositeKey, String selection, Object... selectionArgs){
		return dao.countMap(compositeKey, selection, selectionArgs);	}

	public static Map<String, Integer> countMap(String column, String compositeKey, String selection, Object... selectionArgs){
		return dao.countMap(column, compositeKey, selection, selectionArgs);	}

	public static List<SumResult> sum(String sumExpression, String groupBy, String where, String having, String orderBy, Integer limit){
		return dao.sum(sumExpression, groupBy, where, having, orderBy, limit);	}

	public static List<SumResult> sum(String sumExpression, String groupBy){
		// Shorthand: where, having, orderBy and limit are all passed as null.
		return dao.sum(sumExpression, groupBy, null, null, null, null);	}

	public static List<SumResult> sum(String sumExpression, String groupBy, String orderBy){
		return dao.sum(sumExpression, groupBy, null, null, orderBy, null);	}

	public static List<SumResult> sum(String sumExpression, String groupBy, Integer limit){
		return dao.sum(sumExpression, groupBy, null, null, null, limit);	}

	public static List<SumResult> sum(String sumExpression, String groupBy, String orderBy, Integer limit){
		return dao.sum(sumExpression, groupBy, null, null, orderBy, limit);	}

	/**
	 * Same as sum but returns only the numeric values as a double array.
	 */
	public static double[] sumv(String sumExpression, String groupBy){
		return dao.sumv(sumExpression, groupBy, null, null, null, null);	}

	public static double[] sumv(String sumExpression, String groupBy, String orderBy){
		return dao.sumv(sumExpression, groupBy, null, null, orderBy, null);	}

	public static double[] sumv(String sumExpression, String groupBy, Integer limit){
		return dao.sumv(sumExpression, groupBy, null, null, null, limit);	}

	public static double[] sumv(String sumExpression, String groupBy, String orderBy, Integer limit){
		return dao.sumv(sumExpression, groupBy, null, null, orderBy, limit);	}

	public static double[] sumv(String sumExpression, String groupBy, String where, String having, String orderBy, Integer limit){
		return dao.sumv(sumExpression, groupBy, where, having, orderBy, limit);	}

	public static void deleteAll(){
		dao.deleteAll();	}

	public static void deleteBatch(String selection, Object... selectionArgs){
		dao.deleteBatch(selection, selectionArgs);	}

	public static void deleteBatch(String[] entityLoaderFilters, String selection, Object... selectionArgs){
		dao.deleteBatch(selection, selectionArgs);	}

	public static void deleteBatch(String column, String selection, Object... selectionArgs){
		dao.deleteBatch(column, selection, selectionArgs);	}

	public static void deleteBatch(String[] entityLoaderFilters, String compKey, String selection, Object... selectionArgs){
		dao.deleteBatch(compKey, selection, selectionArgs);	}

//-----------------------------------------------------------------------------------------------------------------------------------------------
// Instance methods
//-----------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void load(){
		dao.load(this);	}

	@Override
	public void refresh(){
		dao.refresh(this);	}

	public void save(){
		// Invokes the persister only when entityPersister was obtained during registration.
		save(entityPersister != null);	}

	public void delete(){
		// Like save, removes through the persister only when entityPersister was obtained.
		delete(entityPersister != null);	}

	@Override
	public void save(boolean invokePersister){
		if(invokePersister){
			// A null uid is treated as a new record and inserted; otherwise the persister updates
			// it.
			if(_uid == null){
				entityPersister.insert(this);
			}
			else{
				entityPersister.update(this);
			}
		}
		// The local save runs in every case, after the persister when one was invoked.
		dao.save(this);
	}

	@Override
	public void delete(boolean invokePersister){
		if(invokePersister){
			entityPersister.remove(this);
		}
		// The local delete runs in every case, after the persister removal when one was invoked.
		dao.delete(this);
	}

//-----------------------------------------------------------------------------------------------------------------------------------------------
// SBBean implementation
//-----------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public String getEntityName(){
		return entityName();	}

	@Override
	public Class<? extends SBBean> getEntityClass(){
		return AppContext.class;
	}

	@Override
	public void fromCursor(Cursor c){
		// Columns are read by position 0 to 13, in the order of propertyNames.
		this._uid = c.getString(0);
		// Booleans are stored as integers: only 1 reads as true, so 0 or 2 both give false.
		this._controleTela = (c.getInt(1) == 1);
		this._controleTelaOportunidade = (c.getInt(2) == 1);
		this._controleTelaPraVoce = (c.getInt(3) == 1);
		this._Distribuidor_isLogged = (c.getInt(4) == 1);
		// Read as int, so the column must hold a whole number.
		this._Empresa_id = c.getInt(5);
		this._firebaseTokenAtual = c.getString(6);
		this._firebaseTokenFoiRegistrado = (c.getInt(7) == 1);
		this._imgMctSrvPass = c.getString(8);
		this._imgMctSrvUser = c.getString(9);
		this._tenantID = c.getString(10);
		this._tutorial_pedido = (c.getInt(11) == 1);
		this._ultimoSenha = c.getString(12);
		this._ultimoUsuario = c.getString(13);
	}

	@Override
	public Map<String, Object> getPropertiesValues(){
		// A new map is built on each call, keyed by the same names as propertyNames.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", _uid);
		map.put("controleTela", _controleTela);
		map.put("controleTelaOportunidade", _controleTelaOportunidade);
		map.put("controleTelaPraVoce", _controleTelaPraVoce);
		map.put("Distribuidor_isLogged", _Distribuidor_isLogged);
		map.put("Empresa_id", _Empresa_id);
		map.put("firebaseTokenAtual", _firebaseTokenAtual);
		map.put("firebaseTokenFoiRegistrado", _firebaseTokenFoiRegistrado);
		map.put("imgMctSrvPass", _imgMctSrvPass);
		map.put("imgMctSrvUser", _imgMctSrvUser);
		map.put("tenantID", _tenantID);
		map.put("tutorial_pedido", _tutorial_pedido);
		map.put("ultimoSenha", _ultimoSenha);
		map.put("ultimoUsuario", _ultimoUsuario);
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
		AppContext other = (AppContext) obj;


		return true;
	}

	@Override
	public int hashCode() {
		int result = 1;

		return result;
	}

}
