/*
 * Stores a card installment option as a local row: payment form, number of installments,
 * installment text and interest percentage. Reads and writes go through a DAO registered once the
 * application is configured. fromCursor reads columns by position and follows the properties array
 * of the static block, while getPropertiesValues writes the same names, so changing a property
 * means editing all three places. Saving or deleting tells the entity persister first, when the
 * container supplied one, and then the local DAO.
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
 * A card installment option; percentual is the interest percentage.
 */
public class Parcelas implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned only inside the runnable of the static block; the static list, get and deleteAll
	 * calls need that runnable to have run first.
	 */
	protected static SBBeanDAO<Parcelas> dao;
	protected static EntityPersister entityPersister;

	private String _forma;
	/**
	 * Boxed, so it is null on a new object until set; after fromCursor it always holds a value,
	 * because the int read from the column is boxed.
	 */
	private Integer _numeroParcelas;
	private String _parcela;
	private Double _percentual;

	private String _uid;

	@Override
	public void setUID(String uid){
		_uid = uid;
	}

	@Override
	public String getUID(){
		return _uid;
	}

	public String getForma() {
		return _forma;
	}

	public void setForma(String forma) {
		_forma = forma;
	}

	public Integer getNumeroParcelas() {
		return _numeroParcelas;
	}

	public void setNumeroParcelas(Integer numeroParcelas) {
		_numeroParcelas = numeroParcelas;
	}

	public String getParcela() {
		return _parcela;
	}

	public void setParcela(String parcela) {
		_parcela = parcela;
	}

	public Double getPercentual() {
		return _percentual;
	}

	public void setPercentual(Double percentual) {
		_percentual = percentual;
	}

	public static String entityName(){
		return "Parcelas";
	}

	/**
	 * Takes no filter and returns every stored option.
	 */
	public static List<Parcelas> list(){
		return dao.list();
	}

	public static Parcelas get(String selection, Object... selectionArgs){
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
		// Uses the persister only when the static setup obtained one; otherwise only the DAO
		// writes.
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
			// The persister hears of the removal before the DAO deletes the local row.
			entityPersister.remove(this);
		}
		dao.delete(this);
	}

	@Override
	public String getEntityName(){
		return Parcelas.entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass(){
		return Parcelas.class;
	}

	/**
	 * Positional read: the cursor columns follow the properties array of the static block, uid first.
	 */
	@Override
	public void fromCursor(Cursor cursor){
		_uid = cursor.getString(0);
		_forma = cursor.getString(1);
		// getInt and getDouble return primitives that are boxed here, so these two fields come
		// back non-null after a cursor read.
		_numeroParcelas = cursor.getInt(2);
		_parcela = cursor.getString(3);
		_percentual = cursor.getDouble(4);
	}

	@Override
	public Map<String, Object> getPropertiesValues(){
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("forma", _forma);
		values.put("numeroParcelas", _numeroParcelas);
		values.put("parcela", _parcela);
		values.put("percentual", _percentual);
		return values;
	}

	static {
		SBApplication.runAfterConfiguration(new Runnable(){
			@Override
			public void run(){
				try{
					String[] properties = {"uid","forma","numeroParcelas","parcela","percentual"};
					// The key is the payment form plus the number of installments, so the same
					// form stored with 1, 2 and 3 installments gives three different keys.
					String[] keyProperties = {"forma","numeroParcelas"};

					dao = SBApplication.registerEntity(Parcelas.entityName(), Parcelas.class, properties, keyProperties);
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

}
