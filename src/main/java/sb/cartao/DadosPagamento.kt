/*
 * Holds the payment choices in one process-wide mutable singleton; every field starts empty or
 * zero except tipoFrete, which starts as "Coletar".
 */
package sb.cartao

object DadosPagamento {
    var codigoFormaPagamento: String = ""
    var codigoCondicaoPagamento: String = ""
    var numeroParcelas: Int = 0
    var codigoParcelas: Int = 0
    var dataEntrega: String = ""
    var descricaoParcela: String = ""
    var cartao: String = ""
    var nsu: Int = 0
    var tipoFrete: String = "Coletar"
    var bandeiraCartao: String = ""
    var percentual: String = ""
    /**
     * Read-only alias that always returns numeroParcelas.
     */
    val quantidadeParcelas: Int get() = numeroParcelas

    var valorTotalPedido: String = ""
}
