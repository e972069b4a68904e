package sb.enums

/****
 * Enum que contêm informações do ClickActions da aplicação
 */
enum class ClickAction(val clickAction: String) {
    /**
     * Values mix upper and lower case, and Kotlin string equality is case-sensitive, so they must
     * match exactly.
     */
    OPORTUNIDADES("OPORTUNIDADESGRUPO"),
    CATALOGO("CATALOGOVC"),
    PRAVOCE("pravoceVC"),
    CARRINHO("CarrinhoId"),
    FINALIZAR("geralVC");
}
