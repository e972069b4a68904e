/*
 * Stores a ListarTodosPedidoFavoritoCollection together with an EditText, three TextViews, an
 * ImageView, an ItemPedido, a Produto and several scalar values. When the dialog it is registered
 * on is dismissed, it hands every one of them back to that collection's
 * _lambda$addItemPedido$17$ListarTodosPedidoFavoritoCollection method. Nothing is computed here;
 * the class only carries values from construction to dismissal.
 */
package sb.view.pedido;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import sb.model.ItemPedido;
import sb.model.Produto;

public final class ListarTodosPedidoFavoritoCollectionDismissListener1 implements DialogInterface.OnDismissListener {
    private final ListarTodosPedidoFavoritoCollection collection;
    private final EditText editText;
    private final int intValue;
    private final ItemPedido itemPedido;
    /**
     * A boxed Integer, so unlike intValue it may hold null; this class forwards it without any
     * check.
     */
    private final Integer integerValue;
    private final Produto produto;
    private final TextView textView1;
    private final TextView textView2;
    private final TextView textView3;
    private final ImageView imageView;
    private final boolean flag;
    private final int intValue2;

    /**
     * Each parameter is kept in a final field and is never reassigned, so one instance always
     * forwards the same references.
     */
    public ListarTodosPedidoFavoritoCollectionDismissListener1(ListarTodosPedidoFavoritoCollection listarTodosPedidoFavoritoCollection, EditText editText, int i, ItemPedido itemPedido, Integer num, Produto produto, TextView textView, TextView textView2, TextView textView3, ImageView imageView, boolean z, int i2) {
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
        // Arguments follow the constructor's order, with the dismissed DialogInterface added last.
        // Neighbours of the same type, such as textView1 and textView2, would still compile if
        // swapped.
        this.collection._lambda$addItemPedido$17$ListarTodosPedidoFavoritoCollection(this.editText, this.intValue, this.itemPedido, this.integerValue, this.produto, this.textView1, this.textView2, this.textView3, this.imageView, this.flag, this.intValue2, dialogInterface);
    }
}
