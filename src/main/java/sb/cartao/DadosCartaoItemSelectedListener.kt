/*
 * Reacts to spinner selections in the saved-card dialog. The last adapter entry acts as an "add
 * card" item: it opens NovoCartaoDialog on the dialog's shared salvarCartaoClienteDataClass, and
 * after a confirmed dismiss rebuilds the spinner from stored Cartao records. Any other entry
 * copies that card's number and stored expiry into the shared object.
 */
package sb.cartao

import android.app.Activity
import android.view.View
import android.view.Window
import android.widget.AdapterView

import sb.R
import sb.model.Cartao

class DadosCartaoItemSelectedListener
internal constructor(private val dialog: DadosCartaoDialog) : AdapterView.OnItemSelectedListener {

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The rebuild below always appends the add-card entry last, so position count-1 is that
        // item; with four entries, position 3 opens the new-card dialog.
        if (position + 1 == dialog.cartoesSalvosAdapter.getCount()) {
            //abrir dialog pra adicionar novo cartao
            val novoCartaoDialog = NovoCartaoDialog(dialog.context as Activity, dialog.salvarCartaoClienteDataClass, null)
            novoCartaoDialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
            novoCartaoDialog.show()
            novoCartaoDialog.setOnDismissListener {
                if (!novoCartaoDialog.cancelado) {
                    // The spinner is rebuilt only when the entered number is not already an entry,
                    // so confirming an existing card changes nothing.
                    if (dialog.cartoesSalvosAdapter.getPosition(dialog.salvarCartaoClienteDataClass.numeroCartao) == -1) {
                        dialog.cartoesSalvosAdapter.clear()
                        val cartoesSalvos = Cartao.list("chaveCliente = ? and loginCliente = ?", dialog.cliente.getCodigo(), dialog.cliente.email)
                        for (cartao in cartoesSalvos) {
                            dialog.cartoesSalvosAdapter.add(cartao.numero)
                        }
                        // The new card is listed masked after the stored ones, and the add-card
                        // entry goes last again so the check above still holds.
                        dialog.cartoesSalvosAdapter.add(dialog.cardValidator.hideCardNum(dialog.salvarCartaoClienteDataClass.numeroCartao))
                        dialog.cartoesSalvosAdapter.add(dialog.context.getString(R.string.dadoscartaodialog_adicionar_cartao_item_spinner))
                        if (novoCartaoDialog.salvarCartao)
                            dialog.salvarCartao()
                    }
                } else {
                    // A cancel with no stored Cartao at all also closes the parent dialog.
                    if (Cartao.list().size == 0)
                        dialog.dismiss()
                }
            }
        } else {
            // A null item is stored as an empty string.
            dialog.salvarCartaoClienteDataClass.numeroCartao = dialog.cartoesSalvosAdapter.getItem(position) ?: ""

            val cartao = Cartao.get("numero = ?", dialog.cartoesSalvosAdapter.getItem(position))

            dialog.salvarCartaoClienteDataClass.anoVencimento = cartao.getAnoVenc()
            dialog.salvarCartaoClienteDataClass.mesVencimento = cartao.getMesVenc()
        }
    }
}
