/*
 * Keeps settings for each client as a local row keyed by client code and email: automatic login,
 * hiding the credit-limit dialog, and blocking item additions. The flags default to false on a new
 * object and are stored as numbers, then read back by comparing with 1. A DAO and an optional
 * entity persister are obtained once the application is configured. Saves and deletes pass to the
 * persister first, if there is one, and then to the DAO. Cursor reads go by position and must
 * follow the properties array in the static block.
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
 * Per-client choices kept on the device (automatic login, credit-limit dialog).
 */
public class Permisao implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the static block's runnable has run, so get and the instance methods depend on
	 * configuration having finished.
	 */
	protected static SBBeanDAO<Permisao> dao;
	protected static EntityPersister entityPersister;

	private String _clienteCodigo;
	private String _clienteEmail;
	/**
	 * Starts false so every option is off on a new object; the setters accept null, and
	 * getPropertiesValues passes that null on as it is.
	 */
	private Boolean _loginAutomatico = false;
	private Boolean _naoExibirDialogLimiteCredito = false;
	private Boolean _naoPermitirAdicionarItem = false;

	private String _uid;

	@Override
	public void setUID(String uid){
		_uid = uid;
	}

	@Override
	public String getUID(){
		return _uid;
	}

	public String getClienteCodigo() {
		return _clienteCodigo;
	}

	public void setClienteCodigo(String clienteCodigo) {
		_clienteCodigo = clienteCodigo;
	}

	public String getClienteEmail() {
		return _clienteEmail;
	}

	public void setClienteEmail(String clienteEmail) {
		_clienteEmail = clienteEmail;
	}

	public Boolean getLoginAutomatico() {
		return _loginAutomatico;
	}

	public void setLoginAutomatico(Boolean loginAutomatico) {
		_loginAutomatico = loginAutomatico;
	}

	public Boolean getNaoExibirDialogLimiteCredito() {
		return _naoExibirDialogLimiteCredito;
	}

	public void setNaoExibirDialogLimiteCredito(Boolean naoExibirDialogLimiteCredito) {
		_naoExibirDialogLimiteCredito = naoExibirDialogLimiteCredito;
	}

	public Boolean getNaoPermitirAdicionarItem() {
		return _naoPermitirAdicionarItem;
	}

	public void setNaoPermitirAdicionarItem(Boolean naoPermitirAdicionarItem) {
		_naoPermitirAdicionarItem = naoPermitirAdicionarItem;
	}

	public static String entityName(){
		return "Permisao";
	}

	public static Permisao get(String selection, Object... selectionArgs){
		return dao.get(selection, selectionArgs);
	}

	@Override
	public void load(){
		dao.load(this);
	}

	@Override
	public void refresh(){
		dao.refresh(this);
	}

	public void save(){
		// The persister is involved only when the static setup found one.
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
			// The choice between insert and update depends on _uid as it is before dao.save runs.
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
			// The persister hears of the removal before the DAO deletes the local row.
			entityPersister.remove(this);
		}
		dao.delete(this);
	}

	@Override
	public String getEntityName(){
		return Permisao.entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass(){
		return Permisao.class;
	}

	/**
	 * Positional read: the cursor columns follow the properties array of the static block, uid first.
	 */
	@Override
	public void fromCursor(Cursor cursor){
		_uid = cursor.getString(0);
		_clienteCodigo = cursor.getString(1);
		_clienteEmail = cursor.getString(2);
		// A stored 1 reads back as true; 0 or any other number reads as false, so a flag is on
		// only when its column holds exactly 1.
		_loginAutomatico = cursor.getInt(3) == 1;
		_naoExibirDialogLimiteCredito = cursor.getInt(4) == 1;
		_naoPermitirAdicionarItem = cursor.getInt(5) == 1;
	}

	@Override
	public Map<String, Object> getPropertiesValues(){
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("clienteCodigo", _clienteCodigo);
		values.put("clienteEmail", _clienteEmail);
		values.put("loginAutomatico", _loginAutomatico);
		values.put("naoExibirDialogLimiteCredito", _naoExibirDialogLimiteCredito);
		values.put("naoPermitirAdicionarItem", _naoPermitirAdicionarItem);
		return values;
	}

	static {
		SBApplication.runAfterConfiguration(new Runnable(){
			@Override
			public void run(){
				try{
					String[] properties = {"uid","clienteCodigo","clienteEmail","loginAutomatico","naoExibirDialogLimiteCredito","naoPermitirAdicionarItem"};
					// The key pairs client code with email, so one client code with two different
					// emails forms two separate keys.
					String[] keyProperties = {"clienteCodigo","clienteEmail"};

					dao = SBApplication.registerEntity(Permisao.entityName(), Permisao.class, properties, keyProperties);
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

}
