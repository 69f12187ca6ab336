package arc.xml.xpath;

/**
 * An XPath expression that cannot be parsed. Unchecked: path lookups are called from code that
 * declares no path exceptions.
 */
public class ExSyntaxError extends RuntimeException
{
  public final String expression;
  public final int position;
  
  public ExSyntaxError(final String expression, final int position, final String msg) {
    super("XPath syntax error in '" + expression + "' at " + position + ": " + msg);
    this.expression = expression;
    this.position = position;
  }
}
