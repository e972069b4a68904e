/*
 * Holds exactly the same twelve values as PedidoPravoceCollectionDismissListener1: a
 * PedidoPravoceCollection, an EditText, an ItemPedido, a Produto, three TextViews, an ImageView,
 * two ints, an Integer and a boolean. On dismissal, it sends them to
 * _lambda$addItemPedido$19$PedidoPravoceCollection rather than the $18 method. All fields are
 * final and assigned once in the constructor.
 */
package sb.view.pedido;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import sb.model.ItemPedido;
import sb.model.Produto;

public final class PedidoPravoceCollectionDismissListener2 implements DialogInterface.OnDismissListener {
    private final PedidoPravoceCollection collection;
    private final EditText editText;
    /**
     * A primitive copied at construction; later changes to the caller's variable are not seen on
     * dismissal.
     */
    private final int intValue;
    private final ItemPedido itemPedido;
    private final Integer integerValue;
    private final Produto produto;
    private final TextView textView1;
    private final TextView textView2;
    private final TextView textView3;
    private final ImageView imageView;
    private final boolean flag;
    private final int intValue2;

    public PedidoPravoceCollectionDismissListener2(PedidoPravoceCollection pedidoPravoceCollection, EditText editText, int i, ItemPedido itemPedido, Integer num, Produto produto, TextView textView, TextView textView2, TextView textView3, ImageView imageView, boolean z, int i2) {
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
        // The captured values go out in constructor order, and the DialogInterface handed in by
        // the framework is appended after them.
        this.collection._lambda$addItemPedido$19$PedidoPravoceCollection(this.editText, this.intValue, this.itemPedido, this.integerValue, this.produto, this.textView1, this.textView2, this.textView3, this.imageView, this.flag, this.intValue2, dialogInterface);
    }
}
