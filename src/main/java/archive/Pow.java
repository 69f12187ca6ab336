/*
 * Defines pow(x, y), returning x raised to y as a double via Math.pow, with a fallback of zero for
 * missing or non-numeric arguments.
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
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Returns the n'th power of the 1st argument.
 *
 */
public final class Pow extends NamedFunction {

    public static final FunctionFactory factory = new PowFactory();

    public Pow(List arguments) throws InvalidNumberOfArguments {
        super(factory, arguments);

        checkArgumentCount(2, 2);
    }

    @Override
    public final Object evaluate() throws ExNotHierarchicalId, ExInvalid, FunctionErrorException, MissingElementContextException, ExInvalidPathSyntax, ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object object1 = evaluateArgument(0);
        // Both arguments are evaluated before any check, so the second is evaluated even when the
        // first is null.
        Object object2 = evaluateArgument(1);

        // The fallback is the Integer 0, while a computed result is a Double, so callers may see
        // either boxed type.
        if (object1 == null) {
            return 0;
        }

        if (object2 == null) {
            return 0;
        }

        if (!(object1 instanceof Number)) {
            return 0;
        }

        Number number1 = (Number) object1;

        if (!(object2 instanceof Number)) {
            return 0;
        }

        Number number2 = (Number) object2;

        // Any Number subtype is widened to double first; for example pow(2, 10) gives 1024.0 and
        // pow(2, -1) gives 0.5.
        double power = Math.pow(number1.doubleValue(), number2.doubleValue());

        return power;
    }

}
