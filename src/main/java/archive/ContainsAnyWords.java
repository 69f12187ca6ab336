/*
 * Implements 'contains-any-words'. Both arguments are evaluated and turned into strings, and the
 * second is converted by WordMatcher.toWordPattern before WordMatcher.matchWords tests it against
 * the first. A null in either argument yields false without calling WordMatcher. The factory
 * constant is passed to the superclass on construction, and the constructor rejects any argument
 * count other than two.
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

public final class ContainsAnyWords extends NamedFunction {

	public static final FunctionFactory FACTORY = new ContainsAnyWordsFactory();

	//	=======================================================================
	/**
	 * Create a 'contains-any-words' function.
	 *
	 */
	public ContainsAnyWords(List args) throws InvalidNumberOfArguments {
		super(FACTORY, args);

		checkArgumentCount(2, 2);
	}

	/**
	 * Asserts that one or more words from it's second argument is located in it's
	 * first argument.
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
		// The second argument is not evaluated when the first is null, so any side effects or
		// errors from it are skipped.
		if ((doc = evaluateArgument(0)) == null) {
			return false;
		}

		Object pattern;
		if ((pattern = evaluateArgument(1)) == null) {
			return false;
		}
		// Unlike contains-word, the key passes through toWordPattern first, so the match runs
		// against the converted pattern rather than the raw text.
		return WordMatcher.matchWords(doc.toString(), WordMatcher.toWordPattern(pattern.toString()));
	}

	// =========================================================================

	@Override
	public String toString() {
		// =====================

		if (getArgumentCount() == 0) {
			String docExpr;
			String pattExpr;
			return getName() + "(" + (docExpr = null).toString() + "," + (pattExpr = null).toString() + ")";
		}
		return super.toString();
	}
}
