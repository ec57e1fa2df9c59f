/*
 * Shows a loadable dialog for one extension's additional settings. The constructor builds the
 * AdditionalSettings model for the given box, extension, phone model and location. The loader bean
 * fills that model, and createForm binds an AdditionalSettingsForm to it inside a form page.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import java.awt.Dimension;

import javax.swing.JComponent;

import org.springframework.richclient.dialog.FormBackedDialogPage;

public class LoadableAdditionalSettingsDialog extends LoadableApplicationDialog<AdditionalSettings> {

    private final AdditionalSettings additionalSettings;
    private final boolean hotlineTabEnabled;
    private AdditionalSettingsForm additionalSettingsForm;

    public LoadableAdditionalSettingsDialog(int boxId, int extId, PhoneModelEnum model, IPExtensionDetails.Location location, boolean analoguePhone) {
        super("additional.dialog.title");
        setPreferredSize(new Dimension(680, 392));
        additionalSettings = new AdditionalSettings(boxId, extId, model, location);
        // The hotline tab is on for analogue phones and for models with line appearance, e.g.
        // LG_NORTEL_8815 but not RTX_3080.
        hotlineTabEnabled = (analoguePhone || model.isHasLineApperance());
    }

    public CallAction getHotlineAccess() {
    	return additionalSettings.getHotlineAccess().getCallAction();
    }
    
    @Override
    protected JComponent createForm() {
        additionalSettingsForm = new AdditionalSettingsForm(getModelObject(), hotlineTabEnabled);
        addCommitableForm(additionalSettingsForm);
        // The form is registered as commitable before it is wrapped, so the base dialog can commit
        // it.
        return (new FormBackedDialogPage(additionalSettingsForm)).getControl();
    }

    @Override
    protected ChangeSetProvider getChangeSetProvider() {
        return null;
    }

    @Override
    protected AbstractModelLoader<AdditionalSettings> getLoader() {
        // Fetched from the application context on each call rather than cached.
        return (AdditionalSettingsLoader) getApplicationContext().getBean("additionalSettingsLoader");
    }

    @Override
    protected AdditionalSettings getModelObject() {
        return additionalSettings;
    }

    @Override
    protected void postLoad() throws Exception {
        super.postLoad();
    }

}
