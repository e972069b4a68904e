/*
 * Persistent bean for a screen's video tutorial, wired like SubGrupo: a queued configuration
 * callback registers the DAO and fetches the entity persister, and the bean's methods forward to
 * them. The statics offered are list, a selection-based get and deleteAll. The properties array
 * ties together the column positions of fromCursor and the keys of getPropertiesValues.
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
 * A video tutorial of one screen (tela).
 */
public class Tutorial implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every Tutorial instance and assigned only once configuration has run; calls made
	 * earlier find it null.
	 */
	protected static SBBeanDAO<Tutorial> dao;
	/**
	 * While it is null, the no-argument save() and delete() skip the persister and use only the
	 * DAO.
	 */
	protected static EntityPersister entityPersister;

	private String _descricao;
	private String _tela;
	private String _titulo;
	private String _url;

	private String _uid;

	@Override
	public void setUID(String uid){
		_uid = uid;
	}

	@Override
	public String getUID(){
		return _uid;
	}

	public String getDescricao() {
		return _descricao;
	}

	public void setDescricao(String descricao) {
		_descricao = descricao;
	}

	public String getTela() {
		return _tela;
	}

	public void setTela(String tela) {
		_tela = tela;
	}

	public String getTitulo() {
		return _titulo;
	}

	public void setTitulo(String titulo) {
		_titulo = titulo;
	}

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		_url = url;
	}

	public static String entityName(){
		return "Tutorial";
	}

	public static List<Tutorial> list(){
		return dao.list();
	}

	public static Tutorial get(String selection, Object... selectionArgs){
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

	public void save(){
		// Passes true only when the container lookup returned a persister.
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
		// The DAO save follows the persister call in both branches and also runs when the
		// persister is skipped.
		dao.save(this);
	}

	@Override
	public void delete(boolean invokeEntityPersister){
		if(invokeEntityPersister){
			entityPersister.remove(this);
		}
		// Removal is reported to the persister before the DAO delete.
		dao.delete(this);
	}

	@Override
	public String getEntityName(){
		return Tutorial.entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass(){
		return Tutorial.class;
	}

	/**
	 * Positional read: the cursor columns follow the properties array of the static block, uid first.
	 */
	@Override
	public void fromCursor(Cursor cursor){
		_uid = cursor.getString(0);
		_descricao = cursor.getString(1);
		_tela = cursor.getString(2);
		_titulo = cursor.getString(3);
		_url = cursor.getString(4);
	}

	@Override
	public Map<String, Object> getPropertiesValues(){
		// The keys repeat the names in the properties array, and null fields are included as null
		// values.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("descricao", _descricao);
		values.put("tela", _tela);
		values.put("titulo", _titulo);
		values.put("url", _url);
		return values;
	}

	static {
		SBApplication.runAfterConfiguration(new Runnable(){
			@Override
			public void run(){
				try{
					// Must stay in the order fromCursor reads: uid at 0, descricao at 1, tela at
					// 2, titulo at 3 and url at 4.
					String[] properties = {"uid","descricao","tela","titulo","url"};
					// tela alone is registered as the key property.
					String[] keyProperties = {"tela"};

					dao = SBApplication.registerEntity(Tutorial.entityName(), Tutorial.class, properties, keyProperties);
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

}
