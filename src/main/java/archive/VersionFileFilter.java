package archive;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter that accepts a fixed prefix followed by a version suffix.
 */
public final class VersionFileFilter implements FilenameFilter
{

	// attributes

	private String prefix;


	// constructors

	public VersionFileFilter(String prefix)
	{
		this.prefix = prefix;
	}


	// methods

	/** Accepts names made of the prefix and a suffix of digits with at most one dot. */
	@Override
	public final boolean accept(File dir, String name)
	{
		boolean ok = false;
		if (name.startsWith(this.prefix))
		{
			String suf = name.substring(this.prefix.length());
			int suffixLength = suf.length();
			// A name equal to the prefix alone is rejected, so ok stays false.
			if (suffixLength == 0)
			{
				// suffix cannot be empty
			}
			else
			{
				int numberDotsFound = 0;
				boolean stayInThisLoop = true;


				// Iterate over each character of suffix string
				for (int i = 0; (i < suffixLength) && (stayInThisLoop == true); i++)
				{
					char c = suf.charAt(i);
					if (Character.isDigit(c))
					{
						// it's a digit, everything okay!
					}
					else
					// Dot is allowed in suffix
					if (c == '.')
					{
						// dot found, sure that it's not more than one
						numberDotsFound++;

						// A second dot ends the loop and rejects the name: "1.2" passes, "1.2.3"
						// does not.
						if (numberDotsFound > 1)
						{
							// more than one dot found, invalid suffix
							stayInThisLoop = false;
						}
					}
					else
					{
						// illegal character in suffix
						stayInThisLoop = false;
					}
				}


				// Still true only if every suffix character was a digit or the single allowed dot.
				if (stayInThisLoop)
				{
					ok = true;
				}
			}
		}
		return ok;
	}

}
