/*
 * Buffered character reader for a tokenizer that records each character's line and column and can
 * step back and replay. Characters sit in a circular buffer with parallel line and column arrays.
 * beginToken marks a token start, readChar advances, backup rewinds, and getImage returns the text
 * from the mark to the current position. Text from the token start on is kept: the buffer wraps to
 * its front when enough room precedes the mark, and grows by 2048 otherwise.
 */
package archive;

import java.io.IOException;
import java.io.Reader;

public final class SourceCharStream
{
	private int tabSize = 8;

	/** wrapped reader */
	private Reader inputStream;

	/** Character buffer */
	private char[] buffer;

	/**
	 * End of the region the next read may fill; lowered to tokenBegin after a wrap so the token is
	 * not overwritten.
	 */
	private int bufferLimit;

	private int maxNextCharInd = 0;

	private int bufferSize;

	/**
	 * Count of characters stepped back over by backup that readChar replays before reading new
	 * input.
	 */
	private int inBuf = 0;

	private int tokenBegin;

	private int bufPos = -1;

	private int[] bufLine;

	private int[] bufColumn;

	private int column = 0;

	private int line = 1;

	private boolean prevCharIsCR = false;

	private boolean prevCharIsLF = false;

	/**
	 * Grows all three arrays by 2048 and moves the token to index 0. Without wrap, tokenBegin 1000
	 * and bufPos 4096 give bufPos 3096. With wrap the tail from tokenBegin is copied before the
	 * head: tokenBegin 3000 and bufPos 1000 give 1096 + 1000 = 2096.
	 */
	private void expandBuffer(boolean wrapAround)
	{
		char[] newbuffer = new char[bufferSize + 2048];
		int[] newbufline = new int[bufferSize + 2048];
		int[] newbufcolumn = new int[bufferSize + 2048];

		try
		{
			if (wrapAround)
			{
				System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufferSize - tokenBegin);
				System.arraycopy(buffer, 0, newbuffer, bufferSize - tokenBegin, bufPos);
				buffer = newbuffer;

				System.arraycopy(bufLine, tokenBegin, newbufline, 0, bufferSize - tokenBegin);
				System.arraycopy(bufLine, 0, newbufline, bufferSize - tokenBegin, bufPos);
				bufLine = newbufline;

				System.arraycopy(bufColumn, tokenBegin, newbufcolumn, 0, bufferSize - tokenBegin);
				System.arraycopy(bufColumn, 0, newbufcolumn, bufferSize - tokenBegin, bufPos);
				bufColumn = newbufcolumn;

				maxNextCharInd = (bufPos += (bufferSize - tokenBegin));
			}
			else
			{
				System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufferSize - tokenBegin);
				buffer = newbuffer;

				System.arraycopy(bufLine, tokenBegin, newbufline, 0, bufferSize - tokenBegin);
				bufLine = newbufline;

				System.arraycopy(bufColumn, tokenBegin, newbufcolumn, 0, bufferSize - tokenBegin);
				bufColumn = newbufcolumn;

				maxNextCharInd = (bufPos -= tokenBegin);
			}
		} catch (Throwable t)
		{
			throw new java.lang.Error(t.getMessage());
		}

		bufferSize += 2048;
		bufferLimit = bufferSize;
		tokenBegin = 0;
	}

	/** Start. */
	public final char beginToken() throws IOException
	{
		// The -1 mark lets readChar wrap to index 0 freely, since no earlier token text needs
		// keeping.
		tokenBegin = -1;
		char c = readChar();
		tokenBegin = bufPos;

		return c;
	}

	/** Read a character. */
	public final char readChar() throws IOException
	{
		// Replayed characters keep the line and column stored when they were first read.
		if (inBuf > 0)
		{
			--inBuf;

			if (++bufPos == bufferSize)
			{
				bufPos = 0;
			}

			return buffer[bufPos];
		}

		if (++bufPos >= maxNextCharInd)
		{
			if (maxNextCharInd == bufferLimit)
			{
				if (bufferLimit == bufferSize)
				{
					// At the array end: wrap if more than 2048 slots precede the token or no token
					// is marked, otherwise grow.
					if (tokenBegin > 2048)
					{
						maxNextCharInd = bufPos = 0;
						bufferLimit = tokenBegin;
					}
					else if (tokenBegin < 0)
					{
						maxNextCharInd = bufPos = 0;
					}
					else
					{
						expandBuffer(false);
					}
				}
				else if (bufferLimit > tokenBegin)
				{
					// Already wrapped, and the token now starts before the limit, so the slots up
					// to the array end are free again.
					bufferLimit = bufferSize;
				}
				else if ((tokenBegin - bufferLimit) < 2048)
				{
					// The gap between limit and token is under 2048, so unwrap and grow instead of
					// reading into it.
					expandBuffer(true);
				}
				else
				{
					bufferLimit = tokenBegin;
				}
			}

			try
			{
				int i;
				// Fills the free slots from maxNextCharInd up to bufferLimit; end of input closes
				// the reader and surfaces as an IOException.
				if ((i = inputStream.read(buffer, maxNextCharInd, bufferLimit - maxNextCharInd)) == -1)
				{
					inputStream.close();
					throw new IOException();
				}
				else
				{
					maxNextCharInd += i;
				}
			} catch (IOException e)
			{
				// Undoes the advance, wrapping -1 to the last slot, so a failed read leaves the
				// position unchanged.
				--bufPos;
				backup(0);
				if (tokenBegin == -1)
				{
					tokenBegin = bufPos;
				}
				throw e;
			}
		}

		char c = buffer[bufPos];
		column++;
		// The line count moves on at the character after a break, so each break is stored on its
		// own line; CR followed by LF counts once.
		if (prevCharIsLF)
		{
			prevCharIsLF = false;
			column = 1;
			line++;
		}
		else if (prevCharIsCR)
		{
			prevCharIsCR = false;
			if (c == '\n')
			{
				prevCharIsLF = true;
			}
			else
			{
				column = 1;
				line++;
			}
		}

		switch (c)
		{
			case '\r':
				prevCharIsCR = true;
				break;
			case '\n':
				prevCharIsLF = true;
				break;
			case '\t':
				column--;
				// Tab stops every tabSize columns: after a character at column 2, the tab is
				// stored at column 8 and the next character gets 9.
				column += (tabSize - (column % tabSize));
				break;
		}

		bufColumn[bufPos] = column;
		bufLine[bufPos] = line;

		return c;
	}

	/** Get token column. */
	public final int getColumn()
	{
		return bufColumn[bufPos];
	}

	/** Get token line. */
	public final int getLine()
	{
		return bufLine[bufPos];
	}

	/** Get token beginning column number. */
	public final int getBeginColumn()
	{
		return bufColumn[tokenBegin];
	}

	/** Get token beginning line number. */
	public final int getBeginLine()
	{
		return bufLine[tokenBegin];
	}

	/** Retreat. */
	public final void backup(int amount)
	{
		inBuf += amount;
		if ((bufPos -= amount) < 0)
		{
			bufPos += bufferSize;
		}
	}

	/** Constructor. */
	private SourceCharStream(Reader dstream, int startline, int startcolumn, int buffersize)
	{
		inputStream = dstream;
		line = startline;
		column = startcolumn - 1;

		// The buffersize argument is overwritten, so the arrays always start with 4096 slots.
		bufferSize = buffersize = 4096;
		bufferLimit = buffersize;
		buffer = new char[buffersize];
		bufLine = new int[buffersize];
		bufColumn = new int[buffersize];
	}

	/** Constructor. */
	public SourceCharStream(Reader source, int line, int column)
	{
		this(source, line, column, 4096);
	}

	/** Reinitialise. */
	public final void reInit(Reader dstream, int startline, int startcolumn, int buffersize)
	{
		inputStream = dstream;
		line = startline;
		column = startcolumn - 1;

		// Arrays are kept while still 4096 long and reallocated after growth; all position state
		// is then reset.
		if (buffer == null || 4096 != buffer.length)
		{
			bufferSize = buffersize = 4096;
			bufferLimit = buffersize;
			buffer = new char[buffersize];
			bufLine = new int[buffersize];
			bufColumn = new int[buffersize];
		}

		prevCharIsCR = prevCharIsLF = false;
		maxNextCharInd = inBuf = tokenBegin = 0;
		bufPos = -1;
	}

	/** Get token literal value. */
	public final String getImage()
	{
		// A token that wrapped past the array end is joined from its tail and head parts.
		if (bufPos >= tokenBegin)
		{
			return new String(buffer, tokenBegin, bufPos - tokenBegin + 1);
		}
		else
		{
			return new String(buffer, tokenBegin, bufferSize - tokenBegin)
					+ new String(buffer, 0, bufPos + 1);
		}
	}
}
