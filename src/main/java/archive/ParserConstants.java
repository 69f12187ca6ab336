package archive;

/**
 * Token kinds of the import profile language, as the profile parser and its token manager number
 * them. Keyword kinds 12-113 follow the alphabetical order of their token names; kind 113 was
 * appended later.
 */
public interface ParserConstants
{
	int EOF = 0;

	int STRING = 8;

	int INTEGER = 9;

	int FIRST_KEYWORD = 12;

	int LAST_KEYWORD = 113;

	int IDENTIFIER = 114;

	int HEX = 115;

	/** A character no token can start with; the parser then reports it as unexpected. */
	int INVALID = 116;

	/** Display text of every kind, used in syntax error messages. */
	String[] tokenImage = {
		"<EOF>",
		"\" \"",
		"\"\\t\"",
		"\"\\n\"",
		"\"\\r\"",
		"<LINE_COMMENT>",
		"<HASH_COMMENT>",
		"<BLOCK_COMMENT>",
		"<STRING>",
		"<INTEGER>",
		"<LETTER>",
		"<DIGIT>",
		"\"add\"",
		"\"and\"",
		"\"archive\"",
		"\"args\"",
		"\"as\"",
		"\"asset\"",
		"\"at\"",
		"\"between\"",
		"\"bytes\"",
		"\"case\"",
		"\"construct\"",
		"\"consume\"",
		"\"consumer\"",
		"\"contains\"",
		"\"content\"",
		"\"debug\"",
		"\"depth\"",
		"\"directory\"",
		"\"dirs\"",
		"\"echo\"",
		"\"element\"",
		"\"empty\"",
		"\"encapsulate\"",
		"\"encapsulation\"",
		"\"=\"",
		"<UNUSED_37>",
		"\"existing\"",
		"\"expand\"",
		"\"expression\"",
		"\"extension\"",
		"\"extract\"",
		"\"file\"",
		"\"filename\"",
		"<UNUSED_45>",
		"\"format\"",
		"<UNUSED_47>",
		"<UNUSED_48>",
		"\"function\"",
		"\"group\"",
		"\">\"",
		"\">=\"",
		"\"ignore\"",
		"\"include\"",
		"\"inherit\"",
		"<UNUSED_56>",
		"\"is\"",
		"\"json\"",
		"\"keep\"",
		"\"known\"",
		"\"{\"",
		"\"level\"",
		"\"licences\"",
		"<UNUSED_64>",
		"<UNUSED_65>",
		"\"lines\"",
		"\"literal\"",
		"\"logical\"",
		"\"(\"",
		"\"<\"",
		"\"<=\"",
		"\"match\"",
		"\"messages\"",
		"\"metadata\"",
		"\"move\"",
		"\"name\"",
		"<UNUSED_77>",
		"\"namespace\"",
		"\"no\"",
		"\"not\"",
		"<UNUSED_81>",
		"\"optional\"",
		"\"or\"",
		"\"original\"",
		"\"path\"",
		"\"pattern\"",
		"\"profile\"",
		"\"}\"",
		"\"reference\"",
		"\"remove\"",
		"\"regex\"",
		"\")\"",
		"\"self\"",
		"\"sensitive\"",
		"\"set\"",
		"<UNUSED_96>",
		"\"service\"",
		"\"shell\"",
		"\"start\"",
		"\"suffix\"",
		"\"switch\"",
		"\"template\"",
		"\"text\"",
		"\"to\"",
		"\"entry\"",
		"\"transform\"",
		"\"type\"",
		"\"ordered\"",
		"\"use\"",
		"\"value\"",
		"\"xml\"",
		"\"yes\"",
		"\"max\"",
		"<IDENTIFIER>",
		"<HEX>",
		"<INVALID>"
	};
}
