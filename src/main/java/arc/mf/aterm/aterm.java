/*
 * Starts the terminal. With arguments it hands them to Execute.main. With none, it builds the
 * graphical terminal window and a shell writing to the window's console, sets up the login and
 * password-change dialogs, and then connects. It also supplies the cached window title and
 * registers the archive formats, which AppSelector calls too.
 */
package arc.mf.aterm;

import archive.ContentEntry;
import archive.ClientController;
import archive.CommandLoader;
import archive.ConfigFiles;
import archive.ConnectionManager;
import archive.TeePrintStream;
import archive.TarGzArchiveType;
import archive.AarArchiveType;
import archive.TarArchiveType;
import archive.LappLogin;
import archive.LoginDialog;
import archive.MacResourceLoader;
import archive.ManifestInfo;
import archive.ZipArchiveType;
import archive.TerminalFrame;
import archive.JarArchiveType;
import arc.archive.ArchiveRegistry;
import arc.mf.client.ServerClient;
import arc.mf.client.gui.PasswordChangeDialog;
import arc.mf.command.Execute;
import arc.network.HostAddress;
import arc.shell.Shell;

import java.io.PrintStream;
import java.net.URL;
import java.util.Calendar;

import javax.swing.ImageIcon;

public class aterm {

    /**
     * Cached window title; stays null until the first getTitle call.
     */
    private static String title = null;

    public static void main(String[] args) {
        // Set first, so any XSLT transformer created later on either path uses Saxon's
        // TransformerFactory.
        System.setProperty("javax.xml.transform.TransformerFactory",
                "net.sf.saxon.TransformerFactoryImpl");

        if (args.length > 0) {
            Execute.main(args);
        } else {
            try {
                // Before the window is built, this installs the connection handler, applies the
                // "aterm" configuration properties, initializes host addresses and registers
                // archive types.
                ServerClient.setConnectionHandler(new LappLogin("ATERM"));
                ContentEntry.configure(new ConfigFiles().propertiesFor("aterm"));
                HostAddress.initialize();
                registerArchives();

                Class<?> c = aterm.class;
                // The icon is optional. A missing resource leaves the default window icon, and the
                // second test of iconURL ensures icon is non-null where it is used.
                URL iconURL = c.getResource("/arc/mf/aterm/aterm16.png");
                ImageIcon icon = null;
                if (iconURL != null) {
                    icon = new ImageIcon(iconURL);
                }

                // The controller and terminal refer to each other. The controller is created
                // first, the terminal is built with it, and the terminal is then stored back as
                // its session. The shell is attached once it exists.
                ClientController proxy = new ClientController();
                TerminalFrame terminal = new TerminalFrame(proxy, getTitle());
                proxy.session = terminal;

                if (iconURL != null) {
                    terminal.setIconImage(icon.getImage());
                    MacResourceLoader.loadResource("/arc/mf/aterm/aterm16.png");
                }
                terminal.setVisible(true);

                // Shell output goes through a tee stream whose only target is the terminal's
                // console.
                Shell shell = new Shell(new TeePrintStream(new PrintStream[] { terminal.console }));
                proxy.shell = shell;
                CommandLoader tlc = new CommandLoader();
                shell.loader = tlc;

                // The login dialog text includes the current year and the manifest version, read
                // when the terminal starts.
                String text = "<html><div style=\"font: 14pt tahoma\"><p style=\"font-size: 16\"><b>Mediaflux<sup><font size=\"-1\">&#174;</font></sup> Command-line Terminal</b></p><p>&copy; Examplesoft Inc. 2002-"
                        + Calendar.getInstance().get(Calendar.YEAR)
                        + "</p><br><p>Version: "
                        + ManifestInfo.getInstance().getValue("version") + "</p></div></html>";
                LoginDialog.setInstance(new LoginDialog(1, terminal, "Login",
                        null, text));
                LoginDialog.getInstance().loadConfiguration();
                PasswordChangeDialog.setInstance(new PasswordChangeDialog(terminal,
                        "Change Password",
                        null,
                        "<html><div style=\"font: 14pt tahoma\"><p>Your password has expired and needs to be<br/>changed immediately.<br/><br/></p><p>Please enter your new password, confirmation of the<br/>new password and re-enter your current password.</p></div></html>"));

                ConnectionManager.setReconnectFlag(true);
                // A failed or declined connect exits with status 0. Other failures print a
                // stack trace and exit with status 1.
                if (!ConnectionManager.connect()) {
                    System.exit(0);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                System.exit(1);
            }
        }
    }

    /**
     * Builds the title from the manifest version on first use and returns the cached string
     * afterwards.
     */
    public static String getTitle() {
        if (title == null) {
            title = "Mediaflux terminal [" + ManifestInfo.getInstance().getValue("version") + "]";
        }
        return title;
    }

    /**
     * Registers five archive types in a fixed order. AppSelector calls this before any tool runs,
     * and the no-argument start-up here calls it too.
     */
    public static void registerArchives() {
        ArchiveRegistry.register(new AarArchiveType());
        ArchiveRegistry.register(new ZipArchiveType());
        ArchiveRegistry.register(new JarArchiveType());
        ArchiveRegistry.register(new TarArchiveType());
        ArchiveRegistry.register(new TarGzArchiveType());
    }
}
