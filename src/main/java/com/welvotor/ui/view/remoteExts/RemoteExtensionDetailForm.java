/*
 * Detail pane for one remote extension, shown as two tabs: extension settings and voicemail. Both
 * tabs are child forms over this form's model. The constructor links the extension form's model to
 * the voicemail form's model through UpdateVoicemailLabelListener. hasErrors reports errors from
 * this form or either child.
 */
package com.welvotor.ui.view.remoteExts;

import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.voicemail.VoicemailForm;
import com.welvotor.ui.view.localExts.listener.UpdateVoicemailLabelListener;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;

public class RemoteExtensionDetailForm extends PhoenixDetailForm {

    private Form extForm;
    private Form vmForm;

    public RemoteExtensionDetailForm(HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder, ObservableList masterList, boolean sameLineConnectAllowed) {
        super(parentFormModel, "RemoteExtensionDetails", childFormObjectHolder, masterList);
        extForm = new RemoteExtensionForm(getFormModel(), sameLineConnectAllowed);
        vmForm = new VoicemailForm(getFormModel(), true);
        // Both child forms must be built before this call, since it needs their form models.
        UpdateVoicemailLabelListener.initialize(extForm.getFormModel(), vmForm.getFormModel());
    }

    @Override
    protected JComponent createFormControl() {
        ComponentFactory componentFactory = getComponentFactory();

        JTabbedPane tpane = componentFactory.createTabbedPane();
        componentFactory.addConfiguredTab(tpane, "RemoteExtension", extForm.getControl());
        componentFactory.addConfiguredTab(tpane, "Voicemail_Title", vmForm.getControl());

        return tpane;
    }

    @Override
    public boolean hasErrors() {
        return super.hasErrors() || extForm.hasErrors() || vmForm.hasErrors();
    }

}
