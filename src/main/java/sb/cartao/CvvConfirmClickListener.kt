/*
 * Checks the CVV typed into a dialog, stores the value returned by Criptografia.encriptografar on
 * the shared SalvarCartaoClienteDataClass, then calls utils.finalizar and dismisses the dialog.
 * The salvarCVV flag, shared by reference with SalvarCvvCheckedListener, picks the path. When it
 * is set, the saved card's expiry and holder name are copied onto the data class, and
 * utils.salvarRemoverCartaoServidor runs in a coroutine behind the progress dialog. In that case
 * finalizar runs only after that job ends, back on the UI thread.
 */
package sb.cartao

import android.app.Dialog
import android.view.View

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONException

import sb.core.online.criptografia.Criptografia
import sb.interfaces.MaxipagoTransactionCallBack
import sb.model.Cartao
import sb.model.Cliente

class CvvConfirmClickListener(
	val utils: CartaoUtils,
	val cartaoCVV: TextInputEditText,
	val cartaoCvvInputLayout: TextInputLayout,
	val salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass,
	val salvarCVV: Ref.BooleanRef,
	val cliente: Cliente,
	val totalPedido: Double,
	val maxipagoTranzaction: MaxipagoTransactionCallBack,
	val dialog: Dialog
) : View.OnClickListener {
	override fun onClick(view: View) {


		// Any text shorter than three characters, empty included, shows the error and keeps the
		// dialog open; for example "12" fails, while "123" and "1234" pass, since no upper limit
		// is checked.
		if (cartaoCVV.text.toString().length == 0 || cartaoCVV.text.toString().length < 3) {
			cartaoCvvInputLayout.isErrorEnabled = true
			cartaoCvvInputLayout.error = "CVV inválido"
		} else {
			cartaoCvvInputLayout.isErrorEnabled = false
			val encryptedCvv = Criptografia.encriptografar(cartaoCVV.text.toString())
			salvarCartaoClienteDataClass.cvv = encryptedCvv
			if (salvarCVV.element) {
				// Finds the stored card by the number as returned by hideCardNum plus the client
				// code, and its fields fill in what the server save needs.
				val cartaoSalvo = Cartao.get(
					"numero = ? and chaveCliente = ?",
					utils.cardValidator.hideCardNum(salvarCartaoClienteDataClass.numeroCartao),
					cliente.codigo
				)
				salvarCartaoClienteDataClass.mesVencimento = cartaoSalvo.mesVenc
				salvarCartaoClienteDataClass.anoVencimento = cartaoSalvo.anoVenc
				salvarCartaoClienteDataClass.nomePortadorCartao = cartaoSalvo.nomePortador

				utils.progressDialog.create()
				val post = GlobalScope.launch {
					try {
						val token = cartaoSalvo.token
						val responseRetaguarda = utils.salvarRemoverCartaoServidor(
							false,
							token, cliente, salvarCartaoClienteDataClass)
						utils.atualizarListaCartao(responseRetaguarda)
					} catch (e: JSONException) {
						e.printStackTrace()
					}
				}
				// The completion handler fires once the job ends, even after an exception, so
				// finalizar and dismiss still run; runOnUiThread is needed because the handler may
				// run off the main thread.
				post.invokeOnCompletion {
					utils.activity.runOnUiThread() {
						utils.progressDialog.close()
						utils.finalizar(
							salvarCartaoClienteDataClass,
							cliente,
							totalPedido,
							maxipagoTranzaction
						)
						dialog.dismiss()
					}
				}
			} else {
				utils.finalizar(
					salvarCartaoClienteDataClass,
					cliente,
					totalPedido,
					maxipagoTranzaction
				)
				dialog.dismiss()
			}
		}

	}
}
