package archive;

import arc.shell.Shell;
import arc.shell.ShellSyntax;

import java.io.PrintStream;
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
                ServiceExecCommand.addCommands(builder, cmds);
                request = builder.build();
            }
            OutputCollection io = new OutputCollection();
            ServiceExecCommand.collectArguments(shell, io, cmds);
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

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
