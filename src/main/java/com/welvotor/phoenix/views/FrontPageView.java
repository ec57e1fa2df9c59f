/*
 * The front page that searches for TS units, shows a status line for them, and offers buttons to
 * change the language. The constructor applies the saved user locale before any controls are
 * built. createControl lays out the logo, the version, a language toggle for each configured
 * locale, and the status area with its discovery buttons. While the view has focus, startDiscovery
 * runs the retry timer and listens to the communication manager, and componentFocusLost undoes
 * both. Each event leads to updateDetectedSystems, which reads the systems on a worker thread and
 * updates the Swing controls on the event thread.
 */
package com.welvotor.phoenix.views;

import com.welvotor.comm.api.InvalidConnectionPoint;
import com.welvotor.comm.api.TSSystem;
import com.welvotor.phoenix.commands.AutoDiscoveryCommand;
import com.welvotor.phoenix.commands.ChangeLocaleCommand;
import com.welvotor.phoenix.commands.ExplicitDiscoveryCommand;
import com.welvotor.phoenix.commands.FileDiscoveryCommand;
import com.welvotor.phoenix.commands.RetryAutoDiscoveryCommand;
import com.welvotor.phoenix.common.support.GradientPanel;
import com.welvotor.phoenix.common.ui.GenericInfoDialog;
import com.welvotor.phoenix.common.ui.GenericWarningDialog;
import com.welvotor.phoenix.common.ui.JHyperlink;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.CommunicationManager.ConnectionType;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.springframework.richclient.application.support.AbstractView;

public class FrontPageView extends AbstractView implements PropertyChangeListener {
	private CommunicationManager communicationManager;
	
	/**
	 * The four commands are assigned in createControl, so they stay null until the control has
	 * been built.
	 */
	private RetryAutoDiscoveryCommand retryCommand;
	private AutoDiscoveryCommand autoCommand;
	private ExplicitDiscoveryCommand explicitCommand;
	private FileDiscoveryCommand fileCommand;

	private String SEARCHING_ICON = "/images/icons/loading.gif";
	private String FOUND_ICON = "/images/icons/accept.png";
	private String FAILED_ICON = "/images/icons/info_small.png";

	private JLabel statusIcon = new JLabel();
	private JLabel statusLabel = new JLabel();
	/**
	 * Set only by componentFocusLost and cleared by startDiscovery, so focus gain restarts
	 * discovery only after a focus loss.
	 */
	private boolean pausedOnFocusLost;
	/**
	 * The link starts empty; createControl sets its text and font, and it is shown only after
	 * auto-discovery fails.
	 */
	private JHyperlink helpLink = new JHyperlink("", new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			new GenericInfoDialog("AUTO_SEARCH_HELP_TITLE", 
								  "AUTO_SEARCH_HELP_INFO", 
								  400).showDialog();
		}
	});

	public FrontPageView() {
		//Read in our locale from user settings so the main menu is
		//displayed in the proper language
		String localeStr = XMLConfiguration.getUserSettings().get("userSettings/locale");
		// Only one or two parts are applied: "de" gives Locale("de") and "de_AT" gives
		// Locale("de","AT"); any other count leaves the defaults untouched.
		if(localeStr != null) {
			String[] localeParts = localeStr.split("_");
			if(localeParts.length == 1) {
				Locale locale = new Locale(localeParts[0]);
				// The language is also stored in the system preference root, besides the JVM,
				// JComponent and UIManager defaults.
				Preferences userPrefs = Preferences.systemRoot();
				userPrefs.put("language", locale.getLanguage());
				Locale.setDefault(locale);
				JComponent.setDefaultLocale(locale);
				UIManager.getDefaults().setDefaultLocale(locale);
			} else if (localeParts.length == 2){
				Locale locale = new Locale(localeParts[0], localeParts[1]);
				Preferences userPrefs = Preferences.systemRoot();
				userPrefs.put("language", locale.getLanguage());
				Locale.setDefault(locale);
				JComponent.setDefaultLocale(locale);
				UIManager.getDefaults().setDefaultLocale(locale);
			}
		}
	}

	@Override
	public String getDisplayName() {
		return " ";
	}

	@Override
	public void componentFocusGained() {
		// Any JDialog still open is disposed when the page regains focus.
		getActiveWindow().getControl();
		Window[] windows = Window.getWindows();
		for(Window w : windows) {
			if(w instanceof JDialog) {
				w.dispose();
			}
		}
		// What componentFocusLost paused starts again.
		if(pausedOnFocusLost) {
			startDiscovery();
		}
	}

	/**
	 * Reads the install region from settings and returns one ChangeLocaleCommand for each language
	 * listed under that region in region.xml.
	 */
	private List<ChangeLocaleCommand> getChangeLocalCommands(){
		//Load all commands to change the currently selected language for the
		//region given in the installation settings
		String installRegion = XMLConfiguration.getInstallSettings().get("installSettings/regionLocale");
		try{
			List<ChangeLocaleCommand> commands = new ArrayList<ChangeLocaleCommand>();
			SAXReader saxReader = new SAXReader();
			// The path is resolved against the working directory.
			Document document = saxReader.read(new File("ApplicationFiles/Region/region.xml"));
			// The install region is spliced into the XPath as an element name, so it must match a
			// child of RegionData exactly.
			List<Node> nodes = document.selectNodes("/WelvoTor.Region/RegionData/" + installRegion + "/languages/language");
			for(Node node : nodes){
				Node selectedNode = node.selectSingleNode("locale");
				if (selectedNode != null){
					// Each listed locale text, for example "en_US", selects the LocaleList entry
					// whose name equals it; language and the two icons are read from that entry,
					// and country is optional.
					Node contextNode = document.selectSingleNode("/WelvoTor.Region/LocaleList/entry[name='" + selectedNode.getText() + "']/language");
					Node countryNode = document.selectSingleNode("/WelvoTor.Region/LocaleList/entry[name='" + selectedNode.getText() + "']/country");
					Node activeIconNode = document.selectSingleNode("/WelvoTor.Region/LocaleList/entry[name='" + selectedNode.getText() + "']/activeIcon");
					Node inactiveIconNode = document.selectSingleNode("/WelvoTor.Region/LocaleList/entry[name='" + selectedNode.getText() + "']/inactiveIcon");
					// A missing country element chooses the language-only constructor.
					if (countryNode == null){
						commands.add(new ChangeLocaleCommand(contextNode.getText(), activeIconNode.getText(), inactiveIconNode.getText()));
					} else {
						commands.add(new ChangeLocaleCommand(contextNode.getText(), countryNode.getText(), activeIconNode.getText(), inactiveIconNode.getText()));
					}
				}
			}
			return commands;
		} catch(DocumentException e){
			logger.error("Failed to load region settings", e);
		}
		// If the file can't be parsed, the error is logged and an empty list is returned, so no
		// language buttons appear.
		return Arrays.asList();
	}

	@Override
	protected JComponent createControl() {
		JLabel bgLabel = new JLabel();
		bgLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		// The background is pinned to the bottom-right corner of its cell.
		bgLabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/backgrounds/OpeningPageBackground.png")));
		bgLabel.setVerticalAlignment(SwingConstants.BOTTOM);

		JPanel logoPanel = getComponentFactory().createPanel(new MigLayout("ins 0"));
		logoPanel.add(new JLabel(new ImageIcon(getClass().getResource(
				"/images/icons/openingPage/WelvoTor_logo.png"))));
		logoPanel.add(new JLabel(new ImageIcon(getClass().getResource(getMessage("FrontPageView.welvotor.icon")))), "aligny bottom");
		
		JLabel versionLabel = new JLabel(getMessage("UpdateFW_Version") + " " + getApplicationVersion());
		versionLabel.setFont(versionLabel.getFont().deriveFont(versionLabel.getFont().getSize() + 2f));  
		logoPanel.add(versionLabel, "aligny bottom");

		JPanel langPanel = getComponentFactory().createPanel(new MigLayout("flowy, ins 0"));
		ButtonGroup langGroup = new ButtonGroup();
		// All toggles share one ButtonGroup, so selecting one language deselects the others.
		for (ChangeLocaleCommand cmd : getChangeLocalCommands()){
			cmd.setApplicationWindow(getActiveWindow());
			AbstractButton button = cmd.createToggleButton();
			langGroup.add(button);
			langPanel.add(button);
		}

		JPanel connectPanel = getComponentFactory().createPanel(
				new MigLayout("fill"));

		// Starts in the searching state; later changes come from autoDiscoveryStarted,
		// autoDiscoveryFailed and updateDetectedSystems.
		statusIcon.setIcon(new ImageIcon(getClass().getResource(SEARCHING_ICON)));
		statusLabel.setText(getMessage("FrontPage.SearchingForTSUnits"));
		statusLabel.setForeground(null);
		statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD, statusLabel.getFont().getSize() + 2));

		helpLink.setFont(helpLink.getFont().deriveFont(Font.BOLD));
		helpLink.setText(getMessage("AUTO_SEARCH_HELP_LINK"));
		
		retryCommand = new RetryAutoDiscoveryCommand();
		// Relays the retry command's DISCOVERY_FAILED and DISCOVERY_STARTED events to the status
		// methods of this view.
		retryCommand.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if("DISCOVERY_FAILED".equals(evt.getPropertyName())) {
					autoDiscoveryFailed();
				} else if("DISCOVERY_STARTED".equals(evt.getPropertyName())) {
					autoDiscoveryStarted();
				}
			}
		});
		autoCommand = (AutoDiscoveryCommand) (getActiveWindow().getCommandManager().getCommand("autoDiscoveryCommand"));
		// Hidden until updateDetectedSystems finds at least one system.
		autoCommand.setVisible(false);
		explicitCommand = (ExplicitDiscoveryCommand) (getActiveWindow().getCommandManager().getCommand("explicitDiscoveryCommand"));
		fileCommand = (FileDiscoveryCommand) (getActiveWindow().getCommandManager().getCommand("fileDiscoveryCommand"));

		connectPanel.add(statusIcon, "top");
		connectPanel.add(statusLabel, "top, spanx");
		connectPanel.add(helpLink, "newline, skip 1, wrap, bottom, left, hidemode 1");
		// With hidemode 3, a hidden button takes no space, so the retry and auto buttons can swap
		// places in the same row.
		connectPanel.add(retryCommand.createButton(), "hidemode 3, split 3, spanx");
		connectPanel.add(autoCommand.createButton(), "hidemode 3, split 3, spanx");
		connectPanel.add(explicitCommand.createButton(), "hidemode 3");
		connectPanel.add(fileCommand.createButton(), "hidemode 3");
		
		JPanel mainPanel = getComponentFactory().createPanel(new MigLayout());
		mainPanel.add(logoPanel, "aligny top, growx, pushx");
		mainPanel.add(langPanel, "wrap");
		mainPanel.add(connectPanel, "pushy, alignx center, aligny bottom, gapbottom 80, spanx");
		
		JPanel view = new GradientPanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		// Both panels share one grid cell and overlap; Swing paints the component added first on
		// top, so mainPanel draws over the background label.
		view.add(mainPanel, gbc);
		view.add(bgLabel, gbc);

		return view;
	}
	
	/**
	 * Joins the package's specification and implementation versions from the jar manifest, for
	 * example "2.1" and "345" give "2.1.345". If either is absent, for instance when running
	 * outside a jar, it returns "Dev Version".
	 */
	public String getApplicationVersion() {
        String returnValue = "";
		Package pkg = this.getClass().getPackage();
		if (pkg.getSpecificationVersion() != null && pkg.getImplementationVersion() != null){
			returnValue = pkg.getSpecificationVersion() + "." + pkg.getImplementationVersion(); 
		} else{
			returnValue = "Dev Version";
		}
	    return returnValue;
	}
	
	@Override
	public void componentOpened() {
		// Discovery must start first, because it registers the listener that later reacts to USB
		// events.
		startDiscovery();
		checkIfUSBConnected();

		super.componentOpened();
	}

	/**
	 * Keep the five event names here in step with the removals in componentFocusLost.
	 */
	private void startDiscovery() {
		//Start auto-discovery timer (if not started already)
		pausedOnFocusLost = false;
		retryCommand.startAutoDiscoveryTimer();
		getActiveWindow().getToolBar().setVisible(false);
		
		//Add communication manager listeners
		communicationManager.addPropertyChangeListener("SYSTEM_DISCOVERED", this);
		communicationManager.addPropertyChangeListener("SYSTEM_LOST", this);
		communicationManager.addPropertyChangeListener("SYSTEM_RECOVERED", this);
		communicationManager.addPropertyChangeListener("SYSTEM_INVALID_CONNECTION", this);
		communicationManager.addPropertyChangeListener("SYSTEM_USB_CONNECTED", this);
		
		//Show the systems that have already been discovered
		updateDetectedSystems();
	}
	
	@Override
	public void componentFocusLost() {
		//Stop auto-discovery timer (if not stopped already)
		pausedOnFocusLost = true;
		retryCommand.stopAutoDiscoveryTimer();
		getActiveWindow().getToolBar().setVisible(true);
		
		//Remove communication manager listeners
		communicationManager.removePropertyChangeListener("SYSTEM_DISCOVERED", this);
		communicationManager.removePropertyChangeListener("SYSTEM_LOST", this);
		communicationManager.removePropertyChangeListener("SYSTEM_RECOVERED", this);
		communicationManager.removePropertyChangeListener("SYSTEM_INVALID_CONNECTION", this);
		communicationManager.removePropertyChangeListener("SYSTEM_USB_CONNECTED", this);
		
		super.componentFocusLost();
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	/*************************************************************************
	 * Methods that update the displayed message about the number of TS units
	 * currently discovered
	 *************************************************************************/

	private void updateDetectedSystems() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final TSSystem[] systems = communicationManager.getDetectedSystems().values().toArray(new TSSystem[0]);
				final String statusMessage = getStatusMessage(systems);
				
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if(systems.length > 0) {
							statusIcon.setIcon(new ImageIcon(getClass().getResource(FOUND_ICON)));
							statusLabel.setText(statusMessage);
							statusLabel.setForeground(null);
							
							helpLink.setVisible(false);
							retryCommand.setVisible(false);
							autoCommand.setVisible(true);
							
							// Once a system is shown, periodic retries stop until the list becomes
							// empty again.
							retryCommand.stopAutoDiscoveryTimer();
						} else {
							retryCommand.startAutoDiscoveryTimer();
							retryCommand.setVisible(true);
							autoCommand.setVisible(false);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Queues a warning dialog on the event thread when any USB connection point is present.
	 */
	private void checkIfUSBConnected() {
		if(communicationManager.getUSBConnectionPoints().length > 0) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					new GenericWarningDialog("Usb_Connection_Detected_Warning").showDialog();
				}
			});
		}
	}

	/**
	 * Returns an empty string for no systems, a count message for several, and for a single system
	 * a text based on its connection type.
	 */
	private String getStatusMessage(TSSystem[] systems) {
		String message = "";

		if (systems.length > 1) {// more than one TS unit found.
			message = getMessage("SYSTEM_FOUND_LABEL",
					new Object[] {communicationManager.getDetectedSystems().size()});
		} else if (systems.length == 1) {
			// single TS unit found

			TSSystem system = systems[0];
			// valueOf needs the connection type string to match a ConnectionType constant name
			// exactly.
			ConnectionType type = ConnectionType.valueOf(system.getConnectionType());
			if (type == ConnectionType.CONNTYPE_IP) {
			// show the IP and firmware version of the unit in the message.

				String fwVersion = String.format("%d.%02d.%03d", system.getFWMajorVersion(), 
						system.getFWMinorVersion(), system.getFWBuild());
				// Keeps only the part of the connection info before the first colon, so
				// "host:port" gives "host".
				String connectionInfo = system.getConnectionInfo().split(":")[0];

				message = getMessage("IP_DISCOVERY_TEXT", new Object[] {connectionInfo, fwVersion});
			} else if (type == ConnectionType.CONNTYPE_USB) {
				message = getMessage("USB_DISCOVERY_TEXT");
			}
		}

		return message;
	}
	
	/**
	 * Returns null when there are no invalid connection points; otherwise it returns the error
	 * header followed by each IP with its error text in parentheses, each entry ending in a space.
	 */
	private String getInvalidSystemsMessage() {	
		InvalidConnectionPoint[] invalidSystems = communicationManager.getInvalidConnectionPoints();
		if (invalidSystems.length > 0){
			StringBuilder builder = new StringBuilder();
			builder.append(getMessage("InvalidIP_ErrMsg"));
			for (InvalidConnectionPoint invalidSystem : invalidSystems){
				String error = getErrorMessage(invalidSystem.getError());
				if(error != null) {
					builder.append(invalidSystem.getIP() + " (" + error + ") ");
				} else {
					builder.append(invalidSystem.getIP() + " ");
				}
			}
			return builder.toString();
		} else {
			return null;
		}
	}
	
	/**
	 * Three error codes have their own messages, and every other code maps to the unknown-error
	 * message.
	 */
	private String getErrorMessage(int errorCode) {
		switch (errorCode) {
			case 10054:
				return getMessage("InvalidIP_ErrMsg_10054");
			case 10060:
				return getMessage("InvalidIP_ErrMsg_10060");
			case 10061:
				return getMessage("InvalidIP_ErrMsg_10061");
			default:
				return getMessage("InvalidIP_ErrMsg_Unknown");
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A USB event shows the warning, and the other four registered events refresh the list of
		// systems.
		if("SYSTEM_USB_CONNECTED".equals(evt.getPropertyName())) {
			checkIfUSBConnected();
		} else {
			updateDetectedSystems();
		}
	}
	
	public void autoDiscoveryFailed() {
		statusIcon.setIcon(new ImageIcon(getClass().getResource(FAILED_ICON)));
		String invalidStr = getInvalidSystemsMessage();
		String errorString;
		if(invalidStr != null) {
			// The HTML wrapper lets the JLabel break the line between the timeout text and the
			// list of invalid systems.
			errorString = "<html>" + getMessage("AUTO_SEARCH_TIMEOUT") + "<br>" + invalidStr + "</html>";
		} else {
			errorString = getMessage("AUTO_SEARCH_TIMEOUT");
		}
		statusLabel.setText(errorString);
		// The dark red is cleared again by passing null to setForeground in autoDiscoveryStarted
		// and updateDetectedSystems.
		statusLabel.setForeground(new Color(173, 0, 0));
		helpLink.setVisible(true);
	}
	
	public void autoDiscoveryStarted() {
		statusIcon.setIcon(new ImageIcon(getClass().getResource(SEARCHING_ICON)));
		statusLabel.setText(getMessage("FrontPage.SearchingForTSUnits"));
		statusLabel.setForeground(null);
		helpLink.setVisible(false);
	}
}
