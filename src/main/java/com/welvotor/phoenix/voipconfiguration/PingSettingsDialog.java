/*
 * Edits the keep-alive settings, the ping type and its frequency, directly on a form model shared
 * with the caller. Finish commits the whole form model and cancel reverts it.
 */
package com.welvotor.phoenix.voipconfiguration;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

class PingSettingsDialog extends ApplicationDialog {

    private final FormModel formModel;
    /**
     * These are the only ping types the combo offers; the stored keys are shown through
     * PropertiesListRenderer.
     */
    private static final List<String> PINGS_SUPPORTED =
        Arrays.asList(new String[]{
        "SIMPLE_PING_ENABLED",
        "NORTEL_PING_ENABLED",});

    PingSettingsDialog(FormModel formModel) {
        super();        
        setTitle(getMessage("VoIPCFG_KeepAlive_DialogTitle"));
        this.formModel = formModel;
        // the disabled option is not offered here, so fall back to simple ping
        if ("PING_DISABLED".equals(this.formModel.getValueModel("pingSupported").getValue())) {            
            this.formModel.getValueModel("pingSupported").setValue("SIMPLE_PING_ENABLED");            
        }
    }

    @Override
    protected JComponent createDialogContentPane() {
        SwingBindingFactory bindingFactory = new SwingBindingFactory(formModel);
        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory);
        Binding binding = bindingFactory.createBoundComboBox("pingSupported", PINGS_SUPPORTED);
        JComboBox combo = (JComboBox) binding.getControl();
        combo.setRenderer(new PropertiesListRenderer());
        // The shared size group WID gives the combo and the frequency field the same width.
        formBuilder.add(binding, "", "sg WID");
        formBuilder.row();
        formBuilder.add("pingFrequency", "sg WID, w 120lp:140lp:160lp");
        return formBuilder.getForm();
    }

    @Override
    protected boolean onFinish() {
        // Commits every pending edit in the form model, not only the two properties shown here.
        formModel.commit();
        return true;
    }

    @Override
    protected void onCancel() {
        formModel.revert();
        super.onCancel();
    }
}
