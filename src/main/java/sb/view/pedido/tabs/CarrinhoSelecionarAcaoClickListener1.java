/*
 * Turns a click into one call to _lambda$aoSelecionarAcao$6$CarrinhoComprasCollectionFragment on
 * the stored fragment. The call passes the four values fixed at construction, in constructor
 * order, followed by the clicked view.
 */
package sb.view.pedido.tabs;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import sb.model.ItemPedido;

/**
 * Every reference is stored as given. The Integer[] is not copied, so the fragment method and the
 * code that built this listener work on the same array.
 */
public final class CarrinhoSelecionarAcaoClickListener1 implements View.OnClickListener {
    private final CarrinhoComprasCollectionFragment f$0;
    private final Integer[] f$1;
    private final EditText f$2;
    private final ItemPedido f$3;
    private final ImageView f$4;

    public CarrinhoSelecionarAcaoClickListener1(CarrinhoComprasCollectionFragment carrinhoComprasCollectionFragment, Integer[] integers, EditText editText, ItemPedido itemPedido, ImageView imageView) {
        this.f$0 = carrinhoComprasCollectionFragment;
        this.f$1 = integers;
        this.f$2 = editText;
        this.f$3 = itemPedido;
        this.f$4 = imageView;
    }

    @Override
    public final void onClick(View view) {
        this.f$0._lambda$aoSelecionarAcao$6$CarrinhoComprasCollectionFragment(this.f$1, this.f$2, this.f$3, this.f$4, view);
    }
}
