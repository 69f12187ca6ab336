package arc.xml;

public class XmlDoc$ExParseError extends Exception
{
	private String detail;
	public String context;
	public String input;
	public String location;
	
	public XmlDoc$ExParseError(final String detail, final Throwable cause) {
		super(buildMessage((String)null, (String)null, (String)null, detail), cause);
		this.context = null;
		this.input = null;
		this.location = null;
		this.detail = detail;
	}
	
	public XmlDoc$ExParseError(final String s) {
		this(s, null);
	}
	
	/**
	 * Rebuilt on each call, so context, input and location set after construction show up in the
	 * message.
	 */
	@Override
	public String getMessage() {
		return buildMessage(this.context, this.input, this.location, this.detail);
	}
	
	/**
	 * Example: context "cfg", location "3:5" and detail "bad" give "Error while parsing XML: cfg:
	 * at 3:5: bad".
	 */
	private static String buildMessage(final String s, final String s2, final String s3, final String s4) {
		String s5 = "Error while parsing XML";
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
