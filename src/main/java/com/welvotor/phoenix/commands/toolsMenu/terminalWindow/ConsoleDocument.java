package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class ConsoleDocument extends PlainDocument {
    private ConsoleWindow listener;
    private CommandHistory cmdHistory;
    /**
     * The prompt text; user input always begins right after the last copy of it.
     */
    private final static String STARTSTRING = "WelvoTor> ";
    private int tabIndex;
    private String preTabCmd;

    public ConsoleDocument(ConsoleWindow listener) {
        super();
        this.cmdHistory = new CommandHistory();
        this.tabIndex = 0;
        this.preTabCmd = null;
        try {
            this.listener = listener;
            super.insertString(0, STARTSTRING, null);
        } catch (BadLocationException ex) {
            Logger.getLogger(ConsoleDocument.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * A newline is added when missing so every post ends on its own line; null posts nothing.
     */
    public void post(String text) {
        if (text == null) {
            return;
        }

        try {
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

    /**
     * UP goes to older history entries and DOWN to newer ones; past the newest the line is blank.
     */
    public void handleArrow(String type) {
        if (type.equals("UP")) {
            cmdHistory.moveBack();
            this.replaceText(cmdHistory.getCurrent());
            listener.setCaretPosition(null);
        } else if (type.equals("DOWN")) {
            cmdHistory.moveForward();
            this.replaceText(cmdHistory.getCurrent());
            listener.setCaretPosition(null);
        }
    }

    /**
     * The text typed before the first Tab is kept so repeated Tabs cycle candidates for it;
     * tabIndex begins at -1 so the first Tab asks for index 0.
     */
    public void handleTab(boolean shiftDown) {
        String currText = "";
        try {
            if (preTabCmd != null) {
                currText = preTabCmd;
            } else {
                tabIndex = -1;
                String text = this.getText(0, getLength());
                int lastReturn = text.lastIndexOf(STARTSTRING);
                currText = text.substring(lastReturn + STARTSTRING.length());
            }
        } catch (BadLocationException e) {
        }

        if (shiftDown && tabIndex > 0) {
            tabIndex--;
            listener.notifyTab(currText, tabIndex);
        } else if (shiftDown) {
            tabIndex = -1;
            replaceText(currText);
        } else {
            tabIndex++;
            listener.notifyTab(currText, tabIndex);
        }
        preTabCmd = currText;
    }

    /**
     * Offset where editable input starts: the end when the text ends in a newline, else after the
     * prompt on the last line. Example: "a\nWelvoTor> x" gives 2 + 12 = 14.
     */
    public int getStartOfUserDataIndex() {
        try {
            int ret = 0;
            if (getText(0, this.getLength()).endsWith("\n")) {
                return getLength();
            } else {
                String[] lines = getText(0, this.getLength()).split("\n");
                for (int i = 0; i < lines.length - 1; i++) {
                    ret += lines[i].length() + 1;
                }
                if (lines[lines.length - 1].startsWith(STARTSTRING)) {
                    ret += STARTSTRING.length();
                }
            }
            return ret;
        } catch (BadLocationException ex) {
            Logger.getLogger(ConsoleDocument.class.getName()).log(Level.SEVERE, null, ex);
        }
        return 0;
    }
    
    public void replaceText(String text) {
        try {
            String cmdText = getText(0, getLength());
            int lastReturn = cmdText.lastIndexOf(STARTSTRING);
            String currText = cmdText.substring(lastReturn + STARTSTRING.length());
            // Only the text after the last prompt is swapped, so earlier output stays.
            remove(getStartOfUserDataIndex(), currText.length());
            super.insertString(getStartOfUserDataIndex(), text, null);
        } catch (BadLocationException ex) {
            Logger.getLogger(ConsoleDocument.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        String currText = "";
        boolean bBadInsert = false;
        try {
            String[] parts = getText(0, getLength()).split("\n");
            currText = parts[parts.length - 1];
            // Typing before the input start is moved to the input start, keeping output read-only.
            if (offset < getStartOfUserDataIndex()) {
                offset = getStartOfUserDataIndex();
            }
            if (text.equals(">"))   // stops > from being typed
            {
                bBadInsert = true;
            } else if (text.equals("\n")) {
                // The command is taken from after the first "> " on the last line; with no text
                // after the prompt, a new prompt is written instead of running anything.
                String[] parse = currText.split("> ");
                super.insertString(getLength(), text, attributes);
                if (parse.length > 1) {
                    listener.setCaretPosition(null);
                    cmdHistory.add(parse[1]);
                    listener.notifyEnter(parse[1]);
                } else {
                    insertCommandPrompt();
                }
                preTabCmd = null;
                return;
            } else if (text.equals("\t")) {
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
        super.insertString(offset, text, attributes);
    }

    @Override
    public void remove(int offs, int len) throws BadLocationException {
        preTabCmd = null;
        // Removals that begin in protected text are cut to the input start; if the range ends
        // inside protected text nothing is removed.
        if (getStartOfUserDataIndex() > offs) {
            int diff = getStartOfUserDataIndex() - offs;
            if (len > diff) {
                len -= diff;
                offs = getStartOfUserDataIndex();
                super.remove(offs, len);
            }
        } else {
            super.remove(offs, len);
        }
    }

    public void insertCommandPrompt() {
        try {
            super.insertString(getStartOfUserDataIndex(), STARTSTRING, null);
        } catch (BadLocationException e) {
        }
    }

    private class CommandHistory {

        private int current;
        private ArrayList<String> history;

        public CommandHistory() {
            // -1 means the blank line below the newest entry.
            this.current = -1;
            history = new ArrayList<String>();
        }

        /**
         * A repeated command moves to the front rather than being stored twice, and browsing
         * starts again from the newest.
         */
        public void add(String cmd) {
            if (history.contains(cmd)) {
                history.remove(cmd);
            }
            history.add(0, cmd);
            current = -1;
        }

        public void moveBack() {
            if (current < history.size() - 1) {
                current++;
            }
        }

        public void moveForward() {
            if (current > -1) {
                current--;
            }
        }

        public String getCurrent() {
            if (current == -1) {
                return "";
            } else {
                return history.get(current);
            }
        }
    }

    /**
     * Keeps the caret from sitting inside protected text.
     */
    public void updateCaret(int dot) {
        int pos=getStartOfUserDataIndex();
        if (dot<pos)
            listener.setCaretPosition(pos);
    }
}
