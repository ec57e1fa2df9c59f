/*
 * Detail editor for the selected ring group: the upper part binds group name, display name, ring
 * pattern and the extension list, and the lower part embeds the call cascade form for the call
 * handling options. Call initialize after construction: it attaches the disable-confirmation
 * dialog and listeners that push group-name and enabled edits to the shared CallCascadeManager,
 * keyed by the group's toString label. On commit, preCommit turns the dirty fields into a
 * ChangeModel that goes into the change set provider's detail changes.
 */
package com.welvotor.phoenix.ringgroups;

import com.welvotor.phoenix.common.callcascade.CallCascadeManager;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.forms.callcascade.CallCascadeForm;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisableConfimationDialog;
import com.welvotor.phoenix.common.ui.DisplayValueProviderComparator;
import com.welvotor.phoenix.common.ui.DisplayValueProviderListRenderer;
import com.welvotor.phoenix.common.ui.NonSelectionModel;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.model.ChangeModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class RingGroupDetailForm extends AbstractPhoenixDetailForm {

	/**
	 * Receives the ChangeModel built by addChange whenever a commit finds dirty fields.
	 */
	private ChangeSetProvider changeSetProvider;

	public RingGroupDetailForm(HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder,
			ObservableList masterList, ChangeSetProvider changeSetProvider) {
		super(parentFormModel, formId, childFormObjectHolder, masterList);
		this.changeSetProvider = changeSetProvider;

	}

	public void initialize() {
		// Attached to the "enabled" property, with message keys for its title and two text parts.
		new DisableConfimationDialog(this, "enabled", "DISABLE_RINGGROUP_TITLE", "RINGGROUP_DISABLE_PANEL_TEXT",
				"RINGGROUP_DISABLE_PANEL_TEXT2");

		addCallCascadeListeners();
	}

	@Override
	protected JComponent createFormControl() {
		// Stacks the details section above the call cascade section, both filling the width.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fillx");
		builder.add(createDetailsComponent(), "growx");
		builder.row();
		builder.add(createCallCascadeComponent(), "growx");

		return builder.getPanel();
	}

	private JComponent createDetailsComponent() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, ins 10");
		builder.add("groupName", "sgx 1");
		builder.row();

		builder.add("displayName", "sgx 1");

		builder.add("ringPattern", "gapleft 10", "");

		builder.row();

		Map<Object, Object> context = new HashMap<Object, Object>();
		// The list offers the same value model it is bound to as its selectable items, so it shows
		// exactly the current extensions.
		context.put("selectableItems", getValueModel("extensionList.extensions"));
		context.put("renderer", new DisplayValueProviderListRenderer());
		context.put("comparator", new DisplayValueProviderComparator());

		Binding binding = bindingFactory.createBinding(JList.class, "extensionList.extensions", context);
		JList extList = (JList) binding.getControl();
		extList.setOpaque(true);
		// The list's own selection model is wrapped in a NonSelectionModel.
		extList.setSelectionModel(new NonSelectionModel(extList.getSelectionModel()));

		builder.addInScrollPane(binding, "w 200::256, sgx 1");

		// Extensions are changed through this command's dialog on the "extensionList" property,
		// not by picking items in the list.
		AbstractCommand editCommand = new EditExtensionListCommand(getFormModel(), "extensionList", "Extension.dialog.title");
		getCommandConfigurer().configure(editCommand);

		builder.add(editCommand.createButton(), "wmin button, spanx, bottom, left");

		builder.addHelpBorder("Help_RGroup_ActivateGrp", "RingGroups.title", "displayName");
		return builder.getForm();
	}

	private void addCallCascadeListeners() {
		final CallCascadeManager manager = CallCascadeManager.getInstance();

		getFormModel().getValueModel("groupName").addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// The new group name is written into the form object at once, before any commit,
				// so getDisplayValue already includes it when the manager entry is updated.
				RingGroup rg = (RingGroup) getFormObject();
				rg.setGroupName((String) evt.getNewValue());
				manager.setDisplayValue(rg.toString(), rg.getDisplayValue());
			}
		});

		getFormModel().getValueModel("enabled").addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				RingGroup rg = (RingGroup) getFormObject();
				// The manager entry is keyed by toString, e.g. "RG_POS2", so it must match the key
				// used for the display value.
				manager.setActive(rg.toString(), (Boolean) evt.getNewValue());
			}
		});

	}

	private JComponent createCallCascadeComponent() {
		CallCascadeForm callCascadeFormFactory = CallCascadeForm.createRgCallCascadeForm(getFormModel());
		JComponent comp = callCascadeFormFactory.getControl();
		FormHelper.addHelpBorder(comp, "CALL_HANDLING_BORDER", "Help_RGroup_CallCascade");
		return comp;
	}

	@Override
	public void preCommit(FormModel formModel) {
		// Changes are recorded while the field metadata still marks which fields were edited,
		// before the superclass continues the commit.
		addChange(getSelectedIndex());
		super.preCommit(formModel);
	}

	protected void addChange(int index) {
		// -1 means no group is selected, so there is nothing to record.
		if (index == -1)
			return;

		RingGroup model = (RingGroup) getFormObject();
		// The selection index is replaced by the group's own index, so the change is filed under
		// the group's position, not its place in the list.
		index = model.getChangeSetProviderIndex();

		ChangeModel changeModel = new ChangeModel(index);
		changeModel.setModel(model);
		ValidatingFormModel formModel = getFormModel();
		Set<String> fieldNames = formModel.getFieldNames();
		boolean foundChange = false;
		for (String fieldName : fieldNames) {

			FieldMetadata metaData = formModel.getFieldMetadata(fieldName);
			if (metaData.isDirty()) {
				// Any dirty field path containing "callHandlingOptions" is stored with the options
				// object, whose format arguments getCallHandlingOptions has just set to this
				// group's index.
				if (fieldName.contains("callHandlingOptions")) {
					changeModel.addField(fieldName, model.getCallHandlingOptions());
				} else {
					changeModel.addField(fieldName);
				}
				foundChange = true;
			}
		}
		// A ChangeModel with no dirty fields is dropped and the call cascade target is left alone.
		if (foundChange) {
			changeSetProvider.getDetailChanges().add(changeModel);
			CallCascadeAssistant.setTargetEntry(model.toString(), model);
		}
	}
}
