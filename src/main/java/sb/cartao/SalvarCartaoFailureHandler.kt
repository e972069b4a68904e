/*
 * Failure callback for saving a card: it closes the progress dialog on the UI thread, then logs
 * the shared response holder's element as a JSONArray.
 */
package sb.cartao

import android.util.Log

import org.json.JSONArray

import kotlin.jvm.internal.Ref

import sb.core.util.JSLProgressDialog

class SalvarCartaoFailureHandler
internal constructor(private val dialog: DadosCartaoDialog, private val progressDialog: JSLProgressDialog, private val response: Ref.ObjectRef<*>) : (Throwable?) -> Unit {

    // The Throwable is ignored; only the response holder is logged.
    override fun invoke(ignore: Throwable?) {
        dialog.activity.runOnUiThread {
            progressDialog.close()
        }
        Log.d("salvamento_de_cartao", (response.element as JSONArray).toString())
    }
}
