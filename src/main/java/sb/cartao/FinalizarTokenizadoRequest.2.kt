package sb.cartao

import kotlin.jvm.internal.Ref
import sb.utils.MaxiPagoNetworkRequester

/**
 * Unlike the untokenized variant, exceptions from the request propagate to the caller.
 */
fun finalizarTokenizadoRequest(
    response: Ref.ObjectRef<Any?>,
    requester: MaxiPagoNetworkRequester
) {
    response.element = requester.request()
}
