/*
 * A plain text document that acts as a command console: the text after the last "Enter Command> "
 * prompt is the editable user input, and output is inserted just before it. A typed newline
 * records the line in a most-recent-first history and passes it to the ConsoleWindow listener, up
 * and down arrows swap in history entries, and tab presses ask the listener for completions by
 * index. insertString and remove are overridden so edits cannot reach text before the user input,
 * while internal writes call the superclass methods to skip those checks. preTabCmd holds the text
 * being completed and is cleared by any other edit.
 */
package com.welvotor.ui.commands.toolsMenu.terminalWindow;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class ConsoleDocument extends PlainDocument {

  private ConsoleWindow listener;
  private CommandHistory cmdHistory = new CommandHistory();

  private static final String STARTSTRING = "Enter Command> ";

  private int tabIndex = 0;
  private String preTabCmd = null;

  public ConsoleDocument(ConsoleWindow listener) {
    try {
      this.listener = listener;
      // super.insertString is used so the prompt bypasses the overridden insert checks.
      super.insertString(0, STARTSTRING, null);
    } catch (BadLocationException ex) {
      Logger.getLogger(ConsoleDocument.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  public void post(String text) {
    if (text == null) {
      return;
    }
    try {
      // A newline is added only when missing, so each post ends up on its own line.
      if (text.endsWith("\n")) {
        super.insertString(getStartOfUserDataIndex(), text, null);
      } else {
        super.insertString(getStartOfUserDataIndex(), text + "\n", null);
      }
    } catch (BadLocationException ex) {
      Logger.getLogger(ConsoleDocument.class.getName()).log(Level.SEVERE, null, ex);
    }
    listener.setCaretPosition(getLength());
  }

  public void clear() {
    try {
      super.remove(0, getLength());
    } catch (BadLocationException ex) {
      Logger.getLogger(ConsoleDocument.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  public void handleArrow(String type) {
    if (type.equals("UP")) {
      cmdHistory.moveBack();
      replaceText(cmdHistory.getCurrent());
      listener.setCaretPosition(null);
    } else if (type.equals("DOWN")) {
      cmdHistory.moveForward();
      replaceText(cmdHistory.getCurrent());
      listener.setCaretPosition(null);
    }
  }

  /**
   * On the first press tabIndex is set to -1 and then incremented, so completion starts at index 0
   * on the text after the prompt; each further press increments it. Shift-tab steps back, and at
   * index 0 or below it restores the original text and resets the index to -1. Example: tab, tab,
   * shift-tab requests indexes 0, 1, 0.
   */
  public void handleTab(boolean shiftDown) {
    String currText = "";
    try {

      // first tab press: take the text typed after the prompt
      if (preTabCmd != null) {
        currText = preTabCmd;
      } else {
        tabIndex = -1;
        String text = getText(0, getLength());
        int lastReturn = text.lastIndexOf(STARTSTRING);
        currText = text.substring(lastReturn + STARTSTRING.length());
      }
    } catch (BadLocationException e) {
    }

    if (shiftDown && tabIndex > 0) {
      tabIndex -= 1;
      listener.notifyTab(currText, tabIndex);
    } else if (shiftDown) {
      tabIndex = -1;
      replaceText(preTabCmd);
    } else {
      tabIndex += 1;
      listener.notifyTab(currText, tabIndex);
    }

    // Assigned after the listener call so the value survives any remove done while the input is
    // replaced.
    preTabCmd = currText;
  }

  /**
   * Adds the length plus one newline for every line but the last, then the prompt length if the
   * last line starts with it. Example: "out\nEnter Command> ab" gives 4 + 15 = 19.
   */
  public int getStartOfUserDataIndex() {
    try {
      int ret = 0;

      // no prompt after a trailing newline: user data starts at the end
      if (getText(0, getLength()).endsWith("\n")) {
        return getLength();
      }

      String[] lines = getText(0, getLength()).split("\n");
      for (int i = 0; i < lines.length - 1; i++) {
        ret += lines[i].length() + 1;
      }
      if (lines[lines.length - 1].startsWith(STARTSTRING)) {
        ret += STARTSTRING.length();
      }
      return ret;
    } catch (BadLocationException ex) {
      Logger.getLogger(ConsoleDocument.class.getName()).log(Level.SEVERE, null, ex);
      return 0;
    }
  }

  public void replaceText(String text) {
    String currText = "";
    try {

      String cmdText = getText(0, getLength());
      int lastReturn = cmdText.lastIndexOf(STARTSTRING);
      currText = cmdText.substring(lastReturn + STARTSTRING.length());
      // Goes through the overridden remove, with the length taken from the text after the last
      // prompt.
      remove(getStartOfUserDataIndex(), currText.length());
      super.insertString(getStartOfUserDataIndex(), text, null);
    } catch (BadLocationException ex) {
      Logger.getLogger(ConsoleDocument.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  /**
   * Inserts aimed before the user input are moved to its start. A lone ">" beeps and is rejected
   * and a lone tab is dropped. A newline is appended at the end and the last line is split on ">
   * ": the text after the prompt goes to history and the listener, while an empty input just gets
   * a fresh prompt. Example: "Enter Command> clear" passes "clear".
   */
  @Override
  public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException {

    String currText = "";
    try {
      boolean bBadInsert = false;
      String[] lines = getText(0, getLength()).split("\n");

      currText = lines[lines.length - 1];

      // keep inserts out of the text before the user input
      if (offset < getStartOfUserDataIndex()) {
        offset = getStartOfUserDataIndex();
      }
      if (str.equals(">")) {
        bBadInsert = true;
      } else if (str.equals("\n")) {
        String[] parse = currText.split("> ");
        super.insertString(getLength(), str, attributes);
        if (parse.length > 1) {
          listener.setCaretPosition(null);
          cmdHistory.add(parse[1]);
          listener.notifyEnter(parse[1]);
        } else {
          insertCommandPrompt();
        }
        preTabCmd = null;
        return;
      } else if (str.equals("\t")) {
        return;
      }
      if (bBadInsert) {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
    } catch (Exception except) {
      except.printStackTrace();
    }
    preTabCmd = null;
    super.insertString(offset, str, attributes);
  }

  @Override
  public void remove(int offs, int len) throws BadLocationException {
    // A range lying wholly before the user input is ignored, and one straddling it is trimmed to
    // start there. Example: input starting at 19, remove(17, 5) removes 3 characters from 19.
    preTabCmd = null;
    if (getStartOfUserDataIndex() > offs) {
      int diff = getStartOfUserDataIndex() - offs;
      if (len > diff) {
        len = len - diff;
        offs = getStartOfUserDataIndex();
        super.remove(offs, len);
      }
    } else {
      super.remove(offs, len);
    }
  }

  public void insertCommandPrompt() {
    try {
      // Inserted through the superclass so the prompt is not handled as typed input.
      super.insertString(getStartOfUserDataIndex(), STARTSTRING, null);
    } catch (BadLocationException e) {
    }
  }

  public void updateCaret(int dot) {
    int pos = getStartOfUserDataIndex();
    // A caret moved into earlier text is pulled forward to the start of the input.
    if (dot < pos) {
      listener.setCaretPosition(pos);
    }
  }

  /**
   * current is -1 when no entry is selected, which yields an empty string; moveBack steps to older
   * entries and stops at the oldest, and add moves a duplicate to the front and resets the cursor.
   * Example: after adding "a" then "b", UP gives "b", UP again gives "a", and a third UP stays on
   * "a".
   */
  private class CommandHistory {

    private int current = -1;
    private ArrayList<String> history = new ArrayList<String>();

    public CommandHistory() {
    }

    public void add(String cmd) {
      if (history.contains(cmd)) {
        history.remove(cmd);
      }
      history.add(0, cmd);
      current = -1;
    }

    public void moveBack() {
      if (current < history.size() - 1) {
        current += 1;
      }
    }

    public void moveForward() {
      if (current > -1) {
        current -= 1;
      }
    }

    public String getCurrent() {
      if (current == -1) {
        return "";
      }
      return history.get(current);
    }
  }
}
