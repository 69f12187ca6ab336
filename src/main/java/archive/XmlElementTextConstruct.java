package archive;

import java.util.regex.Pattern;

/**
 * "file name pattern [ignore case] STR": matches an entry whose whole name matches the regular
 * expression. The type is 1 for files, 2 for directories, any other value for either.
 */
public final class XmlElementTextConstruct extends XmlTextConstruct {


	private Pattern pattern;


	public XmlElementTextConstruct(String name, int type, String text) {

		super(name, type, text);
		}


	@Override
	protected boolean matches(String name) {

		if (pattern == null)
			pattern = Pattern.compile(text, ignoreCase ? Pattern.CASE_INSENSITIVE : 0);

		return pattern.matcher(name).matches();
		}

}
