/*
 * Base class for console commands bound to one ConsoleDocument. runCommand parses the input and
 * runs notifyCommandEntered on a new thread, then tells the window the command completed; the
 * output helpers post, replaceText and clear touch the document on the Swing event thread,
 * directly when already on it and through invokeLater otherwise.
 */
package com.welvotor.ui.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.commands.toolsMenu.terminalWindow.ParsedCommand;

import com.welvotor.data.AbstractEntry;

import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ConsoleCommand {
  private static Log logger = LogFactory.getLog(ConsoleCommand.class);

  private ConsoleDocument doc;

  public ConsoleCommand(ConsoleDocument doc) {
    this.doc = doc;
  }

  /**
   * With more than one parameter each appears on its own indented line as key=value; with one or
   * none the path is followed by "=" and the values run on, e.g. path /a with one parameter mapped
   * to 5 gives /a=5.
   */
  public void post(AbstractEntry entry) {
    StringBuilder builder = new StringBuilder(entry.getPath());
    Map<String, String> params = entry.getParamters();
    if (params.size() > 1) {
      for (String key : params.keySet()) {
        builder.append("\n").append("  ").append(key).append("=").append(params.get(key));
      }
    } else {
      builder.append("=");
      for (String key : params.keySet()) {
        builder.append(params.get(key));
      }
    }
    post(builder.toString());
  }

  public void post(final String text) {
    if (SwingUtilities.isEventDispatchThread()) {
      doc.post(text);
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          doc.post(text);
        }
      });
    }
  }

  public void replaceText(final String text) {
    if (SwingUtilities.isEventDispatchThread()) {
      doc.replaceText(text);
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          doc.replaceText(text);
        }
      });
    }
  }

  public void clear() {
    if (SwingUtilities.isEventDispatchThread()) {
      doc.clear();
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          doc.clear();
        }
      });
    }
  }

  public abstract String getName();

  public abstract void notifyCommandEntered(ParsedCommand data);

  public abstract String commandHelp();

  public abstract void tabPressed(String parm, int index);

  /**
   * Exceptions from the command are logged and posted, and notifyEnterComplete is called after the
   * command returns or fails so the window can accept the next input.
   */
  public void runCommand(final String command, final ConsoleWindow window) {
    new Thread(new Runnable() {

      public void run() {
        try {
          notifyCommandEntered(new ParsedCommand(command));
        } catch (Exception e) {
          logger.error("Console command error", e);
          post(e.getLocalizedMessage());
        }
        window.notifyEnterComplete();
      }
    }).start();
  }


  /**
   * Does nothing by default; CmdConsoleCommand overrides it to end its async wait.
   */
  public void cancelCommand() {

  }
}
