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

    /** The text the spinner's listener compares ("Adicionar Cartão"): the number. */
    @Override
    public String toString() {
        return numero;
    }

    /** Same number and brand: ArrayAdapter.getPosition finds a card already listed by it. */
    @Override
    public boolean equals(Object o) {
        // numero must not be null: both equals and hashCode call methods on it.
        return o instanceof CardSpinnerItem && ((CardSpinnerItem) o).numero.equals(numero) && ((CardSpinnerItem) o).bandeira == bandeira;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal items hash alike.
        return numero.hashCode() * 31 + bandeira;
    }
}
