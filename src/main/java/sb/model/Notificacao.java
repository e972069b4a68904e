/*
 * Carries one notification row of seven fields plus the uid, and persists it through the dao and
 * EntityPersister that the static block obtains once SBApplication configuration has run. A caller
 * finds a stored notification with get and a selection, and save or delete notify the persister
 * first, when it exists, before the dao. Column positions in fromCursor and keys in
 * getPropertiesValues both follow the properties array, which registers idNotification as the key
 * property.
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
 * A push notification as listed by the notificacao feed; produtos holds the product codes joined by commas.
 */
public class Notificacao implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	protected static SBBeanDAO<Notificacao> dao;
	protected static EntityPersister entityPersister;

	private String _clickAction;
	private String _grupoOferta;
	private String _idCliente;
	/**
	 * The only numeric field; it is the key property registered in the static block, while
	 * idCliente is kept as text.
	 */
	private Integer _idNotification;
	private String _oferta_codigo;
	private String _produtos;
	private String _storyboard;

	private String _uid;

	@Override
	public void setUID(String uid){
		_uid = uid;
	}

	@Override
	public String getUID(){
		return _uid;
	}

	public String getClickAction() {
		return _clickAction;
	}

	public void setClickAction(String clickAction) {
		_clickAction = clickAction;
	}

	public String getGrupoOferta() {
		return _grupoOferta;
	}

	public void setGrupoOferta(String grupoOferta) {
		_grupoOferta = grupoOferta;
	}

	public String getIdCliente() {
		return _idCliente;
	}

	public void setIdCliente(String idCliente) {
		_idCliente = idCliente;
	}

	public Integer getIdNotification() {
		return _idNotification;
	}

	public void setIdNotification(Integer idNotification) {
		_idNotification = idNotification;
	}

	public String getOferta_codigo() {
		return _oferta_codigo;
	}

	public void setOferta_codigo(String oferta_codigo) {
		_oferta_codigo = oferta_codigo;
	}

	public String getProdutos() {
		return _produtos;
	}

	public void setProdutos(String produtos) {
		_produtos = produtos;
	}

	public String getStoryboard() {
		return _storyboard;
	}

	public void setStoryboard(String storyboard) {
		_storyboard = storyboard;
	}

	public static String entityName(){
		return "Notificacao";
	}

	public static void deleteAll(){
		dao.deleteAll();
	}

	/**
	 * Forwards the selection and its arguments unchanged to the dao and returns the single bean it
	 * yields.
	 */
	public static Notificacao get(String selection, Object... selectionArgs){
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

	/**
	 * Notifies the persister only when the container lookup set one; with dao assigned first, a
	 * failed lookup still leaves saves going to the dao.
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
		return Notificacao.entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass(){
		return Notificacao.class;
	}

	/**
	 * Positional read: the cursor columns follow the properties array of the static block, uid first.
	 */
	@Override
	public void fromCursor(Cursor cursor){
		_uid = cursor.getString(0);
		_clickAction = cursor.getString(1);
		_grupoOferta = cursor.getString(2);
		_idCliente = cursor.getString(3);
		// getInt yields a primitive that is boxed into the Integer field; column 4 matches the
		// fifth entry of the properties array.
		_idNotification = cursor.getInt(4);
		_oferta_codigo = cursor.getString(5);
		_produtos = cursor.getString(6);
		_storyboard = cursor.getString(7);
	}

	@Override
	public Map<String, Object> getPropertiesValues(){
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("clickAction", _clickAction);
		values.put("grupoOferta", _grupoOferta);
		values.put("idCliente", _idCliente);
		values.put("idNotification", _idNotification);
		values.put("oferta_codigo", _oferta_codigo);
		values.put("produtos", _produtos);
		values.put("storyboard", _storyboard);
		return values;
	}

	static {
		SBApplication.runAfterConfiguration(new Runnable(){
			@Override
			public void run(){
				try{
					// Positions are uid 0, clickAction 1, grupoOferta 2, idCliente 3,
					// idNotification 4, oferta_codigo 5, produtos 6 and storyboard 7; fromCursor
					// reads these indexes, so reordering this array without changing it misreads
					// every shifted column.
					String[] properties = {"uid","clickAction","grupoOferta","idCliente","idNotification","oferta_codigo","produtos","storyboard"};
					String[] keyProperties = {"idNotification"};

					// dao is assigned before the persister lookup, so an exception from the IoC
					// container is printed with dao already set and entityPersister left null.
					dao = SBApplication.registerEntity(Notificacao.entityName(), Notificacao.class, properties, keyProperties);
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

}
