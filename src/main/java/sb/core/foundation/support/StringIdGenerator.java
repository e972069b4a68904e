/*
 * Base type for id generators that produce String values; it adds no members.
 */
package sb.core.foundation.support;

import sb.core.foundation.IdGenerator;

public abstract class StringIdGenerator implements IdGenerator<String>
{
}
