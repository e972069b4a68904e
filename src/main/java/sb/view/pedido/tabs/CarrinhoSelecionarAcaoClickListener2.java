/*
 * Turns a click into one call to _lambda$aoSelecionarAcao$10$CarrinhoComprasCollectionFragment on
 * the stored fragment. The call passes the array, EditText, ItemPedido and Dialog given at
 * construction, followed by the clicked view.
 */
package sb.view.pedido.tabs;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import sb.model.ItemPedido;

/**
 * References are kept as given, so the target method receives the same Integer[] and the same
 * Dialog instance that were handed to the constructor.
 */
public final class CarrinhoSelecionarAcaoClickListener2 implements View.OnClickListener {
    private final CarrinhoComprasCollectionFragment f$0;
    private final Integer[] f$1;
    private final EditText f$2;
    private final ItemPedido f$3;
    private final Dialog f$4;

    public CarrinhoSelecionarAcaoClickListener2(CarrinhoComprasCollectionFragment carrinhoComprasCollectionFragment, Integer[] integers, EditText editText, ItemPedido itemPedido, Dialog dialog) {
        this.f$0 = carrinhoComprasCollectionFragment;
        this.f$1 = integers;
        this.f$2 = editText;
        this.f$3 = itemPedido;
        this.f$4 = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.f$0._lambda$aoSelecionarAcao$10$CarrinhoComprasCollectionFragment(this.f$1, this.f$2, this.f$3, this.f$4, view);
    }
}
