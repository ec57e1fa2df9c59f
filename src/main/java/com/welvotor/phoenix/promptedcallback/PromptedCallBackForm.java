/*
 * Builds the Swing editor for a PromptedCallBack with MiG layout builders. It stacks a
 * number/prefix panel, a note label and an account-options panel, and the options panel embeds a
 * hunt-group options form that shares this form's model. Before commit, it records one ChangeModel
 * that lists every dirty field, and the loader later writes those fields back.
 */
package com.welvotor.phoenix.promptedcallback;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.forms.HuntGroupOptionsForm;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;
import com.welvotor.phoenix.model.ChangeModel;

import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;

public class PromptedCallBackForm extends AbstractPhoenixForm {

	public PromptedCallBackForm(Object formObject) {
		super(formObject);
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
				getBindingFactory(), "ins 10, gap 10");

		builder.add(createMainPanel(), "sgx 1");
		builder.row();
		builder.add(new JLabel(getMessage("PromptedCallBackForm.note")),
				"sgx 1");
		builder.row();
		builder.add(createAccountOptionsPanel(), "sgx 1");

		// Binds the surrounding border to the active property, which most of the model's disable
		// rules use as their controller.
		builder.addCheckedBorder("active", "Help_PRMPTCB_ActivateCB");

		builder.addBorderInsets(10, 10, 10, 10);

		return builder.getForm();
	}

	private JComponent createMainPanel() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
				getBindingFactory(), "gapy 10");

		builder.add("number");
		builder.row();
		builder.add("usePrefix", "", "alignx right, spanx 1");
		builder.addSingle("prefix");

		return builder.getForm();
	}

	private JComponent createAccountOptionsPanel() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
				getBindingFactory(), "fill, gapy 10");

		builder.add("useAnnouncement");
		builder.row();
		builder.add("usePassword", "", "split 2");
		builder.addSingle("password", "w 154");
		builder.row();
		builder.add("allowCallbridge");
		builder.row("0");
		// The model's disable-rule array has no huntGroupOptions entry, so the rule tying it to
		// active is built here and passed to the sub-form.
		DisabledRule huntGroupsDisableRule = new DisabledRule(
				"huntGroupOptions", "active", false);
		JComponent hgComp = new HuntGroupOptionsForm(getFormModel(),
				huntGroupsDisableRule).createFormControl();
		hgComp.setBorder(null);
		builder.add(hgComp, "span, grow");
		hgComp.setEnabled(false);

		builder.addHelpBorder("PromptedCallBackForm.options.title",
				"Help_PRMPTCB_CBOptions");
		return builder.getForm();
	}

	@Override
	public void preCommit(FormModel formModel) {
		// Index 0 identifies the single change record for this form's object; it is recorded
		// before the superclass preCommit runs.
		addChange(0);
		super.preCommit(formModel);
	}

	@Override
	protected void addChange(int index) {

		// An index of -1 records nothing.
		if (index == -1)
			return;

		ChangeModel changeModel = new ChangeModel(index);
		changeModel.setModel(getFormModel().getFormObject());
		ValidatingFormModel formModel = getFormModel();

		Set<String> fieldNames = formModel.getFieldNames();
		boolean foundChange = false;

		// For example, if only number and prefix were edited, the change model lists just those
		// two fields. If no field is dirty, nothing is added, so no empty change record reaches
		// the loader.
		for (String fieldName : fieldNames) {
			FieldMetadata metaData = formModel.getFieldMetadata(fieldName);
			if (metaData.isDirty()) {
				changeModel.addField(fieldName);
				foundChange = true;
			}
		}

		if (foundChange)
			getDetailChanges().add(changeModel);

	}
}
