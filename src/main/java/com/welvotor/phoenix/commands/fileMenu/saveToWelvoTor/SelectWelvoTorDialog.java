/*
 * Dialog that lists target systems: those the current manager has detected, plus any the user adds
 * by address and port through the other-system command. On finish it connects a fresh
 * communication manager to the selected entry and then runs authentication if required. The caller
 * reads the outcome through getSystemCommMgr and treats a connected manager as success.
 */
package com.welvotor.phoenix.commands.fileMenu.saveToWelvoTor;

import com.welvotor.comm.api.TSSystem;
import com.welvotor.phoenix.commands.AuthenticationDialog;
import com.welvotor.phoenix.commands.ExplicitOpenWelvoTorDialog;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommunicationManagerImpl;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.Cursor;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public class SelectWelvoTorDialog extends ApplicationDialog {

	private CommunicationManager currentCommMgr;
	/**
	 * Created in the constructor and never replaced, so the caller gets the same instance whether
	 * or not a connection was made.
	 */
	private CommunicationManager systemCommMgr = null;
	private DefaultListModel systemListModel = new DefaultListModel();
	private JList systemList = new JList(systemListModel);

	private ActionCommand explicitDiscoveryCommand = new ActionCommand("SelectWelvoTorDialog.otherWelvoTor") {
		@Override
		protected void doExecuteCommand() {
			new ExplicitOpenWelvoTorDialog(currentCommMgr) {

				@Override
				protected boolean onFinish() {
					// An explicitly entered system is appended to the list but is not selected, so
					// the user still has to pick it.
					systemListModel.addElement(new TSSystemHolder(getAddress(), getPort()));
					return true;
				}
				
				
			}.showDialog();
		}
	};

	public SelectWelvoTorDialog(CommunicationManager currentCommMgr) {
		this.currentCommMgr = currentCommMgr;
		this.systemCommMgr = new CommunicationManagerImpl();
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		return new AbstractCommand[] { explicitDiscoveryCommand, getFinishCommand(), getCancelCommand() };
	}

	@Override
	protected JComponent createDialogContentPane() {
		// The list is filled when the content pane is built, so it reflects the systems detected
		// at that moment.
		for (TSSystem system : currentCommMgr.getDetectedSystems().values()) {
			systemListModel.addElement(new TSSystemHolder(system));
		}
		systemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");
		builder.add(new JLabel(getMessage("SelectWelvoTorDialog.systems.label")));
		builder.row();
		builder.addInScrollPane(systemList, "grow");	
		
		return builder.getPanel();
	}
	
	public CommunicationManager getCommunicationManager() {
		return currentCommMgr;
	}
	
	public CommunicationManager getSystemCommMgr() {
		return systemCommMgr;
	}


	protected TSSystemHolder getSelectedSystem() {
		return (TSSystemHolder)systemList.getSelectedValue();
	}

	@Override
	protected boolean onFinish() {
		TSSystemHolder selectedSystem = getSelectedSystem();
		// Returning false keeps the dialog open when nothing is selected.
		if (selectedSystem == null) {
			return false;
		}
		getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// A holder is either auto-detected or explicit; if it is neither, no connect is attempted
		// and the check below reports the failure.
		if (selectedSystem.isAutoDetect()) {
			this.systemCommMgr.connect(selectedSystem.getSystem());
		}
		else if(selectedSystem.isExplicit()) {
			this.systemCommMgr.connect(selectedSystem.getAddress(), selectedSystem.getPort());
		}
		// A failed connection shows the error, restores the cursor and keeps the dialog open for
		// another choice.
		if (!systemCommMgr.isConnected()) {
			AWTEventThreadHelper.showDialog(new GenericErrorDialog("SAVE_TO_TS_Error"));
			getDialog().setCursor(Cursor.getDefaultCursor());
			return false;
		}
		AuthenticationDialog dialog = new AuthenticationDialog(systemCommMgr,false);
		try {
			dialog.showDialogIfRequired();
			// Failed authentication disconnects, but onFinish still returns true, so the dialog
			// closes and the caller sees a disconnected manager.
			if (!dialog.isSuccessful()) {
				systemCommMgr.disconnect();			
			}
		} catch (TSDataAccessException e) {
			AWTEventThreadHelper.showDialog(new GenericErrorDialog("SAVE_TO_TS_Error"));
			systemCommMgr.disconnect();
		}
		// The cursor is restored on every path that reaches this point, including after an
		// authentication exception.
		getDialog().setCursor(Cursor.getDefaultCursor());
		return true;
	}
}
