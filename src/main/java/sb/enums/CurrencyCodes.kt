package sb.enums

/**
 * Códigos ISO de representação de moedas
 */
enum class CurrencyCodes(val currencyCode: String) {
    /**
     * Each constant name equals its three-letter ISO 4217 code, so name and currencyCode are
     * interchangeable.
     */
    USD("USD"),
    BRL("BRL"),
    ARS("ARS"),
    CAD("CAD"),
    EUR("EUR"),
    VEF("VEF")
}
