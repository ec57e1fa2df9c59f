/*
 * Menu command, enabled only in SYSTEM mode, that opens a UPnP status dialog. Each run builds a
 * new list model, form and loader; the loader gets this command's communication manager and fills
 * the list, and the form shows that list as a table. The only button is the cancel command, given
 * the Button_Close id, and no change set provider is supplied.
 */
package com.welvotor.phoenix.commands.upnpStatus;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class UPnPStatusCommand extends PhoenixCommand {

	//set whether the supplemental text should be shown in the dialog
	private boolean showSupplementalText = false;
	
	@Override
	public boolean isEnabled(CommandState newState) {
		switch(newState) {
		case INITIAL:
			return false;
		case FILE:
			return false;
		case SYSTEM:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Read each time the dialog opens, so a change affects the next dialog, not one already shown.
	 */
	public void setShowSupplementalText(boolean showSupplementalText) {
		this.showSupplementalText = showSupplementalText;
	}

	@Override
	protected void doExecuteCommand() {
		new LoadableApplicationDialog<ObjectListHolder<UPnPStatus>>("UPnPStatusForm.title", 575, 350) {
			private ObjectListHolder<UPnPStatus> model = new ObjectListHolder<UPnPStatus>();
			private UPnPStatusForm form = new UPnPStatusForm(model);
			private UPnPStatusLoader loader = new UPnPStatusLoader();

			@Override
			protected JComponent createForm() {
				addCommitableForm(form);
				// Must come before the page control is requested, because the form reads the flag
				// only while building its label.
				form.setShowSupplementalText(UPnPStatusCommand.this.showSupplementalText);
				return new FormBackedDialogPage(form).getControl();
			}
			
			@Override
			protected AbstractModelLoader<ObjectListHolder<UPnPStatus>> getLoader() {
				loader.setCommunicationManager(UPnPStatusCommand.this.getCommunicationManager());
				return loader;
			}
			
			@Override
			protected String getCancelCommandId() {
				return "Button_Close";
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}

			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[]{ getCancelCommand() };
			}

			@Override
			protected ObjectListHolder<UPnPStatus> getModelObject() {
				return model;
			}
		}.showDialog();		
	}
}
