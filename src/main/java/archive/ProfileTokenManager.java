package archive;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Token manager of the import profile language. It skips white space and comments ("#" or "//" to
 * the end of the line, and "/* ... *&#47;"), and reads quoted strings (the image keeps its quotes),
 * decimal integers, keywords, identifiers (a letter or "_" followed by letters, digits, "_", "-"
 * or "."), braces, parentheses and the comparisons = > >= < <=. Keywords are lower case and
 * reserved. The token right after "bytes" is read as bare hex digits. A character that starts no
 * token gives kind INVALID, so that the parser reports it with its position. At the end of the
 * input it returns kind EOF.
 */
public final class ProfileTokenManager implements ParserConstants
{
	private static final Map<String, Integer> keywords = new HashMap<>();

	static
	{
		for (int kind = FIRST_KEYWORD; kind <= LAST_KEYWORD; kind++)
		{
			String image = tokenImage[kind];
			if (image.startsWith("\"") && Character.isLetter(image.charAt(1)))
			{
				keywords.put(image.substring(1, image.length() - 1), kind);
			}
		}
	}

	/** Kind of the keyword after which a run of hex digits follows. */
	private static final int HEX_PREFIX = 20;

	private SourceCharStream input;

	private boolean hexNext;

	public ProfileTokenManager(SourceCharStream stream)
	{
		reInit(stream);
	}

	public void reInit(SourceCharStream stream)
	{
		input = stream;
		hexNext = false;
	}

	public ProfileToken getNextToken()
	{
		char c;
		try
		{
			c = skipBlanks();
		} catch (IOException eof)
		{
			return token(EOF, "");
		}

		int kind;
		if (hexNext && isHexDigit(c))
		{
			readWhile(new HexDigit());
			kind = HEX;
		}
		else if (c == '"')
		{
			kind = readString();
		}
		else if (c >= '0' && c <= '9')
		{
			readWhile(new Digit());
			kind = INTEGER;
		}
		else if (Character.isLetter(c) || c == '_')
		{
			readWhile(new NameChar());
			Integer keyword = keywords.get(input.getImage());
			kind = keyword != null ? keyword : IDENTIFIER;
		}
		else
		{
			kind = punctuation(c);
		}
		hexNext = kind == HEX_PREFIX;
		return token(kind, input.getImage());
	}

	private ProfileToken token(int kind, String image)
	{
		ProfileToken t = new ProfileToken();
		t.kind = kind;
		t.image = image;
		t.beginLine = input.getBeginLine();
		t.beginColumn = input.getBeginColumn();
		return t;
	}

	/** Skips white space and comments and returns the first character of the next token. */
	private char skipBlanks() throws IOException
	{
		while (true)
		{
			char c = input.beginToken();
			if (Character.isWhitespace(c))
			{
				continue;
			}
			if (c == '#')
			{
				skipLine();
				continue;
			}
			if (c == '/')
			{
				char d;
				try
				{
					d = input.readChar();
				} catch (IOException eof)
				{
					return c;
				}
				if (d == '/')
				{
					skipLine();
					continue;
				}
				if (d == '*')
				{
					char prev = 0;
					char cur;
					while (!((cur = input.readChar()) == '/' && prev == '*'))
					{
						prev = cur;
					}
					continue;
				}
				input.backup(1);
			}
			return c;
		}
	}

	private void skipLine() throws IOException
	{
		char c;
		do
		{
			c = input.readChar();
		} while (c != '\n' && c != '\r');
	}

	private interface CharTest
	{
		boolean accepts(char c);
	}

	private static final class HexDigit implements CharTest
	{
		public boolean accepts(char c)
		{
			return isHexDigit(c);
		}
	}

	private static final class Digit implements CharTest
	{
		public boolean accepts(char c)
		{
			return c >= '0' && c <= '9';
		}
	}

	private static final class NameChar implements CharTest
	{
		public boolean accepts(char c)
		{
			return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
		}
	}

	/** Extends the current token while the characters pass the test. */
	private void readWhile(CharTest test)
	{
		try
		{
			while (true)
			{
				if (!test.accepts(input.readChar()))
				{
					input.backup(1);
					return;
				}
			}
		} catch (IOException eof)
		{
			// the token ends at the end of the input
		}
	}

	/** Reads the rest of a quoted string; an unterminated one is INVALID. */
	private int readString()
	{
		try
		{
			while (true)
			{
				char c = input.readChar();
				if (c == '"')
				{
					return STRING;
				}
				if (c == '\n' || c == '\r')
				{
					input.backup(1);
					return INVALID;
				}
				if (c == '\\')
				{
					input.readChar();
				}
			}
		} catch (IOException eof)
		{
			return INVALID;
		}
	}

	private int punctuation(char c)
	{
		switch (c)
		{
			case '{':
				return 61;
			case '}':
				return 88;
			case '(':
				return 69;
			case ')':
				return 92;
			case '=':
				return 36;
			case '>':
				return followedByEquals() ? 52 : 51;
			case '<':
				return followedByEquals() ? 71 : 70;
			default:
				return INVALID;
		}
	}

	private boolean followedByEquals()
	{
		try
		{
			if (input.readChar() == '=')
			{
				return true;
			}
			input.backup(1);
		} catch (IOException eof)
		{
			// nothing follows
		}
		return false;
	}

	private static boolean isHexDigit(char c)
	{
		return Character.digit(c, 16) >= 0 && c < 128;
	}
}
