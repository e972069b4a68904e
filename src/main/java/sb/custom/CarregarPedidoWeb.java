/*
 * Declares an empty class with no fields or methods.
 */
package sb.custom;

public class CarregarPedidoWeb {
}
