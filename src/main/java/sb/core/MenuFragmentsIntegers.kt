package sb.core

/****
 * Enum referente aos fragments que podem ser exibidos na Activity Menu,
 * serve para colocar códigos aos fragments existentes para poder fazer a lógica
 * de trocar de tela
 */

enum class MenuFragmentsIntegers(val menuCode: Int) {
    PEDIDOS(1),
    HOME(2),
    CLIENTES(3),
    PRODUTO(4),
    HISTORICOPEDIDO(5),
    SOBRENOS(6),
    CONTATO(7),
    SOBRE(11)

}
