/*
 * Detail form for the voicemail broadcast list selected in the master table. It edits the label
 * and number and shows a read-only subscriber list with an Edit button. It also shows a greeting
 * panel with a command that loads an audio file into the entry's greeting path. The number is
 * validated against the voicemail-list dial-plan rules and must be unique, and the subscriber list
 * must not be empty.
 */
package com.welvotor.ui.view.voicemailBroadcasts;

import com.welvotor.model.DialPlanNumberType;
import com.welvotor.ui.commands.EditTargetableListCommand;
import com.welvotor.ui.commands.LoadAudioFileCommand;
import com.welvotor.phoenix.common.ui.NoListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.DialPlanNumberConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.list.DynamicListModel;

public class VoicemailBroadcastDetailForm extends PhoenixDetailForm {

	/**
	 * The {0} placeholder is filled from the argument value models, so the greeting path points to
	 * the database entry with the same id as the edited list.
	 */
	private final String LOAD_GREETING_PATH = "/db/voiceMailDistributionList/entry[{0}]/greetingFile";
	private final ValueModel[] LOAD_GREETING_PATH_ARGS;

	public VoicemailBroadcastDetailForm(HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder, ObservableList masterList) {
		super(parentFormModel, "VoicemailBroadcast", childFormObjectHolder, masterList);
		addValidation(new DialPlanNumberConstraint("displayName", DialPlanNumberType.VM_LIST));
		addValidation(new UniqueDialPlanNumberConstraint("displayName", DialPlanNumberType.VM_LIST));
		addValidation(new NotEmptyConstraint("subscribers"));
		// This runs after the super constructor because getValueModel needs the form model that
		// the super constructor sets up; the id value model follows the selected row.
		LOAD_GREETING_PATH_ARGS = new ValueModel[] { getValueModel("id") };
	}

	@Override
	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");

		builder.add(getComponentFactory().createLabel("VoicemailBroadcast.headertext.label"), "span 2, growx");
		builder.row();
		builder.add("label", "sgx 1");
		builder.row();
		builder.add("displayName", "sgx 1");
		builder.row();

		JList list = componentFactory.createList();
		// DynamicListModel follows the subscribers value model, so changes made through the Edit
		// command show up in the list.
		list.setModel(new DynamicListModel(getValueModel("subscribers")));
		list.setCellRenderer(new TranslatedListRenderer());
		list.setOpaque(true);
		// With NoListSelectionModel, rows cannot be selected, which keeps this list display-only;
		// changes go through the Edit command.
		list.setSelectionModel(new NoListSelectionModel());

		// The list is tied to the field metadata of "subscribers", so it follows that property's
		// state, such as read-only, in the same way the bound fields do.
		FormHelper.bindComponentsToFieldMetaData(getFormModel(), "subscribers", list);

		builder.add(builder.createLabelFor("subscribers"), "top, right");
		builder.addInScrollPane(list, "w 200::256, split 2, sgx 1");

		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		ValueModel allExtensionsVM = parentFormModel.getValueModel("allVMs");

		// The Edit command is given the subscribers value model to change and the full voicemail
		// list from the root model to choose from.
		AbstractCommand editCmd = new EditTargetableListCommand("Button_Edit", "VoicemailBroadcast.dialog.title", getValueModel("subscribers"), allExtensionsVM);
		getCommandConfigurer().configure(editCmd);

		builder.add(editCmd.createButton(), "wmin button, bottom, left");
		builder.row();
		builder.add(createGreetingControl(), "spanx, growx");

		builder.addHelpBorder("Help_VMBroadcast", "VoicemailBroadcast.title", "displayName");
		return builder.getForm();
	}

	private JComponent createGreetingControl() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10");
		builder.add(componentFactory.createLabel("VoicemailPanel_MailboxGreeting_label"));

		LoadAudioFileCommand loadFileCmd = new LoadAudioFileCommand(LOAD_GREETING_PATH, LOAD_GREETING_PATH_ARGS);
		getCommandConfigurer().configure(loadFileCmd);
		AbstractButton loadBtn = loadFileCmd.createButton();
		builder.add(loadBtn, "gapbefore 10");

		builder.addTitleBorder("voicemail.mailboxgreeting.title");
		// The whole greeting panel is hidden when the load command is not visible, so the title
		// border is not shown with no button inside it.
		builder.getForm().setVisible(loadFileCmd.isVisible());

		return builder.getForm();
	}

}
