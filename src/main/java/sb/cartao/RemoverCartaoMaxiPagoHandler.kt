/*
 * Finishes a card removal. On the UI thread it closes the progress dialog and, only when the
 * completion carries a Throwable, shows a retry alert; a null Throwable ends with nothing further
 * shown. Yes creates the progress dialog again and calls removerCartaoMaxiPago with the same card
 * and client, while No closes the progress dialog.
 */
package sb.cartao

import androidx.appcompat.app.AlertDialog
import sb.R
import sb.model.Cartao
import sb.model.Cliente

// Ao concluir: fecha o progresso e, em caso de erro, oferece nova tentativa.
class RemoverCartaoMaxiPagoHandler(
    private val utils: CartaoUtils,
    private val cartao: Cartao,
    private val cliente: Cliente
) : (Throwable?) -> Unit {

    override fun invoke(it: Throwable?) {
        utils.activity.runOnUiThread {
            utils.progressDialog.close()
            if (it != null) {
                val builder = AlertDialog.Builder(utils.activity)
                    .setMessage(R.string.alert_connectionfail)
                    .setTitle(R.string.alert_connectionfail_title)
                    .setPositiveButton(
                        R.string.confirm_yes
                    ) { _, _ ->
                        utils.progressDialog.create()
                        utils.removerCartaoMaxiPago(cartao, cliente)
                    }
                    .setNegativeButton(
                        R.string.confirm_no
                    ) { _, _ -> utils.progressDialog.close() }
                builder.create().show()
            }
        }
    }
}
