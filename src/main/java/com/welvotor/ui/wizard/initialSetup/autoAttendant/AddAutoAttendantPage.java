/*
 * Edits one auto attendant as a wizard page. When shown, it binds either the attendant passed
 * through the wizard context under AutoAttendantsPage.EDIT_AA_KEY or the next available one from
 * the database, with defaults applied. The form has a name field, six digit rows and a timeout
 * row. The page sets its next page to its previous page, so both directions return to the page
 * that opened it, and it sets its skip flag back to true on each navigation. onNext commits the
 * form, and onAboutToClose clears both links.
 */
package com.welvotor.ui.wizard.initialSetup.autoAttendant;

import com.welvotor.model.AutoAttendant;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.component.CallCascadeCombo;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.renderer.MillisecondsRenderer;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.callCascade.CallCascadeViewOptions;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.wizard.WizardPage;

public class AddAutoAttendantPage extends PhoenixWizardPage {

	private final ConfigurationDb db;

	public AddAutoAttendantPage(final ConfigurationDb db) {
		super("AddAutoAttendantPage");
		this.db = db;
	}

	@Override
	public void setPreviousPage(final WizardPage page) {
		super.setPreviousPage(page);
		// Next gets the same page as Previous, so leaving in either direction returns to the
		// caller; AutoAttendantsPage sets both to itself before jumping here.
		setNextPage(page);
		setSkipPage(true);
	}

	@Override
	public void onAboutToShow() {
		updateFormModel();
	}

	@Override
	public void onAboutToClose() {
		// Passing null through the override above also nulls the next page and sets the skip flag,
		// so the caller's links do not outlive this visit.
		setPreviousPage(null);
		setNextPage(null);
	}

	public void onPrevious() {
		setSkipPage(true);
	}

	public void onNext() {
		setSkipPage(true);

		this.commit();
	}

	@Override
	public void onFinish() {
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createFormModel(new AutoAttendant(), this.getId());
	}

	@Override
	protected Form createForm() {
		return new AddAutoAttendantForm(getFormModel());
	}

	private void updateFormModel() {
		FormModel fm = getFormModel();
		// This is non-null only after the edit command stored the selected attendant; the add
		// command stores null under the key first.
		final Object obj = this.getWizardContextValue(AutoAttendantsPage.EDIT_AA_KEY);
		if (obj != null) {
			fm.setFormObject(obj);
		} else {
			// The add command is enabled only while this lookup gives non-null, as checked in
			// AutoAttendantsPage.onAboutToShow.
			final AutoAttendant aa = ModelHelper.findNextAvailableAutoAttendant(db);
			aa.applyDefaults();
			aa.setActive(false);
			fm.setFormObject(aa);
			// Active is cleared on the object and then set to true through the form's value model,
			// so the true value passes through the form model like a user edit.
			fm.getValueModel("active").setValue(true);
		}
	}

	private static class AddAutoAttendantForm extends PhoenixForm {

		public AddAutoAttendantForm(final FormModel formModel) {
			super(formModel);
			// Input into the name field goes through this filter with a limit of 24.
			addComponentFilter("name", new LimitedDigitTextComponentFilter(24));
		}

		@Override
		protected JComponent createFormControl() {
			ComponentFactory componentFactory = getComponentFactory();
			BindingFactory bf = getBindingFactory();

			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bf, "gapy 10");

			//Set the name of the auto attendant
			builder.add("name", "split 2, spanx", "");

			//Build the table with the digits, actions, and actions options
			for (int i = 0; i < 6; i++) {
				// Each of the rows dtmf[0] to dtmf[5] gets its label from that entry's digit
				// property.
				builder.row();
				JComponent comp = builder.createLabelFor("dtmf[" + i + "].digit", "dtmf[" + i + "].digit");
				builder.add(comp, "right, hidemode 3");
				Map<String, Object> context = new HashMap<String, Object>();
				context.put("OPTIONS_PROP", CallCascadeViewOptions.autoAttendantDuring);
				Binding binding = bf.createBinding("dtmf[" + i + "].action", context);
				// The action binding's control is a pair of combos; they are laid out separately,
				// and sgx 1 and sgx 2 keep their widths equal across all rows.
				final CallCascadeCombo ccCombo = (CallCascadeCombo)binding.getControl();
				builder.add(ccCombo.getActionCombo(), "split 2, w pref:pref, sgx 1, hidemode 3");
				builder.add(ccCombo.getTargetCombo(), "left, w 100:200:, sgx 2, hidemode 3");
			}

			//Build the timeout action and options
			{
				builder.row();
				JComponent comp = builder.createLabelFor("timeout");
				builder.add(comp, "right, hidemode 3");
				Map<String, Object> context = new HashMap<String, Object>();
				// There are 15 timeout choices in milliseconds: indices 0 to 10 hold 0 to 10
				// seconds in one-second steps (options[3] is 3000), and indices 11 to 14 hold 15,
				// 20, 25 and 30 seconds.
				Long[] options = new Long[15];
				for (int i = 0; i <= 10; i++) {
					options[i] = 1000L * i;
				}
				options[11] = 15000L;
				options[12] = 20000L;
				options[13] = 25000L;
				options[14] = 30000L;
				context.put("selectableItems", options);
				context.put("renderer", new MillisecondsRenderer(false, true));
				Binding binding = bf.createBinding(JComboBox.class, "timeout.time", context);
				// The split 4 places the time combo, the "then" label and both action combos in
				// one cell.
				comp = builder.addSingle(binding, "split 4, hidemode 3");
				comp = componentFactory.createLabel("AutoAttendant_then_label");
				builder.add(comp, "right, hidemode 3");

				context = new HashMap<String, Object>();
				context.put("OPTIONS_PROP", CallCascadeViewOptions.autoAttendantAfter);
				binding = bf.createBinding("timeout.action", context);
				final CallCascadeCombo ccCombo = (CallCascadeCombo)binding.getControl();
				builder.add(ccCombo.getActionCombo(), "w pref:pref, sgx 1, hidemode 3");
				builder.add(ccCombo.getTargetCombo(), "left, w 100:200:, sgx 2, hidemode 3");
			}

			return builder.getForm();
		}
	}
}
