/*
 * Defines filter(parents, predicate [, targets]), which evaluates the predicate once per parent
 * item with that item set as the context item, and keeps the items for which the result is
 * effectively true. With a third argument the kept value is the target at the same position
 * instead of the parent. A lone non-collection value in either set is treated as a one-item set.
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
 * Returns the nodes in a set for which a predicate is true.
 */
public final class Filter extends NamedFunction {

    public static final FunctionFactory factory = new FilterFactory();

    public Filter(List arguments) throws InvalidNumberOfArguments {
        super(factory, arguments);
        checkArgumentCount(2, 3);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object evaluate() throws ExNotHierarchicalId, ExInvalid, FunctionErrorException, MissingElementContextException, ExInvalidPathSyntax, ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object parent = evaluateArgument(0);
        Collection parentCollection;

        if (parent instanceof Collection) {
            parentCollection = (Collection) parent;
        }
        else {
            // Wrapping a single value lets the same iterator loop handle both scalars and
            // collections.
            parentCollection = new ArrayList(1);
            parentCollection.add(parent);
        }
        Iterator parentIterator = parentCollection.iterator();

        int n = parentCollection.size();

        // The predicate is fetched unevaluated so it can be evaluated again against each parent in
        // turn.
        Expression predicate = getArgument(1);

        Iterator targetIterator = null;

        if (getArgumentCount() > 2) {
            Object target = evaluateArgument(2);
            Collection targetCollection;
            if (target instanceof Collection) {
                targetCollection = (Collection) target;
            }
            else {
                targetCollection = new ArrayList(1);
                targetCollection.add(target);
            }
            // Only the shorter of the two sets is walked, pairing items by position; parents [p1,
            // p2, p3] with targets [t1, t2] give n = 2, so p3 is never tested.
            if (n >= targetCollection.size()) {
                n = targetCollection.size();
            }

            targetIterator = targetCollection.iterator();
        }

        // Walk "n" parents, setting each as the context item for the predicate.

        Collection collection = new ArrayList();
        int ii = 0;

        // The pushed context node carries the current parent; popping it in the finally block
        // restores the outer context even when the predicate throws.
        ContextNode context = ContextStack.push();
        Object current;
        Object target = null;

        try {
            while (ii++ < n) {
                current = parentIterator.next();
                if (targetIterator != null) {
                    target = targetIterator.next();
                }

                context.item = current;
                Object result = predicate.evaluate();
                boolean value = EffectiveBoolean.isTrue(result);
                if (value) {
                    collection.add(targetIterator == null ? current : target);
                }
            }
        }
        finally {
            ContextStack.pop();
        }

        // No match gives null rather than an empty collection.
        if (collection.size() == 0) {
            return null;
        }

        // Exactly one match is returned as the bare item, not a one-element collection; two or
        // more return the whole list.
        if (collection.size() == 1) {
            Iterator iter = collection.iterator();
            return iter.next();
        }

        return collection;
    }

}
