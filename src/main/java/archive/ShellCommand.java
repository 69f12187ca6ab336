/*
 * Shell command for one service description. printUsage formats the description's synopsis,
 * arguments, data-argument counts and flags. execute passes the call to a PeerService built from
 * the given factory. Services whose canAbort flag is set get the current thread's connection
 * listener. Every call gets the current shell context as its status monitor.
 */
package archive;

import arc.mf.client.ServerClient;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.io.PrintStream;

public class ShellCommand implements Command {

    final PeerService executor;
    final ServiceDescription spec;

    public ServiceDescription getSpec() {
        return spec;
    }

    public ShellCommand(ServiceCallFactory serverClient,
        ServiceDescription spec) {
        this.executor = new PeerService(serverClient);
        this.spec = spec;
    }

    @Override
    public void printUsage(PrintStream out) throws XmlDoc.ExInvalidPathSyntax,
        ExSyntaxError, XPath.ExInvalid {
        ServiceDescription spec = this.spec;
        out.println("help: " + spec.name);
        out.println("\tsynopsis:");
        if (spec.description != null) {
            out.println("\t\t" + spec.description);
        }
        if (spec.definition != null) {
            out.println();
            out.println("\targuments:");
            // Prints the argument definition at indent level 2, under the arguments heading.
            Util.print(spec.definition, out, 2);
        }
        if (spec.hasInput() || spec.hasOutput()) {
            out.println();
            out.println("\tdata arguments:");
            // Equal bounds print a single number, so 1 and 1 print "1", while 0 and 2 print "0 to
            // 2"; outputs are formatted the same way.
            String inMsg = spec.inMin == spec.inMax ? String
                .valueOf(spec.inMin) : (String.valueOf(spec.inMin) + " to " + String
                .valueOf(spec.inMax));
            out.println("\t\tinput(s):  " + inMsg);
            String outMsg = spec.outMin == spec.outMax ? String
                .valueOf(spec.outMin) : (String.valueOf(spec.outMin) + " to " + String
                .valueOf(spec.outMax));
            out.println("\t\toutput(s): " + outMsg);
        }
        out.println("\n\texecution: " + spec.execute);
        out.println("\tauthority required: " + spec.access);
        out.println("\tcan abort: " + spec.canAbort);
    }

    @Override
    public String execute(Shell shell, String name, String[] args,
        PrintStream out) throws ServerClient.ExServer, IOException {
        // Without canAbort the connection listener is null.
        ConnectionListener con = requiresSession() ? ThreadContext.getCurrent()
            : null;
        ServiceStatusListener monitor = ShellContextHolder.getCurrent();
        return executor.execute(shell, null, name, args, out, con, monitor);
    }

    public boolean requiresSession() {
        ServiceDescription spec = getSpec();
        // Whether a session is needed is decided only by the canAbort flag.
        return spec.canAbort;

    }

}
