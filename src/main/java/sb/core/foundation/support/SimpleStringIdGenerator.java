/*
 * Builds ids from a 17-digit millisecond timestamp with a 12-hour hour field (hh), then ':' and
 * this instance's counter, such as "<timestamp>:3". The counter keeps ids from one instance
 * distinct within the same millisecond.
 */
package sb.core.foundation.support;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SimpleStringIdGenerator extends StringIdGenerator
{
	private IncrementalIdGenerator incrementalIdGenerator = new IncrementalIdGenerator();
	private String currentId;
	
	@Override
	public String getCurrentId()
	{ return currentId; }

	@Override
	public String generate()
	{ currentId = generateId(); return currentId; }
	
	private String generateId()
	{
		return new SimpleDateFormat("yyyyMMddhhmmssSSS", Locale.GERMANY).format(new Date()) + ":" +
		       incrementalIdGenerator.generate().toString();
	}
}
