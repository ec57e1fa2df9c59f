/*
 * Turns the apply-license-key command into a deactivation command by overriding its hooks: the
 * title, finish label, height and success message change. It also adds a selectedFeature property
 * to the form model and swaps in a form that reuses the system-key and box-key subforms. Both
 * subforms share the outer form's model, and only the system-key form is shown.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.model.Feature;
import com.welvotor.ui.dialog.GenericInfoDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.BindingFactory;

public class UninstallLicenseKeyCommand extends ApplyLicenseKeyCommand {

	@Override
	protected ValidatingFormModel createDialogFormModel() {
		ValidatingFormModel formModel = super.createDialogFormModel();
		// Extends the parent's model with a selectedFeature value of type Feature, so bindings on
		// that property resolve against the same model.
		FormHelper.addValueModelToFormModel(formModel, "selectedFeature", Feature.class);
		return formModel;
	}

	@Override
	protected AbstractForm createDialogForm(ActionCommand finishCommand,
			HierarchicalFormModel formModel) {
		return new UninstallLicenseKeyForm(finishCommand, formModel);
	}

	@Override
	protected String getDialogTitle() {
		return "uninstallLicenseKeyCommand.title";
	}


	@Override
	protected String getFinishCommandMessage() {
		return "DeactivateFeature";
	}

	@Override
	protected int getDialogHeight() {
		// The parent command reads this fixed height when it sizes its dialog.
		return 155;
	}
	
	@Override
	protected void onSuccess() {
		// Runs only after the parent command reports success; both arguments are message keys.
		new GenericInfoDialog("Feature_Deactivated_Title", "Valid_Uninstall_License_Entered_Label").showDialog();
	}

	protected static class UninstallLicenseKeyForm extends PhoenixForm {
		/**
		 * Both subforms get this form's model and the finish command, so their key fields and
		 * validation act on the shared model.
		 */
		private ApplySystemLicenseKeyCommand.ApplySystemLicenseKeyForm systemForm;
		private ApplyBoxLicenseKeyCommand.ApplyBoxLicenseKeyForm boxForm;
		
		public UninstallLicenseKeyForm(ActionCommand finishCommand, HierarchicalFormModel formModel) {
			super(formModel);
			
			systemForm = new ApplySystemLicenseKeyCommand.ApplySystemLicenseKeyForm(finishCommand, getFormModel());
			systemForm.setShowMessage(false);
			// Both subforms reuse the deactivateKey label property instead of their default key
			// label.
			systemForm.setKeyLabelProp("deactivateKey");
			
			boxForm = new ApplyBoxLicenseKeyCommand.ApplyBoxLicenseKeyForm(finishCommand, getFormModel());
			boxForm.setShowMessage(false);
			boxForm.setKeyLabelProp("deactivateKey");
		}

		@Override
		protected JComponent createFormControl() {
			ComponentFactory componentFactory = getComponentFactory();
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 5, fillx");
			builder.add(componentFactory.createLabel("DeActivateIt_Text1"), "spanx");
			builder.row("20");
			// Only the system form is laid out; "hidemode 3" makes MigLayout reserve no space when
			// that control is hidden.
			builder.add(systemForm.getControl(), "growx, spanx, hidemode 3");
			// The box form's control is created and hidden but never added to this layout.
			boxForm.getControl().setVisible(false);
			systemForm.getControl().setVisible(true);
			builder.addHelpBorder("uninstallLicenseKeyCommand.title", "Help_Tools_UninstallKey");

			return builder.getForm();
		}
	}
}
