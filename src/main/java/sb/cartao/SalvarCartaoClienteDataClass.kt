/*
 * Builds the XML body of an add-card-onfile request. The merchant credentials come from the
 * constructor, while the card and billing data are mutable properties filled in beforehand. Every
 * value passes through xml() as it is inserted into the request.
 */
package sb.cartao

import sb.interfaces.MaxiPagoRequestObject

/**
 * As a data class, its equals, hashCode and toString use only merchandId and merchantKey, so two
 * instances with different card fields compare equal.
 */
data class SalvarCartaoClienteDataClass(private val merchandId: String, private val merchantKey: String) : MaxiPagoRequestObject {
    var codigoCliente: String = ""
    var numeroCartao: String = ""
    var mesVencimento: String = ""
    var anoVencimento: String = ""
    var cvv: String = ""
    var nomePortadorCartao: String = ""
    var enderecoCobranca1: String = ""
    var enderecoCobranca2: String = ""
    var cidadeCobranca: String = ""
    var estadoCobranca: String = ""
    var cepCobranca: String = ""
    var paisCobranca: String = ""
    var telefoneCobranca: String = ""
    var emailCobranca: String = ""

    // Escapes XML special characters so field values cannot alter the request structure
    private fun xml(valor: String): String {
        // The ampersand must be replaced first. Otherwise the "&" inside entities produced by
        // later replacements would be escaped again, turning "<" into "&amp;lt;".
        return valor
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;")
    }

    /**
     * The string is rebuilt on every read, so it reflects the current field values. A field still
     * at its empty default yields an empty element such as <billingAddress2></billingAddress2>. A
     * name "A & B" becomes <billingName>A &amp; B</billingName>.
     */
    override val asXMLString: String get() {
        return "<api-request>" +
                "<verification>" +
                "<merchantId>${xml(merchandId)}</merchantId>" +
                "<merchantKey>${xml(merchantKey)}</merchantKey>" +
                "</verification>" +
                "<command>add-card-onfile</command>" +
                "<request>" +
                "<customerId>${xml(codigoCliente)}</customerId>" +
                "<creditCardNumber>${xml(numeroCartao)}</creditCardNumber>" +
                "<expirationMonth>${xml(mesVencimento)}</expirationMonth>" +
                "<expirationYear>${xml(anoVencimento)}</expirationYear>" +
                "<billingName>${xml(nomePortadorCartao)}</billingName>" +
                "<billingAddress1>${xml(enderecoCobranca1)}</billingAddress1>" +
                "<billingAddress2>${xml(enderecoCobranca2)}</billingAddress2>" +
                "<billingCity>${xml(cidadeCobranca)}</billingCity>" +
                "<billingState>${xml(estadoCobranca)}</billingState>" +
                "<billingZip>${xml(cepCobranca)}</billingZip>" +
                "<billingCountry>${xml(paisCobranca)}</billingCountry>" +
                "<billingPhone>${xml(telefoneCobranca)}</billingPhone>" +
                "<billingEmail>${xml(emailCobranca)}</billingEmail>" +
                "</request>" +
                "</api-request>"

    }
}
