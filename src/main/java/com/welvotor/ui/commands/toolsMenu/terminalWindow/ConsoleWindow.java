/*
 * Callbacks a ConsoleDocument uses to hand entered commands, tab completion requests and caret
 * moves to its view.
 */
package com.welvotor.ui.commands.toolsMenu.terminalWindow;

public interface ConsoleWindow {
  public void notifyEnter(String command);
  public void notifyTab(String parm, int index);
  public void setCaretPosition(Integer position);
  public void notifyEnterComplete();
}
