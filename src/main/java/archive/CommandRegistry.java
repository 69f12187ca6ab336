/*
 * Builds the table of shell commands for one server connection. create gathers the dependencies
 * for a connection and hands them to the constructor. Callers then chain registerDefaults,
 * register and registerRemote, and each adds entries to the public commands set. Connection-bound
 * commands get the connection or one of two wrappers around it. Namespace commands share one Vfs
 * per connection, and key commands share the default key store and trust store from
 * SecurityRepositories.
 */
package archive;

import arc.mf.aterm.Vfs;
import arc.mf.client.RemoteServer;
import arc.mf.client.SecurityRepositories;
import arc.shell.ExecCmd;
import arc.shell.test.TestCmd;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class CommandRegistry {

    /** One Vfs per connection, so the current namespace and collection outlive a command set. */
    private static final Map VFS = new HashMap();

    /**
     * The connection itself, used as the service call factory by the commands that issue calls
     * directly.
     */
    private final ServiceCallFactory context;

    private final Connector connector;

    private final ResolverChain remoteClient;

    private final Vfs vfs;

    private final IdentityStore identityStore;

    private final TrustStoreManager trustStore;

    /**
     * Every register method writes into this set and returns the registry, so calls can be
     * chained.
     */
    public final CommandSet commands = new CommandSet();

    /**
     * Reuses the Vfs already stored for this connection, so a second registry for the same
     * connection starts in the same namespace and collection.
     */
    public static CommandRegistry create(AbstractServerConnection conn) {

        // The map is keyed by the connection object, so the lookup depends on that object's equals
        // and hashCode.
        Vfs vfs = (Vfs) VFS.get(conn);
        if (vfs == null) {
            vfs = new Vfs(conn);
            VFS.put(conn, vfs);
        }
        // Both stores come from SecurityRepositories, not from the connection, so every registry
        // gets the same default key store and trust store.
        TrustStoreManager trustStore = SecurityRepositories.getTrustStore();
        IdentityStore identityStore = SecurityRepositories.getDefaultKeyStore();

        // Both wrappers are built from the same connection: the Connector serves logon, logoff and
        // reconnect, and the ResolverChain serves ping, import, download and asset-io-perf.
        Connector serverConnection = new ServerConnector(conn);
        ResolverChain remoteClient = new ServerInvoker(conn);

        // The connection is passed again as the ServiceCallFactory context for cat, xcat, aopen,
        // peer and the remote service commands.
        return new CommandRegistry(conn, serverConnection, remoteClient, vfs, identityStore, trustStore);
    }

    /**
     * Package-private constructor that only stores the given dependencies, so a registry can be
     * built with any implementations of them.
     */
    CommandRegistry(ServiceCallFactory context, Connector connector, ResolverChain remoteClient, Vfs vfs,
            IdentityStore identityStore, TrustStoreManager trustStore) {

        this.context = context;
        this.connector = connector;
        this.remoteClient = remoteClient;
        this.vfs = vfs;
        this.identityStore = identityStore;
        this.trustStore = trustStore;
    }

    /**
     * Adds one command under the given name and returns this registry so calls can be chained.
     */
    public final CommandRegistry register(String name, Command command) {
        commands.add(name, command);

        return this;
    }

    /**
     * Registers the built-in commands that need no connection state, then the commands bound to
     * the Vfs, the connection, its wrappers and the two stores.
     */
    public final CommandRegistry registerDefaults() {

        {
            // These commands need no dependencies, so they are gathered in a map and added in one
            // addAll call; their order in the map has no effect on lookup by name.
            HashMap builtin = new HashMap<>();
            builtin.put("xnew", new XNewCommand());
            builtin.put("xvalue", new XValueCommand());
            builtin.put("xvalues", new XValuesCommand());
            builtin.put("xelement", new XElementCommand());
            builtin.put("xelements", new XElementsCommand());
            builtin.put("xcount", new XCountCommand());
            builtin.put("xexists", new XExistsCommand());
            builtin.put("xadd", new XAddCommand());
            builtin.put("xremove", new XRemoveCommand());
            builtin.put("xset", new XSetCommand());
            builtin.put("xmerge", new XMergeCommand());
            builtin.put("xmin", new XMinCommand());
            builtin.put("xmax", new XMaxCommand());
            builtin.put("xsafe", new XSafeCommand());

            builtin.put("xwrite", new XWriteCommand());
            builtin.put("xread", new XReadCommand());

            builtin.put("xtoshell", new XToShellCommand());
            builtin.put("xdisplay", new XDisplayCommand());
            builtin.put("ssafe", new SafeStringCommand());
            builtin.put("tsafe", new TrySafeCommand());
            builtin.put("exec", new ExecCmd());
            builtin.put("export", new ExportCommand());
            builtin.put("source", new SourceCommand());
            builtin.put("xslt", new XsltCommand());
            builtin.put("sleep", new SleepCommand());
            builtin.put("varsub", new VarSubCommand());
            builtin.put("try", new TryCommand());
            builtin.put("base64encode", new Base64EncodeCommand());
            builtin.put("base64decode", new Base64DecodeCommand());
            builtin.put("test", new TestCmd());
            builtin.put("fail", new FailCommand());

            commands.addAll(builtin);
        }

        // All six Vfs commands receive the same Vfs, so a namespace set by cd is what pwd and ls
        // then use.
        commands.add("cd", new ChangeDirCmd(vfs));
        commands.add("ccd", new ChangeCollectionCmd(vfs));
        commands.add("cwd", new CwdCommand(vfs));
        commands.add("ls", new ListCommand(vfs));
        commands.add("pwd", new PwdCommand(vfs));
        commands.add("mkns", new MakeNamespaceCommand(vfs));
        commands.add("cat", new CatCommand(context));
        commands.add("xcat", new XcatCommand(context));
        commands.add("ping", new PingCommand(remoteClient));
        commands.add("aopen", new AOpenCommand(context));
        commands.add("logon", new LogonCommand(connector));
        commands.add("logoff", new LogoffCommand(connector));
        commands.add("reconnect", new ReconnectCommand(connector));
        commands.add("peer", new PeerCommand(context));
        commands.add("import", new ImportCommand(remoteClient));
        commands.add("download", new DownloadCommand(remoteClient));
        commands.add("asset-io-perf", new AssetIoPerfCommand(remoteClient));

        commands.add("time", new TimeCommand());

        commands.add("version", new HelpVersionCommand());
        // HelpCommand is given this registry's own command set, the one every register call adds
        // to.
        commands.add("help", new HelpCommand(commands));

        // Identities
        commands.add("identity-list", new IdentityListCommand(identityStore));
        commands.add("identity-describe", new IdentityDescribeCommand(identityStore));
        commands.add("identity-import", new IdentityImportCommand(identityStore));
        commands.add("identity-remove", new IdentityRemoveCommand(identityStore));
        commands.add("identity-trust-in-server", new IdentityTrustInServerCommand(identityStore, context));

        // Trusts
        commands.add("trust-list", new TrustListCommand(trustStore));
        commands.add("trust-describe", new TrustDescribeCommand(trustStore));
        commands.add("trust-import", new TrustImportCommand(trustStore));
        commands.add("trust-remove", new TrustRemoveCommand(trustStore));
        commands.add("trust-server", new TrustServerCommand(trustStore, context));

        return this;

    }

    /**
     * Adds one ShellCommand for each service that the proxy reports, each named by its
     * ServiceDescription and bound to this registry's context.
     */
    public final CommandRegistry registerRemote(RemoteServer proxy, AbstractServerConnection helperContext, String app) {

        // This static call turns remote servers on for the whole process, not only for this
        // registry.
        RemoteServer.setEnabled(true);

        try {

            // With no helper connection the service list is not fetched again, and the loop uses
            // whatever services the proxy already holds.
            if (helperContext != null) {
                proxy.describeServices(helperContext, app, false);
            }

            // getServices is cast to a collection of ServiceDescription, so any other element type
            // fails with a ClassCastException, which the catch converts.
            for (ServiceDescription sd : (Collection<ServiceDescription>) proxy.getServices()) {
                ShellCommand service = new ShellCommand(this.context, sd);
                this.commands.add(sd.name, service);
            }

        } catch (Throwable t) {
            // Any failure while describing or wrapping services leaves as an unchecked exception,
            // so callers need no throws clause.
            throw ArgumentChecks.toUnchecked(t);
        }

        return this;
    }

}
