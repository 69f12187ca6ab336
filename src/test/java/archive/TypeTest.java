package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * The value types parse and format their values (ranges, comparisons, date expressions).
 */
class TypeTest {

	@Test
	void typesParseTheirValues() throws Exception {
		assertEquals(2.5, new DoubleType().parse("2.5"));
		assertEquals(">=5.0", new DoubleType().parse(">= 5").toString());
		assertEquals("1.0..2.0", new DoubleType().format(new DoubleType().parse("1..2")));
		// data sizes are formatted in the type's units of 1024, so they parse back unchanged
		assertEquals(1536L, DataSizeType.INSTANCE.parse(DataSizeType.INSTANCE.format(1536L)));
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
