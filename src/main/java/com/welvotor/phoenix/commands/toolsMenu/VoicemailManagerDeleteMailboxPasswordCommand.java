/*
 * Deletes the password of a chosen voice mailbox or distribution list by executing that entry's
 * delete-password command on the unit. Execution first saves the current form, then opens a
 * loadable dialog. The dialog's loader puts mailboxes and then distribution lists into one list of
 * holders. The form sorts that list by display text and offers only the active entries in a combo
 * box. On finish, the selected holder builds the command path, and the command is executed with
 * value "1". The command is enabled only in the SYSTEM state.
 */
package com.welvotor.phoenix.commands.toolsMenu;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.voicemail.distribution.VoicemailBroadcast;
import com.welvotor.phoenix.voicemail.distribution.VoicemailBroadcastLoader;
import com.welvotor.phoenix.voicemailpreferences.VoiceMailbox;
import com.welvotor.phoenix.voicemailpreferences.VoiceMailboxLoader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VoicemailManagerDeleteMailboxPasswordCommand extends PhoenixCommand {

	private static Log logger = LogFactory
		.getLog(VoicemailManagerDeleteMailboxPasswordCommand.class);

	@Override
	protected void doExecuteCommand() {
		// Pending edits in the current form are saved before the dialog reads mailbox data.
		saveCurrentForm();

		new LoadableApplicationDialog<ObjectListHolder<DeletableVMHolder>>(
			"DELETE_PASSWORD_TITLE", 350, 35) {
			// The model handed out through getModelObject; the loader fills it and createForm
			// reads it.
			private ObjectListHolder<DeletableVMHolder> listHolder =
				new ObjectListHolder<DeletableVMHolder>();
			// Both loaders are fetched from the application context by bean name and passed to the
			// combined loader below.
			private VoiceMailboxLoader vmLoader =
				(VoiceMailboxLoader) getApplicationContext().getBean(
					"voiceMailboxLoader");
			private VoicemailBroadcastLoader distributionLoader =
				(VoicemailBroadcastLoader) getApplicationContext().getBean(
					"voicemailBroadcastLoader");
			private DeletableVMHolderLoader loader =
				new DeletableVMHolderLoader(vmLoader, distributionLoader);
			private JComboBox combo;

			@Override
			protected JComponent createForm() {
				// The sort uses String.compareTo on toString, so it is case-sensitive: "Zed" comes
				// before "alpha".
				Collections.sort(listHolder.getList(),
					new Comparator<DeletableVMHolder>() {

						@Override
						public int compare(DeletableVMHolder o1,
							DeletableVMHolder o2) {
							return o1.toString().compareTo(o2.toString());
						}
					});
				// Inactive entries are dropped after sorting, so the combo keeps the sorted order.
				ArrayList<DeletableVMHolder> activeList =
					new ArrayList<DeletableVMHolder>();
				for (DeletableVMHolder vm : listHolder.getList()) {
					if (vm.isActive()) {
						activeList.add(vm);
					}
				}

				MiGLayoutBuilder builder =
					new MiGLayoutBuilder("", "[][grow]");

				JLabel label =
					getComponentFactory().createLabel("Delete_Password_Text");
				builder.add(label);
				combo = new JComboBox(activeList.toArray());
				builder.add(combo, "bottom, wmax 190, growx");

				return builder.getPanel();
			}

			@Override
			protected AbstractModelLoader<ObjectListHolder<DeletableVMHolder>> getLoader() {
				return loader;
			}

			@Override
			public boolean onFinish() {
				// Null when the combo is empty, which happens when no entry is active.
				DeletableVMHolder holder = (DeletableVMHolder) combo.getSelectedItem();
				// Nothing to delete when no active mailbox is listed
				if (holder == null) {
					return false;
				}
				CommandEntry deleteCommand = new CommandEntry(holder.getDeletePasswordPath());
				// Writing "1" to the command path is what triggers the delete.
				deleteCommand.setValue("1");
				try {
					VoicemailManagerDeleteMailboxPasswordCommand.this.getDataManager().execute(deleteCommand);
				} catch (TSDataAccessException e) {
					VoicemailManagerDeleteMailboxPasswordCommand.logger.error(
						"Failed to delete selected voice mailbox password", e);
					// False is returned when nothing is selected or execution fails, and true only
					// after the command succeeded.
					return false;
				}
				return true;
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}

			@Override
			protected ObjectListHolder<DeletableVMHolder> getModelObject() {
				return listHolder;
			}

		}.showDialog();
	}

	// This holder provides a common interface for mailboxes and distribution
	// lists, so that both can be loaded into the combo box.
	private static class DeletableVMHolder {
		/**
		 * For example, with getType() returning A, getId() 3 and getBoxId() 1, the path is
		 * /db/AVM[3]/box[1]/deletePasswordCommand.
		 */
		private final static MessageFormat VM_DELETE_PASSWORD_PATH_TEMPLATE =
			new MessageFormat(
				"/db/{0}VM[{1}]/box[{2}]/deletePasswordCommand");

		private final static MessageFormat DIST_DELETE_PASSWORD_PATH_TEMPLATE =
			new MessageFormat(
				"/db/voiceMailDistributionList/entry[{0}]/deletePasswordCommand");

		/**
		 * Each constructor sets exactly one of these two fields, leaving the other null, and every
		 * method branches on which one is set.
		 */
		private VoiceMailbox mailbox = null;
		private VoicemailBroadcast distributionList = null;

		public DeletableVMHolder(VoiceMailbox mailbox) {
			this.mailbox = mailbox;
		}

		public DeletableVMHolder(VoicemailBroadcast distributionList) {
			this.distributionList = distributionList;
		}

		/**
		 * Mailbox paths take type, id and box id, while distribution paths take only the list
		 * index. Null is returned when neither field is set.
		 */
		public String getDeletePasswordPath() {
			if (mailbox != null) {
				return VM_DELETE_PASSWORD_PATH_TEMPLATE.format(new Object[] {
					mailbox.getType(), mailbox.getId(), mailbox.getBoxId() });
			} else if (distributionList != null) {
				return DIST_DELETE_PASSWORD_PATH_TEMPLATE
					.format(new Object[] { distributionList.getIndex() });
			} else {
				return null;
			}
		}

		/**
		 * A mailbox counts as active when its activation type has voicemail enabled; a
		 * distribution list uses its own active flag.
		 */
		public boolean isActive() {
			if (mailbox != null) {
				return mailbox.getActivationType().isVmEnabled();
			} else if (distributionList != null) {
				return distributionList.isActive();
			} else {
				return false;
			}
		}

		/**
		 * This text is both the combo's display label and the sort key.
		 */
		@Override
		public String toString() {
			if (mailbox != null) {
				return mailbox.toString();
			} else if (distributionList != null) {
				return distributionList.getDisplayValue();
			} else {
				return "";
			}
		}
	}

	/**
	 * Combines the mailbox and distribution loaders into one list of holders.
	 */
	private static class DeletableVMHolderLoader extends
		AbstractModelLoader<ObjectListHolder<DeletableVMHolder>> {

		private VoiceMailboxLoader vmLoader;
		private VoicemailBroadcastLoader distributionLoader;

		public DeletableVMHolderLoader(VoiceMailboxLoader vmLoader,
			VoicemailBroadcastLoader distributionLoader) {
			this.vmLoader = vmLoader;
			this.distributionLoader = distributionLoader;
			// Reuses the mailbox loader's communication manager, so both loads go through the same
			// connection.
			setCommunicationManager(vmLoader.getCommunicationManager());
		}

		@Override
		protected void fetchModel(ObjectListHolder<DeletableVMHolder> model)
			throws TSDataAccessException {
			// Mailboxes are added before distribution lists, but the form re-sorts the combined
			// list.
			ObjectListHolder<VoiceMailbox> vms =
				new ObjectListHolder<VoiceMailbox>();
			vmLoader.load(vms);
			for (VoiceMailbox vm : vms.getList()) {
				model.getList().add(new DeletableVMHolder(vm));
			}

			ObjectListHolder<VoicemailBroadcast> distributions =
				new ObjectListHolder<VoicemailBroadcast>();
			distributionLoader.load(distributions);
			for (VoicemailBroadcast distribution : distributions.getList()) {
				model.getList().add(new DeletableVMHolder(distribution));
			}
		}
	}

	/**
	 * Enabled only in the SYSTEM state; on a file connection the command is disabled.
	 */
	@Override
	public boolean isEnabled(CommandState newState) {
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
