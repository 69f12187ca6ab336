/*
 * Lets the user pick a logging directory from a button. It opens a directories-only chooser and,
 * on approval, writes the absolute path into the directory field and enables the logging checkbox.
 * Cancelling leaves both unchanged.
 */
package archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

final class LogDirBrowser
    implements ActionListener
{

    private LoginDialog owner;
    private JPanel panel;

    LogDirBrowser( LoginDialog v, JPanel panel )
    {
        owner = v;

        this.panel = panel;
    }

    @Override
    public final void actionPerformed( ActionEvent event )
    {
        // The chooser starts at the field's directory, or at the working directory when the field
        // text is null.
        JFileChooser fc;

        (fc = new JFileChooser()).setCurrentDirectory(
            ( owner.directoryField.getText() == null ) ? new File( "." ) : new File( owner.directoryField.getText() ) );
        fc.setDialogTitle( "Logging Directory" );
        fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
        // Removing the accept-all filter keeps the chooser limited to directories.
        fc.setAcceptAllFileFilterUsed( false );

        int returnVal;

        if ( ( returnVal = fc.showOpenDialog( panel ) ) == JFileChooser.APPROVE_OPTION )
        {
            File file = fc.getSelectedFile();

            owner.directoryField.setText( file.getAbsolutePath() );

            owner.loggingEnabledCheck.setEnabled( true );
        }
    }
}
