/*
 * Handles clipboard and drag-and-drop for the TerminalFrame's text area. Copying puts the
 * selection on the clipboard, and cutting is allowed only while the caret is on the last line.
 * Dropped URLs, files or strings are inserted as text through TerminalFrame.insertText. canImport
 * accepts any of the three flavors, and importData tries them in the order URL, file list, string,
 * taking the first that yields data.
 */
package archive;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.net.URL;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;

public final class ConsoleTransferHandler extends TransferHandler {
    
    private TerminalFrame console; 
    private DataFlavor urlFlavor;
    private DataFlavor fileListFlavor;
    private DataFlavor stringFlavor;
    
    /**
     * Creates a new ConsoleTransferHandler.
     */
    public ConsoleTransferHandler(final TerminalFrame console) {
        super();
        this.console = console;
        try {
            // If this flavor cannot be built, the error is printed and urlFlavor stays null.
            urlFlavor = new DataFlavor( "application/x-java-url; class=java.net.URL" );
        } catch( final Throwable err ) {
            err.printStackTrace();
        }
        fileListFlavor = DataFlavor.javaFileListFlavor;
        stringFlavor = DataFlavor.stringFlavor;
    }

    @Override
    public final void exportToClipboard(final JComponent comp, final Clipboard clip, final int action)
    {
        // The component must be a JTextArea. The StringSelection serves both as the clipboard
        // contents and as the clipboard owner.
        final JTextArea c = (JTextArea)comp;
        final StringSelection ss = new StringSelection(c.getSelectedText());
        switch (action) {
        case COPY:
            clip.setContents(ss,ss);
            break;

        // Actions other than COPY and MOVE do nothing, and a MOVE made away from the last line
        // leaves both the clipboard and the text untouched.
        case MOVE:  // only cut when the caret is on the last line
            if    (console.isOnLastLine()) {
                clip.setContents(ss,ss);
                c.replaceSelection("");
            }
        }
    }

    @Override
    public final boolean canImport(TransferSupport support) {
        // URL drop ?
        if(support.isDataFlavorSupported(urlFlavor))
            return true;
        // file drop ?
        if(support.isDataFlavorSupported(fileListFlavor)) 
            return true;
        // Normal string
        if(support.isDataFlavorSupported(DataFlavor.stringFlavor))
            return true;
        return false;
    }
    
    @Override
    public final boolean importData(final TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        try {
            final Transferable transferable = support.getTransferable();
            // URL drop ?
            URL url;
            if (support.isDataFlavorSupported(urlFlavor) && (url = (URL) transferable.getTransferData( urlFlavor )) != null) {
                // Backslashes in the URL text are replaced with forward slashes before it is
                // inserted.
                console.insertText(url.toExternalForm().replace('\\','/'));
                return true;
            }
            // file drop ?
            List files;
            // Only the first dropped file is used. It is inserted as "file:" plus its absolute
            // path with backslashes turned to slashes, so C:\tmp\a.txt becomes file:C:/tmp/a.txt.
            // An empty list still counts as handled.
            if(support.isDataFlavorSupported(fileListFlavor) && (files = (List) transferable.getTransferData(fileListFlavor)) != null) {
                if (!files.isEmpty()) {
                    final File f = (File) files.get(0);
                    console.insertText("file:" + f.getAbsolutePath().replace('\\','/'));
                }
                return true;
            }
            if (support.isDataFlavorSupported(stringFlavor)) {
                Object str = transferable.getTransferData(stringFlavor);
                if (str!=null) {
                    console.insertText(str.toString());
                    return true;
                }
            } 
        } catch( final Throwable err ) {
            // Any failure while reading the transfer data is logged, and the drop is reported as
            // not imported.
            ErrorLog.print(err);
        }

        return false;                
    }
}
