package archive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A terminal log: everything shown in the window (typed commands and their output) is appended to
 * "<prefix>_<yyyyMMdd>.log" in the logging directory.
 */
final class LoggingPrintStream extends PrintStream
{
  final File file;

  LoggingPrintStream(File dir, String prefix) throws FileNotFoundException
  {
    this(new File(dir, prefix + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log"));
  }

  private LoggingPrintStream(File file) throws FileNotFoundException
  {
    super(new FileOutputStream(file, true), true);
    this.file = file;
  }
}
