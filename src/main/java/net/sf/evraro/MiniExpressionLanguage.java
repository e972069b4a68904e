package net.sf.evraro;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Evaluate expressions
 * 
 * Sintax
 * 
 * instance[.attribute][.attribute]...
 * 
 * The method getter is required in the Class of the property, If the getter
 * method is "getName" (or "isName") you should put in the expression "name"
 * 
 * For set methods only return type and have one parameter (if has more than one
 * parameter it will be ignored)
 */
public class MiniExpressionLanguage {
	
	/**
	 * Maps the first word of an expression to its root object.
	 */
	private Map<String, Object> context = new HashMap<String, Object>();
	
	/**
	 * Puts a object in the context of the mel
	 * 
	 * @param name
	 * @param obj
	 * @return this
	 */
	public MiniExpressionLanguage put(String name, Object obj) {
		context.put(name, obj);
		return this;
	}
	
	/**
	 * Gets the value of an expression
	 * 
	 * @param expr
	 *            The expression example "mileages.value"
	 * @throws Exception
	 */
	public Object getValue(String expr) throws Exception {
		Object returnValue; 
		
		// For example "a.b.c" has three references: "a" is looked up here, then getB and then getC
		// are applied.
		if (getReferenceCount(expr) > 1) { // uses a class
			Object base = context.get(getFirstReference(expr));
			if (base == null) {
				// A single-word expression returns null when missing, but a dotted expression
				// throws.
				throw new NullPointerException("Object " + getFirstReference(expr) + " not found!");
			}
			String[] evals = removeFirstReference(expr).split("\\.");
			for (String e : evals) {
				base = get(base, e);
			}
			returnValue =  base;
		} else { // only use a variable
			returnValue =  context.get(expr);
		}

		// Prints every evaluated value to standard output.
		System.out.println("returned " + returnValue + " from " + expr);
		return returnValue;
	}
	
	/**
	 * Sets the property using the class of the value as the argument type of
	 * the setter method
	 * 
	 * @param expr
	 *            The expression example "mileages.value.length"
	 * @param value
	 *            Argument of the setter method
	 * @throws Exception
	 */
	public void setValue(String expr, Object value) throws Exception {
		// Value must not be null; its runtime class must match the setter's parameter type
		// exactly, so a subclass can fail lookup; a boxed value also matches its primitive.
		this.setValue(expr, value.getClass(), value);
	}
	
	/**
	 * Set the property to null and use a defaut type. (May cause
	 * NoSuchMethodException)
	 */
	public void setValueAsNull(String expr) throws Exception {
		this.setValue(expr, null, null);
	}
	
	/**
	 * Set a bean property to null whith the type expecified.
	 */
	public void setValueAsNull(String expr, Class<?> argumentClass) throws Exception {
		this.setValue(expr, argumentClass, null);
	}
	
	private void setValue(String expr, Class<?> argumentClass, Object value) throws Exception {
		if (getReferenceCount(expr) > 1) { // uses a class
			Object base = context.get(getFirstReference(expr));
			String[] evals = removeFirstReference(expr).split("\\.");
			// Every word except the last is a getter; the last becomes the setter name.
			for (int i = 0; i < evals.length - 1; i++) {
				base = get(base, evals[i]);
			}
			set(base, evals[evals.length - 1], argumentClass, value);
		} else { // only use a variable
			// A single variable can only be replaced while it already holds a non-null value.
			if (context.get(expr) == null) {
				throw new Exception("property \"" + expr + "\"not found");
			}
			context.put(expr, value);
		}
		System.out.println(expr + " = " + value);
	}

	/**
	 * Calls a method (don't call get methods)
	 * 
	 * @param expr
	 *            The expression example "mileages.put()"
	 * @throws Exception
	 */
	public void callMethod(String expr) throws Exception {
		System.out.println("calling " + expr);
		if (getReferenceCount(expr) > 1) { // uses a class
			Object base = context.get(getFirstReference(expr));
			String[] evals = removeFirstReference(expr).split("\\.");
			for (int i = 0; i < evals.length - 1; i++) {
				base = get(base, evals[i]);
			}
			// Empty parentheses are stripped, so "x.save()" calls save() with no arguments.
			call(base, evals[evals.length - 1].replaceAll("\\(\\)", ""));
		} else { // only use a variable
			throw new Exception("property \"" + expr + "\"not found");
		}
	}

	private Object get(Object obj, String property) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		String methodName = null;
		if(property.length() > 0){
			methodName = property.substring(0, 1).toUpperCase();
		}
		if(property.length() > 1){
			methodName = methodName +  property.substring(1, property.length());
		}

		try {
			// Only public methods are found; on any failure, including an exception thrown by the
			// getter, the "is" form is tried.
			return obj.getClass().getMethod("get" + methodName).invoke(obj);
		} catch(Exception e){
			e.printStackTrace();
			return obj.getClass().getMethod("is" + methodName).invoke(obj); // Is method on boolean values
		}
	}

	private void set(Object obj, String property, Class<?> argumentClass, Object value) throws IllegalArgumentException, SecurityException, IllegalAccessException,
	InvocationTargetException, NoSuchMethodException, NoSuchFieldException {

		String methodName = null;
		if(property.length() > 0){
			methodName = property.substring(0, 1).toUpperCase();
		}
		if(property.length() > 1){
			methodName = methodName +  property.substring(1, property.length());
		}
		
		if (argumentClass == null) {
			try {
				// The type comes from a field declared on the object's own class, either "name" or
				// "_name"; inherited fields are not found.
				argumentClass = obj.getClass().getDeclaredField(property).getType();
			} catch (NoSuchFieldException e) {
				argumentClass = obj.getClass().getDeclaredField("_" + property).getType();
			}
		}
		Method setter;
		try {
			setter = obj.getClass().getMethod("set" + methodName, argumentClass);
		} catch (NoSuchMethodException e) {
			setter = obj.getClass().getMethod("set" + methodName, toPrimitive(argumentClass));
		}
		setter.invoke(obj, value);
	}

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

	private void call(Object obj, String method) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		obj.getClass().getMethod(method).invoke(obj);
	}

	/**
	 * Gets the first word from a sequence delimited by "."
	 */
	public static String getFirstReference(String mel) {
		// The expression must contain a dot; without one this throws
		// StringIndexOutOfBoundsException.
		return mel.substring(0, mel.indexOf('.'));
	}

	
	/**
	 * Removes the first word from a sequence delimited by "."
	 */
	public static String removeFirstReference(String mel) {
		// With no dot the index is -1 + 1, so the whole string is returned.
		return mel.substring(mel.indexOf('.') + 1, mel.length());
	}

	
	/**
	 * Gets the number of words delimited by "." on the expression
	 */
	public static int getReferenceCount(String mel) {
		int count = 1;
		for (char c : mel.toCharArray()) {
			if (c == '.') {
				count++;
			}
		}
		return count;
	}
	
}
