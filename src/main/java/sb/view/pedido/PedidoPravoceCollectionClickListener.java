/*
 * Binds a Produto and a row's EditText, ImageView and three TextViews to a
 * PedidoPravoceCollection. On each click it calls that collection's
 * _lambda$onItemRendering$13$PedidoPravoceCollection with them, plus the clicked View.
 */
package sb.view.pedido;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import sb.model.Produto;

/**
 * Unlike the dismiss listeners, it holds no ItemPedido and no numeric or boolean values, only the
 * Produto and its views.
 */
public final class PedidoPravoceCollectionClickListener implements View.OnClickListener {
    private final PedidoPravoceCollection collection;
    private final Produto produto;
    private final EditText editText;
    private final ImageView imageView;
    private final TextView textView1;
    private final TextView textView2;
    private final TextView textView3;

    public PedidoPravoceCollectionClickListener(PedidoPravoceCollection pedidoPravoceCollection, Produto produto, EditText editText, ImageView imageView, TextView textView, TextView textView2, TextView textView3) {
        this.collection = pedidoPravoceCollection;
        this.produto = produto;
        this.editText = editText;
        this.imageView = imageView;
        this.textView1 = textView;
        this.textView2 = textView2;
        this.textView3 = textView3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The captured views are those passed when the listener was built; the View that received
        // the click is added last.
        this.collection._lambda$onItemRendering$13$PedidoPravoceCollection(this.produto, this.editText, this.imageView, this.textView1, this.textView2, this.textView3, view);
    }
}
