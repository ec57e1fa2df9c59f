/*
 * Shows an extension editor and its voicemail settings as two tabs of one detail form. Both
 * subforms are built on the detail form's own model and linked through
 * UpdateVoicemailLabelListener. Switching tabs commits the subform being left, and hasErrors
 * reports errors from the detail form or from either subform.
 */
package com.welvotor.ui.view.localExts;

import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.voicemail.VoicemailForm;
import com.welvotor.ui.view.localExts.listener.UpdateVoicemailLabelListener;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;

public class LocalExtensionDetailForm extends PhoenixDetailForm {
	/**
	 * Field initializers run after the PhoenixDetailForm constructor, so getFormModel already
	 * returns the model it set up.
	 */
	private Form extForm = new LocalExtensionForm(getFormModel());
	private Form vmForm = new VoicemailForm(getFormModel(), true);
	
	public LocalExtensionDetailForm(HierarchicalFormModel parentFormModel,
			ValueModel childFormObjectHolder, ObservableList masterList) {
		super(parentFormModel, "ExtensionDetails", childFormObjectHolder, masterList);
		
		UpdateVoicemailLabelListener.initialize(extForm.getFormModel(), vmForm.getFormModel());
	}

	protected JComponent createFormControl() {
		
		ComponentFactory componentFactory = getComponentFactory();
		JTabbedPane tpane = componentFactory.createTabbedPane();
		
		componentFactory.addConfiguredTab(tpane, "Extension_Title", extForm.getControl());
		componentFactory.addConfiguredTab(tpane, "Voicemail_Title", vmForm.getControl());

		tpane.addChangeListener(new ChangeListener() {
			
			public void stateChanged(ChangeEvent evt) {
				JTabbedPane pane = (JTabbedPane)evt.getSource();
				int sel = pane.getSelectedIndex();
				// Tab 0 is the extension tab and tab 1 is voicemail, in the order they were added.
				// Selecting 0 means voicemail was just left, so voicemail is committed; otherwise
				// the extension form is committed.
				if(sel == 0) {
					vmForm.commit();
				} else {
					extForm.commit();
				}
			}
		});
		
		return tpane;
	}

	@Override
	public boolean hasErrors() {
		return super.hasErrors() || extForm.hasErrors() || vmForm.hasErrors();
	}

}
