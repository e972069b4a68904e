/*
 * Defines the hooks that CarrinhoCompras calls on each registered behavior, in list order, around
 * every cart step. Antes hooks run before the step's own work and Depois hooks after it, many of
 * them inside the step's staff transaction. An exception from a hook stops the step, so later
 * behaviors and the rest of that step do not run.
 */
package sb.business.pedido;

import sb.core.bean.SBBean;
import sb.model.ItemPedido;
import sb.model.Pedido;
import sb.model.Produto;

import ixvaria.bean.PropertyChangeEvent;
import ixvaria.bean.PropertyVetoException;

public interface CarrinhoComprasBehavior {

    public abstract void aoAntesIniciarEdicaoPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    public abstract void aoDepoisIniciarEdicaoPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    public abstract void aoAntesAdicionarItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, Produto produto) throws Exception;

    public abstract void aoDepoisAdicionarItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) throws Exception;

    public abstract void aoAntesRemoverItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) throws Exception;

    public abstract void aoDepoisRemoverItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) throws Exception;

    public abstract void aoAntesIniciarEdicaoItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) throws Exception;

    public abstract void aoDepoisIniciarEdicaoItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) throws Exception;

    public abstract void aoAntesFinalizarEdicaoItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) throws Exception;

    public abstract void aoDepoisFinalizarEdicaoItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido) throws Exception;

    public abstract void aoAntesSalvarPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    public abstract void aoAntesSalvarPedidoNegativado(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    public abstract void aoDepoisSalvarPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    /**
     * Unlike the save hooks above, this one declares no checked exception.
     */
    public abstract void aoDepoisSalvarPedidoNegativado(CarrinhoCompras carrinhoCompras, Pedido pedido);

    public abstract void aoAntesRemoverPedido(CarrinhoCompras carrinhoCompras, Pedido pedido);

    public abstract void aoDepoisRemoverPedido(CarrinhoCompras carrinhoCompras, Pedido pedido);

    public abstract void aoAntesFinalizarEdicaoPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    public abstract void aoDepoisFinalizarEdicaoPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    public abstract void aoAntesCancelarPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    public abstract void aoDepoisCancelarPedido(CarrinhoCompras carrinhoCompras, Pedido pedido) throws Exception;

    /**
     * Receives the entity classes carried by an EntityLoadedEvent passed to
     * CarrinhoCompras.onEvent.
     */
    public abstract void aoCarregarEntidades(CarrinhoCompras carrinhoCompras, Class<? extends SBBean>[] entidades);

    /**
     * Called from the item's vetoable listener with the item currently being edited; a
     * PropertyVetoException thrown here propagates to the item that fired the event.
     */
    public abstract void aoMudarPropriedadeVetavelItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido, PropertyChangeEvent evento) throws PropertyVetoException;

    /**
     * A checked exception thrown here reaches the item's setter wrapped in RuntimeException.
     */
    public abstract void aoMudarPropriedadeItemPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, ItemPedido itemPedido, PropertyChangeEvent evento) throws Exception;

    public abstract void aoMudarPropriedadeVetavelPedido(CarrinhoCompras carrinhoCompras, Pedido pedido, PropertyChangeEvent evento) throws PropertyVetoException;

    /**
     * After every behavior has run, pedidoListener saves the order, so changes made here are
     * persisted in the same transaction.
     */
    public abstract void aoMudarPropriedadePedido(CarrinhoCompras carrinhoCompras, Pedido pedido, PropertyChangeEvent evento) throws Exception;
}
