package sb.core.foundation;

import android.os.Bundle;

/**
 * Interface ouvinte de eventos de aplicação.
 * 
 */
public interface AppEventListener {

	/**
	 * Metodo invocado quando algum evento é disparado.
	 * @param source
	 * @param o
	 * @param p
	 */
	void onEvent(Object source, Object o, Bundle... p) throws Exception;
	
	/**
	 * Indica se o listener ainda está ativo.
	 * 
	 * @return
	 */
	boolean isAlive();

}
