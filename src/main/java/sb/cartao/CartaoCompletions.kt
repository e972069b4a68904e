/*
 * Factory functions that turn each card-screen handler class into a plain function type, so
 * callers get (Throwable?) -> Unit completions or Android listeners without naming the handler
 * classes. Functions that take a JSONArray wrap it in a new Ref.ObjectRef whose element is that
 * same array. The handler therefore sees later changes to the array's contents, but not a later
 * reassignment of the caller's variable. The overloads that take a DadosCartaoDialog receive the
 * caller's Ref.ObjectRef itself, so a value stored in its element after the call is still what the
 * handler reads.
 */
package sb.cartao

import android.view.View
import android.widget.AdapterView
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import sb.core.util.JSLProgressDialog
import sb.interfaces.MaxipagoTransactionCallBack
import sb.model.Cartao
import sb.model.Cliente

// Builds the completion handlers and listeners of the card screens from the values at the call
// site. A reply passed as a JSONArray is read when the job completes, so the holder gets its final
// value.

fun salvarCartaoMaxipagoCompletion(utils: CartaoUtils, salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass, user: Cliente,
                                   onComplete: () -> Unit, response: JSONArray): (Throwable?) -> Unit =
        SalvarCartaoMaxipagoHandler(utils, salvarCartaoClienteDataClass, user, onComplete, Ref.ObjectRef<Any?>().apply { element = response })

fun removerCartaoMaxiPagoCompletion(utils: CartaoUtils, cartao: Cartao, cliente: Cliente): (Throwable?) -> Unit =
        RemoverCartaoMaxiPagoHandler(utils, cartao, cliente)

fun finalizarSemTokenCompletion(utils: CartaoUtils, response: JSONArray, totalPedido: Double, maxipagoTranzaction: MaxipagoTransactionCallBack,
                                salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass, cliente: Cliente): (Throwable?) -> Unit =
        FinalizarSemTokenHandler(utils, Ref.ObjectRef<Any?>().apply { element = response }, totalPedido, maxipagoTranzaction, salvarCartaoClienteDataClass, cliente)

/**
 * Overloaded by the dialog-based variant below; Kotlin picks between them by the first parameter's
 * type, CartaoUtils here.
 */
fun finalizarTokenizadoCompletion(utils: CartaoUtils, autorizacaoTokenizadaDataClass: AutorizacaoTokenizadaDataClass, response: JSONArray, totalPedido: Double,
                                  maxipagoTranzaction: MaxipagoTransactionCallBack, salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass,
                                  cliente: Cliente): (Throwable?) -> Unit =
        FinalizarTokenizadoHandler(utils, autorizacaoTokenizadaDataClass, Ref.ObjectRef<Any?>().apply { element = response }, totalPedido,
                maxipagoTranzaction, salvarCartaoClienteDataClass, cliente)

/**
 * Passes the caller's holder through unchanged, so the handler reads whatever the element holds
 * when it runs.
 */
fun finalizarTokenizadoCompletion(dialog: DadosCartaoDialog, autorizacaoTokenizadaDataClass: AutorizacaoTokenizadaDataClass,
                                  response: Ref.ObjectRef<Any?>, progressDialog: JSLProgressDialog): (Throwable?) -> Unit =
        FinalizarTokenizadoRespostaHandler(dialog, autorizacaoTokenizadaDataClass, response, progressDialog)

fun finalizarCompletion(dialog: DadosCartaoDialog, response: Ref.ObjectRef<Any?>, progressDialog: JSLProgressDialog): (Throwable?) -> Unit =
        FinalizarRespostaHandler(dialog, response, progressDialog)

/**
 * Ref.ObjectRef<*> accepts a holder of any element type, unlike the Ref.ObjectRef<Any?> of the two
 * functions above.
 */
fun salvarCartaoCompletion(dialog: DadosCartaoDialog, progressDialog: JSLProgressDialog, response: Ref.ObjectRef<*>): (Throwable?) -> Unit =
        SalvarCartaoFailureHandler(dialog, progressDialog, response)

fun parcelasCompletion(dialog: DadosCartaoDialog): (Throwable?) -> Unit = ParcelasCarregadasHandler(dialog)

/**
 * Listener factories return Android listener types rather than completions; both are built from
 * the dialog alone.
 */
fun cvvTooltipClickListener(dialog: DadosCartaoDialog): View.OnClickListener = CvvTooltipListener(dialog)

fun savedCardsSelectedListener(dialog: DadosCartaoDialog): AdapterView.OnItemSelectedListener = DadosCartaoItemSelectedListener(dialog)
