/*
 * An abstract client for one host server. It hands out connections through getSession, which takes
 * them from a shared ConnectionPool while a session is active and otherwise asks the subclass's
 * createSession. Static helpers turn "protocol:rest" spec strings into input sources and
 * exporters, and consult the registered protocol handlers before the built-in protocols. All
 * instances share static state: the handler map, a property map, a sequence counter, an enabled
 * flag, a connection handler and a fixed list of service names. Nested exception types report
 * authentication, session, transport and server errors, and ExServer errors can be chained into a
 * tree.
 */
package arc.mf.client;

import archive.AbstractServerConnection;
import archive.Attachment;
import archive.ServiceInput;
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
import archive.TreeNode;
import archive.XmlElement;
import arc.message.DimeRecord;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ServerClient {
  /**
   * Maps a protocol prefix, meaning the text before the first colon of a spec, to its Message
   * handler; createInput and createOutput check it before their built-in cases, and the static
   * block creates it empty.
   */
  private static Map protocolHandlers;
  /**
   * Holds string properties shared by all clients; the static block creates it at class load, so
   * reads and writes work from the start.
   */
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
   * Synchronized so that concurrent callers each get a distinct value; the post-increment returns
   * the current value and then advances it, so the first call returns 1.
   */
  private static synchronized long nextSequenceValue() {
    return sequence++;
  }

  /**
   * Returns null both for an unknown key and when no map is present.
   */
  private static synchronized String lookupProperty(String s) {
    if (properties == null)
      return null;
    else
      return (String) properties.get(s);
  }

  /**
   * Drops the value without error when there is no map.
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
   * With true, the first call creates a pool bound to this client and later calls only reset the
   * pool's options to null. With false, all pooled connections are closed and any failure from
   * that is ignored; the pool is then dropped so that getSession falls back to createSession. The
   * credentials argument is not read here.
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

  public final AbstractServerConnection getSession() {
    AbstractServerConnection connection = null;
    // The volatile field is read once into a local so that a concurrent setSessionActive(false)
    // between the null check and acquire() cannot leave a null pool.
    ConnectionPool pool = session;
    connection = pool != null ? pool.acquire() : createSession();
    return connection;
  }

  /**
   * Subclasses supply a fresh connection; getSession calls this whenever no pool is active.
   */
  public abstract AbstractServerConnection createSession();

  public List evaluatePath(AbstractServerConnection connection, List list) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
    return null;
  }

  /**
   * The base version rejects every protocol and names it in the error; subclasses override this to
   * support output protocols.
   */
  public void handleOutputProtocol(String s, XmlElement xmlelement,
      Exporter dataexporter) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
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
   * Resolves an input spec. "null:<size>" gives an inline attachment of the parsed byte size, for
   * example "null:100B". A prefix with a registered handler gives that handler's input. Any other
   * spec, including one with no colon or an unknown prefix, is used whole as a URL. Any failure is
   * rethrown unchecked.
   */
  public static ServiceInput createInput(String spec) {
    try {
      String path = null;
      path = spec;
      int index = 0;

      if ((index = spec.indexOf(":")) != -1) {
        String id = path.substring(0, index);

        // Matched without regard to case, unlike the "null" check in createOutput.
        if (id.equalsIgnoreCase("null")) {
          String sizeToken = path;

          if ((index = path.lastIndexOf(':')) == -1) {
            throw new Exception(
                "Expected size (in bytes) for null input. E.g. for 100 bytes, null:100B");
          } else {
            // The size is the text after the last colon, so "null:x:100B" uses "100B".
            sizeToken = sizeToken.substring(index + 1);

            return new InlineAttachment(ByteSizes.parseSize(sizeToken));
          }
        }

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
   * Resolves an output spec. A registered handler for the prefix wins. "file:" is followed by a
   * path. "null:" discards all output. Any other prefix throws. A spec with no colon goes to the
   * "file" handler if one is registered, and otherwise becomes a file path.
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
          // Drops the five characters "file:", so "file:/tmp/out" becomes "/tmp/out".
          String fileName = path.substring(5);
          index = fileName.indexOf(':');

          if (index == -1) {
            return new FileOutput(new File(fileName));
          } else {
            // When the rest still holds a colon, a leading slash is removed, so "file:/C:/out"
            // becomes "C:/out".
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
   * Uses the same file-path rules as createOutput but produces a DirectoryOutput and passes both
   * flags through unchanged. Only the "file" prefix is accepted, and no protocol handlers are
   * consulted.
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

  /**
   * Returns the shared list itself rather than a copy made here.
   */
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
   * Moves past the remaining parts by closing each attachment in order until hasNext is false;
   * DIME format and I/O errors propagate to the caller.
   */
  public static void skipDimeRecords(PartSource partsource)
      throws DimeRecord.ExInvalidDIMEFormat, IOException {
    PartSource records = partsource;

    while (records.hasNext()) {
      Attachment attachment = records.next();

      attachment.close();
    }
  }

  /**
   * Reads and discards 1024-byte chunks while available() reports data. It stops at the first
   * check that reports none, so bytes that arrive later stay unread, and any error ends the drain
   * without being reported.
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
    // At call sites T is inferred as an unchecked type, and the cast is erased at runtime, so a
    // checked exception is thrown unchanged without being declared. The RuntimeException return
    // type lets callers write "throw rethrowUnchecked(t)" so that the compiler sees the method end
    // there.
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
    // Class-load defaults: no protocol handlers, a fixed list of service names, an empty property
    // map, disabled, and no connection handler.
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

  /** Authentication failed: wrong domain, user, password or token. */
  public static class ExAuthenticationFailure extends RuntimeException {
    /**
     * Gives the generic message; subclasses pass their own message through the protected
     * constructor.
     */
    public ExAuthenticationFailure() {
      this("Authentication failure");
    }

    protected ExAuthenticationFailure(String message) {
      super(message);
    }
  }

  public static class ExAuthenticationFailureAttemptsRemain extends ExAuthenticationFailure {
    public int attemptsRemaining;

    public ExAuthenticationFailureAttemptsRemain(int i) {
      // The message carries the count, for example 3 gives "Authentication failure - 3 attempts
      // remaining."
      super((new StringBuilder()).append("Authentication failure - ").append(i).append(" attempts remaining.").toString());
      attemptsRemaining = 0;
      attemptsRemaining = i;
    }
  }

  public static class ExAuthenticationFailureLocked extends ExAuthenticationFailure {
    public ExAuthenticationFailureLocked() {
      super("Authentication failure - the account is locked");
    }
  }

  public static class ExAuthenticationFailureZeroAttemptsRemain extends ExAuthenticationFailure {
    public ExAuthenticationFailureZeroAttemptsRemain() {
      super("Authentication failure - no attempts remaining");
    }
  }

  public static class ExAuthenticationPasswordExpired extends RuntimeException {
    public ExAuthenticationPasswordExpired() {
      super("Authentication failure - the password has expired");
    }
  }

  public static class ExLoginIdentityFailure extends RuntimeException {
    public ExLoginIdentityFailure() {
      super("Authentication Failure - Login Identity type not supported by the domain");
    }
  }

  public static class ExSessionInvalid extends RuntimeException {
    public ExSessionInvalid() {
      super("Session is invalid or has expired");
    }
  }

  public static class ExNotConnected extends RuntimeException {
    public ExNotConnected() {
      super("Not connected: log on first");
    }
  }

  public static class ExNotAuthorized extends RuntimeException {
    public ExNotAuthorized(String message) {
      super(message);
    }
  }

  public static class ExNoLicence extends RuntimeException {
    public ExNoLicence(String message) {
      super(message);
    }
  }

  public static class ExAborted extends RuntimeException {
    public ExAborted(String message) {
      super(message);
    }
  }

  /** Communication with the server failed. */
  public static class ExIO extends RuntimeException {
    public ExIO(String message) {
      super(message);
    }

    public ExIO(String message, Throwable cause) {
      super(message, cause);
    }

    public ExIO(Throwable cause) {
      // Copies the cause's message; a null cause gives a null message.
      super(cause == null ? null : cause.getMessage(), cause);
    }
  }

  public static class ExReceiveTimeout extends RuntimeException {
    public ExReceiveTimeout() {
      super("Timed out waiting for the server's reply");
    }
  }

  /** The transport asks for the request to be sent again. */
  public static class ExRetry extends RuntimeException {
    public ExRetry(Throwable cause) {
      // A null cause gives a null message; otherwise the cause's message is reused.
      super(cause == null ? null : cause.getMessage(), cause);
    }
  }

  public static class ExOutputMismatch extends RuntimeException {
    public ExOutputMismatch(String s, int i, int j) {
      // The message uses i as the returned count and always states an expected count of 0.
      super((new StringBuilder()).append("Service ").append(s).append(" returned ").append(String.valueOf(i)).append(" output(s) when expected ").append("0").toString());
    }

    public ExOutputMismatch(String s, int i, int j, int k) {
      super(describe(s, i, j, k));
    }

    /**
     * k is the returned count and i to j is the expected range, so ("x", 1, 3, 5) gives "Service x
     * returned 5 output(s) when expected 1 to 3"; when the bounds are equal only one number is
     * printed.
     */
    private static String describe(String s, int i, int j, int k) {
      return (new StringBuilder()).append("Service ").append(s).append(" returned ").append(String.valueOf(k)).append(" output(s) when expected ").append(i != j ? (String.valueOf(i) + " to " + String.valueOf(j)) : String.valueOf(i)).toString();
    }
  }

  /**
   * A server error viewed as a tree node: the name is the error code, the children are the error
   * values, the label is the detail, the path is the error message and the parent is the chained
   * ExServer.
   */
  public static class ExServer extends RuntimeException implements TreeNode {
    @Override
    public final String getName() {
      return errorCode;
    }

    @Override
    public final Collection getChildren() {
      return errorValues;
    }

    @Override
    public final String getLabel() {
      return detail;
    }

    @Override
    public final String getPath() {
      return errorMessage;
    }

    /**
     * Compares without regard to case, first with the error code and then with each error value;
     * the values are cast to String.
     */
    public final boolean matchesCode(String s) {
      if (errorCode.equalsIgnoreCase(s))
        return true;
      if (errorValues != null) {
        for (java.util.Iterator iterator = errorValues.iterator(); iterator.hasNext();) {
          String s1 = (String) iterator.next();
          if (s1.equalsIgnoreCase(s))
            return true;
        }
      }
      return false;
    }

    @Override
    public final TreeNode getParent() {
      ExServer server = this;

      return cause;
    }

    public String errorCode;
    private Collection errorValues;
    private String detail;
    public String errorMessage;
    private ExServer cause;

    /**
     * For example ("asset.get", "E1", "not found") gives "executing asset.get: [E1]: not found"; a
     * null code or message leaves out its part.
     */
    private static String describe(String s, String s1, String s2) {
      String s3 = (new StringBuilder()).append("executing ").append(s).toString();
      if (s1 != null)
        s3 = (new StringBuilder()).append(s3).append(": [").append(s1).append("]").toString();
      if (s2 != null)
        s3 = (new StringBuilder()).append(s3).append(": ").append(s2).toString();
      return s3;
    }

    /**
     * s is the service name, s1 the error code, collection the error values, s2 the message, s3
     * the detail and exception the parent; the XML element is not stored.
     */
    public ExServer(String s, String s1, Collection collection, String s2, XmlElement xmlelement, String s3, ExServer exception) {
      super(describe(s, s1, s2));
      errorCode = s1;
      errorValues = collection;
      detail = s3;
      errorMessage = s2;
      cause = exception;
    }
  }

}
