/*
 * On one wizard page, edits the system name, a numeric admin password with its confirmation, and
 * the auto-assign choice, and shows the dial plan mode and the loaded languages. The form model is
 * built over the ConfigurationDb and gets two extra properties. autoAssign is held in the wizard
 * context, and confirmPassword is seeded from the stored password. Validation and input filters
 * are set up in the form's constructor and the layout in createFormControl. commit() on Next
 * pushes the form's values into the model.
 */
package com.welvotor.ui.wizard.initialSetup;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.phoenix.common.ui.binding.PropertiesLabelBinding;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.NumberTextComponentFilter;
import com.welvotor.phoenix.common.ui.NoListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.component.renderer.TranslatedRadioButtonListRender;
import com.welvotor.ui.constraints.EqualValuesContraint;
import com.welvotor.ui.constraints.IfNotEmptyConstraint;
import com.welvotor.ui.constraints.IfThenConstraint;
import com.welvotor.ui.constraints.ObservablePropertyEqualsConstraint;
import com.welvotor.ui.constraints.StringLengthConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.administration.LoadLanguageFileCommand;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;
import com.welvotor.ui.wizard.common.WizardContextValueModel;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.list.DynamicListModel;
import org.springframework.richclient.list.FilteredListModel;
import org.springframework.rules.constraint.property.PropertyConstraint;

public class AdminSettingsPage extends PhoenixWizardPage {

	/**
	 * Public key under which the auto-assign choice is kept in the wizard context, so other code
	 * can read it by this name.
	 */
	public static final String AUTO_ASSIGN_DIAL_NUMBER_KEY = "AUTO_ASSIGN_DIAL_NUMBER_KEY";
	private final ConfigurationDb db;

	public AdminSettingsPage(ConfigurationDb db) {
		super("AdminSettingsPage");
		this.db = db;
		setPageComplete(false);
	}

	protected ValidatingFormModel createFormModel() {
		ValidatingFormModel formModel = FormModelHelper.createFormModel(db, getId());

		// autoAssign is not a ConfigurationDb property; it lives in the wizard context under
		// AUTO_ASSIGN_DIAL_NUMBER_KEY, with true passed as the third argument.
		ValueModel autoAssignVM = new WizardContextValueModel(this, AUTO_ASSIGN_DIAL_NUMBER_KEY, true);
		FormHelper.addValueModelToFormModel(formModel, "autoAssign",autoAssignVM);
		
		// Seeding the confirmation with the stored password makes both fields equal at start, so
		// the equality rule passes until the password is edited.
		FormHelper.addValueModelToFormModel(formModel, "confirmPassword",db.getSystem().getPassword());
		return formModel;
	}

	protected Form createForm() {
		return new AdminSettingsForm(getFormModel());
	}
	
	@Override
	public void onNext() {
		// Pushes the form model's values into its backing objects when the user moves on with
		// Next.
		commit();
	}

	private static class AdminSettingsForm extends PhoenixForm {

		public AdminSettingsForm(FormModel formModel) {
			super(formModel);
			// An empty password passes; a non-empty one must be 4 to 8 characters long.
			PropertyConstraint passLengthConstraint = new IfNotEmptyConstraint(new StringLengthConstraint("system.password", 4, 8));
			addValidation(passLengthConstraint);
			// The match check applies only while the length rule holds: password 12 shows only the
			// length error, while 1234 confirmed as 1235 reports
			// Administration.confirmPassword.error.
			addValidation(new IfThenConstraint(passLengthConstraint, new EqualValuesContraint("confirmPassword", "system.password", "Administration.confirmPassword.error")));
			addDisableRule("confirmPassword", "system.password", "");
			addComponentFilter("system.name", new LimitedDigitTextComponentFilter(24));
			// Typing is capped at 8 characters, the same upper bound as the length rule above.
			addComponentFilter("system.password", new LimitedDigitTextComponentFilter(8));
			addComponentFilter("system.password", new NumberTextComponentFilter());
		}

		@SuppressWarnings("serial")
		protected JComponent createFormControl() {
			ComponentFactory componentFactory = getComponentFactory();

			BindingFactory bindingFactory = getBindingFactory();

			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, gapy 10");
			builder.add(getComponentFactory().createLabel(getId() + ".info"), "spanx");

			builder.row();
			// The dial plan mode is only displayed; the button beside it runs the window's
			// changeDialPlanCommand.
			builder.add(new PropertiesLabelBinding(getFormModel(), "system.dialPlanMode"), "split 2");
			// The cast requires the registered command to be an ActionCommand; any other type
			// throws ClassCastException.
			final ActionCommand cmd = (ActionCommand)getActiveWindow().getCommandManager().getCommand("changeDialPlanCommand");
			builder.add(cmd.createButton(), "wmin button, gapleft 10");
			
			builder.row();
			
			Map<String, Object> context = new HashMap<String, Object>();
			// true is listed first and labelled with Button_YES, false with Button_No.
			context.put("selectableItems", new Object[] { true, false });
			context.put("renderer", new TranslatedRadioButtonListRender() {

				@Override
				protected String getTextValue(Object value) {
					if (Boolean.TRUE.equals(value)) {
						return super.getTextValue("Button_YES");
					} else {
						return super.getTextValue("Button_No");
					}
				}

			});
			context.put("DISABLE_MOUSE_MOTION_KEY", true);

			Binding binding = getBindingFactory().createBinding(JList.class, "autoAssign",context);
			builder.add(binding);

			builder.row();

			binding = bindingFactory.bindControl(componentFactory.createPasswordField(), "system.password");
			// sgx 1 puts both password fields in one size group so they share a width.
			builder.add(binding, "sgx 1");

			builder.row();

			binding = bindingFactory.bindControl(componentFactory.createPasswordField(), "confirmPassword");
			builder.add(binding, "sgx 1");
			
			builder.row();
			builder.add(builder.createLabelFor("languages.languageSlots"),"top, right");
			JList list = componentFactory.createList();
			// Only language slots whose empty property is false are listed, and the dynamic model
			// follows the languages.languageSlots value model.
			list.setModel(new FilteredListModel(new DynamicListModel(getValueModel("languages.languageSlots")), new ObservablePropertyEqualsConstraint("empty",false)));
			list.setCellRenderer(new TranslatedListRenderer());
			list.setOpaque(true);
			// The list is for display only; the no-selection model keeps rows from being selected.
			list.setSelectionModel(new NoListSelectionModel());
			list.setVisibleRowCount(4);
			builder.addInScrollPane(list,"w 200!, growy, growx");
			
			final AbstractCommand loadCmd = new LoadLanguageFileCommand();
			// Configuring the command before createButton lets the button it creates pick up the
			// configured face.
			getCommandConfigurer().configure(loadCmd);
			// split 2 with flowy stacks the button at the top of the cell beside the language
			// list.
			builder.add(loadCmd.createButton(),"top, wmin button, split 2, flowy");
			
			return builder.getForm();
			
		}
		

	}

}
