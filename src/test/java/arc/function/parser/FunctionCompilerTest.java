package arc.function.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;

import archive.CustomPlaceholderProcessor;
import archive.DateFormatProcessor;
import archive.ElementContext;
import archive.Expression;
import archive.FunctionContext;
import archive.FunctionLibrary;
import archive.FunctionPlaceholderProcessor;
import archive.VariableScope;
import archive.XmlElement;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Compiles expressions through the standard library and evaluates them with variables set in a
 * VariableScope.
 */
class FunctionCompilerTest {

	/** Compiles and evaluates text with the given variables (name, value pairs). */
	private static Object eval(String text, Object... vars) throws Exception {
		VariableScope scope = new VariableScope();
		for (int i = 0; i < vars.length; i += 2) {
			scope.set((String) vars[i], vars[i + 1]);
		}
		VariableScope previous = VariableScope.setCurrent(scope);
		try {
			return FunctionCompiler.compile(text, FunctionLibrary.standard()).evaluate();
		} finally {
			VariableScope.setCurrent(previous);
		}
	}

	@Test
	void metadataTemplateFunctionPlaceholder() throws Exception {
		// The import profile job: {i:function(EXPR)} with the group text as 'value'.
		String out = new FunctionPlaceholderProcessor().process(
				"name={1:function(replace(value,'-','_'))} year={1:function(dateformat(date(0),'yyyy','UTC'))}",
				"/src/file", 1, "a-b-c");
		assertEquals("name=a_b_c year=1970", out);
		// A function that fails to evaluate leaves its placeholder; one that fails to compile throws.
		assertEquals("{1:function(error('x'))}", new FunctionPlaceholderProcessor().process("{1:function(error('x'))}", "s", 1, "v"));
		assertThrows(ExSyntaxError.class, () -> new FunctionPlaceholderProcessor().process("{1:function(count('x')))}", "s", 1, "v"));
	}

	@Test
	void otherTemplatePlaceholders() throws Exception {
		// {i:date(FMT)} reads the group with FMT, including formats with '-'.
		assertEquals("d=05-Jun-2020 00:00:00", new DateFormatProcessor().process("d={2:date(dd-MM-yyyy)}", "s", 2, "05-06-2020"));
		assertEquals("d=05-Jun-2020 00:00:00", new DateFormatProcessor().process("d={2:date(dd/MM/yyyy)}", "s", 2, "05/06/2020"));
		assertEquals("ABC {1}", new CustomPlaceholderProcessor().process("{1:upper} {1}", "s", 1, "abc"));
	}

	@Test
	void exportNameFunctionReadsElementContext() throws Exception {
		// The export job: compiled with FunctionContext.create() and evaluated on the entry's XML.
		XmlElement asset = new XmlElement("asset");
		asset.setAttribute("id", "7");
		asset.set("meta/doc/title", "Report 2024-05");
		asset.add(new XmlElement("tag", "a"));
		asset.add(new XmlElement("tag", "b"));
		Expression fn = FunctionCompiler.compile("replace(regex-group(meta/doc/title, '([0-9]{4})', 1), '20', 'y') ", FunctionContext.create());
		ElementContext.current.set(new ElementContext(asset));
		try {
			assertEquals("y24", fn.evaluate());
			assertEquals("7", FunctionCompiler.compile("@id", FunctionContext.create()).evaluate());
			assertEquals(2, FunctionCompiler.compile("count(./tag)", FunctionContext.create()).evaluate());
		} finally {
			ElementContext.clear();
		}
		assertThrows(MissingElementContextException.class, () -> fn.evaluate());
	}

	@Test
	void stringAndRegexFunctions() throws Exception {
		assertEquals("x_y", eval("replace(value, '\\s+', '_')", "value", "x   y"));
		assertEquals(Arrays.asList("a1", "b1"), eval("replace(collection('a0','b0'), '0', '1')"));
		assertEquals("42", eval("regex-group(source.name, '([0-9]+)\\.txt', 1)", "source.name", "file-42.txt"));
		assertEquals(null, eval("regex-group('abc', '([0-9]+)', 1)"));
		assertEquals(true, eval("contains(value, 'ell')", "value", "hello"));
		assertEquals(false, eval("contains(value, 'x')", "value", null));
		assertEquals("it\"s", eval("replace('it''s', '''', \"\"\"\")"));
		assertEquals("a%20b%3Fc", eval("escape-uri('a b?c')"));
		assertEquals("gz", eval("extension('a.tar.gz')"));
	}

	@Test
	void nullItemsOfACollectionStayNull() throws Exception {
		// The inner regex-group gives null for 'b', which does not match.
		assertEquals(Arrays.asList("1", null), eval("regex-group(regex-group(collection('a1','b'), '([0-9])', 1), '(.)', 1)"));
		assertEquals(Arrays.asList("x", null), eval("replace(regex-group(collection('a1','b'), '([0-9])', 1), '1', 'x')"));
	}

	@Test
	void wordFunctions() throws Exception {
		String text = "The quick brown Fox jumps";
		assertEquals(true, eval("contains-word(t, 'brown fox')", "t", text));
		assertEquals(false, eval("contains-word(t, 'row')", "t", text));
		assertEquals(true, eval("contains-word(t, 'qui*')", "t", text));
		assertEquals(true, eval("contains-any-words(t, 'cat jumps')", "t", text));
		assertEquals(false, eval("contains-any-words(t, 'cat dog')", "t", text));
		assertEquals(true, eval("contains-all-words(t, 'fox quick')", "t", text));
		assertEquals(false, eval("contains-all-words(t, 'fox cat')", "t", text));
		assertEquals(true, eval("contains-all-words(t, 'fox and (cat or dog or jumps) not \"fox quick\"')", "t", text));
		assertEquals(false, eval("contains-all-words(t, 'fox -quick')", "t", text));
	}

	@Test
	void dateFunctionsInFixedZone() throws Exception {
		assertEquals("1970-01-01 00:00", eval("dateformat(date(0), 'yyyy-MM-dd HH:mm', 'UTC')"));
		assertEquals("02-Jan-2020 10:30", eval("dateformat(dateexpression('01-Jan-2020 10:30 + 1 day', 'UTC'), 'dd-MMM-yyyy HH:mm', 'UTC')"));
		assertEquals("29-Feb-2020", eval("dateformat(dateexpression('31-Jan-2020 + 1 month', 'UTC'), 'dd-MMM-yyyy', 'UTC')"));
		assertEquals("25-Dec-2019", eval("dateformat(dateexpression('01-Jan-2020 - 1 week', 'UTC'), 'dd-MMM-yyyy', 'UTC')"));
		assertEquals(null, eval("dateexpression('not a date')"));
		assertEquals(1970, eval("year(date(0), 'UTC')"));
		assertEquals(2021, eval("year(d, 'UTC')", "d", "15-Jun-2021 12:00:00"));
		assertEquals(new Date(86400000L), eval("dateparse(v, 'yyyy-MM-dd z')", "v", "1970-01-02 UTC"));
		assertEquals(Arrays.asList("1970", "1971"), eval("dateformat(collection(0, 31536000000), 'yyyy', 'UTC')"));
		long days = (Long) eval("datedifference(date(0), 'days')");
		assertTrue(days > 19000, "days since 1970: " + days);
		assertEquals(null, eval("datedifference('01-Jan-2020', 'days')"));
		assertEquals(null, eval("datedifference(date(0), u)", "u", null));
	}

	@Test
	void sizeAndNumberFunctions() throws Exception {
		assertEquals(1024.0, eval("pow(2, 10)"));
		assertEquals(0, eval("pow('2', 10)"));
		assertEquals(0.25, eval("pow(2, -2)"));
		assertEquals(7, eval("character-to-numeric-value('7')"));
		assertEquals(2000L, eval("data.size.parse('2KB')"));
		assertEquals(eval("data.size.format(1500)"), archive.ByteSizes.formatSize(1500));
		assertEquals(eval("data.size.format('2048', 2)"), archive.ByteSizes.formatSizeBinary(2048));
	}

	@Test
	void booleanFunctions() throws Exception {
		// or stops at the first true argument, so error() is never evaluated.
		assertEquals(true, eval("or(equals(1, '1.0'), error('not reached'))"));
		assertEquals(false, eval("or(equals(v, 'b'), count(w))", "v", "a", "w", null));
		assertEquals(true, eval("equals(date(0), dateexpression('01-Jan-1970 00:00:00', 'UTC'))"));
		assertEquals(false, eval("equals(date(0), 'x')"));
		assertEquals("two", eval("equalitychoose(v, 1, 'one', 2, 'two', 'other')", "v", 2L));
		assertEquals("other", eval("equalitychoose(v, 1, 'one', 'other')", "v", 5L));
		assertEquals(null, eval("equalitychoose(v, 1, 'one')", "v", 5L));
		FunctionErrorException e = assertThrows(FunctionErrorException.class, () -> eval("error(concat)", "concat", "boom"));
		assertEquals("boom", e.getMessage());
	}

	@Test
	void collectionFunctions() throws Exception {
		assertEquals(3, eval("count(collection(1, 'a', date(0)))"));
		assertEquals(0, eval("count(v)", "v", null));
		assertEquals(1, eval("count(v)", "v", "x"));
		assertEquals(true, eval("contains(collection('a', 'b'), 'b')"));
		// filter sets each item as the context item '.'
		assertEquals("b", eval("filter(collection('a', 'b', 'c'), equals(., 'b'))"));
		assertEquals(Arrays.asList(10L, 30L), eval("filter(collection('x', 'y', 'x'), equals(., 'x'), collection(10, 20, 30))"));
		assertEquals(null, eval("filter(collection('a'), equals(., 'z'))"));
	}

	@Test
	void nestedCallsAndVariables() throws Exception {
		assertEquals("2024", eval("regex-group(replace(source.path, '/', '-'), '-([0-9]{4})-', 1)", "source.path", "/data/2024/x"));
		assertThrows(ExVariableNotFound.class, () -> eval("count(missing)"));
		VariableScope.setCurrent(null);
		assertThrows(ExVariableNotFound.class, () -> FunctionCompiler.compile("v", FunctionLibrary.standard()).evaluate());
	}

	@Test
	void compileErrors() {
		FunctionLibrary lib = FunctionLibrary.standard();
		assertThrows(ExSyntaxError.class, () -> FunctionCompiler.compile("count(1", lib));
		assertThrows(ExSyntaxError.class, () -> FunctionCompiler.compile("count(1) x", lib));
		assertThrows(ExSyntaxError.class, () -> FunctionCompiler.compile("replace('a, 'b', 'c')", lib));
		assertThrows(ExSyntaxError.class, () -> FunctionCompiler.compile("count(,)", lib));
		assertThrows(ExSyntaxError.class, () -> FunctionCompiler.compile("", lib));
		ExSyntaxError unknown = assertThrows(ExSyntaxError.class, () -> FunctionCompiler.compile("count(nosuch(1))", lib));
		assertTrue(unknown.getMessage().contains("nosuch"));
		NamedFunction.InvalidNumberOfArguments count = assertThrows(NamedFunction.InvalidNumberOfArguments.class,
				() -> FunctionCompiler.compile("pow(1)", lib));
		assertTrue(count.getMessage().contains("pow"));
		assertThrows(NamedFunction.InvalidNumberOfArguments.class, () -> FunctionCompiler.compile("equalitychoose(1, 2)", lib));
		assertThrows(NamedFunction.InvalidNumberOfArguments.class, () -> FunctionCompiler.compile("collection()", lib));
	}

}
