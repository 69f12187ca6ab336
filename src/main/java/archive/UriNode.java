package archive;

import net.sf.saxon.trans.XPathException;

/**
 * A path-map node whose expression yields a URI reference.
 */
public class UriNode extends Node {

    /** An expression evaluated to a string. */
    public interface Expression {
        String getValue() throws XPathException;
    }

    public Expression expression;

    public UriNode(Expression expression) {
        this.expression = expression;
    }
}
