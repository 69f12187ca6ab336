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

/**
 * Function 'character-to-numeric-value' with one argument: the Unicode numeric value of the first
 * character of its string form ('7' gives 7, 'a' gives 10), as Character.getNumericValue.
 * Null or empty text gives null; a character without a numeric value gives -1.
 */
public final class CharacterToNumericValue extends NamedFunction {

	public static final FunctionFactory FACTORY = new CharacterToNumericValueFactory();

	public CharacterToNumericValue(List args) throws InvalidNumberOfArguments {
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
		Object v = evaluateArgument(0);
		if (v == null || v.toString().isEmpty()) {
			return null;
		}
		return Character.getNumericValue(v.toString().codePointAt(0));
	}

}
