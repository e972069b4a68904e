/*
 * Maps a client record between a local table and Java fields, and offers static list, get, count,
 * sum and delete helpers that all pass through one shared DAO. The static block registers the
 * property list and identifier with the application once configuration has finished, and looks up
 * a shared entity loader and persister from the container. Every static helper and every instance
 * load, refresh, save or delete depends on that callback having run first. Rows come in through
 * fromCursor by column position and go out through getPropertiesValues by name, both following the
 * registered property order, while equality and hashing rest on the codigo field alone.
 */
package sb.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.core.bean.EntityLoader;
import sb.core.bean.EntityPersister;
import sb.core.bean.SBBean;
import sb.core.bean.SBBeanDAO;
import sb.core.bean.SumResult;
import sb.core.foundation.SBApplication;

/**
 * Serialization carries only the instance fields; the static dao, loader and persister belong to
 * the running process and are set up there by the static block, not restored from the stream.
 */
public class Cliente implements Serializable, SBBean {

	/**
	 * Has exactly one slot, filled with Cliente.class in the static block, and is the class list
	 * handed to the entity loader by the filtered list and count methods.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);

	/**
	 * Assigned only inside the post-configuration callback, so it is null before that callback
	 * runs, and stays null if registration throws.
	 */
	protected static SBBeanDAO<Cliente> dao;
	/**
	 * Looked up by the name "entityLoader" in the same callback; used only by the synchronized
	 * list and count overloads that take loader filters.
	 */
	protected static EntityLoader entityLoader;
	/**
	 * Looked up in the same callback; the no-argument save() and delete() call it only when this
	 * lookup produced a non-null value.
	 */
	protected static EntityPersister entityPersister;

	private static final long serialVersionUID = 1L;
	
	private Boolean _aceiteTermoDeUso;
	private String _cep;
	private String _cidade;
	private String _codigo;
	private String _cpf_cliente;
	private String _cpf_cnpj;
	private String _email;
	private String _empresa_codigo;
	private String _endereco1;
	private String _endereco2;
	private String _estado;
	private String _foto_url;
	private Boolean _geraBi;
	private String _id_aparelho;
	private String _identificador_clube;
	private String _identificador_usuario;
	private String _idLojaMaxiPago;
	private String _idTokenMaxiPago;
	private Boolean _isIndicacao;
	private String _maxiPagoId;
	private String _nome;
	private String _nome_fantasia;
	private String _pais;
	private Boolean _permitirEmail;
	private Boolean _permitirNotificacao;
	private Boolean _permitirSMS;
	private Boolean _redeSocial;
	private String _senha;
	private String _senhaBi;
	private String _telefone;
	private String _termoDeUso;
	private String _token;
	/**
	 * Filled from column 0 by fromCursor or through setUID; save(true) treats null as a client not
	 * yet stored and calls insert, otherwise update.
	 */
	private String _uid;
	private String _urlBi;
	private String _userBi;

	/**
	 * Sets every Boolean flag to false so a new client starts with no null flags; all String
	 * fields, including the uid, start as null.
	 */
	public Cliente() {
		_aceiteTermoDeUso = false;
		_geraBi = false;
		_isIndicacao = false;
		_permitirEmail = false;
		_permitirNotificacao = false;
		_permitirSMS = false;
		_redeSocial = false;
	}

	/* Normal Getters */
	public Boolean getAceiteTermoDeUso() {
		return _aceiteTermoDeUso;
	}

	public String getCep() {
		return _cep;
	}

	public String getCidade() {
		return _cidade;
	}

	public String getCodigo() {
		return _codigo;
	}

	public String getCpf_cliente() {
		return _cpf_cliente;
	}

	public String getCpf_cnpj() {
		return _cpf_cnpj;
	}

	public String getEmail() {
		return _email;
	}

	public String getEmpresa_codigo() {
		return _empresa_codigo;
	}

	public String getEndereco1() {
		return _endereco1;
	}

	public String getEndereco2() {
		return _endereco2;
	}

	public String getEstado() {
		return _estado;
	}

	public String getFoto_url() {
		return _foto_url;
	}

	public Boolean getGeraBi() {
		return _geraBi;
	}

	public String getId_aparelho() {
		return _id_aparelho;
	}

	public String getIdentificador_clube() {
		return _identificador_clube;
	}

	public String getIdentificador_usuario() {
		return _identificador_usuario;
	}

	public String getIdLojaMaxiPago() {
		return _idLojaMaxiPago;
	}

	public String getIdTokenMaxiPago() {
		return _idTokenMaxiPago;
	}

	public Boolean getIsIndicacao() {
		return _isIndicacao;
	}

	public String getMaxiPagoId() {
		return _maxiPagoId;
	}

	public String getNome() {
		return _nome;
	}

	public String getNome_fantasia() {
		return _nome_fantasia;
	}

	public String getPais() {
		return _pais;
	}

	public Boolean getPermitirEmail() {
		return _permitirEmail;
	}

	public Boolean getPermitirNotificacao() {
		return _permitirNotificacao;
	}

	public Boolean getPermitirSMS() {
		return _permitirSMS;
	}

	public Boolean getRedeSocial() {
		return _redeSocial;
	}

	public String getSenha() {
		return _senha;
	}

	public String getSenhaBi() {
		return _senhaBi;
	}

	public String getTelefone() {
		return _telefone;
	}

	public String getTermoDeUso() {
		return _termoDeUso;
	}

	public String getToken() {
		return _token;
	}

	public String getUrlBi() {
		return _urlBi;
	}

	public String getUserBi() {
		return _userBi;
	}

	/* Normal Setters */
	public void setAceiteTermoDeUso(Boolean aceiteTermoDeUso) {
		// Accepts null, which replaces the false default from the constructor and then appears as
		// a null entry in getPropertiesValues.
		_aceiteTermoDeUso = aceiteTermoDeUso;
	}

	public void setCep(String cep) {
		_cep = cep;
	}

	public void setCidade(String cidade) {
		_cidade = cidade;
	}

	public void setCodigo(String codigo) {
		_codigo = codigo;
	}

	public void setCpf_cliente(String cpf_cliente) {
		_cpf_cliente = cpf_cliente;
	}

	public void setCpf_cnpj(String cpf_cnpj) {
		_cpf_cnpj = cpf_cnpj;
	}

	public void setEmail(String email) {
		_email = email;
	}

	public void setEmpresa_codigo(String empresa_codigo) {
		_empresa_codigo = empresa_codigo;
	}

	public void setEndereco1(String endereco1) {
		_endereco1 = endereco1;
	}

	public void setEndereco2(String endereco2) {
		_endereco2 = endereco2;
	}

	public void setEstado(String estado) {
		_estado = estado;
	}

	public void setFoto_url(String foto_url) {
		_foto_url = foto_url;
	}

	public void setGeraBi(Boolean geraBi) {
		_geraBi = geraBi;
	}

	public void setId_aparelho(String id_aparelho) {
		_id_aparelho = id_aparelho;
	}

	public void setIdentificador_clube(String identificador_clube) {
		_identificador_clube = identificador_clube;
	}

	public void setIdentificador_usuario(String identificador_usuario) {
		_identificador_usuario = identificador_usuario;
	}

	public void setIdLojaMaxiPago(String idLojaMaxiPago) {
		_idLojaMaxiPago = idLojaMaxiPago;
	}

	public void setIdTokenMaxiPago(String idTokenMaxiPago) {
		_idTokenMaxiPago = idTokenMaxiPago;
	}

	public void setIsIndicacao(Boolean isIndicacao) {
		_isIndicacao = isIndicacao;
	}

	public void setMaxiPagoId(String maxiPagoId) {
		_maxiPagoId = maxiPagoId;
	}

	public void setNome(String nome) {
		_nome = nome;
	}

	public void setNome_fantasia(String nome_fantasia) {
		_nome_fantasia = nome_fantasia;
	}

	public void setPais(String pais) {
		_pais = pais;
	}

	public void setPermitirEmail(Boolean permitirEmail) {
		_permitirEmail = permitirEmail;
	}

	public void setPermitirNotificacao(Boolean permitirNotificacao) {
		_permitirNotificacao = permitirNotificacao;
	}

	public void setPermitirSMS(Boolean permitirSMS) {
		_permitirSMS = permitirSMS;
	}

	public void setRedeSocial(Boolean redeSocial) {
		_redeSocial = redeSocial;
	}

	public void setSenha(String senha) {
		_senha = senha;
	}

	public void setSenhaBi(String senhaBi) {
		_senhaBi = senhaBi;
	}

	public void setTelefone(String telefone) {
		_telefone = telefone;
	}

	public void setTermoDeUso(String termoDeUso) {
		_termoDeUso = termoDeUso;
	}

	public void setToken(String token) {
		_token = token;
	}

	public void setUrlBi(String urlBi) {
		_urlBi = urlBi;
	}

	public void setUserBi(String userBi) {
		_userBi = userBi;
	}

	/* static */
	public static String entityName() {
		// Same name that the static block passes to registerEntity and that getEntityName returns.
		return "Cliente";
	}

	public static List<Cliente> list() {
		return dao.list();
	}

	public static List<Cliente> list(String selection) {
		return dao.list(selection);
	}

	public static List<Cliente> list(String selection, Object[] args) {
		return dao.list(selection, args);
	}

	public static List<Cliente> list(Integer limit, String selection, Object[] args) {
		return dao.list(limit, selection, args);
	}

	public static List<Cliente> list(String orderBy, Integer limit, String selection, Object[] args) {
		return dao.list(orderBy, limit, selection, args);
	}

	public static List<Cliente> list(String projections, String orderBy, Integer limit, String selection, Object[] args) {
		return dao.list(projections, orderBy, limit, selection, args);
	}

	/**
	 * Asks the entity loader to load Cliente data for the given filters and limit before querying
	 * the local DAO, so the list includes whatever that load brought in. As a static synchronized
	 * method it locks on Cliente.class and so never overlaps the other synchronized loader methods
	 * here.
	 */
	public synchronized static List<Cliente> list(String[] entityLoaderFilters, String projections, String orderBy,
			Integer limit, String selection, Object[] args) throws Exception {

		entityLoader.load(beanClasses, limit, null, null, entityLoaderFilters);
		return dao.list(projections, orderBy, limit, selection, args);
	}

	public static Cliente getFirst() {
		return dao.getFirst();
	}

	/**
	 * A call with a single String argument resolves to this overload rather than the varargs one
	 * below, so get("x") looks up by uid instead of treating "x" as a selection.
	 */
	public static Cliente get(String uid) {
		return dao.get(uid);
	}

	public static Cliente get(String selection, Object... args) {
		return dao.get(selection, args);
	}

	public static Cliente getP(String projections, String selection, Object... args) {
		return dao.getP(projections, selection, args);
	}

	public static int count() {
		return dao.count();
	}

	/**
	 * Returns the loader's count unless it equals -100, in which case the local DAO count is used;
	 * for example a loader result of 7 is returned as 7, while -100 yields dao.count().
	 */
	public synchronized static int count(String[] entityLoaderFilters) throws Exception {
		int count = entityLoader.count(beanClasses, entityLoaderFilters);
		return count == -100 ? dao.count() : count;
	}

	public static int count(String selection, Object... args) {
		return dao.count(selection, args);
	}

	public synchronized static int count(String[] entityLoaderFilters, String selection, Object... args)
			throws Exception {

		// Uses the same -100 fallback, but the selection and args take part only in the fallback
		// path; any other loader result comes from the filters alone.
		int count = entityLoader.count(beanClasses, entityLoaderFilters);
		return count == -100 ? dao.count(selection, args) : count;
	}

	public static int countP(String projections, String selection, Object... args) {
		return dao.countP(projections, selection, args);
	}

	public synchronized static int countP(String[] entityLoaderFilters, String projections, String selection,
			Object... args) throws Exception {
		// Same rule as the filtered count above, with the projections added to the local fallback
		// query only.
		int count = entityLoader.count(beanClasses, entityLoaderFilters);
		return count == -100 ? dao.countP(projections, selection, args) : count;
	}

	public static Map<String, Integer> countMap(String groupBy, String selection, Object... args) {
		return dao.countMap(groupBy, selection, args);
	}

	public static Map<String, Integer> countMap(String projections, String groupBy, String selection, Object... args) {
		return dao.countMap(projections, groupBy, selection, args);
	}

	public static List<SumResult> sum(String sumExpr, String groupBy, String whereExpr, String havingExpr, String orderBy,
			Integer limit) {
		return dao.sum(sumExpr, groupBy, whereExpr, havingExpr, orderBy, limit);
	}

	public static List<SumResult> sum(String sumExpr, String groupBy) {
		// This and the following sum overloads fill each omitted where, having, order or limit
		// argument with null before calling the full DAO sum.
		return dao.sum(sumExpr, groupBy, null, null, null, null);
	}

	public static List<SumResult> sum(String sumExpr, String groupBy, String orderBy) {
		return dao.sum(sumExpr, groupBy, null, null, orderBy, null);
	}

	public static List<SumResult> sum(String sumExpr, String groupBy, Integer limit) {
		return dao.sum(sumExpr, groupBy, null, null, null, limit);
	}

	public static List<SumResult> sum(String sumExpr, String groupBy, String orderBy, Integer limit) {
		return dao.sum(sumExpr, groupBy, null, null, orderBy, limit);
	}

	public static double[] sumv(String sumExpr, String groupBy) {
		// Fills the missing arguments in the same way as the sum overloads, but returns the
		// results as a plain double array from dao.sumv.
		return dao.sumv(sumExpr, groupBy, null, null, null, null);
	}

	public static double[] sumv(String sumExpr, String groupBy, String orderBy) {
		return dao.sumv(sumExpr, groupBy, null, null, orderBy, null);
	}

	public static double[] sumv(String sumExpr, String groupBy, Integer limit) {
		return dao.sumv(sumExpr, groupBy, null, null, null, limit);
	}

	public static double[] sumv(String sumExpr, String groupBy, String orderBy, Integer limit) {
		return dao.sumv(sumExpr, groupBy, null, null, orderBy, limit);
	}

	public static double[] sumv(String sumExpr, String groupBy, String whereExpr, String havingExpr, String orderBy,
			Integer limit) {
		return dao.sumv(sumExpr, groupBy, whereExpr, havingExpr, orderBy, limit);
	}

	public static void deleteAll() {
		dao.deleteAll();
	}

	public static void deleteBatch(String selection, Object... args) {
		dao.deleteBatch(selection, args);
	}

	public static void deleteBatch(String[] entityLoaderFilters, String selection, Object... args) {
		dao.deleteBatch(selection, args);
	}

	public static void deleteBatch(String projections, String selection, Object... args) {
		dao.deleteBatch(projections, selection, args);
	}

	public static void deleteBatch(String[] entityLoaderFilters, String projections, String selection, Object... args) {
		dao.deleteBatch(projections, selection, args);
	}

	static {
		// Runs before the callback is registered, so beanClasses already holds Cliente.class
		// whenever a loader method can first be called.
		beanClasses[0] = Cliente.class;

		// Defers registration until the application is configured; this Runnable is the only place
		// dao, entityLoader and entityPersister are assigned.
		SBApplication.runAfterConfiguration(new Runnable() {

			@Override
			public void run() {

				try {
					// This order is the column order fromCursor reads: uid at index 0, then the
					// others up to userBi at index 34. A new property must sit at the same
					// position here, in fromCursor and in getPropertiesValues.
					String[] _properties = new String[] { "uid", "aceiteTermoDeUso", "cep", "cidade", "codigo",
							"cpf_cliente", "cpf_cnpj", "email", "empresa_codigo", "endereco1", "endereco2", "estado",
							"foto_url", "geraBi", "id_aparelho", "identificador_clube", "identificador_usuario",
							"idLojaMaxiPago", "idTokenMaxiPago", "isIndicacao", "maxiPagoId", "nome", "nome_fantasia",
							"pais", "permitirEmail", "permitirNotificacao", "permitirSMS", "redeSocial", "senha",
							"senhaBi", "telefone", "termoDeUso", "token", "urlBi", "userBi", };

					// codigo is the registered identifier, the same field that equals and hashCode
					// compare.
					String[] _identifiers = new String[] { "codigo" };

					dao = SBApplication.registerEntity("Cliente", Cliente.class, _properties, _identifiers);
					entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");

				} catch (Exception e) {
					// A failure is only printed; any static field not yet assigned at that point
					// stays null, so later calls through it throw.
					e.printStackTrace();
				}
			}
		});
	}

	/* SBBean Methods */
	@Override
	public void load() {
		// Delegates to the DAO, which reads this client's data into the fields; refresh below
		// follows the same pattern.
		dao.load(this);
	}

	@Override
	public void refresh() {
		dao.refresh(this);
	}

	public void save() {
		// Calls the persister exactly when one was found in the container; without one the client
		// is saved only through the local DAO.
		save(entityPersister != null);
	}

	public void delete() {
		delete(entityPersister != null);
	}

	@Override
	public void save(boolean invokeEntityPersister) {
		// The persister step runs first and chooses insert or update by whether the uid is still
		// null; the local DAO save always follows, even when the flag is false. Passing true while
		// entityPersister is null throws before the local save is reached.
		if (invokeEntityPersister) {
			if (_uid == null) {
				entityPersister.insert(this);
			} else {
				entityPersister.update(this);
			}
		}
		dao.save(this);
	}

	@Override
	public void delete(boolean invokeEntityPersister) {
		// Removal through the persister comes before the local delete, so an exception from remove
		// leaves the local row in place.
		if (invokeEntityPersister) {
			entityPersister.remove(this);
		}
		dao.delete(this);
	}

	@Override
	public String getEntityName() {
		return "Cliente";
	}

	@Override
	public Class<? extends SBBean> getEntityClass() {
		return Cliente.class;
	}

	@Override
	public void fromCursor(Cursor cursor) {

		// Reads strictly by position, so the cursor must return columns in the registered property
		// order.
		_uid = cursor.getString(0);
		// Boolean columns become true only for the integer 1; a stored 0 or 2 both give false.
		_aceiteTermoDeUso = cursor.getInt(1) == 1;
		_cep = cursor.getString(2);
		_cidade = cursor.getString(3);
		_codigo = cursor.getString(4);
		_cpf_cliente = cursor.getString(5);
		_cpf_cnpj = cursor.getString(6);
		_email = cursor.getString(7);
		_empresa_codigo = cursor.getString(8);
		_endereco1 = cursor.getString(9);
		_endereco2 = cursor.getString(10);
		_estado = cursor.getString(11);
		_foto_url = cursor.getString(12);
		_geraBi = cursor.getInt(13) == 1;
		_id_aparelho = cursor.getString(14);
		_identificador_clube = cursor.getString(15);
		_identificador_usuario = cursor.getString(16);
		_idLojaMaxiPago = cursor.getString(17);
		_idTokenMaxiPago = cursor.getString(18);
		_isIndicacao = cursor.getInt(19) == 1;
		_maxiPagoId = cursor.getString(20);
		_nome = cursor.getString(21);
		_nome_fantasia = cursor.getString(22);
		_pais = cursor.getString(23);
		_permitirEmail = cursor.getInt(24) == 1;
		_permitirNotificacao = cursor.getInt(25) == 1;
		_permitirSMS = cursor.getInt(26) == 1;
		_redeSocial = cursor.getInt(27) == 1;
		_senha = cursor.getString(28);
		_senhaBi = cursor.getString(29);
		_telefone = cursor.getString(30);
		_termoDeUso = cursor.getString(31);
		_token = cursor.getString(32);
		_urlBi = cursor.getString(33);
		_userBi = cursor.getString(34);
	}

	@Override
	public Map<String, Object> getPropertiesValues() {

		// Keys are the registered property names, with the uid under "uid"; the HashMap keeps no
		// order, and null fields are stored as null entries.
		Map<String, Object> properties = new HashMap<>();

		properties.put("uid", _uid);
		properties.put("aceiteTermoDeUso", _aceiteTermoDeUso);
		properties.put("cep", _cep);
		properties.put("cidade", _cidade);
		properties.put("codigo", _codigo);
		properties.put("cpf_cliente", _cpf_cliente);
		properties.put("cpf_cnpj", _cpf_cnpj);
		properties.put("email", _email);
		properties.put("empresa_codigo", _empresa_codigo);
		properties.put("endereco1", _endereco1);
		properties.put("endereco2", _endereco2);
		properties.put("estado", _estado);
		properties.put("foto_url", _foto_url);
		properties.put("geraBi", _geraBi);
		properties.put("id_aparelho", _id_aparelho);
		properties.put("identificador_clube", _identificador_clube);
		properties.put("identificador_usuario", _identificador_usuario);
		properties.put("idLojaMaxiPago", _idLojaMaxiPago);
		properties.put("idTokenMaxiPago", _idTokenMaxiPago);
		properties.put("isIndicacao", _isIndicacao);
		properties.put("maxiPagoId", _maxiPagoId);
		properties.put("nome", _nome);
		properties.put("nome_fantasia", _nome_fantasia);
		properties.put("pais", _pais);
		properties.put("permitirEmail", _permitirEmail);
		properties.put("permitirNotificacao", _permitirNotificacao);
		properties.put("permitirSMS", _permitirSMS);
		properties.put("redeSocial", _redeSocial);
		properties.put("senha", _senha);
		properties.put("senhaBi", _senhaBi);
		properties.put("telefone", _telefone);
		properties.put("termoDeUso", _termoDeUso);
		properties.put("token", _token);
		properties.put("urlBi", _urlBi);
		properties.put("userBi", _userBi);

		return properties;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Cliente other = (Cliente) obj;
		// Only codigo is compared, so two clients with the same codigo are equal whatever their
		// uid or other fields, and two clients whose codigo is null are also equal.
		if (_codigo == null) {
			if (other._codigo != null)
				return false;
		} else if (!_codigo.equals(other._codigo))
			return false;
		return true;
	}

	@Override
	public void setUID(String uid) {
		// Overwrites the uid that save(true) consults to pick insert or update.
		_uid = uid;
	}

	@Override
	public String getUID() {
		return _uid;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Built from codigo alone to stay consistent with equals; a null codigo gives 31 * 1 + 0 =
		// 31.
		result = prime * result + ((_codigo == null) ? 0 : _codigo.hashCode());
		return result;
	}
}
