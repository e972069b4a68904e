package sb.enums

/***
 * Enum que refere-se aos status de transação utilizados na aplicação
 *
 * Status usados para comparar com as respostas do MaxiPago
 */


enum class MaxiPagoTransactionStatusResponse(val statusCode: Int) {
    /**
     * Codes are sparse (0, 1, 2, 5, 1024, 2048), so compare responses against statusCode, never
     * against ordinal.
     */
    APPROVED(0), DENIED(1), DENIED_FRAUD_OR_DUPLICATED(2), ANALYSIS(5), PARAM_ERROR(1024), INTERNAL_ERROR(2048)
}
