/*
 * Parses the second argument as XML and returns the value that the first argument's path selects.
 * The command pushes a context before it starts and pops it in finally. Any failure is rethrown,
 * and when a current context prefix exists the failure is wrapped in a new Exception that uses the
 * prefix as its message.
 */
package archive;

import arc.shell.Shell;
import lombok.SneakyThrows;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

/**	Retrieves a value from an XML structure given an XPath. */
public final class XValueCommand implements Command {

	/**	Prints command usage to given stream. */
	@Override
	public final void printUsage(final PrintStream stream) {
		stream.println("Retrieves the value of an XML element or attribute given an XML path. E.g. 'xvalue <xpath> <doc>' Returns an empty string if not found.");
	}

	@Override
	@SneakyThrows
	public final String execute(final Shell shell, final String name, final String[] arguments, final PrintStream out) {
		CommandContext.push("function", "xvalue");
		try {
			// Exactly two arguments are required, and a null array is rejected in the same way.
			if (arguments == null || arguments.length != 2) {
				throw new Exception("Invalid number of arguments. Expected xvalue <path> <doc>");
			}
			
			final String 			path	= arguments[0];
			final String			doc		= arguments[1];
			final XmlDoc 			xmlDoc	= new XmlDoc();

			try {
				xmlDoc.parse(new StringReader(doc));
			} catch (final XmlDoc.ExParseError e) {
				// The parse error is tagged with the command name and the raw input before it is
				// rethrown.
				e.context	= "xvalue";
				e.input		= doc;
				throw e;
			}
			
			final String value = xmlDoc.document.selectValue(path);

			return value;
		} catch (Throwable e) {
			final String prefix;
			if ((prefix = CommandContext.currentPrefix())  == null) {
				throw e;
			} else {
				throw new Exception(prefix, e);
			}
		} finally {
			CommandContext.pop();
		}
	} 
}
