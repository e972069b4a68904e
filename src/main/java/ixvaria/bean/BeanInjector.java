/*
 * Indexes a class's public methods by property name so values can be written and read by
 * reflection. The constructor scans klass.getMethods() once, filling setMethods from names
 * beginning with set and getMethods from names beginning with get or is. inject and getSetter then
 * look up setters, and extract and getGetter look up getters. The maps are filled only in the
 * constructor and only read afterwards.
 */
package ixvaria.bean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

public class BeanInjector {
	private Class<? extends Object> klass;
	
	/**
	 * Keyed by the name after the prefix with its first letter lowercased, so setFirstName is
	 * stored under firstName; parameter count is not checked.
	 */
	private Map<String,Method> setMethods;
	private Map<String,Method> getMethods;
	
	public BeanInjector(Class<? extends Object> klass){
		
		this.klass = klass;
		
		setMethods = new Hashtable<String,Method>();
		getMethods = new Hashtable<String,Method>();
		
		// Overloads share one key and put keeps whichever comes last in an unspecified order; the
		// inherited getClass lands under class.
		for(Method method : klass.getMethods()){
			char[] name = method.getName().toCharArray();
			if(name.length >= 4){
				if(name[0] == 's'){
					if(name[1] == 'e' && name[2] == 't'){
						name[3] = Character.toLowerCase(name[3]);
						setMethods.put(new String(name, 3, name.length-3), method);
					}
				}
				else if(name[0] == 'g'){
					if(name[1] == 'e' && name[2] == 't') {
						name[3] = Character.toLowerCase(name[3]);
						getMethods.put(new String(name, 3, name.length-3), method);
					}
				}
				else if(name[0] == 'i' && name[1] == 's'){
					// isActive maps to active; a get and an is method for the same property share
					// one key, and the later one wins.
					name[2] = Character.toLowerCase(name[2]);
					getMethods.put(new String(name, 2, name.length-2), method);
				}
			}		
			else if(name.length >= 3){
					// Reached only for three-letter names, so isX maps to x; names shorter than
					// three are skipped.
					if(name[0] == 'i' && name[1] == 's') {
						name[2] = Character.toLowerCase(name[2]);
						getMethods.put(new String(name, 2, name.length-2), method);
					}
			}			
		}
	}

	public Class<? extends Object> getKlass() {
		return klass;
	}
	
	public void inject(Object obj, String[] properties, Object[] values) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		
		// Each properties[i] is paired with values[i] by position.
		if( properties.length != values.length ) throw new IllegalArgumentException("properties is not equals to values length!");
		
		for(int i=0;i<properties.length;i++){
			Method method = setMethods.get(properties[i]);
			method.invoke(obj, values[i]);
		}		
	}
	
	public Object[] extract(Object obj, String[] properties) throws Exception {
		Object[] values = new Object[properties.length];
		
		for(int i=0;i<properties.length;i++){
			Method m = getMethods.get(properties[i]);
			// A missing getter fails with NoSuchMethodException naming the property.
			if(m == null) throw new NoSuchMethodException("getter for "+properties[i]);
			values[i] = m.invoke(obj);
		}
		
		return values;
	}

	public Method getSetter(String propertyName) {
		Method m = setMethods.get(propertyName);
		if(m==null) {
			System.out.println(setMethods);
			throw new RuntimeException("Setter not found for property "+propertyName+" at class "+klass.getSimpleName() +"!");
		}
		return m;
	}

	public Method getGetter(String propertyName) {
		return getMethods.get(propertyName);
	}
}
