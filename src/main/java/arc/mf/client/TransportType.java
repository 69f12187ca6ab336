/*
 * Lists the transports, each with a display label, a number, and flags for web-based and
 * encrypted; toString gives the label, so HTTPS prints "https".
 */
package arc.mf.client;

public enum TransportType {

  HTTP("http", 1, true, false),
  HTTPS("https", 2, true, true),
  TCPIP("tcp/ip", 3, false, false);

  TransportType(String s, int i, boolean flag, boolean flag1) {
    label = s;
    number = i;
    webBased = flag;
    encrypted = flag1;
  }

  public final String toString() {
    return label;
  }
  public final int number;
  public final boolean webBased;
  public final boolean encrypted;
  private final String label;

}
