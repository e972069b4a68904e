package sb.cartao

import sb.interfaces.MaxiPagoRequestObject

/**
 * Builds the add-consumer request that registers the client at MaxiPago; the reply carries the
 * customerId later used for the client's cards. Fields set from Java may be null and are then sent
 * as empty elements.
 */
data class CadastroClienteDataClass(private val merchantId: String, private val merchantKey: String) : MaxiPagoRequestObject {
    var codigoCliente: String? = ""
    var nomeCliente: String? = ""
    var sobrenomeCliente: String? = ""
    var endereco1: String? = ""
    var endereco2: String? = ""
    var cidade: String? = ""
    var estado: String? = ""
    var cep: String? = ""
    var email: String? = ""

    // Escapes XML special characters so field values cannot alter the request structure
    private fun xml(valor: String?): String {
        // The & must be replaced first. Done later, it would re-escape the & of every entity, e.g.
        // "<" would become "&amp;lt;".
        return (valor ?: "")
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;")
    }

    /**
     * Rebuilt on every read, so it holds the field values as they are at that moment, in a fixed
     * element order. The merchant credentials are escaped the same way as the client fields.
     */
    override val asXMLString: String get() {
        return "<api-request>" +
                "<verification>" +
                "<merchantId>${xml(merchantId)}</merchantId>" +
                "<merchantKey>${xml(merchantKey)}</merchantKey>" +
                "</verification>" +
                "<command>add-consumer</command>" +
                "<request>" +
                "<customerIdExt>${xml(codigoCliente)}</customerIdExt>" +
                "<firstName>${xml(nomeCliente)}</firstName>" +
                "<lastName>${xml(sobrenomeCliente)}</lastName>" +
                "<address1>${xml(endereco1)}</address1>" +
                "<address2>${xml(endereco2)}</address2>" +
                "<city>${xml(cidade)}</city>" +
                "<state>${xml(estado)}</state>" +
                "<zip>${xml(cep)}</zip>" +
                "<email>${xml(email)}</email>" +
                "</request>" +
                "</api-request>"
    }
}
