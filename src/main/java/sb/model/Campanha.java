/*
 * Campanha is a persistent record whose instance fields hold one row of string values plus a
 * Boolean modified flag, and whose static methods run queries, counts, sums and deletes through a
 * shared dao. A static initializer asks SBApplication to register the entity once configuration
 * has run; that callback is the only place dao, entityLoader and entityPersister are assigned, so
 * static calls made before it runs find dao null. Variants that take a String[] filter first hand
 * the filter to entityLoader before querying the dao. Instance save and delete can pass through
 * entityPersister before the dao writes. Equality uses codigoBon and codigoCli, the two primary
 * key properties.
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

public class Campanha implements Serializable, SBBean {

    private static final long serialVersionUID = 1L;
    /**
     * Starts as false; fromCursor overwrites it from an integer column, where only 1 gives true.
     */
    private Boolean _alterado = false;
    private String _codigoBon;
    private String _codigoCli;
    private String _codProdBon;
    private String _dataFinal;
    private String _dataInicio;
    private String _descricao;
    private String _descricaoItem;
    private String _descricaoProd;
    private String _imagem_url;
    private String _minimoVenda;
    private String _orcamento;
    private String _quantAtivada;
    private String _quantEssencial;
    private String _quantidadeSelecionada;
    private String _quantidadeServidor;
    private String _quantLimite;
    private String _tipoCampanha;
    private String _totalBoni;
    /**
     * A null uid makes save(true) call entityPersister.insert instead of update.
     */
    private String _uid;

    /**
     * Assigned only in the configuration callback below; stays null if registration throws.
     */
    protected static SBBeanDAO<Campanha> dao;
    /**
     * Looked up from the IoC container by the name "entityLoader"; used only by the filter-taking
     * list and count variants.
     */
    protected static EntityLoader entityLoader;
    /**
     * save() and delete() test this for null to decide whether the persister runs before the dao.
     */
    protected static EntityPersister entityPersister;

    @SuppressWarnings("unchecked")
    protected static Class<? extends SBBean>[] beanClasses = SBBeanDAO.createSBBeanClassArray(1);
    static
    {
        int i = 0;
        beanClasses[i++] = Campanha.class;
    }

    static
    {
        // Registration is deferred until SBApplication has been configured, which is when the IoC
        // container lookups below can be made.
        SBApplication.runAfterConfiguration(new Runnable(){
            @Override
            public void run() {
                try
                {
                    // The size must equal the number of names below, or adding a property
                    // overflows the array. The order matches the column order that fromCursor
                    // reads, so the two must change together.
                    String[] properties = new String[20];
                    int i = 0;
                    properties[i++] = "uid";
                    properties[i++] = "alterado";
                    properties[i++] = "codigoBon";
                    properties[i++] = "codigoCli";
                    properties[i++] = "codProdBon";
                    properties[i++] = "dataFinal";
                    properties[i++] = "dataInicio";
                    properties[i++] = "descricao";
                    properties[i++] = "descricaoItem";
                    properties[i++] = "descricaoProd";
                    properties[i++] = "imagem_url";
                    properties[i++] = "minimoVenda";
                    properties[i++] = "orcamento";
                    properties[i++] = "quantAtivada";
                    properties[i++] = "quantEssencial";
                    properties[i++] = "quantidadeSelecionada";
                    properties[i++] = "quantidadeServidor";
                    properties[i++] = "quantLimite";
                    properties[i++] = "tipoCampanha";
                    properties[i++] = "totalBoni";

                    // The same two properties are the only fields compared by equals and hashCode.
                    String[] primaryKeyProperties = {
                        "codigoBon",
                        "codigoCli",
                    };
                    dao = SBApplication.registerEntity("Campanha", Campanha.class, properties, primaryKeyProperties);
                    entityLoader = (EntityLoader) SBApplication.getIocContainer().get("entityLoader");
                    entityPersister = (EntityPersister) SBApplication.getIocContainer().get("entityPersister");

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }});
    }

    /**
     * Setting a non-null uid switches save(true) from insert to update.
     */
    public void setUID(String value)
    {
        _uid = value;
    }

    public String getUID()
    {
        return _uid;
    }

    public Boolean getAlterado()
    {
        return _alterado;
    }
    public String getCodigoBon()
    {
        return _codigoBon;
    }
    public String getCodigoCli()
    {
        return _codigoCli;
    }
    public String getCodProdBon()
    {
        return _codProdBon;
    }
    public String getDataFinal()
    {
        return _dataFinal;
    }
    public String getDataInicio()
    {
        return _dataInicio;
    }
    public String getDescricao()
    {
        return _descricao;
    }
    public String getDescricaoItem()
    {
        return _descricaoItem;
    }
    public String getDescricaoProd()
    {
        return _descricaoProd;
    }
    public String getImagem_url()
    {
        return _imagem_url;
    }
    public String getMinimoVenda()
    {
        return _minimoVenda;
    }
    public String getOrcamento()
    {
        return _orcamento;
    }
    public String getQuantAtivada()
    {
        return _quantAtivada;
    }
    public String getQuantEssencial()
    {
        return _quantEssencial;
    }
    public String getQuantidadeSelecionada()
    {
        return _quantidadeSelecionada;
    }
    public String getQuantidadeServidor()
    {
        return _quantidadeServidor;
    }
    public String getQuantLimite()
    {
        return _quantLimite;
    }
    public String getTipoCampanha()
    {
        return _tipoCampanha;
    }
    public String getTotalBoni()
    {
        return _totalBoni;
    }
    public void setAlterado(Boolean value)
    {
        _alterado = value;
    }
    public void setCodigoBon(String value)
    {
        _codigoBon = value;
    }
    public void setCodigoCli(String value)
    {
        _codigoCli = value;
    }
    public void setCodProdBon(String value)
    {
        _codProdBon = value;
    }
    public void setDataFinal(String value)
    {
        _dataFinal = value;
    }
    public void setDataInicio(String value)
    {
        _dataInicio = value;
    }
    public void setDescricao(String value)
    {
        _descricao = value;
    }
    public void setDescricaoItem(String value)
    {
        _descricaoItem = value;
    }
    public void setDescricaoProd(String value)
    {
        _descricaoProd = value;
    }
    public void setImagem_url(String value)
    {
        _imagem_url = value;
    }
    public void setMinimoVenda(String value)
    {
        _minimoVenda = value;
    }
    public void setOrcamento(String value)
    {
        _orcamento = value;
    }
    public void setQuantAtivada(String value)
    {
        _quantAtivada = value;
    }
    public void setQuantEssencial(String value)
    {
        _quantEssencial = value;
    }
    public void setQuantidadeSelecionada(String value)
    {
        _quantidadeSelecionada = value;
    }
    public void setQuantidadeServidor(String value)
    {
        _quantidadeServidor = value;
    }
    public void setQuantLimite(String value)
    {
        _quantLimite = value;
    }
    public void setTipoCampanha(String value)
    {
        _tipoCampanha = value;
    }
    public void setTotalBoni(String value)
    {
        _totalBoni = value;
    }


    /**
     * Returns the same name used at registration and by getEntityName.
     */
    public static String entityName()
    {
        return "Campanha";
    }
    /**
     * Plain list overloads query only the local dao and never call entityLoader.
     */
    public static List<Campanha> list()
    {
        return dao.list();
    }
    public static List<Campanha> list(String whereExpr)
    {
        return dao.list(whereExpr);
    }
    public static List<Campanha> list(String whereExpr, Object[] whereArgs)
    {
        return dao.list(whereExpr, whereArgs);
    }
    public static List<Campanha> list(Integer top, String whereExpr, Object[] whereArgs)
    {
        return dao.list(top, whereExpr, whereArgs);
    }
    public static List<Campanha> list(String orderBy, Integer top, String whereExpr, Object[] whereArgs)
    {
        return dao.list(orderBy, top, whereExpr, whereArgs);
    }
    public static List<Campanha> list(String columns, String orderBy, Integer top, String whereExpr, Object[] whereArgs)
    {
        return dao.list(columns, orderBy, top, whereExpr, whereArgs);
    }
    /**
     * First asks entityLoader to load Campanha rows matching the filter, limited by top, then
     * reads the result from the local dao with the given columns, order and where clause. It is
     * synchronized on the class, so it never overlaps the other synchronized filter variants.
     */
    public static synchronized List<Campanha> list(String[] filter, String columns, String orderBy, Integer top, String whereExpr, Object[] whereArgs) throws Exception
    {
        entityLoader.load(beanClasses, top, null, null, filter);
        return dao.list(columns, orderBy, top, whereExpr, whereArgs);
    }
    public static Campanha getFirst()
    {
        return dao.getFirst();
    }
    public static Campanha get(String identifier)
    {
        return dao.get(identifier);
    }
    public static Campanha get(String whereExpr, Object... whereArgs)
    {
        return dao.get(whereExpr, whereArgs);
    }
    public static Campanha getP(String columns, String whereExpr,  Object... whereArgs)
    {
        return dao.getP(columns, whereExpr, whereArgs);
    }
    public static int count()
    {
        return dao.count();
    }
    /**
     * entityLoader.count returns -100 to mean the local table should be counted instead. For
     * example, a result of 42 is returned as is, while -100 falls back to dao.count().
     */
    public static synchronized int count(String[] filter) throws Exception
    {
        int result = entityLoader.count(beanClasses, filter);
        return (result == -100) ? dao.count() : result;
    }
    public static int count(String whereExpr,  Object... whereArgs)
    {
        return dao.count(whereExpr, whereArgs);
    }
    /**
     * When the loader gives a count other than -100, whereExpr and whereArgs are not applied; they
     * are only used in the local fallback.
     */
    public static synchronized int count(String[] filter, String whereExpr, Object... whereArgs) throws Exception
    {
        int result = entityLoader.count(beanClasses, filter);
        return (result == -100) ? dao.count(whereExpr, whereArgs) : result;
    }
    public static int countP(String columns, String whereExpr,  Object... whereArgs)
    {
        return dao.countP(columns, whereExpr, whereArgs);
    }
    /**
     * Same -100 fallback rule, with the fallback counting over the given columns.
     */
    public static synchronized int countP(String[] filter, String columns, String whereExpr, Object... whereArgs) throws Exception
    {
        int result = entityLoader.count(beanClasses, filter);
        return (result == -100) ? dao.countP(columns, whereExpr, whereArgs) : result;
    }
    public static Map<String, Integer> countMap(String columns, String whereExpr, Object... whereArgs)
    {
        return dao.countMap(columns, whereExpr, whereArgs);
    }
    public static Map<String, Integer> countMap(String everyColumns, String columns, String whereExpr, Object... whereArgs)
    {
        return dao.countMap(everyColumns, columns, whereExpr, whereArgs);
    }
    public static List<SumResult> sum(String columns, String sumColumns, String everyColumns, String havingExpr, String orderBy, Integer top)
    {
        return dao.sum(columns, sumColumns, everyColumns, havingExpr, orderBy, top);
    }
    /**
     * Short sum overloads pass null for everyColumns and havingExpr, and null for whichever of
     * orderBy and top they do not take.
     */
    public static List<SumResult> sum(String columns, String sumColumns)
    {
        return dao.sum(columns, sumColumns, null, null, null, null);
    }
    public static List<SumResult> sum(String columns, String sumColumns, String orderBy)
    {
        return dao.sum(columns, sumColumns, null, null, orderBy, null);
    }
    public static List<SumResult> sum(String columns, String sumColumns, Integer top)
    {
        return dao.sum(columns, sumColumns, null, null, null, top);
    }
    public static List<SumResult> sum(String columns, String sumColumns, String orderBy, Integer top)
    {
        return dao.sum(columns, sumColumns, null, null, orderBy, top);
    }
    /**
     * Same arguments as sum, but the dao returns the totals as a double array instead of SumResult
     * objects.
     */
    public static double[] sumv(String columns, String sumColumns, String everyColumns, String havingExpr, String orderBy, Integer top)
    {
        return dao.sumv(columns, sumColumns, everyColumns, havingExpr, orderBy, top);
    }
    public static double[] sumv(String columns, String sumColumns)
    {
        return dao.sumv(columns, sumColumns, null, null, null, null);
    }
    public static double[] sumv(String columns, String sumColumns, String orderBy)
    {
        return dao.sumv(columns, sumColumns, null, null, orderBy, null);
    }
    public static double[] sumv(String columns, String sumColumns, Integer top)
    {
        return dao.sumv(columns, sumColumns, null, null, null, top);
    }
    public static double[] sumv(String columns, String sumColumns, String orderBy, Integer top)
    {
        return dao.sumv(columns, sumColumns, null, null, orderBy, top);
    }
    /**
     * Delete methods go straight to the dao; they never call entityPersister.
     */
    public static void deleteAll()
    {
        dao.deleteAll();
    }
    public static void deleteBatch(String where,  Object... args)
    {
        dao.deleteBatch(where, args);
    }
    public static void deleteBatch(String[] filter, String where, Object... args)
    {
        dao.deleteBatch(where, args);
    }
    public static void deleteBatch(String columns, String where, Object... args)
    {
        dao.deleteBatch(columns, where, args);
    }
    public static void deleteBatch(String[] filter, String columns, String where, Object... args)
    {
        dao.deleteBatch(columns, where, args);
    }

    public void load()
    {
        dao.load(this);
    }
    public void refresh()
    {
        dao.refresh(this);
    }
    /**
     * The persister step runs only when the container supplied one, so saving works on the local
     * dao alone without it.
     */
    public void save()
    {
        save(entityPersister != null);
    }
    public void delete()
    {
        delete(entityPersister != null);
    }
    /**
     * With the flag set, a null uid means insert and any other uid means update; dao.save runs
     * afterwards in either case. For example, a new record with uid null goes to insert, then to
     * dao.save.
     */
    public void save(boolean executeEntityPersister)
    {
        if(executeEntityPersister)
        {
            if(_uid == null)
                entityPersister.insert(this);
            else
                entityPersister.update(this);
        }
        dao.save(this);
    }
    /**
     * The persister's remove runs before the local delete, so if it throws, the dao row is left in
     * place.
     */
    public void delete(boolean doEntityPersister)
    {
        if(doEntityPersister)
            entityPersister.remove(this);
        dao.delete(this);
    }

    @Override
    public String getEntityName()
    {
        return "Campanha";
    }

    @Override
    public Class<? extends SBBean> getEntityClass()
    {
        return Campanha.class;
    }

    /**
     * Reads columns by position from index 0 onward, in the same order as the registered property
     * array; a cursor whose columns come in another order would put values in the wrong fields.
     * The flag column is read as an int and turned into true only when it equals 1.
     */
    public void fromCursor(Cursor cursor) {
        int i = 0;
        this._uid = cursor.getString(i++);
        this._alterado = cursor.getInt(i++) == 1;
        this._codigoBon = cursor.getString(i++);
        this._codigoCli = cursor.getString(i++);
        this._codProdBon = cursor.getString(i++);
        this._dataFinal = cursor.getString(i++);
        this._dataInicio = cursor.getString(i++);
        this._descricao = cursor.getString(i++);
        this._descricaoItem = cursor.getString(i++);
        this._descricaoProd = cursor.getString(i++);
        this._imagem_url = cursor.getString(i++);
        this._minimoVenda = cursor.getString(i++);
        this._orcamento = cursor.getString(i++);
        this._quantAtivada = cursor.getString(i++);
        this._quantEssencial = cursor.getString(i++);
        this._quantidadeSelecionada = cursor.getString(i++);
        this._quantidadeServidor = cursor.getString(i++);
        this._quantLimite = cursor.getString(i++);
        this._tipoCampanha = cursor.getString(i++);
        this._totalBoni = cursor.getString(i++);
    }
    /**
     * A new HashMap is built on each call, keyed by the same property names used at registration,
     * including uid and alterado.
     */
    public Map<String, Object> getPropertiesValues() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", this._uid);
        map.put("alterado", this._alterado);
        map.put("codigoBon", this._codigoBon);
        map.put("codigoCli", this._codigoCli);
        map.put("codProdBon", this._codProdBon);
        map.put("dataFinal", this._dataFinal);
        map.put("dataInicio", this._dataInicio);
        map.put("descricao", this._descricao);
        map.put("descricaoItem", this._descricaoItem);
        map.put("descricaoProd", this._descricaoProd);
        map.put("imagem_url", this._imagem_url);
        map.put("minimoVenda", this._minimoVenda);
        map.put("orcamento", this._orcamento);
        map.put("quantAtivada", this._quantAtivada);
        map.put("quantEssencial", this._quantEssencial);
        map.put("quantidadeSelecionada", this._quantidadeSelecionada);
        map.put("quantidadeServidor", this._quantidadeServidor);
        map.put("quantLimite", this._quantLimite);
        map.put("tipoCampanha", this._tipoCampanha);
        map.put("totalBoni", this._totalBoni);
        return map;
    }

    /**
     * Only the two primary key fields decide equality. Two nulls count as equal, and the getClass
     * check makes an instance of a subclass unequal to a Campanha.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Campanha other = (Campanha) obj;
        if (this._codigoBon == null) {
            if (other._codigoBon != null) {
                return false;
            }
        } else if (!this._codigoBon.equals(other._codigoBon)) {
            return false;
        }
        if (this._codigoCli == null) {
            if (other._codigoCli != null) {
                return false;
            }
        } else if (!this._codigoCli.equals(other._codigoCli)) {
            return false;
        }
        return true;
    }
    /**
     * Combines the two key fields with the 31 multiplier, using 0 for a null. For example, with
     * both fields null the result goes 1, then 31*1+0 = 31, then 31*31+0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_codigoBon == null) ? 0 : _codigoBon.hashCode());
        result = prime * result + ((_codigoCli == null) ? 0 : _codigoCli.hashCode());
        return result;
    }


}
