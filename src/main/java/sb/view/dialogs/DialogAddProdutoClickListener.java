/*
 * Click listener that holds a dialog, a values array, an edit field, an order item, a product and
 * the icon, name, price and total views, all given at construction, and on each click passes them
 * with the clicked view to DialogAddProduto._lambda$create$1$DialogAddProduto, where all the
 * handling happens.
 */
package sb.view.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import sb.model.ItemPedido;
import sb.model.Produto;

public final class DialogAddProdutoClickListener implements View.OnClickListener {
    private final DialogAddProduto dialog;
    /**
     * The caller's array is stored, not copied, so element changes made elsewhere are visible on
     * later clicks.
     */
    private final Integer[] values;
    private final EditText editText;
    private final ItemPedido item;
    private final Produto product;
    private final ImageView icon;
    private final TextView nameView;
    private final TextView priceView;
    private final TextView totalView;
    private final Context context;

    public DialogAddProdutoClickListener(DialogAddProduto dialog, Integer[] values, EditText editText, ItemPedido item, Produto product, ImageView icon, TextView nameView, TextView priceView, TextView totalView, Context context ) {
        this.dialog = dialog;
        this.values = values;
        this.editText = editText;
        this.item = item;
        this.product = product;
        this.icon = icon;
        this.nameView = nameView;
        this.priceView = priceView;
        this.totalView = totalView;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        // The arguments follow the target method's parameter order, with the clicked view last.
        this.dialog._lambda$create$1$DialogAddProduto(this.values, this.editText, this.item, this.product, this.icon, this.nameView, this.priceView, this.totalView, this.context, view);
    }
}
