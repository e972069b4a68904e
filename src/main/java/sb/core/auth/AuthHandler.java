package sb.core.auth;

import java.util.Map;

/** 
 * Controla fluxo de autenticação do Android 
 */ 
public interface AuthHandler { 
	  
	/** 
	 * Recupera usuário logado 
	 */ 
	public User getLoggedUser(); 
	 
	/** 
	 * Realiza login 
	 */ 
	public void login(String username, String password, Map<String, Object> customAttributes) throws Exception; 
	  
	/** 
	 * Realiza Logout 
	 */ 
	public void logout() throws Exception; 
	  
}
