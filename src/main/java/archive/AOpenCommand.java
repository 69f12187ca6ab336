/*
 * Implements the aopen shell command. It checks the arguments and asks the server for the asset's
 * metadata with asset.get. It then builds a temporary file name from the asset id, the version the
 * server reports and the content type's extension. A second asset.get with a file output writes
 * the content to that file, which is then handed to the desktop's default application. The request
 * builder comes from RequestPool and goes back to it in a finally block, so it is released whether
 * the download succeeds or fails, and every failure leaves execute through sneakyThrow unchanged.
 */
package archive;

import arc.shell.Shell;

import java.awt.Desktop;
import java.io.File;
import java.io.PrintStream;

/**
 * Aterm command that downloads the given content, and opens using the default
 * application - on the client.
 * 
 */
public final class AOpenCommand implements Command {

    private ServiceCallFactory connection;
    
    /**
     * Shared by all instances and set on the first execute call from java.io.tmpdir; every
     * downloaded file is written into this directory.
     */
    private static File tempDir;

    public AOpenCommand(ServiceCallFactory connection) {
        this.connection = connection;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("aopen: ");
        out.println("\tsynopsis:");
        out.println("\t\tDownloads the given content, and opens using the default application - on the client.");
        out.println("");
        out.println("\tusage:");
        out.println("\t\taopen [-v <version>] <id>");
        out.println("");
        out.println("\targuments:");
        out.println("\t\tid        The identifier of an asset.");
    }

    @Override
    public final String execute(Shell sh, String str, String[] args, PrintStream out) {
        try {
            int len = ContentEntry.parseArgs(args);

            if (len != 1 && len != 3) {
                throw new Exception("Invalid usage: expected 'aopen [-v <version>] <id>'");
            }
            if (!Desktop.isDesktopSupported()) {
                throw new Exception("The client operating system (" 
                        + System.getProperty("os.name") + ") does not support opening an asset.");
            }

            // Version "0" is sent when no -v option is given; the file name later uses the version
            // read from the server's reply, not this value.
            String version = "0";
            String id;

            if (args.length == 3) {
                if (!args[0].equals("-v"))
                    throw new Exception("Invalid usage: expected 'open [-v <version>] <id>'");
                version = args[1];
                id = args[2];
            } else
                id = args[0];

            XmlBuilder b = RequestPool.acquire();
            try {

                // invoke asset.get
                b.setParameter("id", new String[] { "version", version }, id);
                XmlElement r1 = connection.execute(null, "asset.get", b.build(), (ServiceInput) null, null, null);

                // get asset content.
                XmlElement meta = r1.findChild("asset/content", false);
                // An asset with no content element stops here, before any file name is built or a
                // second request is sent.
                if (meta == null) {
                    throw new Exception("The asset (id) " + id + " does not have content.");
                }
                String v = r1.getAttribute("asset/@version");
                String ext = meta.getAttribute("type/@ext");

                // build temp file
                final String assetID = id;
                final String assetVersion = v;
                final String extension = ext;
                if (tempDir == null) {
                    tempDir = new File(System.getProperty("java.io.tmpdir"));
                }
                // For example, id 1234, reported version 3 and extension pdf give
                // asset-1234-3.pdf; without an extension the name ends at the version.
                String fileName = "asset-" + assetID + "-" + assetVersion;
                if (extension != null) {
                    fileName += "." + extension;
                }
                File tempFile = new File(tempDir, fileName);

                // invoke asset.get
                connection.execute(null, "asset.get", b.build(), (ServiceInput) null, new FileOutput(tempFile), null);

                // open downloaded file
                Desktop desktop = Desktop.getDesktop();
                // The file is opened only after the second asset.get above, which reuses the same
                // built request but streams the content into tempFile.
                desktop.open(tempFile);
                return null;
            } finally {
                RequestPool.release(b);
            }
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
