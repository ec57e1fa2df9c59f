/*
 * Connects the application to a discovered system unless one is already connected. With exactly
 * one detected system it connects at once on a background thread. While that runs, mouse input on
 * the window's glass pane is swallowed and a wait cursor is shown. Otherwise it opens a dialog
 * listing the detected systems. In the dialog, choosing a system enables Identify and Finish.
 * Identify flashes that system's line lights. Changing the selection, finishing or cancelling
 * first turns the lights off again. Finish then connects on a separate thread and disposes the
 * dialog.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.comm.api.TSRequest;
import com.welvotor.comm.api.TSRequestImpl;
import com.welvotor.comm.api.TSSystem;
import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.data.CommunicationManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;

public class AutoDiscoveryCommand extends ImageCommand {

	private static Log logger = LogFactory.getLog(AutoDiscoveryCommand.class);
	/**
	 * Injected through the setter and dereferenced on every execution, so it must be set before
	 * the command runs. The inner dialog also hands it out through getCommunicationManager.
	 */
	private CommunicationManager communicationManager;
	
	/**
	 * One instance serves as both mouse listener and motion listener. The same object is added and
	 * later removed, so removal matches the earlier registration.
	 */
	private MouseInputAdapter consumingMouseListener = new MouseInputAdapter() { 
	    // These methods do nothing, they just ensure that AWT events aren't propagated to the components "under"
		// the glass pane.
        public void mouseMoved(MouseEvent e) { } 
        public void mouseDragged(MouseEvent e) { } 
        public void mouseClicked(MouseEvent e) { } 
        public void mouseEntered(MouseEvent e) { } 
        public void mouseExited(MouseEvent e) { } 
        public void mousePressed(MouseEvent e) { } 
        public void mouseReleased(MouseEvent e) { } 
    };

	@Override
	protected void doExecuteCommand() {
		if (!communicationManager.isConnected()) {
			// Created in both branches because the single-system path reuses its connectToSystem
			// without ever showing it.
			final OpenWelvoTorDialog dialog = new OpenWelvoTorDialog();
			// With a single detected system there is nothing to choose, so the dialog is skipped.
			if (communicationManager.getDetectedSystems().size() == 1) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						getApplicationWindow().getControl().getGlassPane().addMouseListener(consumingMouseListener);
						getApplicationWindow().getControl().getGlassPane().addMouseMotionListener(consumingMouseListener);
						getApplicationWindow().getControl().getGlassPane().setVisible(true);
						getApplicationWindow().getControl().getGlassPane().setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
						
						// The map holds exactly one value here, so element 0 of the array is the
						// only detected system.
						dialog.connectToSystem(communicationManager.getDetectedSystems().values().toArray(new TSSystem[1])[0]);
						
						// The glass pane is restored only after connectToSystem has returned, so
						// input stays blocked for the whole connection attempt.
						getApplicationWindow().getControl().getGlassPane().removeMouseListener(consumingMouseListener);
						getApplicationWindow().getControl().getGlassPane().removeMouseMotionListener(consumingMouseListener);
						getApplicationWindow().getControl().getGlassPane().setVisible(false);
						getApplicationWindow().getControl().getGlassPane().setCursor(Cursor.getDefaultCursor());
					}
				}).start();
			} else {
				dialog.showDialog();
			}
		} else {
			logger.warn("Already connected will not try to reconnect");
		}
	}

	/**
	 * @param communicationManager the communicationManager to set
	 */
	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	private class OpenWelvoTorDialog extends AbstractConnectToSystemDialog {

		/**
		 * Holds the system whose lights startIdent switched on, or null when no identify is
		 * pending. stopIdent reads it to send the off commands and then clears it.
		 */
		private TSSystem runningIdentOn = null;
		
		private JList systemList;

		/**
		 * Enabled only while a system is selected and no identify is pending for it.
		 */
		private ActionCommand identCommand = new ActionCommand("Button_Identify") {
			protected void doExecuteCommand() {
				startIdent();
			}
		};

		public OpenWelvoTorDialog() {
			// Created in the constructor so that createDialogContentPane can fill and wire up the
			// existing list.
			systemList = getComponentFactory().createList();
			
			setTitle(getMessage("AutoDiscoveryCommand.title"));
			setResizable(false);
			getDialog().setIconImage(new ImageIcon(getClass().getResource("/images/icons/connect.png")).getImage());
		}

		/**
		 * Disables Identify until stopIdent re-enables it, so lights are never switched on twice
		 * without an off in between. On success it disconnects but keeps runningIdentOn, so
		 * stopIdent knows where to send the off commands. On failure it disconnects, clears
		 * runningIdentOn and re-enables the button.
		 */
		private void startIdent() {
			try {
				identCommand.setEnabled(false);
				runningIdentOn = (TSSystem) systemList.getSelectedValue();

				if (!runningIdentOn.isConnected()) {
					runningIdentOn.connect();
				}
				// Boxes are numbered from 1, so the loop runs up to MAX_BOX inclusive. A MAX_BOX
				// of 3 sends three synchronous requests, for box[1], box[2] and box[3].
				for (int i = 1; i <= Constants.MAX_BOX; i++) {
					TSRequest request = TSRequestImpl.createRequest();
					request.addRequestStep(3, "/db/platform/box[" + i + "]/flashLineLightsOnCmd");
					runningIdentOn.sendRequestSynchronous(request);
				}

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
		 * Re-enables Identify in every case. When nothing is pending it only does that. Otherwise
		 * it reconnects if needed and sends flashLineLightsOffCmd to each box.
		 */
		private void stopIdent() {
			try {
				identCommand.setEnabled(true);

				if (runningIdentOn != null) {
					if (!runningIdentOn.isConnected()) {
						runningIdentOn.connect();
					}

					for (int i = 1; i <= Constants.MAX_BOX; i++) {
						TSRequest request = TSRequestImpl.createRequest();
						request.addRequestStep(3, "/db/platform/box[" + i + "]/flashLineLightsOffCmd");
						runningIdentOn.sendRequestSynchronous(request);
					}
				}
			} catch (Exception e) {
				logger.error("Could not stop ident command", e);
			}
			// Kept outside the try so that a failed off request still disconnects and clears
			// runningIdentOn.
			if (runningIdentOn != null) {
				if (runningIdentOn.isConnected()) {
					runningIdentOn.disconnect();
				}
				runningIdentOn = null;
			}
		}

		@Override
		protected Object[] getCommandGroupMembers() {
			return new AbstractCommand[] { identCommand, getFinishCommand(), getCancelCommand() };
		}

		@Override
		protected JComponent createDialogContentPane() {
			// The list is filled once, from the systems detected at the moment the content pane is
			// built.
			systemList.setListData(getCommunicationManager().getDetectedSystems().values().toArray());
			systemList.setOpaque(false);
			systemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			systemList.addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Any selection change first turns off lights left on for the previous system.
					// Then Identify and Finish follow whether a row is selected, where -1 means
					// none.
					stopIdent();
					if (systemList.getSelectedIndex() == -1) {
						identCommand.setEnabled(false);
						getFinishCommand().setEnabled(false);
					} else {
						identCommand.setEnabled(true);
						getFinishCommand().setEnabled(true);
					}
				}
			});
			// Starts with no selection, so Finish stays disabled until the user picks a system.
			systemList.setSelectedIndex(-1);
			identCommand.setEnabled(false);
			getFinishCommand().setEnabled(false);
			systemList.setCellRenderer(new SystemListCellRenderer());

			MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, ins 0");

			builder.add(new JLabel(getMessage("AutoDiscoveryCommand.systems.label")));
			builder.row();
			builder.add(getComponentFactory().createScrollPane(systemList), "growx, growy");

			return builder.getPanel();
		}

		@Override
		protected boolean onFinish() {

			// Returning false with nothing selected leaves the dialog open.
			if (systemList.getSelectedIndex() == -1) {
				return false;
			}
			stopIdent();
			
			// Locks the list and all buttons, so the selection cannot change and the dialog cannot
			// be cancelled while connecting.
			if (isShowing()) {
				systemList.setEnabled(false);
				identCommand.setEnabled(false);
				getFinishCommand().setEnabled(false);
				getCancelCommand().setEnabled(false);
			}

			// The connection runs off the calling thread. That thread disposes the dialog once
			// connectToSystem returns, so onFinish itself returns false.
			new Thread(new Runnable() {
				public void run() {
					getDialog().setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
					TSSystem selectedSystem = (TSSystem)systemList.getSelectedValue();
					connectToSystem(selectedSystem);
					getDialog().setCursor(Cursor.getDefaultCursor());					
					dispose();
				}
			}).start();

			return false;
		}

		@Override
		protected void onCancel() {
			// Switches off any lights still flashing before the dialog is cancelled.
			stopIdent();
			super.onCancel();
		}

		/**
		 * Paints a vertical blue gradient behind the selected row and shows its text in white.
		 * Other rows are transparent with black text.
		 */
		private class SystemListCellRenderer extends JLabel implements ListCellRenderer {

			/**
			 * Set on each getListCellRendererComponent call and read later by paint, because the
			 * same label is reused for every row.
			 */
			private boolean isSelected;

			public SystemListCellRenderer() {
				setOpaque(false);
				setFont(getFont().deriveFont(Font.BOLD, 12f));
				setBorder(new EmptyBorder(2, 2, 2, 2));
			}

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				this.isSelected = isSelected;

				TSSystem system = (TSSystem) value;
				// Pads the minor version to two digits and the build to three. Version 2, 5, build
				// 7 becomes "2.05.007".
				String fwVersion = String.format("%d.%02d.%03d", system.getFWMajorVersion(), system.getFWMinorVersion(),
						system.getFWBuild());
				setText(getMessage("AutoDiscoveryCommand.systemInfo.label", new Object[] { system.getConnectionInfo(),
						fwVersion }));

				return this;
			}

			@Override
			public void paint(Graphics g) {

				if (isSelected) {
					Graphics2D g2d = (Graphics2D) g;
					Color bColor1 = new Color(89, 135, 214);
					Color bColor2 = new Color(3, 56, 148);
					GradientPaint gp = new GradientPaint(0, 0, bColor1, 0, getHeight(), bColor2);
					g2d.setPaint(gp);

					Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
					g2d.fill(rect);
				}

				// The foreground must be set before super.paint draws the text.
				Color fColor = isSelected ? new Color(255, 255, 255) : new Color(0, 0, 0);
				setForeground(fColor);

				super.paint(g);
			}
		}

		
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public CommunicationManager getCommunicationManager() {
			return communicationManager;
		}
	}
}
