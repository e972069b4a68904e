/*
 * Finishes a card payment sent without a saved token. It reads the shared response holder and
 * takes the response code, processor reference and order ID from the first element's
 * "transaction-response" object. It then shows the outcome in a dialog on the UI thread. Only an
 * approved code, once OK is pressed, writes the rounded total into the cart and DadosPagamento and
 * passes the order ID to onSuccess. Any failure to read the response reports the error and offers
 * to run finalizarSemToken again with the same arguments.
 */
package sb.cartao

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import sb.R
import sb.business.pedido.support.Financier
import sb.enums.MaxiPagoTransactionStatusResponse
import sb.interfaces.MaxipagoTransactionCallBack
import sb.model.Cliente
import sb.utils.ReportError

// Handler: parse da resposta + UI post-callback.
class FinalizarSemTokenHandler(
    private val utils: CartaoUtils,
    private val response: Ref.ObjectRef<Any?>,
    private val totalPedido: Double,
    private val maxipagoTranzaction: MaxipagoTransactionCallBack,
    private val salvarCartaoClienteDataClass: sb.cartao.SalvarCartaoClienteDataClass,
    private val cliente: Cliente
) : (Throwable?) -> Unit {

    /**
     * The Throwable argument is not read; success or failure is judged only from what
     * response.element holds.
     */
    override fun invoke(it: Throwable?) {
        try {
            // A null or non-array response throws here, so it goes to the catch block and the
            // retry dialog instead of failing at a later cast.
            Log.d("resposta", (response.element as? JSONArray ?: throw JSONException("no response")).toString())
            val respondeCode = (response.element as JSONArray).getJSONObject(0)
                .getJSONObject("transaction-response").getInt("responseCode")
            // A processor reference that is empty or not a plain decimal integer, as on a declined
            // sale, is stored as 0. It is stored globally before the dialog is shown, so it is set
            // even when the transaction is not approved.
            DadosPagamento.nsu = (
                (response.element as JSONArray).getJSONObject(0)
                    .getJSONObject("transaction-response").getString("processorReferenceNumber")
            ).toIntOrNull() ?: 0
            // The order ID, not the processor reference, is what onSuccess receives as the
            // authorization code.
            val codigoAutorizacao = (response.element as JSONArray).getJSONObject(0)
                .getJSONObject("transaction-response").getString("orderID")
            // runOnUiThread posts this block so the dialog is built on the main thread, whichever
            // thread invokes the handler.
            utils.activity.runOnUiThread {
                utils.progressDialog.close()
                val builder = AlertDialog.Builder(utils.activity)
                    .setMessage(utils.getMaxiPagoCompletionMessage(respondeCode))
                    .setNeutralButton(
                        utils.activity.getString(R.string.ok)
                    ) { _, _ ->
                        if (respondeCode == MaxiPagoTransactionStatusResponse.APPROVED.statusCode) {
                            // Reached only after OK is pressed, since the dialog cannot be
                            // cancelled; a code other than approved just closes the dialog with no
                            // callback and no change to the cart.
                            utils.carrinhoCompras.pedido.preco_total_pedido_Web =
                                Financier.round2d(totalPedido)
                            DadosPagamento.valorTotalPedido =
                                Financier.round2d(totalPedido).toString()
                            maxipagoTranzaction.onSuccess(codigoAutorizacao)
                        }
                    }
                    .setCancelable(false)
                builder.create().show()
            }
        } catch (e: Exception) {
            utils.activity.runOnUiThread {
                utils.progressDialog.close()
                val registerError = Bundle()
                registerError.putString("class", "CartaoUtils")
                registerError.putString("method", "finalizarSemToken")
                registerError.putString("messege", e.message)
                ReportError().send(utils.activity, registerError)
                val builder = AlertDialog.Builder(utils.activity)
                    .setMessage(R.string.alert_connectionfail)
                    .setTitle(R.string.alert_connectionfail_title)
                    .setPositiveButton(
                        R.string.confirm_yes
                    ) { _, _ ->
                        utils.progressDialog.create()
                        // Retries with the same card data, client and total; the progress dialog
                        // is created again first, and the No button closes it instead.
                        utils.finalizarSemToken(
                            salvarCartaoClienteDataClass, cliente,
                            totalPedido, maxipagoTranzaction
                        )
                    }
                    .setNegativeButton(
                        R.string.confirm_no
                    ) { _, _ -> utils.progressDialog.close() }
                builder.create().show()
            }
            // This runs on the invoking thread, so the trace can print before the posted dialog
            // appears.
            e.printStackTrace()
        }
    }
}
