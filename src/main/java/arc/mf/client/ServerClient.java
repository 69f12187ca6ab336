package arc.mf.client;

import archive.AbstractServerConnection;
import archive.Attachment;
import archive.Attachment2;
import archive.ByteSizes;
import archive.ByteSource;
import archive.ConnectionPool;
import archive.DirectoryOutput;
import archive.Exporter;
import archive.FileOutput;
import archive.IdentityCredentials;
import archive.InlineAttachment;
import archive.ListUtil;
import archive.LappLogin;
import archive.Message;
import archive.NullExporter;
import archive.PartSource;
import archive.UrlSource;
import archive.XmlElement;
import arc.message.DimeRecord$ExInvalidDIMEFormat;
import arc.xml.XmlDoc$ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath$ExInvalid;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base client for one host. The protocol handlers, properties, enabled flag and connection handler
 * are static, so every instance shares them.
 */
public abstract class ServerClient {
  private static Map protocolHandlers;
  private static Map properties;
  private static boolean enabled;
  private static LappLogin connectionHandler;
  private static List noAuthServices;

  /**
   * Construct a ServerClient for the given host.
   *
   * @param s A String containing hostname or address of the host server.
   * @param flag Not used.
   */
  public ServerClient(String s, boolean flag) {
    session = null;
    host = s;
  }

  /**
   * Returns the current value and then advances it, so the first call yields 1. It is synchronized
   * so two callers never get the same value.
   */
  private static synchronized long nextSequenceValue() {
    return sequence++;
  }

  /**
   * Returns null when the property map is absent or has no entry for the key.
   */
  private static synchronized String lookupProperty(String s) {
    if (properties == null)
      return null;
    else
      return (String) properties.get(s);
  }

  /**
   * The value is silently dropped if the property map is absent.
   */
  private static synchronized void storeProperty(String s, String s1) {
    if (properties == null)
      return;
    else
      properties.put(s, s1);
  }

  public static synchronized int getDefaultTimeout() {
    return 0;
  }

  public static int getDefaultLimit() {
    return 0;
  }

  public static synchronized boolean isPropertiesSet() {
    return properties != null;
  }

  /**
   * Turning the session on creates the pool only once; later calls reset its options instead of
   * replacing it. Turning it off closes every pooled connection, ignores any failure, and always
   * clears the pool.
   */
  public final synchronized void setSessionActive(boolean flag,
      IdentityCredentials identitycredentials) {
    if (flag) {
      if (session == null)
        session = new ConnectionPool(this, null);
      else
        session.setOptions(null);
    } else {
      if (session != null) {
        try {
          session.closeAll();
        } catch (Throwable throwable) {
        }
      }
      session = null;
    }
  }

  private static synchronized Message getProtocolHandler(String s) {
    return (Message) protocolHandlers.get(s);
  }

  /**
   * With an active pool the connection comes from the pool; otherwise each call makes a new one
   * through createSession.
   */
  public final AbstractServerConnection getSession() {
    AbstractServerConnection connection = null;
    connection = session != null ? session.acquire() : createSession();
    return connection;
  }

  public abstract AbstractServerConnection createSession();

  public List evaluatePath(AbstractServerConnection connection, List list) throws XmlDoc$ExInvalidPathSyntax, ExSyntaxError, XPath$ExInvalid {
    return null;
  }

  /**
   * The base class rejects every output protocol, so only subclasses can handle one.
   */
  public void handleOutputProtocol(String s, XmlElement xmlelement,
      Exporter dataexporter) throws XmlDoc$ExInvalidPathSyntax, ExSyntaxError, XPath$ExInvalid {
    throw new AssertionError((new StringBuilder()).append(
        "Unknown output protocol: ").append(s).toString());
  }

  public static void setConnectionHandler(LappLogin handler) {
    connectionHandler = handler;
  }

  public static LappLogin getConnectionHandler() {
    return connectionHandler;
  }

  public List getAvailableServices() {
    return null;
  }

  /**
   * A "null:<size>" spec gives an inline attachment of that size, e.g. "null:100B" for 100 bytes.
   * A prefix with a registered handler uses that handler. Anything else, including an unregistered
   * prefix, is treated as a URL. Any failure is rethrown unchecked.
   */
  public static Attachment2 createInput(String spec) {
    try {
      String path = null;
      path = spec;
      int index = 0;

      if ((index = spec.indexOf(":")) != -1) {
        String id = path.substring(0, index);

        if (id.equalsIgnoreCase("null")) {
          String sizeToken = path;

          if ((index = path.lastIndexOf(':')) == -1) {
            throw new Exception(
                "Expected size (in bytes) for null input. E.g. for 100 bytes, null:100B");
          } else {
            // The size is taken after the last colon, so "null:x:100B" also reads 100B.
            sizeToken = sizeToken.substring(index + 1);

            return new InlineAttachment(ByteSizes.parseSize(sizeToken));
          }
        }

        // Handler lookup uses the prefix exactly as written, unlike the case-insensitive "null"
        // check above.
        Message msghandler = getProtocolHandler(id);

        if (msghandler != null) {
          return msghandler.createInput();
        }
      }

      return new UrlSource(path);
    } catch (Throwable throwable) {
      throw rethrowUnchecked(throwable);
    }
  }

  /**
   * A registered handler takes priority over the built-in "file" and "null" prefixes, and an
   * unknown prefix is an error. A spec with no colon uses the "file" handler if one is registered,
   * otherwise a plain file.
   */
  public static Exporter createOutput(String spec) {
    try {
      String path = null;
      path = spec;
      int index = 0;

      if ((index = spec.indexOf(':')) != -1) {
        String id = path.substring(0, index);
        Message handler = getProtocolHandler(id);

        if (handler != null) {
          return handler.createOutput();
        }

        if (id == null) {
          return new FileOutput(new File(path));
        } else if (id.equals("file")) {
          // Drops the five-character "file:" prefix, e.g. "file:/tmp/out" gives "/tmp/out".
          String fileName = path.substring(5);
          index = fileName.indexOf(':');

          if (index == -1) {
            return new FileOutput(new File(fileName));
          } else {
            // The leading slash is dropped only when the rest still holds a colon, e.g.
            // "file:/C:/out" gives "C:/out".
            if (fileName.startsWith("/")) {
              fileName = fileName.substring(1);
            }

            return new FileOutput(new File(fileName));
          }
        } else if (id.equals("null")) {
          return new NullExporter();
        } else {
          throw new Exception(
              (new StringBuilder()).append(
                  "Cannot create output from protocol: ").append(id).toString());
        }
      } else {
        Message msghandler = getProtocolHandler("file");

        if (msghandler != null) {
          return msghandler.createOutput();
        } else {
          return new FileOutput(new File(path));
        }
      }
    } catch (Throwable throwable) {
      throw rethrowUnchecked(throwable);
    }
  }

  /**
   * Always writes to a directory and never consults protocol handlers. Only a "file:" prefix or no
   * prefix is accepted, and both flags are passed through unchanged.
   */
  public static Exporter createDecompressOutput(String spec, boolean flag,
      boolean flag1) {
    try {
      int index = 0;

      if ((index = spec.indexOf(':')) == -1) {
        return new DirectoryOutput(new File(spec), flag, flag1);
      } else {
        String id = spec.substring(0, index);

        if (id.equals("file")) {
          String fileName = spec.substring(5);
          int colonIndex = fileName.indexOf(':');

          if (colonIndex == -1) {
            return new DirectoryOutput(new File(fileName), flag, flag1);
          } else {
            if (fileName.startsWith("/")) {
              fileName = fileName.substring(1);
            }

            return new DirectoryOutput(new File(fileName), flag, flag1);
          }
        } else {
          throw new Exception(
              (new StringBuilder()).append(
                  "Cannot create decompress output from protocol. Expected file protocol, found: ").append(id).toString());
        }
      }
    } catch (Throwable throwable) {
      throw rethrowUnchecked(throwable);
    }
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public static void setEnabled(boolean enabled2) {
    enabled = enabled2;
  }

  public static List getNoAuthServices() {
    return noAuthServices;
  }

  public static String getProperty(String s) {
    return lookupProperty(s);
  }

  public static void setProperty(String s, String s1) {
    storeProperty(s, s1);
  }

  public static long nextSequence() {
    return nextSequenceValue();
  }

  /**
   * Reads past every remaining record, closing each one as it goes.
   */
  public static void skipDimeRecords(PartSource partsource)
      throws DimeRecord$ExInvalidDIMEFormat, IOException {
    PartSource records = partsource;

    while (records.hasNextRecord()) {
      Attachment attachment = records.nextRecord();

      attachment.close();
    }
  }

  /**
   * Reads and discards data in 1024-byte chunks until available() reports zero; any error silently
   * ends the loop.
   */
  public static void drainStream(ByteSource bytesource) {
    ByteSource stream = bytesource;
    byte buffer[] = new byte[1024];

    try {
      while (stream.available() > 0)
        stream.read(buffer);
    } catch (Throwable throwable) {
    }
  }

  /**
   * Rethrows any throwable, checked or not, without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The unchecked cast lets checked exceptions escape undeclared. The return type lets callers
    // write "throw rethrowUnchecked(t)" so the compiler sees the branch end.
    throw (T) thrown;
  }

  /**
   * server host
   */
  public String host;

  /**
   * communication session
   */
  private volatile ConnectionPool session;

  private static int retryCount = 0;

  /**
   * global value sequence number
   */
  private static long sequence = 1L;

  private static int counter = 0;

  static {
    protocolHandlers = new HashMap();
    noAuthServices = ListUtil.asList(new String[] { "system.logon",
        "authentication.domain.password.check",
        "authentication.user.password.expired.set",
        "authentication.domain.provider.list", "service.execute",
        "authentication.login.method.describe",
        "authentication.domain.login.method.describe" });
    properties = new HashMap();
    enabled = false;
    connectionHandler = null;
  }

}
