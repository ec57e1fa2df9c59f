/*
 * Builds a display-only panel listing a form model's hunt group access entries, with an edit
 * button that runs a command to change them. The constructor registers disable rules on the
 * huntGroupAccess property for each gating property. createFormControl then builds the list and
 * the button, and adds matching rules on the button because it is not a bound field. setHelpKey
 * must be called before the control is created, because helpKey is read only in createFormControl.
 */
package com.welvotor.ui.form.huntGroups;

import com.welvotor.ui.commands.EditHuntGroupAccessCommand;
import com.welvotor.phoenix.common.ui.NoListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.list.DynamicListModel;
import org.springframework.richclient.list.FilteredListModel;

public class HuntGroupAccessForm extends PhoenixForm {
	private String helpKey = null;
	/**
	 * Kept so that createFormControl can attach the same gating properties to the edit button
	 * after construction.
	 */
	private final String[] enabledProps;

	/**
	 * @param enabledProps FormModel properties that must all be true for the
	 *        hunt group access list and its edit button to be enabled.
	 */
	public HuntGroupAccessForm(FormModel formModel, String... enabledProps) {
		super(formModel);
		this.enabledProps = enabledProps;
		for (String enabledProp : enabledProps) {
			// Disables the bound huntGroupAccess property while enabledProp is false. With no
			// enabledProps passed, the loop adds no rules.
			addDisableRule("huntGroupAccess", enabledProp, false);
		}
	}

	public void setHelpKey(String helpKey) {
		this.helpKey = helpKey;
	}

	@Override
	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");

		JList list = componentFactory.createList();
		// Wraps the value model in a filtered view that shows only entries whose targetActive
		// property equals true. The underlying huntGroupAccess value still holds every entry.
		list.setModel(new FilteredListModel(new DynamicListModel(getValueModel("huntGroupAccess")), new PropertyEqualsConstraint("targetActive", true)));
		list.setCellRenderer(new TranslatedListRenderer());
		list.setOpaque(true);
		// A selection model that accepts nothing keeps the list display-only, so changes go
		// through the edit button.
		list.setSelectionModel(new NoListSelectionModel());
		FormHelper.bindComponentsToFieldMetaData(getFormModel(), "huntGroupAccess", list);
		builder.add(componentFactory.createLabel("HuntGroupOptionsForm.selectedHuntGroups.label"), "top, right");
		builder.addInScrollPane(list, "hmin 150, w 230, growx");

		AbstractCommand edtCmd = new EditHuntGroupAccessCommand("Button_Edit", "EditHuntGroupOptionForm", getFormModel(), "huntGroupAccess", "hg80EnforceRules");
		getCommandConfigurer().configure(edtCmd);
		AbstractButton button = edtCmd.createButton();
		for (String enabledProp : enabledProps) {
			addDisableRule(enabledProp, false, button);
		}
		builder.add(button, "bottom, wmin button");
		// A null helpKey, the default, leaves the panel without a help border.
		if (helpKey != null) {
			builder.addHelpBorder("HuntGroupOptionsForm.panel1", helpKey);
		}
		return builder.getForm();
	}

}
