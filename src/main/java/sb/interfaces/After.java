/*
 * Single callback method with no arguments and no result, loadFavorito.
 */
package sb.interfaces;

public interface After {
    public void loadFavorito();
}
