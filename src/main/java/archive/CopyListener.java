/*
 * Menu action that copies the text area's selection to the clipboard, then disables the Copy menu
 * item.
 */
package archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyListener implements ActionListener
{
  private TerminalFrame frame;

  CopyListener(TerminalFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public final void actionPerformed(ActionEvent ev)
  {
    frame.textArea.copy();
    frame.copyItem.setEnabled(false);
  }
}
