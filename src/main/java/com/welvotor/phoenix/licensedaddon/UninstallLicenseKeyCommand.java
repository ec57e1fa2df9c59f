/*
 * Lets the user deactivate a licensed feature, reusing the dialog flow inherited from
 * ApplyLicenseKeyCommand with its own form, title key, finish message and height. The command is
 * enabled only in the SYSTEM state. Its form builds a system-wide and a box-wide key form on one
 * shared form model, and gives each a combo box bound to "selectedFeature". A listener on that
 * property shows the nested form that matches the chosen feature's scope.
 */
package com.welvotor.phoenix.licensedaddon;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class UninstallLicenseKeyCommand extends ApplyLicenseKeyCommand {

	@Override
	protected AbstractForm createDialogForm(ActionCommand finishCommand, ApplyLicenseKeyObject model){
		
		return new UninstallLicenseKeyForm(finishCommand, model);
	}
	
	@Override
	protected String getDialogTitle() {
		return "uninstallLicenseKeyCommand.title"; //$NON-NLS-1$
	}
	
	@Override
	protected String getFinishCommandMessage() {
		return "DeactivateFeature"; //$NON-NLS-1$
	}
	
	@Override
	protected int getDialogHeight(){
		return 255;
	}
	
	@Override
	public boolean isEnabled(CommandState newState) {
		// INITIAL, FILE and any state added later all fall through to false, so SYSTEM is the only
		// state that enables this command.
		switch(newState){
		case INITIAL:
			return false;
		case FILE:
			return false;
		case SYSTEM:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Holds both nested key forms for its whole life and toggles their visibility instead of
	 * rebuilding them when the selected feature changes.
	 */
	protected static class UninstallLicenseKeyForm extends AbstractPhoenixForm {
		
		private ApplySystemLicenseKeyCommand.ApplySystemLicenseKeyForm systemForm;
		private ApplyBoxLicenseKeyCommand.ApplyBoxLicenseKeyForm boxForm;
		
		public UninstallLicenseKeyForm(ActionCommand finishCommand, Object formObject) {
			super(FormModelHelper.createFormModel(formObject, "LicenseKeyForm")); //$NON-NLS-1$

			// Both nested forms get this form's own model from getFormModel(), so
			// "selectedFeature", "selectedBox" and the key they edit are the same properties this
			// form reads and writes.
			systemForm = new ApplySystemLicenseKeyCommand.ApplySystemLicenseKeyForm(finishCommand, getFormModel());
			systemForm.setShowMessage(false);
			systemForm.setKeyLabelProp("deactivateKey"); //$NON-NLS-1$
			
			boxForm = new ApplyBoxLicenseKeyCommand.ApplyBoxLicenseKeyForm(finishCommand, getFormModel(), null);
			boxForm.setShowMessage(false);
			boxForm.setKeyLabelProp("deactivateKey"); //$NON-NLS-1$
		}

		@Override
		protected JComponent createFormControl(){
			final ComponentFactory componentFactory = getComponentFactory();
			SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
			
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, fillx"); //$NON-NLS-1$

			builder.add(componentFactory.createLabel("DeActivateIt_Text1"), "spanx");	 //$NON-NLS-1$ //$NON-NLS-2$
			builder.row();
			builder.add(componentFactory.createLabel("DeActivateIt_Text2"), "spanx");	 //$NON-NLS-1$ //$NON-NLS-2$
			builder.row();
			builder.add(componentFactory.createLabel("DeActivateIt_Text3"), "spanx");	 //$NON-NLS-1$ //$NON-NLS-2$
			builder.row("20"); //$NON-NLS-1$
			
			// A Swing component can have only one parent, so each nested form gets its own combo
			// box. Both combo boxes are bound to "selectedFeature" and list "featureList".
			Binding binding = bindingFactory.createBoundComboBox("selectedFeature", getValueModel("featureList")); //$NON-NLS-1$ //$NON-NLS-2$
			((JComboBox)binding.getControl()).setRenderer(new PropertiesListRenderer());
			systemForm.setAdditionBinding(binding);
			builder.row("20"); //$NON-NLS-1$
			// With MiGLayout's "hidemode 3" an invisible component takes no space, so the hidden
			// form collapses instead of leaving a blank area.
			builder.add(systemForm.getControl(), "growx, spanx, hidemode 3"); //$NON-NLS-1$

			builder.row();

			binding = bindingFactory.createBoundComboBox("selectedFeature", getValueModel("featureList")); //$NON-NLS-1$ //$NON-NLS-2$
			((JComboBox)binding.getControl()).setRenderer(new PropertiesListRenderer());
			boxForm.setAdditionBinding(binding);
			builder.add(boxForm.getControl(), "growx, spanx, hidemode 3"); //$NON-NLS-1$

			// Show the box-wide or system-wide form depending on the scope of the selected feature
			getValueModel("selectedFeature").addValueChangeListener(new PropertyChangeListener(){ //$NON-NLS-1$
				// A null selection hides both forms. BOX_WIDE shows only the box form, and
				// SYSTEM_WIDE shows only the system form. A feature with any other scope leaves
				// visibility as it was.
				public void propertyChange(PropertyChangeEvent evt) {
					if (evt.getNewValue() == null){
						boxForm.getControl().setVisible(false);
						systemForm.getControl().setVisible(false);
					}
					else {
						if (((TSFeature)evt.getNewValue()).getCurrentScope() == TSFeatureScope.BOX_WIDE){
							boxForm.getControl().setVisible(true);
							systemForm.getControl().setVisible(false);
						}
						else if (((TSFeature)evt.getNewValue()).getCurrentScope() == TSFeatureScope.SYSTEM_WIDE){
							// Before the system form appears, the connected box's string form is
							// copied into "selectedBox", because the shared model otherwise holds
							// whatever box was last chosen.
							getValueModel("selectedBox").setValue(getValue("connectedBox").toString()); //$NON-NLS-1$ //$NON-NLS-2$
							boxForm.getControl().setVisible(false);
							systemForm.getControl().setVisible(true);
						}
					}
				}
				
			});
			
			// This runs after the listener is registered, so defaulting to the first feature in
			// the list fires the listener and sets the initial visibility. If a feature is already
			// selected, no event fires here.
			if (getValue("selectedFeature") == null){ //$NON-NLS-1$
				getValueModel("selectedFeature").setValue(getValue("featureList[0]")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			builder.addHelpBorder("uninstallLicenseKeyCommand.title", "Help_Tools_UninstallKey"); //$NON-NLS-1$ //$NON-NLS-2$
			return builder.getForm();
		}

	}

}
