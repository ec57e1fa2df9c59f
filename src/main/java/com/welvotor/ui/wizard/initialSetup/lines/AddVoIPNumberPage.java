/*
 * Wizard page for adding or editing one VoIP number. When the wizard context holds
 * EDIT_VOIP_NUM_KEY, that object is edited; otherwise the next available number from the
 * configuration is loaded with defaults and enabled. The page starts skipped and marks itself
 * skipped again on Next or Previous, so it is shown only after another page clears the flag.
 * commit stores the username and password in the context when reuseCredentials is ticked, and
 * updateFormModel prefills them into the next new number. The add-another command saves the
 * current number and loads a fresh one without leaving the page.
 */
package com.welvotor.ui.wizard.initialSetup.lines;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.VoIPNumber;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.VoIPNumberFilter;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.voipNumbers.UniqueUsernameConstraint;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.rules.factory.Constraints;

public class AddVoIPNumberPage extends PhoenixWizardPage {
	private final ConfigurationDb db;

	/**
	 * Wizard-context keys that carry remembered credentials between successive new numbers; both
	 * are null when reuse is off.
	 */
	private static final String VOIP_NUM_USER_KEY = "VOIP_NUM_USER_KEY";
	private static final String VOIP_NUM_PASS_KEY = "VOIP_NUM_PASS_KEY";

	private final ActionCommand addAnotherCommand = new ActionCommand("Button_AddAnotherVoIPNumber") {
		@Override
		protected void doExecuteCommand() {
			// Order matters: the current number and its credentials must be committed before
			// updateFormModel replaces the form object.
			commit();
			updateFormModel();
		}
	};

	public AddVoIPNumberPage(final ConfigurationDb db) {
		super("AddVoIPNumberPage");
		this.db = db;
		this.setSkipPage(true);
	}
	
	@Override
	public void onAboutToShow() {
		// The form object is reloaded each time the page is shown, so it reflects the current
		// context.
		this.updateFormModel();
		this.addAnotherCommand.setVisible(false);
		
		// Check that we're not editing, and there's additional VoIP numbers that can be added 
		Object editVoIPNum = getWizardContextValue("EDIT_VOIP_NUM_KEY");
		if(editVoIPNum == null) {
			Object v = this.getFormModel().getFormObject();
			for(VoIPNumber i : this.db.getAllVoIPNumbers()) {
				// Add-another is offered only when not editing and some other number is disabled
				// but supported. For example, if the form holds number A and number B is disabled
				// and supported, the button shows; if A is the only such number, it stays hidden.
				if(!i.isEnabled() && i.isSupported() && !i.equals(v)) {
					this.addAnotherCommand.setVisible(true);
					break;
				}
			}
		}
	}

	@Override
	public void onAboutToClose() {
		setPreviousPage(null);
		setNextPage(null);
	}
	
	@Override
	public void onPrevious() {
		// Re-marking the page skipped on leaving keeps it from reappearing unless it is enabled
		// again.
		this.setSkipPage(true);
	}

	@Override
	public void onNext() {
		this.setSkipPage(true);
		
		commit();
	}

	@Override
	public void onFinish() {
		
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		// The empty VoIPNumber is a placeholder that updateFormModel replaces. The two extra value
		// models hold the reuse checkbox, which is not a VoIPNumber property, and the number list
		// that the uniqueness constraint checks against.
		ValidatingFormModel formModel = FormModelHelper.createFormModel(new VoIPNumber(), getId());
		FormHelper.addValueModelToFormModel(formModel, "reuseCredentials", Boolean.valueOf(false));
		FormHelper.addValueModelToFormModel(formModel, "allVoIPNumbers", this.db.getAllVoIPNumbers());
		return formModel;
	}

	@Override
	protected Form createForm() {
		return new AddVoIPNumberGroup(getFormModel());
	}
	
	private void updateFormModel() {
		FormModel model = getFormModel();
		
		// If editing, set formObject
		Object editVoIPNum = getWizardContextValue("EDIT_VOIP_NUM_KEY");
		if(editVoIPNum != null) {
			model.setFormObject(editVoIPNum);
			// Editing never prefills credentials, so reuse is switched off.
			model.getValueModel("reuseCredentials").setValue(false);
		} else {
			// Add new voip number
			VoIPNumber vn = ModelHelper.findNextAvailableVoIPNumber(db);
			vn.applyDefaults();
			model.setFormObject(vn);
			model.getValueModel("enabled").setValue(true);
			// The service provider is always the entry at index 1 of the VoIP system's provider
			// list.
			model.getValueModel("serviceProvider").setValue(db.getVoIPSys().getSp().get(1));
			
			Object user = getWizardContextValue(VOIP_NUM_USER_KEY);
			Object pass = getWizardContextValue(VOIP_NUM_PASS_KEY);
			// Credentials are prefilled only when both the user and the password were remembered;
			// otherwise the checkbox is reset.
			if(user != null && pass != null) {
				model.getValueModel("reuseCredentials").setValue(true);
				model.getValueModel("username").setValue(user);
				model.getValueModel("password").setValue(pass);
			} else {
				model.getValueModel("reuseCredentials").setValue(false);
			}
		}
	}
	
	@Override
	public synchronized void commit() {
		// The form values are written to the VoIPNumber before the credentials are read for the
		// context.
		super.commit();
		
		// Remember username and password
		FormModel model = getFormModel();
		Object reuse = model.getValueModel("reuseCredentials").getValue();
		if(Boolean.TRUE.equals(reuse)) {
			setWizardContextValue(VOIP_NUM_USER_KEY, model.getValueModel("username").getValue());
			setWizardContextValue(VOIP_NUM_PASS_KEY, model.getValueModel("password").getValue());
		} else {
			setWizardContextValue(VOIP_NUM_USER_KEY, null);
			setWizardContextValue(VOIP_NUM_PASS_KEY, null);
		}
	}
	
	// Page
	
	private class AddVoIPNumberGroup extends PhoenixForm {
		public AddVoIPNumberGroup(FormModel formModel) {
			super(formModel);

			// Add filters
			this.addComponentFilter("digits", new LimitedDigitTextComponentFilter(24));
			this.addComponentFilter("digits", new VoIPNumberFilter(true));
			this.addComponentFilter("username", new LimitedDigitTextComponentFilter(24));
			this.addComponentFilter("password", new LimitedDigitTextComponentFilter(24));
			
			// Add digits constraints
			Constraints con = Constraints.instance();
			addValidation(new NotEmptyConstraint("digits"));
			addValidation(new UniqueValueConstraint("digits", "allVoIPNumbers", "displayName", con.eq("enabled", true)) {
				@Override
				protected boolean areValuesEqual(Object currentValue, Object currentFormObject) {
					// Hyphens are stripped before comparing, so "555-1234" and "5551234" count as
					// duplicates. The check runs against allVoIPNumbers, restricted to entries
					// with enabled == true.
					if(currentValue != null) {
						currentValue = ((String)currentValue).replace("-", "");
					}
					if(currentFormObject != null) {
						currentFormObject = ((String)currentFormObject).replace("-", "");
					}
					return super.areValuesEqual(currentValue, currentFormObject);
				}
			});
			
			// same-username validation rule
			addValidation(new UniqueUsernameConstraint(this.getFormModel()));
		}

		@Override
		protected JComponent createFormControl() {
			final BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, ins 0, gapy 10");
			builder.setDefaultComponentConstraints("pushx");
			builder.setDefaultLabelContraints("top, right");

			builder.add(getComponentFactory().createLabel(getId() + ".intro"), "spanx");

			builder.row("20");

			builder.add("digits");

			builder.row();
			builder.add("username");

			builder.row();
			builder.add("password");

			builder.row();
			// "skip 1" leaves the label column empty, so the checkbox lines up under the fields.
			builder.add("reuseCredentials", "skip 1");

			builder.row();
			getCommandConfigurer().configure(addAnotherCommand);
			builder.add(addAnotherCommand.createButton(), "pushy, spanx, bottom, right, wmin button");

			return builder.getForm();
		}

	}

}
