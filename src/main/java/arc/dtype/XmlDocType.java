package arc.dtype;

import archive.Type;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The type of a value that is itself an XML document (or an element holding sub-elements).
 */
public final class XmlDocType extends Type {

	/**
	 * A value is not a valid XML document.
	 */
	public static class ExInvalid extends Exception {

		public ExInvalid(String message) {
			super(message);
		}
	}

	public static final XmlDocType DEFAULT = new XmlDocType();

	private XmlDocType() {
	}

	/**
	 * Empty text counts as valid (no document); anything else must parse as well-formed XML.
	 */
	public static boolean isValidDocument(String value) {
		if (value == null || value.trim().length() == 0) {
			return true;
		}
		try {
			SAXParserFactory f = SAXParserFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			f.newSAXParser().parse(new InputSource(new StringReader(value)), new DefaultHandler());
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public int typeCode() {
		return 13;
	}

	@Override
	public String typeName() {
		return "document";
	}

	@Override
	public String describe() {
		return "XML document";
	}

	@Override
	public boolean accepts(String value) {
		return isValidDocument(value);
	}

	@Override
	public Object parse(Object value) throws ExInvalid {
		if (value != null && !isValidDocument(value.toString())) {
			throw new ExInvalid("Not a well-formed XML document");
		}
		return value;
	}

	@Override
	public String format(Object o) {
		return (o == null) ? null : o.toString();
	}

	@Override
	public boolean requiresValue() {
		return false;
	}

	@Override
	public Class valueClass() {
		return String.class;
	}

}
