/*
 * Implements the peer command. It turns the first argument into a ServiceKey route, takes the
 * second as the service name and passes any remaining arguments to PeerService, returning whatever
 * that call returns. Any failure is rethrown unchanged through sneakyThrow.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Aterm command that requests service execution at a specified peer.
 * 
 */
public final class PeerCommand implements Command {

    private final PeerService peerService;

    public PeerCommand(ServiceCallFactory connection) {
        this.peerService = new PeerService(connection);
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("peer: ");
        out.println("\tsynopsis:");
        out.println("\t\tRequests service execution at a specified peer.");
        out.println("");
        out.println("\tusage:");
        out.println("\t\tpeer <route> <service> [<args>]");
        out.println("");
        out.println("\targuments:");
        out.println("\t\t<route>   'df' for distributed-first, 'da' or '*' for distributed-all, the unique identifier of the peer, or a qualified route (e.g. 1.2.3)");
        out.println("\t\t<service> The service to execute.");
        out.println("\t\t<args>    [optional] Service arguments.");
    }

    @Override
    public final String execute(Shell sh, String str, String[] args, PrintStream out) {
        try {
            if (args.length < 2) {
                throw new Exception("Invalid usage: expected 'peer <route> <service> [<args>]'");
            }
            String r = args[0];
            ServiceKey route;
            // The keywords df and da are matched ignoring case and, like *, map to fixed
            // ServiceKey codes. Any other text goes to ServiceKey as a route string, such as a
            // peer id or 1.2.3.
            if (r.equalsIgnoreCase("df")) {
                route = new ServiceKey(2);
            } else if (r.equalsIgnoreCase("da") || r.equals("*")) {
                route = new ServiceKey(3);
            } else {
                route = new ServiceKey(r);
            }
            String serviceName = args[1];
            String[] serviceArgs;
            // With only a route and a service, the argument array is null rather than empty; for
            // "peer df svc a b" the service is svc and the copied arguments are [a, b].
            if (args.length == 2) {
                serviceArgs = null;
            } else {
                serviceArgs = new String[args.length - 2];
                for (int i = 2; i < args.length; i++) {
                    serviceArgs[i - 2] = args[i];
                }
            }
            return peerService.execute(sh, route, serviceName, serviceArgs, out, null, null);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
