/*
 * Hands out Integer ids counting up from 1, with a separate counter in each instance.
 */
package sb.core.foundation.support;

public class IncrementalIdGenerator extends IntegerIdGenerator
{
	private Integer currentId = 0;
	
	@Override
	public Integer getCurrentId()
	{ return currentId; }
	
	@Override
	public Integer generate()
	{ return (++currentId); }
}
