/*
 * Holds the company presentation, an URL with an HTML body, as a local row that a DAO reads and
 * writes once the application is configured. getFirst is the only read at class level, and
 * deleteAll clears the stored rows. Saves and deletes go to the entity persister first when one
 * exists, then to the DAO. fromCursor reads columns in the order of the properties array from the
 * static block.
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
 * The company presentation: an URL or, failing that, HTML.
 */
public class QuemSomos implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the static block's runnable runs, so getFirst and deleteAll need configuration to
	 * have finished.
	 */
	protected static SBBeanDAO<QuemSomos> dao;
	protected static EntityPersister entityPersister;

	private String _html;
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

	public String getHtml() {
		return _html;
	}

	public void setHtml(String html) {
		_html = html;
	}

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		_url = url;
	}

	public static String entityName(){
		return "QuemSomos";
	}

	/**
	 * Reads the first row the DAO returns; when more than one row is stored, the DAO decides which
	 * one that is.
	 */
	public static QuemSomos getFirst(){
		return dao.getFirst();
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
		// The persister is used only when the static setup obtained one.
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
			// The choice between insert and update uses _uid as it is before dao.save runs.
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
			// The persister hears of the removal before the local row is deleted.
			entityPersister.remove(this);
		}
		dao.delete(this);
	}

	@Override
	public String getEntityName(){
		return QuemSomos.entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass(){
		return QuemSomos.class;
	}

	/**
	 * Positional read: the cursor columns follow the properties array of the static block, uid first.
	 */
	@Override
	public void fromCursor(Cursor cursor){
		_uid = cursor.getString(0);
		_html = cursor.getString(1);
		_url = cursor.getString(2);
	}

	@Override
	public Map<String, Object> getPropertiesValues(){
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("html", _html);
		values.put("url", _url);
		return values;
	}

	static {
		SBApplication.runAfterConfiguration(new Runnable(){
			@Override
			public void run(){
				try{
					String[] properties = {"uid","html","url"};
					// No key property is registered, unlike the other entities here, which each
					// name at least one.
					String[] keyProperties = {};

					dao = SBApplication.registerEntity(QuemSomos.entityName(), QuemSomos.class, properties, keyProperties);
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

}
