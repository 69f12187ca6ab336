/*
 * Path query that casts each evaluated object to ValueHolder and returns its value; constructor
 * arguments go unused.
 */
package archive;

import arc.utils.CommandLineArguments;

public final class WrapperValueGetter implements PathQuery
{
	public WrapperValueGetter( CommandLineArguments args ) {}

	@Override
	public final Object evaluate( Object obj )
	{
		ValueHolder holder = (ValueHolder)obj;
		return holder.value;
	}
}
