/*
 * Implements the shell's cat command. It accepts "<id>" or "-e <encoding> <id>", sends asset.get
 * for that id, and lets a StreamPrinter write the content to the shell stream in that character
 * set, with UTF-8 as the default. It returns the printer's output field, and any failure
 * propagates unchecked through rethrow.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Display an asset's content.
 * 
 */
public final class CatCommand implements Command
{
  private ServiceCallFactory factory;
  
  public CatCommand(ServiceCallFactory factory)
  {
    this.factory = factory;
  }

  @Override
  public final void printUsage(PrintStream stream)
  {
    stream.println("cat: ");
    stream.println("\tsynopsis:");
    stream.println("\t\tDisplays the content of an asset.");
    stream.println();
    stream.println("\tusage:");
    stream.println("\t\tcat [-e <encoding>] <id>");
    stream.println();
    stream.println("\targuments:");
    stream.println("\t\tid        The identifier of an asset.");
    stream.println("\t\tencoding  The character set name.");
  }

  @Override
  public final String execute(Shell shell, String command, String[] args,
    PrintStream stream)
  {
    try
    {
      int nargs = args.length;
      // Only one or three arguments are valid; any other count falls through to the usage
      // exception below.
      if (nargs == 1 || nargs == 3)
      {
        String id;
        String encoding = "UTF-8";
        
        if (nargs == 3)
        {
          if (args[0].equals("-e"))
            encoding = args[1];
          else throw new Exception("Invalid usage: expected 'cat [-e <encoding>] <id>'");
          id = args[2];
        } else {
          id = args[0];
        }
        // The builder is borrowed from a pool and returned in the finally block, even when
        // asset.get fails.
        XmlBuilder builder = RequestPool.acquire();
        try
        {
          builder.add("id", null, id);
          StreamPrinter exporter = new StreamPrinter(stream, encoding);
          factory.execute((ServiceKey)null, "asset.get", builder.document(),
            (ServiceInput)null, (Exporter)exporter, (Settings)null);
          /* End the output with a new line. */
          stream.println();
          // The trailing newline is printed before returning, so it reaches the stream but comes
          // after the asset content.
          return exporter.output;
        } finally {
          RequestPool.release(builder);
        }      
      } 
      throw new Exception("Invalid usage: expected 'cat [-e <encoding>] <id>'");
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
