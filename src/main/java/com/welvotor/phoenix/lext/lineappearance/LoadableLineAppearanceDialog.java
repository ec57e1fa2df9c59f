/*
 * Shows the line appearance dialog for one extension box of a phone model: the constructor builds
 * the LineAppearance model object and picks the dialog size, createForm wraps that object in a
 * LineAppearanceForm, and the Default, template and print buttons delegate to that form. Around
 * loading, preLoad disables the buttons, saves the current form and runs the resource loader, and
 * postLoad enables them again. The form field is only set in createForm, so the delegating
 * commands rely on it having run.
 */
package com.welvotor.phoenix.lext.lineappearance;

import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.lext.IPExtensionDetails;
import com.welvotor.phoenix.lext.PhoneModelEnum;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.form.FormModelHelper;

/**
 * Implements the Line Appearance dialog.<br>
 * 
 */
public class LoadableLineAppearanceDialog extends
		LoadableApplicationDialog<LineAppearance> {
	private final LineAppearanceFormProperties laProperties;
	private final LineAppearance lineAppearance;
	private LineAppearanceForm lineAppearanceForm;
	/**
	 * Fixed at construction from the form properties; decides whether the print button is offered.
	 */
	private final boolean printable;
	private final ActionCommand defaultCommand = new ActionCommand(
			"Button_Default") {
		@Override
		protected void doExecuteCommand() {
			lineAppearanceForm.applyDefaults();
		}
	};

	private final ActionCommand printCommand = new ActionCommand(
			"Button_Print") {
		@Override
		protected void doExecuteCommand() {
			lineAppearanceForm.printLabel();
		}
	};

	private final ActionCommand openTemplateCommand = new ActionCommand(
			"Button_OpenTemplate") {
		@Override
		protected void doExecuteCommand() {
			lineAppearanceForm.openTemplate();
		}
	};

	private final ActionCommand saveTemplateCommand = new ActionCommand(
			"Button_SaveTemplateAs") {
		@Override
		protected void doExecuteCommand() {
			lineAppearanceForm.saveTemplate();
		}
	};

	/**
	 * Constructor.<br>
	 * 
	 * @param phoneModel
	 * @param location
	 * @param extId
	 * @param boxId
	 */
	public LoadableLineAppearanceDialog(final PhoneModelEnum phoneModel,
			IPExtensionDetails.Location location, int extId, int boxId) {
		super();
		laProperties = new LineAppearanceFormProperties(phoneModel, location);

		setTitle(laProperties.getTitle());
		lineAppearance = new LineAppearance(phoneModel, location);
		lineAppearance.setBoxId(boxId);
		lineAppearance.setExtId(extId);
		printable = laProperties.isPrintable();

		// Size depends on a positive module size and on the maximum line appearance count: module
		// size 1 with 16 appearances gives 950x660, while module size 0 with 8 appearances gives
		// 800x400.
		if (laProperties.getModuleSize() > 0) {
			if (laProperties.getMaxLineAppearance() > 12) {
				setPreferredSize(new Dimension(950, 660));
			} else {
				setPreferredSize(new Dimension(950, 500));
			}
		} else {
			if (laProperties.getMaxLineAppearance() > 11) {
				setPreferredSize(new Dimension(950, 500));
			} else {
				setPreferredSize(new Dimension(800, 400));
			}
		}
	}

	@Override
	protected JComponent createForm() {
		// Builds a fresh form model around the object created in the constructor and registers the
		// form as commitable with the dialog.
		final ValidatingFormModel formModel = FormModelHelper
				.createFormModel(getModelObject());
		lineAppearanceForm = new LineAppearanceForm(formModel, laProperties);
		addCommitableForm(lineAppearanceForm);

		return new FormBackedDialogPage(lineAppearanceForm).getControl();
	}

	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		return null;
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		Object[] commandGroupMembers;

		// The print command sits between the template commands and Finish only when the properties
		// report a printable model.
		if (printable) {
			commandGroupMembers = new AbstractCommand[] { getDefaultCommand(),
					getOpenTemplateCommand(), getSaveTemplateCommand(),
					getPrintCommand(), getFinishCommand(), getCancelCommand() };
		} else {
			commandGroupMembers = new AbstractCommand[] { getDefaultCommand(),
					getOpenTemplateCommand(), getSaveTemplateCommand(),
					getFinishCommand(), getCancelCommand() };
		}
		return commandGroupMembers;
	}

	/**
	 * Buttons stay disabled while loading; the current form is saved first, then the
	 * lineAppearanceResourceLoader bean from the application context loads with an empty list.
	 */
	@Override
	protected void preLoad() throws Exception {
		// Disable
		getDefaultCommand().setEnabled(false);
		getOpenTemplateCommand().setEnabled(false);
		getSaveTemplateCommand().setEnabled(false);
		getPrintCommand().setEnabled(false);
		getFinishCommand().setEnabled(false);
		saveCurrentForm();

		LineAppearanceResourceLoader resourceLoader = (LineAppearanceResourceLoader) getApplicationContext()
				.getBean("lineAppearanceResourceLoader");
		resourceLoader.load(new ArrayList());
	}

	/**
	 * Re-enables each button preLoad disabled, including print, which is enabled even when it is
	 * not in the button group.
	 */
	@Override
	protected void postLoad() throws Exception {
		// Enable
		getDefaultCommand().setEnabled(true);
		getOpenTemplateCommand().setEnabled(true);
		getSaveTemplateCommand().setEnabled(true);
		getPrintCommand().setEnabled(true);
		getFinishCommand().setEnabled(true);
	}

	@Override
	protected AbstractModelLoader<LineAppearance> getLoader() {
		// The model loader is the lineAppearanceLoader bean from the Spring application context.
		return (LineAppearanceLoader) getApplicationContext()
				.getBean("lineAppearanceLoader");
	}

	@Override
	public ActionCommand getDefaultCommand() {
		return defaultCommand;
	}

	@Override
	protected LineAppearance getModelObject() {
		return lineAppearance;
	}

	/**
	 * Getter for the printCommand attribute.
	 * 
	 * @return The printCommand value.
	 */
	protected ActionCommand getPrintCommand() {
		return printCommand;
	}

	/**
	 * Returns the ActionCommand for opening a template configuration.<br>
	 * 
	 * @return openTemplateCommand
	 */
	private ActionCommand getOpenTemplateCommand() {
		return openTemplateCommand;
	}

	/**
	 * Returns the ActionCommand for saving the configuration as template.<br>
	 * 
	 * @return saveTemplateCommand
	 */
	private ActionCommand getSaveTemplateCommand() {
		return saveTemplateCommand;
	}
}
