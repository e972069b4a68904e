package sb.cartao

import kotlin.jvm.internal.Ref
import org.json.JSONException
import sb.utils.MaxiPagoNetworkRequester

// Executa a requisição e guarda a resposta; falhas de JSON são apenas registradas.
fun requestFinalizarSemToken(
    response: Ref.ObjectRef<Any?>,
    requester: MaxiPagoNetworkRequester
) {
    // Only a JSONException is caught, and it leaves the response element as it was, so the handler
    // decides what that means.
    try { response.element = requester.request() }
    catch (e: JSONException) {
        e.printStackTrace()
    }
}
