package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import arc.mf.aterm.aterm;
import arc.mf.client.gui.PasswordChangeDialog;
import standin.StandInServer;

/**
 * The terminal window started as the program starts it (aterm with no arguments) against the
 * stand-in server, driven through its login dialog and key events. Needs a display (Xvfb in CI);
 * skipped when headless.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TerminalFrameTest {

    static StandInServer server;
    static TerminalFrame frame;
    static String HOME;
    static java.io.PrintStream stdout = System.out;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        Path dir = Files.createTempDirectory("aterm-gui");
        Path cfg = dir.resolve("users.cfg");
        Files.writeString(cfg, "user system manager change_me\nexpired system expired old_pass1\n");
        server = new StandInServer(0, cfg.toFile());
        HOME = System.setProperty("user.home", dir.resolve("config").toString());
        Thread main = new Thread(() -> aterm.main(new String[0]), "aterm-main");
        main.setDaemon(true);
        main.start();
    }

    @AfterAll
    static void stop() {
        // The terminal took over System.out; give it back to the other tests.
        System.setOut(stdout);
        if (frame != null) {
            SwingUtilities.invokeLater(() -> frame.dispose());
        }
        if (server != null) {
            server.close();
            System.setProperty("user.home", HOME);
        }
    }

    static <T> T waitFor(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            AtomicReference<T> r = new AtomicReference<>();
            AtomicReference<Exception> x = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                try {
                    r.set(probe.call());
                } catch (Exception e) {
                    x.set(e);
                }
            });
            T v = r.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    static LoginDialog showingDialog() throws Exception {
        return waitFor(() -> LoginDialog.getInstance() != null && LoginDialog.getInstance().isShowing()
                ? LoginDialog.getInstance() : null);
    }

    static void login(LoginDialog d, String password) throws Exception {
        login(d, "manager", password);
    }

    static void login(LoginDialog d, String user, String password) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            d.serverBox.setSelectedItem("localhost");
            d.transportBox.setSelectedItem("HTTP");
            d.portField.setText(String.valueOf(server.port()));
            d.domainField.setText("system");
            d.userField.setText(user);
            d.passwordField.setText(password);
        });
        // The click returns at once: the modal dialog closes and the login runs on.
        SwingUtilities.invokeLater(() -> d.loginButton.doClick());
    }

    static void key(int code, int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.textArea.dispatchEvent(new KeyEvent(frame.textArea,
                KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
    }

    static void type(String text) throws Exception {
        for (char c : text.toCharArray()) {
            SwingUtilities.invokeAndWait(() -> frame.textArea.dispatchEvent(new KeyEvent(frame.textArea,
                    KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)));
        }
    }

    /** Types a line, presses Enter and waits for the next prompt. */
    static String run(String line) throws Exception {
        int before = waitFor(() -> frame.textArea.getText()).length();
        type(line);
        key(KeyEvent.VK_ENTER, 0);
        return waitFor(() -> {
            String all = frame.textArea.getText();
            String after = all.substring(Math.min(before, all.length()));
            // The output: what follows the typed line, up to the next prompt.
            return after.endsWith("\n" + frame.prompt) && after.indexOf('\n') < after.length() - frame.prompt.length() - 1
                    ? after.substring(after.indexOf('\n') + 1, after.length() - frame.prompt.length()) : null;
        });
    }

    @Test
    @Order(1)
    void failingLoginShowsTheMappedError() throws Exception {
        LoginDialog d = showingDialog();
        login(d, "wrong");
        String error = waitFor(() -> d.isShowing() && d.errorLabel.getText().length() > 0 ? d.errorLabel.getText() : null);
        assertEquals("Authentication failure", error);
    }

    @Test
    @Order(2)
    void expiredPasswordIsChangedThenLogsOn() throws Exception {
        LoginDialog d = showingDialog();
        login(d, "expired", "old_pass1");
        PasswordChangeDialog p = waitFor(() -> PasswordChangeDialog.getInstance() != null
                && PasswordChangeDialog.getInstance().isShowing() ? PasswordChangeDialog.getInstance() : null);
        SwingUtilities.invokeAndWait(() -> PasswordChangeDialog.getNewPasswordField(p).setText("short"));
        assertEquals("At least 8 characters are needed", waitFor(() -> p.messageLabel.getText().trim().length() > 0
                ? p.messageLabel.getText() : null));
        SwingUtilities.invokeAndWait(() -> {
            PasswordChangeDialog.getNewPasswordField(p).setText("new_pass12");
            PasswordChangeDialog.getConfirmField(p).setText("new_pass12");
            PasswordChangeDialog.getOldPasswordField(p).setText("old_pass1");
        });
        waitFor(() -> p.submitButton.isEnabled());
        SwingUtilities.invokeLater(() -> p.submitButton.doClick());
        frame = (TerminalFrame) d.getOwner();
        waitFor(() -> frame.textArea.isEnabled() && frame.textArea.getText().endsWith(frame.prompt));
        assertTrue(frame.inputBar.messageLabel.getText().startsWith("system:expired"), frame.inputBar.messageLabel.getText());
    }

    @Test
    @Order(3)
    void enterRunsTheLineAndPrintsItsOutput() throws Exception {
        assertEquals("hello\n", run("puts [xvalue a [xnew :a hello]]"));
        String out = run("no-such-command");
        assertTrue(out.startsWith("error: "), out);
    }

    @Test
    @Order(4)
    void historyStepsBackAndForth() throws Exception {
        key(KeyEvent.VK_UP, 0);
        assertEquals("no-such-command", waitFor(() -> frame.getCurrentInput()));
        key(KeyEvent.VK_UP, 0);
        assertEquals("puts [xvalue a [xnew :a hello]]", waitFor(() -> frame.getCurrentInput()));
        key(KeyEvent.VK_DOWN, 0);
        key(KeyEvent.VK_DOWN, 0);
        assertEquals("", waitFor(() -> frame.getCurrentInput() + ""));
        type("pu");
        key(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK);
        assertEquals("puts [xvalue a [xnew :a hello]]", waitFor(() -> frame.getCurrentInput()));
    }

    @Test
    @Order(5)
    void tabCompletesTheCommandName() throws Exception {
        clearInput();
        type("xval");
        key(KeyEvent.VK_TAB, 0);
        assertEquals("xvalue", waitFor(() -> frame.getCurrentInput()));
    }

    @Test
    @Order(6)
    void editingStaysInTheInput() throws Exception {
        clearInput();
        String before = waitFor(() -> frame.textArea.getText());
        SwingUtilities.invokeAndWait(() -> frame.textArea.setCaretPosition(0));
        type("ab");
        assertEquals(before + "ab", waitFor(() -> frame.textArea.getText()));
        key(KeyEvent.VK_BACK_SPACE, 0);
        key(KeyEvent.VK_BACK_SPACE, 0);
        key(KeyEvent.VK_BACK_SPACE, 0);
        assertEquals(before, waitFor(() -> frame.textArea.getText()));
    }

    @Test
    @Order(7)
    void loggingWritesTheSessionToAFileAndClearEmptiesTheWindow() throws Exception {
        clearInput();
        Path logs = Files.createTempDirectory("aterm-logs");
        run("logging -dir " + logs);
        run("puts logged-line");
        assertEquals("logging: off, directory: " + logs + "\n", run("logging off"));
        try (var files = Files.list(logs)) {
            Path log = files.findFirst().orElseThrow();
            assertTrue(log.getFileName().toString().startsWith("aterm_localhost-" + server.port() + "_"), log.toString());
            String text = Files.readString(log);
            assertTrue(text.contains("puts logged-line\nlogged-line\n"), text);
        }
        type("clear");
        key(KeyEvent.VK_ENTER, 0);
        assertEquals(frame.prompt, waitFor(() -> frame.textArea.getText().equals(frame.prompt) ? frame.textArea.getText() : null));
    }

    static void clearInput() throws Exception {
        key(KeyEvent.VK_HOME, 0);
        key(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK);
        assertEquals("", waitFor(() -> frame.getCurrentInput() + ""));
    }
}
