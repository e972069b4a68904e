package sb.enums

/***
 * Enum que têm os códigos para cada aba
 */
enum class TabsPosition(val position: Int){
    /**
     * Zero-based positions, matching the tab order.
     */
    OPORTUNIDADESVC(0), CATALOGOVC(1), CARRINHOID(2), GERALVC(3)
}
