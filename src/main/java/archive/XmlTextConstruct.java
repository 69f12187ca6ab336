package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

/**
 * "file name [ignore case] STR": matches an entry whose name equals the text. The type is 1 for
 * files, 2 for directories, any other value for either.
 */
public class XmlTextConstruct extends Construct {


	/** Set by "ignore case": the name is compared without regard to case. */
	public boolean ignoreCase = false;

	private int type;

	protected String text;


	public XmlTextConstruct(String name, int type, String text) {

		super(name);
		this.type = type;
		this.text = text;
		}


	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor iterator) {

		File file = iterator.getFile(0);

		if ((type == 1 && !file.isFile()) || (type == 2 && !file.isDirectory()))
			return false;

		return matches(file.getName());
		}


	protected boolean matches(String name) {

		return ignoreCase ? name.equalsIgnoreCase(text) : name.equals(text);
		}

}
