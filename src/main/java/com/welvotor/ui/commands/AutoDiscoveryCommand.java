/*
 * Connects the application to a detected system when it is not already connected. If exactly one
 * system has been detected, it connects to it on a background thread. While that runs, the
 * window's glass pane is shown with a wait cursor and a listener that absorbs mouse events.
 * Otherwise it opens a dialog listing the detected systems. In the dialog the user can make a
 * selected system flash its line lights to identify it. runningIdentOn records which system is
 * flashing, so the flashing can be stopped when the selection changes, on finish or on cancel.
 */
package com.welvotor.ui.commands;

import com.welvotor.comm.api.TSRequest;
import com.welvotor.comm.api.TSRequestImpl;
import com.welvotor.comm.api.TSSystem;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.Constants;
import com.welvotor.ui.component.renderer.GradientListCellRenderer;
import com.welvotor.ui.support.MiGLayoutBuilder;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;

public class AutoDiscoveryCommand extends ImageCommand {

	/**
	 * Shared by the command and its dialog; records the already-connected warning and ident
	 * failures.
	 */
	private static Log logger = LogFactory.getLog(AutoDiscoveryCommand.class);
	
	/**
	 * Injected through the setter and dereferenced at the start of doExecuteCommand, so it must be
	 * set before the command runs; the dialog also reads it through getCommunicationManager.
	 */
	private CommunicationManager communicationManager;
	
	/**
	 * Every handler is empty. Registered on the visible glass pane during the single-system
	 * connect, so clicks and drags over the window are absorbed and do nothing.
	 */
	private MouseInputAdapter consumingMouseListener = 
		new MouseInputAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {}
			
			@Override
			public void mouseDragged(MouseEvent e) {}
			
			@Override
			public void mouseClicked(MouseEvent e) {}
			
			@Override
			public void mouseEntered(MouseEvent e) {}
			
			@Override
			public void mouseExited(MouseEvent e) {}
			
			@Override
			public void mousePressed(MouseEvent e) {}
			
			@Override
			public void mouseReleased(MouseEvent e) {}
		};

	@Override
	protected void doExecuteCommand() {
		// When already connected, only a warning is logged and no dialog or connection is
		// attempted.
		if (!communicationManager.isConnected()) {
			// Built in both branches; in the single-system branch only its connectToSystem method
			// is used and the dialog is never shown.
			final OpenWelvoTorDialog dialog = new OpenWelvoTorDialog();
			// With exactly one detected system the list is skipped; with zero or several systems
			// the dialog is shown instead.
			if (communicationManager.getDetectedSystems().size() == 1) {
				// The glass-pane setup before connectToSystem and the teardown after it bracket
				// the blocking connect, which runs off the calling thread.
				new Thread(new Runnable() {
					public void run() {
						getApplicationWindow().getControl().getGlassPane().addMouseListener(consumingMouseListener);
						getApplicationWindow().getControl().getGlassPane().addMouseMotionListener(consumingMouseListener);
						getApplicationWindow().getControl().getGlassPane().setVisible(true);
						getApplicationWindow().getControl().getGlassPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));
						// The map holds exactly one value here, so element 0 of the array is the
						// only detected system.
						dialog.connectToSystem(communicationManager.getDetectedSystems().values().toArray(new TSSystem[1])[0]);
						getApplicationWindow().getControl().getGlassPane().removeMouseListener(consumingMouseListener);
						getApplicationWindow().getControl().getGlassPane().removeMouseMotionListener(consumingMouseListener);
						getApplicationWindow().getControl().getGlassPane().setVisible(false);
						getApplicationWindow().getControl().getGlassPane().setCursor(Cursor.getDefaultCursor());
					}
				})
				.start();
			} else {
				dialog.showDialog();
			}
		} else {
			logger.warn("Already connected will not try to reconnect");
		}
	}
	
	/**
	 * Called by the container or caller to supply the manager before the command executes.
	 */
	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	/**
	 * Class used to show a list of detected Welvotor or Communication
	 * Manager systems to the user and allow the user to connect to
	 * one of these detected systems.
	 * 
	 */
	private class OpenWelvoTorDialog extends AbstractConnectToSystemDialog {
	
		/**
		 * The system currently asked to flash. Set by startIdent; stopIdent sends the off commands
		 * to it and then clears it. Null means nothing is flashing.
		 */
		private TSSystem runningIdentOn = null;
		
		private JList systemList;
		
		private ActionCommand identCommand;
		
		public OpenWelvoTorDialog() {
			// Executing the identify button calls startIdent.
			identCommand = new ActionCommand("Button_Identify") {
				@Override
				protected void doExecuteCommand() {
					startIdent();
				}
			};
			// Created in the constructor, before the content pane is built, so startIdent and the
			// selection listener can use it.
			systemList = getComponentFactory().createList();
			setTitle(getMessage("AutoDiscoveryCommand.title"));
			this.setResizable(false);
			this.getDialog().setIconImage(new ImageIcon(getClass().getResource("/images/icons/connect.png")).getImage());
		}

		/**
		 * Starts sending a command to the selected system to
		 * flash its line lights. We use this to help the
		 * user determine which system is the one they
		 * want to connect to.
		 */
		private void startIdent() {
			try {
				// Disabled while identifying; re-enabled by stopIdent, or in the catch block if
				// sending fails.
				identCommand.setEnabled(false);
				
				// The selection listener enables identCommand only while a row is selected, so a
				// value is expected here.
				runningIdentOn = (TSSystem)systemList.getSelectedValue();
			
				if (!runningIdentOn.isConnected()) {
					runningIdentOn.connect();
				}
				
				// Boxes are addressed from 1 to MAX_BOX inclusive; with MAX_BOX = 3, requests go
				// to box[1], box[2] and box[3], each sent synchronously one after another.
				for (int i = 1; i <= Constants.MAX_BOX; ++i) {
					TSRequest request = TSRequestImpl.createRequest();
					request.addRequestStep(3, "/db/platform/box[" + i + "]/flashLineLightsOnCmd");
					runningIdentOn.sendRequestSynchronous(request);
				}
				
				// The connection is closed once the requests are sent, but runningIdentOn stays
				// set so stopIdent later knows which system to turn off.
				if (runningIdentOn.isConnected()) {
					runningIdentOn.disconnect();
				}
			} catch (Exception e) {
				logger.error("Could not start ident command", e);
				if (runningIdentOn != null) {
					if (runningIdentOn.isConnected()) {
						runningIdentOn.disconnect();
					}
					runningIdentOn = null;
				}
				identCommand.setEnabled(true);
			}
		}
		
		/**
		 * Stops the ident command that is flashing the lights
		 * of the system that the user was using to determine
		 * which system to conncet to. After calling this
		 * command the flashing lights should stop.
		 */
		private void stopIdent() {
			try {
				// Re-enabled first, so identifying stays available even if the off commands fail.
				identCommand.setEnabled(true);
				// With nothing identifying, no requests are sent and no connection is opened.
				if (runningIdentOn != null) {
					if (!runningIdentOn.isConnected()) {
						runningIdentOn.connect();
					}
					
					for (int i = 1; i <= Constants.MAX_BOX; ++i) {
						TSRequest request = TSRequestImpl.createRequest();
						request.addRequestStep(3, "/db/platform/box[" + i + "]/flashLineLightsOffCmd");
						runningIdentOn.sendRequestSynchronous(request);
					}
				}
			} catch (Exception e) {
				logger.error("Could not stop ident command", e);
			}
			// Outside the try, so the disconnect and clearing happen whether or not the off
			// commands succeeded.
			if (runningIdentOn != null) {
				if (runningIdentOn.isConnected()) {
					runningIdentOn.disconnect();
				}
				runningIdentOn = null;
			}
		}
		
		@Override
		protected Object[] getCommandGroupMembers() {
			// Button order is identify, finish, cancel.
			return new AbstractCommand[] { 
				identCommand,
				getFinishCommand(),
				getCancelCommand()
			};
		}

		@Override
		protected JComponent createDialogContentPane() {
			// Takes the detected systems once, when the pane is built; later discoveries do not
			// appear in the list.
			systemList.setListData(getCommunicationManager().getDetectedSystems().values().toArray());
			systemList.setOpaque(false);
			systemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); //Otherwise there is multi-selection
			systemList.addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e) {
					// Any selection change, including a deselection, first stops the lights of the
					// previously identified system.
					stopIdent();
					
					if(systemList.getSelectedIndex() == -1) {
						identCommand.setEnabled(false);
						getFinishCommand().setEnabled(false);
					} else {
						identCommand.setEnabled(true);
						getFinishCommand().setEnabled(true);
					}
				}
			});
			
			// Starts with nothing selected and both identify and finish disabled, until the user
			// picks a row.
			systemList.setSelectedIndex(-1);
			identCommand.setEnabled(false);
			getFinishCommand().setEnabled(false);
			systemList.setCellRenderer(new SystemListCellRenderer());
			
			//create form
			MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, ins 0");
			builder.add(new JLabel(getMessage("AutoDiscoveryCommand.systems.label")));
			builder.row();
			builder.add(getComponentFactory().createScrollPane(systemList), "growx, growy");
			
			return builder.getPanel();
		}

		@Override
		protected boolean onFinish() {
			// Returning false with no selection keeps the dialog open.
			if (systemList.getSelectedIndex() == -1) {
				return false;
			}
			// Lights are turned off before connecting.
			stopIdent();
			
			// Locks the list and all buttons so the selection cannot change and nothing can be
			// pressed while the connection runs.
			if (isShowing()) {
				systemList.setEnabled(false);
				identCommand.setEnabled(false);
				getFinishCommand().setEnabled(false);
				getCancelCommand().setEnabled(false);
			}
			
			// The connect runs on its own thread; the thread disposes the dialog after
			// connectToSystem returns.
			new Thread(new Runnable() {
			
				public void run() {
					getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));
					TSSystem selectedSystem = (TSSystem) systemList.getSelectedValue();
					connectToSystem(selectedSystem);
					getDialog().setCursor(Cursor.getDefaultCursor());
					OpenWelvoTorDialog.this.dispose();
				}
			}).start();
			// Always false, so the framework does not close the dialog itself; the background
			// thread closes it.
			return false;
		}
		
		@Override
		protected void onCancel() {
			// Lights are turned off before the usual cancel handling closes the dialog.
			stopIdent();
			super.onCancel();
		}
		
		@Override
		public CommunicationManager getCommunicationManager() {
			// The dialog shares the outer command's manager rather than holding its own.
			return AutoDiscoveryCommand.this.communicationManager;
		}

		private class SystemListCellRenderer extends GradientListCellRenderer {
			
			@Override
			protected String getTextValue(Object value) {
				if(value instanceof TSSystem) {
					TSSystem system = (TSSystem) value;
					int major = system.getFWMajorVersion();
					int minor = system.getFWMinorVersion();
					int build = system.getFWBuild(); 
					// Pads minor to two digits and build to three; major 2, minor 5, build 7 gives
					// "2.05.007".
					String fwVersion = String.format("%d.%02d.%03d", major, minor, build);
					Object[] args = { system.getConnectionInfo(), fwVersion };
					return getMessage("AutoDiscoveryCommand.systemInfo.label", args);
				}
				// Values that are not TSSystem instances render as empty text.
				return "";
			}
		}
	}
}
