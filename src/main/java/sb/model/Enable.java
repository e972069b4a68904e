/*
 * Holds a single boolean option flag and persists it through a dao and EntityPersister obtained
 * after SBApplication configuration, with saves and deletes going to the persister first when it
 * exists. The only static access offered is deleteAll, while load and refresh work on an existing
 * instance.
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
 * Flags that enable screen options; only one row is kept.
 */
public class Enable implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	protected static SBBeanDAO<Enable> dao;
	protected static EntityPersister entityPersister;

	/**
	 * Defaults to false, so an Enable that is created and saved without calling the setter still
	 * stores a definite flag.
	 */
	private Boolean _searchMenuOption = false;

	private String _uid;

	@Override
	public void setUID(String uid){
		_uid = uid;
	}

	@Override
	public String getUID(){
		return _uid;
	}

	public Boolean getSearchMenuOption() {
		return _searchMenuOption;
	}

	public void setSearchMenuOption(Boolean searchMenuOption) {
		_searchMenuOption = searchMenuOption;
	}

	public static String entityName(){
		return "Enable";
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
	 * Whether to notify the persister depends on whether the static lookup set one; dao is
	 * assigned first, so a failed lookup still leaves dao-only saves working.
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
		return Enable.entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass(){
		return Enable.class;
	}

	/**
	 * Positional read: the cursor columns follow the properties array of the static block, uid first.
	 */
	@Override
	public void fromCursor(Cursor cursor){
		_uid = cursor.getString(0);
		// Only an integer 1 yields true; 0, or any other number such as 2, gives false.
		_searchMenuOption = cursor.getInt(1) == 1;
	}

	@Override
	public Map<String, Object> getPropertiesValues(){
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("searchMenuOption", _searchMenuOption);
		return values;
	}

	static {
		SBApplication.runAfterConfiguration(new Runnable(){
			@Override
			public void run(){
				try{
					String[] properties = {"uid","searchMenuOption"};
					// Empty, so no key property is passed to registerEntity for this entity.
					String[] keyProperties = {};

					dao = SBApplication.registerEntity(Enable.entityName(), Enable.class, properties, keyProperties);
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

}
