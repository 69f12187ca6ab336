/*
 * Parses the second argument as XML, selects every value that matches the path in the first
 * argument, and joins the values with an optional separator. Context handling and error wrapping
 * follow the same push, wrap and pop pattern as the xvalue command.
 */
package archive;

import arc.shell.Shell;
import lombok.SneakyThrows;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;

/**	Retrieves values from an XML structure given an XPath. */
public final class XValuesCommand implements Command {

	/**	Prints command usage to given stream. */
	@Override
	public final void printUsage(final PrintStream stream) {
		stream.println("Returns the values of an XML element or attribute given an XML path. E.g. 'xvalues <xpath> <doc> [<separator>]'. The optional separator (defaults to a space) is used to separate the values.");
	}

	@Override
	@SneakyThrows
	public final String execute(final Shell shell, final String name, final String[] arguments, final PrintStream out) {
		CommandContext.push("function", "xvalues");
		try {
			if (arguments == null || arguments.length < 2 || arguments.length > 3) {
				throw new Exception("Invalid number of arguments. Expected xvalues <path> <doc> [<separator>]");
			}
			
			final String 	path 		= arguments[0];
			final String	doc			= arguments[1];
			final String	separator	= arguments.length == 3 ? arguments[2] : " "; 
			
			final XmlDoc xmlDoc	= new XmlDoc();
			
			try {
				xmlDoc.parse(new StringReader(doc));
			} catch (final XmlDoc.ExParseError e) {
				e.context	= "xvalues";
				e.input		= doc;
				throw e;
			}

			// The separator goes before every value except the first: values a, b, c with
			// separator "," give "a,b,c".
			boolean first 	= true;
			String 	value 	= "";

			final Collection values = xmlDoc.document.selectValues(path);
			// A null collection or no matches yield the empty string.
			if (values != null) {
				for (final Iterator i = values.iterator(); i.hasNext();) {
					if (first) {
						first = false;
					} else {
						value = value + separator;
					}
					final String v = (String)i.next();
					value = value + v;
				}
			}

			return value;
		} catch (Throwable e) {
			final String prefix;
			// Without a current prefix the original throwable is rethrown unchanged; otherwise it
			// becomes the cause of a new Exception whose message is the prefix.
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
