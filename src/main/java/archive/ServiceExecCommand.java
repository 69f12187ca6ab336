/*
 * Runs any named service from the shell. Arguments are parsed into an element tree. Every element
 * except :in and :out is written into the request through the shell's shared builder. :in and :out
 * elements found anywhere in the tree become data inputs and outputs. The reply is printed and
 * also returned as text.
 */
package archive;

import arc.shell.Shell;
import arc.shell.ShellSyntax;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A catch-all command that executes the named service. Data inputs (:in) and
 * outputs (:out) are picked up from the command arguments, the remaining
 * arguments form the XML request.
 */
final class ServiceExecCommand implements Command {

    private RemoteShell remoteShell;

    /**
     * create a catch-all command. Construct the XML request from the
     * arguments.
     */
    ServiceExecCommand(RemoteShell remoteShell) {
        this.remoteShell = remoteShell;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("<service> [<arguments>]: ");
        out.println("\tsynopsis:");
        out.println("\t\tExecutes the named server service. Arguments in shell syntax form the request; ':in <source>' sends data and ':out <destination>' receives it.");
    }

    @Override
    public final String execute(Shell shell, String service,
            String[] args, PrintStream out) {

        // parse command line arguments
        String request = null;
        // With no arguments cmds can be null, in which case request stays null and the service is
        // called without a request body.
        List<ParsedElement> cmds = ShellSyntax.parseElementsFrom(args, 0, null);
        if (cmds != null) {
            // The builder belongs to the RemoteShell and is reused by every call, so it is cleared
            // first; otherwise the previous request's content would carry into this one.
            remoteShell.commandBuilder.reset();
            addCommands(remoteShell.commandBuilder, cmds);
            request = remoteShell.commandBuilder.build();
        }
        OutputCollection outputsCollection = new OutputCollection();
        // Also called with a null cmds, which returns at once and leaves the collection empty.
        collectArguments(shell, outputsCollection, cmds);
        try {
            XmlElement resource = remoteShell.server.execute(null, service, request, outputsCollection.listeners, outputsCollection.batch, null);
            XmlPrinter sx = new XmlPrinter(out);
            sx.print(resource);
            return resource.toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * iterative add of arguments
     *
     */
    static void addCommands(XmlEmitter so, Collection<ParsedElement> cmds) {
        if (cmds == null)
            return;
        Iterator<ParsedElement> iter = cmds.iterator();
        while (iter.hasNext()) {
            ParsedElement cmd = iter.next();
            // An :in or :out element and its whole subtree are left out of the request, but
            // collectArguments still descends into them.
            if (!(cmd.name.equals("in") || cmd.name.equals("out"))) {
                so.emitElement(cmd.name, cmd.qualifiers, cmd.value);
                addCommands(so, cmd.children);
                // Closing only after the children are emitted nests them inside their parent. For
                // example, a with a child b gives b inside a.
                so.endElement();
            }
        }
    }

    /**
     * Add inputs and outputs to output collection iteratively.
     */
    static void collectArguments(Shell shell, OutputCollection coll, Collection<ParsedElement> elements) {

        if (elements == null)
            return;
        Iterator<ParsedElement> iter = elements.iterator();
        while (iter.hasNext()) {
            ParsedElement cmd = iter.next();
            if (cmd.name.equals("in")) {
                ServiceInput src = RemoteShell.parseInput(shell, cmd);
                coll.addListener(src);
            } else if (cmd.name.equals("out")) {
                Exporter out = RemoteShell.parseOutput(cmd);
                coll.addWriter(out);
            }

            // Recursion happens for every element type, so an :in nested inside a request element
            // is still found.
            if (cmd.children != null) {
                collectArguments(shell, coll, cmd.children);
            }
        }
    }

    /**
     * Rethrows the given throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
