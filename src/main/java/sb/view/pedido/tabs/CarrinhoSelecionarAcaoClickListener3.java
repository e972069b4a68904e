/*
 * Turns a click into one call to _lambda$aoSelecionarAcao$11$CarrinhoComprasCollectionFragment on
 * the stored fragment. The call passes the ItemPedido, int, two flags and Dialog given at
 * construction, followed by the clicked view.
 */
package sb.view.pedido.tabs;

import android.app.Dialog;
import android.view.View;

import sb.model.ItemPedido;

/**
 * The int and both booleans are primitive copies taken at construction, so later changes to the
 * variables they came from do not reach the call.
 */
public final class CarrinhoSelecionarAcaoClickListener3 implements View.OnClickListener {
    private final CarrinhoComprasCollectionFragment f$0;
    private final ItemPedido f$1;
    private final int f$2;
    private final boolean f$3;
    private final boolean f$4;
    private final Dialog f$5;

    public CarrinhoSelecionarAcaoClickListener3(CarrinhoComprasCollectionFragment carrinhoComprasCollectionFragment, ItemPedido itemPedido, int value, boolean firstFlag, boolean secondFlag, Dialog dialog) {
        this.f$0 = carrinhoComprasCollectionFragment;
        this.f$1 = itemPedido;
        this.f$2 = value;
        this.f$3 = firstFlag;
        this.f$4 = secondFlag;
        this.f$5 = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.f$0._lambda$aoSelecionarAcao$11$CarrinhoComprasCollectionFragment(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, view);
    }
}
