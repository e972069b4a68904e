/*
 * Carries the same twelve values as ListarTodosPedidoFavoritoCollectionDismissListener1: a
 * ListarTodosPedidoFavoritoCollection, an EditText, an ItemPedido, a Produto, three TextViews, an
 * ImageView, two ints, an Integer and a boolean. On dismissal of its dialog, it routes them to
 * _lambda$addItemPedido$16$ListarTodosPedidoFavoritoCollection instead of the $17 method. Every
 * field is final and set once.
 */
package sb.view.pedido;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import sb.model.ItemPedido;
import sb.model.Produto;

public final class ListarTodosPedidoFavoritoCollectionDismissListener2 implements DialogInterface.OnDismissListener {
    private final ListarTodosPedidoFavoritoCollection collection;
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
     * Copied by value at construction, so the target gets the number as it was when the listener
     * was built.
     */
    private final int intValue2;

    public ListarTodosPedidoFavoritoCollectionDismissListener2(ListarTodosPedidoFavoritoCollection listarTodosPedidoFavoritoCollection, EditText editText, int i, ItemPedido itemPedido, Integer num, Produto produto, TextView textView, TextView textView2, TextView textView3, ImageView imageView, boolean z, int i2) {
        this.collection = listarTodosPedidoFavoritoCollection;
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
        // The DialogInterface supplied by the framework goes after the captured values, so the
        // target receives the dialog that closed along with the row's data.
        this.collection._lambda$addItemPedido$16$ListarTodosPedidoFavoritoCollection(this.editText, this.intValue, this.itemPedido, this.integerValue, this.produto, this.textView1, this.textView2, this.textView3, this.imageView, this.flag, this.intValue2, dialogInterface);
    }
}
