package com.welvotor.phoenix.commands.toolsMenu.syslogOutput;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import javax.swing.JComponent;

import org.springframework.richclient.dialog.FormBackedDialogPage;

public class SyslogOutputCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		// The title key and fixed width and height size the dialog; the anonymous subclass owns
		// one model object and one loader for this dialog only.
		new LoadableApplicationDialog<SyslogOutput>("SyslogOutputForm.title", 391, 130) {

			private SyslogOutputLoader loader = new SyslogOutputLoader();

			private SyslogOutput syslogOutput = new SyslogOutput();

			@Override
			protected JComponent createForm() {
				SyslogOutputForm form = new SyslogOutputForm(syslogOutput);
				addCommitableForm(form);
				return new FormBackedDialogPage(form).getControl();
			}

			@Override
			protected AbstractModelLoader<SyslogOutput> getLoader() {
				// The communication manager is set on every call, so the loader uses whatever
				// connection the command holds when the dialog asks for it.
				loader.setCommunicationManager(SyslogOutputCommand.this.getCommunicationManager());
				return loader;
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				// No change set is supplied for this dialog.
				return null;
			}

			@Override
			protected SyslogOutput getModelObject() {
				return syslogOutput;
			}
		}.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Syslog settings are live system data, so the command is enabled only in the SYSTEM
		// state, never for INITIAL, FILE or any other state.
		switch (newState) {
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

}
