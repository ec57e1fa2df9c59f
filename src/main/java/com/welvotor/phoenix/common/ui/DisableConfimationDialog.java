/*
 * A Yes/No dialog that opens by itself when a boolean form property is set to false on the same
 * table row as the previous change. The constructor only attaches two listeners to the form; the
 * value listener is what shows the dialog. The form-object listener resets the row tracking in
 * lastModifiedIndex when the edited object changes. On Yes, the save runs later on the event
 * thread: the button bar switches to a progress card, the active view's form is saved, the
 * DisableConfimationListeners are told, and then the dialog disposes itself. On No, the property
 * goes back to true.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.views.AbstractLoadableView;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.springframework.binding.support.BeanPropertyAccessStrategy;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.config.CommandConfigurer;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractDetailForm;

public class DisableConfimationDialog extends ApplicationDialog {
    private String infoMsgKey;

    private String confirmMsgKey;

    private AbstractDetailForm form;

    private ValueModel valueModel;

    private String propertyName;

    /**
     * Row of the last property change, or -1 when no change is recorded yet or the last one cannot
     * be trusted.
     */
    private int lastModifiedIndex = -1;

    /**
     * Held in a HashSet, so a listener that is added twice is kept once and told once, and the
     * order of notification is not fixed.
     */
    private final Set<DisableConfimationListener> listeners = new HashSet<DisableConfimationListener>();

    /**
     * Runnable that saves the form of the active view, notifies the listeners
     * and then disposes the dialog.
     */
    private Runnable doFormSave = new Runnable() {

        public void run() {
            // Runs on the event thread, and swaps the buttons for the progress card while the
            // save is in progress.
            cardLayout.show(cardPanel, PROGRESS_CARD);
            
            // Only an AbstractLoadableView has its form saved; the listeners are told in either
            // case.
            PageComponent activeComponent = getActiveWindow().getPage().getActiveComponent();
            if (activeComponent instanceof AbstractLoadableView) {
                ((AbstractLoadableView) activeComponent).saveForm();
            }

            for (DisableConfimationListener l : listeners) {
                l.postDisabled();
            }

            // Brings the buttons back, so the bar is in its normal state if the dialog is shown
            // again.
            cardLayout.show(cardPanel, BUTTON_CARD);
            // Disposed later on the event thread, after this runnable has finished.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dispose();
                }
            });
        }

    };

    private static final String BUTTON_CARD = "BUTTON_CARD";
    private static final String PROGRESS_CARD = "PROGRESS_CARD";

    public DisableConfimationDialog(AbstractDetailForm form, String propertyName, String titleKey, String infoMsgKey,
            String confirmMsgKey) {
        setTitle(getMessage(titleKey));
        this.form = form;
        this.infoMsgKey = infoMsgKey;
        this.confirmMsgKey = confirmMsgKey;
        this.propertyName = propertyName;
        valueModel = form.getValueModel(propertyName);
        // The dialog is not shown here; it only opens from this value listener.
        valueModel.addValueChangeListener(formValueChangeListener);
        form.addFormObjectChangeListener(formObjectChangeListener);
    }

    public void addDisableConfimationListener(DisableConfimationListener listener) {
        listeners.add(listener);
    }

    public void removeDisableConfimationListener(DisableConfimationListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected String getFinishCommandId() {
        return "Button_YES";
    }

    @Override
    protected String getCancelCommandId() {
        return "Button_No";
    }

    @Override
    protected JComponent createDialogContentPane() {
        // The fixed inset, width and height keep the dialog the same size whatever the message
        // text.
        MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, w 350, h 150");

        // row
        builder.add(new JLabel(new ImageIcon(getClass().getResource("/images/icons/uncheck.png"))), "gapafter u, aligny top");
        builder.add(new JLabel(getMessage(infoMsgKey)), "aligny top");
        builder.row();
        // "skip 1" leaves the icon column empty, so the confirm text lines up under the info text.
        builder.add(new JLabel(getMessage(confirmMsgKey)), "gaptop u, skip 1");

        return builder.getPanel();
    }

    /**
     * The button bar swaps between two cards: the buttons and the progress bar.
     */
    private CardLayout cardLayout = new CardLayout();
    private JPanel cardPanel = getComponentFactory().createPanel(cardLayout);

    @Override
    protected JComponent createButtonBar() {

        ComponentFactory componentFactory = getComponentFactory();

        // MIG
        MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, bottom, center");

        CommandConfigurer commandConfigurer = getCommandConfigurer();
        // Members that are not AbstractCommand, such as separators, get no button.
        for (Object obj : getCommandGroupMembers()) {
            if (obj instanceof AbstractCommand) {
                AbstractCommand cmd = (AbstractCommand) obj;
                commandConfigurer.configure(cmd);
                // "sgx 1" puts every button in one size group, so Yes and No are the same width.
                builder.add(cmd.createButton(), "wmin button, sgx 1");
            }
        }

        cardPanel.add(builder.getPanel(), BUTTON_CARD);

        builder = new MiGLayoutBuilder("ins 10, fillx, bottom");
        builder.add(componentFactory.createLabel("ONE_MOMENT_PLEASE"));
        builder.row();
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        builder.add(progressBar, "growx");

        cardPanel.add(builder.getPanel(), PROGRESS_CARD);
        cardLayout.show(cardPanel, BUTTON_CARD);

        return cardPanel;
    }

    @Override
    protected void addDialogComponents() {
        // Builds the content and the card-based button bar and places them in the dialog's content
        // pane.
        getDialogContentPane().add(createDialogContentPane(), BorderLayout.CENTER);
        getDialogContentPane().add(createButtonBar(), BorderLayout.SOUTH);
    }

    /**
     * Execute save action.
     */
    @Override
    protected boolean onFinish() {
        // the save runs later on the event thread; the dialog disposes itself when done
        SwingUtilities.invokeLater(doFormSave);

        // Returning false keeps the dialog open; doFormSave disposes it once the save and the
        // notifications are done.
        return false;
    }

    /**
     * @see org.springframework.richclient.dialog.ApplicationDialog#onCancel()
     */
    @Override
    protected void onCancel() {
        // The property goes back to true without notifying this dialog's value listener, so
        // lastModifiedIndex is left untouched.
        valueModel.setValueSilently(true, formValueChangeListener);
        super.onCancel();
    }

    /**
     * Listener that shows this dialog when the property is set to false on the
     * same selected row as the last change.
     */
    private PropertyChangeListener formValueChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            int currentIndex = form.getSelectedIndex();
            // Example: row 3 is selected and a change on row 3 was recorded, then the box is
            // unticked. Both values are 3 and the new value is false, so the dialog opens.
            if (currentIndex != -1 && currentIndex == lastModifiedIndex) {
                if (Boolean.FALSE.equals(evt.getNewValue())) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            showDialog();
                        }
                    });
                }
            }
            // Recorded after every event, so the next change on the same row qualifies.
            lastModifiedIndex = currentIndex;
        }
    };

    /**
     * @return the form value change listener
     */
    public final PropertyChangeListener getFormValueChangeListener() {
        return formValueChangeListener;
    }

    private PropertyChangeListener formObjectChangeListener = new PropertyChangeListener() {

        public void propertyChange(PropertyChangeEvent evt) {
            // Reads the property from both the old and the new form object, and compares them with
            // equals.
            BeanPropertyAccessStrategy oldAccessStrategy = new BeanPropertyAccessStrategy(evt.getOldValue());
            BeanPropertyAccessStrategy newAccessStrategy = new BeanPropertyAccessStrategy(evt.getNewValue());
            Object oldValue = oldAccessStrategy.getPropertyValue(propertyName);

            Object newValue = newAccessStrategy.getPropertyValue(propertyName);

            // if the object property is the same, but a property on it changed
            // the last modified
            // index is valid
            if (oldValue != null && oldValue.equals(newValue)) {
                lastModifiedIndex = form.getSelectedIndex();
            } else if (oldValue == null && newValue == null) {
                lastModifiedIndex = form.getSelectedIndex();
            } else {
                // The property differs between the two objects, so any earlier row is invalid and
                // the next value change only records its row.
                lastModifiedIndex = -1;
            }
        }

    };

}
