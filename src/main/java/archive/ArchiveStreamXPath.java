package archive;

import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import net.sf.saxon.trans.XPathException;

/**
 * The XPath statics that stood in ArchiveStream. Nothing calls them, and the ~25 expression-engine
 * classes they need are not in the tree, so this file is left out of the build (see README).
 */
final class ArchiveStreamXPath {
    public static Node treatAsType(final Node child, final SequenceTypeSpec itemType) {
        final TypeCheckRole errorInfo = new TypeCheckRole(2, "treat as", 0);
        errorInfo.setErrorCode("XPDY0050");
        // The item type is checked first and the cardinality check wraps it; both share an error
        // role that reports XPDY0050, the XPath "treat as" failure code.
        final Node chk = ItemTypeCheck.wrap(child, itemType.primaryType, errorInfo);
        return new CardinalityCheck(chk, itemType.cardinality, errorInfo);
    }

    public static TextComparator createCollation(UriResolver resolver, String name, Properties properties) throws XPathException
    {
        Collator collator=null;
        TextComparator comparator=null;

        // A "class" property has priority: a Collator is configured further below, a
        // TextComparator is used as is, any other Comparator is wrapped, and anything else is an
        // error.
        String s = properties.getProperty("class");
        if (s != null) {
            Object obj = resolver.loadInstance(s, (ClassLoader) null);
            if (obj instanceof Collator) {
                collator = (Collator)obj;
            } else if (obj instanceof TextComparator) {
                comparator = (TextComparator) obj;
            } else if (obj instanceof Comparator) {
                comparator = new CollatorComparator(name, (Comparator)obj);
            } else {
                throw new XPathException(new StringBuffer("Requested collation class ")
                        .append(s).append(" is not a Comparator")
                        .toString());
            }
        }

        // Without a class, "rules" wins over "lang", and with neither the default-locale collator
        // is used.
        if (collator==null && comparator==null) {
            s = properties.getProperty("rules");
            if (s != null && collator==null) {
                try {
                    collator = new RuleBasedCollator(s);
                } catch (ParseException err) {
                    throw new XPathException(new StringBuffer("Invalid collation rules: ")
                            .append(err.getMessage())
                            .toString());
                }
            }
            if (collator==null) {
                s = properties.getProperty("lang");
                if (s != null) {
                    String lang = s;
                    String c = "";
                    // "en-US" gives Locale("en", "US"). With no '-', or one at index 0, the whole
                    // value is the language and the country is empty.
                    int ix = lang.indexOf("-");
                    if (ix <= 0) {
                        lang = s;
                    } else {
                        lang = s.substring(0, ix);
                        c = s.substring(ix+1);
                    }
                    collator = Collator.getInstance(new Locale(lang, c));
                } else {
                    collator = Collator.getInstance();
                }
            }
        }

        // These properties only affect a Collator; a comparator loaded from "class" is left as it
        // is.
        if (collator != null) {

            s = properties.getProperty("strength");
            final String strength = s;
            if (s != null) {
                if (s.equals("primary") && (collator instanceof Collator) ) {
                    // The values 0 to 3 are Collator.PRIMARY, SECONDARY, TERTIARY and IDENTICAL.
                    collator.setStrength(0);
                } else if (s.equals("secondary")) {
                    collator.setStrength(1);
                } else if (s.equals("tertiary")) {
                    collator.setStrength(2);
                } else if (s.equals("identical")) {
                    collator.setStrength(3);
                } else {
                    throw new XPathException("strength must be primary, secondary, tertiary, or identical");
                }
            }

            s = properties.getProperty("ignore-width");
            if (s != null) {
                if (s.equals("yes")) {
                    if (strength==null && collator instanceof Collator) {
                        collator.setStrength(2);
                    }
                } else if (!s.equals("no")) {
                    throw new XPathException("ignore-width must be yes or no");
                }
            }

            // The ignore-* settings run in order, and each one that applies overwrites the
            // strength; ignore-modifiers (primary) wins over ignore-case (secondary). Ignore-case
            // is skipped entirely when "strength" is given.
            s = properties.getProperty("ignore-case");
            if (s != null
                    && strength==null
                    && collator instanceof Collator) {
                if (s.equals("yes")) {
                    collator.setStrength(1);
                } else if (!s.equals("no")) {
                    throw new XPathException("ignore-case must be yes or no");
                }
            }

            s = properties.getProperty("ignore-modifiers");
            if (s != null) {
                if (s.equals("yes")) {
                    if (strength==null && collator instanceof Collator) {
                        collator.setStrength(0);
                    }
                } else if (!s.equals("no")) {
                    throw new XPathException("ignore-modifiers must be yes or no");
                }
            }

            s = properties.getProperty("decomposition");
            if (s != null && collator instanceof Collator) {
                if (s.equals("none")) {
                    // The values 0 to 2 are Collator.NO_DECOMPOSITION, CANONICAL_DECOMPOSITION and
                    // FULL_DECOMPOSITION.
                    collator.setDecomposition(0);
                } else if (s.equals("standard")) {
                    collator.setDecomposition(1);
                } else if (s.equals("full")) {
                    collator.setDecomposition(2);
                } else {
                    throw new XPathException("decomposition must be non, standard, or full");
                }
            }
        }
        if (comparator==null) {
            comparator = new CollatorComparator(name, collator);
        }

        s = properties.getProperty("case-order");
        if (s != null && !"#default".equals(s)) {
            // case-order overrides any strength set above with SECONDARY, and case ordering is
            // then left to the wrapping comparator.
            if (collator != null) {
                collator.setStrength(Collator.SECONDARY);
            }
            if (s.equals("lower-first")) {
                comparator = new LowerFirstComparator(comparator);
            } else if (s.equals("upper-first")) {
                comparator = new UpperFirstComparator(comparator);
            } else {
                throw new XPathException("case-order must be lower-first, upper-first, or #default");
            }
        }

        s = properties.getProperty("alphanumeric");
        if (s != null) {
            if (!"no".equals(s)) {
                if (s.equals("yes")) {
                    // The alphanumeric wrapper is applied last, so it is the outermost comparator.
                    comparator = new AlphanumericComparator(comparator);
                } else {
                    throw new XPathException("alphanumeric must be yes or no");
                }
            }
        }
        return comparator;
    }

    public static Node parseAttributeTemplate(String avt, final int lineNumber, final ParseContext context) {
        try {
            final List content = new ArrayList(5);
            final int len = avt.length();
            int last = 0;
            final Simplifier sdav = Simplifier.forContext(context);
            // Splits the template into literal parts and expression parts, in order.
            while (last < len) {
                int i0 = avt.indexOf("{", last);
                int e0 = avt.indexOf("{{", last);
                int i1 = avt.indexOf("}", last);
                int e1 = avt.indexOf("}}", last);
                // With no brace left, the rest of the text is one literal.
                if ((i0<0 || len<i0) && (i1<0 || len<i1)) {
                    addLiteral(content, avt, last, len);
                    break;
                }
                // A '}' before any '{' must be written "}}". It adds one '}' to the literal, so
                // "a}}b" gives the literals "a}" and "b".
                if (i1 >= 0 && (i0 <0 || i1 < i0)) {
                    if (e1 != i1) {
                        final XPathException exc = new XPathException(new StringBuffer("Closing curly brace in attribute value template \"")
                                .append(avt.substring(0, len)).append("\" must be doubled")
                                .toString());
                        exc.setErrorCode("XTSE0370");
                        exc.b = true;
                        throw exc;
                    } else {
                        addLiteral(content, avt, last, i1 + 1);
                        last = i1 + 2;
                        continue;
                    }
                }
                // "{{" gives a single literal '{'.
                if (e0 >= 0 && e0== i0) {
                    addLiteral(content, avt, last, e0+1);
                    last = e0 + 2;
                    continue;
                }
                if (i0 >= 0) {
                    if (i0 > last) {
                        addLiteral(content, avt, last, i0);
                    }
                    final ExpressionParser parser = new ExpressionParser();
                    final Node exp = sdav.simplify(parser.parse(avt, i0+1, 215, lineNumber, context));
                    // Resumes one past the scanner's offset after the expression, which skips the
                    // closing '}'.
                    last = parser.getScanner().offset + 1;
                    // With static typing the value is atomized, cut to its first item when many
                    // are possible, and converted to string only if it is not one already.
                    if (context.useStaticTyping()) {
                        Node exp2;

                        final TypeRelations env = context.getConfiguration().getTypeRelations();

                        if (!exp.getItemType(env).isAtomic()) {
                            exp2 = new AtomizeStep(exp, context.getConfiguration());
                        } else {
                            exp2 = exp;
                        }
                        if (Cardinalities.allowsMany(exp2.getCardinality())) {
                            exp2 = new FirstItemStep(exp2);
                        }
                        // convert the value unless its type already fits
                        if (!env.isSubtype(exp2.getItemType(env), ItemTypes.STRING)) {
                            exp2 = new TypeConverter(exp2, ItemTypes.STRING);
                        }
                        content.add(exp2);
                    } else {
                        // Without static typing the value is joined with StringValues.SEPARATOR.
                        content.add(sdav.simplify(new JoinStep(exp, new LiteralValue(StringValues.SEPARATOR))));
                    }
                } else {
                    throw new IllegalStateException("Internal error parsing AVT");
                }
            }
            // handle the corner cases first
            if (content.size() == 0) {
                return new LiteralValue(StringValues.EMPTY);
            }
            if (content.size() == 1) {
                return sdav.simplify((Node)content.get(0));
            }
            final Node[] exprs = new Node[content.size()];
            content.toArray(exprs);
            // Several parts become concat(...), e.g. "x{$a}y" gives concat("x", $a, "y").
            FunctionCall fn = (FunctionCall)ParentNode.makeFunction("concat", exprs);
            fn.setLocation(context.getLocationMap().locate(context.getSystemId(), lineNumber));
            return sdav.simplify(fn);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void addLiteral(final List content, final String s0, final int i0, final int i1) {
        // Empty ranges add nothing, so adjacent braces leave no empty literals.
        if (i0 < i1) content.add(new LiteralValue(s0.substring(i0, i1)));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
