/*
 * Keeps the publications shown in the app, one local row per id and tipo. Each row holds text, a
 * date range, image and video URLs, a gallery string, and flags for showing video and for unread
 * state. The flags default to false and are stored as numbers, read back as true only for 1. A DAO
 * and an optional entity persister come from the application once it is configured, and every save
 * or delete goes to the persister first when one exists, then to the DAO. fromCursor and
 * getPropertiesValues follow the properties array of the static block by position and by name.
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
 * A publication (news, notification...) of one tipo; galeria holds image URLs separated as the server sends them.
 */
public class Publicacao implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the static block's runnable has run; every static lookup and instance method goes
	 * through it.
	 */
	protected static SBBeanDAO<Publicacao> dao;
	protected static EntityPersister entityPersister;

	private String _conteudo;
	/**
	 * Start and end dates are plain strings as received; ordering them or testing a range needs
	 * parsing, since text comparison depends on their format.
	 */
	private String _data_final;
	private String _data_inicial;
	private Boolean _exibirVideo = false;
	private String _galeria;
	private String _id;
	/**
	 * Starts false, so a newly built publication counts as read until it is set.
	 */
	private Boolean _naoLida = false;
	private String _subtitulo;
	private String _tipo;
	private String _titulo;
	private String _urlImagem;
	private String _urlVideo;

	private String _uid;

	@Override
	public void setUID(String uid){
		_uid = uid;
	}

	@Override
	public String getUID(){
		return _uid;
	}

	public String getConteudo() {
		return _conteudo;
	}

	public void setConteudo(String conteudo) {
		_conteudo = conteudo;
	}

	public String getData_final() {
		return _data_final;
	}

	public void setData_final(String data_final) {
		_data_final = data_final;
	}

	public String getData_inicial() {
		return _data_inicial;
	}

	public void setData_inicial(String data_inicial) {
		_data_inicial = data_inicial;
	}

	public Boolean getExibirVideo() {
		return _exibirVideo;
	}

	public void setExibirVideo(Boolean exibirVideo) {
		_exibirVideo = exibirVideo;
	}

	public String getGaleria() {
		return _galeria;
	}

	public void setGaleria(String galeria) {
		_galeria = galeria;
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public Boolean getNaoLida() {
		return _naoLida;
	}

	public void setNaoLida(Boolean naoLida) {
		_naoLida = naoLida;
	}

	public String getSubtitulo() {
		return _subtitulo;
	}

	public void setSubtitulo(String subtitulo) {
		_subtitulo = subtitulo;
	}

	public String getTipo() {
		return _tipo;
	}

	public void setTipo(String tipo) {
		_tipo = tipo;
	}

	public String getTitulo() {
		return _titulo;
	}

	public void setTitulo(String titulo) {
		_titulo = titulo;
	}

	public String getUrlImagem() {
		return _urlImagem;
	}

	public void setUrlImagem(String urlImagem) {
		_urlImagem = urlImagem;
	}

	public String getUrlVideo() {
		return _urlVideo;
	}

	public void setUrlVideo(String urlVideo) {
		_urlVideo = urlVideo;
	}

	public static String entityName(){
		return "Publicacao";
	}

	/**
	 * With a single String argument, Java picks this overload over the varargs one, so a selection
	 * with no arguments must pass an explicit empty array to reach the other get.
	 */
	public static Publicacao get(String uid){
		return dao.get(uid);
	}

	public static Publicacao get(String selection, Object... selectionArgs){
		return dao.get(selection, selectionArgs);
	}

	/**
	 * Removes matching rows through the DAO alone, without telling the entity persister.
	 */
	public static void deleteBatch(String selection, Object... selectionArgs){
		dao.deleteBatch(selection, selectionArgs);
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
		// The persister takes part only when the static setup found one.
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
			// The choice between insert and update reads _uid as it stands before dao.save.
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
			// The persister is told before the DAO removes the local row.
			entityPersister.remove(this);
		}
		dao.delete(this);
	}

	@Override
	public String getEntityName(){
		return Publicacao.entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass(){
		return Publicacao.class;
	}

	/**
	 * Positional read: the cursor columns follow the properties array of the static block, uid first.
	 */
	@Override
	public void fromCursor(Cursor cursor){
		_uid = cursor.getString(0);
		_conteudo = cursor.getString(1);
		_data_final = cursor.getString(2);
		_data_inicial = cursor.getString(3);
		// Only a stored 1 gives true; 0 or any other number gives false, and the same rule applies
		// to naoLida below.
		_exibirVideo = cursor.getInt(4) == 1;
		_galeria = cursor.getString(5);
		_id = cursor.getString(6);
		_naoLida = cursor.getInt(7) == 1;
		_subtitulo = cursor.getString(8);
		_tipo = cursor.getString(9);
		_titulo = cursor.getString(10);
		_urlImagem = cursor.getString(11);
		_urlVideo = cursor.getString(12);
	}

	@Override
	public Map<String, Object> getPropertiesValues(){
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("conteudo", _conteudo);
		values.put("data_final", _data_final);
		values.put("data_inicial", _data_inicial);
		values.put("exibirVideo", _exibirVideo);
		values.put("galeria", _galeria);
		values.put("id", _id);
		values.put("naoLida", _naoLida);
		values.put("subtitulo", _subtitulo);
		values.put("tipo", _tipo);
		values.put("titulo", _titulo);
		values.put("urlImagem", _urlImagem);
		values.put("urlVideo", _urlVideo);
		return values;
	}

	static {
		SBApplication.runAfterConfiguration(new Runnable(){
			@Override
			public void run(){
				try{
					String[] properties = {"uid","conteudo","data_final","data_inicial","exibirVideo","galeria","id","naoLida","subtitulo","tipo","titulo","urlImagem","urlVideo"};
					// The key is id plus tipo, so the same id under two different tipos forms two
					// distinct keys.
					String[] keyProperties = {"id","tipo"};

					dao = SBApplication.registerEntity(Publicacao.entityName(), Publicacao.class, properties, keyProperties);
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

}
