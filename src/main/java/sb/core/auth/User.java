/*
 * Holds a logged-in user's name and session, plus a login date. The fields are set only in the
 * constructor and exposed through getters alone, and the date is read from the clock when the
 * object is built.
 */
package sb.core.auth;

import java.util.Date;

/** 
 * Representa usuário logado no JSL 
 */ 
public class User { 
	  
	private String name; 
	private Date loginDate; 
	private Session session; 
	  
	public User(String name, Session session) { 
		this.name = name; 
		this.loginDate = new Date(); 
		this.session = session; 
	} 
	  
	public String getName() { 
		return name; 
	} 
	  
	public Date getLoginDate() { 
		return loginDate; 
	} 
	
	public Session getSession() {
		return session; 
	}
	  
}
