/*
 * Edits a phone's line-appearance keys in a dialog whose form model wraps the owning command's
 * form object. It offers commands to load defaults, open or save a template and, for printable
 * models, print labels. Each of these commands shares the dialog's form model and the same
 * LineAppearanceProperties. On finish, instance ids are repaired through EditLineAppearanceCommand
 * before the parent commits.
 */
package com.welvotor.ui.view.localExts.lineAppearance;

import com.welvotor.ui.dialog.LoadingDialog;

import java.awt.Cursor;
import java.awt.Dimension;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.ActionCommandInterceptor;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

class EditLineAppearanceDialog extends LoadingDialog {

	final ActionCommand defaultCommand;
	final ActionCommand openTemplateCommand;
	final ActionCommand saveTemplateCommand;
	final ActionCommand printCommand;
	final LineAppearanceProperties laProperties;

	final EditLineAppearanceCommand command;

	EditLineAppearanceDialog(EditLineAppearanceCommand command, String title, Dimension size, LineAppearanceProperties properties) {
		super(title, size);
		this.command = command;
		this.laProperties = properties;
		// Each command is handed the dialog's form model, so it acts on the values being edited
		// rather than on the command's form model.
		defaultCommand = new DefaultLineAppearanceCommand(getFormModel(), laProperties);
		openTemplateCommand = new OpenTemplateCommand(getFormModel(), laProperties);
		saveTemplateCommand = new SaveTemplateCommand(getFormModel(), laProperties);
		printCommand = new PrintLineAppearanceCommand(getFormModel(),laProperties);
		// One interceptor is shared by the default, open-template and save-template commands. It
		// shows a wait cursor before each run and restores the default cursor afterwards; the
		// print command is not given it.
		ActionCommandInterceptor busyInterceptor = new ActionCommandInterceptor() {
			@Override
			public boolean preExecution(ActionCommand command) {
				getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));
				return true;
			}
			@Override
			public void postExecution(ActionCommand command) {
				getDialog().setCursor(Cursor.getDefaultCursor());
			}
		};
		defaultCommand.addCommandInterceptor(busyInterceptor);
		openTemplateCommand.addCommandInterceptor(busyInterceptor);
		saveTemplateCommand.addCommandInterceptor(busyInterceptor);
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		// A separate form model is built over the same form object the command edits, so
		// committing this dialog writes into that object.
		return FormModelHelper.createFormModel(command.formModel.getFormObject(), "lineAppearance");
	}

	@Override
	protected Form createForm() {
		return new EditLineAppearanceForm(getFormModel(), laProperties);
	}

	@Override
	protected boolean onFinish() {
		// Ids are fixed before super.onFinish so the parent's finish handling sees the corrected
		// values.
		EditLineAppearanceCommand.fixInstanceIds(getFormModel(), laProperties);
		return super.onFinish();
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		// The print button appears only for phone models whose properties mark them printable.
		if(laProperties.isPrintable())
		{
			return new AbstractCommand[] {
					defaultCommand,
					openTemplateCommand,
					saveTemplateCommand,
					printCommand,
					getFinishCommand(),
					getCancelCommand()
			};
		}
		else
		{
			return new AbstractCommand[] {
				defaultCommand,
				openTemplateCommand,
				saveTemplateCommand,
				getFinishCommand(),
				getCancelCommand()
		};
		}
	}
}
