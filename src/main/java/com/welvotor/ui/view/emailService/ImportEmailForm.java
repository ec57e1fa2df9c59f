/*
 * Builds a small panel with an explanatory label and a button that runs the registered email
 * import command.
 */
package com.welvotor.ui.view.emailService;

import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.factory.ComponentFactory;

public class ImportEmailForm extends PhoenixForm {
	
	public ImportEmailForm(FormModel formModel) {
		super(formModel);
	}

	@Override
	protected JComponent createFormControl() {
		final CommandManager commandManager = getActiveWindow().getCommandManager();
		final ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutBuilder formBuilder = new MiGLayoutBuilder("fill, ins 10, gapy 10"); //$NON-NLS-1$
		// The label spans two cells so that it sits alone on the first row above the button.
		formBuilder.add(componentFactory.createLabel("EMAIL_ImportMainLabel"), "span 2"); //$NON-NLS-1$ //$NON-NLS-2$
		formBuilder.row();
		// The cast throws ClassCastException if the command registered under this id is not an
		// EmailImportCommand.
		AbstractCommand importCommand = (EmailImportCommand)commandManager.getCommand("emailImportCommand"); //$NON-NLS-1$
		AbstractButton importButton = importCommand.createButton();		
		// The button comes from the command, so clicking it executes the import; only its caption
		// is replaced here with the file-select message.
		importButton.setText(getMessage("email.fileselect")); //$NON-NLS-1$
		formBuilder.add(importButton);
		formBuilder.addHelpBorder("email.import.title", "Help_Email_Import"); //$NON-NLS-1$ //$NON-NLS-2$
		return formBuilder.getPanel();	
	}	
}
