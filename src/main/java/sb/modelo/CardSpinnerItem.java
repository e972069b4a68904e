package sb.modelo;

/**
 * One row of the card spinner: the (masked) card number and the drawable of its brand.
 */
public class CardSpinnerItem {

    private final String numero;
    private final int bandeira;

    public CardSpinnerItem(String numero, int bandeira) {
        this.numero = numero;
        this.bandeira = bandeira;
    }

    public String getNumero() {
        return numero;
    }

    public int getBandeira() {
        return bandeira;
    }
}
