package archive;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Keys of the terminal's text area. Only the input (the text after the prompt on the last line) can
 * be edited.
 * <ul>
 * <li>Enter runs the input; Up/Down step through the history; Ctrl-Up/Ctrl-Down search the history
 * for entries starting with the typed prefix;</li>
 * <li>Tab completes the command name; Home goes to the start of the input; Ctrl-K deletes to the
 * end of the line;</li>
 * <li>typing while the caret is outside the input moves it to the end of the input first.</li>
 * </ul>
 */
final class KeyHandler implements KeyListener
{
  private final TerminalFrame frame;

  KeyHandler(TerminalFrame frame)
  {
    this.frame = frame;
  }

  private int inputStart()
  {
    try
    {
      return frame.textArea.getLineStartOffset(frame.getLastLineIndex()) + frame.prompt.length();
    }
    catch (Exception e)
    {
      return 0;
    }
  }

  private boolean inInput()
  {
    return frame.isOnLastLine() && frame.getCaretIndexInLine() >= 0;
  }

  @Override
  public void keyPressed(KeyEvent e)
  {
    int code = e.getKeyCode();
    boolean ctrl = (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0;
    boolean search = ctrl && (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN);
    if (!search && code != KeyEvent.VK_CONTROL)
      frame.searchPrefix = null;

    switch (code)
    {
    case KeyEvent.VK_ENTER:
      e.consume();
      String text = frame.getCurrentInput();
      frame.moveCaretToEnd();
      frame.addToHistory(text);
      frame.executeCommand(text);
      break;
    case KeyEvent.VK_UP:
      e.consume();
      if (ctrl)
        frame.searchHistory(false);
      else
        frame.navigateHistory(-1);
      break;
    case KeyEvent.VK_DOWN:
      e.consume();
      if (ctrl)
        frame.searchHistory(true);
      else
        frame.navigateHistory(1);
      break;
    case KeyEvent.VK_TAB:
      e.consume();
      frame.moveCaretToEnd();
      frame.complete();
      break;
    case KeyEvent.VK_HOME:
      e.consume();
      frame.moveCaretToInputStart();
      break;
    case KeyEvent.VK_END:
      if (!ctrl)
      {
        e.consume();
        frame.moveCaretToEnd();
      }
      break;
    case KeyEvent.VK_K:
      if (ctrl)
      {
        e.consume();
        if (!frame.deleteToLineEnd())
          frame.moveCaretToEnd();
      }
      break;
    case KeyEvent.VK_LEFT:
      if (frame.isOnLastLine() && frame.getCaretIndexInLine() <= 0
          && frame.textArea.getSelectionStart() == frame.textArea.getSelectionEnd())
        e.consume();
      break;
    case KeyEvent.VK_BACK_SPACE:
      if (frame.textArea.getSelectionStart() != frame.textArea.getSelectionEnd())
      {
        if (frame.textArea.getSelectionStart() < inputStart())
        {
          e.consume();
          frame.moveCaretToEnd();
        }
      }
      else if (!inInput() || frame.getCaretIndexInLine() <= 0)
      {
        e.consume();
        if (!inInput())
          frame.moveCaretToEnd();
      }
      break;
    case KeyEvent.VK_DELETE:
      if (frame.textArea.getSelectionStart() < inputStart() || !inInput())
      {
        e.consume();
        frame.moveCaretToEnd();
      }
      break;
    default:
      break;
    }
  }

  @Override
  public void keyTyped(KeyEvent e)
  {
    char c = e.getKeyChar();
    if (c == '\n' || c == '\t')
    {
      e.consume();
      return;
    }
    if ((e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.META_DOWN_MASK)) != 0
        || Character.isISOControl(c))
      return;
    // Typing never changes the output or the prompt: the caret goes to the end of the input first.
    if (frame.textArea.getSelectionStart() < inputStart() || !inInput())
      frame.moveCaretToEnd();
  }

  @Override
  public void keyReleased(KeyEvent e)
  {
  }
}
