package sb.core.foundation;

/**
 * Interface to generate id's for entities.
 * 
 * @param <T> Id type (must be equals/hashCode compatible).
 */
public interface IdGenerator<T> {

	/**
	 * Metodo para gerar um novo id.
	 * 
	 * @return
	 */
	T generate();

	/**
	 * Metodo para acessar o id corrente da sequencia.
	 * 
	 * @return
	 */
	T getCurrentId();
}
