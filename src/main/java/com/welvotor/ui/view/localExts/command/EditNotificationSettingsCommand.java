/*
 * Opens a dialog in which one notification settings action is chosen from a list drawn with radio
 * button rows, built on a new form model over the caller's form object under the
 * "notificationSettings" id. The list sits between two HTML notes, all laid out 500 wide.
 */
package com.welvotor.ui.view.localExts.command;

import com.welvotor.model.NotifSettingsAction;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.component.renderer.TranslatedRadioButtonListRender;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class EditNotificationSettingsCommand extends PhoenixCommand {
	private final FormModel formModel;
	
	/**
	 * Only the form object of this model is used, when the dialog builds its own form model.
	 */
	public EditNotificationSettingsCommand(FormModel fm) {
		super("Button_NotificationSettings");
		formModel = fm;
	}

	@Override
	protected void doExecuteCommand() {
		AWTEventThreadHelper.showDialogLater(new NoLoadingDialog("DialedNotificaiton_NotifSettings_title") {
			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(EditNotificationSettingsCommand.this.formModel.getFormObject(), "notificationSettings");
			}

			@Override
			protected Form createForm() {
				return new EditNotificationSettingsForm(getFormModel());
			}
			
			@Override
			public boolean isCommitViewOnShow() {
				return false;
			}
		});
	}

	private static class EditNotificationSettingsForm extends PhoenixForm {

		public EditNotificationSettingsForm(FormModel formModel) {
			super(formModel);
		}
		
		
		@Override
		protected JComponent createFormControl() {
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fill");
			// The note is wrapped to 500, matching the list's fixed width below.
			JLabel label = FormHelper.createHTMLLabel(getMessage("DialedNotificaiton_NotifSettings_NotifNote"), 500);
			builder.add(label, "spanx");
			builder.row();
			Map<Object, Object> context = new HashMap<Object, Object>();
			context.put("selectableItems", NotifSettingsAction.values());
			// The renderer is given 450, narrower than the 500 list column.
			context.put("renderer", new TranslatedRadioButtonListRender(Integer.valueOf(450)));
			// Single selection keeps exactly one action chosen at a time.
			context.put("selectionMode", ListSelectionModel.SINGLE_SELECTION);
			context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
			Binding binding = bindingFactory.createBinding(JList.class, "notifSettingsAction", context);
			// "w 500!" fixes the list at 500 in MigLayout so it neither grows nor shrinks.
			builder.addSingle(binding, "w 500!");
			builder.row();
			label = FormHelper.createHTMLLabel(getMessage("DialedNotificaiton_NotifSettings_Note"), 500);
			builder.add(label, "spanx");
			return builder.getForm();
		}
	}
}
