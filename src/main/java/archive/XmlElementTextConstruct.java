package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.util.regex.Pattern;

/**
 * "file name pattern [ignore case] STR": matches an entry whose whole name matches the regular
 * expression. The type is 1 for files, 2 for directories, any other value for either.
 */
public final class XmlElementTextConstruct extends FileConstruct2 {


	/** Set by "ignore case": the expression is matched without regard to case. */
	public boolean exact = false;

	private int type;

	private String text;

	private Pattern pattern;


	public XmlElementTextConstruct(String name, int type, String text) {

		super(name);
		this.type = type;
		this.text = text;
		}


	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor iterator) {

		File file = iterator.getFile(0);

		if ((type == 1 && !file.isFile()) || (type == 2 && !file.isDirectory()))
			return false;

		if (pattern == null)
			pattern = Pattern.compile(text, exact ? Pattern.CASE_INSENSITIVE : 0);

		return pattern.matcher(file.getName()).matches();
		}

}
