/*
 * Key-value store of arbitrary objects, attached to a logged-in User.
 */
package sb.core.auth;

public interface Session {
	
	public Object get(String key);

	public void put(String key, Object val);
}
