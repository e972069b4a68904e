/*
 * Holds the same thirteen values as PedidoProdutoCollectionDismissListener1, including the second
 * Integer between the boolean and the final int. On dismissal of its dialog, it forwards them to
 * _lambda$addItemPedido$17$PedidoProdutoCollection rather than the $18 method. Every field is
 * final and set only in the constructor.
 */
package sb.view.pedido;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import sb.model.ItemPedido;
import sb.model.Produto;

public final class PedidoProdutoCollectionDismissListener2 implements DialogInterface.OnDismissListener {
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
     * Boxed like integerValue, so either may be null; which is which depends only on position.
     */
    private final Integer integerValue2;
    private final int intValue2;

    public PedidoProdutoCollectionDismissListener2(PedidoProdutoCollection pedidoProdutoCollection, EditText editText, int i, ItemPedido itemPedido, Integer num, Produto produto, TextView textView, TextView textView2, TextView textView3, ImageView imageView, boolean z, Integer num2, int i2) {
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
        // Arguments keep the constructor's order, ending with the DialogInterface. Swapping
        // integerValue and integerValue2 would still compile, because both are Integer.
        this.collection._lambda$addItemPedido$17$PedidoProdutoCollection(this.editText, this.intValue, this.itemPedido, this.integerValue, this.produto, this.textView1, this.textView2, this.textView3, this.imageView, this.flag, this.integerValue2, this.intValue2, dialogInterface);
    }
}
