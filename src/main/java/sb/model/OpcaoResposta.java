/*
 * Maps one answer option of a question to a local table row and back. A DAO and an optional entity
 * persister are fetched by the static block, but only after the application finishes configuring.
 * fromCursor reads columns by position and getPropertiesValues writes them by name, and both
 * follow the properties array registered in the static block, so all three must change together.
 * Saves and deletes reach the persister first, when one exists, and then the DAO.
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
 * One option of an objective question (Pergunta), linked by PerguntaCodigo.
 */
public class OpcaoResposta implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every instance and assigned only when the static block's runnable runs; until then
	 * any call that reaches it finds it null.
	 */
	protected static SBBeanDAO<OpcaoResposta> dao;
	/**
	 * Looked up by name in the application's container; it stays null when the lookup yields
	 * nothing, and the save and delete overloads without arguments then skip it.
	 */
	protected static EntityPersister entityPersister;

	private String _opcao;
	private String _PerguntaCodigo;

	private String _uid;

	@Override
	public void setUID(String uid){
		_uid = uid;
	}

	@Override
	public String getUID(){
		return _uid;
	}

	public String getOpcao() {
		return _opcao;
	}

	public void setOpcao(String opcao) {
		_opcao = opcao;
	}

	public String getPerguntaCodigo() {
		return _PerguntaCodigo;
	}

	public void setPerguntaCodigo(String PerguntaCodigo) {
		_PerguntaCodigo = PerguntaCodigo;
	}

	public static String entityName(){
		return "OpcaoResposta";
	}

	/**
	 * The selection and its arguments go to the DAO unchanged, and its result list is returned as
	 * is.
	 */
	public static List<OpcaoResposta> list(String selection, Object[] selectionArgs){
		return dao.list(selection, selectionArgs);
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

	public void save(){
		// The persister takes part only when the static setup found one; otherwise only the local
		// DAO writes the row.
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
		// The choice between insert and update reads _uid as it stands before dao.save runs.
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
			// The persister is told before the local row is removed, so it still sees the object's
			// current values.
			entityPersister.remove(this);
		}
		dao.delete(this);
	}

	@Override
	public String getEntityName(){
		return OpcaoResposta.entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass(){
		return OpcaoResposta.class;
	}

	/**
	 * Positional read: the cursor columns follow the properties array of the static block, uid first.
	 */
	@Override
	public void fromCursor(Cursor cursor){
		_uid = cursor.getString(0);
		_opcao = cursor.getString(1);
		_PerguntaCodigo = cursor.getString(2);
	}

	@Override
	public Map<String, Object> getPropertiesValues(){
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("opcao", _opcao);
		values.put("PerguntaCodigo", _PerguntaCodigo);
		return values;
	}

	static {
		SBApplication.runAfterConfiguration(new Runnable(){
			@Override
			public void run(){
				try{
					String[] properties = {"uid","opcao","PerguntaCodigo"};
					// The key pairs the question code with the option text, in that order, unlike
					// the order of the properties above.
					String[] keyProperties = {"PerguntaCodigo","opcao"};

					dao = SBApplication.registerEntity(OpcaoResposta.entityName(), OpcaoResposta.class, properties, keyProperties);
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

}
