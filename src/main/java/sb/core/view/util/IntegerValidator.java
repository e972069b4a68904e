/*
 * Accepts the empty string or any value whose text parses as an int; everything else, including
 * null, fails.
 */
package sb.core.view.util;

public class IntegerValidator implements Validator {

	@Override
	public boolean validate(Object src, String tag, Object val) {
		try {
			if("".equals(val)) return true;				
			Integer.parseInt(String.valueOf(val));
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
}
