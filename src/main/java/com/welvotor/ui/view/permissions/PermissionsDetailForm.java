/*
 * Detail form for one access code entry, with a name and a code, picked in the permissions master
 * list. The constructor first copies the access code list and the countryInfo.emergenceNumbers
 * list from the root form model into this form model, so the rules that name those paths can reach
 * them. It then adds validation rules, input filters and disable rules. createFormControl lays out
 * the two fields with a browse button and a clear button. All editing controls get disable rules
 * on "..system.permissions.activate" with the value false.
 */
package com.welvotor.ui.view.permissions;

import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.NumberTextComponentFilter;
import com.welvotor.ui.constraints.IfNotEmptyConstraint;
import com.welvotor.ui.constraints.IfThenConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.NotInListConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;
import com.welvotor.phoenix.constraints.WrappingPropertyConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.rules.factory.Constraints;

public class PermissionsDetailForm extends PhoenixDetailForm {
	public PermissionsDetailForm(HierarchicalFormModel parentFormModel,
			ValueModel childFormObjectHolder, ObservableList masterList) {
		super(parentFormModel, "PermissionsDetailForm", childFormObjectHolder, masterList);

		// These value models are added before the validations below, which refer to the same two
		// paths.
		FormModel rootFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		FormHelper.addValueModelFromFormModel(getFormModel(), rootFormModel, "system.permissions.accessCode");
		FormHelper.addValueModelFromFormModel(getFormModel(), rootFormModel, "countryInfo.emergenceNumbers");

		Constraints c = Constraints.instance();

		// Ties name to code: when code is not empty, name must not be empty either.
		addValidation(new IfThenConstraint(
				new NotEmptyConstraint("code"),
				new NotEmptyConstraint("name"),
				false));

		// Name and code are each checked for uniqueness against the access code list pulled in
		// above, with "id" passed as the identifying property.
		addValidation(new UniqueValueConstraint(
				"name",
				"system.permissions.accessCode",
				"id",
				c.required("code")));

		addValidation(new UniqueValueConstraint(
				"code",
				"system.permissions.accessCode",
				"id",
				c.required("code")));

		// Code may not equal any entry of the countryInfo.emergenceNumbers list.
		addValidation(new NotInListConstraint(
				"code",
				"countryInfo.emergenceNumbers"));

		// The IfNotEmpty wrapper lets an empty code pass. A non-empty code needs at least 4
		// characters, so "123" fails and "1234" passes. The 4 is passed again for the message.
		addValidation(new IfNotEmptyConstraint(new WrappingPropertyConstraint(
				"code",
				c.minLength(4),
				"PermissionsDetailForm.code.minLength",
				4)));

		// Filters act on what can be typed, separately from the validation rules above; code gets
		// two filters, applied in the order added.
		addComponentFilter("name", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("code", new NumberTextComponentFilter());

		addComponentFilter("code", new LimitedDigitTextComponentFilter(8));

		// Both fields share the disable rule that the browse and clear buttons receive below.
		addDisableRule("name", "..system.permissions.activate", false);
		addDisableRule("code", "..system.permissions.activate", false);
	}

	protected JComponent createFormControl() {
		BindingFactory bf = getBindingFactory();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bf, "gapy 10");
		builder.setDefaultLabelContraints("alignx right");

		builder.add("name", "w 150");

		AbstractCommand browseCmd = new SelectAccessCodeCommand(getFormModel());
		getCommandConfigurer().configure(browseCmd);
		AbstractButton browseButton = browseCmd.createButton();
		addDisableRule("..system.permissions.activate", false, browseButton);
		builder.add(browseButton);

		builder.row();
		builder.add("code", "w 150");

		builder.row();
		JButton clearButton = getComponentFactory().createButton("Button_ClearCode");
		addDisableRule("..system.permissions.activate", false, clearButton);
		// Clearing sets both fields to empty strings. With code empty, the min-length rule is
		// skipped by its IfNotEmpty wrapper, and the name-required rule has nothing to enforce.
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getValueModel("name").setValue("");
				getValueModel("code").setValue("");
			}
		});
		// "skip 1" leaves the label column empty, so the button lines up under the fields.
		builder.add(clearButton, "skip 1");

		return builder.getForm();
	}

}
