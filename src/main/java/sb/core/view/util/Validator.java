/*
 * Checks a value for a named field of an object, returning a boolean.
 */
package sb.core.view.util;

public interface Validator {

  boolean validate(Object object, String field, Object value);
}
