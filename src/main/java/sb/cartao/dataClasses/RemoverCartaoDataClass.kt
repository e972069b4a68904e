/*
 * Builds the XML body of a MaxiPago delete-card-onfile request. The constructor fixes the merchant
 * credentials, the caller then sets codigoCliente and token, and finally reads asXMLString.
 */
package sb.cartao.dataClasses

import sb.interfaces.MaxiPagoRequestObject

class RemoverCartaoDataClass(private val merchantId: String, private val merchantKey: String):
    MaxiPagoRequestObject {
    var codigoCliente: String = ""
    var token: String = ""
    /**
     * Rebuilt on every read, so it reflects the current codigoCliente and token. Unset fields
     * produce empty customerId and token elements.
     */
    override val asXMLString: String get() {
        return "<api-request>" +
                "<verification>" +
                "<merchantId>$merchantId</merchantId>" +
                "<merchantKey>$merchantKey</merchantKey>" +
                "</verification>" +
                "<command>delete-card-onfile</command>" +
                "<request>" +
                "<customerId>$codigoCliente</customerId>" +
                "<token>$token</token>" +
                "</request>" +
                "</api-request>"
    }
}
