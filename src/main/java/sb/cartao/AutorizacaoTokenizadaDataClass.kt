/*
 * Builds the XML authorization request for a stored card, identified by customer code and token
 * instead of a card number. Callers assign the public fields and then read asXMLString, which
 * rebuilds the text on each read.
 */
package sb.cartao

import sb.interfaces.MaxiPagoRequestObject

class AutorizacaoTokenizadaDataClass(private val merchantId: String, private val merchantKey: String): MaxiPagoRequestObject {
    var processador = 0
    var numOrcamento = ""
    var codigoCliente = ""
    var cvv = ""
    var token = ""
    var moeda = ""
    var totalPedido = 0.0
    var frete = 0.0
    var total = 0.0
    /**
     * An empty default produces an empty numberOfInstallments element unless a value is assigned.
     */
    var parcelas : Any = ""
    var versao = ""
    /**
     * Private with no setter exposed, so every request built here has fraudCheck set to "Y".
     */
    private var verificarFraude = "Y"
    /**
     * The ipAddress and chargeInterest values are fixed literals in the template and cannot be
     * changed through any field.
     */
    override val asXMLString: String get() {
        return "<transaction-request>\n" +
                "<version>" + versao + "</version>\n" +
                "<verification>\n" +
                "<merchantId>$merchantId</merchantId>\n" +
                "<merchantKey>$merchantKey</merchantKey>\n" +
                "</verification>\n" +
                "<order>\n" +
                "<auth>\n" +
                "<processorID>"+processador+"</processorID>\n" +
                "<referenceNum>"+numOrcamento+"</referenceNum>\n" +
                "<ipAddress>0.0.0.0</ipAddress>\n" +
                "<fraudCheck>$verificarFraude</fraudCheck>\n" +
                "<transactionDetail>\n" +
                "<payType>\n" +
                "<onFile>\n" +
                "<customerId>"+codigoCliente+"</customerId>\n" +
                "<token>"+token+"</token>\n" +
                "<cvvNumber>$cvv</cvvNumber>\n" +
                "</onFile>\n" +
                "</payType>\n" +
                "</transactionDetail>\n" +
                "<payment>\n" +
                "<currencyCode>"+moeda+"</currencyCode>\n" +
                "<chargeTotal>"+totalPedido+"</chargeTotal>\n" +
                "<shippingTotal>"+frete+"</shippingTotal>\n" +
                "<creditInstallment>\n" +
                "<numberOfInstallments>"+parcelas+"</numberOfInstallments>\n" +
                "<chargeInterest>N</chargeInterest>\n" +
                "</creditInstallment>\n" +
                "</payment>\n" +
                "</auth>\n" +
                "</order>\n" +
                "</transaction-request>"
    }
}
