package archive;

import arc.shell.Shell;
import arc.shell.ShellSyntax;

import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

/**
 * Runs one service from shell arguments: the arguments in shell syntax become the request XML,
 * except :in (input data) and :out (output destination) arguments, which become the call's
 * inputs and outputs. The reply is printed and returned as XML text.
 */
public final class PeerService {

    private final ServiceCallFactory factory;

    public PeerService(ServiceCallFactory factory) {
        this.factory = factory;
    }

    public String execute(Shell shell, ServiceKey route, String service, String[] args, PrintStream out,
            ConnectionListener listener, ServiceStatusListener monitor) {
        try {
            List<ParsedElement> cmds = args == null ? null : ShellSyntax.parseElementsFrom(args, 0, null);
            String request = null;
            if (cmds != null) {
                XmlBuilder builder = new XmlBuilder();
                addArguments(builder, cmds);
                request = builder.build();
            }
            OutputCollection io = new OutputCollection();
            collect(shell, io, cmds);
            Settings settings = null;
            if (listener != null || monitor != null) {
                settings = new Settings();
                settings.keyStoreConfig = listener;
                settings.protocolHandler = monitor;
            }
            XmlElement result;
            try {
                result = factory.execute(route, service, request, io.listeners, io.batch, settings);
            } finally {
                io.closeAll();
            }
            new XmlPrinter(out).print(result);
            return result.toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static void addArguments(XmlEmitter builder, Collection<ParsedElement> cmds) {
        if (cmds == null) {
            return;
        }
        for (ParsedElement cmd : cmds) {
            if (!(cmd.name.equals("in") || cmd.name.equals("out"))) {
                builder.emitElement(cmd.name, cmd.qualifiers, cmd.value);
                addArguments(builder, cmd.children);
                builder.endElement();
            }
        }
    }

    private static void collect(Shell shell, OutputCollection io, Collection<ParsedElement> cmds) {
        if (cmds == null) {
            return;
        }
        for (ParsedElement cmd : cmds) {
            if (cmd.name.equals("in")) {
                io.addListener(RemoteShell.parseInput(shell, cmd));
            } else if (cmd.name.equals("out")) {
                io.addWriter(RemoteShell.parseOutput(cmd));
            }
            collect(shell, io, cmd.children);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
