package archive;

import arc.mf.client.RemoteServer;
import arc.mf.aterm.ExInvalidArgument;
import arc.network.HostAddress;
import arc.network.transport.TransportLayer;
import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.IOException;
import java.io.PrintStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Fetches the certificate a server presents over TLS and adds it to the local trust store, so
 * that https-trusted connections to that server succeed.
 * <p/>
 * <b>Command:</b> <code>trust-server</code>
 * <p/>
 * <b>Arguments:</b>
 * <ul>
 * <li><code>-host &lt;host&gt;</code> - Optional. The server host. Defaults to the host of the current connection.</li>
 * <li><code>-port &lt;port&gt;</code> - Optional. The server's TLS port. Defaults to the port of the current connection.</li>
 * <li><code>-validate &lt;validate&gt;</code> - Optional. Whether to check that the current date is within the certificate's dates of use. Defaults to <code>true</code>.</li>
 * <li><code>-replacement &lt;replacement&gt;</code> - Optional. Whether the certificate replaces one already trusted. Defaults to <code>false</code>.</li>
 * </ul>
 *
 * @see TrustStoreManager
 */
public final class TrustServerCommand implements Command {

    private final TrustStoreManager store;

    private final ServiceCallFactory context;

    public TrustServerCommand(TrustStoreManager store, ServiceCallFactory context) {
        this.store = store;
        this.context = context;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("trust-server: ");
        out.println("\tsynopsis:");
        out.println("\t\tFetches the certificate the server presents over TLS and adds it to the locally trusted certificates.");
        out.println();
        out.println("\targuments:");
        out.println("\t\t-host <host>\n\t\t\t[optional] The server host. Defaults to the host of the current connection");
        out.println("\t\t-port <port>\n\t\t\t[optional] The server's TLS port. Defaults to the port of the current connection");
        out.println("\t\t-validate [true|false]\n\t\t\t[optional] Check that the current date is within the specified dates of use for the certificate. Defaults to true");
        out.println("\t\t-replacement [true|false]\n\t\t\t[optional] Whether this replaces a certificate already trusted. Defaults to false");
    }

    @Override
    public final String execute(Shell shell, String name, String[] argv, PrintStream out) throws IOException, NoSuchAlgorithmException, CertificateEncodingException {
        OptionParser parser = new OptionParser(name, 0, 0, Arrays.asList("host", "port", "validate", "replacement"));
        ParsedArgs a = parser.parse(argv);
        boolean validate = a.getBoolean("validate", true);
        boolean replacement = a.getBoolean("replacement", false);

        String host = a.getOption("host");
        String port = a.getOption("port");
        if ((host == null || port == null) && context instanceof AbstractServerConnection) {
            ServerEndpoint config = RemoteServer.getConfig(ContentEntry.serverOf((AbstractServerConnection) context));
            host = host == null ? config.host : host;
            port = port == null ? String.valueOf(config.port) : port;
        }
        if (host == null || port == null) {
            throw new ExInvalidArgument("trust-server: no server given: specify -host and -port");
        }

        X509Certificate certificate = fetchCertificate(host, Integer.parseInt(port));

        Collection entries;
        if (replacement) {
            entries = store.updateCertificates(new X509Certificate[] { certificate }, validate);
        } else {
            entries = store.addCertificates(new X509Certificate[] { certificate }, validate);
        }

        XmlDocMaker doc = new XmlDocMaker("root");
        MessageBuilder builder = new MessageBuilder(doc);
        Utils.describeEntries(builder, entries);
        new XmlPrinter(out).print(doc.getRoot());
        return null;
    }

    /**
     * Completes a TLS handshake with the server, recording the chain it presents without judging
     * it, and returns the server's own certificate. No request is sent.
     */
    static X509Certificate fetchCertificate(String host, int port) throws IOException, NoSuchAlgorithmException {
        final CertificateChainHolder holder = new CertificateChainHolder();
        X509TrustManager recorder = new ChainRecorder(holder);
        SSLContext context = SSLContext.getInstance("TLS");
        try {
            context.init(null, new TrustManager[] { recorder }, null);
            DefaultTransport.INSTANCE.open(HostAddress.resolve(host), port, true, context).close();
        } catch (KeyManagementException e) {
            throw ExceptionWrapper.wrap(e);
        } catch (TransportLayer.ExConnect e) {
            // A handshake refused after the chain was recorded, e.g. for a host name the
            // certificate does not name, still yields the certificate to judge.
            if (holder.chain == null) {
                throw new IOException(e.getMessage(), e.getCause());
            }
        }
        if (holder.chain == null || holder.chain.length == 0) {
            throw new IOException("Server " + host + ":" + port + " presented no certificate");
        }
        return holder.chain[0];
    }

    /**
     * Trusts any server chain and records it in the holder.
     */
    private static final class ChainRecorder implements X509TrustManager {
        private final CertificateChainHolder holder;

        ChainRecorder(CertificateChainHolder holder) {
            this.holder = holder;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
            holder.setChain(chain);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
