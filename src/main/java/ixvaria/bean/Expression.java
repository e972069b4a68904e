/*
 * Reads and writes nested bean properties named by a dotted path. Each segment is resolved by
 * calling a public getter found by reflection on the current object's runtime class. getValue
 * follows every segment, while setValue follows all but the last and then calls a matching setter
 * on the object it reached.
 */
package ixvaria.bean;

public class  Expression {	
	//Getter
	public static Object getValue(String expr, Object object) throws Exception{
		Object returnValue = null;
		// For address.city this calls getAddress() on object and then getCity() on its result.
		String[] referencias = expr.split("\\.");
		
		for(int i=0;i<referencias.length;i++){
			object = get(object, referencias[i]);
		}
		
		System.out.println("returned "+returnValue+" from "+expr);
		return object;
	}

	//Setter
	public static void setValue(String expr, Object obj, Object value) throws Exception{
		
		String[] referencias = expr.split("\\.");
		
		for(int i=0;i<referencias.length-1;i++){
			obj = get(obj, referencias[i]);
		}
	
		if(referencias.length>0)
			set(obj, referencias[referencias.length-1], value);
		
		System.out.println(expr+" = "+value);
	}
	
	private static Object get(Object obj, String property) throws Exception{
		char[] aux = property.toCharArray();
		// Capitalizes the segment, so city becomes getCity; an empty segment, as in a..b, has no
		// first char and throws ArrayIndexOutOfBoundsException.
		aux[0] = Character.toUpperCase(aux[0]);
		String s = new String(aux);
		
		//Obtem o valor de cada expressão
		try {
			return obj.getClass().getMethod("get"+s).invoke(obj);
		} catch(Exception e){
			return obj.getClass().getMethod("is"+s).invoke(obj);
		}
	}

	private static void set(Object obj, String property, Object value) throws Exception{
		char[] aux = property.toCharArray();
		aux[0] = Character.toUpperCase(aux[0]);
		String s = new String(aux);
		
		// The setter must declare exactly the runtime class of value, so a supertype parameter is
		// not found; a boxed value also matches its primitive.
		java.lang.reflect.Method setter;
		try {
			setter = obj.getClass().getMethod("set"+s, value.getClass());
		} catch (NoSuchMethodException e) {
			// An Integer value for setAge then matches setAge(int); a null value has already
			// thrown NullPointerException at value.getClass().
			setter = obj.getClass().getMethod("set"+s, toPrimitive(value.getClass()));
		}
		setter.invoke(obj, value);
	}

	/**
	 * Wrapper classes map to their primitive; any other class comes back unchanged, so the retry
	 * repeats the same lookup.
	 */
	private static Class<?> toPrimitive(Class<?> c) {
		if (c == Integer.class) return int.class;
		if (c == Long.class) return long.class;
		if (c == Boolean.class) return boolean.class;
		if (c == Double.class) return double.class;
		if (c == Float.class) return float.class;
		if (c == Short.class) return short.class;
		if (c == Byte.class) return byte.class;
		if (c == Character.class) return char.class;
		return c;
	}
}
