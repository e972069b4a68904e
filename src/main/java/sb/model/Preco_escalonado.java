/*
 * Holds staggered-price tiers of a product per price table, with every value kept as text, in a
 * local table that a DAO reads and writes after configuration. The key also includes tipo and
 * tipoSugestao, so the same tier can be stored several times; list folds those copies down to one
 * per product, price table and starting quantity. fromCursor is positional and getPropertiesValues
 * writes by name, and both are tied to the properties array of the static block. Saves and deletes
 * reach the entity persister, when present, before the DAO.
 */
package sb.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sb.core.bean.EntityPersister;
import sb.core.bean.SBBean;
import sb.core.bean.SBBeanDAO;
import sb.core.foundation.SBApplication;

/**
 * A staggered-price tier of a product; ranges and percentage are kept as the text the server sends.
 */
public class Preco_escalonado implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;

	protected static SBBeanDAO<Preco_escalonado> dao;
	protected static EntityPersister entityPersister;

	private String _codigo_tabela_preco;
	/**
	 * Kept as received text, so callers must parse it before doing any arithmetic.
	 */
	private String _percentual_desconto;
	private String _produto_id;
	/**
	 * The range bounds are strings, so compared as text "10" sorts before "9"; parse them before
	 * any numeric comparison.
	 */
	private String _quantidade_faixa_final;
	private String _quantidade_faixa_inicial;
	private String _tipo;
	private String _tipoSugestao;

	private String _uid;

	@Override
	public void setUID(String uid){
		_uid = uid;
	}

	@Override
	public String getUID(){
		return _uid;
	}

	public String getCodigo_tabela_preco() {
		return _codigo_tabela_preco;
	}

	public void setCodigo_tabela_preco(String codigo_tabela_preco) {
		_codigo_tabela_preco = codigo_tabela_preco;
	}

	public String getPercentual_desconto() {
		return _percentual_desconto;
	}

	public void setPercentual_desconto(String percentual_desconto) {
		_percentual_desconto = percentual_desconto;
	}

	public String getProduto_id() {
		return _produto_id;
	}

	public void setProduto_id(String produto_id) {
		_produto_id = produto_id;
	}

	public String getQuantidade_faixa_final() {
		return _quantidade_faixa_final;
	}

	public void setQuantidade_faixa_final(String quantidade_faixa_final) {
		_quantidade_faixa_final = quantidade_faixa_final;
	}

	public String getQuantidade_faixa_inicial() {
		return _quantidade_faixa_inicial;
	}

	public void setQuantidade_faixa_inicial(String quantidade_faixa_inicial) {
		_quantidade_faixa_inicial = quantidade_faixa_inicial;
	}

	public String getTipo() {
		return _tipo;
	}

	public void setTipo(String tipo) {
		_tipo = tipo;
	}

	public String getTipoSugestao() {
		return _tipoSugestao;
	}

	public void setTipoSugestao(String tipoSugestao) {
		_tipoSugestao = tipoSugestao;
	}

	public static String entityName(){
		return "Preco_escalonado";
	}

	/**
	 * The loader keeps a product's tiers once for each list (tipo) and suggestion it came in, so each
	 * tier (product, price table, first quantity) is listed once, in the order first stored.
	 */
	public static List<Preco_escalonado> list(String selection, Object[] selectionArgs){
		// LinkedHashMap keeps insertion order, and putIfAbsent keeps the first row seen for each
		// key, so the DAO's row order decides which copy survives.
		Map<String, Preco_escalonado> faixas = new LinkedHashMap<String, Preco_escalonado>();
		for(Preco_escalonado p : dao.list(selection, selectionArgs)){
			// Example: rows (produto 7, tabela 1, inicial 10, tipo A) and (7, 1, 10, tipo B) both
			// give the key "7:1:10", so only the tipo A row is returned; a null field becomes the
			// text "null" inside the key.
			faixas.putIfAbsent(p._produto_id + ":" + p._codigo_tabela_preco + ":" + p._quantidade_faixa_inicial, p);
		}
		return new ArrayList<Preco_escalonado>(faixas.values());
	}

	public static Preco_escalonado get(String selection, Object... selectionArgs){
		return dao.get(selection, selectionArgs);
	}

	/**
	 * Removes every matching row through the DAO alone; unlike delete, the entity persister is not
	 * told.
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
		// The persister is used only when the static setup found one; otherwise only the DAO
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
			// The choice between insert and update reads _uid before dao.save runs.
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
			// The persister hears of the removal before the local row goes.
			entityPersister.remove(this);
		}
		dao.delete(this);
	}

	@Override
	public String getEntityName(){
		return Preco_escalonado.entityName();
	}

	@Override
	public Class<? extends SBBean> getEntityClass(){
		return Preco_escalonado.class;
	}

	/**
	 * Positional read: the cursor columns follow the properties array of the static block, uid first.
	 */
	@Override
	public void fromCursor(Cursor cursor){
		_uid = cursor.getString(0);
		_codigo_tabela_preco = cursor.getString(1);
		_percentual_desconto = cursor.getString(2);
		_produto_id = cursor.getString(3);
		_quantidade_faixa_final = cursor.getString(4);
		_quantidade_faixa_inicial = cursor.getString(5);
		_tipo = cursor.getString(6);
		_tipoSugestao = cursor.getString(7);
	}

	@Override
	public Map<String, Object> getPropertiesValues(){
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", _uid);
		values.put("codigo_tabela_preco", _codigo_tabela_preco);
		values.put("percentual_desconto", _percentual_desconto);
		values.put("produto_id", _produto_id);
		values.put("quantidade_faixa_final", _quantidade_faixa_final);
		values.put("quantidade_faixa_inicial", _quantidade_faixa_inicial);
		values.put("tipo", _tipo);
		values.put("tipoSugestao", _tipoSugestao);
		return values;
	}

	static {
		SBApplication.runAfterConfiguration(new Runnable(){
			@Override
			public void run(){
				try{
					String[] properties = {"uid","codigo_tabela_preco","percentual_desconto","produto_id","quantidade_faixa_final","quantidade_faixa_inicial","tipo","tipoSugestao"};
					// The key is product, price table, starting quantity, then tipo and
					// tipoSugestao; list deduplicates on the first three of these alone.
					String[] keyProperties = {"produto_id","codigo_tabela_preco","quantidade_faixa_inicial","tipo","tipoSugestao"};

					dao = SBApplication.registerEntity(Preco_escalonado.entityName(), Preco_escalonado.class, properties, keyProperties);
					entityPersister = (EntityPersister)SBApplication.getIocContainer().get("entityPersister");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

}
