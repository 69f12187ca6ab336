package archive;

import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.PrintStream;
import java.util.Collection;

/**
 * <p>
 * Remote shell dynamically built from the service descriptions of the server.
 * </p>
 */
public final class RemoteShell extends Shell {

    /**
     * commandBuilder is shared by every command of this shell and is reset before each request is
     * built.
     */
    ServerConnection server;
    XmlBuilder commandBuilder = new XmlBuilder();

    /**
     * dynamically adds the server's service descriptions as commands
     */
    public RemoteShell(ServerConnection _m, PrintStream stream) throws XmlDoc.ExInvalidPathSyntax,
            ExSyntaxError, XPath.ExInvalid {
        super(stream);
        server = _m;
        RemoteServer remoteServer = _m.server;
        // Descriptions must be fetched before getServices is read. Every service maps to the same
        // catch-all command, which receives the service name on each call.
        remoteServer.describeServices(_m, null, false);
        ServiceExecCommand ma = new ServiceExecCommand(this);
        Collection<ServiceDescription> services = remoteServer.getServices();
        java.util.Iterator<ServiceDescription> iter = services.iterator();
        while (iter.hasNext()) {
            ServiceDescription srv = iter.next();
            addCommand(srv.name, ma);
        }
    }

    /*
     * in=file:path [-type type] [-store store] [-csum checksum]
     */
    public static ServiceInput parseInput(Shell sh, ParsedElement arg) {
        try {
            String source = null;
            boolean variableURI = false;
            if (arg.name.equals("in")) {
                if (arg.value != null) {
                    // "variable:/" is 10 characters, so the substring below is the variable name.
                    // With no shell, or an unset variable, the whole value is treated as a file
                    // path.
                    variableURI = arg.value.startsWith("variable:/");
                    if (variableURI && sh != null) {
                        source = arg.value.substring(10);
                        source = sh.getVariable(source);
                    } else {
                        source = null;
                    }
                    ServiceInput lsrc;
                    if (source == null) {
                        String uri = resolveFilePath(arg.value);
                        lsrc = ServerClient.createInput(uri);
                    } else {
                        lsrc = new InlineAttachment("text/plain", source);
                    }
                    // Qualifiers come in name/value pairs, and each known name consumes the next
                    // entry: type sets name, store sets title, csum must be decimal. A name with
                    // no value after it throws ArrayIndexOutOfBoundsException.
                    if (arg.qualifiers != null) {
                        for (int i = 0; i < arg.qualifiers.length; i++) {
                            String q = arg.qualifiers[i];
                            if (q.equals("type")) {
                                i++;
                                lsrc.name = arg.qualifiers[i];
                            }
                            else if (q.equals("store")) {
                                i++;
                                lsrc.title = arg.qualifiers[i];
                            }
                            else if (q.equals("csum")) {
                                i++;
                                String v = arg.qualifiers[i];
                                long checksum = -1;
                                try {
                                    checksum = Long.parseLong(v);
                                } catch (Throwable t) {
                                    throw new Exception("Invalid check sum (-csum) " + v + " for input (:in" + ") argument. Must be a decimal number.");
                                }
                                lsrc.source.checksum = checksum;
                            }
                            else {
                                throw new Exception("Unknown qualifier '-"+q+"' for input (:in"+") argument. Expected '-type' only.");
                            }
                        }
                    }
                    return lsrc;
                } else {
                    throw new Exception("Missing :in argument");
                }
            }
            throw new Exception("Not an input argument.");
        } catch (Throwable t) {
            // Every failure, including the checked Exceptions thrown above, leaves unchanged and
            // undeclared.
            throw sneakyThrow(t);
        }
    }

    /*
     * If it has a '/' after 'file:' then assume it is a full URI, otherwise construct
     * the full URI.
     */
    private static String resolveFilePath(String arg) {
        // If not a file just return
        if (!arg.startsWith("file:")){
            // Values that are not file: URIs pass through untouched, and so do absolute ones.
            return arg;
        }

        // If '/' preceeds the name then return as full path and name is well formed
        if (arg.startsWith("file:/")){
            return arg;
        }

        // Get the current working directory
        String cwd = ScriptContext.getInstance().getWorkingDirectory();
        if (cwd == null){
            // Without a working directory a relative file: value is returned as given.
            return arg;
        }

        // If there is a ':' in the file name then don't assume a relative path
        String relativePath = arg.substring("file:".length());
        int indexColon = relativePath.indexOf(':');
        // A colon in the remainder, as in "file:c:/x", leaves the value unchanged.
        if (indexColon != -1){
            return arg;
        }

        // Since cwd may report a file URI then remove 'file:'
        if (cwd.startsWith("file:")){
            // Anything else is joined to the parent of the working directory and normalized, and
            // the result always starts with "file:/".
            cwd = cwd.substring("file:".length());
        }

        // Get the parent path from the current working directory
        String parentPath = ArchiveStream.getParentPath(cwd, "/");

        // Construct a compound path from the parent path and relative path
        String absolutePath = ArchiveStream.joinPath(parentPath, relativePath, "/");

        // Remove relative path elements
        absolutePath = ArchiveStream.normalizePath(absolutePath, "/", ".", "..");

        // Prefix with the file: scheme
        absolutePath = "file:" + ((absolutePath.startsWith("/"))?absolutePath:("/" + absolutePath));

        // Return the constructed path
        return absolutePath;
    }

    /**
     * <output> ::= :out file:uri [-decompress <boolean>] [-overwrite <boolean>] [-readonly <boolean>]
     */
    public static Exporter parseOutput(ParsedElement cmd) {
        try {
            if (cmd.name.equals("out")) {
                if (cmd.value != null) {
                    boolean decompress = false;
                    // Defaults: no decompression, overwrite on, not read-only. Each qualifier
                    // consumes the value after it.
                    boolean overwrite = true;
                    boolean ro = false;
                    if (cmd.qualifiers != null) {
                        for (int i = 0; i < cmd.qualifiers.length; i++) {
                            String q = cmd.qualifiers[i];
                            if (q.equals("decompress")) {
                                i++;
                                decompress = ArgumentParser.parseBoolean(cmd.qualifiers[i]);
                            } else if (q.equals("overwrite")) {
                                i++;
                                overwrite = ArgumentParser.parseBoolean(cmd.qualifiers[i]);
                            } else if (q.equals("readonly")) {
                                i++;
                                ro = ArgumentParser.parseBoolean(cmd.qualifiers[i]);
                            } else {
                                throw new Exception("Unknown qualifier '-" + q + "' for output (:in" + ") argument. Expected '-type' only.");
                            }
                        }
                    }
                    // overwrite and readonly are passed only when decompress is true; the plain
                    // output takes only the resolved path.
                    if (decompress) {
                        return ServerClient.createDecompressOutput(resolveFilePath(cmd.value), overwrite, ro);
                    } else {
                        return ServerClient.createOutput(resolveFilePath(cmd.value));
                    }

                } else {
                    throw new Exception("Missing :out argument");
                }
            }
            throw new Exception("Not an output");
        } catch (Throwable t) {
            throw sneakyThrow(t);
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
