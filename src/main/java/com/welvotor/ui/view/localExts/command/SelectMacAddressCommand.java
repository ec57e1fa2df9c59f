/*
 * Lets the user pick a MAC address for an extension from the phones the live system has
 * discovered, and copies the choice back into the caller's form. The command holds the caller's
 * macAddress and phoneModel value models. When run, it opens a dialog that first asks the system
 * to rediscover phones. It then shows a table built from the discovered entries, joined with
 * active extensions and filtered to the caller's phone model. A selection value model is shared by
 * the table, the remove command and the finish handler. Remove and remove-all update the table
 * list and then the stored entries.
 */
package com.welvotor.ui.view.localExts.command;

import com.welvotor.phoenix.lext.phonediscovery.DiscoveredPhone;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.model.DiscoveredPhonesEntry;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneModel;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.component.renderer.TranslatedTableCellRenderer;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;

public class SelectMacAddressCommand extends PhoenixCommand {

	private static Log logger = LogFactory.getLog(SelectMacAddressCommand.class);
	final ValueModel macAddressVM;
	final ValueModel phoneModelVM;
	/**
	 * Holds the DiscoveredPhone selected in the table; the table writes it, and the remove command
	 * and onFinish read it.
	 */
	final ValueModel selectedVM = new ValueHolder();
	private boolean displayExtMessage; //whether the external phone warning is shown in the dialog


	public SelectMacAddressCommand(FormModel formModel) {
		this(formModel, false);
	}

	/**
	 * The macAddress and phoneModel value models are taken from the caller's form, so writing them
	 * in onFinish updates that form directly.
	 */
	public SelectMacAddressCommand(FormModel formModel, boolean displayExtMessage) {
		super("Button_Select_Ellipsis");
		this.macAddressVM = formModel.getValueModel("macAddress");
		this.phoneModelVM = formModel.getValueModel("phoneModel");
		this.displayExtMessage = displayExtMessage;

	}

	@Override
	public boolean isEnabled() {
		// Discovery needs a running system, so the command stays disabled while working on an
		// offline configuration.
		return super.isEnabled() && getDb().isLiveSystem();
	}

	@Override
	protected void doExecuteCommand() {
		AWTEventThreadHelper.showDialog(new LoadingDialog(300,250){
			// Empties the table first and then removes every stored discovered entry; a data
			// failure is only logged, so the table can stay empty while the stored entries remain.
			private final ActionCommand removeAllCmd = new ActionCommand("Button_RemoveAll"){

				@SuppressWarnings("unchecked")
				@Override
				protected void doExecuteCommand() {
					try {
						ValueModel listVM = getFormModel().getValueModel("list");
						List<DiscoveredPhone> list = new ArrayList<DiscoveredPhone>();
						listVM.setValue(list);

						CommandEntry entry = new CommandEntry("/db/discoveredPhones/removeAllEntriesCommand");
						getDataManager().execute(entry);
					} catch (TSDataAccessException e) {
						logger.error("Failed to remove all discovered entries", e);
					}
				}
			};

			// Rebuilds the table list without the selected row and then deletes the stored entry
			// by that row's MAC; with nothing selected it only logs a warning.
			private final ActionCommand removeCmd = new ActionCommand("Button_Remove"){

				@SuppressWarnings("unchecked")
				@Override
				protected void doExecuteCommand() {
					try {
						DiscoveredPhone selected = (DiscoveredPhone) selectedVM.getValue();
						if (selected != null) {
							ValueModel listVM = getFormModel().getValueModel("list");
							// A new list is built rather than editing the current one, so setValue
							// receives a different object than the one it already holds.
							List<DiscoveredPhone> list = new ArrayList<DiscoveredPhone>();
							list.addAll((List<DiscoveredPhone>) listVM.getValue());
							list.remove(selected);
							listVM.setValue(list);
							CommandEntry entry = new CommandEntry("/db/discoveredPhones/removeEntryByMACCommand");
							entry.setValue(selected.getMacAddress());
							getDataManager().execute(entry);
						} else {
							logger.warn("No selected discovered entry to remove");
						}
					} catch (TSDataAccessException e) {
						logger.error("Failed to remove selected discovered entry", e);
					}
				}
			};

			@Override
			protected void onAboutToShow() {
				Object[] args = new Object[]{
						getMessage(phoneModelVM.getValue().toString())
				};
				final String formTitle;
				// The title message takes the translated phone model name as its argument.
				formTitle = getMessage("PhoneDiscoveryDialog.title", args);
				setTitle(formTitle);
			}

			@Override protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { getReloadCommand(),  removeCmd,  removeAllCmd,  getFinishCommand(), getCancelCommand() };
			}

			@Override protected ValidatingFormModel createFormModel() {
				// Wraps a DiscoveredPhonesList, so the form's "list" property is read through
				// getList. Adding the shared selected and phoneModel value models lets the table's
				// selection reach selectedVM and lets the form read the caller's phone model for
				// its filter.
				ValidatingFormModel formModel = FormModelHelper.createFormModel( new DiscoveredPhonesList(), "PhoneDiscoveryDialog");
				FormHelper.addValueModelToFormModel(formModel, "selected", selectedVM, DiscoveredPhone.class);
				FormHelper.addValueModelToFormModel(formModel, "phoneModel", phoneModelVM, PhoneModel.class);
				return formModel;
			}

			@Override protected Form createForm() {
				return (new SelectMacAddressForm(getFormModel()));
			}


			@Override
			public void preCreateForm() {
				// Asks the system to rediscover phones before the form model and table are built.
				triggerRTXDiscovery();
				createFormModel();
			}

			@Override
			protected boolean onFinish() {
				// The selection is copied only when the base finish succeeds. With nothing
				// selected, the caller's values stay unchanged, yet the dialog still finishes.
				if (super.onFinish()) {
					DiscoveredPhone selected = (DiscoveredPhone) selectedVM.getValue();
					if (selected != null) {
						macAddressVM.setValue(selected.getMacAddress());
						phoneModelVM.setValue(selected.getPhoneModel());
					}
					return true;
				}
				return false;
			}

			@Override
			public boolean isCommitViewOnShow() {
				return false;
			}
		});
	}


	/**
	 * Failures are logged and not shown to the user, so the dialog still opens with the entries
	 * already stored.
	 */
	public void triggerRTXDiscovery() {
		try {
			getDataManager().execute("/db/discoveredPhones/triggerRTXDiscoveryCommand");
		} catch (TSDataAccessException e) {
			logger.error("Failed to trigger RTX discovery", e);
		}
	}


	class DiscoveredPhonesList {
		/**
		 * First maps each MAC to the display names of active extensions whose model is
		 * discoverable. Then, for each discovered entry up to the first empty one, it emits one
		 * row per mapped name, or a single row with an empty name. For example, a discovered MAC
		 * used by extensions "Ext 10" and "Ext 11" gives two rows that share the MAC and phone
		 * type.
		 */
		public List<DiscoveredPhone> getList() {
			List<DiscoveredPhone> list = new ArrayList<DiscoveredPhone>();

			Map<String,List<String>> macToDisplayName = new HashMap<String, List<String>>();
			for (LocalExt ext : getDb().getAllLocalExts()) {
				if (ext.isActive() && ext.getPhoneModel().isDiscoverable()) {
					String mac = ext.getMacAddress();
					List<String> displayNameList = macToDisplayName.get(mac);
					if (displayNameList == null) {
						displayNameList = new ArrayList<String>();
						macToDisplayName.put(mac,displayNameList);
					}
					displayNameList.add(ext.getDisplayName());
				}
			}
			for (DiscoveredPhonesEntry entry : getDb().getDiscoveredPhones().getEntry()) {
				// The scan stops at the first empty entry, so any entries after it are not shown.
				if (entry.isEmpty()) {
					break;
				}
				String mac = entry.getMacAddress();
				PhoneModel phoneModel = entry.getPhoneType();
				if (macToDisplayName.containsKey(mac)) {
					for (String displayName : macToDisplayName.get(mac)) {
						list.add(new DiscoveredPhone(mac, phoneModel, displayName));
					}
				} else {
					list.add(new DiscoveredPhone(mac, phoneModel, ""));
				}
			}
			return list;
		}

		public void setList(List<DiscoveredPhone> list) {
		}
	}
	/**
	 * One table row: a discovered MAC, the phone type the system reported for it, and the display
	 * name of an extension using that MAC, or an empty string if none does.
	 */
	static class DiscoveredPhone {
		private final String macAddress;
		private final PhoneModel phoneModel;
		private final String displayName;

		public DiscoveredPhone(String macAddress, PhoneModel phoneModel, String displayName) {
			this.macAddress = macAddress;
			this.phoneModel = phoneModel;
			this.displayName = displayName;
		}

		public String getMacAddress() {
			return macAddress;
		}

		public PhoneModel getPhoneModel() {
			return phoneModel;
		}

		public String getDisplayName() {
			return displayName;
		}

	}

	class SelectMacAddressForm extends PhoenixForm {

		public SelectMacAddressForm(FormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			// An optional external-phone warning comes first, with a row gap of 10. Then come the
			// intro label, a scrolling table and a help border.
			final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10");

			if(displayExtMessage){
				builder.add(getComponentFactory().createLabel("PhoneDiscoveryDialog.ExternalPhoneWarning"));
				builder.row("10");
			}

			builder.add(getComponentFactory().createLabel("PhoneDiscoveryDialog.MAC_Assignment_Dialog_Intro"));
			builder.row();

			Map<String, Object> context = new HashMap<String, Object>();
			// Column order matches the renderer and editable arrays below: only the phone model
			// column is translated, and every column is read-only.
			context.put("COLUMNS_PROP", new String[]{"macAddress","displayName","phoneModel"});
			final TableCellRenderer r = new DefaultTableCellRenderer();
			context.put("CUSTOM_RENDERERS_PROP", new TableCellRenderer[]{r, r, new TranslatedTableCellRenderer()});
			context.put("EDITABLE_PROP", new Boolean[]{false, false, false});
			context.put("SELECTED_PROP", "selected");
			// Only rows whose phone type equals the phone model in the caller's form are shown.
			context.put("FILTER_PROP", new PhoneModelConstraint((PhoneModel) SelectMacAddressForm.this.getValueModel("phoneModel").getValue()));

			final Binding binding = getBindingFactory().createBinding(JTable.class, "list", context);
			builder.addSingleInScrollPane(binding);

			builder.addHelpBorder("PhoneDiscoveryDialog.macAddress.label", "Help_LExtFax_IPExt");

			return builder.getForm();
		}
	}

	private static class PhoneModelConstraint implements Constraint {
		private final PhoneModel phoneModel;

		public PhoneModelConstraint(PhoneModel phoneModel) {
			this.phoneModel = phoneModel;
		}

		@Override
		public boolean test(Object argument) {
			DiscoveredPhone object = (DiscoveredPhone) argument;
			// Compares with equals against the model captured when the form was built, so a later
			// model change in the caller's form does not affect this dialog.
			return phoneModel.equals(object.getPhoneModel());
		}
	}
}
