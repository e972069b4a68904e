/*
 * Captures a PedidoProdutoCollection, a row's EditText, ImageView and three TextViews, an
 * ItemPedido, a Produto, two ints, two Integers and a boolean. When its dialog is dismissed, it
 * passes them all to _lambda$addItemPedido$18$PedidoProdutoCollection. Unlike the PedidoPravoce
 * dismiss listeners, it carries a second Integer, placed between the boolean and the last int.
 */
package sb.view.pedido;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import sb.model.ItemPedido;
import sb.model.Produto;

public final class PedidoProdutoCollectionDismissListener1 implements DialogInterface.OnDismissListener {
    private final PedidoProdutoCollection collection;
    private final EditText editText;
    private final int intValue;
    private final ItemPedido itemPedido;
    private final Integer integerValue;
    private final Produto produto;
    private final TextView textView1;
    private final TextView textView2;
    private final TextView textView3;
    private final ImageView imageView;
    private final boolean flag;
    /**
     * The extra boxed value in this class; it may be null and is forwarded unchecked.
     */
    private final Integer integerValue2;
    private final int intValue2;

    public PedidoProdutoCollectionDismissListener1(PedidoProdutoCollection pedidoProdutoCollection, EditText editText, int i, ItemPedido itemPedido, Integer num, Produto produto, TextView textView, TextView textView2, TextView textView3, ImageView imageView, boolean z, Integer num2, int i2) {
        this.collection = pedidoProdutoCollection;
        this.editText = editText;
        this.intValue = i;
        this.itemPedido = itemPedido;
        this.integerValue = num;
        this.produto = produto;
        this.textView1 = textView;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.imageView = imageView;
        this.flag = z;
        this.integerValue2 = num2;
        this.intValue2 = i2;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // Thirteen captured values, then the DialogInterface. integerValue2 sits right after flag,
        // matching the constructor's parameter order.
        this.collection._lambda$addItemPedido$18$PedidoProdutoCollection(this.editText, this.intValue, this.itemPedido, this.integerValue, this.produto, this.textView1, this.textView2, this.textView3, this.imageView, this.flag, this.integerValue2, this.intValue2, dialogInterface);
    }
}
