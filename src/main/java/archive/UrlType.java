/*
 * Accepts a string as a URL when it starts with one of a fixed set of scheme names followed by a
 * colon, or when the resource providers report support for it. describe() lists the same schemes
 * for users. Values pass through normalize unchanged and are printed with toString.
 */
package archive;

import java.util.Collection;

/**
 * Data type which supports URL content.
 *
 */
public final class UrlType extends Type
{

	private static final String[] KNOWN_SCHEMES;

	static
	{	new UrlType();
		// The listed schemes carry no colon; accepts and describe append it, so "s3" matches
		// "s3:bucket/key".
		KNOWN_SCHEMES = new String[] { "http", "https", "file", "folder", "dods", "doi", "udp", "s3", "nfs"};
	}

	/** {@inheritDoc}
	 */
	@Override
	public final String toStringValue(Object value)
	{	return value.toString();
	}

	/** {@inheritDoc}
	 */
	@Override
	public final int getTypeId()
	{
		return 15;
	}

	/** {@inheritDoc}
	 */
	@Override
	public final String getTypeName()
	{
		return "url";
	}


	@Override
	public final boolean accepts(String value)
	{
		// This is a case-sensitive prefix test, so "HTTP:x" falls through to the provider check.
		for (String scheme: KNOWN_SCHEMES)
		{	if (value.startsWith(scheme+":"))
			{	return true;
			}
		}
		if (ResourceProviders.supports(value))
		{	return true;
		}
		return false;
	}

	@Override
	public final String describe()
	{
		boolean first = true;
		String s = "URL of the form [";
		for (String scheme: KNOWN_SCHEMES)
		{	if (first)
			{	first = false;
			}
			else
			{	s += ", ";
			}
			s += scheme;
			if (!scheme.endsWith(":"))
			{	s += ":";
			}
			s += "<path>";
		}
		// Provider schemes are appended after the built-in ones, each written as scheme:<path>.
		Collection<String> schemes = ResourceProviders.schemes();
		if (Util.isNotEmpty(schemes))
		{	for (String scheme: schemes)
			{	s += ", "+scheme+":<path>";
			}
		}
		s += "]";
		return s;
	}

	/** {@inheritDoc}
	 */
	@Override
	public final Object normalize(Object value)
	{	return value;
	}

	/** {@inheritDoc}
	 */
	@Override
	public final Class getValueClass()
	{	return null;
	}

}
