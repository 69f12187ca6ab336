/*
 * Defines replace(items, pattern, replacement), applying String.replaceAll to each item's string
 * form. A collection yields a list of the same size with null items kept as null at their
 * position; a single value yields one string.
 */
package archive;

import arc.dtype.HierarchicalId.ExNotHierarchicalId;
import arc.dtype.XmlDocType.ExInvalid;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDoc.ExParseError;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Replaces regular expressions in one or more items.
 */
public final class Replace extends NamedFunction {

    public static final FunctionFactory factory = new ReplaceFactory();

    public Replace(List arguments) throws InvalidNumberOfArguments {
        super(factory, arguments);

        checkArgumentCount(3, 3);
    }

    @Override
    @SuppressWarnings("unchecked")
	public final Object evaluate() throws ExNotHierarchicalId, ExInvalid, FunctionErrorException, MissingElementContextException, ExInvalidPathSyntax, ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        // A null in any argument returns null at once, and the later arguments are not evaluated.
        Object object1 = evaluateArgument(0);
        if (object1 == null) {
            return null;
        }
        Object object2 = evaluateArgument(1);
        if (object2 == null) {
            return null;
        }
        Object object3 = evaluateArgument(2);
        if (object3 == null) {
            return null;
        }

        // Only a Collection is treated as a set of items; any other value, such as a number, is
        // converted with toString.
        if (object1 instanceof Collection) {
            Collection collection = (Collection) object1;
            List result = new ArrayList(collection.size());
            Iterator iterator = collection.iterator();

            while (iterator.hasNext()) {
                object1 = iterator.next();
                if (object1 == null) {
                    result.add(null);
                    continue;
                }
                // replaceAll treats the second argument as a regular expression and the third as a
                // replacement in which $ and backslash are special; replacing "-" with "_" turns
                // "a-b-c" into "a_b_c".
                String value = object1.toString().replaceAll(object2.toString(), object3.toString());
                result.add(value);
            }

            return result;
        }

        // Each replaceAll call compiles the pattern afresh, here once and in the loop once per
        // item.
        String value = object1.toString().replaceAll(object2.toString(), object3.toString());

        return value;
    }

}
