/*
 * Runs in the background to ask the server for the authentication providers of one domain, then
 * passes the result back to the dialog on the Swing thread. fetchProviders opens a session from
 * the dialog's connection settings and proxy and calls the provider-list service with the domain
 * escaped into XML. It maps each provider element to a DomainItem. Any failure leaves the list
 * null, and run posts a ListUpdateTask with either the list or null. The cancelled flag is
 * synchronized so that another thread can set and read it.
 */
package archive;

import arc.exception.FailureInfo;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.List;

import javax.swing.SwingUtilities;

final class DomainProviderLoader
    implements Runnable
{

    LoginDialog owner;
    private boolean cancelled;
    private String domain;

    public DomainProviderLoader( LoginDialog owner, String domain )
    {
        this.owner = owner;
        this.domain = domain;
    }

    public final synchronized boolean isCancelled()
    {
        return cancelled;
    }

    public final synchronized void cancel()
    {
        cancelled = true;
    }

    /**
     * Returns null when the connection fails or the server reports an error, because reply then
     * stays null; otherwise returns the list mapped from the provider elements.
     */
    private List fetchProviders() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
    {

        XmlElement reply = null;

        FailureMapper logger = new FailureMapper(owner);

        try {
            RemoteServer srv = new RemoteServer(owner.createConnectionConfig());

            srv.applyConnectionInfo(owner.getProxySettings());

            AbstractServerConnection cxn = srv.getSession();
            try {
                // Output compression follows the dialog's checkbox at the time of the call.
                cxn.setCompressOutput( owner.compressCheck.isSelected() );
                reply = cxn.invokeServiceWithArgs("authentication.domain.provider.list",
					"<domain>" + escapeXml(domain) + "</domain>");
            } catch (ServerClient.ExServer ex) {
            } finally {
                // Closing in finally releases the session even when the service call throws.
                cxn.close();
            }

        } catch (Throwable err) {
            // Errors are only converted, and a stack trace is printed only for fatal ones; the
            // method then goes on to return null.
            FailureInfo fail = logger.toFailureInfo(err);
            if (fail.severity == FailureInfo.Severity.FATAL) {
                err.printStackTrace();
            }
        }

        List domains = null;
        if (reply != null) {
            PathQuery mapper = new ProviderMapper(this);
            domains = ContentEntry.map(reply.getElements("provider"), mapper);
        }
        return domains;
    }

    // Escapes XML markup characters so the value cannot alter the request document.
    private static String escapeXml( String text )
    {
        if ( text == null )
        {
            return null;
        }

        // The ampersand is replaced first so that entities added later are not escaped again. For
        // example "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
    }

    @Override
    public final void run()
    {
        try
        {
            List domains = fetchProviders();
            // Swing components must be updated on the event thread, so the result is handed over
            // with invokeLater.
            SwingUtilities.invokeLater( new ListUpdateTask( this, domains ) );
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
            // On failure the update task still runs, with a null list.
            SwingUtilities.invokeLater( new ListUpdateTask( this, null ) );
        }
    }
}
