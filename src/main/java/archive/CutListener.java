/*
 * Menu action that cuts the text area's selection to the clipboard, then disables the Cut menu
 * item.
 */
package archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CutListener implements ActionListener
{
  private TerminalFrame frame;

  CutListener(TerminalFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public final void actionPerformed(ActionEvent ev)
  {
    frame.textArea.cut();
    frame.cutItem.setEnabled(false);
  }
}
