/*
 * AuthHandler that keeps at most one User in memory. login throws IllegalStateException while a
 * user is logged in and ignores the password. It takes the name from customAttrs' "name" entry
 * when present, otherwise from username. logout clears the user so login can succeed again.
 */
package sb.core.auth.support;

import java.util.Map;

import sb.core.auth.AuthHandler;
import sb.core.auth.User;

public class SimpleAuthHandler implements AuthHandler {
	
	private User loggedUser;

	@Override
	public User getLoggedUser() {
		return loggedUser;
	}

	@Override
	public void login(String username, String password, Map<String, Object> customAttrs) {
		if(this.loggedUser != null) {
			throw new IllegalStateException("Um usuário já se encontra logado");
		}
		String userName = customAttrs.containsKey("name") ? String.valueOf(customAttrs.get("name")) : username;
		this.loggedUser = new User(userName, new LocalSession());
	}

	@Override
	public void logout() {
		this.loggedUser = null;
	}
}
