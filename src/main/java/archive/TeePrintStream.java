package archive;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tee: everything printed goes to each stream in {@link #streams}, in order. Streams can be
 * added and removed while it is in use (lock the list to do so).
 */
public class TeePrintStream extends PrintStream
{
  public final List streams = Collections.synchronizedList(new ArrayList());

  public TeePrintStream(PrintStream out)
  {
    this(new PrintStream[] { out });
  }

  public TeePrintStream(PrintStream[] outs)
  {
    super(OutputStream.nullOutputStream());
    for (PrintStream s : outs)
      streams.add(s);
  }

  private PrintStream[] targets()
  {
    synchronized (streams)
    {
      return (PrintStream[]) streams.toArray(new PrintStream[streams.size()]);
    }
  }

  @Override
  public void print(String s)
  {
    for (PrintStream p : targets())
      p.print(s);
  }

  @Override
  public void print(Object o)
  {
    print(String.valueOf(o));
  }

  @Override
  public void print(char c)
  {
    print(String.valueOf(c));
  }

  @Override
  public void print(char[] s)
  {
    print(new String(s));
  }

  @Override
  public void print(boolean b)
  {
    print(String.valueOf(b));
  }

  @Override
  public void print(int i)
  {
    print(String.valueOf(i));
  }

  @Override
  public void print(long l)
  {
    print(String.valueOf(l));
  }

  @Override
  public void print(float f)
  {
    print(String.valueOf(f));
  }

  @Override
  public void print(double d)
  {
    print(String.valueOf(d));
  }

  @Override
  public void println()
  {
    for (PrintStream p : targets())
      p.println();
  }

  @Override
  public void println(String s)
  {
    for (PrintStream p : targets())
      p.println(s);
  }

  @Override
  public void println(Object o)
  {
    println(String.valueOf(o));
  }

  @Override
  public void println(char c)
  {
    println(String.valueOf(c));
  }

  @Override
  public void println(char[] s)
  {
    println(new String(s));
  }

  @Override
  public void println(boolean b)
  {
    println(String.valueOf(b));
  }

  @Override
  public void println(int i)
  {
    println(String.valueOf(i));
  }

  @Override
  public void println(long l)
  {
    println(String.valueOf(l));
  }

  @Override
  public void println(float f)
  {
    println(String.valueOf(f));
  }

  @Override
  public void println(double d)
  {
    println(String.valueOf(d));
  }

  @Override
  public PrintStream format(String format, Object... args)
  {
    print(String.format(format, args));
    return this;
  }

  @Override
  public void write(int b)
  {
    for (PrintStream p : targets())
      p.write(b);
  }

  @Override
  public void write(byte[] buf, int off, int len)
  {
    for (PrintStream p : targets())
      p.write(buf, off, len);
  }

  @Override
  public void flush()
  {
    for (PrintStream p : targets())
      p.flush();
  }

  @Override
  public void close()
  {
    flush();
  }

  @Override
  public boolean checkError()
  {
    boolean error = false;
    for (PrintStream p : targets())
      error |= p.checkError();
    return error;
  }
}
