/*
 * Builds the admin info form, which has an email address field and a panel of checkboxes, one per
 * observed event. Each checkbox is bound to its own EventsHolder, which keeps it in step with the
 * shared observedEvents list of the form model. Ticking or clearing a box therefore adds that
 * event to the list or removes it. The email field is validated only when it is not empty, and its
 * input is filtered as it is typed.
 */
package com.welvotor.ui.commands.toolsMenu.adminInfo;

import com.welvotor.model.AdministratorObservedEvents;
import com.welvotor.ui.component.filter.EmailTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.constraints.EmailAddressConstraint;
import com.welvotor.ui.constraints.IfNotEmptyConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;

public class AdminInfoForm extends PhoenixForm {

	public AdminInfoForm(FormModel formModel) {
		super(formModel);
		
		// Each property name registered here is also the key that createFeatureAccessPanel uses to
		// place its checkbox, so the two must match.
		FormHelper.addValueModelToFormModel(getFormModel(), "REBOOT", new EventsHolder(getFormModel(), AdministratorObservedEvents.REBOOT), Boolean.class);
		FormHelper.addValueModelToFormModel(getFormModel(), "VM_STATUS", new EventsHolder(getFormModel(), AdministratorObservedEvents.VM_STATUS), Boolean.class);
		FormHelper.addValueModelToFormModel(getFormModel(), "EMS_DIALED", new EventsHolder(getFormModel(), AdministratorObservedEvents.EMS_DIALED), Boolean.class);
		FormHelper.addValueModelToFormModel(getFormModel(), "HG_BUSY", new EventsHolder(getFormModel(), AdministratorObservedEvents.HG_BUSY), Boolean.class);
		FormHelper.addValueModelToFormModel(getFormModel(), "CALL_BLOCKED", new EventsHolder(getFormModel(), AdministratorObservedEvents.CALL_BLOCKED), Boolean.class);
			
		// An empty address passes; a non-empty one must be a valid address of at most 255
		// characters.
		addValidation(new IfNotEmptyConstraint(new EmailAddressConstraint("emailAddress", 255)));
		
		addComponentFilter("emailAddress", new EmailTextComponentFilter());
		addComponentFilter("emailAddress", new LimitedDigitTextComponentFilter(255));
		
		// Extra boolean value model, starting false, on which the three disable rules below are
		// keyed.
		FormHelper.addValueModelToFormModel(getFormModel(), "active", Boolean.valueOf(false));
		
		// Only REBOOT, VM_STATUS and HG_BUSY get a rule tied to active; EMS_DIALED and
		// CALL_BLOCKED have none.
		addDisableRule("REBOOT", "active", Boolean.valueOf(false));
		addDisableRule("VM_STATUS", "active", Boolean.valueOf(false));
		addDisableRule("HG_BUSY", "active", Boolean.valueOf(false));
		
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins dialog, fillx");
		
		builder.add(createEmailAddressPanel(), "growx");
		builder.row();
		builder.add(createFeatureAccessPanel(), "growx");
		builder.row();
		builder.addHelpBorder("ADMIN_INFO_FORM.EventsAccessPanel.label", "Help_Admin_Observed_Events");
		
		return builder.getForm();
	}

	private JComponent createEmailAddressPanel() {
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory());
		formBuilder.add(getComponentFactory().createLabel("ADMIN_INFO_FORM.emailAddress.label"));
		formBuilder.addSingle("emailAddress");
		return formBuilder.getForm();
	}

	private JComponent createFeatureAccessPanel() {
		// Lays out the five event checkboxes in three rows: two, then two, then HG_BUSY alone.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10, gapx 10, ins 10");

		builder.add("EMS_DIALED");
		builder.add("CALL_BLOCKED");
		builder.row();
		builder.add("REBOOT");
		builder.add("VM_STATUS");
		builder.row();
		builder.add("HG_BUSY");
		builder.row();
		
		return builder.getForm();
	}
}
