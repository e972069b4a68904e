/*
 * Session backed by an in-memory HashMap. get returns null for an absent key, and a put with an
 * existing key replaces its value.
 */
package sb.core.auth.support;

import java.util.HashMap;
import java.util.Map;

import sb.core.auth.Session;

public class LocalSession implements Session {
	
	public Map<String, Object> sessionMap = new HashMap<String, Object>(); 
	
	@Override
	public void put(String key, Object val) {
		sessionMap.put(key, val);
	}

	@Override
	public Object get(String key) {
		return sessionMap.get(key);
	}

}
