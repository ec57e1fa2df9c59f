/*
 * Shows the four language slots of an AdminLanguages model in a list, with buttons to load a
 * language file, clear the selected slot and close. The load and clear commands come from the
 * active window's command manager. Interceptors attached in the constructor pass the slot to clear
 * before that command runs. After either command, they reload the model through the loader bean
 * and refresh the list and buttons. Cancel and finish both detach the interceptors, and finish
 * hands the model back to the value model it came from.
 */
package com.welvotor.phoenix.administration;

import com.welvotor.phoenix.commands.adminlanguage.ClearLanguageFileCommand;
import com.welvotor.phoenix.commands.adminlanguage.LoadLanguageFileCommand;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.GradientListCellRenderer;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.springframework.binding.value.ValueModel;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.ActionCommandInterceptor;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.list.FilteredListModel;
import org.springframework.richclient.util.GuiStandardUtils;

public class AdminLanguageSelectionDialog extends ApplicationDialog {
    private static final String DEFAULT_LANG_STR = "**";
    private static final String EMPTY_PROMPTS_NAME = "PROMPT_EMPTY";
    /**
     * Marks the first visible row with the marker that the label below explains. That row is slot
     * 0 whenever slot 0 is not the empty marker.
     */
    private final ListCellRenderer renderer = new GradientListCellRenderer() {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if(index == 0) {
                setText(getText() + " " + DEFAULT_LANG_STR);                
            }
            return c;
        }
    };
    private JList langList;
    private FilteredListModel languageListModel;
    private AbstractButton addButton;
    private AbstractButton removeButton;
    private AbstractButton closeButton;
    private AdminLanguages adminLanguages;
    private ClearLanguageFileCommand clearLanguageCommand;
    private LoadLanguageFileCommand loadLanguageCommand;

    private ValueModel valueModel;

    public AdminLanguageSelectionDialog(ValueModel adminLanguages) {
        setTitle(getMessage("Admin_Language_File_Management"));
        valueModel = adminLanguages;
        this.adminLanguages = (AdminLanguages) valueModel.getValue();

        // The commands are looked up from the window's command manager rather than created here,
        // so the interceptors stay on them until onCancel or onFinish removes them.
        CommandManager manager =  getActiveWindow().getCommandManager();
        loadLanguageCommand = (LoadLanguageFileCommand) manager.getCommand("loadLanguageCommand");
        clearLanguageCommand = (ClearLanguageFileCommand) manager.getCommand("clearLanguageCommand");
        loadLanguageCommand.addCommandInterceptor(loadCommandInterceptor);
        clearLanguageCommand.addCommandInterceptor(clearCommandInterceptor);
    }

    @Override
    protected void addDialogComponents() {
        JComponent dialogContentPane = createDialogContentPane();
        GuiStandardUtils.attachDialogBorder(dialogContentPane);

        if (this.getPreferredSize() != null) {
            dialogContentPane.setPreferredSize(this.getPreferredSize());
        }

        getDialogContentPane().add(dialogContentPane);
    }

    @SuppressWarnings("unchecked")
    protected JComponent createDialogContentPane() {
        MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gap 10, flowy, fill");

        langList = new JList();
        langList.setVisibleRowCount(4);
        langList.setCellRenderer(renderer);
        langList.setOpaque(false);
        // Entries equal to the empty-slot marker are hidden. The view shows only occupied slots,
        // while the wrapped DefaultListModel keeps all four in slot order.
        languageListModel = new FilteredListModel(new DefaultListModel(), new Constraint() {
            public boolean test(Object argument) {
                return !EMPTY_PROMPTS_NAME.equals(argument);
            }
        });
        langList.setModel(languageListModel);
        updateList();
        builder.addInScrollPane(langList, "wmin 250, growy, growx, spany 2");

        JLabel nochangeLabel = getComponentFactory().createLabel(DEFAULT_LANG_STR + " " + getMessage("Admin_Language_Text"));
        builder.add(nochangeLabel);
        builder.row();

        addButton = loadLanguageCommand.createButton();
        builder.add(addButton, "sg b, wmin button");
        removeButton = clearLanguageCommand.createButton();
        // Each selection change re-evaluates whether clearing is allowed.
        langList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                toggleRemoveButton();
            };
        });
        builder.add(removeButton, "sg b, wmin button, pushy, top");

        closeButton = getFinishCommand().createButton();
        closeButton.setText(getMessage("CLOSE"));
        builder.add(closeButton, "sg b, wmin button, skip 1");

        // Sets the initial button states. The interceptors set them again after every load or
        // clear.
        toggleAddButton();
        toggleRemoveButton();

        return builder.getPanel();
    }

    private void updateList() {
        // Rewrites the unfiltered model from the four slots in order, so a view row maps back to
        // its slot through getElementIndex.
        DefaultListModel model = (DefaultListModel) languageListModel.getFilteredModel();
        model.clear();
        for (String lang : adminLanguages.getLanguageSlots()) {
            model.addElement(lang);
        }
    }

    @Override
    protected void onCancel() {
        loadLanguageCommand.removeCommandInterceptor(loadCommandInterceptor);
        clearLanguageCommand.removeCommandInterceptor(clearCommandInterceptor);
        super.onCancel();
    }
    
    protected boolean onFinish() {
        loadLanguageCommand.removeCommandInterceptor(loadCommandInterceptor);
        clearLanguageCommand.removeCommandInterceptor(clearCommandInterceptor);
        // Hands the same model object back to the value model, and returning true lets the dialog
        // close.
        valueModel.setValue(adminLanguages);
        return true;
    }

    protected AbstractModelLoader<AdminLanguages> getLoader() {
        return (AdminLanguageLoader) getApplicationContext().getBean("adminLanguageLoader");
    }

    protected AdminLanguages getModelObject() {
        return adminLanguages;
    }

    /**
     * Add stays enabled while occupied slots are fewer than supported ones. With 2 occupied, it is
     * on for a supported count of 3 and off for 2.
     */
    private void toggleAddButton() {
        addButton.setEnabled(adminLanguages.getSlotsOccupied() < adminLanguages.getNumberOfSupportedLanguages());
    }

    /**
     * No selection gives -1, so only a selection mapped to slot 1 or higher enables clearing. This
     * matches AdminLanguages.removeLanguage, which rejects index 0.
     */
    private void toggleRemoveButton() {
        removeButton.setEnabled(getSelectedIndex() > 0);
    }

    /**
     * Converts the selected view row to its slot index. With slots A, empty, B, empty the view
     * shows A and B; selecting B gives view row 1 and slot index 2.
     */
    private int getSelectedIndex() {
        int index = langList.getSelectedIndex();
        if(index != -1) {
            index = languageListModel.getElementIndex(index);            
        }
        return index;
    }
    
    private ActionCommandInterceptor loadCommandInterceptor = new ActionCommandInterceptor() {
        public boolean preExecution(ActionCommand command) {
            return true;
        }
    
        public void postExecution(ActionCommand command) {
            // Queued on the event thread rather than run inline, so the reload and refresh happen
            // after the current event is handled.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        // Any TSDataAccessException from the reload is dropped, and the list is
                        // rebuilt from whatever the model then holds.
                        getLoader().load(getModelObject());
                    } catch (TSDataAccessException e) {}
                    updateList();
                    toggleAddButton();
                    toggleRemoveButton();
                }
            });
        }
    };

    private ActionCommandInterceptor clearCommandInterceptor = new ActionCommandInterceptor() {
        public boolean preExecution(ActionCommand command) {
            // The wait cursor and the disabled close button stay until postExecution restores
            // them, so the dialog cannot be finished while a slot is being cleared.
            getDialog().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            closeButton.setEnabled(false);
            // Adds one to the zero-based slot index, matching the one-based slot numbering in the
            // loader's paths: slot index 2 is sent as 3.
            int slot = getSelectedIndex() + 1;
            clearLanguageCommand.setSlotToClear(slot);
            return true;
        }

        public void postExecution(ActionCommand command) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        getLoader().load(getModelObject());
                    } catch (TSDataAccessException e) {}
                    updateList();
                    toggleAddButton();
                    toggleRemoveButton();
                    closeButton.setEnabled(true);
                    getDialog().setCursor(Cursor.getDefaultCursor());
                }
            });
        }
    };
}
