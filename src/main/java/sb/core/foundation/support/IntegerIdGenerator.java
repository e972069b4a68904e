/*
 * Base type for id generators that produce Integer values; it adds no members.
 */
package sb.core.foundation.support;

import sb.core.foundation.IdGenerator;

public abstract class IntegerIdGenerator implements IdGenerator<Integer>
{
}
