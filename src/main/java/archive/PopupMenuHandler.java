package archive;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Enables the context menu items that apply before the menu shows: Copy with a selection, Cut
 * with a selection while the caret is on the input line, Paste when the clipboard holds text.
 */
final class PopupMenuHandler implements PopupMenuListener
{
  private final TerminalFrame frame;

  PopupMenuHandler(TerminalFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public void popupMenuWillBecomeVisible(PopupMenuEvent e)
  {
    boolean selection = frame.textArea.getSelectionStart() != frame.textArea.getSelectionEnd();
    frame.selectAllItem.setEnabled(frame.textArea.getDocument().getLength() > 0);
    frame.copyItem.setEnabled(selection);
    frame.cutItem.setEnabled(selection && frame.isOnLastLine());
    boolean text = false;
    try
    {
      text = Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor);
    }
    catch (Throwable t)
    {
    }
    frame.pasteItem.setEnabled(text);
  }

  @Override
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
  {
  }

  @Override
  public void popupMenuCanceled(PopupMenuEvent e)
  {
  }
}
