/*
 * Writes the data argument to a file in UTF-8. The data is written as given or, with -shell,
 * parsed as XML and printed through an XmlPrinter set up with its own wrappers and line suffix. If
 * writing fails after the file is opened, the stream is closed, the file is deleted and the
 * failure is rethrown. No command context is pushed here, so errors reach the caller unwrapped.
 */
package archive;

import arc.shell.Shell;
import lombok.SneakyThrows;
import arc.xml.XmlDoc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

/** Writes data to a specified file */
public final class XWriteCommand implements Command {

	/**	Prints command usage to given stream. */
	@Override
	public final void printUsage(final PrintStream stream) {
		stream.println("Writes data to a specified file in UTF-8 encoding. Usage 'xwrite ?-shell? < file path> <data>'. If '-shell' specified, then XML data is saved as shell compatible format.");
	}

	@Override
	@SneakyThrows
	public final String execute(final Shell shell, final String name, final String[] arguments, final PrintStream out) {
		if (arguments == null || arguments.length < 2 || arguments.length > 3) {
			throw new Exception("Invalid number of arguments. Expected 'xwrite ?-shell? < file path> <data>'");
		}

		int idx = 0;
		final boolean shellFormat;
		final String  path;
		final String  data;

		if (arguments.length == 3) {
			// With three arguments the first must be -shell, compared ignoring case; anything else
			// gets the argument-count message.
			if (!arguments[idx++].equalsIgnoreCase("-shell")) {
				throw new Exception("Invalid number of arguments. Expected 'xwrite ?-shell? < file path> <data>'");
			}
			shellFormat = true;
			path  = arguments[idx++];
			data = arguments[idx];
		} else {
			shellFormat = false;
			path  = arguments[idx++];
			data  = arguments[idx];
		}

		final File file = new File(path);
		final XmlDoc xmlDoc	= new XmlDoc();
		if (shellFormat) {
			xmlDoc.parse(new StringReader(data));
		}
		// The file is created or truncated after any XML data is parsed, before it is written.
		final PrintStream ps = new PrintStream(new FileOutputStream(file), false, "UTF-8");
			
		try {
			if (shellFormat) {
				final XmlPrinter xmlps =  new XmlPrinter(ps);
				xmlps.openWrapper  = "<";
				xmlps.closeWrapper = ">";
				xmlps.lineSuffix   = " \\";
				xmlps.print(xmlDoc.document);
			} else {
				ps.print(data);
			}
			// Closing flushes the buffered output, so the file is complete once this returns; the
			// command yields no value.
			ps.close();
			return null;
		} catch (final Throwable e) {
			/* Don't leave a partially written file behind */
			ps.close();
			FileUtils.deleteQuietly(file);
			throw e;
		}
	} 
}
