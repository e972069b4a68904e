/*
 * Represents one order row kept in a local database table and also serves as its own data-access
 * front. A static block registers the entity's forty column names, with codigo as key, through a
 * deferred configuration callback. The resulting DAO, loader and persister are kept in static
 * fields shared by every instance. Instances hold the column values in typed fields, filled by
 * fromCursor and exported by getPropertiesValues, both following the same column order. Seven
 * setters pass changes through vetoable and ordinary listener supports, and the rest assign
 * silently. Static query, count, sum and delete methods forward to the DAO, while save and delete
 * also call the persister when one was found.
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

import ixvaria.bean.PropertyChangeListener;
import ixvaria.bean.PropertyChangeSupport;
import ixvaria.bean.PropertyVetoException;
import ixvaria.bean.VetoableChangeListener;
import ixvaria.bean.VetoableChangeSupport;

/**
 * Identity for equals and hashCode is the codigo field alone, which mirrors the single entry in
 * pkFields.
 */
public class Pedido implements Serializable, SBBean {

	private static final long serialVersionUID = 1L;
	

	/**
	 * Assigned only inside the configuration callback below, so it stays null until that callback
	 * has run; every static query, count, sum and delete method dereferences it.
	 */
	protected static SBBeanDAO<Pedido> dao;
	/**
	 * Used only by the overloads that take hierarchicalFiltering, which consult it before or
	 * instead of the DAO.
	 */
	protected static EntityLoader entityLoader;
	/**
	 * Whether this is null decides if save() and delete() involve the persister at all.
	 */
	protected static EntityPersister entityPersister;
	
	/**
	 * One-element array holding only Pedido.class, passed as the class list to entityLoader.load
	 * and entityLoader.count.
	 */
	protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
	
	static {
		beanClasses[0] = Pedido.class;
		// Registration is handed to SBApplication.runAfterConfiguration as a Runnable instead of
		// running inline in this static block, so the static fields are not set when the class
		// first loads.
		SBApplication.runAfterConfiguration(new Runnable() {
			@Override
			public void run() {
				try {
					String entityName = "Pedido";
					// fromCursor reads columns by position in exactly this order (uid at 0 through
					// valorTotalBonificado at 39), and getPropertiesValues uses the same names as
					// keys, so adding or moving a column means changing all three in step.
					String[] fields = new String[] {  "uid", "bandeira", "Cliente_codigo", "codigo", "codigo_autorizacao", "CondicaoPagamento_codigo", "data_pedido", "descontoFin_Web", "descontoPromo_Web", "Empresa_codigo", "FormaPagamento_codigo", "mensagem_frete", "num_orcamento", "observacao", "oportunidade_visualizada", "orcamento_salvo", "parcela", "pedidoAtualizado", "percental_desconto_volume", "percental_total_desconto_Web", "percentual_bonificado_Web", "percentual_desconto", "pre_orcamento", "preco_bruto_pedido", "preco_liquido_pedido", "preco_total_auxiliar", "preco_total_pedido", "preco_total_pedido_Web", "previsao_entrega", "quantItemMaximo", "quantNotificacao", "salvo", "Situacao_pedido", "valor_bonificado_Web", "valor_desconto_volume", "valor_frete", "valor_minimo", "valor_total_desconto", "valor_total_desconto_Web", "valorTotalBonificado" };
					// codigo is the only key column; equals and hashCode compare the same field.
					String[] pkFields = new String[] { "codigo" };
					dao = SBApplication.registerEntity(entityName, Pedido.class, fields, pkFields);
					// Both collaborators are fetched by name from the IoC container and cast; a
					// value of another type throws ClassCastException, which the catch below
					// swallows.
					entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
					entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");
				} catch (Exception e) {
					// Failures are only printed: whatever was not yet assigned stays null, so
					// static DAO calls would then throw NullPointerException and save() and
					// delete() would skip a null persister.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Ordinary listeners, notified only after one of the seven tracked fields has been assigned.
	 */
	private PropertyChangeSupport changes;
	/**
	 * Vetoable listeners, consulted before a tracked field is assigned, so a veto leaves the old
	 * value in place.
	 */
	private VetoableChangeSupport vcs;
	
	/**
	 * Property names handed to both supports; each equals its column name in the registered fields
	 * list, and only these seven properties fire events.
	 */
	public static final String CONDICAOPAGAMENTO_CODIGO = "CondicaoPagamento_codigo";
	public static final String FORMAPAGAMENTO_CODIGO = "FormaPagamento_codigo";
	public static final String PERCENTUAL_DESCONTO = "percentual_desconto";
	public static final String PRECO_BRUTO_PEDIDO = "preco_bruto_pedido";
	public static final String PRECO_LIQUIDO_PEDIDO = "preco_liquido_pedido";
	public static final String PRECO_TOTAL_PEDIDO = "preco_total_pedido";
	public static final String VALOR_BONIFICADO_WEB = "valor_bonificado_Web";

		/**
		 * Column values. Double, Integer and Boolean fields start at 0 or false, so a new order
		 * reports zero totals rather than null, while every String field starts null.
		 */
		private String _uid;
		private String _bandeira;
		private String _Cliente_codigo;
		private String _codigo;
		private String _codigo_autorizacao;
		private String _CondicaoPagamento_codigo;
		private String _data_pedido;
		private Double _descontoFin_Web = 0d;
		private Double _descontoPromo_Web = 0d;
		private String _Empresa_codigo;
		private String _FormaPagamento_codigo;
		private String _mensagem_frete;
		private String _num_orcamento;
		private String _observacao;
		private Boolean _oportunidade_visualizada = false;
		private String _orcamento_salvo;
		private String _parcela;
		private Boolean _pedidoAtualizado = false;
		private Double _percental_desconto_volume = 0d;
		private Double _percental_total_desconto_Web = 0d;
		private Double _percentual_bonificado_Web = 0d;
		private Double _percentual_desconto = 0d;
		private String _pre_orcamento;
		private Double _preco_bruto_pedido = 0d;
		private Double _preco_liquido_pedido = 0d;
		private Double _preco_total_auxiliar = 0d;
		private Double _preco_total_pedido = 0d;
		private Double _preco_total_pedido_Web = 0d;
		private String _previsao_entrega;
		private String _quantItemMaximo;
		private Integer _quantNotificacao = 0;
		private Boolean _salvo = false;
		private Integer _Situacao_pedido = 0;
		private Double _valor_bonificado_Web = 0d;
		private Double _valor_desconto_volume = 0d;
		private Double _valor_frete = 0d;
		private Double _valor_minimo = 0d;
		private Double _valor_total_desconto = 0d;
		private Double _valor_total_desconto_Web = 0d;
		private Double _valorTotalBonificado = 0d;
		
		/**
		 * Plain assignment with no listener notification; save(boolean) later uses a null UID to
		 * choose insert over update.
		 */
		@Override
		public void setUID(String uid){
			_uid = uid;
		}
		
		@Override
		public String getUID(){
			return _uid;
		}
		
		public String getBandeira(){
			return _bandeira;
		}
		public String getCliente_codigo(){
			return _Cliente_codigo;
		}
	    /**
	     * C&oacute;digo do Pedido
	     */
		public String getCodigo(){
			return _codigo;
		}
		public String getCodigo_autorizacao(){
			return _codigo_autorizacao;
		}
		public String getCondicaoPagamento_codigo(){
			return _CondicaoPagamento_codigo;
		}
		public String getData_pedido(){
			return _data_pedido;
		}
		public Double getDescontoFin_Web(){
			return _descontoFin_Web;
		}
		public Double getDescontoPromo_Web(){
			return _descontoPromo_Web;
		}
		public String getEmpresa_codigo(){
			return _Empresa_codigo;
		}
		public String getFormaPagamento_codigo(){
			return _FormaPagamento_codigo;
		}
		public String getMensagem_frete(){
			return _mensagem_frete;
		}
		public String getNum_orcamento(){
			return _num_orcamento;
		}
		public String getObservacao(){
			return _observacao;
		}
		public Boolean getOportunidade_visualizada(){
			return _oportunidade_visualizada;
		}
		public String getOrcamento_salvo(){
			return _orcamento_salvo;
		}
		public String getParcela(){
			return _parcela;
		}
		public Boolean getPedidoAtualizado(){
			return _pedidoAtualizado;
		}
		public Double getPercental_desconto_volume(){
			return _percental_desconto_volume;
		}
		public Double getPercental_total_desconto_Web(){
			return _percental_total_desconto_Web;
		}
		public Double getPercentual_bonificado_Web(){
			return _percentual_bonificado_Web;
		}
		public Double getPercentual_desconto(){
			return _percentual_desconto;
		}
		public String getPre_orcamento(){
			return _pre_orcamento;
		}
		public Double getPreco_bruto_pedido(){
			return _preco_bruto_pedido;
		}
		public Double getPreco_liquido_pedido(){
			return _preco_liquido_pedido;
		}
		public Double getPreco_total_auxiliar(){
			return _preco_total_auxiliar;
		}
		public Double getPreco_total_pedido(){
			return _preco_total_pedido;
		}
		public Double getPreco_total_pedido_Web(){
			return _preco_total_pedido_Web;
		}
		public String getPrevisao_entrega(){
			return _previsao_entrega;
		}
		public String getQuantItemMaximo(){
			return _quantItemMaximo;
		}
		public Integer getQuantNotificacao(){
			return _quantNotificacao;
		}
		public Boolean getSalvo(){
			return _salvo;
		}
		public Integer getSituacao_pedido(){
			return _Situacao_pedido;
		}
		public Double getValor_bonificado_Web(){
			return _valor_bonificado_Web;
		}
		public Double getValor_desconto_volume(){
			return _valor_desconto_volume;
		}
		public Double getValor_frete(){
			return _valor_frete;
		}
		public Double getValor_minimo(){
			return _valor_minimo;
		}
		public Double getValor_total_desconto(){
			return _valor_total_desconto;
		}
		public Double getValor_total_desconto_Web(){
			return _valor_total_desconto_Web;
		}
		public Double getValorTotalBonificado(){
			return _valorTotalBonificado;
		}
		/**
		 * Setters from here through setValorTotalBonificado assign directly and never notify any
		 * listener, unlike the seven setters further down.
		 */
		public void setBandeira(String bandeira){
			_bandeira = bandeira;
		}
		public void setCliente_codigo(String Cliente_codigo){
			_Cliente_codigo = Cliente_codigo;
		}
		public void setCodigo(String codigo){
			_codigo = codigo;
		}
		public void setCodigo_autorizacao(String codigo_autorizacao){
			_codigo_autorizacao = codigo_autorizacao;
		}
		public void setData_pedido(String data_pedido){
			_data_pedido = data_pedido;
		}
		public void setDescontoFin_Web(Double descontoFin_Web){
			_descontoFin_Web = descontoFin_Web;
		}
		public void setDescontoPromo_Web(Double descontoPromo_Web){
			_descontoPromo_Web = descontoPromo_Web;
		}
		public void setEmpresa_codigo(String Empresa_codigo){
			_Empresa_codigo = Empresa_codigo;
		}
		public void setMensagem_frete(String mensagem_frete){
			_mensagem_frete = mensagem_frete;
		}
		public void setNum_orcamento(String num_orcamento){
			_num_orcamento = num_orcamento;
		}
		public void setObservacao(String observacao){
			_observacao = observacao;
		}
		public void setOportunidade_visualizada(Boolean oportunidade_visualizada){
			_oportunidade_visualizada = oportunidade_visualizada;
		}
		public void setOrcamento_salvo(String orcamento_salvo){
			_orcamento_salvo = orcamento_salvo;
		}
		public void setParcela(String parcela){
			_parcela = parcela;
		}
		public void setPedidoAtualizado(Boolean pedidoAtualizado){
			_pedidoAtualizado = pedidoAtualizado;
		}
		public void setPercental_desconto_volume(Double percental_desconto_volume){
			_percental_desconto_volume = percental_desconto_volume;
		}
		public void setPercental_total_desconto_Web(Double percental_total_desconto_Web){
			_percental_total_desconto_Web = percental_total_desconto_Web;
		}
		public void setPercentual_bonificado_Web(Double percentual_bonificado_Web){
			_percentual_bonificado_Web = percentual_bonificado_Web;
		}
		public void setPre_orcamento(String pre_orcamento){
			_pre_orcamento = pre_orcamento;
		}
		public void setPreco_total_auxiliar(Double preco_total_auxiliar){
			_preco_total_auxiliar = preco_total_auxiliar;
		}
		public void setPreco_total_pedido_Web(Double preco_total_pedido_Web){
			_preco_total_pedido_Web = preco_total_pedido_Web;
		}
		public void setPrevisao_entrega(String previsao_entrega){
			_previsao_entrega = previsao_entrega;
		}
		public void setQuantItemMaximo(String quantItemMaximo){
			_quantItemMaximo = quantItemMaximo;
		}
		public void setQuantNotificacao(Integer quantNotificacao){
			_quantNotificacao = quantNotificacao;
		}
		public void setSalvo(Boolean salvo){
			_salvo = salvo;
		}
		public void setSituacao_pedido(Integer Situacao_pedido){
			_Situacao_pedido = Situacao_pedido;
		}
		public void setValor_desconto_volume(Double valor_desconto_volume){
			_valor_desconto_volume = valor_desconto_volume;
		}
		public void setValor_frete(Double valor_frete){
			_valor_frete = valor_frete;
		}
		public void setValor_minimo(Double valor_minimo){
			_valor_minimo = valor_minimo;
		}
		public void setValor_total_desconto(Double valor_total_desconto){
			_valor_total_desconto = valor_total_desconto;
		}
		public void setValor_total_desconto_Web(Double valor_total_desconto_Web){
			_valor_total_desconto_Web = valor_total_desconto_Web;
		}
		public void setValorTotalBonificado(Double valorTotalBonificado){
			_valorTotalBonificado = valorTotalBonificado;
		}
		/**
		 * vcs is fired first, before the field changes, so a PropertyVetoException raised by a
		 * vetoable listener stops the method with the previous code still stored; ordinary
		 * listeners are told only after the assignment.
		 */
		public void setCondicaoPagamento_codigo(String CondicaoPagamento_codigo){
			try {
				vcs.firePropertyChange(CONDICAOPAGAMENTO_CODIGO, CondicaoPagamento_codigo, _CondicaoPagamento_codigo);
				// The old value must be captured before the overwrite, because the notification
				// that follows needs it and the field no longer holds it.
				final Object antigoValor = _CondicaoPagamento_codigo;
				_CondicaoPagamento_codigo = CondicaoPagamento_codigo;
				changes.firePropertyChange(CONDICAOPAGAMENTO_CODIGO, CondicaoPagamento_codigo, antigoValor);
			} catch (PropertyVetoException e) {
				throw e;
			}
		}
		/**
		 * Same veto, assign, notify sequence as setCondicaoPagamento_codigo, under
		 * FORMAPAGAMENTO_CODIGO.
		 */
		public void setFormaPagamento_codigo(String FormaPagamento_codigo){
			try {
				vcs.firePropertyChange(FORMAPAGAMENTO_CODIGO, FormaPagamento_codigo, _FormaPagamento_codigo);
				final Object antigoValor = _FormaPagamento_codigo;
				_FormaPagamento_codigo = FormaPagamento_codigo;
				changes.firePropertyChange(FORMAPAGAMENTO_CODIGO, FormaPagamento_codigo, antigoValor);
			} catch (PropertyVetoException e) {
				throw e;
			}
		}
		/**
		 * Same veto, assign, notify sequence; a null argument is passed through as is, replacing
		 * the default of 0.
		 */
		public void setPercentual_desconto(Double percentual_desconto){
			try {
				vcs.firePropertyChange(PERCENTUAL_DESCONTO, percentual_desconto, _percentual_desconto);
				final Object antigoValor = _percentual_desconto;
				_percentual_desconto = percentual_desconto;
				changes.firePropertyChange(PERCENTUAL_DESCONTO, percentual_desconto, antigoValor);
			} catch (PropertyVetoException e) {
				throw e;
			}
		}
		/**
		 * Same veto, assign, notify sequence for the gross price.
		 */
		public void setPreco_bruto_pedido(Double preco_bruto_pedido){
			try {
				vcs.firePropertyChange(PRECO_BRUTO_PEDIDO, preco_bruto_pedido, _preco_bruto_pedido);
				final Object antigoValor = _preco_bruto_pedido;
				_preco_bruto_pedido = preco_bruto_pedido;
				changes.firePropertyChange(PRECO_BRUTO_PEDIDO, preco_bruto_pedido, antigoValor);
			} catch (PropertyVetoException e) {
				throw e;
			}
		}
		/**
		 * Same veto, assign, notify sequence for the net price.
		 */
		public void setPreco_liquido_pedido(Double preco_liquido_pedido){
			try {
				vcs.firePropertyChange(PRECO_LIQUIDO_PEDIDO, preco_liquido_pedido, _preco_liquido_pedido);
				final Object antigoValor = _preco_liquido_pedido;
				_preco_liquido_pedido = preco_liquido_pedido;
				changes.firePropertyChange(PRECO_LIQUIDO_PEDIDO, preco_liquido_pedido, antigoValor);
			} catch (PropertyVetoException e) {
				throw e;
			}
		}
		/**
		 * Same veto, assign, notify sequence for the total price.
		 */
		public void setPreco_total_pedido(Double preco_total_pedido){
			try {
				vcs.firePropertyChange(PRECO_TOTAL_PEDIDO, preco_total_pedido, _preco_total_pedido);
				final Object antigoValor = _preco_total_pedido;
				_preco_total_pedido = preco_total_pedido;
				changes.firePropertyChange(PRECO_TOTAL_PEDIDO, preco_total_pedido, antigoValor);
			} catch (PropertyVetoException e) {
				throw e;
			}
		}
		/**
		 * Same veto, assign, notify sequence for the bonus value.
		 */
		public void setValor_bonificado_Web(Double valor_bonificado_Web){
			try {
				vcs.firePropertyChange(VALOR_BONIFICADO_WEB, valor_bonificado_Web, _valor_bonificado_Web);
				final Object antigoValor = _valor_bonificado_Web;
				_valor_bonificado_Web = valor_bonificado_Web;
				changes.firePropertyChange(VALOR_BONIFICADO_WEB, valor_bonificado_Web, antigoValor);
			} catch (PropertyVetoException e) {
				throw e;
			}
		}
		
		/**
		 * Each instance gets its own pair of supports; the seven firing setters dereference both,
		 * so they must exist before any of those setters runs.
		 */
		public Pedido(){
			changes = new PropertyChangeSupport();
			vcs = new VetoableChangeSupport();
		}
		
		public void addPropertyChangeListener(PropertyChangeListener l) {
			changes.add(l);
		}
		public void removePropertyChangeListener(PropertyChangeListener l) {
			changes.remove(l);
		}
		public void addVetoableChangesListener(VetoableChangeListener l) {
			vcs.add(l);
		}

		public void removeVetoableChangesListener(VetoableChangeListener l) {
			vcs.remove(l);
		}

		/**
		 * Calls ativar on both supports so the ordinary and vetoable sides are switched together;
		 * desativarPropagacaoMudancas calls desativar on both in the same way.
		 */
		public void ativarPropagacaoMudancas() {
			changes.ativar();
			vcs.ativar();
		}
		public void desativarPropagacaoMudancas() {
			changes.desativar();
			vcs.desativar();
		}
		
		/**
		 * Same literal used for registration and returned by getEntityName.
		 */
		public static String entityName(){
			return "Pedido";
		}
		
		// Despachador de Chamadas ao DAO.
		public static List<Pedido> list() { return dao.list();	}
		/**
		 * Overloads add one parameter at a time (where, args, limit, orderBy, projection) and
		 * forward them unchanged to the same-shaped dao.list.
		 */
		public static List<Pedido> list(String where) { return dao.list(where);	}
		public static List<Pedido> list(String where, Object[] args) { return dao.list(where, args); }
		public static List<Pedido> list(Integer limit, String where, Object[] args) { return dao.list(limit, where, args); }
		public static List<Pedido> list(String orderBy, Integer limit, String where, Object[] args) { return dao.list(orderBy, limit, where, args); }
		public static List<Pedido> list(String projection, String orderBy, Integer limit, String where, Object[] args) { return dao.list(projection, orderBy, limit, where, args); }
		
		/**
		 * Synchronized on Pedido.class, which serializes this with the other hierarchical-filter
		 * overloads. entityLoader.load runs first with beanClasses, the limit and the filters, and
		 * only then does dao.list run; an exception from load propagates and the query never runs.
		 */
		public static synchronized List<Pedido> list(String[] hierarchicalFiltering, String projection, String orderBy, Integer limit, String where, Object[] args) throws Exception { entityLoader.load(beanClasses, limit, null, null, hierarchicalFiltering); return dao.list(projection, orderBy, limit, where, args); }
		
		
		public static Pedido getFirst() { return dao.getFirst(); }
		public static Pedido get(String uid) { return dao.get(uid); }
		
		/**
		 * A call with a single String argument resolves to get(String uid) above, since Java
		 * prefers the fixed-arity overload, so at least one arg is needed to reach this
		 * where-based lookup.
		 */
		public static Pedido get(String where, Object...args ){ return dao.get(where, args); }
		public static Pedido getP(String projection, String where, Object...args ){ return dao.getP(projection, where, args); }
		
		public static int count() { return dao.count(); }
		/**
		 * entityLoader.count is asked first; when it returns -100 the local dao.count() is used
		 * instead, otherwise its value is returned unchanged, so a loader result of 12 returns 12
		 * without touching the DAO.
		 */
		public static synchronized int count(String[] hierarchicalFiltering) throws Exception { int count = entityLoader.count(beanClasses, hierarchicalFiltering);return count == -100 ? dao.count() : count; }
		
		public static int count(String where, Object...args) { return dao.count(where, args); }
		/**
		 * Same fallback as above: the where clause and args reach the DAO only when the loader
		 * returns -100, and any other loader count is returned without applying them.
		 */
		public static synchronized int count(String[] hierarchicalFiltering, String where, Object...args) throws Exception { int count = entityLoader.count(beanClasses, hierarchicalFiltering);return count == -100 ? dao.count(where, args) : count; }
		
		
		public static int countP(String projection, String where, Object...args) { return dao.countP(projection, where, args); }
		/**
		 * Same -100 fallback, here to dao.countP with the projection.
		 */
		public static synchronized int countP(String[] hierarchicalFiltering, String projection, String where, Object...args) throws Exception { int count = entityLoader.count(beanClasses, hierarchicalFiltering);return count == -100 ? dao.countP(projection, where, args) : count; }

		/**
		 * Forwards to dao.countMap; the key and value meanings come from the DAO.
		 */
		public static Map<String, Integer> countMap(String groupBy, String where, Object...args)  { return dao.countMap(groupBy, where, args); }

		public static Map<String, Integer> countMap(String projection, String groupBy, String where, Object...args)  { return dao.countMap(projection, groupBy, where, args); }
	
		public static List<SumResult> sum(String columnName, String groupBy, String where, String having, String orderBy, Integer limit) { return dao.sum(columnName, groupBy, where, having, orderBy, limit); }
		/**
		 * These shorthands pass null for each omitted parameter, so sum(col, grp, 10) calls
		 * dao.sum(col, grp, null, null, null, 10). A bare null third argument would not compile,
		 * because it fits both the String and the Integer overloads.
		 */
		public static List<SumResult> sum(String columnName, String groupBy) { return dao.sum(columnName, groupBy, null, null, null, null); }
		public static List<SumResult> sum(String columnName, String groupBy, String orderBy) { return dao.sum(columnName, groupBy, null, null, orderBy, null); }
		public static List<SumResult> sum(String columnName, String groupBy, Integer limit) { return dao.sum(columnName, groupBy, null, null, null, limit); }
		public static List<SumResult> sum(String columnName, String groupBy, String orderBy, Integer limit) { return dao.sum(columnName, groupBy, null, null, orderBy, limit); }
		
		/**
		 * Mirrors the sum shorthands with the same null filling, but returns dao.sumv's double
		 * array instead of SumResult objects.
		 */
		public static double[] sumv(String columnName, String groupBy) { return dao.sumv(columnName, groupBy, null, null, null, null); }
		public static double[] sumv(String columnName, String groupBy, String orderBy) { return dao.sumv(columnName, groupBy, null, null, orderBy, null); }
		public static double[] sumv(String columnName, String groupBy, Integer limit) { return dao.sumv(columnName, groupBy, null, null, null, limit); }
		public static double[] sumv(String columnName, String groupBy, String orderBy, Integer limit) { return dao.sumv(columnName, groupBy, null, null, orderBy, limit); }
		public static double[] sumv(String columnName, String groupBy, String where, String having, String orderBy, Integer limit) { return dao.sumv(columnName, groupBy, where, having, orderBy, limit); }

		/**
		 * Forwards directly to the DAO; the persister is not involved, unlike delete().
		 */
		public static void deleteAll() { 
			dao.deleteAll();
		}
		public static void deleteBatch(String where, Object...args) {
			dao.deleteBatch(where, args);
		}
		public static void deleteBatch(String[] filters, String where, Object...args) {
			dao.deleteBatch(where, args);
		}
		public static void deleteBatch(String projection, String where, Object...args) {
			dao.deleteBatch(projection, where, args);
		}
		public static void deleteBatch(String[] filters, String projection, String where, Object...args) {
			dao.deleteBatch(projection, where, args);
		}
		@Override
		public void load()  {
				dao.load(this);
		}
		@Override
		public void refresh() {
				dao.refresh(this);
		}
		/**
		 * The persister is involved only when the static lookup found one; with entityPersister
		 * null the order is written through the DAO alone.
		 */
		public void save() {
			save(entityPersister != null);
		}
		/**
		 * Same rule as save(): the persister takes part only if it is non-null.
		 */
		public void delete() {
			delete(entityPersister != null);
		}

		@Override
		public void save(boolean callPersister) {
			if (callPersister) {
				if (getUID() == null) {
					entityPersister.insert(this);
				} else {
					entityPersister.update(this);
				}
			}
			dao.save(this);
		}

		@Override
		public void delete(boolean callPersister) {
			if (callPersister) {
				entityPersister.remove(this);
			}
			dao.delete(this);
		}
		
		@Override
		public String getEntityName() { return "Pedido"; }
		@Override
		public Class<? extends SBBean> getEntityClass() { return Pedido.class; }
		
		@Override
		public void fromCursor(Cursor cursor) {
			_uid = cursor.getString(0);
			_bandeira = cursor.getString(1);
			_Cliente_codigo = cursor.getString(2);
			_codigo = cursor.getString(3);
			_codigo_autorizacao = cursor.getString(4);
			_CondicaoPagamento_codigo = cursor.getString(5);
			_data_pedido = cursor.getString(6);
			_descontoFin_Web = cursor.getDouble(7);
			_descontoPromo_Web = cursor.getDouble(8);
			_Empresa_codigo = cursor.getString(9);
			_FormaPagamento_codigo = cursor.getString(10);
			_mensagem_frete = cursor.getString(11);
			_num_orcamento = cursor.getString(12);
			_observacao = cursor.getString(13);
			// Booleans are stored as integers, and only exactly 1 yields true: a stored 0 or 2
			// both give false.
			_oportunidade_visualizada = cursor.getInt(14) == 1;
			_orcamento_salvo = cursor.getString(15);
			_parcela = cursor.getString(16);
			_pedidoAtualizado = cursor.getInt(17) == 1;
			_percental_desconto_volume = cursor.getDouble(18);
			_percental_total_desconto_Web = cursor.getDouble(19);
			_percentual_bonificado_Web = cursor.getDouble(20);
			_percentual_desconto = cursor.getDouble(21);
			_pre_orcamento = cursor.getString(22);
			_preco_bruto_pedido = cursor.getDouble(23);
			_preco_liquido_pedido = cursor.getDouble(24);
			_preco_total_auxiliar = cursor.getDouble(25);
			_preco_total_pedido = cursor.getDouble(26);
			_preco_total_pedido_Web = cursor.getDouble(27);
			_previsao_entrega = cursor.getString(28);
			_quantItemMaximo = cursor.getString(29);
			// getInt returns a primitive, so this field is never null after a load even though its
			// setter accepts null.
			_quantNotificacao = cursor.getInt(30);
			_salvo = cursor.getInt(31) == 1;
			_Situacao_pedido = cursor.getInt(32);
			_valor_bonificado_Web = cursor.getDouble(33);
			_valor_desconto_volume = cursor.getDouble(34);
			_valor_frete = cursor.getDouble(35);
			_valor_minimo = cursor.getDouble(36);
			_valor_total_desconto = cursor.getDouble(37);
			_valor_total_desconto_Web = cursor.getDouble(38);
			_valorTotalBonificado = cursor.getDouble(39);
		}
		
		@Override
		public Map<String, Object> getPropertiesValues() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", _uid);
			map.put("bandeira", _bandeira);
			map.put("Cliente_codigo", _Cliente_codigo);
			map.put("codigo", _codigo);
			map.put("codigo_autorizacao", _codigo_autorizacao);
			map.put("CondicaoPagamento_codigo", _CondicaoPagamento_codigo);
			map.put("data_pedido", _data_pedido);
			map.put("descontoFin_Web", _descontoFin_Web);
			map.put("descontoPromo_Web", _descontoPromo_Web);
			map.put("Empresa_codigo", _Empresa_codigo);
			map.put("FormaPagamento_codigo", _FormaPagamento_codigo);
			map.put("mensagem_frete", _mensagem_frete);
			map.put("num_orcamento", _num_orcamento);
			map.put("observacao", _observacao);
			map.put("oportunidade_visualizada", _oportunidade_visualizada);
			map.put("orcamento_salvo", _orcamento_salvo);
			map.put("parcela", _parcela);
			map.put("pedidoAtualizado", _pedidoAtualizado);
			map.put("percental_desconto_volume", _percental_desconto_volume);
			map.put("percental_total_desconto_Web", _percental_total_desconto_Web);
			map.put("percentual_bonificado_Web", _percentual_bonificado_Web);
			map.put("percentual_desconto", _percentual_desconto);
			map.put("pre_orcamento", _pre_orcamento);
			map.put("preco_bruto_pedido", _preco_bruto_pedido);
			map.put("preco_liquido_pedido", _preco_liquido_pedido);
			map.put("preco_total_auxiliar", _preco_total_auxiliar);
			map.put("preco_total_pedido", _preco_total_pedido);
			map.put("preco_total_pedido_Web", _preco_total_pedido_Web);
			map.put("previsao_entrega", _previsao_entrega);
			map.put("quantItemMaximo", _quantItemMaximo);
			map.put("quantNotificacao", _quantNotificacao);
			map.put("salvo", _salvo);
			map.put("Situacao_pedido", _Situacao_pedido);
			map.put("valor_bonificado_Web", _valor_bonificado_Web);
			map.put("valor_desconto_volume", _valor_desconto_volume);
			map.put("valor_frete", _valor_frete);
			map.put("valor_minimo", _valor_minimo);
			map.put("valor_total_desconto", _valor_total_desconto);
			map.put("valor_total_desconto_Web", _valor_total_desconto_Web);
			map.put("valorTotalBonificado", _valorTotalBonificado);

			return map;
		}

		
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Pedido other = (Pedido) obj;
			if (_codigo == null) {
				if (other._codigo != null)
					return false;
			} else if (!_codigo.equals(other._codigo))
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((_codigo == null) ? 0 : _codigo.hashCode());
			return result;
		}

		
	
}
