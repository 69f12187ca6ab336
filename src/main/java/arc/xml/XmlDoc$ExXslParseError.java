package arc.xml;

public class XmlDoc$ExXslParseError extends Exception
{
  public String context;
  public String input;
  
  public XmlDoc$ExXslParseError() {
    this.context = null;
    this.input = null;
  }
  
  @Override
  public String getMessage() {
    // Location and detail are passed as null. Example: context "t" and input "a.xsl" give "Error
    // while parsing XSL: t parsing 'a.xsl': null".
    return buildMessage(this.context, this.input, (String)null, (String)null);
  }
  
  private static String buildMessage(final String s, final String s2, final String s3, final String s4) {
    String s5 = "Error while parsing XSL";
    if (s != null) {
      s5 = s5 + ": " + s;
    }
    if (s2 != null) {
      s5 = s5 + " parsing '" + s2 + "'";
    }
    if (s3 != null) {
      s5 = s5 + ": at " + s3;
    }
    return s5 + ": " + s4;
  }
  
}
