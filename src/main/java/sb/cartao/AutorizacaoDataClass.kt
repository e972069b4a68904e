/*
 * Collects the fields of a credit-card authorization and renders them as a transaction-request XML
 * string. Callers construct it with merchant credentials, assign the mutable fields, then read
 * asXMLString, which rebuilds the text on every read from the current field values.
 */
package sb.cartao

import sb.interfaces.MaxiPagoRequestObject

/**
 * Only merchantId and merchantKey are constructor properties, so the generated equals, hashCode,
 * copy and toString ignore every field set in the body.
 */
data class AutorizacaoDataClass(val merchantId: String, val merchantKey: String): MaxiPagoRequestObject {
    var processador = 0
    var numOrcamento = ""
    var checarFraude = ""
    var numCartao = ""
    var mesVencimento = ""
    var anoVencimento = ""
    var cvv = ""
    var moeda = ""
    /**
     * The amount fields are written through Double.toString, so 10.0 becomes "10.0" and 10000000.0
     * becomes "1.0E7".
     */
    var totalPedido = 0.0
    var frete = 0.0
    var taxaIata = 0.0
    /**
     * Typed Any, so either an Int or a String can be assigned; its toString goes into
     * numberOfInstallments.
     */
    var parcelas : Any = 1
    var tipoParcelamento = ""
    var versao = ""
    override val asXMLString: String get() {
        // Spaces are removed from the card number only, so "4111 1111" is sent as "41111111";
        // every other field is inserted unchanged.
        return "<transaction-request>\n" +
                "<version>"+versao+"</version>\n" +
                "<verification>\n" +
                "<merchantId>"+merchantId+"</merchantId>\n" +
                "<merchantKey>"+merchantKey+"</merchantKey>\n" +
                "</verification>\n" +
                "<order>\n" +
                "<auth>\n" +
                "<processorID>$processador</processorID>\n" +
                "<fraudCheck>$checarFraude</fraudCheck>\n" +
                "<referenceNum>"+numOrcamento+"</referenceNum>" +
                "<transactionDetail>\n" +
                "<payType>\n" +
                "<creditCard>\n" +
                "<number>"+numCartao.replace(" ","")+"</number>\n" +
                "<expMonth>"+mesVencimento+"</expMonth>\n" +
                "<expYear>"+anoVencimento+"</expYear>\n" +
                "<cvvNumber>$cvv</cvvNumber>\n" +
                "</creditCard>\n" +
                "</payType>\n" +
                "</transactionDetail>\n" +
                "<payment>\n" +
                "<currencyCode>" + moeda +"</currencyCode>\n" +
                "<chargeTotal>"+totalPedido+"</chargeTotal>\n" +
                "<shippingTotal>"+frete+"</shippingTotal>\n" +
                "<iataFee>"+taxaIata+"</iataFee>\n" +
                "<creditInstallment>\n" +
                "<numberOfInstallments>"+parcelas+"</numberOfInstallments>\n" +
                "<chargeInterest>$tipoParcelamento</chargeInterest>\n" +
                "</creditInstallment>\n" +
                "</payment>\n" +
                "</auth>\n" +
                "</order>\n" +
                "</transaction-request>\n"
    }

}
