/*
 * Stores one delivery address split into eight fields plus the uid, and persists it through the
 * dao and EntityPersister that the static block fetches once SBApplication configuration has run.
 * Saving or deleting notifies the persister first when one was found, then updates local storage
 * through the dao. The index-based fromCursor and the name-based getPropertiesValues both mirror
 * the properties array, and its order must be kept in step with them.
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
 * A delivery address of the logged user, as sent by the login reply.
 */
public class EnderecoEntrega implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	protected static SBBeanDAO<EnderecoEntrega> dao;
	protected static EntityPersister entityPersister;

	private String _bairro;
	private String _cep;
	private String _cidade;
	/**
	 * The only numeric field of the address; codigo is also the key property registered in the
	 * static block, while numero stays text.
	 */
	private Integer _codigo;
	private String _complemento;
	private String _estado;
	private String _logradouro;
	private String _numero;

	private String _uid;

	@Override
	public void setUID(String uid){
		_uid = uid;
	}

	@Override
	public String getUID(){
		return _uid;
	}

	public String getBairro() {
		return _bairro;
	}

	public void setBairro(String bairro) {
		_bairro = bairro;
	}

	public String getCep() {
		return _cep;
	}

	public void setCep(String cep) {
		_cep = cep;
	}

	public String getCidade() {
		return _cidade;
	}

	public void setCidade(String cidade) {
		_cidade = cidade;
	}

	public Integer getCodigo() {
		return _codigo;
	}

	public void setCodigo(Integer codigo) {
		_codigo = codigo;
	}

	public String getComplemento() {
		return _complemento;
	}

	public void setComplemento(String complemento) {
		_complemento = complemento;
	}

	public String getEstado() {
		return _estado;
	}

	public void setEstado(String estado) {
		_estado = estado;
	}

	public String getLogradouro() {
		return _logradouro;
	}

	public void setLogradouro(String logradouro) {
		_logradouro = logradouro;
	}

	public String getNumero() {
		return _numero;
	}

	public void setNumero(String numero) {
		_numero = numero;
	}

	public static String entityName(){
		return "EnderecoEntrega";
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
	 * Notifies the persister only if the container lookup set one; since dao is assigned before
	 * that lookup, a failed lookup leaves saves that reach only the dao.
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
		// Always runs after any persister call, whichever of insert or update was chosen.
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
		return EnderecoEntrega.entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass(){
		return EnderecoEntrega.class;
	}

	/**
	 * Positional read: the cursor columns follow the properties array of the static block, uid first.
	 */
	@Override
	public void fromCursor(Cursor cursor){
		_uid = cursor.getString(0);
		_bairro = cursor.getString(1);
		_cep = cursor.getString(2);
		_cidade = cursor.getString(3);
		// getInt returns a primitive int, which is boxed into the Integer field, so after a cursor
		// read codigo is an Integer built from the column value.
		_codigo = cursor.getInt(4);
		_complemento = cursor.getString(5);
		_estado = cursor.getString(6);
		_logradouro = cursor.getString(7);
		_numero = cursor.getString(8);
	}

	@Override
	public Map<String, Object> getPropertiesValues(){
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("bairro", _bairro);
		values.put("cep", _cep);
		values.put("cidade", _cidade);
		values.put("codigo", _codigo);
		values.put("complemento", _complemento);
		values.put("estado", _estado);
		values.put("logradouro", _logradouro);
		values.put("numero", _numero);
		return values;
	}

	static {
		SBApplication.runAfterConfiguration(new Runnable(){
			@Override
			public void run(){
				try{
					// Positions here give the indexes used by fromCursor: uid 0, bairro 1, cep 2,
					// cidade 3, codigo 4, complemento 5, estado 6, logradouro 7 and numero 8;
					// adding a property in the middle shifts every later index.
					String[] properties = {"uid","bairro","cep","cidade","codigo","complemento","estado","logradouro","numero"};
					String[] keyProperties = {"codigo"};

					dao = SBApplication.registerEntity(EnderecoEntrega.entityName(), EnderecoEntrega.class, properties, keyProperties);
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

}
