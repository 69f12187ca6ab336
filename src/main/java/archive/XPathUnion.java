package archive;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Operands joined with "and": true when every operand is true.
 */
public class XPathUnion extends XPathExpression {
    public Collection operands = new ArrayList();

    public XPathUnion(XPathExpression a, XPathExpression b) {
        operands.add(a);
        operands.add(b);
    }

    @Override
    public boolean requiresIndex() {
        for (Object o : operands)
            if (((XPathExpression) o).requiresIndex())
                return true;
        return false;
    }

    @Override
    public boolean matches(XmlElement e, int index) {
        for (Object o : operands)
            if (!((XPathExpression) o).matches(e, index))
                return false;
        return true;
    }
}
