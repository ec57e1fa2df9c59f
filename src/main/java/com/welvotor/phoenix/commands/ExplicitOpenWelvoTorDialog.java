/*
 * Dialog that connects to a system at an address the user types or picks from the address book,
 * always on port 9393. The field is prefilled from the address saved in user settings. onFinish
 * saves the new address, locks the dialog and runs connectToSystem on a separate thread, which
 * closes the dialog when it returns. The inherited connection logic gets its CommunicationManager
 * from getCommunicationManager.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.AddressBookDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.springframework.richclient.factory.ComponentFactory;

public class ExplicitOpenWelvoTorDialog extends AbstractConnectToSystemDialog {

	/** Port TalkSwitches are listening for connections. */
	private static final int CONNECTION_PORT = 9393;
	
	private CommunicationManager communicationManager;
	private JTextField ipField;
	private JButton addressBookBtn;

	public ExplicitOpenWelvoTorDialog(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
		setTitle(getMessage("ExplicitDiscoveryCommand.title"));
		setResizable(false);
        getDialog().setIconImage(new ImageIcon(getClass().getResource("/images/icons/connect.png")).getImage());
	}
	
	@Override
	protected JComponent createDialogContentPane() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, ins 0");
		
		ipField = componentFactory.createTextField();
		
		XMLConfiguration userSettings = XMLConfiguration.getUserSettings();

		// Defaults to last connection address
		String lastConnection = userSettings.get("userSettings/lastOpenWelvoTorAddress");
		if (lastConnection != null) {
			// The saved value has the form address:9393. A value that does not split into exactly
			// two parts, such as one with several colons, leaves the field empty.
			String[] strSplit = lastConnection.split(":");
			if (strSplit.length == 2) {
				String address = strSplit[0];
				int comma = address.indexOf(',');
				if (comma != -1) {
					address = address.substring(0, comma);
				}
				ipField.setText(address);
			}
		}
		
		builder.add(FormHelper.createHTMLLabel(getMessage("ExplicitDiscoveryCommand.info.label"), 300), "spanx, wrap");
		builder.add(componentFactory.createLabel("ExplicitDiscoveryCommand.ip.label"), "alignx right");
		builder.add(ipField, "growx, spanx");
		addressBookBtn = componentFactory.createButton("Button_AddressBook.label");
		addressBookBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AddressBookDialog dialog = new AddressBookDialog() {

					// Copies the chosen entry's IP into the field and returns true so the address
					// book closes.
					@Override
					protected boolean onFinish() {
						AddressBookEntry entry = getSelectedEntry();
						ipField.setText(entry.getIp());
						return true;
					}					
				};
				dialog.showDialog();
			}
		});
		builder.add(addressBookBtn, "wmin button, spanx, pushx, right");
		
		return builder.getPanel();
	}

	@Override
	public CommunicationManager getCommunicationManager() {
		return communicationManager;
	}
	
	public String getAddress() {
		return ipField.getText();
	}	

	public Integer getPort() {
		return Integer.valueOf(CONNECTION_PORT);
	}
	
	@Override
	protected boolean onFinish() {

		// Disable fields
		ipField.setEnabled(false);		
		// The button and both commands are disabled so the address cannot change mid-attempt and
		// cancel is ignored while connecting.
		addressBookBtn.setEnabled(false);
		getFinishCommand().setEnabled(false);
		getCancelCommand().setEnabled(false);
		
		// Save last connection address
		XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
		// Saved in the same address:port form that createDialogContentPane parses.
		userSettings.set("userSettings/lastOpenWelvoTorAddress", ipField.getText() + ":" + CONNECTION_PORT);
		
		new Thread(new Runnable() {
			public void run() {
				getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));
				connectToSystem(getAddress(), getPort());
				getDialog().setCursor(Cursor.getDefaultCursor());
				dispose();
			}
		}).start();

		// Returning false keeps the dialog open; the worker thread disposes it once
		// connectToSystem returns.
		return false;
	}
	
	@Override
	protected void onCancel() {
		// Cancel is ignored while the cancel command is disabled, that is, during a connection
		// attempt.
		if (getCancelCommand().isEnabled())
			super.onCancel();
	}
}
