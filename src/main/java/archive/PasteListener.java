/*
 * Menu action that reads the system clipboard as a string and passes any non-empty text to the
 * frame's insertText, then disables the Paste item. An empty clipboard, contents with no string
 * form, or any error while reading them all insert nothing.
 */
package archive;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PasteListener implements ActionListener
{
  private TerminalFrame frame;

  PasteListener(TerminalFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public final void actionPerformed(ActionEvent ev)
  {
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    // The frame is passed as the requestor of the clipboard contents.
    Transferable clipData = clipboard.getContents(frame);
    if (clipData != null)
    {
      try
      {
        String clipString = clipData.getTransferData(DataFlavor.stringFlavor).toString();

        if (clipString != null && clipString.length() > 0)
          frame.insertText(clipString);
      }
      catch (Throwable t)
      {
      }
    }
    frame.pasteItem.setEnabled(false);
  }
}
