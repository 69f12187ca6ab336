package archive;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Where the terminal echoes typed commands while output is not being logged: discards everything.
 */
final class NullPrintStream extends PrintStream
{
  NullPrintStream(TerminalFrame owner)
  {
    super(OutputStream.nullOutputStream());
  }
}
