/*
 * Accepts the empty string or any value whose text Double.parseDouble reads, such as "3.5" or
 * "1e3"; anything else fails.
 */
package sb.core.view.util;

public class RealValidator implements Validator {

	@Override
	public boolean validate(Object src, String tag, Object val) {
		try {
			if("".equals(val)) return true;				
			Double.parseDouble(String.valueOf(val));
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
}
