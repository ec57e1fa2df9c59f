/*
 * Detail panel for a selected general voicemail. It hands its whole control to a VoicemailForm
 * built on the same form model and reports errors from either form.
 */
package com.welvotor.ui.view.generalVMs;

import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.voicemail.VoicemailForm;

import javax.swing.JComponent;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.Form;

public class GeneralVoicemailDetailForm extends PhoenixDetailForm {
    /**
     * Field initialisers run after the superclass constructor, so getFormModel() already returns
     * the model set up there.
     */
    private Form vmForm = new VoicemailForm(getFormModel(), false);
    
    public GeneralVoicemailDetailForm(HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder, ObservableList masterList) {
        super(parentFormModel, "voicemail",  childFormObjectHolder, masterList);
    }

    @Override
    protected JComponent createFormControl() {
    	return vmForm.getControl();
    }
    
    @Override
    public boolean hasErrors() {
    	return super.hasErrors() || vmForm.hasErrors();
    }
}
