/*
 * Opens a dialog that edits notification options as a child page of the caller's hierarchical form
 * model under the "notificationOptions" id. It lays out five right-aligned labels, each beside a
 * combo: hunt group, number of rings, number of tries, interval and message notification mode.
 * Hunt group choices come from a value model on the root form model, and mode choices are the
 * root's first two mode info entries read once, plus a leading null shown as all modes.
 */
package com.welvotor.ui.view.localExts.command;

import com.welvotor.model.NotifOptInterval;
import com.welvotor.model.NotifOptNumRings;
import com.welvotor.model.NotifOptNumTries;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;

public class EditNotificationOptionsCommand extends PhoenixCommand {
	private final HierarchicalFormModel formModel;
	
	public EditNotificationOptionsCommand(HierarchicalFormModel hfm) {
		super("Button_NotificationOptions");
		formModel = hfm;
	}

	@Override
	protected void doExecuteCommand() {
		AWTEventThreadHelper.showDialogLater(new NoLoadingDialog("DialedNotificaiton_ConfigNotifOptions_title") {
			@Override
			protected ValidatingFormModel createFormModel() {
				// Unlike the other dialogs here, which build a new model over the form object,
				// this one nests under the caller's model.
				return FormModelHelper.createChildPageFormModel(EditNotificationOptionsCommand.this.formModel, "notificationOptions");
			}

			@Override
			protected Form createForm() {
				return new EditNotificationOptionsForm(getFormModel());
			}
			
			@Override
			public boolean isCommitViewOnShow() {
				return false;
			}
		});
	}

	/**
	 * Static because it uses nothing from the enclosing command.
	 */
	private static class EditNotificationOptionsForm extends PhoenixForm {

		public EditNotificationOptionsForm(FormModel formModel) {
			super(formModel);
		}


		@Override
		protected JComponent createFormControl() {
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");
			JLabel huntGroupLabel = new JLabel(getMessage("notificationOptions.huntgroup.label"));
			JLabel ringsLabel = new JLabel(getMessage("notificationOptions.rings.label"));
			JLabel attemptsLabel = new JLabel(getMessage("notificationOptions.attempts.label"));
			JLabel intervalLabel = new JLabel(getMessage("notificationOptions.interval.label"));
			JLabel modesLabel = new JLabel(getMessage("notificationOptions.modes.label"));
			
			builder.add(huntGroupLabel, "right");
			Map<String, Object> context = new HashMap<String, Object>();
			// Walks up to the root model because "huntGroups.huntGroup" and "mode.info" are read
			// from the root object, not from this child page.
			FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
			context.put("selectableItems", 
					parentFormModel.getValueModel("huntGroups.huntGroup"));
			context.put("renderer", new TranslatedListRenderer());
			Binding binding = getBindingFactory().createBinding(JComboBox.class, "notifOptHuntGroup", context);
			// The control is added directly, leaving the label placed by hand on the left of the
			// row.
			builder.add(binding.getControl(), "sgx 1");
			builder.row();
			
			builder.add(ringsLabel, "right");
			context = new HashMap<String, Object>();
			// Rings, tries and interval choices are the fixed values of their enums.
			context.put("selectableItems", NotifOptNumRings.values());
			context.put("renderer", new TranslatedListRenderer());
			binding = getBindingFactory().createBinding(JComboBox.class, "notifOptNumRings", context);
			builder.addSingle(binding, "sgx 1");
			builder.row();
			
			builder.add(attemptsLabel, "right");
			context = new HashMap<String, Object>();
			context.put("selectableItems", NotifOptNumTries.values());
			context.put("renderer", new TranslatedListRenderer());
			binding = getBindingFactory().createBinding(JComboBox.class, "notifOptNumTries", context);
			builder.addSingle(binding, "sgx 1");
			
			builder.row();
			builder.add(intervalLabel, "right");
			context = new HashMap<String, Object>();
			context.put("selectableItems", NotifOptInterval.values());
			context.put("renderer", new TranslatedListRenderer());
			binding = getBindingFactory().createBinding(JComboBox.class, "notifOptInterval", context);
			builder.addSingle(binding, "sgx 1");
			
			
			builder.row();
			builder.add(modesLabel, "right");
			context = new HashMap<String, Object>();
			List<Object> modeOptions = new ArrayList<Object>();
			// The null entry is shown with the "ALLMODES" text supplied to the renderer below.
			modeOptions.add(null);
			// Mode values are read once while the form is built, so later changes on the root are
			// not reflected in this list.
			modeOptions.add(parentFormModel.getValueModel("mode.info[0]").getValue());
			modeOptions.add(parentFormModel.getValueModel("mode.info[1]").getValue());
			context.put("selectableItems", modeOptions);
			context.put("renderer", new TranslatedListRenderer("ALLMODES"));
			binding = getBindingFactory().createBinding(JComboBox.class, "notifOptMsgNotifMode", context);
			builder.addSingle(binding, "sgx 1");
			
			return builder.getForm();
		}
	}
}
