/*
 * Binds one VoiceMailPreferences instance to its form, a loader taken from the application
 * context, and the form acting as the change set provider. createForm must run before
 * getChangeSetProvider, because masterForm is only assigned there and is null until then.
 */
package com.welvotor.phoenix.voicemailpreferences;

import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;

public class VoiceMailPreferencesView extends AbstractLoadableView<VoiceMailPreferences> {

    /**
     * The form edits this same instance and getModelObject returns it, so whatever the loader
     * fills is what the form shows.
     */
    private VoiceMailPreferences voiceMailPreferences = new VoiceMailPreferences();
    private VoiceMailPreferencesForm masterForm;

    @Override
    protected JComponent createForm() {
        masterForm = new VoiceMailPreferencesForm(voiceMailPreferences);
        addCommitableForm(masterForm);
        return masterForm.getControl();
    }

    @Override
    protected AbstractModelLoader<VoiceMailPreferences> createLoader() {
        // Looked up by bean name; the cast throws ClassCastException if that bean is some other
        // type.
        return (VoiceMailPreferencesLoader) getApplicationContext().getBean("voiceMailPreferencesLoader");
    }

    @Override
    protected ChangeSetProvider getChangeSetProvider() {
        return masterForm;
    }

    @Override
    protected VoiceMailPreferences getModelObject() {
        return voiceMailPreferences;
    }

}
