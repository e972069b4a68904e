package sb.enums

/***
 * Enum que têm os códigos para os processadores de cartão
 */
enum class CardProcessors(val processorId: Int){
    /**
     * Ids are not contiguous (7 is skipped), so look processors up by processorId, not ordinal.
     */
    TESTE(1), REDE(2), GETNET(3), CIELO(4), EDOTNET(5), ELAVON(6), CHASEPAYMENTTECH(8), STONE(9)
}
