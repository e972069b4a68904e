/*
 * Keeps a PedidoPravoceCollection, a row's EditText, ImageView and three TextViews, an ItemPedido,
 * a Produto, two ints, an Integer and a boolean in final fields. When its dialog is dismissed, it
 * passes them all to _lambda$addItemPedido$18$PedidoPravoceCollection. The class does no work of
 * its own beyond that forwarding.
 */
package sb.view.pedido;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import sb.model.ItemPedido;
import sb.model.Produto;

public final class PedidoPravoceCollectionDismissListener1 implements DialogInterface.OnDismissListener {
    private final PedidoPravoceCollection collection;
    private final EditText editText;
    private final int intValue;
    private final ItemPedido itemPedido;
    /**
     * Boxed, so it can be null, unlike the two int fields; it is passed on unchanged.
     */
    private final Integer integerValue;
    private final Produto produto;
    private final TextView textView1;
    private final TextView textView2;
    private final TextView textView3;
    private final ImageView imageView;
    private final boolean flag;
    /**
     * Distinguished from intValue only by its position in the constructor and in the forwarded
     * call.
     */
    private final int intValue2;

    public PedidoPravoceCollectionDismissListener1(PedidoPravoceCollection pedidoPravoceCollection, EditText editText, int i, ItemPedido itemPedido, Integer num, Produto produto, TextView textView, TextView textView2, TextView textView3, ImageView imageView, boolean z, int i2) {
        this.collection = pedidoPravoceCollection;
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
        this.intValue2 = i2;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // The order here must match the target's parameter list, with the DialogInterface last.
        // Adding a value means changing the field, the constructor and this call at the same
        // position.
        this.collection._lambda$addItemPedido$18$PedidoPravoceCollection(this.editText, this.intValue, this.itemPedido, this.integerValue, this.produto, this.textView1, this.textView2, this.textView3, this.imageView, this.flag, this.intValue2, dialogInterface);
    }
}
