/*
 * Shows remote extensions as a table sorted by id, with id, first name and last name columns,
 * beside a detail form that loads lazily for the selected row. The constructor builds one add
 * command and one remove command that both point back to this form. createDetailForm registers the
 * remove command on the detail form's editing index so the command can update its enabled state,
 * and removeListeners takes that registration off again. The info message and the empty-list
 * message both take the lower and upper remote extension bounds from the dial plan mode held in
 * the parent form model.
 */
package com.welvotor.phoenix.rext;

import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.forms.AbstractAddRemoveMasterDelayedDetailForm;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.AbstractDetailForm;

public class RemoteExtensionMasterForm extends AbstractAddRemoveMasterDelayedDetailForm{
	
	private AddRemoteExtensionCommand addCommand; 
	private RemoveRemoteExtensionCommand removeCommand;
	
	public RemoteExtensionMasterForm(ValidatingFormModel parentFormModel, String masterName,
			String formId, Class<?> detailType, RemoteExtensionPageLoader modelLoader) {
		super(parentFormModel, masterName, formId, detailType, modelLoader);
		
		addCommand = new AddRemoteExtensionCommand(this);
		removeCommand = new RemoveRemoteExtensionCommand(this);
		
		setSortProperty("id");
	}

	@Override
	protected AbstractDetailForm createDetailForm(final HierarchicalFormModel parentFormModel, final ValueModel valueHolder, final ObservableList masterList) {
		RemoteExtensionDetailForm detailForm = new RemoteExtensionDetailForm(parentFormModel, "RemoteExtensionDetails", 
																valueHolder, masterList, this);
		// The remove command is handed to the detail form and also listens to its editing index,
		// so its propertyChange runs whenever the edited row changes.
		detailForm.initialize(removeCommand);
		detailForm.getEditingIndexHolder().addValueChangeListener(removeCommand);
		return detailForm;
	}

	

	/**
	 * The only listener is registered in createDetailForm, so there is nothing to add here.
	 */
	public void addListeners() {

	}

	public void removeListeners() {
		// Detaches the listener added in createDetailForm, so it relies on getDetailForm returning
		// the form built there.
		getDetailForm().getEditingIndexHolder().removeValueChangeListener(removeCommand);
	}

	
	@Override
	protected Border getContentBorder() {
		return new EmptyBorder(6,0,0,0);
	}

	
	@Override
	protected Border getTableBorder() {
		return new EmptyBorder(7,0,0,0);
	}

	
	@Override
	protected int getSplitterWidth() {
		return 2;
	}

	
	@Override
	protected String[] getColumnPropertyNames() {
		return new String[]{"id","firstName","lastName"};
	}

	
	@Override
	protected boolean isDetailDisplayable(Object detailObject) {
		// Only enabled extensions show a detail; the cast requires every row object to be a
		// RemoteExtension.
		return ((RemoteExtension)detailObject).isEnabled();
	}

	@Override
	public String getInfoMessageKey(){
		return "RemoteExtension.info.label";
	}
	
	@Override
	public Object[] getInfoMessageArgs(){
		// valueMap[dialPlanMode] is the entry that RemoteExtensionPageLoader.fetchInitial puts
		// into the holder under "dialPlanMode", and it must be non-null here.
		DialPlanMode dm = (DialPlanMode) getFormModel().getParent().getValueModel("valueMap[dialPlanMode]").getValue();
		return new Object[] {
				String.valueOf(dm.getLowerBound(DisplayNameType.REXT)),
				String.valueOf(dm.getUpperBound(DisplayNameType.REXT))
		};
	}
	
	@Override
	protected String getEmptyListMessageKey() {
		return "RemoteExtension.emptyList.label";
	}
	
	@Override
	public Object[] getEmptyListMessageArgs(){
		DialPlanMode dm = (DialPlanMode) getFormModel().getParent().getValueModel("valueMap[dialPlanMode]").getValue();
		return new Object[] {
				String.valueOf(dm.getLowerBound(DisplayNameType.REXT)),
				String.valueOf(dm.getUpperBound(DisplayNameType.REXT))
		};
	}
	
	@Override
	public AbstractCommand getAddCommand() {

		// The window is set again on every call, so the command always uses the window that is
		// active when it is requested.
		addCommand.setApplicationWindow(getActiveWindow());
		return addCommand;
	}

	
	@Override
	public AbstractCommand getRemoveCommand() {
		removeCommand.setApplicationWindow(this.getActiveWindow());
		return removeCommand;
	}


}
