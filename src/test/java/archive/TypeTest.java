package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.dtype.XmlDocType;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * The value types answer the one Type API that ElementDef, XmlAttribute and the option parsers call,
 * whichever form (typeCode/getTypeId, format2/toStringValue) a type implements.
 */
class TypeTest {

	@Test
	void bothDeclarationFormsAnswerOneApi() throws Exception {
		assertEquals(14, StringType.INSTANCE.typeId());
		assertEquals("string", StringType.INSTANCE.typeName());
		assertEquals("12", StringType.INSTANCE.format(12));
		assertEquals(String.class, StringType.INSTANCE.valueClass());
		assertEquals(8, new DoubleType().typeId());
		assertEquals("double", new DoubleType().typeName());
		assertTrue(XmlDocType.DEFAULT.isA(XmlDocType.DEFAULT));
		assertFalse(StringType.INSTANCE.isA(XmlDocType.DEFAULT));
		assertFalse(XmlDocType.DEFAULT.requiresValue());
		assertTrue(StringType.INSTANCE.requiresValue());
		assertTrue(XmlDocType.isValidDocument("<a><b/></a>"));
		assertFalse(XmlDocType.isValidDocument("<a><b></a>"));
	}

	@Test
	void typesParseTheirValues() throws Exception {
		assertEquals(2.5, new DoubleType().parse("2.5"));
		assertEquals(">=5.0", new DoubleType().parse(">= 5").toString());
		assertEquals("1.0..2.0", new DoubleType().format2(new DoubleType().parse("1..2")));
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			assertEquals(new Date(90061000L), new DateParser().parse("02-Jan-1970 01:01:01"));
			assertEquals(new Date(86400000L), DateParser.parseDate("01-Jan-1970 + 1 day"));
			assertFalse(new DateParser().accepts("1970-01-02"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

}
