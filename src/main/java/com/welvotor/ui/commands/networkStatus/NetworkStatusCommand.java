/*
 * Shows a dialog with one panel per active box, each bound to properties under activeBoxes[i] of
 * the database form model. Each panel's identify toggle sends a flash-lights on or off command for
 * its box through the data manager. Reloading or closing the dialog first sends the off command to
 * every active box on a system connection. Panel rows differ between system and other connections,
 * and the command is enabled only in the SYSTEM state.
 */
package com.welvotor.ui.commands.networkStatus;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.model.Box;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.localExts.listener.ExtensionTypeListener;
import com.welvotor.util.BuildTypeHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class NetworkStatusCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		int numPanels = getDb().getActiveBoxes().size();
		
		// One box gives a 1x1 grid, two give 1 row by 2 columns, and three or more give 2x2; for
		// three boxes, width is 2*280+30 = 590 and height is 2*270+45 = 585.
		int rows = numPanels > 2 ? 2 : 1;
		int cols = numPanels > 1 ? 2 : 1;
		
		int width =  cols * (280) + 30;
		int height = rows * 270 + 45;
		
		LoadingDialog dialog = new LoadingDialog("NetworkStatusDialog.title", width, height) {
			@Override
			protected String getReloadCommandId() {
				return "Button_Refresh";
			}
			@Override
			protected String getCancelCommandId() {
				return "Button_Close";
			}
			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb(), "BoxInfoForm");
			}
			@Override
			protected Form createForm() {
				return new BoxInfoForm(getFormModel());
			}
			@Override
			protected Object[] getCommandGroupMembers() {
				return new Object[] {getReloadCommand(), getCancelCommand()};
			}
			
			// Flashing is stopped before the dialog's own reload or cancel handling runs, so
			// toggles left on are switched off on the boxes.
			@Override
			protected void onReload() {
				stopAllFlashing();
				super.onReload();
			}
			
			@Override
			protected void onCancel() {
				stopAllFlashing();
				super.onCancel();
			}
		};
		
		dialog.showDialog();
		
	}
	
	
	private static final MessageSourceAccessor messageSource =
        (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	
	
	
	/**
	 * Lays out one box panel per entry of the form model's activeBoxes list, two per row because
	 * of the layout's wrap 2.
	 */
	private class BoxInfoForm extends PhoenixForm {
		
		private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
		
		public BoxInfoForm(FormModel formModel) {
			super(formModel);
		}
		protected JComponent createFormControl() {		
			MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, gap 10, wrap 2");
			
			Integer count = ((java.util.List)getValue("activeBoxes")).size();
			for (int i=0; i<count; i++) {
				// The prefix, such as activeBoxes[0]., makes every binding in that panel refer to
				// that box's properties.
				String prefix = "activeBoxes[" + i + "].";
				
				builder.add(createBoxControl(prefix), "grow");				
			}
			
			builder.addHelpBorder("NetworkInformation_label", "Help_About_NetworkInformation");
			
			return builder.getPanel();
		}	
		
		
		protected JComponent createBoxControl(String prefix) {			
			
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "fill");
			builder.setDefaultLabelContraints("alignx right");
			
			final JToggleButton identButton = new JToggleButton(getMessage("Button_Identify"));
			identButton.setPreferredSize(identButton.getPreferredSize()); // gets increased when we change text
			identButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String command = null;
					// Selecting sends the on command and relabels the button Stop, and deselecting
					// sends the off command and restores Identify; boxId 3 gives
					// /db/platform/box[3]/flashLineLightsOnCmd.
					if (identButton.isSelected()) {						
						command = "/db/platform/box[" + getValue(prefix+"boxId") + "]/flashLineLightsOnCmd";
						identButton.setText(getMessage("Button_Stop.label"));
					} else {
						identButton.setText(getMessage("Button_Identify"));

						command = "/db/platform/box[" + getValue(prefix+"boxId") + "]/flashLineLightsOffCmd";						
					}
					
					CommandEntry entry = new CommandEntry(command);					
					try {
						getCommunicationManager().getDataManager().execute(entry);						
					} catch(TSDataAccessException ex) {
						// On a failed command the selection is flipped back to its state before
						// the click.
						identButton.setSelected(!identButton.isSelected());
					}
				}				
			});
			// When the communication manager reports a file source, the identify button is
			// disabled.
			if (getCommunicationManager().isFile()) {
				identButton.setEnabled(false);
			}
			
			
			
			BindingFactory bindingFactory = getBindingFactory();
			
			// Unit key code and MAC address rows appear only on a system connection.
			if(getCommunicationManager().isSystem()) {
				builder.add(bindingFactory.createBinding(JLabel.class, prefix+"unitKeyCodeID"));
				builder.unrelatedGapRow();
				builder.add(bindingFactory.createBinding(JLabel.class, prefix+"macAddress"));
				builder.unrelatedGapRow();
			}
			
			// A system connection shows the IP from the beacon info; other connections show
			// ipAddress.
			if(getCommunicationManager().isSystem()) {
				builder.add(bindingFactory.createBinding(JLabel.class, prefix+"beaconInfo.currentUnitIP"));
			} else {
				builder.add(bindingFactory.createBinding(JLabel.class, prefix+"ipAddress"));
			}
			builder.unrelatedGapRow();
			
			builder.add(bindingFactory.bindControl(new HarwareVerLabel(), prefix+"hardwareVer"));
			builder.unrelatedGapRow();
			
			if(getCommunicationManager().isSystem()) {
				// The firmware row gets an explicit label and an enabled control, then uptime is
				// shown through TimeLabel.
				builder.add(builder.createLabelFor("firmwareVer"), builder.getDefaultLabelContraints());
				Binding binding = bindingFactory.createBinding(JLabel.class, prefix+"firmwareVersionStr"); 
				binding.getControl().setEnabled(true);
				builder.addSingle(binding);
				builder.unrelatedGapRow();
				
				builder.add(bindingFactory.bindControl(new TimeLabel(), prefix+"uptime"));
				builder.unrelatedGapRow();
			}
			
			
			builder.add(identButton, "spanx, alignx center, wmin button");

			// The panel title is the UNIT_<boxId> message, for example UNIT_2.
			builder.setBorder(FormHelper.createTitledBorderWithSpacing(messageSource.getMessage("UNIT_"+getValue(prefix+"boxId"))));
			
			
			return builder.getForm();
		}
		
		private class HarwareVerLabel extends JLabel {
			public HarwareVerLabel() {
				super();
			}
			
			/**
			 * The hardware model text is translated by BuildTypeHelper, then underscores are shown
			 * as spaces.
			 */
			public void setText(String text) {
				text = BuildTypeHelper.tranlsateHardwareModel(text);
				super.setText(text.replaceAll("_", " "));
			}
		}
		
		private class TimeLabel extends JLabel {
			public TimeLabel() {
				super();
			}
			
			/**
			 * Text is a count of seconds; 3725 gives hours 3725/3600 = 1, minutes (3725/60)%60 = 2
			 * and seconds 3725%60 = 5, while values under 60 use only seconds and values under
			 * 3600 use minutes and seconds.
			 */
			public void setText(String text) {
				if(text != null && text.length() != 0) {
					// Non-numeric text makes Long.parseLong throw NumberFormatException.
					Long time = Long.parseLong(text);//time is in seconds
					text = null;
					if(time < 60) {
						text = getMessage("NUM_SECONDS", new Object[]{time});
					} else if(time < 3600) {
						long mins = time / 60;
						long secs = time % 60;
						
						text = getMessage("NUM_MINUTES_AND_SECONDS", new Object[]{mins, secs});
					} else {
						long hours = time / 3600;
						long mins = (time / 60) % 60;
						long secs = time % 60;
						
						text = getMessage("NUM_HOURS_MINUTES_AND_SECONDS", new Object[]{hours, mins, secs});
					}
					
					// The regex removes a space, a 0, a space and the word after it, so a message
					// such as "1 hours 0 minutes 5 seconds" becomes "1 hours 5 seconds".
					super.setText(text.replaceAll("\\ 0\\ \\w*", ""));
					
				} else {
					// Null or empty text clears the label.
					super.setText("");
				}
			} 
		}
		
		protected Log logger = LogFactory.getLog(ExtensionTypeListener.class);
		
		private CommunicationManager communicationManager;
		/**
		 * Fetched from the application context bean communicationManager on first use and then
		 * cached; the field is assigned only here, so the first call on each form logs the
		 * warning.
		 */
		public CommunicationManager getCommunicationManager() {
			if(communicationManager == null) {
				logger.warn("Communication manager not set attempting to retrieve from app context");
				Application app = Application.instance();
				ApplicationContext ctx = app.getApplicationContext();
				
				communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
			}
			return communicationManager;
		}
		
	}
	/**
	 * Runs only on a system connection, sending flashLineLightsOffCmd to each box that is active
	 * and ignoring failures so that one failed command does not stop the rest.
	 */
	private void stopAllFlashing() {
		if(getCommunicationManager().isSystem()) {
			for(Box box : getDb().getBox()) {
				if(!box.isActive()) {
					continue;
				}
				
				CommandEntry entry = new CommandEntry("/db/platform/box["+box.getBoxId()+"]/flashLineLightsOffCmd");
				try {
					getDataManager().execute(entry);
				} catch(TSDataAccessException e) {}
			}
		}
	}
	
	

	/**
	 * Only SYSTEM enables the command; INITIAL, FILE and any other state return false.
	 */
	@Override
	public boolean isEnabled(CommandState newState) {
		switch(newState) {
		case INITIAL :
			return false;
		case FILE :
			return false;
		case SYSTEM :
			return true;
		}
		return false;
	}

}
