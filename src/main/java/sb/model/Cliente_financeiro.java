/*
 * Keeps the credit figures of one client, five values plus the code, and persists them through the
 * dao and EntityPersister that the static block obtains after SBApplication configuration. Each
 * save or delete calls the persister first, when present, and then the dao. The order of the
 * properties array in the static block is what the indexes in fromCursor rely on, and
 * getPropertiesValues uses the same names as keys.
 */
package sb.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import sb.core.bean.EntityPersister;
import sb.core.bean.SBBean;
import sb.core.bean.SBBeanDAO;
import sb.core.foundation.SBApplication;

/**
 * Credit data of the logged client, keyed by the client code.
 */
public class Cliente_financeiro implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the configuration runnable registers the entity; getFirst, get, deleteAll and the
	 * instance operations all depend on it.
	 */
	protected static SBBeanDAO<Cliente_financeiro> dao;
	protected static EntityPersister entityPersister;

	private String _codigo;
	private Double _limite_credito;
	private Double _percentual_tolerancia_saldo_credito;
	/**
	 * Starts as false rather than null, so a new record that never calls setPosuiLimite still
	 * carries a definite value in getPropertiesValues.
	 */
	private Boolean _posuiLimite = false;
	private Double _saldo_limite_credito;
	private String _situacao_cliente;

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

	public void setCodigo(String codigo) {
		_codigo = codigo;
	}

	public Double getLimite_credito() {
		return _limite_credito;
	}

	public void setLimite_credito(Double limite_credito) {
		_limite_credito = limite_credito;
	}

	public Double getPercentual_tolerancia_saldo_credito() {
		return _percentual_tolerancia_saldo_credito;
	}

	public void setPercentual_tolerancia_saldo_credito(Double percentual_tolerancia_saldo_credito) {
		_percentual_tolerancia_saldo_credito = percentual_tolerancia_saldo_credito;
	}

	public Boolean getPosuiLimite() {
		return _posuiLimite;
	}

	public void setPosuiLimite(Boolean posuiLimite) {
		_posuiLimite = posuiLimite;
	}

	public Double getSaldo_limite_credito() {
		return _saldo_limite_credito;
	}

	public void setSaldo_limite_credito(Double saldo_limite_credito) {
		_saldo_limite_credito = saldo_limite_credito;
	}

	public String getSituacao_cliente() {
		return _situacao_cliente;
	}

	public void setSituacao_cliente(String situacao_cliente) {
		_situacao_cliente = situacao_cliente;
	}

	public static String entityName(){
		return "Cliente_financeiro";
	}

	public static Cliente_financeiro getFirst(){
		return dao.getFirst();
	}

	public static Cliente_financeiro get(String selection, Object... selectionArgs){
		return dao.get(selection, selectionArgs);
	}

	public static void deleteAll(){
		dao.deleteAll();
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
	 * The persister is used only when the container lookup returned one; dao is set before that
	 * lookup, so a failed lookup leaves saves going to the dao alone.
	 */
	public void save(){
		save(entityPersister != null);
	}

	public void delete(){
		delete(entityPersister != null);
	}

	/**
	 * A null uid is sent to the persister as an insert, anything else as an update.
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

	@Override
	public void delete(boolean invokeEntityPersister){
		if(invokeEntityPersister){
			entityPersister.remove(this);
		}
		dao.delete(this);
	}

	@Override
	public String getEntityName(){
		return Cliente_financeiro.entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass(){
		return Cliente_financeiro.class;
	}

	/**
	 * Positional read: the cursor columns follow the properties array of the static block, uid first.
	 */
	@Override
	public void fromCursor(Cursor cursor){
		_uid = cursor.getString(0);
		_codigo = cursor.getString(1);
		// Indexes 2, 3 and 5 are the three Double properties in the order of the properties array:
		// limite_credito, percentual_tolerancia_saldo_credito and saldo_limite_credito.
		_limite_credito = cursor.getDouble(2);
		_percentual_tolerancia_saldo_credito = cursor.getDouble(3);
		// Reads the flag as an integer, and only 1 becomes true, so a stored 0 or 2 both give
		// false.
		_posuiLimite = cursor.getInt(4) == 1;
		_saldo_limite_credito = cursor.getDouble(5);
		_situacao_cliente = cursor.getString(6);
	}

	@Override
	public Map<String, Object> getPropertiesValues(){
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("codigo", _codigo);
		values.put("limite_credito", _limite_credito);
		values.put("percentual_tolerancia_saldo_credito", _percentual_tolerancia_saldo_credito);
		values.put("posuiLimite", _posuiLimite);
		values.put("saldo_limite_credito", _saldo_limite_credito);
		values.put("situacao_cliente", _situacao_cliente);
		return values;
	}

	static {
		SBApplication.runAfterConfiguration(new Runnable(){
			@Override
			public void run(){
				try{
					String[] properties = {"uid","codigo","limite_credito","percentual_tolerancia_saldo_credito","posuiLimite","saldo_limite_credito","situacao_cliente"};
					String[] keyProperties = {"codigo"};

					// Registration comes before the persister lookup, so an exception in the
					// lookup is printed and leaves dao assigned while entityPersister stays null.
					dao = SBApplication.registerEntity(Cliente_financeiro.entityName(), Cliente_financeiro.class, properties, keyProperties);
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

}
