/*
 * Finishes a payment made with a tokenized card, following the same steps as the untokenized
 * handler. It logs the request XML and the raw response, then reads the response code, processor
 * reference and order ID from the first element's "transaction-response". The outcome is shown on
 * the UI thread. An approved code, after OK is pressed, stores the rounded total in the cart and
 * DadosPagamento and passes the order ID to onSuccess. Any failure to read the response logs the
 * API error message, reports the error and offers to call finalizarTokenizado again.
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
class FinalizarTokenizadoHandler(
    private val utils: CartaoUtils,
    private val autorizacaoTokenizadaDataClass: AutorizacaoTokenizadaDataClass,
    private val response: Ref.ObjectRef<Any?>,
    private val totalPedido: Double,
    private val maxipagoTranzaction: MaxipagoTransactionCallBack,
    private val salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass,
    private val cliente: Cliente
) : (Throwable?) -> Unit {

    /**
     * The outcome is decided from response.element, not from the Throwable argument; a null or
     * non-array element makes the cast below throw and routes to the catch block.
     */
    override fun invoke(it: Throwable?) {
        // These log lines run outside the try block. The response is logged as-is, without
        // assuming it is a JSONArray.
        Log.d("request", autorizacaoTokenizadaDataClass.asXMLString)
        Log.d("response", response.element.toString())
        try {
            // If the first object has no "transaction-response", such as one carrying only
            // "api-error", getJSONObject throws and the catch block handles it.
            val respondeCode =
                (response.element as JSONArray).getJSONObject(0)
                    .getJSONObject("transaction-response").getInt("responseCode")
            // A processor reference that is empty or not a decimal integer, as on a declined sale,
            // is stored as 0. It is stored globally before approval is known.
            DadosPagamento.nsu = (
                (response.element as JSONArray).getJSONObject(0)
                    .getJSONObject("transaction-response").getString("processorReferenceNumber")
            ).toIntOrNull() ?: 0
            val codigoAutorizacao = (response.element as JSONArray).getJSONObject(0)
                .getJSONObject("transaction-response").getString("orderID")
            // The dialog is posted to the main thread and cannot be cancelled, so OK is the only
            // way to close it.
            utils.activity.runOnUiThread {
                utils.progressDialog.close()
                val builder = AlertDialog.Builder(utils.activity)
                    .setMessage(utils.getMaxiPagoCompletionMessage(respondeCode))
                    .setNeutralButton(
                        utils.activity.getString(R.string.ok)
                    ) { _, _ ->
                        if (respondeCode == MaxiPagoTransactionStatusResponse.APPROVED.statusCode) {
                            // Reached only for the approved code; any other code closes the dialog
                            // without touching the cart or calling the callback.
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
            // The error message is read from "api-error" in the first object. If that key is
            // missing, the message is logged as "null".
            val api_error =
                (response.element as? JSONArray)?.optJSONObject(0)?.optJSONObject("api-error")?.opt("errorMsg")
                    .toString()
            Log.e("--- response error", api_error)
            // Unlike the untokenized handler, the retry button calls finalizarTokenizado without
            // creating the progress dialog again. No only dismisses the alert, because the
            // progress dialog was already closed just above.
            utils.activity.runOnUiThread {
                utils.progressDialog.close()
                val registerError = Bundle()
                registerError.putString("class", "CartaoUtils")
                registerError.putString("method", "finalizarTokenizado")
                registerError.putString("messege", e.message)
                ReportError().send(utils.activity, registerError)
                val builder = AlertDialog.Builder(utils.activity)
                    .setMessage(R.string.alert_connectionfail)
                    .setTitle(R.string.alert_connectionfail_title)
                    .setPositiveButton(
                        R.string.confirm_yes
                    ) { _, _ ->
                        utils.finalizarTokenizado(
                            salvarCartaoClienteDataClass, cliente, totalPedido,
                            maxipagoTranzaction
                        )
                    }
                    .setNegativeButton(R.string.confirm_no, null)
                builder.create().show()
            }
        }
    }
}
