/*
 * Runs a named service on a server session, either directly or wrapped in a service.execute
 * request that carries a cluster ticket. execute takes a session from the RemoteServer, attaches
 * identity credentials when a secure identity is set, and delegates to executeOn. It then
 * disconnects the session afterwards.
 */
package archive;

import arc.mf.client.RemoteServer;
import arc.xml.XmlDoc;

final class ServiceCall {
    public ServiceCall(AbstractServerConnection s, long ticket) {
        this.session = s;
        this.clusterTicket = ticket;
        this.ticketId = 0L;
    }

    public ServiceCall(RemoteServer server, long ticket, String identity, long clusterTicket) {
        this.remoteServer = server;
        this.ticketId = ticket;
        this.secureIdentity = identity;
        this.clusterTicket = clusterTicket;
    }

    public final boolean isUnset() {
        // Only the first constructor forces ticketId to zero; the second stores whatever ticket it
        // is given.
        return this.ticketId == 0L;
    }

    XmlElement execute(String service, String json, ServiceInput data, Exporter output) throws XmlDoc.ExInvalidPathSyntax {
        AbstractServerConnection session = this.remoteServer.getSession();
        if(this.secureIdentity != null) {
            session.delegate = new IdentityCredentials(this.secureIdentity);
        }

        try {
            XmlElement e = this.executeOn(session, service, json, data, output);
            return e;
        } finally {
            // Runs whether the call returns or throws, so each execute releases its session.
            session.disconnect(false);
        }
    }

    XmlElement executeOn(AbstractServerConnection session, String name, String payload, ServiceInput input, Exporter output) throws XmlDoc.ExInvalidPathSyntax {
        XmlElement e;
        // A zero cluster ticket means the service is invoked by name directly. Any other value
        // routes the call through service.execute, and the response child of the reply is
        // returned.
        if(this.clusterTicket == 0L) {
            e = session.invokeWithAttachment(name, payload, input, output);
        } else {
            XmlBuilder sn1;
            (sn1 = new XmlBuilder()).add("cluster-ticket", this.clusterTicket);
            sn1.add("service", new String[]{"name", name});
            if(payload != null) {
                sn1.setNamespace(payload);
            }

            sn1.end();
            String reply_string = "reply/response";
            e = session.invokeWithAttachment("service.execute", sn1.build(), input, output).getChild(reply_string, false);
        }

        return e;
    }

    private RemoteServer remoteServer;
    long ticketId;
    AbstractServerConnection session;
    private String secureIdentity;
    private long clusterTicket;
}
