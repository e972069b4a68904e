package sb.core.view.event;

/**
 * Result of saving a form, with exactly two outcomes.
 */
public enum FormSaveResultEvent {
    /**
     * Evento gerado sempre que um salvamento de cadastro for bem sucedido.
     */
    SUCCESS,

    /**
     *Evento gerado sempre que um salvamento de cadastro for mal sucedido.
     */
    FAIL;

}
