/*
 * Persistent entity for a saved card, registered under the name "Cartao" through a DAO and an
 * optional entity persister. The static block obtains both once application configuration has run.
 * Until then dao and entityPersister are null, so the static queries and save/delete throw
 * NullPointerException. save and delete go to the persister first when one exists, then to the
 * local DAO. fromCursor reads columns by position and getPropertiesValues writes them by name,
 * both following the properties array.
 */
package sb.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.core.bean.EntityPersister;
import sb.core.bean.SBBean;
import sb.core.bean.SBBeanDAO;
import sb.core.foundation.SBApplication;

/**
 * A card saved for a client: the masked number, its gateway token and, when the client chose to keep it, the
 * encrypted CVV.
 */
public class Cartao implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all instances and set only by the configuration callback in the static block.
	 */
	protected static SBBeanDAO<Cartao> dao;
	protected static EntityPersister entityPersister;

	private String _anoVenc;
	private String _bandeira;
	private String _chaveCliente;
	private String _cvv;
	private String _loginCliente;
	private String _mesVenc;
	private String _nomePortador;
	private String _numero;
	private String _token;

	private String _uid;

	@Override
	public void setUID(String uid){
		_uid = uid;
	}

	@Override
	public String getUID(){
		return _uid;
	}

	public String getAnoVenc() {
		return _anoVenc;
	}

	public void setAnoVenc(String anoVenc) {
		_anoVenc = anoVenc;
	}

	public String getBandeira() {
		return _bandeira;
	}

	public void setBandeira(String bandeira) {
		_bandeira = bandeira;
	}

	public String getChaveCliente() {
		return _chaveCliente;
	}

	public void setChaveCliente(String chaveCliente) {
		_chaveCliente = chaveCliente;
	}

	public String getCvv() {
		return _cvv;
	}

	public void setCvv(String cvv) {
		_cvv = cvv;
	}

	public String getLoginCliente() {
		return _loginCliente;
	}

	public void setLoginCliente(String loginCliente) {
		_loginCliente = loginCliente;
	}

	public String getMesVenc() {
		return _mesVenc;
	}

	public void setMesVenc(String mesVenc) {
		_mesVenc = mesVenc;
	}

	public String getNomePortador() {
		return _nomePortador;
	}

	public void setNomePortador(String nomePortador) {
		_nomePortador = nomePortador;
	}

	public String getNumero() {
		return _numero;
	}

	public void setNumero(String numero) {
		_numero = numero;
	}

	public String getToken() {
		return _token;
	}

	public void setToken(String token) {
		_token = token;
	}

	public static String entityName(){
		return "Cartao";
	}

	public static List<Cartao> list(){
		return dao.list();
	}

	public static List<Cartao> list(String selection, Object... selectionArgs){
		return dao.list(selection, selectionArgs);
	}

	/** The same list for callers that name its type, as Kotlin's Cartao.list<Cartao>(selection, ...). */
	@SuppressWarnings("unchecked")
	public static <T extends Cartao> List<T> list(CharSequence selection, Object... selectionArgs){
		// The cast is unchecked; naming a Cartao subclass as T fails only when an element is read
		// as that subclass.
		return (List<T>) dao.list(selection.toString(), selectionArgs);
	}

	public static Cartao get(String selection, Object... selectionArgs){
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
	 * Uses the persister whenever the container supplied one; with none, only the local DAO is
	 * written.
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
			// A card built in memory and never saved has a null uid and is inserted; one loaded
			// through fromCursor normally carries its uid from column 0 and is updated.
			if(_uid == null){
				entityPersister.insert(this);
			}else{
				entityPersister.update(this);
			}
		}
		// The local DAO is written after the persister call, so both stores get the change; an
		// exception from the persister skips this step.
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
		return Cartao.entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass(){
		return Cartao.class;
	}

	/**
	 * Positional read: the cursor columns follow the properties array of the static block, uid first.
	 */
	@Override
	public void fromCursor(Cursor cursor){
		// Indexes must match the properties array, so a new property must take the same position
		// here, in that array and in getPropertiesValues.
		_uid = cursor.getString(0);
		_anoVenc = cursor.getString(1);
		_bandeira = cursor.getString(2);
		_chaveCliente = cursor.getString(3);
		_cvv = cursor.getString(4);
		_loginCliente = cursor.getString(5);
		_mesVenc = cursor.getString(6);
		_nomePortador = cursor.getString(7);
		_numero = cursor.getString(8);
		_token = cursor.getString(9);
	}

	@Override
	public Map<String, Object> getPropertiesValues(){
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("anoVenc", _anoVenc);
		values.put("bandeira", _bandeira);
		values.put("chaveCliente", _chaveCliente);
		values.put("cvv", _cvv);
		values.put("loginCliente", _loginCliente);
		values.put("mesVenc", _mesVenc);
		values.put("nomePortador", _nomePortador);
		values.put("numero", _numero);
		values.put("token", _token);
		return values;
	}

	static {
		// Deferred until SBApplication is configured, because registerEntity and the IoC container
		// are needed; an exception is only printed, and the fields stay null.
		SBApplication.runAfterConfiguration(new Runnable(){
			@Override
			public void run(){
				try{
					String[] properties = {"uid","anoVenc","bandeira","chaveCliente","cvv","loginCliente","mesVenc","nomePortador","numero","token"};
					String[] keyProperties = {"numero","chaveCliente"};

					dao = SBApplication.registerEntity(Cartao.entityName(), Cartao.class, properties, keyProperties);
					// If the container returns null, the field stays null and save() and delete()
					// fall back to the DAO alone.
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

}
