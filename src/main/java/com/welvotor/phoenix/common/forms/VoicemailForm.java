/*
 * Builds the Swing editor for one voicemail box, bound to the shared form model through property
 * paths that all begin with propertyPrefix. createFormControl stacks four sections (name labels,
 * greeting, caller options, notification options) in one column, then registers a listener on the
 * announcementOnly property. That listener, the greeting-button listeners and the help-key lookups
 * all read the voicemail's vmType, boxId, vmId and enabled values from the form model at the
 * moment they run, so those properties must be set before the control is built or clicked.
 */
package com.welvotor.phoenix.common.forms;

import com.welvotor.phoenix.commands.LoadAudioFileCommand;
import com.welvotor.phoenix.common.callcascade.CallCascadeCombo;
import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.model.AbstractVoicemail;
import com.welvotor.phoenix.common.model.AbstractVoicemail.VmType;
import com.welvotor.phoenix.common.model.CallActionOptions;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.Binding;

public class VoicemailForm extends AbstractForm {

    /**
     * Path handed to the audio-file command, filled with type prefix, voicemail id and box id;
     * e.g. prefix "p", vmId 3, box 2 gives "/db/p[3]/box[2]/greetingFile".
     */
    private static final MessageFormat DB_FORMAT = new MessageFormat("/db/{0}[{1}]/box[{2}]/greetingFile");
    /**
     * Help key shown on the greeting section's border for each voicemail type; a type missing from
     * the map yields a null key.
     */
    private final Map<VmType, String> greetingKeys = new HashMap<>();

    /**
     * Fires when announcementOnly changes and copies the new boolean into the voicemail's
     * activation type, then passes the voicemail to CallCascadeAssistant under its toString() key.
     */
    private PropertyChangeListener listener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String voicemailProperty;
            AbstractVoicemail voicemail;
            // With no prefix the form object itself is the voicemail; otherwise the prefix minus
            // its last character (e.g. "voicemail." becomes "voicemail") names the nested
            // voicemail property.
            if (null == propertyPrefix || propertyPrefix.length() == 0) {
                voicemail = (AbstractVoicemail) getFormModel()
                    .getFormObjectHolder()
                    .getValue();
            } else {
                voicemailProperty = propertyPrefix.substring(0, propertyPrefix.length() - 1);
                voicemail = (AbstractVoicemail) getFormModel().getValueModel(voicemailProperty).getValue();
            }
            // The cast and unboxing assume announcementOnly carries a Boolean.
            voicemail.getActivationType().setAnnType((Boolean) evt.getNewValue());
            CallCascadeAssistant.setTargetEntry(voicemail.toString(), voicemail);
        }
    };

    private LoadAudioFileCommand loadAudioFileCommand;

    private JPanel voiceMailForm;
    private AbstractButton loadAudioFileBtn;
    private final String propertyPrefix;


    /**
     * Resolves the shared "loadAudioFileCommand" from the active window's command manager, so a
     * window must be active when the form is constructed.
     */
    public VoicemailForm(FormModel formModel, String propertyPrefix) {
        super(formModel);
        this.propertyPrefix = propertyPrefix;
        CommandManager manager = getActiveWindow().getCommandManager();
        loadAudioFileCommand = (LoadAudioFileCommand) manager.getCommand("loadAudioFileCommand");
        greetingKeys.put(VmType.GENERAL, "Help_VM_Greeting");
        greetingKeys.put(VmType.REXT, "Help_RExt_VMGreeting");
        greetingKeys.put(VmType.LEXT, "Help_LExtFax_VMGreeting");
    }

    @Override
    protected JComponent createFormControl() {

        MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gapy 10, wrap 1, fillx");

        builder.add(createLabelSection(), "growx");
        builder.add(createGreetingSection(), "growx");
        builder.add(createCallerOptionsSection(), "growx");
        builder.add(createNotificationOptionsPanel(), "growx");

        FormModel form = getFormModel();
        // Registered here, after the sections are built, and removed again in finalize.
        ValueModel vms = form.getValueModel(propertyPrefix + "announcementOnly");
        vms.addValueChangeListener(listener);

        voiceMailForm = builder.getPanel();

        return voiceMailForm;

    }

    @Override
    protected void finalize() throws Throwable {
        getFormModel().getValueModel(propertyPrefix + "announcementOnly").removeValueChangeListener(listener);
        super.finalize();
    }

    private JComponent createCallerOptionsSection() {

        // Shown inside the caller-options heading message as its first argument.
        String tonePlanZero = (String) getFormModel()
                .getValueModel(propertyPrefix + "tonePlanZero")
                .getValue();

        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10");
        String msg = getMessage("voicemail.calleroptions.label", new Object[] {tonePlanZero});
        formBuilder.add(new JLabel(msg), "span 4");
        formBuilder.row();
        formBuilder.add(new JLabel(getMessage("MODENAME1Colon")));

        // Each CallCascadeCombo binding gets its own context map holding the voicemail call-action
        // options.
        Map<String, Object> contextConfig = new HashMap<>();

        contextConfig.put("options", CallActionOptions.voicemail);

        // Binds the combo to the mode1 entry of the callerOptions collection; mode2 follows the
        // same pattern below.
        Binding host = getBindingFactory().createBinding(CallCascadeCombo.class,
                propertyPrefix + "callerOptions[mode1]",
                contextConfig);
        formBuilder.add(host.getControl());

        formBuilder.row();
        formBuilder.add(new JLabel(getMessage("MODENAME2Colon")));

        contextConfig = new HashMap<>();

        contextConfig.put("options", CallActionOptions.voicemail);

        host = getBindingFactory().createBinding(CallCascadeCombo.class, propertyPrefix + "callerOptions[mode2]", contextConfig);
        formBuilder.add(host.getControl());
        formBuilder.addHelpBorder("voicemail.calleroptions.title", "Help_VM_CallerOpt");
        return formBuilder.getForm();
    }

    private JComponent createGreetingSection() {
        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10");
        formBuilder.add(new JLabel(getMessage("VoicemailPanel_MailboxGreeting_label")), "span 4");

        loadAudioFileBtn = loadAudioFileCommand.createButton();
        loadAudioFileBtn.setText(getMessage("Button_LoadGreeting"));
        // Enabled only when the command is enabled and the enabled property is exactly
        // Boolean.TRUE; null or false disables it.
        loadAudioFileBtn.setEnabled(
                loadAudioFileCommand.isEnabled()
                && Boolean.TRUE.equals(getFormModel().getValueModel(propertyPrefix + "enabled").getValue())
        );
        // On each click, rebuilds the command's database path from the current model values; boxId
        // and vmId are unboxed, so both must be non-null.
        loadAudioFileBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                VmType vmType = (VmType) getFormModel().getValueModel(propertyPrefix + "vmType").getValue();
                int vmBox = (Integer) getFormModel().getValueModel(propertyPrefix + "boxId").getValue();
                int vmId = (Integer) getFormModel().getValueModel(propertyPrefix + "vmId").getValue();
                loadAudioFileCommand.setDbPath(
                        DB_FORMAT.format(new Object[]{vmType.getPrefix(), String.valueOf(vmId), String.valueOf(vmBox)})
                );
            }
        });
        // Keeps the button in step with later changes to enabled, using the same rule as the
        // initial state.
        getFormModel().getValueModel(propertyPrefix + "enabled").addValueChangeListener(
                new PropertyChangeListener() {

                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        loadAudioFileBtn.setEnabled(loadAudioFileCommand.isEnabled() && Boolean.TRUE.equals(evt.getNewValue()));
                    }
                });

        formBuilder.add(loadAudioFileBtn, "gapbefore 10");
        formBuilder.row();

        formBuilder.add(propertyPrefix + "announcementOnly");
        VmType vmType = (VmType) getFormModel().getValueModel(propertyPrefix + "vmType").getValue();
        // vmType is read once here, so the help key reflects the type at build time.
        formBuilder.addHelpBorder("voicemail.mailboxgreeting.title", greetingKeys.get(vmType));
        return formBuilder.getForm();
    }

    private JComponent createLabelSection() {

        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 0, gapy 10");
        JLabel mailboxNameLabel = getComponentFactory().createLabel("voicemail.mailboxName.labelColon");
        formBuilder.add(mailboxNameLabel, "right");
        formBuilder.addSingle(propertyPrefix + "mailboxName");
        // Only GENERAL voicemails get a displayName field under the mailbox name.
        if (VmType.GENERAL.equals(getValue(propertyPrefix + "vmType"))) {
            formBuilder.row();
            formBuilder.add(propertyPrefix + "displayName");
        }

        return formBuilder.getForm();

    }

    private JComponent createNotificationOptionsPanel() {

        // Builds the notification options from a separate form over the same model and prefix.
        return new VoicemailNotificationOptionsPanel(getFormModel(), propertyPrefix).createFormControl();

    }

}
