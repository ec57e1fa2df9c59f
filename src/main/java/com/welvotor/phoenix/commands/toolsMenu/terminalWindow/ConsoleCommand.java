package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.data.AbstractEntry;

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

    public void post(AbstractEntry entry) {
        StringBuilder builder = new StringBuilder(entry.getPath());
        Map<String, String> params = entry.getParamters();
        // With two or more parameters each goes on its own indented line; with one or none the
        // output is "path=value" or just "path=".
        if (params.size() > 1) {
            for (String key : params.keySet()) {
                builder.append("\n  ");
                builder.append(key).append("=").append(params.get(key));
            }
        } else {
            builder.append("=");
            for (String key : params.keySet()) {
                builder.append(params.get(key));
            }
        }
        post(builder.toString());
    }

    public void post(String text) {
        // Document changes must run on the Swing event thread; calls from other threads are queued
        // there.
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

    public void replaceText(String text) {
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

    public abstract void notifyCommandEntered(ParsedCommand command);

    public abstract String commandHelp();

    public abstract void tabPressed(String parm, int index);

    /**
     * Each command runs on its own thread so the UI stays responsive; notifyEnterComplete is
     * called even when the command throws.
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

    public void cancelCommand() {
    }
}
