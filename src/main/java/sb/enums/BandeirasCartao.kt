/*
 * Lists card brands, each paired with its brand name text in bandeira.
 */
package sb.enums

enum class BandeirasCartao(val bandeira: String) {
    MASTERCARD("MASTERCARD"), VISA("VISA"), HIPERCARD("HIPERCARD"), ELO("ELO"),
    MAESTRO("MAESTRO"), ELECTRON("VISA ELECTRON"), AMERICAN("AMERICAN EXPRESS"),
    DD("DINERS CLUB"), DISCOVER("DISCOVER"), JCB("JCB"), NENHUM("")
}
