/*
 * Holds one product group row of code, description, an id and two image fields, and persists it
 * through the dao and EntityPersister that the static block obtains after SBApplication
 * configuration. Callers fetch a group by uid with get, and saves or deletes reach the persister
 * first, when one was found, then the dao. fromCursor and getPropertiesValues follow the property
 * order registered in the static block.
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
 * A product group. The id column is only read by the group screens' own selects.
 */
public class Grupo implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	protected static SBBeanDAO<Grupo> dao;
	protected static EntityPersister entityPersister;

	private String _codigo;
	private String _descricao;
	/**
	 * Set only by fromCursor, from column 3, and handed back under the key id by
	 * getPropertiesValues.
	 */
	private String _id;
	private String _imagemGrupoMedium;
	private String _imagemUrl;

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

	public String getDescricao() {
		return _descricao;
	}

	public void setDescricao(String descricao) {
		_descricao = descricao;
	}

	public String getImagemGrupoMedium() {
		return _imagemGrupoMedium;
	}

	public void setImagemGrupoMedium(String imagemGrupoMedium) {
		_imagemGrupoMedium = imagemGrupoMedium;
	}

	public String getImagemUrl() {
		return _imagemUrl;
	}

	public void setImagemUrl(String imagemUrl) {
		_imagemUrl = imagemUrl;
	}

	public static String entityName(){
		return "Grupo";
	}

	/**
	 * Looks a group up by its uid through the dao; besides load and refresh, this is the only way
	 * this class reads a stored group.
	 */
	public static Grupo get(String uid){
		return dao.get(uid);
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
	 * The persister is used only when the lookup produced one; dao is registered before that
	 * lookup, so a failed lookup still leaves saves to the dao working.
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
		return Grupo.entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass(){
		return Grupo.class;
	}

	/**
	 * Positional read: the cursor columns follow the properties array of the static block, uid first.
	 */
	@Override
	public void fromCursor(Cursor cursor){
		_uid = cursor.getString(0);
		_codigo = cursor.getString(1);
		_descricao = cursor.getString(2);
		_id = cursor.getString(3);
		_imagemGrupoMedium = cursor.getString(4);
		// Index 5 is last because imagemUrl is the last entry of the properties array.
		_imagemUrl = cursor.getString(5);
	}

	@Override
	public Map<String, Object> getPropertiesValues(){
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("codigo", _codigo);
		values.put("descricao", _descricao);
		values.put("id", _id);
		values.put("imagemGrupoMedium", _imagemGrupoMedium);
		values.put("imagemUrl", _imagemUrl);
		return values;
	}

	static {
		SBApplication.runAfterConfiguration(new Runnable(){
			@Override
			public void run(){
				try{
					String[] properties = {"uid","codigo","descricao","id","imagemGrupoMedium","imagemUrl"};
					// codigo, not id, is the key property passed to registerEntity.
					String[] keyProperties = {"codigo"};

					dao = SBApplication.registerEntity(Grupo.entityName(), Grupo.class, properties, keyProperties);
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

}
