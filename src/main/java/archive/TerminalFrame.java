/*
 * Swing terminal window in which one JTextArea holds the scrolled output, and its last line is the
 * input line, starting with the prompt string. Output goes through the console tee stream, built
 * over a ConsoleStream bound to this frame and installed as System.out. Input-line helpers all
 * compute offsets as the start of the last line plus the prompt length. executeCommand echoes the
 * input to a log or discard stream and queues it on a CommandRunner thread made on the first
 * command. A history vector with a moving index backs stepping and prefix search, a stack of
 * callbacks drives the abort button, and two static maps describe connection security states.
 */
package archive;

import arc.mf.client.ConnectionSecurityStatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

public final class TerminalFrame extends MainWindow
{
  /**
   * Holds both the output and the input line; every input helper treats the last line as the input
   * line.
   */
  JTextArea textArea = null;
  JScrollPane scrollPane = null;

  /**
   * Bottom status panel; setInputText writes its messageLabel, and pushCallback and popCallback
   * toggle its abortButton.
   */
  StatusPanel inputBar;

  /**
   * Cursor captured when the frame turns busy, then restored and cleared when it turns idle; null
   * means nothing is saved.
   */
  private Cursor savedCursor = null;
  boolean busy = false;
  /**
   * Callbacks for pending work. The abort button is enabled while this stack is non-empty, and
   * cancelCallbacks pops and performs them newest first.
   */
  Stack pendingCallbacks = new Stack();

  JPopupMenu contextMenu;
  /**
   * Shared with the menu listeners, which disable their own item after acting.
   */
  JMenuItem selectAllItem;
  JMenuItem copyItem;
  JMenuItem cutItem;
  JMenuItem pasteItem;

  // Style
  private static Font textFont = new Font("Lucida", Font.PLAIN, 14);
  private static Font menuFont = new Font("Lucida", Font.PLAIN, 11);
  /**
   * Defaults applied by the constructor; resetStyle restores the font and the two text colors, but
   * not the caret or selection colors.
   */
  private static Color textColor = new Color(255,255,255);
  private static Color backgroundColor = new Color(0,0,64);
  private static Color caretColor = new Color(128,255,128);
  private static Color selectionColor = new Color(128,128,128);

  /**
   * Colors for the connection status maps: the three unsafe states share red, and trusted uses
   * green.
   */
  static final Color unknownColor = Color.RED;
  static final Color insecureColor = Color.RED;
  static final Color untrustedColor = Color.RED;
  static final Color trustedColor = new Color(0,128,0);
  static final ConnectionStatusInfo emptyStatusInfo = new ConnectionStatusInfo("", "", Color.black);

  // Input
  String prompt = "> ";

  // Command history
  Vector history = new Vector();
  /**
   * Position in history. It equals history.size() when the user is on a fresh line past the newest
   * entry, and addToHistory resets it to that value.
   */
  int historyIndex = 0;
  /**
   * Text typed before the first step back into history; it is put back when stepping forward past
   * the newest entry.
   */
  private String savedInput = null;
  /**
   * Prefix used by searchHistory. It is taken from the input on the first search and kept while
   * non-null, so repeated searches keep matching that same prefix.
   */
  String searchPrefix = null;

  CompletionSource completer;

  /**
   * Tee stream that redirectOutputTo adds log streams to and detachRedirectOutputs removes them
   * from.
   */
  public TeePrintStream console = null;
  ConsoleStream consoleBuffer = null;

  /**
   * Made by the first executeCommand call, started on its own thread, and reused for every later
   * command.
   */
  CommandRunner completionWorker = null;

  boolean atLineStart = true;

  /**
   * True while a log stream is attached; executeCommand echoes to redirectOutput only when this is
   * set and the stream exists.
   */
  boolean redirected = false;
  LoggingPrintStream redirectOutput = null;
  /**
   * Echo target used by executeCommand when no log is attached.
   */
  NullPrintStream defaultOutput = new NullPrintStream(this);

  public TerminalFrame(CompletionSource completer, String title)
  {
    super("Aterm");
    this.completer = completer;

    try
    {
      consoleBuffer = new ConsoleStream(this);
      console = new TeePrintStream(consoleBuffer);
    }
    catch (Throwable t)
    {
    }
    // From here on, anything printed to System.out goes through the same tee stream as the frame's
    // own output.
    System.setOut(console);

    this.setTitle(title);

    BorderLayout contentLayout = new BorderLayout();
    this.getContentPane().setLayout(contentLayout);

    Container contentPane = this.getContentPane();

    // Preferred size in pixels for the text panel, which pack() below uses to size the window.
    Dimension textSize = new Dimension(1000, 500);
    JPanel textPanel = new JPanel(new BorderLayout());

    textPanel.setPreferredSize(textSize);
    textArea = new JTextArea();
    textArea.setTransferHandler(new ConsoleTransferHandler(this));
    textArea.addKeyListener(new KeyHandler(this));
    textArea.addMouseListener(new MouseHandler(this));
    textArea.addMouseWheelListener(new MouseWheelHandler(this));
    textArea.setLineWrap(true);
    textArea.setFont(textFont);
    textArea.setForeground(textColor);
    textArea.setBackground(backgroundColor);
    textArea.setCaretColor(caretColor);
    textArea.setSelectionColor(selectionColor);
    textArea.setTabSize(2);
    if (inputBar != null)
      inputBar.requestAbort();

    textArea.setText("");
    this.atLineStart = true;
    // The text area starts disabled; onCursorChanged(false) enables it and gives it focus.
    textArea.setEnabled(false);

    scrollPane = new JScrollPane();
    scrollPane.setViewportView(textArea);
    textPanel.add(scrollPane, BorderLayout.CENTER);

    contentPane.add(textPanel, BorderLayout.CENTER);

    inputBar = new StatusPanel(this);
    this.getContentPane().add(inputBar, BorderLayout.SOUTH);

    this.pack();

    // Context menu built after pack(), since it is not part of the window layout. Select All
    // starts enabled and the other three items start disabled.
    contextMenu = new JPopupMenu();
    contextMenu.setFont(menuFont);
    contextMenu.addPopupMenuListener(new PopupMenuHandler(this));
    selectAllItem = new JMenuItem("Select All");
    selectAllItem.setMnemonic(KeyEvent.VK_A);
    selectAllItem.setEnabled(true);
    selectAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
        ActionEvent.CTRL_MASK));
    selectAllItem.addActionListener(new SelectAllListener(this));
    copyItem = new JMenuItem("Copy");
    copyItem.setEnabled(false);
    copyItem.setMnemonic(KeyEvent.VK_C);
    copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
        ActionEvent.CTRL_MASK));
    copyItem.addActionListener(new CopyListener(this));
    cutItem = new JMenuItem("Cut");
    cutItem.setEnabled(false);
    cutItem.setMnemonic(KeyEvent.VK_X);
    cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
        ActionEvent.CTRL_MASK));
    cutItem.addActionListener(new CutListener(this));
    pasteItem = new JMenuItem("Paste");
    pasteItem.setEnabled(false);
    pasteItem.setMnemonic(KeyEvent.VK_P);
    pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
        ActionEvent.CTRL_MASK));
    pasteItem.addActionListener(new PasteListener(this));
    contextMenu.add(selectAllItem);
    contextMenu.add(copyItem);
    contextMenu.add(cutItem);
    contextMenu.add(pasteItem);
  }

  /**
   * Can be called from any thread: on the event thread it prints at once, otherwise the work is
   * queued to run there later.
   */
  public final void printLine(String line, boolean resetInput)
  {
    if (SwingUtilities.isEventDispatchThread())
      printLineNow(line, resetInput);
    else
      SwingUtilities.invokeLater(new PrintLineTask(this, line, resetInput));
  }

  /**
   * Prints a line without losing partly typed input. For example, with "> ls" on the last line,
   * the current input "ls" is saved. Then a newline ends that line and the new line is printed. If
   * resetInput is set, a fresh "> " prompt is shown and "ls" is put back after it.
   */
  final void printLineNow(String line, boolean resetInput)
  {
    String input = getCurrentInput();
    
    console.println();
    console.println(line);
    console.flush();
    if (resetInput)
      ensurePrompt();
    if (input != null)
      replaceCurrentInput(input);
  }

  /**
   * Failures while clearing are printed as a stack trace and not rethrown.
   */
  void clearText()
  {
    try
    {
      textArea.setText("");
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

  /**
   * Restores font, line wrap, both text colors and the "> " prompt; the tab size, caret color and
   * selection color are left as they are.
   */
  public final void resetStyle()
  {
    textArea.setFont(textFont);
    textArea.setLineWrap(true);
    textArea.setBackground(backgroundColor);
    textArea.setForeground(textColor);
    this.prompt = "> ";
  }

  /**
   * Drops the alpha byte and left-pads to six hex digits. Example: Color(0,0,64) has RGB
   * 0xFF000040, masked to 0x40, which gives "40", padded to "#000040".
   */
  private static String toHex(Color c)
  {
    String rgb = Integer.toHexString(c.getRGB() & 0xFFFFFF);
    while (rgb.length() < 6)
      rgb = "0" + rgb;
    return "#" + rgb;
  }

  public final String getBackgroundColor()
  {
    return toHex(textArea.getBackground());
  }

  /**
   * Color.decode reads a hex or octal integer string such as "#000040", and throws
   * NumberFormatException on anything else.
   */
  public final void setBackground(String c)
  {
    textArea.setBackground(Color.decode(c));
  }

  public final String getForegroundColor()
  {
    return toHex(textArea.getForeground());
  }

  public final void setForeground(String c)
  {
    textArea.setForeground(Color.decode(c));
  }

  /**
   * Zero or negative sizes are ignored; deriveFont keeps the current family and style.
   */
  public final void setFontSize(int size)
  {
    if (size <= 0)
      return;
    Font f = textArea.getFont().deriveFont((float) size);
    textArea.setFont(f);
  }

  public final int getFontSize()
  {
    return textArea.getFont().getSize();
  }

  /**
   * Keeps the current size but always uses the plain style.
   */
  public final void setFontName(String name)
  {
    int size = getFontSize();
    Font f = new Font(name, Font.PLAIN, size);
    textArea.setFont(f);
  }

  public final String getFontName()
  {
    return textArea.getFont().getName();
  }

  public final void setLineWrap(boolean value)
  {
    textArea.setLineWrap(value);
  }

  /**
   * Sets the status panel's message label and tooltip to the value; null empties the label and
   * removes the tooltip.
   */
  public final void setInputText(String value)
  {
    StatusPanel inputBar = this.inputBar;
    if (value == null)
    {
      inputBar.messageLabel.setText("");
      inputBar.messageLabel.setToolTipText(null);
    }
    else
    {
      inputBar.messageLabel.setText(value);
      inputBar.messageLabel.setToolTipText(value);
    }

  }

  /**
   * Prints the prompt only when the last line is empty, so repeated calls do not stack prompts.
   */
  void ensurePrompt()
  {
    if (isLastLineEmpty())
      showPrompt();
  }

  /**
   * Prints the prompt at the current end of the text and places the caret after it. A missing line
   * offset is rethrown through Exceptions.wrap.
   */
  void showPrompt()
  {
    if (atLineStart)
      atLineStart = false;

    console.print(prompt);
    console.flush();

    try
    {
      // move the caret to the end of the last line, after the prompt
      int lineIndex = textArea.getLineCount() - 1;
      textArea.setCaretPosition(textArea.getLineEndOffset(lineIndex));
    }
    catch (BadLocationException e)
    {
      throw Exceptions.wrap(e);
    }
  }

  /**
   * The last line is empty when its start and end offsets are equal.
   */
  private boolean isLastLineEmpty()
  {
    try
    {
      int lineIndex = textArea.getLineCount() - 1;
      if (textArea.getLineStartOffset(lineIndex) == textArea
          .getLineEndOffset(lineIndex))
        return true;
      else
        return false;
    }
    catch (BadLocationException e)
    {
      throw Exceptions.wrap(e);
    }
  }

  /**
   * Reads from just after the prompt to the end of the last line. For example, "> ls" starting at
   * offset 100 gives start 102, end 104, length 2, so the result is "ls". Any failure, such as a
   * last line shorter than the prompt, yields "".
   */
  final String getCurrentInput()
  {
    String value = "";
    try
    {
      int lineIndex = textArea.getLineCount() - 1;
      int start = textArea.getLineStartOffset(lineIndex) + prompt.length();
      int end = textArea.getLineEndOffset(lineIndex);
      int len = end - start;

      value = textArea.getText(start, len);
    }
    catch (Exception e)
    {
    }
    return value;
  }

  /**
   * Caret offset within the input, clamped at 0. Example: last line starts at 100, caret at 105,
   * prompt length 2, so the result is 3. A caret inside the prompt or on an earlier line gives a
   * negative value and returns 0.
   */
  final int getInputCaretPos()
  {
    try
    {
      int lineIndex = textArea.getLineCount() - 1;
      int pos = textArea.getCaretPosition() - textArea.getLineStartOffset(lineIndex);
      pos -= prompt.length();
      if (pos > 0)
        return pos;
      return 0;
    }
    catch (Throwable t)
    {
    }
    return 0;
  }

  /**
   * Negative dir steps to older entries and positive to newer ones; 0 does nothing and returns
   * true. Example: history [a, b], index 2, input "x". Calling dir -1 saves "x", shows "b" and
   * sets the index to 1. Then dir +1 reaches index 2, which is at or past the size, so it restores
   * "x" and returns true. A further +1 returns false, since nothing is saved.
   */
  public final boolean navigateHistory(int dir)
  {
    if (dir == 0)
      return true;

    int newIndex = historyIndex + dir;
    if (newIndex < 0)
      return false;

    if (newIndex >= history.size())
    {
      if (savedInput != null)
      {
        replaceCurrentInput(savedInput);
        savedInput = null;
        historyIndex = history.size();
        return true;
      }
      return false;
    }
    else
    {
      if (dir < 0)
      {
        // The input is saved only on the first backward step, so stepping deeper keeps the user's
        // own text rather than a history entry.
        if (savedInput == null)
          savedInput = getCurrentInput();
      }
      replaceCurrentInput((String) history.get(newIndex));
      historyIndex = newIndex;
      return true;
    }
  }

  /**
   * Scans from the entry next to historyIndex in the chosen direction and shows the first one that
   * starts with the prefix. Example: history [ls a, cd, ls b], index 3, prefix "ls". A backward
   * search finds "ls b" at 2; the next one skips "cd" and finds "ls a" at 0. When nothing matches,
   * the input and index stay as they are and the result is false.
   */
  final boolean searchHistory(boolean forward)
  {
    if (searchPrefix == null)
      searchPrefix = getCurrentInput().trim();
    String prefix = searchPrefix;
    
    int index = historyIndex;
    if (forward)
    {
      for (; index + 1 < history.size(); index++)
      {
        String s = (String) history.get(index + 1);
        if (s.startsWith(prefix))
        {
          replaceCurrentInput(s);
          historyIndex = index + 1;
          return true;
        }
      }
    }
    else
    {
      for (; index > 0; index--)
      {
        String s = (String) history.get(index - 1);
        if (s.startsWith(prefix))
        {
          replaceCurrentInput(s);
          historyIndex = index - 1;
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Newlines and carriage returns become spaces so inserted text stays on the single input line;
   * "a\r\nb" becomes "a  b". The selection is replaced only if it starts inside the input.
   * Otherwise the text is added at the end of the input, so output and prompt are never changed.
   * Failures are ignored.
   */
  public final void insertText(String text)
  {
    try
    {
      text = text.replaceAll("\\n", " ");
      text = text.replaceAll("\\r", " ");
      int start = textArea.getSelectionStart();
      int end = textArea.getSelectionEnd();

      int inputLine = textArea.getLineCount() - 1;
      int inputBegin = textArea.getLineStartOffset(inputLine) + prompt.length();
      int inputEnd = textArea.getLineEndOffset(inputLine);

      if (start < inputBegin)
        start = end = inputEnd;

      textArea.replaceRange(text, start, end);
    }
    catch (Throwable t)
    {
    }
  }

  /**
   * Replaces everything after the prompt on the last line, scrolls fully left, and places the
   * caret at the end. Failures, such as a last line shorter than the prompt, leave the text
   * unchanged.
   */
  final void replaceCurrentInput(String value)
  {
    try
    {
      int lineIndex = textArea.getLineCount() - 1;

      int start = textArea.getLineStartOffset(lineIndex) + prompt.length();
      int end = textArea.getLineEndOffset(lineIndex);
      textArea.replaceRange(value, start, end);
      scrollPane.getHorizontalScrollBar().setValue(0);

      this.moveCaretToEnd();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Returns false when the caret is before the input start, on an earlier line or within the
   * prompt. Otherwise it deletes from the caret to the end and returns true, even if the delete
   * failed.
   */
  final boolean deleteToLineEnd()
  {
    try
    {
      int pos = textArea.getCaretPosition();
      int lineIndex = textArea.getLineCount() - 1;
      int begin = textArea.getLineStartOffset(lineIndex);

      if (pos < begin + prompt.length())
        return false;
      int end = textArea.getLineEndOffset(lineIndex);
      textArea.replaceRange("", pos, end);
    }
    catch (Throwable t)
    {
    }
    return true;
  }

  final void moveCaretToEnd()
  {
    try
    {
      int lineIndex = textArea.getLineCount() - 1;
      textArea.setCaretPosition(textArea.getLineEndOffset(lineIndex));
    }
    catch (Throwable t)
    {
    }
  }

  /**
   * Uses the caret's own line, which need not be the last, and can return a negative value when
   * the caret is within the prompt.
   */
  final int getCaretIndexInLine()
  {
    try
    {
      int lineNr = textArea.getLineOfOffset(textArea.getCaretPosition());
      int pos = textArea.getCaretPosition() - textArea.getLineStartOffset(lineNr);

      return pos - prompt.length();
    }
    catch (Exception e)
    {
      return 0;
    }
  }

  /**
   * Length of the caret's line minus the prompt length. On the last line, "> abc" gives 5 - 2 = 3.
   * On an earlier line the end offset includes the newline, so "> abc" there gives 4.
   */
  final int getLineInputLength()
  {
    try
    {
      int lineNr = textArea.getLineOfOffset(textArea.getCaretPosition());
      int len = textArea.getLineEndOffset(lineNr) - textArea.getLineStartOffset(lineNr);

      return len - prompt.length();
    }
    catch (Exception e)
    {
      return 0;
    }
  }

  public final boolean isOnLastLine()
  {
    return getLastLineIndex() == getCaretLineIndex();
  }

  final int getLastLineIndex()
  {
    try
    {
      return textArea.getLineCount() - 1;
    }
    catch (Exception e)
    {
      return 0;
    }
  }

  final int getCaretLineIndex()
  {
    try
    {
      return textArea.getLineOfOffset(textArea.getCaretPosition());
    }
    catch (Exception e)
    {
      return 0;
    }
  }

  /**
   * When busy, the text area is disabled and shows the wait cursor. The original cursor is saved
   * only once, so repeated busy calls do not replace it with the wait cursor. When idle, the
   * cursor is restored and the text area takes focus.
   */
  @Override
  public final void onCursorChanged(boolean busy)
  {
    this.busy = busy;

    textArea.setEnabled(!busy);

    if (busy)
    {
      if (savedCursor == null)
        savedCursor = textArea.getCursor();
      textArea.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    else
    {
      textArea.setCursor(savedCursor);
      savedCursor = null;
    }

    if (!busy)
      textArea.requestFocusInWindow();
  }

  public final void pushCallback(Callback callback)
  {
    pendingCallbacks.push(callback);
    // Enables abort only on the change from empty to one pending callback.
    if (pendingCallbacks.size() == 1)
      inputBar.abortButton.setEnabled(true);
  }

  /**
   * Popping an empty stack does nothing; abort is disabled whenever the stack ends up empty.
   */
  public final void popCallback()
  {
    if (!pendingCallbacks.isEmpty())
      pendingCallbacks.pop();

    if (pendingCallbacks.isEmpty())
      inputBar.abortButton.setEnabled(false);
  }

  /**
   * Removes every LoggingPrintStream, subclasses included, from the tee while holding the list's
   * lock. Matches are collected first and removed afterwards, since removing inside the for-each
   * loop would throw ConcurrentModificationException. The streams are not closed here.
   */
  public final void detachRedirectOutputs()
  {
    TeePrintStream console = this.console;
    Class redirectClass = LoggingPrintStream.class;
    synchronized (console.streams)
    {
      List removed = null;
      for (PrintStream stream : (List<PrintStream>) console.streams)
      {
        if (redirectClass.isAssignableFrom(stream.getClass()))
        {
          if (removed == null)
            removed = new ArrayList();
          removed.add(stream);
        }
      }
      if (removed != null)
      {
        for (PrintStream stream : (List<PrintStream>) removed)
          console.streams.remove(stream);
      }
    }
    redirected = false;
  }

  /**
   * Starts logging what the window shows to a file in dir named from prefix; a previous log is
   * closed first.
   */
  public final void redirectOutputTo(java.io.File dir, String prefix) throws java.io.FileNotFoundException
  {
    // The old log is detached first so nothing writes to it after it is closed. If creating the
    // new log throws FileNotFoundException, redirected is left false and executeCommand echoes to
    // defaultOutput.
    detachRedirectOutputs();
    if (redirectOutput != null)
      redirectOutput.close();
    redirectOutput = new LoggingPrintStream(dir, prefix);
    console.streams.add(redirectOutput);
    redirected = true;
  }

  void addToHistory(String command)
  {
    // Null and empty commands are ignored.
    if (command != null && !command.equals(""))
    {
      // skip consecutive duplicates
      if (history.size() == 0 || !((String) history.lastElement()).equals(command))
        history.add(command);
      // Reset even when a duplicate was skipped, so the next backward step starts at the newest
      // entry; adding "ls" to [ls] leaves the list at size 1 and the index at 1.
      historyIndex = history.size();
    }
  }

  void appendOutput(String text)
  {
    textArea.append(text);
    // Moves the caret to the end after appending, so the caret stays on the end of the input line.
    moveCaretToEnd();
  }

  void moveCaretToInputStart()
  {
    try
    {
      // Scrolls fully left first so the prompt is in view.
      scrollPane.getHorizontalScrollBar().setValue(0);
      int lineIndex = textArea.getLineCount() - 1;
      textArea.setCaretPosition(textArea.getLineStartOffset(lineIndex) + prompt.length());
    }
    catch (Throwable t)
    {
    }
  }

  void executeCommand(String command)
  {
    String text = null;
    String extra;
    if (text == null)
    {
      extra = null;
      // The current input line after the prompt is both echoed and queued as the command text.
      text = getCurrentInput();
    }
    else
      extra = getCurrentInput();

    (redirectOutput != null && redirected ? redirectOutput : defaultOutput)
        .print((text != null ? text : "") + (extra != null ? extra : ""));

    // the runner thread is started on the first command
    if (completionWorker == null)
    {
      // The runner is created and started once; later commands reuse it through completionWorker.
      completionWorker = new CommandRunner(this, this, new CommandRunnerListener(this),
          new CommandRunnerCallback(this));
      Thread thread = new Thread(completionWorker);
      thread.start();
    }
    CommandRunner runner = completionWorker;
    // Each command becomes a task on the runner's queue rather than running on the event thread.
    runner.queue.add(new CommandTask(runner, text, extra));
  }

  /**
   * Prints only the missing tail when the completions share a longer prefix. Example: input "rem"
   * and the single completion "remove" print "ove". For "re" with "remove" and "rename", the
   * common prefix "re" adds nothing, so both are listed, the prompt and "re" are printed again,
   * and it beeps. No completions, or one that equals the input, only beeps.
   */
  void complete()
  {
    String input = getCurrentInput();
    Collection completions = completer.findCompletions(input);
    if (completions != null && completions.size() != 0)
    {
      String common = commonPrefix(completions);
      if (common != null && !common.equals(input))
      {
        console.print(common.substring(input.length()));
      }
      else
      {
        if (completions.size() > 1)
        {
          console.println();
          for (Completion completion : (Collection<Completion>) completions)
            completion.printTo(console);
          console.println();
          showPrompt();
          console.print(input);
        }
        Toolkit.getDefaultToolkit().beep();
      }
    }
    else
    {
      Toolkit.getDefaultToolkit().beep();
    }
    console.flush();
  }

  // longest prefix shared by the names of all completions
  private static String commonPrefix(Collection completions)
  {
    if (completions.size() == 0)
      return null;
    if (completions.size() == 1)
      return ((Completion) completions.iterator().next()).name;

    // Grows a candidate one character at a time from the first name and checks it against all the
    // others. It returns the last candidate they all shared. Example: "remove" and "rename" pass
    // "r" and "re" but fail at "rem", giving "re". It returns null if the first characters differ,
    // and stops at the first name's full length if that name is a prefix of all the others.
    String common = null;
    int length = 1;
    while (true)
    {
      Iterator it = completions.iterator();
      Completion first = (Completion) it.next();
      String candidate = first.name.substring(0, length++);
      while (it.hasNext())
      {
        Completion other = (Completion) it.next();
        if (!other.name.startsWith(candidate))
          return common;
      }
      common = candidate;
      if (length > first.name.length())
        return common;
    }
  }

  /**
   * Builds a new map on each call, keyed by ConnectionSecurityStatus, that gives a label, an HTML
   * tooltip and a color for the server side of each of the four states.
   */
  static Map serverConnectionStatus()
  {
    Map map = new HashMap();
    map.put(ConnectionSecurityStatus.UNKNOWN,
        new ConnectionStatusInfo("UNKNOWN",
            "<html>The status of the connection from the server could not be determined.</html>",
            unknownColor));
    map.put(ConnectionSecurityStatus.OPEN,
        new ConnectionStatusInfo("NOT ENCRYPTED",
            "<html>The connection from the server is not encrypted.<br/>Someone could steal sensitive information.</html>",
            insecureColor));
    map.put(ConnectionSecurityStatus.UNTRUSTED,
        new ConnectionStatusInfo("UNTRUSTED",
            "<html>You have connected to the server without verifying its identity.<br/>Someone could impersonate the server and steal sensitive information.</html>",
            untrustedColor));
    map.put(ConnectionSecurityStatus.TRUSTED,
        new ConnectionStatusInfo("TRUSTED",
            "<html>The identity of the server has been authenticated.</html>",
            trustedColor));
    return map;
  }

  /**
   * Same four keys as serverConnectionStatus, with text written from the client's side of the
   * connection.
   */
  static Map clientConnectionStatus()
  {
    Map map = new HashMap();
    map.put(ConnectionSecurityStatus.UNKNOWN,
        new ConnectionStatusInfo("UNKNOWN",
            "<html>The status of the client connection could not be determined.</html>",
            unknownColor));
    map.put(ConnectionSecurityStatus.OPEN,
        new ConnectionStatusInfo("NOT ENCRYPTED",
            "<html>The connection to the server is not encrypted.<br/>Someone could steal sensitive information.</html>",
            insecureColor));
    map.put(ConnectionSecurityStatus.UNTRUSTED,
        new ConnectionStatusInfo("UNTRUSTED",
            "<html>The server does NOT trust this connection.<br/> This may restrict the commands you are able to execute.</html>",
            untrustedColor));
    map.put(ConnectionSecurityStatus.TRUSTED,
        new ConnectionStatusInfo("TRUSTED",
            "<html>The server has authenticated your identity, and trusts this connection.</html>",
            trustedColor));
    return map;
  }

  /**
   * Pops and performs every pending callback, newest first, leaving the stack empty.
   */
  void cancelCallbacks()
  {
    if (pendingCallbacks != null)
    {
      while (!pendingCallbacks.isEmpty())
        ((Callback) pendingCallbacks.pop()).perform();
    }
  }
}
