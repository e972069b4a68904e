/*
 * Manages the editing of one order (Pedido) and its items. It loads the order by UID into a reused
 * Pedido instance and attaches change listeners. Before and after each step, it calls every
 * registered CarrinhoComprasBehavior. The steps are starting and finishing edits, adding and
 * removing items, saving, cancelling and deleting. Saving, cancelling, deleting and adding or
 * removing items run inside one staff transaction: beginTransaction, then setTransactionSuccessful
 * only when nothing threw, then endTransaction in finally. The expected order is iniciarNovoPedido
 * or iniciarEdicaoPedido, then item edits, then a save, cancel or delete, then
 * finalizarEdicaoPedido, which clears the shared state for the next order. enviarPedido runs an
 * upload through Async and offers a retry dialog on failure.
 */
package sb.business.pedido;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.core.bean.EntityLoadedEvent;
import sb.core.foundation.AppEventListener;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.custom.behavior.EnviarItemPedidoBehavior;
import sb.model.AppContext;
import sb.model.Cliente;
import sb.model.CondicaoPagamento;
import sb.model.Empresa;
import sb.model.FormaPagamento;
import sb.model.ItemPedido;
import sb.model.Pedido;
import sb.model.Produto;
import sb.model.TabelaPreco;
import sb.utils.Async;
import sb.utils.Confirm;
import sb.utils.ReportError;
import sb.view.menu.MainActivityMenu;

import ixvaria.bean.PropertyChangeEvent;
import ixvaria.bean.PropertyChangeListener;
import ixvaria.bean.PropertyVetoException;
import ixvaria.bean.VetoableChangeListener;

public class CarrinhoCompras implements AppEventListener {

    /**
     * Set only by iniciarEdicaoPedido(Activity, String) and cleared by finalizarEdicaoPedido;
     * enviarPedido uses its own parameter instead.
     */
    private Activity activity;
    private CarrinhoComprasStaff staff;
    /**
     * Holds the item most recently passed to iniciarEdicaoItemPedido; the item listeners give this
     * field, not the event source, to behaviors.
     */
    private ItemPedido itemPedido;
    private PedidoFactory pedidoFactory;
    private ItemPedidoFactory itemPedidoFactory;
    private boolean pedidoEmEdicao;
    private boolean itemPedidoEmEdicao;
    /**
     * Stack of nested listener iteration numbers, used only to build log text; see
     * iniciarIteracao.
     */
    private List<Integer> iteracoes = new ArrayList<Integer>();
    /**
     * A single Pedido reused for every order: iniciarEdicaoPedido loads into it by UID and
     * finalizarEdicaoPedido clears that UID.
     */
    private Pedido pedido = new Pedido();
    /**
     * Behaviors are called in list order for every hook, so their position decides which one sees
     * a change first.
     */
    private List<CarrinhoComprasBehavior> behaviors = new LinkedList<CarrinhoComprasBehavior>();
    /**
     * The constructor replaces this initial map with a new empty one before any caller can read
     * it.
     */
    private Map<String, Object> extra = new HashMap<String, Object>();
    /**
     * When false, removerItemPedido skips the before and after removal hooks but still removes and
     * deletes the item.
     */
    private boolean propagacaoRemoverItemPedido = true;
    private List<TabelaPreco> tabelasPreco = new ArrayList<TabelaPreco>();
    private List<FormaPagamento> formasPagamento = new ArrayList<FormaPagamento>();
    private List<CondicaoPagamento> condicoesPagamento = new ArrayList<CondicaoPagamento>();
    private List<Empresa> empresas = new ArrayList<Empresa>();
    private List<ItemPedido> itensPedido = new ArrayList<ItemPedido>();
    /**
     * Reused like pedido: selecionarCliente loads it by UID, and isClienteSelecionado tests
     * whether that UID is set.
     */
    private Cliente cliente = new Cliente();

    public PropertyChangeListener getPedidoListener() {
        return pedidoListener;
    }

    public PropertyChangeListener getItemPedidoListener() {
        return itemPedidoListener;
    }

    public VetoableChangeListener getPedidoVetoableChangeListener() {
        return pedidoVetoableChangeListener;
    }

    public VetoableChangeListener getItemPedidoVetoableChangeListener() {
        return itemPedidoVetoableChangeListener;
    }

    /**
     * Handles committed Pedido changes. Behaviors run first so they can adjust the order, then the
     * order is saved, all in one staff transaction. propertyChanged declares no checked exception,
     * so any failure is rethrown wrapped in RuntimeException, and setTransactionSuccessful is
     * skipped.
     */
    private PropertyChangeListener pedidoListener = new PropertyChangeListener() {
        @Override
        public void propertyChanged(PropertyChangeEvent evento) {

            try {
                staff.beginTransaction();
                staff.log("Propriedade Pedido." + evento.getPropertyName() + " mudou de '" + evento.getOldValue() + "' para '" + evento.getNewValue() + "'");

                for (CarrinhoComprasBehavior behavior : behaviors)
                    behavior.aoMudarPropriedadePedido(CarrinhoCompras.this, pedido, evento);

                pedido.save();

                staff.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                staff.endTransaction();
            }
        }
    };

    /**
     * Registered as the order's vetoable listener, but it only logs the change and pushes and pops
     * an iteration marker; it calls no behavior and throws no PropertyVetoException itself.
     */
    private VetoableChangeListener pedidoVetoableChangeListener = new VetoableChangeListener() {
        @Override
        public void propertyChanged(PropertyChangeEvent evento) throws PropertyVetoException {

            try {
                staff.beginTransaction();
                staff.log("Propriedade Pedido." + evento.getPropertyName() + " mudou de '" + evento.getOldValue() + "' para '" + evento.getNewValue() + "'");
                iniciarIteracao();

                encerrarIteracao();

                staff.setTransactionSuccessful();
            } finally {
                staff.endTransaction();
            }
        }
    };

    /**
     * Sends committed ItemPedido changes to every behavior inside a transaction and an iteration
     * marker. Changes a behavior makes in response therefore show as nested iterations in the log.
     * Failures are wrapped in RuntimeException, as in pedidoListener.
     */
    private PropertyChangeListener itemPedidoListener = new PropertyChangeListener() {
        @Override
        public void propertyChanged(PropertyChangeEvent evento) {

            try {

                staff.beginTransaction();
                staff.log("Propriedade ItemPedido." + evento.getPropertyName() + " mudou de '" + evento.getOldValue() + "' para '" + evento.getNewValue() + "'");
                iniciarIteracao();

                for (CarrinhoComprasBehavior behavior : behaviors)
                    behavior.aoMudarPropriedadeItemPedido(CarrinhoCompras.this, pedido, itemPedido, evento);

                encerrarIteracao();
                staff.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                staff.endTransaction();
            }
        }
    };

    /**
     * A PropertyVetoException from a behavior is not caught here. It passes out to the item that
     * fired the event, and endTransaction still runs in finally without setTransactionSuccessful.
     */
    private VetoableChangeListener itemPedidoVetoableChangeListener = new VetoableChangeListener() {
        @Override
        public void propertyChanged(PropertyChangeEvent evento) throws PropertyVetoException {

            try {

                staff.beginTransaction();
                staff.log("Propriedade ItemPedido." + evento.getPropertyName() + " mudou de '" + evento.getOldValue() + "' para '" + evento.getNewValue() + "'");
                iniciarIteracao();

                for (CarrinhoComprasBehavior behavior : behaviors)
                    behavior.aoMudarPropriedadeVetavelItemPedido(CarrinhoCompras.this, pedido, itemPedido, evento);

                encerrarIteracao();

                staff.setTransactionSuccessful();

            } finally {
                staff.endTransaction();
            }
        }
    };

    /**
     * Returns the live list, so adds and removes by callers change the cart state; the list is
     * recreated if it was set to null.
     */
    public List<ItemPedido> getItensPedido() {

        if (itensPedido == null)
            itensPedido = new ArrayList<>();

        return itensPedido;
    }

    /**
     * The activity field stays null until iniciarEdicaoPedido(Activity, String) is called.
     */
    public CarrinhoCompras(CarrinhoComprasStaff staff, PedidoFactory pedidoFactory, ItemPedidoFactory itemPedidoFactory) {

        this.staff = staff;
        this.pedidoFactory = pedidoFactory;
        this.itemPedidoFactory = itemPedidoFactory;

        this.extra = new HashMap<String, Object>();

        Log.d(CarrinhoCompras.class.getSimpleName(), "Carrinho instanciado");
    }

    /**
     * Inserts at index, shifting later behaviors back; LinkedList.add throws
     * IndexOutOfBoundsException for a negative index or one above the current size.
     */
    public void setBehavior(int index, CarrinhoComprasBehavior behavior) {

        behaviors.add(index, behavior);
    }

    /**
     * The factory's order is saved before its UID is read. Only that UID is kept, and the shared
     * pedido field is then loaded from storage by iniciarEdicaoPedido.
     */
    public void iniciarNovoPedido() throws Exception {

        Pedido pedido = pedidoFactory.create(this);
        pedido.save();
        iniciarEdicaoPedido(pedido.getUID());
    }

    public void iniciarEdicaoPedido(Activity activity, String uid) throws Exception {
        this.activity = activity;
        iniciarEdicaoPedido(uid);
    }

    /**
     * Loads the order into the shared pedido by UID. The before hook runs before the listeners are
     * attached, so its changes are neither logged nor auto-saved by pedidoListener. The after hook
     * runs with the listeners attached.
     */
    public void iniciarEdicaoPedido(String uid) throws Exception {
        System.out.println("[CarrinhoCompras.iniciarEdicaoPedido] pedido: " + pedido);
        pedido.setUID(uid);
        pedido.refresh();

        pedidoEmEdicao = true;

        for (CarrinhoComprasBehavior behavior : behaviors)
            behavior.aoAntesIniciarEdicaoPedido(this, pedido);

        pedido.addVetoableChangesListener(pedidoVetoableChangeListener);
        pedido.addPropertyChangeListener(pedidoListener);

        System.out.println("[CarrinhoCompras.iniciarEdicaoPedido] pedido 2: " + pedido);

        for (CarrinhoComprasBehavior behavior : behaviors)
            behavior.aoDepoisIniciarEdicaoPedido(this, pedido);

        System.out.println("[CarrinhoCompras.iniciarEdicaoPedido] pedido 3: " + pedido);
    }

    /**
     * Both hooks and the save share one transaction, and pedidoEmEdicao becomes false only if none
     * of them threw. The order listeners stay attached until finalizarEdicaoPedido.
     */
    public void cancelarPedido() throws Exception {

        try {
            staff.beginTransaction();

            for (CarrinhoComprasBehavior behavior : behaviors)
                behavior.aoAntesCancelarPedido(this, pedido);

            pedido.save();

            for (CarrinhoComprasBehavior behavior : behaviors)
                behavior.aoDepoisCancelarPedido(this, pedido);

            staff.setTransactionSuccessful();
        } finally {
            staff.endTransaction();
        }
        pedidoEmEdicao = false;
    }

    /**
     * Creates and saves the item, appends it to the in-memory list and runs only the after-add
     * hook, all in one transaction. The item is not put into edit mode, so its changes reach no
     * listener until iniciarEdicaoItemPedido.
     */
    public ItemPedido adicionarItemPedido(Produto produto) throws Exception {

        ItemPedido novoItemPedido;

        try {
            staff.beginTransaction();

            novoItemPedido = itemPedidoFactory.create(this, pedido, produto);
            novoItemPedido.save();

            getItensPedido().add(novoItemPedido);

            for (CarrinhoComprasBehavior behavior : behaviors)
                behavior.aoDepoisAdicionarItemPedido(this, pedido, novoItemPedido);

            staff.setTransactionSuccessful();
        } finally {
            staff.endTransaction();
        }

        return novoItemPedido;
    }

    /**
     * Passes entityPersister through to ItemPedido.delete; removerPedido calls this with false.
     * List removal uses ItemPedido equality and does nothing if the item is absent, but the delete
     * and hooks still run.
     */
    public void removerItemPedido(ItemPedido itemPedido, Boolean entityPersister) throws Exception {
        try {
            staff.beginTransaction();
            if (propagacaoRemoverItemPedido)
                for (CarrinhoComprasBehavior behavior : behaviors)
                    behavior.aoAntesRemoverItemPedido(this, pedido, itemPedido);


            System.out.println("[CarrinhoCompras][ANTES] getItensPedido().size()" + getItensPedido().size());
            System.out.println("itemPedido.getCodigo(): " + itemPedido.getCodigo());
            System.out.println("itemPedido.getPedido_codigo(): " + itemPedido.getPedido_codigo());

            getItensPedido().remove(itemPedido);

            System.out.println("[CarrinhoCompras][DEPOIS] getItensPedido().size()" + getItensPedido().size());

            itemPedido.delete(entityPersister);

            if (propagacaoRemoverItemPedido)
                for (CarrinhoComprasBehavior behavior : behaviors)
                    behavior.aoDepoisRemoverItemPedido(this, pedido, itemPedido);

            staff.setTransactionSuccessful();

        } catch (Exception e) {
            throw e;
        } finally {
            staff.endTransaction();
        }
    }

    /**
     * Follows the same steps as the two-argument overload but calls delete() with no argument.
     */
    public void removerItemPedido(ItemPedido itemPedido) throws Exception {
        try {
            staff.beginTransaction();
            if (propagacaoRemoverItemPedido)
                for (CarrinhoComprasBehavior behavior : behaviors)
                    behavior.aoAntesRemoverItemPedido(this, pedido, itemPedido);


            System.out.println("[CarrinhoCompras][ANTES] getItensPedido().size()" + getItensPedido().size());
            System.out.println("itemPedido.getCodigo(): " + itemPedido.getCodigo());
            System.out.println("itemPedido.getPedido_codigo(): " + itemPedido.getPedido_codigo());

            getItensPedido().remove(itemPedido);

            System.out.println("[CarrinhoCompras][DEPOIS] getItensPedido().size()" + getItensPedido().size());

            itemPedido.delete();

            if (propagacaoRemoverItemPedido)
                for (CarrinhoComprasBehavior behavior : behaviors)
                    behavior.aoDepoisRemoverItemPedido(this, pedido, itemPedido);

            staff.setTransactionSuccessful();

        } catch (Exception e) {
            throw e;
        } finally {
            staff.endTransaction();
        }
    }

    public void ativarPropagacaoRemoverItemPedido() {
        this.propagacaoRemoverItemPedido = true;
    }

    /**
     * The flag stays off until ativarPropagacaoRemoverItemPedido is called, and it also applies to
     * the item removals done by removerPedido.
     */
    public void desativarPropagacaoRemoverItemPedido() {
        this.propagacaoRemoverItemPedido = false;
    }

    /**
     * Removing and then re-adding moves the item to the end of the list, or appends it if absent,
     * so this call adds no duplicate. The listeners are attached before the after hook, so its
     * changes already fire item events, while isItemPedidoEmEdicao turns true only at the end.
     */
    public void iniciarEdicaoItemPedido(ItemPedido itemPedido) throws Exception {

        for (CarrinhoComprasBehavior behavior : behaviors)
            behavior.aoAntesIniciarEdicaoItemPedido(this, pedido, itemPedido);

        this.itemPedido = itemPedido;
        if (this.getItensPedido().remove(itemPedido)) {
            Log.d("aaa", "aaa");
        }

        this.getItensPedido().add(itemPedido);

        itemPedido.addVetoableChangesListener(itemPedidoVetoableChangeListener);
        itemPedido.addPropertyChangeListener(itemPedidoListener);

        for (CarrinhoComprasBehavior behavior : behaviors)
            behavior.aoDepoisIniciarEdicaoItemPedido(this, pedido, itemPedido);

        itemPedidoEmEdicao = true;
    }

    /**
     * The listeners come off before the save, so later changes to this item no longer reach
     * behaviors. Unlike the order-level steps, this runs without a staff transaction.
     */
    public void finalizarEdicaoItemPedido(ItemPedido itemPedido) throws Exception {

        for (CarrinhoComprasBehavior behavior : behaviors)
            behavior.aoAntesFinalizarEdicaoItemPedido(this, pedido, itemPedido);

        itemPedido.removeVetoableChangesListener(itemPedidoVetoableChangeListener);
        itemPedido.removePropertyChangeListener(itemPedidoListener);

        itemPedido.save();

        for (CarrinhoComprasBehavior behavior : behaviors)
            behavior.aoDepoisFinalizarEdicaoItemPedido(this, pedido, itemPedido);

        itemPedidoEmEdicao = false;
    }

    /**
     * situacao_pedido is set to 1 after the before hook, so behaviors there still see the previous
     * value.
     */
    public void salvarPedido() throws Exception {
        try {
            staff.beginTransaction();

            for (CarrinhoComprasBehavior behavior : behaviors)
                behavior.aoAntesSalvarPedido(this, pedido);

            pedido.setSituacao_pedido(1);
            pedido.save();

            for (CarrinhoComprasBehavior behavior : behaviors)
                behavior.aoDepoisSalvarPedido(this, pedido);

            staff.setTransactionSuccessful();
        } finally {
            staff.endTransaction();
        }
    }

    /**
     * Same order of steps as salvarPedido, but situacao_pedido is set to 2 and the negativado
     * hooks are called.
     */
    public void salvarPedidoNegativado() throws Exception {
        try {
            staff.beginTransaction();

            for (CarrinhoComprasBehavior behavior : behaviors)
                behavior.aoAntesSalvarPedidoNegativado(this, pedido);

            pedido.setSituacao_pedido(2);
            pedido.save();

            for (CarrinhoComprasBehavior behavior : behaviors)
                behavior.aoDepoisSalvarPedidoNegativado(this, pedido);

            staff.setTransactionSuccessful();
        } finally {
            staff.endTransaction();
        }
    }

    /**
     * Iterates over a copy because removerItemPedido removes each item from getItensPedido, and
     * looping over the live list could throw ConcurrentModificationException. Each item removal
     * opens its own staff transaction nested inside this one and runs the item hooks unless
     * propagation is off.
     */
    public void removerPedido() throws Exception {

        try {
            staff.beginTransaction();

            for (CarrinhoComprasBehavior behavior : behaviors)
                behavior.aoAntesRemoverPedido(this, pedido);

            List<ItemPedido> arrayListItemPedido = new ArrayList<>();
            arrayListItemPedido.addAll(this.getItensPedido());

            for (ItemPedido item : arrayListItemPedido)
                removerItemPedido(item, false);

            // pedidoEmEdicao and the order listeners are left as they are here;
            // finalizarEdicaoPedido resets them.
            pedido.delete();

            for (CarrinhoComprasBehavior behavior : behaviors)
                behavior.aoDepoisRemoverPedido(this, pedido);

            staff.setTransactionSuccessful();
        } finally {
            staff.endTransaction();
        }
    }

    /**
     * Detaches the order listeners between the two hooks. It then clears the items and both UIDs,
     * so the reused Pedido and Cliente can hold the next order and isClienteSelecionado returns
     * false.
     */
    public void finalizarEdicaoPedido() throws Exception {
        this.activity = null;

        for (CarrinhoComprasBehavior behavior : behaviors)
            behavior.aoAntesFinalizarEdicaoPedido(this, pedido);

        pedido.removeVetoableChangesListener(pedidoVetoableChangeListener);
        pedido.removePropertyChangeListener(pedidoListener);

        for (CarrinhoComprasBehavior behavior : behaviors)
            behavior.aoDepoisFinalizarEdicaoPedido(this, pedido);

        this.getItensPedido().clear();
        pedido.setUID(null);
        cliente.setUID(null);
        pedidoEmEdicao = false;
    }

    /**
     * Pushes one more than the top of the stack, or 1 when the stack is empty, then logs the whole
     * stack. Example: if another event fires while an item event is still running, the stack goes
     * from [1] to [1, 2] and the log shows "Iteração  1. 2."; encerrarIteracao then pops it back
     * to [1].
     */
    private void iniciarIteracao() {

        Integer ultimaIteracao = 0;
        if (!iteracoes.isEmpty())
            ultimaIteracao = iteracoes.get(iteracoes.size() - 1);

        ultimaIteracao++;
        iteracoes.add(ultimaIteracao);

        StringBuilder texto = new StringBuilder();

        texto.append("Iteração ");

        for (Integer iteracao : iteracoes) {
            texto.append(" ");
            texto.append(iteracao);
            texto.append(".");
        }

        staff.log(texto.toString());
    }

    /**
     * Pops the top entry, and each listener pairs it with iniciarIteracao. On an empty stack,
     * remove(-1) throws IndexOutOfBoundsException.
     */
    private void encerrarIteracao() {

        iteracoes.remove(iteracoes.size() - 1);
        staff.log("fim");
    }

    public boolean isPedidoEmEdicao() {
        return pedidoEmEdicao;
    }

    public boolean isItemPedidoEmEdicao() {
        return itemPedidoEmEdicao;
    }

    public void addBehavior(CarrinhoComprasBehavior behavior) {
        behaviors.add(behavior);
    }

    public void removeBehavior(CarrinhoComprasBehavior behavior) {
        behaviors.remove(behavior);
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    /**
     * When codigo is null, it is filled from num_orcamento on every call, so reading the order
     * through this getter can change it.
     */
    public Pedido getPedido() {

        if(pedido != null){
            if (pedido.getCodigo() == null) {
                pedido.setCodigo(pedido.getNum_orcamento());
            }
        }
        return pedido;
    }

    /**
     * These list getters return live lists that this class never fills itself; they start empty.
     */
    public List<FormaPagamento> getFormasPagamento() {
        return formasPagamento;
    }

    public List<CondicaoPagamento> getCondicoesPagamento() {
        return condicoesPagamento;
    }

    public List<TabelaPreco> getTabelasPreco() {
        return tabelasPreco;
    }

    public List<Empresa> getEmpresas() {
        return empresas;
    }

    public Cliente getCliente() {
        return cliente;
    }

    /**
     * Requires an order in edit mode. It loads the shared cliente by UID and copies its codigo
     * onto the order.
     */
    public void selecionarCliente(String uid) {
        if (!pedidoEmEdicao)
            throw new IllegalStateException("O pedido deve ser iniciado antes de selecionar o cliente");
        cliente.setUID(uid);
        cliente.refresh();
        pedido.setCliente_codigo(cliente.getCodigo());
    }

    public boolean isClienteSelecionado() {
        return cliente.getUID() != null;
    }

    /**
     * Handles only EntityLoadedEvent, forwarding its entity classes to every behavior; other
     * events and the args are ignored.
     */
    @Override
    public void onEvent(Object source, Object event, Bundle... args) {

        if (event instanceof EntityLoadedEvent) {
            EntityLoadedEvent appEvent = (EntityLoadedEvent) event;
            for (CarrinhoComprasBehavior behavior : behaviors)
                behavior.aoCarregarEntidades(this, appEvent.getEntities());
        }
    }

    @Override
    public boolean isAlive() {
        return false;
    }

    /**
     * The background step does not use this cart's order. It calls enviarItemPedidoWeb on a sender
     * built with a null argument, then saves controleTela as false on the first AppContext.
     */
    public void enviarPedido(final Activity activity) {
        Async async = new Async(activity);
        async.run(new JSLAsyncRunnable() {

            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                EnviarItemPedidoBehavior envio = new EnviarItemPedidoBehavior(null);
                envio.enviarItemPedidoWeb();
                AppContext appContext = AppContext.getFirst();
                appContext.setControleTela(false);
                appContext.save(false);
            }

            @Override
            public void onUiThread(final Exception backgroundException) {
                //Grava log do erro
                if (backgroundException != null) {
                    // Only runs when the background step threw. The error is reported, then a
                    // dialog offers to retry, which calls enviarPedido again with the same
                    // activity, or to leave through gotoMenu(3); that cast requires activity to be
                    // a MainActivityMenu.
                    final Bundle args = new Bundle();
                    args.putString("class", "CarrinhoCompras");
                    args.putString("method", "enviarPedido");
                    args.putString("messege", backgroundException.getMessage());
                    new ReportError().send(activity, args);

                    // Timeouts, unknown hosts and any RuntimeException get the connection-failure
                    // text; every other exception gets the generic retry message.
                    if ((backgroundException instanceof TimeoutException) || (backgroundException instanceof SocketTimeoutException) ||
                            (backgroundException instanceof UnknownHostException) || (backgroundException instanceof RuntimeException)) {

                        Confirm.create(
                                activity,
                                R.string.alert_connectionfail_title,
                                activity.getString(R.string.alert_connectionfail),
                                (dialog, which) -> enviarPedido(activity),
                                (dialog, which) -> ((MainActivityMenu) activity).gotoMenu(3));
                    } else {
                        Confirm.create(
                                activity,
                                R.string.error_generic_title,
                                activity.getString(R.string.tentar_novamente),
                                (dialog, which) -> enviarPedido(activity),
                                (dialog, which) -> ((MainActivityMenu) activity).gotoMenu(3));
                    }
                }
            }
        });
    }
}
