/*
 * Handles the outcome of a card payment request by reading the first transaction-response from the
 * shared JSON array, storing its processor reference and order ID, and showing the completion
 * message on the UI thread. The Throwable argument is never read, so success or failure is judged
 * only from the shared response element. Only an approved response code flags the order for
 * processing, stores the rounded total and dismisses the card dialog. Any exception while reading
 * is reported and a retry is offered that runs finalizar again.
 */
package sb.cartao

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import sb.R
import sb.core.util.JSLProgressDialog
import sb.enums.MaxiPagoTransactionStatusResponse
import sb.utils.ReportError

internal class FinalizarRespostaHandler(
    private val dialog: DadosCartaoDialog,
    private val response: Ref.ObjectRef<Any?>,
    private val progressDialog: JSLProgressDialog
) : (Throwable?) -> Unit {

    override fun invoke(p1: Throwable?) {
        try {
            // A null element or a non-array value throws here and goes to the retry below.
            Log.d("resposta", (response.element as JSONArray).toString())

            // A missing transaction-response or responseCode, or a responseCode that is not an
            // int, throws here before nsu or the order ID is written.
            val respondeCode = (response.element as JSONArray).getJSONObject(0)
                .getJSONObject("transaction-response").getInt("responseCode")
            // processorReferenceNumber arrives as a string; an empty or non-numeric one, as on a
            // declined sale, is stored as 0.
            DadosPagamento.nsu = (response.element as JSONArray).getJSONObject(0)
                .getJSONObject("transaction-response").getString("processorReferenceNumber").toIntOrNull() ?: 0
            // This runs after nsu is set, so a missing orderID sends control to the catch with nsu
            // already updated.
            dialog.codigoAutorizacao =
                (response.element as JSONArray).getJSONObject(0).getJSONObject("transaction-response")
                    .getString("orderID")
            dialog.activity.runOnUiThread {
                progressDialog.close()
                // The alert cannot be cancelled, so OK must be pressed; any code other than
                // APPROVED only closes it and leaves the card dialog open for another attempt.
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
                "finalizar"
            )
            bundle.putString("messege", e.message)
            // The report is sent before the alert is posted, from the thread that invoked this
            // handler.
            ReportError().send(dialog.activity, bundle)
            dialog.activity.runOnUiThread {
                progressDialog.close()
                AlertDialog.Builder(dialog.context)
                    .setMessage(R.string.alert_connectionfail)
                    .setTitle(R.string.alert_connectionfail_title)
                    .setPositiveButton(R.string.confirm_yes) { _, _ ->
                        progressDialog.create()
                        // Yes re-creates the progress dialog before calling finalizar again; No
                        // only closes the progress dialog.
                        dialog.finalizar()
                    }
                    .setNegativeButton(R.string.confirm_no) { _, _ ->
                        progressDialog.close()
                    }
                    .create().show()
            }
            e.printStackTrace()
        }
    }
}
