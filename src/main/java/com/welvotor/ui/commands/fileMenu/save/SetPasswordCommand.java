/*
 * Shows a warning dialog about an unset administrator password. The dialog offers a numeric
 * password form bound to the system's Administration model and a checkbox to stop the warning. The
 * dialog appears only when the user setting under SUPPRESS_KEY parses as true, so a missing or
 * non-"true" value skips it entirely. On finish the setting is rewritten from the checkbox, so
 * ticking it stores false and later runs show nothing. The form adds a confirmPassword value
 * beside password and validates the two together.
 */
package com.welvotor.ui.commands.fileMenu.save;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.NumberTextComponentFilter;
import com.welvotor.ui.constraints.EqualValuesContraint;
import com.welvotor.ui.constraints.IfNotEmptyConstraint;
import com.welvotor.ui.constraints.IfThenConstraint;
import com.welvotor.ui.constraints.StringLengthConstraint;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.richclient.util.GuiStandardUtils;
import org.springframework.rules.constraint.property.PropertyConstraint;

public class SetPasswordCommand extends PhoenixCommand {
	
	/**
	 * User-settings path read before showing the dialog and written on finish; it holds a boolean
	 * string.
	 */
	private static final String SUPPRESS_KEY = "userSettings/noAdminPassword";
	
	@Override
	protected void doExecuteCommand() {
		final XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
		// Boolean.parseBoolean yields true only for "true", ignoring case, so null, empty or any
		// other text means no dialog is shown.
		Boolean showDialog = Boolean.parseBoolean(userSettings.get(SUPPRESS_KEY));
		
		if(showDialog) {
			ApplicationDialog dialog = new NoLoadingDialog("WARNING") {
				// Assigned in createButtonBar and read in onFinish, so the button bar must be
				// built before finish runs.
				private JCheckBox dontShowCheckbox;
	
				@Override
				protected ValidatingFormModel createFormModel() {
					// The form edits the system object from getDb() under the Administration form
					// id, which the confirm-password error key below also uses.
					return FormModelHelper.createFormModel(getDb().getSystem(), "Administration");
				}
	
	
				@Override
				protected Object[] getCommandGroupMembers() {
					// The button bar holds only the finish command.
					return new Object[] { getFinishCommand() };
				}
	
	
				@Override
				protected Form createForm() {
					return new NoPasswordForm(getFormModel());
				}
	
	
				@Override
				public boolean isCommitViewOnShow() {
					return false;
				}
	
				@Override
				public boolean onFinish() {
					// Inverted on purpose: a ticked box stores false, which the next execution
					// parses as "do not show".
					userSettings.set(SUPPRESS_KEY, String.valueOf(!dontShowCheckbox.isSelected()));
					return super.onFinish();
				}
	
				@Override
				protected JComponent createButtonBar() {
					JPanel panel = new JPanel(new BorderLayout());
					panel.setOpaque(false);
	
					dontShowCheckbox = new JCheckBox(getMessage("NO_PASSWORD_ENABLE_TEXT"));
					dontShowCheckbox.setOpaque(false);
					GuiStandardUtils.attachDialogBorder(dontShowCheckbox);
					panel.add(dontShowCheckbox, BorderLayout.WEST);
					// The checkbox sits at the left of the panel and the inherited buttons at the
					// right.
					panel.add(super.createButtonBar(), BorderLayout.EAST);
	
					return panel;
				}
			};
	
			// present the dialog
			AWTEventThreadHelper.showDialog(dialog);
		}
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		return true;
	}
	
	private class NoPasswordForm extends PhoenixForm {

		public NoPasswordForm(FormModel formModel) {
			super(formModel);
			
			// confirmPassword is not a property of the system object; it is added as a separate
			// value holder seeded with the current password, so an existing password starts out
			// confirmed.
			FormHelper.addValueModelToFormModel(getFormModel(), "confirmPassword", new ValueHolder(getValue("password")));
			 
			// An empty password passes; otherwise its length must be 4 to 8, so "123" fails and
			// "1234" passes.
			final PropertyConstraint passLengthConstraint = new IfNotEmptyConstraint(new StringLengthConstraint("password", 4, 8));
			
			addValidation(passLengthConstraint);
			// Matching is checked only once the length rule holds, so a too-short password reports
			// the length problem rather than a mismatch.
			addValidation(new IfThenConstraint(passLengthConstraint, new EqualValuesContraint("confirmPassword", "password", "Administration.confirmPassword.error")));
			
			addDisableRule("confirmPassword", "password", "");
			
			// The filters restrict typing in the bound fields; password gets both a limit of 8 and
			// a number-only filter, in line with the 8-character cap of the length rule.
			addComponentFilter("name",  new LimitedDigitTextComponentFilter(24));
			addComponentFilter("password",  new LimitedDigitTextComponentFilter(8));
			addComponentFilter("password",  new NumberTextComponentFilter());
		}

		protected JComponent createFormControl() {
			SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();		
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
			
			builder.add(FormHelper.createHTMLLabel(getMessage("NO_PASSWORD_TEXT"), 350), "spanx");		
			builder.row();
	
			JPasswordField passwordField = new JPasswordField();
			// Both fields are JPasswordField controls bound by property name, so typed text flows
			// into the form model's password and confirmPassword values.
			Binding binding = bindingFactory.bindControl(passwordField, "password");	
	
			builder.add(binding, "w 150lp");
	
			builder.row();
	
			passwordField = new JPasswordField();
			binding = bindingFactory.bindControl(passwordField, "confirmPassword");
	
			builder.add(binding, "w 150lp");
			
			return builder.getForm();
		}
	}
}
