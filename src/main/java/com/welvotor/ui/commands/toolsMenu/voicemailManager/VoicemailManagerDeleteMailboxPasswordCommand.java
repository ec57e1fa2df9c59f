/*
 * Lets the user pick one active mailbox or distribution list and sends a delete-password command
 * for it to the data manager. doExecuteCommand opens a LoadingDialog whose form model carries a
 * "list" of candidates and a "selected" value. DeleteMailboxPasswordForm binds a combo box to
 * these two values. onFinish turns the chosen object into a database command path and executes it.
 * The command is offered only while the application is in the SYSTEM state.
 */
package com.welvotor.ui.commands.toolsMenu.voicemailManager;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.model.GeneralVM;
import com.welvotor.model.LocalVM;
import com.welvotor.model.RemoteVM;
import com.welvotor.model.VoicemailDistributionList;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class VoicemailManagerDeleteMailboxPasswordCommand extends PhoenixCommand {
	
	private static Log logger = LogFactory.getLog(VoicemailManagerDeleteMailboxPasswordCommand.class);

	@Override
	protected void doExecuteCommand() {
		commitCurrentView();

		new LoadingDialog("DELETE_PASSWORD_TITLE", 350, 50) {
			@Override
			protected ValidatingFormModel createFormModel() {
				// The form model wraps a bare Object, so "list" and "selected" are its only
				// fields. The candidates are all VMs followed by the distribution lists, in that
				// order.
				ValidatingFormModel formModel = FormModelHelper.createFormModel(new Object());
				List<Object> vmTargets = new ArrayList<Object>();
				vmTargets.addAll(getDb().getAllVMs());
				vmTargets.addAll(getDb().getVoicemailDistributionList());
				FormHelper.addValueModelToFormModel(formModel, "list", vmTargets);
				FormHelper.addValueModelToFormModel(formModel, "selected");
				return formModel;
			}

			@Override
			protected Form createForm() {
				return new DeleteMailboxPasswordForm(getFormModel());
			}

			@Override
			public boolean onFinish() {
				// The path is chosen by the selection's runtime type. For example, a LocalVM with
				// VM id 2 and box id 5 gives "/db/localVM[2]/box[5]/deletePasswordCommand", while
				// a distribution list is addressed by its id alone.
				Object obj = getFormModel().getValueModel("selected").getValue();
				String path;
				if (obj instanceof LocalVM) {
					LocalVM selected = (LocalVM) obj;
					int vmId = selected.getVMId();
					int boxId = selected.getBoxId();
					path = "/db/localVM[" + vmId + "]/box[" + boxId + "]/deletePasswordCommand";
				} else if (obj instanceof RemoteVM) {
					RemoteVM selected = (RemoteVM) obj;
					int vmId = selected.getVMId();
					int boxId = selected.getBoxId();
					path = "/db/remoteVM[" + vmId + "]/box[" + boxId + "]/deletePasswordCommand";
				} else if (obj instanceof GeneralVM) {
					GeneralVM selected = (GeneralVM) obj;
					int vmId = selected.getVMId();
					int boxId = selected.getBoxId();
					path = "/db/generalVM[" + vmId + "]/box[" + boxId + "]/deletePasswordCommand";
				} else if (obj instanceof VoicemailDistributionList) {
					VoicemailDistributionList selected = (VoicemailDistributionList) obj;
					path = "/db/voiceMailDistributionList/entry[" + selected.getId() + "]/deletePasswordCommand";
				} else {
					// An empty selection is null, fails every instanceof test and also ends here.
					throw new UnsupportedOperationException("Unsupported voicemail class");
				}
				CommandEntry deleteCommand = new CommandEntry(path);
				deleteCommand.setValue("1");
				try {
					getDataManager().execute(deleteCommand);
					return true;
				} catch (TSDataAccessException e) {
					VoicemailManagerDeleteMailboxPasswordCommand.logger.error("Failed to delete selected voice mailbox password", e);
					return false;
				}
			}
		}.showDialog();
	}

	private static class DeleteMailboxPasswordForm extends PhoenixForm {
		public DeleteMailboxPasswordForm(FormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			BindingFactory bindingFactory = getBindingFactory();
			// Two columns: the label keeps its fixed preferred width, and the combo box takes the
			// growing column with a minimum width of 190.
			MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fillx", "[][grow]");
			builder.add(getComponentFactory().createLabel("Delete_Password_Text"), "w pref!");

			Map<String, Object> context = new HashMap<String, Object>();
			context.put("selectableItems", getValueModel("list"));
			context.put("renderer", new TranslatedListRenderer());
			// Only targets whose targetActive property is true are offered, and the combo box does
			// not allow invalid selections.
			context.put("filter", new PropertyEqualsConstraint("targetActive", Boolean.valueOf(true)));
			context.put("ALLOW_INVALID_SELECTIONS_KEY", false);
			Binding binding = bindingFactory.createBinding(JComboBox.class, "selected", context);
			builder.add(binding.getControl(), "bottom, w :190:, growx");

			return builder.getPanel();
		}
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Enabled only for SYSTEM; INITIAL, FILE and any other state fall through to false.
		switch (newState) {
		case INITIAL:
			return false;
		case FILE:
			return false;
		case SYSTEM:
			return true;
		}
		return false;
	}
}
