/*
 * Resets a chosen set of active mailboxes by sending command entries to the data manager,
 * optionally deleting their directory names too. The dialog's form model wraps the database and
 * adds "selected" and "deleteDirName" fields. ResetMailboxesForm binds a checkbox list and a
 * checkbox to these fields, and the Select All and Deselect All buttons overwrite "selected".
 * onFinish hands the work to a background thread that calls resetMailbox for each selection, while
 * a card layout swaps the button bar for a progress bar.
 */
package com.welvotor.ui.commands.toolsMenu.voicemailManager;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.model.GeneralVM;
import com.welvotor.model.LocalVM;
import com.welvotor.model.RemoteVM;
import com.welvotor.model.Voicemail;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.config.CommandConfigurer;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class VoicemailManagerResetMailboxesCommand extends PhoenixCommand {

	static Log logger = LogFactory.getLog(VoicemailManagerResetMailboxesCommand.class);
	@Override
	protected void doExecuteCommand() {
		commitCurrentView();
		
		new LoadingDialog("voicemailManagerResetMailboxesCommand.label", 300, 281){
			private ActionCommand selectAllCommand = new ActionCommand("Button_SelectAll") {
				@Override
				protected void doExecuteCommand() {
					// Select All copies the active mailboxes shown in the list into the selection;
					// Deselect All replaces it with an empty list.
					PropertyEqualsConstraint activeFilter = new PropertyEqualsConstraint("targetActive", Boolean.valueOf(true));
					List<Object> active = new ArrayList<>();
					for (Object vm : (List<?>) getValue("allVMs")) {
						if (activeFilter.test(vm)) {
							active.add(vm);
						}
					}
					getValueModel("selected").setValue(active);
				}
			};
			private ActionCommand deselectAllCommand = new ActionCommand("Button_DeselectAll") {
				@Override
				protected void doExecuteCommand() {
					getValueModel("selected").setValue(new ArrayList<>());
				}
			};
			// These card names link createButtonBar, which registers both panels, with the worker
			// thread in onFinish, which switches between them.
			private static final String BUTTON_CARD = "BUTTON_CARD";
			private static final String PROGRESS_CARD = "PROGRESS_CARD";
			CardLayout cardLayout = new CardLayout();
			JPanel cardPanel = this.getComponentFactory().createPanel(cardLayout);
			
			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] {
						selectAllCommand,
						deselectAllCommand,
						getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				ValidatingFormModel formModel = FormModelHelper.createFormModel(getDb());
				FormHelper.addValueModelToFormModel(formModel, "selected", List.class);
				// deleteDirName starts as false, so the unboxing in the worker thread always has a
				// value.
				FormHelper.addValueModelToFormModel(formModel, "deleteDirName", Boolean.valueOf(false));
				return formModel;
			}

			@Override
			protected Form createForm() {
				return new ResetMailboxesForm(getFormModel());
			}

			@Override
			public boolean onFinish() {
				// onFinish returns false at once. The thread disposes the dialog itself, and only
				// after every selected mailbox was reset without error.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						cardLayout.show(cardPanel, PROGRESS_CARD);
						// Both fields are disabled while the commands run, so the selection cannot
						// change mid-loop. They are re-enabled below on every path, including
						// after dispose.
						getFormModel().getFieldMetadata("selected").setEnabled(false);
						getFormModel().getFieldMetadata("deleteDirName").setEnabled(false);

						List<Voicemail> selected = (List<Voicemail>) getValue("selected");
						Boolean deleteDirName = (Boolean) getValue("deleteDirName");
						try {
							// A null selection skips the loop and leaves the dialog open.
							if (selected != null) {
								// The first TSDataAccessException stops the loop. Mailboxes
								// already processed stay reset, the rest are untouched, and the
								// dialog stays open with the error shown.
								for (Voicemail voicemail : selected) {
									resetMailbox(deleteDirName.booleanValue(), voicemail);
								}
								dispose();
							}
						} catch (TSDataAccessException e) {
							GenericErrorDialog errorDialog = new GenericErrorDialog("Connect_Error");
							// The error dialog goes through AWTEventThreadHelper because this code
							// runs on the worker thread rather than the Swing event thread.
							AWTEventThreadHelper.showDialog(errorDialog);
							
							VoicemailManagerResetMailboxesCommand.logger.error("Failed to reset/delete selected voice mailboxes", e);
						}
						cardLayout.show(cardPanel, BUTTON_CARD);
						getFormModel().getFieldMetadata("selected").setEnabled(true);
						getFormModel().getFieldMetadata("deleteDirName").setEnabled(true);
					}
				}).start();
				return false;
			}
			
			@Override
			protected JComponent createButtonBar() {
				ComponentFactory componentFactory = getComponentFactory();
				MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, bottom, center");

				CommandConfigurer commandConfigurer = getCommandConfigurer();
				// Members that are not AbstractCommand instances are skipped, and each command is
				// configured before its button is created.
				for (Object obj : getCommandGroupMembers()) {
					if (!(obj instanceof AbstractCommand))
						continue;

					AbstractCommand cmd = (AbstractCommand) obj;
					commandConfigurer.configure(cmd);
					JButton btn = (JButton) cmd.createButton();
					// uniform buttons with a shared size group
					builder.add(btn, "wmin button, sgx 1");
				}
	
				cardPanel.add(builder.getPanel(), BUTTON_CARD);

				// The progress card holds a label and an indeterminate progress bar, since the
				// number of finished mailboxes is never reported.
				builder = new MiGLayoutBuilder("ins 10, fillx, bottom");
				builder.add(componentFactory.createLabel("ONE_MOMENT_PLEASE"));
				builder.row();
				JProgressBar progressBar = new JProgressBar();
				progressBar.setIndeterminate(true);
				builder.add(progressBar, "growx");

				cardPanel.add(builder.getPanel(), PROGRESS_CARD);
				
				// The card panel itself becomes the button bar and shows BUTTON_CARD first,
				// because that card was added first.
				return cardPanel;
			}
		}.showDialog();
	}

	/**
	 * Sends resetMailboxCommand for the mailbox and then, if deleteDirName is true,
	 * deleteDirNameCommand under the same prefix. If the reset throws, the second command is never
	 * sent. For example, a RemoteVM with VM id 1 and box id 4 uses the prefix
	 * "/db/remoteVM[1]/box[4]/".
	 */
	public void resetMailbox(boolean deleteDirName, Voicemail voicemail) throws TSDataAccessException {
		int vmId = voicemail.getVMId();
		int boxId = voicemail.getBoxId();
		String prefix;
		if (voicemail instanceof LocalVM) {
			prefix = "/db/localVM[" + vmId + "]/box[" + boxId + "]/";
		} else if (voicemail instanceof RemoteVM) {
			prefix = "/db/remoteVM[" + vmId + "]/box[" + boxId + "]/";
		} else if (voicemail instanceof GeneralVM) {
			prefix = "/db/generalVM[" + vmId + "]/box[" + boxId + "]/";
		} else {
			// Any Voicemail that is not a local, remote or general VM is rejected here, before any
			// command is sent.
			throw new UnsupportedOperationException("Unsupported voicemail class");
		}
		CommandEntry cmdentry = new CommandEntry(prefix + "resetMailboxCommand");
		cmdentry.setValue("1");
		getDataManager().execute(cmdentry);
		if (deleteDirName) {
			cmdentry = new CommandEntry(prefix + "deleteDirNameCommand");
			cmdentry.setValue("1");
			getDataManager().execute(cmdentry);
		}
	}

	static class ResetMailboxesForm extends PhoenixForm {
		public ResetMailboxesForm(FormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			ComponentFactory componentFactory = getComponentFactory();
			BindingFactory bindingFactory = getBindingFactory();
			// One growing column and three rows: the warning label, the growing list and the
			// checkbox.
			MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gapy 10, fill", "[grow]", "[][grow][]");
			
			JLabel label = componentFactory.createLabel("DELETE_PASSWORD_Text");
			label.setIcon(new ImageIcon(this.getClass().getResource("/images/icons/error.png")));
			builder.add(label, "growx");
			builder.row();
			
			Map<Object, Object> context = new HashMap<Object, Object>();
			context.put("comparator", new TranslatedValueComparator());
			context.put("selectableItems", getValueModel("allVMs"));
			context.put("renderer", new TranslatedCheckBoxListRender());
			// The list is sorted by TranslatedValueComparator and draws each item with a checkbox
			// renderer. Like the Select All command, it shows only items whose targetActive is
			// true.
			context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
			context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
			context.put("filter", new PropertyEqualsConstraint("targetActive", Boolean.valueOf(true)));
			Binding binding = bindingFactory.createBinding(JList.class, "selected", context);
			builder.addInScrollPane(binding.getControl(), "growx, growy");
			builder.row();
			JCheckBox deleteNameCheckBox = componentFactory.createCheckBox("DELETE_DIRECTORY_NAME");
			binding = bindingFactory.bindControl(deleteNameCheckBox, "deleteDirName");
			builder.add((JComponent) binding.getControl());
			return builder.getPanel();
		}
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Same rule as the other voicemail commands: enabled only in SYSTEM, and false for every
		// other state.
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
