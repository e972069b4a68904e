/*
 * Binds the installments spinner to the dialog's adapter and applies the stored position. It then
 * keeps the installment description, the interest and the cart's installment in step with each
 * selection.
 */
package sb.cartao

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import sb.R

/**
 * Runs when the installments have loaded, whatever the outcome: fills the installments spinner and
 * sets its listener, reusing the adapter and position already stored on the dialog.
 */
internal class ParcelasCarregadasHandler(
    private val dialog: DadosCartaoDialog
) : (Throwable?) -> Unit {

    override fun invoke(p1: Throwable?) {
        dialog.activity.runOnUiThread {
            //Recuperando as parcelas.
            dialog.findViewById<Spinner>(R.id.parcelas).adapter = dialog.parcelasAdapter
            dialog.findViewById<Spinner>(R.id.parcelas)
                .setSelection(dialog.parcelaPosition, true)
            // A null item becomes an empty description. calcularJuros runs after the description
            // is set and before it is copied to the order, the same order the listener follows.
            DadosPagamento.descricaoParcela =
                dialog.parcelasAdapter.getItem(dialog.parcelaPosition) ?: ""
            dialog.calcularJuros()
            dialog.carrinhoCompras.pedido.parcela = DadosPagamento.descricaoParcela
            dialog.findViewById<Spinner>(R.id.parcelas)
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    arg1: View?,
                    arg2: Int,
                    arg3: Long
                ) {
                    // parent is asserted non-null. Its selectedItemPosition, not arg2, indexes the
                    // adapter.
                    DadosPagamento.descricaoParcela =
                        dialog.parcelasAdapter.getItem(parent!!.selectedItemPosition) ?: ""
                    dialog.calcularJuros()
                    dialog.carrinhoCompras.pedido.parcela = DadosPagamento.descricaoParcela
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }
}
