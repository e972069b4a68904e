/*
 * Forwards a dialog dismissal to ProdutoUtils. The constructor captures an edit field, a position,
 * an order item, a number, a product, two text views, an image view and a flag. onDismiss passes
 * all of them, plus the dismissed dialog, to _lambda$addItemPedido$0$ProdutoUtils on the given
 * ProdutoUtils instance.
 */
package sb.utils;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import sb.model.ItemPedido;
import sb.model.Produto;

/**
 * Every field is final and set once, so the dismissal hands over the values given at construction,
 * even if the caller's state changes before the dialog closes.
 */
public final class AddItemPedidoDismissFirst implements DialogInterface.OnDismissListener {
    private final ProdutoUtils produtoUtils;
    private final EditText editText;
    private final int posicao;
    private final ItemPedido itemPedido;
    /**
     * A boxed Integer, so a null passed in here reaches the target method as null; this class does
     * no checks.
     */
    private final Integer numero;
    private final Produto produto;
    private final TextView firstTextView;
    private final TextView secondTextView;
    private final ImageView imageView;
    private final boolean flag;

    public AddItemPedidoDismissFirst(ProdutoUtils produtoUtils, EditText editText, int posicao, ItemPedido itemPedido, Integer numero, Produto produto, TextView firstTextView, TextView secondTextView, ImageView imageView, boolean flag) {
        this.produtoUtils = produtoUtils;
        this.editText = editText;
        this.posicao = posicao;
        this.itemPedido = itemPedido;
        this.numero = numero;
        this.produto = produto;
        this.firstTextView = firstTextView;
        this.secondTextView = secondTextView;
        this.imageView = imageView;
        this.flag = flag;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // The argument order must match the parameter order of the target method, with the
        // dismissed dialog last.
        this.produtoUtils._lambda$addItemPedido$0$ProdutoUtils(this.editText, this.posicao, this.itemPedido, this.numero, this.produto, this.firstTextView, this.secondTextView, this.imageView, this.flag, dialogInterface);
    }
}
