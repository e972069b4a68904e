/*
 * Runs as a completion callback for a card save. On the UI thread it closes the progress dialog,
 * then either offers a retry for a throwable or logs the analytics event "add_payment_info" and
 * calls onComplete.
 */
package sb.cartao

import android.util.Log

import androidx.appcompat.app.AlertDialog

import kotlin.jvm.internal.Ref

import org.json.JSONArray

import sb.R
import sb.model.Cliente
import sb.view.menu.MainActivityMenu

class SalvarCartaoMaxipagoHandler(
	val utils: CartaoUtils,
	val salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass,
	val user: Cliente,
	val onComplete: () -> Unit,
	val response: Ref.ObjectRef<*>
) : (Throwable?) -> Unit {
	override fun invoke(throwable: Throwable?) {
		utils.activity.runOnUiThread {
			utils.progressDialog.close()
			if (throwable !== null)
				AlertDialog.Builder(utils.activity)
					.setMessage(R.string.alert_connectionfail)
					.setTitle(R.string.alert_connectionfail_title)
					.setPositiveButton(R.string.confirm_yes) { dialog, which ->
						utils.progressDialog.create();
						// The retry passes onComplete on, so it runs after a retried save.
						utils.salvarCartaoMaxipago(salvarCartaoClienteDataClass, user, onComplete)
					}
					.setNegativeButton(R.string.confirm_no) { dialogInterface, i ->
						utils.progressDialog.close()
						// Declining the retry still calls onComplete, so the caller's flow goes on
						// after a failed save.
						onComplete()
					}
					.create()
					.apply { show() }
			else {
				(utils.activity as MainActivityMenu).analyticsLogEvent("add_payment_info", null)
				onComplete()
			}
		}

		// Runs outside the UI block whether or not a throwable arrived, and expects
		// response.element to hold a JSONArray.
		Log.d("salvamento_de_cartao", (response.element as JSONArray).toString())
	}
}
