// Stand-in for Spring Rich Client: TextComponentPopup, the right-click menu of a text component: undo, redo, cut,
// copy, paste and select all when editable, copy and select all when read-only. Attaches itself on creation.
package org.springframework.richclient.text;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.CommandGroup;
import org.springframework.richclient.command.CommandManager;

public class TextComponentPopup extends MouseAdapter implements FocusListener {

    private final JTextComponent textComponent;

    private final UndoManager undoManager = new UndoManager();

    /**
     * @param resetUndoHistoryTrigger when its value changes the undo history is dropped; null for none
     */
    public TextComponentPopup(JTextComponent textComponent, ValueModel resetUndoHistoryTrigger) {
        this.textComponent = textComponent;
        textComponent.getDocument().addUndoableEditListener(undoManager);
        if (resetUndoHistoryTrigger != null) {
            resetUndoHistoryTrigger.addValueChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    undoManager.discardAllEdits();
                }
            });
        }
        textComponent.addMouseListener(this);
        textComponent.addFocusListener(this);
    }

    protected JTextComponent getTextComponent() {
        return textComponent;
    }

    /** The command manager of the active window (it labels the commands), or a manager of its own. */
    protected CommandManager getCommandManager() {
        ApplicationWindow window = Application.isLoaded() ? Application.instance().getActiveWindow() : null;
        return window != null ? window.getCommandManager() : new CommandManager();
    }

    private ActionCommand command(String id, final Runnable action, boolean enabled) {
        ActionCommand command = new ActionCommand(id) {
            protected void doExecuteCommand() {
                action.run();
            }
        };
        getCommandManager().configure(command);
        command.setEnabled(enabled);
        return command;
    }

    protected CommandGroup getEditableCommandGroup() {
        boolean hasSelection = textComponent.getSelectionStart() != textComponent.getSelectionEnd();
        CommandGroup group = new CommandGroup();
        group.add(command("undoCommand", undoManager::undo, undoManager.canUndo()));
        group.add(command("redoCommand", undoManager::redo, undoManager.canRedo()));
        group.addSeparator();
        group.add(command("cutCommand", textComponent::cut, hasSelection));
        group.add(command("copyCommand", textComponent::copy, hasSelection));
        group.add(command("pasteCommand", textComponent::paste, true));
        group.addSeparator();
        group.add(command("selectAllCommand", textComponent::selectAll, true));
        return group;
    }

    protected CommandGroup getReadOnlyCommandGroup() {
        boolean hasSelection = textComponent.getSelectionStart() != textComponent.getSelectionEnd();
        CommandGroup group = new CommandGroup();
        group.add(command("copyCommand", textComponent::copy, hasSelection));
        group.addSeparator();
        group.add(command("selectAllCommand", textComponent::selectAll, true));
        return group;
    }

    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger() && textComponent.isEnabled()) {
            textComponent.requestFocusInWindow();
            CommandGroup group = textComponent.isEditable() ? getEditableCommandGroup() : getReadOnlyCommandGroup();
            JPopupMenu popup = group.createPopupMenu();
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Gaining and losing focus do nothing in this stub. In Spring Rich Client, focus changes on
     * the text component update the edit commands tied to it.
     */
    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
    }
}
