/*
 * Defines regex-group(items, pattern, group), which finds the first match of the pattern in each
 * item's string form and returns the requested capture group. A collection in the first argument
 * gives a list of the same length, with null for null items or items without a usable match; a
 * single value gives one string or null.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Extracts a regular expression group for 1 or more items.
 */
public final class RegexGroup extends NamedFunction {

    public static final FunctionFactory factory = new RegexGroupFactory();

    public RegexGroup(List arguments) throws InvalidNumberOfArguments {
        super(factory, arguments);

        checkArgumentCount(3, 3);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object evaluate() throws ExNotHierarchicalId, ExInvalid, FunctionErrorException, MissingElementContextException, ExInvalidPathSyntax, ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        // Any null argument makes the whole call return null, and the later arguments are not
        // evaluated.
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
        else
        if (!(object3 instanceof Number)) {
            return null;
        }
        Number number = (Number) object3;
        // The group index is truncated toward zero by intValue, so 1.9 selects group 1; negative
        // indices return null.
        int group = -1;
        if (number != null) {
            group = number.intValue();
        }

        if (group < 0) {
            return null;
        }

        // The pattern is compiled once per call and reused for every item.
        Pattern pattern = Pattern.compile(object2.toString());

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
                String value = null;
                Matcher matcher = pattern.matcher(object1.toString());
                // Checking groupCount first keeps matcher.group from throwing: with pattern
                // (\d+)-(\d+) on "12-34", group 2 gives "34", group 0 the whole match, and group 3
                // gives null.
                if (matcher.find() && matcher.groupCount() >= group) {
                    value = matcher.group(group);
                }
                result.add(value);
            }

            return result;
        }

        String value = null;

        // find looks for the first match anywhere in the string, not a match of the whole string.
        Matcher matcher = pattern.matcher(object1.toString());

        if (matcher.find() && matcher.groupCount() >= group) {
            value = matcher.group(group);
        }

        return value;
    }

}
