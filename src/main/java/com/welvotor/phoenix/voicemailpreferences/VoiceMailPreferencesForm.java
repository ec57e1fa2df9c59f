/*
 * Builds the voicemail preferences screen from four stacked panels, each with a help border: the
 * message light setting, the mailbox settings with a nested blank message panel, access, and a row
 * of management command buttons. The data panels bind fields of the form object through the
 * binding factory. The management panel only places buttons for commands that it fetches by id
 * from the active window's command manager. On commit, preCommit first records a change report of
 * the dirty fields under index 0, then hands over to the superclass.
 */
package com.welvotor.phoenix.voicemailpreferences;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;
import com.welvotor.phoenix.model.ChangeModel;

import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class VoiceMailPreferencesForm extends AbstractPhoenixForm {

	public VoiceMailPreferencesForm(Object formObject) {
		super(formObject);
	}

	@Override
	protected JComponent createFormControl() {
		// fillx and the growx on each added panel stretch every section to the full width, and
		// wrap puts each section on its own row.
		JPanel panel = getComponentFactory().createPanel(new MigLayout("ins 10, gapy 10, fillx"));

		panel.add(createGlobalPanel(), "wrap, growx");

		panel.add(createMailboxPanel(), "wrap, growx");

		panel.add(createAccessPanel(), "wrap, growx");

		panel.add(createManagmentPanel(), "wrap, growx");

		return panel;
	}

	private JComponent createGlobalPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10");

		builder.add("vmPulseMessageLight");

		builder.addHelpBorder("VoiceMailPreferencesForm.GlobalPanel.label", "Help_VMPrefer_MWI");

		return builder.getForm();
	}

	private JComponent createMailboxPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		// The third column takes the remaining width, and with growprio 101 it grows ahead of
		// columns at the default priority.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fillx",
				"[][][fill, growprio 101]");
		Binding binding;

		// Each enum combo uses PropertiesListRenderer for its entries, and sgx 1 puts the three
		// combos in one shared width group.
		binding = bindingFactory.createBoundComboBox("vmPlayOrder", VoiceMailPlayOrder.values());
		((JComboBox) binding.getControl()).setRenderer(new PropertiesListRenderer());
		builder.add(binding, "sgx 1");
		builder.row();

		binding = bindingFactory.createBoundComboBox("vmNotifyPager", VoiceMailNotifyOption.values());
		((JComboBox) binding.getControl()).setRenderer(new PropertiesListRenderer());
		builder.add(binding, "sgx 1");
		builder.row();

		binding = bindingFactory.createBoundComboBox("vmMaxMessage", VoiceMailMaxLength.values());
		((JComboBox) binding.getControl()).setRenderer(new PropertiesListRenderer());
		builder.add(binding, "sgx 1");
		builder.row();

		builder.add(createBlankSettingsPanel(), "growx, spanx");

		builder.addHelpBorder("VoiceMailPreferencesForm.MailboxPanel.label", "Help_VMPrefer_Setting");

		return builder.getForm();
	}

	private JComponent createBlankSettingsPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
		Binding binding;

		builder.add("vmRemoveBlank");
		builder.row();

		// This combo uses the array's own entries with no custom renderer, unlike the enum combos
		// above.
		binding = bindingFactory.createBoundComboBox("vmRemoveLength", VoiceMailPreferences.VM_REMOVE_LENGTH_OPTIONS);
		builder.add(binding);

		builder.setBorder(FormHelper.createTitledBorder(getMessage("VoiceMailPreferencesForm.BlankSettingsPanel.label")));

		return builder.getForm();
	}

	private JComponent createAccessPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fillx",
				"[][][fill, growprio 101]");

		builder.add(getComponentFactory().createLabel("VoiceMailPreferencesForm.AccessPanel.info"));
		builder.row();

		builder.add("vmPasswordDisabled");

		builder.addHelpBorder("VoiceMailPreferencesForm.AccessPanel.label", "Help_VMPrefer_Access");

		return builder.getForm();
	}

	private JComponent createManagmentPanel() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, fillx");

		// All three command ids must be registered with the command manager before this panel is
		// built, because createButton is called directly on whatever getCommand returns.
		CommandManager commandManager = getActiveWindow().getCommandManager();

		AbstractCommand viewCommand = (AbstractCommand) commandManager.getCommand("voicemailManagerMailboxStatusCommand");
		builder.add(viewCommand.createButton(), "alignx right, sgx 1");

		AbstractCommand resetCommand = (AbstractCommand) commandManager.getCommand("voicemailManagerResetMailboxesCommand");
		builder.add(resetCommand.createButton(), "alignx center, sgx 1");

		AbstractCommand deleteCommand = (AbstractCommand) commandManager.getCommand("voicemailManagerDeleteMailboxPasswordCommand");
		builder.add(deleteCommand.createButton(), "alignx left, sgx 1");

		builder.addHelpBorder("VoiceMailPreferencesForm.ManagmentPanel.label", "Help_VMPrefer_Management");

		return builder.getPanel();
	}

	@Override
	public void preCommit(FormModel formModel) {
		// The report is gathered first, from the field metadata as it stands before the superclass
		// step runs.
		addChange(0);
		super.preCommit(formModel);
	}

	/**
	 * Records a change report listing the dirty fields of the form object,
	 * if any field has changed.
	 */
	@Override
	protected void addChange(int index) {
		// An index of -1 skips recording entirely.
		if (index == -1)
			return;

		ChangeModel changeModel = new ChangeModel(index);
		changeModel.setModel(getFormModel().getFormObject());

		ValidatingFormModel formModel = getFormModel();

		Set<String> fieldNames = formModel.getFieldNames();
		boolean foundChange = false;
		// For example, if only vmPlayOrder and vmRemoveBlank were edited, the report lists those
		// two names and is added once. With no dirty fields, no report is added.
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
