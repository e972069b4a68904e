/*
 * Binds a Produto and a row's EditText, ImageView and three TextViews to a
 * PedidoProdutoCollection. On each click it calls that collection's
 * _lambda$onItemRendering$13$PedidoProdutoCollection with them, plus the clicked View.
 */
package sb.view.pedido;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import sb.model.Produto;

/**
 * Shaped like PedidoPravoceCollectionClickListener, but it targets a PedidoProdutoCollection
 * instead.
 */
public final class PedidoProdutoCollectionClickListener implements View.OnClickListener {
    private final PedidoProdutoCollection collection;
    private final Produto produto;
    private final EditText editText;
    private final ImageView imageView;
    private final TextView textView1;
    private final TextView textView2;
    private final TextView textView3;

    public PedidoProdutoCollectionClickListener(PedidoProdutoCollection pedidoProdutoCollection, Produto produto, EditText editText, ImageView imageView, TextView textView, TextView textView2, TextView textView3) {
        this.collection = pedidoProdutoCollection;
        this.produto = produto;
        this.editText = editText;
        this.imageView = imageView;
        this.textView1 = textView;
        this.textView2 = textView2;
        this.textView3 = textView3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The captured views are those given when the listener was built; the View that received
        // the click comes last.
        this.collection._lambda$onItemRendering$13$PedidoProdutoCollection(this.produto, this.editText, this.imageView, this.textView1, this.textView2, this.textView3, view);
    }
}
