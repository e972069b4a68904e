/*
 * Stores the request's result in the shared reference; a JSONException is only printed and leaves
 * element unchanged.
 */
package sb.cartao

import kotlin.jvm.internal.Ref
import org.json.JSONException
import sb.utils.MaxiPagoNetworkRequester

fun finalizarRequest(response: Ref.ObjectRef<Any?>, requester: MaxiPagoNetworkRequester) =
    try {
        response.element = requester.request()
    }catch (e: JSONException){
        e.printStackTrace()
    }
