package sb.cartao

import kotlin.jvm.internal.Ref
import sb.utils.MaxiPagoNetworkRequester

// Request de rede: envia a chamada e guarda a resposta.
/**
 * Unlike the untokenized variant, exceptions from the request propagate to the caller.
 */
fun finalizarTokenizadoRequest(
    response: Ref.ObjectRef<Any?>,
    requester: MaxiPagoNetworkRequester
) {
    // No exception is caught here, so any failure from the request reaches the caller.
    response.element = requester.request()
}
