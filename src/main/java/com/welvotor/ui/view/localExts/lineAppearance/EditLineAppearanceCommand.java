/*
 * Opens the dialog for configuring a phone's line-appearance keys. On execution it reads
 * phoneModel and location from the outer form model, loads the matching LineAppearanceProperties
 * and hands a LoadingDialog to AWTEventThreadHelper. The dialog edits a child form model named
 * lineAppearance over the same form object, shown through EditLineAppearanceForm. Its buttons
 * share those properties. On finish, the instance ids of repeated targets are renumbered before
 * the dialog's own finish handling runs.
 */
package com.welvotor.ui.view.localExts.lineAppearance;

import com.welvotor.model.ExtLocation;
import com.welvotor.model.LineAppearanceTarget;
import com.welvotor.model.LineAppearanceTargetType;
import com.welvotor.model.PhoneModel;
import com.welvotor.model.Targetable;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.Cursor;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.ActionCommandInterceptor;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class EditLineAppearanceCommand extends PhoenixCommand {
	private final static MessageFormat LA_KEY_PROP = new MessageFormat("lineAppearanceKey[{0}].value");

	final FormModel formModel;

	public EditLineAppearanceCommand(final HierarchicalFormModel formModel) {
		super("Button_ConfigureKeys");
		this.formModel = formModel;
	}

	// ===========================================================================================
	// Imp
	// ===========================================================================================
	@Override
	protected void doExecuteCommand() {
		final PhoneModel phoneModel = (PhoneModel) formModel.getValueModel("phoneModel").getValue();
		final ExtLocation location = (ExtLocation) formModel.getValueModel("location").getValue();

		final LineAppearanceProperties laProperties = new LineAppearanceProperties(phoneModel, location);
		AWTEventThreadHelper.showDialogLater(new LoadingDialog(laProperties.getTitle(), getPreferredSize(laProperties)) {
			final ActionCommand defaultCommand;
			final ActionCommand openTemplateCommand;
			final ActionCommand saveTemplateCommand;
			final ActionCommand printCommand;

			{
				// The four commands are built on the dialog's form model, so they change the same
				// child model the form displays.
				defaultCommand = new DefaultLineAppearanceCommand(getFormModel(), laProperties);
				openTemplateCommand = new OpenTemplateCommand(getFormModel(), laProperties);
				saveTemplateCommand = new SaveTemplateCommand(getFormModel(), laProperties);
				printCommand = new PrintLineAppearanceCommand(getFormModel(), laProperties);

				// Shows the wait cursor on the dialog while a command runs; preExecution returns
				// true, so the command always proceeds. Only the default, open and save commands
				// get this interceptor.
				ActionCommandInterceptor busyInterceptor = new ActionCommandInterceptor() {
					public boolean preExecution(ActionCommand command) {
						getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));
						return true;
					}
					public void postExecution(ActionCommand command) {
						getDialog().setCursor(Cursor.getDefaultCursor());
					} };

				defaultCommand.addCommandInterceptor(busyInterceptor);
				openTemplateCommand.addCommandInterceptor(busyInterceptor);
				saveTemplateCommand.addCommandInterceptor(busyInterceptor);
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				// The child model wraps the outer model's form object, so edits land on the same
				// object the outer form holds.
				return FormModelHelper.createFormModel(EditLineAppearanceCommand.this.formModel.getFormObject(), "lineAppearance");
			}

			@Override
			protected Form createForm() {
				return new EditLineAppearanceForm(getFormModel(), laProperties);
			}

			@Override
			protected boolean onFinish() {
				// Renumbering runs before super.onFinish, so the corrected ids are already in
				// place when the dialog's finish handling runs.
				fixInstanceIds(getFormModel(), laProperties);
				return super.onFinish();
			}

			@Override
			protected Object[] getCommandGroupMembers() {
				// The print button is offered only for phone models whose properties mark them
				// printable.
				if(laProperties.isPrintable()) {
					return new AbstractCommand[] {
							defaultCommand,
							openTemplateCommand,
							saveTemplateCommand,
							printCommand,
							getFinishCommand(),
							getCancelCommand() };
				}
				else {
					return new AbstractCommand[] {
							defaultCommand,
							openTemplateCommand,
							saveTemplateCommand,
							getFinishCommand(),
							getCancelCommand() };
				}
			}
		});
	}
	// ===========================================================================================
	// Helper
	// ===========================================================================================

	static protected void fixInstanceIds(final FormModel formModel, final LineAppearanceProperties laProperties) {
		// Gives each repeated type-and-target pair a running instance id in slot order. The slots
		// counted are the base keys plus numBLFModules times moduleSize; for example, 12 base keys
		// and 2 active 18-key modules give 48 slots. numBLFModules and every counted slot value
		// must be non-null, because unboxing and getType() would throw otherwise.
		final Map<String, Long> instanceIds = new HashMap<String, Long>();

		ValueModel valueModel = formModel.getValueModel("numBLFModules");

		final Integer activeModules = (Integer) valueModel.getValue();
		int lineAppearanceCount = laProperties.getMaxLineAppearance();
		lineAppearanceCount += activeModules * laProperties.getModuleSize();

		for(int i = 0; i < lineAppearanceCount; i++) {
			final String property = LA_KEY_PROP.format(new Object[] {i});
			valueModel = formModel.getValueModel(property);

			final LineAppearanceTarget target = (LineAppearanceTarget) valueModel.getValue();
			final LineAppearanceTargetType type = target.getType();
			if(type.hasTarget()) {
				final Targetable targetable = target.getTarget();
				if(targetable != null) {
					// Pairs are keyed by type and target key, so the same target under two
					// different types is counted separately.
					final String key = type + "-" + targetable.getTargetKey();

					Long instanceId;
					if(instanceIds.containsKey(key)) {
						instanceId = instanceIds.get(key);
					}
					else {
						instanceId = 0L;
					}
					// Stores the next id for this pair; if slots 0, 3 and 5 hold the same pair,
					// they get ids 0, 1 and 2.
					instanceIds.put(key, instanceId + 1);

					// The id is written only when it differs, so targets that already match are
					// left untouched.
					if(!instanceId.equals(target.getInstanceId())) {
						target.setInstanceId(instanceId);
					}
				}

			}
		}
	}

	/**
	 * Picks the dialog size from the layout. With modules, more than 12 base keys gives 800x620
	 * and fewer gives 800x520. Without modules, more than 11 gives 800x500 and fewer gives
	 * 700x450.
	 */
	private Dimension getPreferredSize(final LineAppearanceProperties laProperties) {
		if(laProperties.getModuleSize() > 0) {
			if(laProperties.getMaxLineAppearance() > 12)
				return new Dimension(800, 620);
			else
				return new Dimension(800, 520);
		}
		else {
			if(laProperties.getMaxLineAppearance() > 11)
				return new Dimension(800, 500);
			else
				return new Dimension(700, 450);
		}
	}

}
