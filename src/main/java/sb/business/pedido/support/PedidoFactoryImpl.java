/*
 * Creates a new order stamped with today's date in dd/MM/yyyy form, an empty note and the
 * opportunity marked as not viewed. Its code is built from the current time.
 */
package sb.business.pedido.support;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sb.business.pedido.CarrinhoCompras;
import sb.business.pedido.PedidoFactory;
import sb.model.Pedido;

public class PedidoFactoryImpl implements PedidoFactory {

    private String LOG;

    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.GERMANY);
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.GERMANY);

    @Override
    public Pedido create(CarrinhoCompras carrinho) {
        Log.d(LOG,"[PedidoFactoryImpl] criar(CarrinhoCompras carrinho)");

        Date dataHoje = new Date();
        Pedido pedido = new Pedido();

        pedido.setData_pedido(dateFormatter.format(dataHoje));
        pedido.setCodigo(gerarCodigo(carrinho));
        pedido.setObservacao("");
        pedido.setOportunidade_visualizada(false);

        return pedido;
    }

    private String gerarCodigo(CarrinhoCompras carrinho) {
        // The code is twelve digits: day, month, two-digit year, hours, minutes and seconds. Two
        // orders created within the same second get the same code.
        return new SimpleDateFormat("ddMMyyHHmmss", new Locale("pt", "BR")).format(new Date());
    }

}
