package sb.core.foundation;

/**
 * Basic interface for event objects.
 * 
 */
public interface AppEvent {

	/**
	 * Metodo para recuperar a fonte do evento.
	 * 
	 * @return
	 */
	Object getSource();
}
