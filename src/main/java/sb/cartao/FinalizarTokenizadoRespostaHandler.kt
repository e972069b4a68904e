/*
 * Handles the outcome of a tokenized card authorization. It reads responseCode, the processor
 * reference and the orderID from the first transaction-response in the shared array and shows the
 * completion message on the UI thread. The Throwable parameter is never read. On approval the
 * order is flagged, the rounded total is stored and the dialog is dismissed. Any read failure is
 * reported, the api-error message is logged and a retry is offered.
 */
package sb.cartao

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import sb.R
import sb.core.util.JSLProgressDialog
import sb.enums.MaxiPagoTransactionStatusResponse
import sb.utils.ReportError

/**
 * Same response handling as FinalizarRespostaHandler, but for tokenized payment, and it logs the request XML
 * first.
 */
internal class FinalizarTokenizadoRespostaHandler(
    private val dialog: DadosCartaoDialog,
    private val autorizacaoTokenizadaDataClass: AutorizacaoTokenizadaDataClass,
    private val response: Ref.ObjectRef<Any?>,
    private val progressDialog: JSLProgressDialog
) : (Throwable?) -> Unit {

    override fun invoke(p1: Throwable?) {
        // The request XML is logged before any parsing, so it appears even when the response
        // cannot be read.
        Log.d("request", autorizacaoTokenizadaDataClass.asXMLString)
        // Runs outside the try; logs the raw response whatever its type.
        Log.d("response", response.element.toString())
        try {
            // A null element or one that is not a JSONArray fails this cast and goes to the catch,
            // where the api-error lookup runs instead.
            val respondeCode = (response.element as JSONArray).getJSONObject(0)
                .getJSONObject("transaction-response").getInt("responseCode")
            // An empty or non-numeric processorReferenceNumber, as on a declined sale, is stored
            // as 0.
            DadosPagamento.nsu = (response.element as JSONArray).getJSONObject(0)
                .getJSONObject("transaction-response").getString("processorReferenceNumber").toIntOrNull() ?: 0
            // This is set after nsu, so a missing orderID leaves nsu updated while the retry alert
            // is shown.
            dialog.codigoAutorizacao =
                (response.element as JSONArray).getJSONObject(0).getJSONObject("transaction-response")
                    .getString("orderID")
            dialog.activity.runOnUiThread {
                progressDialog.close()
                // The alert cannot be cancelled; only an APPROVED code changes state when OK is
                // pressed, and any other code leaves the dialog open.
                AlertDialog.Builder(dialog.context)
                    .setMessage(dialog.getMaxiPagoCompletionMessage(respondeCode))
                    .setNeutralButton(dialog.activity.getString(R.string.ok)) { _, _ ->
                        if (respondeCode == MaxiPagoTransactionStatusResponse.APPROVED.statusCode) {
                            dialog.processOrder = true
                            DadosPagamento.valorTotalPedido =
                                dialog.round2d(dialog.totalPedido).toString()
                            dialog.dismiss()
                        }
                    }.setCancelable(false)
                    .create().show()
            }
        } catch (e: Exception) {
            val bundle = Bundle()
            bundle.putString(
                "class",
                "DadosCartaoDialog"
            )
            bundle.putString(
                "method",
                "finalizarTokenizado"
            )
            bundle.putString("messege", e.message)
            ReportError().send(dialog.activity, bundle)
            // Reads an api-error entry; if that is also missing, the logged message is null and
            // the retry alert is still shown.
            val msgError =
                (response.element as? JSONArray)?.optJSONObject(0)?.optJSONObject("api-error")
                    ?.opt("errorMsg")
            Log.e("--- response error", msgError.toString())
            dialog.activity.runOnUiThread {
                progressDialog.close()
                // Unlike the non-tokenized handler, Yes calls finalizarTokenizado without
                // re-creating the progress dialog, and No only dismisses the alert.
                AlertDialog.Builder(dialog.context)
                    .setMessage(R.string.alert_connectionfail)
                    .setTitle(R.string.alert_connectionfail_title)
                    .setPositiveButton(R.string.confirm_yes) { _, _ ->
                        dialog.finalizarTokenizado()
                    }
                    .setNegativeButton(R.string.confirm_no, null)
                    .create().show()
            }
        }
    }
}
