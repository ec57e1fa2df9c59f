/*
 * Shows the auto route selection entries as a master table with a detail form, with panels below
 * for the system-wide enabled flag, the emergency number notice, the idt choice and a hunt group
 * edit button. Every panel binds to the parent form model of the system object. Its "enabled"
 * value turns the table and the edit command on and off, and its dirty fields are recorded as one
 * change before commit. Before the selection moves, the entry being left is checked: if its action
 * blocks calls and its leading digits begin any emergency number, a warning dialog is shown.
 */
package com.welvotor.phoenix.autorouteselection;

import com.welvotor.phoenix.commands.EditHuntGroupOptionCommand;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.GenericWarningDialog;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.forms.AbstractHorizontalMasterDetailForm;
import com.welvotor.phoenix.model.ChangeModel;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AutoRouteSelectionMasterForm extends AbstractHorizontalMasterDetailForm{

	public final static String FORM_ID = "AutoRouteSelectionMasterForm";
	private EditHuntGroupOptionCommand editHuntGroupsCommand;
	private HierarchicalFormModel parentFormModel;




	@Override
	protected String[] getColumnPropertyNames() {
		// Matched by index with getColumnPreferredWidths, so "id" comes first and can serve as the
		// sort property set in the constructor.
		return new String[]{"id", "leadingDigits", "action"};
	}

	@Override
	protected int[] getColumnPreferredWidths() {
		// The id column gets preferred width 0, while leadingDigits and action get 90 each.
		return new int[]{0,90,90};
	}

	@Override
	protected int getTableWidth(JTable table) {
		return 220;
	}

	public AutoRouteSelectionMasterForm(ValidatingFormModel parentFormModel, String property, Class <?> detailType) {
		super(parentFormModel,property,FORM_ID,detailType);
		setSortProperty("id");

		// Kept so that the enabling, binding and commit code works on system-level fields rather
		// than on the selected entry.
		this.parentFormModel = parentFormModel;

		// Created once here and shared by the enabled listener and the button built in
		// createGlobalControl.
		editHuntGroupsCommand = new EditHuntGroupOptionCommand(parentFormModel, "ARSEditHuntGroupOptionForm");
	}

	/**
	 * Adds a listener for later changes to "enabled", then applies the current value at once. Both
	 * casts unbox a Boolean, so a null value throws NullPointerException.
	 */
	private void addDisablingToControls(){
		ValueModel vm = parentFormModel.getValueModel("enabled");
		vm.addValueChangeListener(new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) {
				getMasterTable().setEnabled((Boolean) evt.getNewValue());
				editHuntGroupsCommand.setEnabled((Boolean) evt.getNewValue());
			}
		});
		getMasterTable().setEnabled((Boolean) vm.getValue());
		editHuntGroupsCommand.setEnabled((Boolean) vm.getValue());
	}
	
	@Override
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel formModel, ValueModel valueModel, ObservableList list) {
		return new AutoRouteSelectionDetailForm(this, formModel, valueModel, list);
	}
	
	
	@Override
	protected void updateControlsForState() {
		super.updateControlsForState();
		addDisablingToControls();
	}
	
	@Override
	protected JComponent createFormControl() {
		// The list spans the whole first row. On the second row, the emergency and global panels
		// share size groups sgx 1 and sgy 1, so they get equal width and height.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gap 10");
		builder.add(createARSListControl(), "spanx, growx, growy");
		builder.row();
		builder.add(createEmergencyWarningControl(), "growx, sgx 1, sgy 1");
		builder.add(createGlobalControl(), "growx, sgx 1, sgy 1");

		return builder.getPanel();
	}

	private JComponent createARSListControl(){
		SwingBindingFactory bindingFactory = new SwingBindingFactory(parentFormModel);
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fill");
		builder.row();
		builder.add(new JLabel(getMessage(getId()+".GlobalSettings.label")),"span");
		builder.row();
		// The base master-detail control loses its own border, so the border added below is its
		// only frame.
		JComponent comp = super.createFormControl();
		comp.setBorder(null);
		builder.add(comp, "span, growx");

		// Frames this block with a border tied to the "enabled" property and a help key.
		builder.addCheckedBorder("enabled", "Help_ARS_ActivateRtSelection");
		return builder.getForm();
	}


	private JComponent createEmergencyWarningControl(){
		MiGLayoutBuilder builder = new MiGLayoutBuilder();
		// toString throws NullPointerException if no emergency numbers are set. A value such as
		// "110,119" is shown as "110, 119".
		String emergString = parentFormModel.getValueModel("countryInfo.countryEmergenceNum").getValue().toString();
		emergString = emergString.replaceAll(",", ", ");
		builder.add(new JLabel(getMessage(getId()+".EmergencyService.label", new Object[]{emergString})));
		builder.addHelpBorder(getId()+".EmergencyPanel.label","Help_ARS_EmgSvcNo");
		return builder.getPanel();
	}

	protected JComponent createGlobalControl() {

		SwingBindingFactory bindingFactory = new SwingBindingFactory(parentFormModel);
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.add(new JLabel(getMessage(getId()+".SettingsMaxTime.label")),"span");
		builder.row();
		// Offers all 16 IDTTypes constants. With editing off, only these constants can be chosen.
		Binding binding = bindingFactory.createBoundComboBox("idt", AutoRouteSelectionSystem.IDTTypes.values());
		JComboBox combo = (JComboBox) binding.getControl();
		combo.setRenderer(new PropertiesListRenderer());
		combo.setEditable(false);
		builder.add(binding);
		builder.row();
		// The command is configured before the button is made, and then the button's text is
		// replaced by the Button_ARS_ARSHuntGroups message.
		getCommandConfigurer().configure(editHuntGroupsCommand);
		AbstractButton editButton = editHuntGroupsCommand.createButton();
		editButton.setText(getMessage("Button_ARS_ARSHuntGroups"));
		builder.add(editButton, "w button");
		builder.row();

		builder.addHelpBorder(getId()+".SettingsPanel.label","Help_ARS_ARS");
		return builder.getForm();
	}

	@Override
	public void preCommit(FormModel formModel) {
		// Dirty flags are read here, before commit() commits the parent model.
		addChange();

		super.preCommit(formModel);
	}

	@Override
	public void commit() {
		// The parent model is committed first, so system-level fields reach the system object
		// along with the entry changes.
		parentFormModel.commit();
		super.commit();
	}

	/**
	 * Builds one ChangeModel with id -1 over the system object and adds every dirty field name to
	 * it. For example, if only "idt" changed, the change lists just "idt". The change is queued
	 * only if at least one field is dirty. The loader saves it because its model is an
	 * AutoRouteSelectionSystem.
	 */
	protected void addChange() {
		ChangeModel changeModel = new ChangeModel(-1);
		changeModel.setModel(parentFormModel.getFormObject());
		HierarchicalFormModel formModel = parentFormModel;
		Set<String> fieldNames = formModel.getFieldNames();
		boolean foundChange = false;
		for(String fieldName : fieldNames){
			FieldMetadata metaData = formModel.getFieldMetadata(fieldName);
			if(metaData.isDirty()){
				changeModel.addField(fieldName);
				foundChange = true;
			}
		}
		if(foundChange){
			getDetailChanges().add(changeModel);
		}
	}

	@Override
	public void preSelectionChange() {
		
		// Index -1 means no entry is selected, so there is nothing to check.
		if (getDetailForm().getSelectedIndex() == -1){
			return;
		}
		if(getDetailFormModel().isValidating()){
			// The value must be a String. Splitting on "," and trimming each part below means
			// "110, 119" still matches.
			String emergString = (String) parentFormModel.getValueModel("countryInfo.countryEmergenceNum").getValue();
			String[] emergNums = emergString.split(",");
			String digits = (String) getDetailFormModel().getValueModel("leadingDigits").getValue();
			AutoRouteSelectionAction action = (AutoRouteSelectionAction) getDetailFormModel().getValueModel("action").getValue();
			if (action != null && action.isBlockCallsAction()) {
				for (String emergNum:emergNums){
					emergNum = emergNum.trim();
					// Warns when the digits are non-empty and a prefix of the number. Digits "11"
					// against "119" warn; "1190" fails the length test. break shows at most one
					// dialog even if several numbers match.
					if ((digits != null) && (digits.length() > 0) && (digits.length() <= emergNum.length()) && (emergNum.startsWith(digits))){
						GenericWarningDialog dialog = new GenericWarningDialog(getId()+".EmergencyService.label",emergString);
						dialog.setPreferredSize(new Dimension(350, 150));
						dialog.showDialog();
						break;
					}
				}
			}
		}
	}

}
