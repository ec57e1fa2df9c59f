/*
 * Copies one form property's current value to the system clipboard as text; the property name is
 * fixed when the command is constructed.
 */
package com.welvotor.ui.commands;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.command.ActionCommand;

public class CopyToClipboardCommand extends ActionCommand {

	private FormModel formModel;
	private String propertyName;

	public CopyToClipboardCommand(FormModel formModel, String propertyName) {
		super("CopyToClipboardCommand");
		
		this.formModel = formModel;
		this.propertyName = propertyName;
	}
	
	@Override
	protected void doExecuteCommand() {
		Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
		
		// String.valueOf turns a null value into the text "null" instead of failing.
		String value = String.valueOf(formModel.getValueModel(propertyName).getValue());
		StringSelection data = new StringSelection(value);
		
		// The selection is also passed as its own clipboard owner.
		c.setContents(data, data);
	}
}
