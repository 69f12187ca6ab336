/*
 * Implements 'contains-word': it evaluates a text argument and a word argument, converts both to
 * strings and returns WordMatcher.matchWords on them. A null in either argument yields false. The
 * second argument reaches matchWords as its raw string, without the toWordPattern conversion used
 * by contains-any-words.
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

public final class ContainsWord extends NamedFunction {

	public static final FunctionFactory FACTORY = new ContainsWordFactory();

	//	=======================================================================
	/**
	 * Create a 'contains-word' function.
	 *
	 */
	public ContainsWord(List args) throws InvalidNumberOfArguments {
		super(FACTORY, args);

		checkArgumentCount(2, 2);
	}

	/**
	 * Asserts that it's second argument is located in it's first argument as a
	 * word.
	 */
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

		Object doc;
		// Returns before the second argument is evaluated, so a null text never triggers
		// evaluation of the word expression.
		if ((doc = evaluateArgument(0)) == null) {
			return false;
		}

		Object pattern;
		if ((pattern = evaluateArgument(1)) == null) {
			return false;
		}
		// toString is applied to both values, so a numeric word such as 42 is matched as the text
		// "42".
		return WordMatcher.matchWords(doc.toString(), pattern.toString());
	}
}
