/*
 * Mutable holder of one mail server's connection settings. The timeout is a string held in a
 * static field, so all accounts share it.
 */
package arc.mail;

/**
 * Standard account details.
 */
public final class MailAccount {

    public String host;
    public Integer port;
    public String user;
    public String password;
    public boolean sslEnabled;
    public boolean tlsEnabled;
    public boolean proxyEnabled;

    public static String timeout = "60000";
}
