/*
 * Builds the Swing form for the About model as label and value pairs laid out with MiGLayout. When
 * the model's fileConnection value is true, the system time, mode, voicemail and last-config rows
 * are left out. Clickable labels look up a command by id in the window's command manager and run
 * it only if it is enabled. The form also listens for About property changes and copies each new
 * value into its own value model of the same name, so bound labels such as the system time stay
 * live.
 */
package com.welvotor.phoenix.about;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.JHyperlink;
import com.welvotor.phoenix.common.ui.binding.DisplayValueProviderLabelBinding;
import com.welvotor.phoenix.common.ui.binding.PropertiesLabelBinding;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

/**
 * Form for the system information view
 */
public class AboutForm extends AbstractForm implements PropertyChangeListener {

    /**
     * Makes each label share a cell with the value that follows it, aligned right, with a related
     * gap after it.
     */
    private static String LABEL_CONSTRAINTS = "split 2, flowx, alignx right, gapafter u";
    
    /**
     * Puts all value components in size group 1 so they share a width, with 40 pixels of space
     * after each.
     */
    private static String COMPONENT_CONSTRAINTS = "sg 1, gapafter 40";
    
    public AboutForm(About about) {
        super(about);
        // Registers for model events here so that propertyChange receives them for as long as the
        // model holds this form.
        about.addPropertyChangeListener(this);
    }
    
    @Override
    protected JComponent createFormControl() {
        // Kept final so the link listeners can look up their commands when clicked instead of when
        // the form is built.
        final CommandManager commandManager = getActiveWindow().getCommandManager();
        SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
        // Components flow downward and wrap to a new column after four cells.
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "filly, flowy, wrap 4");

        // Boolean.TRUE.equals treats a null or absent value as false, so the row is shown unless
        // fileConnection is explicitly true.
        if (!Boolean.TRUE.equals(getValue("fileConnection"))) {
            JHyperlink setTimeLink = new JHyperlink(getMessage("SystemTime_label"), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    AbstractCommand setTimeDateCommand = (AbstractCommand) commandManager.getCommand("setTimeDateCommand");
                    if (setTimeDateCommand.isEnabled()) {
                        setTimeDateCommand.execute();
                    }
                }
            });
            builder.add(setTimeLink, LABEL_CONSTRAINTS);
            // A bound label, so it updates with each "systemTime" event that propertyChange
            // forwards.
            builder.addSingle(bindingFactory.createBoundLabel("systemTime"), COMPONENT_CONSTRAINTS);
        }

        if (!Boolean.TRUE.equals(getValue("fileConnection"))) {
            JHyperlink changeModeLink = new JHyperlink(getMessage("CURRENTMODE_label"), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    AbstractCommand changeModeCommand = (AbstractCommand) commandManager.getCommand("changeModeCommand");
                    if (changeModeCommand.isEnabled()) {
                        changeModeCommand.execute();
                    }
                }
            });
            builder.add(changeModeLink, LABEL_CONSTRAINTS);
            builder.addSingle(new DisplayValueProviderLabelBinding(getFormModel(), "currentMode"), COMPONENT_CONSTRAINTS);
        }
        
        // Reads the version list once, so later changes to hardwareVersions do not update the
        // label. Entries equal to "HW_NONE" are skipped, and an entry is kept only if splitting on
        // "_" gives exactly two pieces. For example, "AB_12" and "CD_3" give "AB 12, CD 3", while
        // "X_Y_Z" is dropped.
        String networkValues = "";
        String networkVersions[] = (String[]) getValue("hardwareVersions");
        for (String network : networkVersions) {
            if (!network.equals("HW_NONE")) {
                String pieces[] = network.split("_");
                if (pieces.length == 2) {
                    if (networkValues.length() == 0) {
                        networkValues += pieces[0] + " " + pieces[1];
                    } else {
                        networkValues += ", " + pieces[0] + " " + pieces[1];
                    }
                }
            }
        }
        JHyperlink hyperLabel = new JHyperlink(getMessage("MY_WELVOTOR_SYSTEM"),
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        AbstractCommand networkStatusCommand = (AbstractCommand)commandManager.getCommand("networkStatusCommand");
                        
                        if (networkStatusCommand.isEnabled()) {
                            networkStatusCommand.execute();
                        }
                    }
                });
        builder.add(hyperLabel, LABEL_CONSTRAINTS);
        // A plain label holding the string built above, not a binding.
        builder.add(new JLabel(networkValues), COMPONENT_CONSTRAINTS);
        if (!Boolean.TRUE.equals(getValue("fileConnection"))) {
            hyperLabel = new JHyperlink(getMessage("VOICEMAIL_MESSAGES_LABEL"),
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            AbstractCommand voicemailStatusCommand = (AbstractCommand)commandManager.getCommand("voicemailManagerMailboxStatusCommand");
                            
                            if (voicemailStatusCommand.isEnabled()) {
                                voicemailStatusCommand.execute();
                            }
                        }
                    });
            builder.add(hyperLabel, LABEL_CONSTRAINTS);
            // The counts are formatted into the message once, when the control is built, and do
            // not change afterwards.
            builder.add(new JLabel(getMessage(
                    "About_VM_Field",
                    new Object[] { getValue("newVoicemail"),
                            getValue("totalVoicemail") })), COMPONENT_CONSTRAINTS);
        }
        JLabel label = new JLabel(getMessage("APPLICATION_VERSION_LABEL"));
        // The plain labels are colored like the hyperlinks so all rows look alike.
        label.setForeground(JHyperlink.LINK_COLOR);
        builder.add(label, LABEL_CONSTRAINTS);
        builder.addSingle(bindingFactory.createBoundLabel("applicationVersion"), COMPONENT_CONSTRAINTS);
        if (!Boolean.TRUE.equals(getValue("fileConnection"))) {
            label = new JLabel(getMessage("LAST_CONFIG_CHANGE_LABEL"));
            label.setForeground(JHyperlink.LINK_COLOR);
            builder.add(label, LABEL_CONSTRAINTS);
            builder.addSingle(bindingFactory.createBoundLabel("lastConfigChange"), COMPONENT_CONSTRAINTS);
        }
        
        label = new JLabel(getMessage("CONNECTION_TYPE_LABEL"));
        label.setForeground(JHyperlink.LINK_COLOR);
        builder.add(label, LABEL_CONSTRAINTS);
        builder.addSingle(new PropertiesLabelBinding(getFormModel(), "connectionType"), COMPONENT_CONSTRAINTS);
        
        
        label = new JLabel(getMessage("COUNTRY_LABEL"));
        label.setForeground(JHyperlink.LINK_COLOR);
        builder.add(label, LABEL_CONSTRAINTS);
        builder.addSingle(new PropertiesLabelBinding(getFormModel(), "region"), COMPONENT_CONSTRAINTS);


        return builder.getForm();
    }
    
    /**
     * Events from other sources are ignored. The property name must exist in the form model,
     * because it is used directly to find the value model.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof About) {
            getFormModel().getValueModel(evt.getPropertyName()).setValue(evt.getNewValue());
        }
    }
}
