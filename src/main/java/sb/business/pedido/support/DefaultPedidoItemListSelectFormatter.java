/*
 * Fills a select template with the cart's current order code and the order's company code, in that
 * order, through String.format. The arguments map passed to format is not read, so the values
 * always come from the cart given at construction.
 */
package sb.business.pedido.support;

import java.util.Map;

import sb.business.pedido.CarrinhoCompras;
import sb.business.pedido.SelectFormatter;

public class DefaultPedidoItemListSelectFormatter implements SelectFormatter {

    private CarrinhoCompras carrinhoCompras;

    public DefaultPedidoItemListSelectFormatter(CarrinhoCompras carrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras;
    }

    @Override
    public String format(String select, Map<String, Object> args) {
        // The template needs two format specifiers: the first receives the order code and the
        // second the company code. The order is read again on every call, so a change to the
        // cart's order is picked up.
        return String.format(select, carrinhoCompras.getPedido().getCodigo(), carrinhoCompras.getPedido().getEmpresa_codigo());
    }
}
