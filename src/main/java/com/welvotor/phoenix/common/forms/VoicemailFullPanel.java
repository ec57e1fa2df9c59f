/*
 * Wraps the VoicemailForm control for one voicemail in a titled border chosen by the voicemail's
 * type. Both forms share the form model and property prefix, which defaults to "voicemail.".
 */
package com.welvotor.phoenix.common.forms;

import com.welvotor.phoenix.common.model.AbstractVoicemail.VmType;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class VoicemailFullPanel extends AbstractForm {

    private final String propertyPrefix;
    /**
     * Help key for the outer border per voicemail type; a type not listed gives a null key.
     */
    private final Map<VmType, String> helpKeys;
    private final SwingBindingFactory bindingFactory;



    public VoicemailFullPanel(FormModel formModel) {
        this(formModel, "voicemail.");
    }

    public VoicemailFullPanel(FormModel formModel, String propertyPrefix) {
        super(formModel);
        this.propertyPrefix = propertyPrefix;
        helpKeys = new HashMap<VmType, String>();
        helpKeys.put(VmType.GENERAL, "Help_VM");
        helpKeys.put(VmType.LEXT, "Help_LExtFax_VM");
        helpKeys.put(VmType.REXT, "Help_RExt_VM");

        bindingFactory = new SwingBindingFactory(getFormModel());
    }

    /**
     * GENERAL voicemails get a plain help border; every other type gets a border with a checkbox
     * bound to the enabled property, which VoicemailForm's greeting button also watches. Both
     * borders take displayName as their last argument.
     */
    public JComponent createFormControl() {

        JComponent voicemailForm = new VoicemailForm(getFormModel(), propertyPrefix).createFormControl();

        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "ins 10,  fillx");
        formBuilder.add(voicemailForm, "growx");

        // Read once at build time, so a later vmType change does not switch the border.
        VmType vmType = (VmType) getFormModel().getValueModel(propertyPrefix + "vmType").getValue();

        String helpKey = helpKeys.get(vmType);

        if (vmType == VmType.GENERAL) {
            formBuilder.addHelpBorder(helpKey, "voicemail.title", propertyPrefix + "displayName");
        } else {
            formBuilder.addCheckedBorder(propertyPrefix + "enabled", helpKey, "voicemail.enabled.title", propertyPrefix + "displayName");
        }

        return formBuilder.getForm();

    }

}
