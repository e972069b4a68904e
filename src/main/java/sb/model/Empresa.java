package sb.model;

/**
 * A company of the cart. Only used as the element type of CarrinhoCompras.getEmpresas(); it has no
 * table and no members are read.
 */
public class Empresa {
}
