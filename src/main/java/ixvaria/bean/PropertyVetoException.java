/*
 * Defines the unchecked exception that vetoable listeners throw to reject a change, so callers
 * need not declare it.
 */
package ixvaria.bean;

public class PropertyVetoException extends RuntimeException {

	private static final long serialVersionUID = -6963775317815863247L;

	public PropertyVetoException(String m, Exception t) {
		super(m, t);
	}

	public PropertyVetoException(String m) {
		super(m);
	}

	public PropertyVetoException(Exception t) {
		super(t);
	}
}
