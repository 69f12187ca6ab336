/*
 * Implements 'data.size.parse', which takes one argument and yields a byte count. Null stays null,
 * a Number is returned unchanged, and anything else is handed as a string to ByteSizes.parseSize.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class DataSizeParse extends NamedFunction {

	public static final FunctionFactory FACTORY = new DataSizeParseFactory();

	public DataSizeParse(List args) throws InvalidNumberOfArguments {
		super(FACTORY, args);
		checkArgumentCount(1, 1);
	}

	@Override
	public Object evaluate()
			throws HierarchicalId.ExNotHierarchicalId,
			       XmlDocType.ExInvalid,
			       FunctionErrorException,
			       MissingElementContextException,
			       XmlDoc.ExInvalidPathSyntax,
			       XmlDoc.ExParseError,
			       ExSyntaxError,
			       XPath.ExInvalid,
			       ParseException,
			       ParserConfigurationException,
			       SAXException {
		// =========================================================================

		Object dobj;
		if ((dobj = evaluateArgument(0)) == null) {
			return null;
		}
		if (dobj instanceof Number) {
			// Numbers skip parsing entirely, so an already-numeric size such as 2048 passes
			// through with its original numeric type.
			return (Number) dobj;
		}
		// Whatever parseSize throws or returns for unreadable text reaches the caller unchanged.
		return ByteSizes.parseSize(dobj.toString());
	}
}
