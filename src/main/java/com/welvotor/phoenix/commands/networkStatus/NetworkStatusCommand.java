/*
 * Shows a dialog describing each active unit and lets the user make a unit flash its line lights
 * to identify it. The system properties are read once when the command runs, and if that read
 * fails no dialog opens. The dialog builds one BoxInfoForm per active box, each bound to a
 * TSBoxHolder that reads the box's IP address when it is built and turns raw box values into
 * display strings. Refresh and Close both first send a lights-off command to every active box.
 */
package com.welvotor.phoenix.commands.networkStatus;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.BindingFactory;

/**
 * This class is responsible for implementing the network status command.
 *
 */
public class NetworkStatusCommand extends PhoenixCommand {
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	/**
	 * One loader is kept per command and reused by every dialog this command opens.
	 */
	private TSPropertiesLoader loader = new TSPropertiesLoader();
	
	@Override
	protected void doExecuteCommand() {
		try {
			// The dialog is never shown if this read throws, as the empty catch below swallows the
			// error.
			final TSProperties properties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		
			new LoadableApplicationDialog<TSProperties>("NetworkStatusDialog.title") { //$NON-NLS-1$

				@Override
				protected String getFinishCommandId() {
					return "Button_Refresh";
				}

				@Override
				protected String getCancelCommandId() {
					return "Button_Close";
				}

				@Override public JComponent createDialogContentPane() {
					// The loading panel goes in before loading starts, and the superclass loadForm
					// is called rather than the override below, so no pack is done while the
					// content pane is still being created.
					addLoadingPanel();
					super.loadForm();
					return getRootForm();
				}

				@Override
				protected JComponent createForm() {
					MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, wrap 2");
					// With "wrap 2" the unit forms fill two per row, so three active boxes give
					// two rows.
					for (TSBox box : properties.getActiveBoxes()) { 
						BoxInfoForm bp = new BoxInfoForm(box);
						Object o = bp.createFormControl();
						builder.add((JComponent)o);
					}
					builder.addHelpBorder("NetworkInformation_label", "Help_About_NetworkInformation");
					return builder.getPanel();
				}
				
				@Override
				protected void loadForm() {
					super.loadForm();
					// Packing after a load lets the dialog resize to fit the forms just built.
					getDialog().pack();
				}

				@Override
				protected ChangeSetProvider getChangeSetProvider() {
					// No change set is provided, as nothing in this dialog is edited.
					return null;
				}

				@Override
				protected AbstractModelLoader<TSProperties> getLoader() {
					// The current communication manager is set each time the loader is asked for,
					// before it is returned.
					loader.setCommunicationManager(NetworkStatusCommand.this.getCommunicationManager());
					return loader;
				}

				@Override
				protected TSProperties getModelObject() {
					return properties;
				}
				
				@Override
				public boolean onFinish() {
					stopAllFlashing();
					reload();
					// Returning false keeps the dialog open after a refresh.
					return false;
				}
				
				@Override
				protected void onCancel() {
					stopAllFlashing();
					super.onCancel();
				}
				
				private void stopAllFlashing() {
					// Lights-off commands are sent only in system mode; in file mode this does
					// nothing.
					if(NetworkStatusCommand.this.getCommunicationManager().isSystem()) {
						// The loop runs over a copy of the active box list.
						List<TSBox> boxes = new ArrayList<TSBox>(properties.getActiveBoxes());
						for (TSBox box : boxes) {
							// For box 3 the path is "/db/platform/box[3]/flashLineLightsOffCmd".
							CommandEntry entry = new CommandEntry("/db/platform/box[" + box.getId() + "]/flashLineLightsOffCmd"); //$NON-NLS-1$ //$NON-NLS-2$
							try {
								NetworkStatusCommand.this.getDataManager().execute(entry);
							} catch (TSDataAccessException e) {
								//Do nothing,  if the command cannot be sent, there is no need to alert
							}
						}
					}
				}
			}.showDialog();
		} catch (TSDataAccessException e) {
			//Do nothing.  No network status.
		}	
	}
	
	/**
	 * Bean behind one unit's labels; the empty setters exist only so the bindings accept each
	 * property.
	 */
	private class TSBoxHolder {
		private TSBox box;
		private final MessageFormat SYS_IP_ADDRESS_PATH = new MessageFormat("/db/System/ipConfig/box[{0}]/ipAddressInUse"); //$NON-NLS-1$
		private final MessageFormat FILE_IP_ADDRESS_PATH = new MessageFormat("/db/System/ipConfig/box[{0}]/ipAddress");		 //$NON-NLS-1$
		private String ipAddress;
		
		public TSBoxHolder(TSBox box) {
			this.box = box;
			try {
				// In system mode the address in use is read with execute; in file mode the stored
				// address is read with get; otherwise it stays null.
				if (getCommunicationManager().isSystem()) {
					ipAddress = getDataManager().execute(SYS_IP_ADDRESS_PATH.format(new Object[]{box.getId()}));
				}
				else if (getCommunicationManager().isFile()) {
					ipAddress = getDataManager().get(FILE_IP_ADDRESS_PATH.format(new Object[]{box.getId()}));
				}
			} catch (TSDataAccessException e) {
				//Leave the IP address unset if it cannot be read
			}
		}
		
		/**
		 * Major 2, minor 5 and build 7 give "2.05.007".
		 */
		public String getFirmwareVer() {
			int major = box.getFirmwareVerMajor();
			int minor = box.getFirmwareVerMinor();
			int build = box.getFirmwareBuild(); 
			return String.format("%d.%02d.%03d", major, minor, build); //$NON-NLS-1$
		}
		
		public void setFirmwareVer(String firmwareVer) {
			//Do nothing, just needed for data binding.
		}
		
		/**
		 * The time is in seconds; 3725 gives 1 hour, 2 minutes and 5 seconds.
		 */
		private String getTimeString(long time) {
			String timeStr;
			if(time < 60l) {
				//Display # seconds
				timeStr = messageSource.getMessage("NUM_SECONDS", new Object[]{time}); //$NON-NLS-1$
			}
			else if (time < 3600l){
				//Display # Minutes and # seconds
				long mins = time/60;
				long secs = time % 60;
				timeStr = messageSource.getMessage("NUM_MINUTES_AND_SECONDS", new Object[]{mins, secs}); //$NON-NLS-1$
			}
			else {
				//Display # Hours # Minutes and # seconds
				long hours = time / 3600;
				// Minutes left after whole hours: 3725 / 60 is 62, and 62 % 60 is 2.
				long mins = time / 60 % 60;
				long secs = time % 60;
				timeStr =  messageSource.getMessage("NUM_HOURS_MINUTES_AND_SECONDS", new Object[]{hours, mins, secs}); //$NON-NLS-1$
			}
			
			//remove any occurrence of " 0 <word>" which occur when numbers are zero
			timeStr = timeStr.replaceAll("\\ 0\\ \\w*", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// The pattern needs a space before the zero, so a leading count such as the 0 for time
			// 0 stays, and "10" never matches.
			return timeStr;
		}
		
		public int getId() {
			return box.getId();
		}
		
		public String getHardwareVer() {
			// Underscores in the raw hardware version are shown as spaces.
			return box.getHardwareVer().replaceAll("_", " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		public void setHardwareVer(String hardwareVer) {
			//Do nothing, just needed for data binding.
		}
		
		public String getMacAddress() {
			return box.getMacAddress();
		}
		
		public void setMacAddress(String macAddress) {
			//Do nothing, just needed for data binding.
		}
		
		public String getIpAddress() {
			return ipAddress;
		}
		
		public void setIpAddress(String ipAddress) {
			//Do nothing, just needed for data binding.
		}
		
		public String getUptime() {
			return getTimeString(box.getUptime());
		}
		
		public void setUptime(String uptime){
			//Do nothing, just needed for data binding.
		}
	}
	
	private class BoxInfoForm extends AbstractForm {
		public BoxInfoForm(TSBox box) {
			// A new holder is built for each form, so the IP address is read again whenever the
			// forms are rebuilt.
			super(FormModelHelper.createFormModel(new TSBoxHolder(box), "BoxInfoForm"));				 //$NON-NLS-1$
		}
		
		@Override
		protected JComponent createFormControl() {
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "fill"); //$NON-NLS-1$
			builder.setDefaultLabelContraints("alignx right"); //$NON-NLS-1$
			builder.add(new JLabel(new ImageIcon(getClass().getResource("/images/icons/WelvotorUnit.png"))), "spanx, split 2"); //$NON-NLS-1$ //$NON-NLS-2$
			
			final JToggleButton identButton = new JToggleButton(getMessage("Button_Identify")); //$NON-NLS-1$
			// The size is fixed at the "Identify" text so the button keeps its width when its text
			// changes to the stop label.
			identButton.setPreferredSize(identButton.getPreferredSize());
			identButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					String command = null;
					// The selection state after the click picks the command: selected turns the
					// lights on, unselected turns them off.
					if (identButton.isSelected()) {
						command = "/db/platform/box[" + getValue("id") + "]/flashLineLightsOnCmd"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						identButton.setText(getMessage("Button_Stop.label")); //$NON-NLS-1$
					} else {
						identButton.setText(getMessage("Button_Identify")); //$NON-NLS-1$
						command = "/db/platform/box[" + getValue("id") + "]/flashLineLightsOffCmd";	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					CommandEntry entry = new CommandEntry(command);
					try {
						getCommunicationManager().getDataManager().execute(entry);
					} catch (TSDataAccessException e1) {
						// If the command fails, the button's selection flips back.
						identButton.setSelected(!identButton.isSelected());
					}
				}
			});
			if (getCommunicationManager().isFile()) {
				// In file mode the button is disabled, as there is no live unit to flash.
				identButton.setEnabled(false);
			}
			
			builder.add(identButton, "right, wmin button"); //$NON-NLS-1$
			builder.unrelatedGapRow();
			BindingFactory bindingFactory = getBindingFactory();
			builder.add(bindingFactory.createBinding(JLabel.class, "macAddress")); //$NON-NLS-1$
			builder.unrelatedGapRow();
			builder.add(bindingFactory.createBinding(JLabel.class, "ipAddress")); //$NON-NLS-1$
			builder.unrelatedGapRow();
			builder.add(bindingFactory.createBinding(JLabel.class, "hardwareVer")); //$NON-NLS-1$
			builder.unrelatedGapRow();
			builder.add(bindingFactory.createBinding(JLabel.class, "firmwareVer")); //$NON-NLS-1$
			builder.unrelatedGapRow();
			builder.add(bindingFactory.createBinding(JLabel.class, "uptime")); //$NON-NLS-1$
			
			// The border title comes from a key built from the box id, e.g. "UNIT_2".
			builder.setBorder(FormHelper.createTitledBorderWithSpacing(messageSource.getMessage("UNIT_" + getValue("id")))); //$NON-NLS-1$ //$NON-NLS-2$
				
			return builder.getForm();
		}
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Only SYSTEM enables the command; FILE and any other state return false.
		switch(newState) {
		  case FILE:
		    return false;
		  case SYSTEM:
		    return true;
		}
		return false;
	}	
}
