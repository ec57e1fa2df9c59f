/*
 * Builds the start screen that looks for connected units and reports what was found. The
 * constructor applies the saved locale, and createControl lays out the logo, the version, one
 * language toggle per configured locale, and a status area with the discovery command buttons.
 * componentOpened and componentFocusGained register for CommunicationManager events and start the
 * retry timer, and componentFocusLost undoes both. Manager events lead to updateDetectedSystems,
 * which reads the systems on a worker thread and updates the shared status label and buttons on
 * the Swing thread. The retry command's failed and started events rewrite that same label through
 * autoDiscoveryFailed and autoDiscoveryStarted.
 */
package com.welvotor.ui.view;

import com.welvotor.comm.api.InvalidConnectionPoint;
import com.welvotor.comm.api.TSSystem;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.CommunicationManager.ConnectionType;
import com.welvotor.ui.commands.AutoDiscoveryCommand;
import com.welvotor.ui.commands.ChangeLocaleCommand;
import com.welvotor.phoenix.commands.ExplicitDiscoveryCommand;
import com.welvotor.phoenix.commands.FileDiscoveryCommand;
import com.welvotor.ui.commands.RetryAutoDiscoveryCommand;
import com.welvotor.ui.component.JHyperlink;
import com.welvotor.ui.dialog.GenericInfoDialog;
import com.welvotor.ui.dialog.GenericWarningDialog;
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

public class FrontPageView extends AbstractView implements PropertyChangeListener
{
	/**
	 * Injected through setCommunicationManager and used with no null check, so it must be set
	 * before the view is opened.
	 */
	private CommunicationManager communicationManager;
	private RetryAutoDiscoveryCommand retryCommand;
	private AutoDiscoveryCommand autoCommand;
	private ExplicitDiscoveryCommand explicitCommand;
	private FileDiscoveryCommand fileCommand;

	//Icon paths
	private String SEARCHING_ICON = "/images/icons/loading.gif";
	private String FOUND_ICON = "/images/icons/accept.png";
	private String FAILED_ICON = "/images/icons/info_small.png";
	
	/**
	 * Status icon and label are shared by updateDetectedSystems, autoDiscoveryFailed and
	 * autoDiscoveryStarted; whichever runs last decides what is shown.
	 */
	private JLabel statusIcon = new JLabel();
	private JLabel statusLabel = new JLabel();
	private JHyperlink helpLink;
	/**
	 * Set only by componentFocusLost and cleared by startDiscovery, so componentFocusGained
	 * re-registers listeners only after they were removed, never twice.
	 */
	private boolean pausedOnFocusLost;
	
	/*
	 * Set the locale from the user settings on screen creation, updating the
	 * stored preference and the Swing default locales.
	 */
	public FrontPageView()
	{
		helpLink = new JHyperlink("", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new GenericInfoDialog("AUTO_SEARCH_HELP_TITLE", "AUTO_SEARCH_HELP_INFO", 400).showDialog();
			}
		});
		
		String localeStr = XMLConfiguration.getUserSettings().get("userSettings/locale");
		if (localeStr != null)
		{
			// "en" gives one part and "en_US" gives two; a string with three or more parts matches
			// neither branch and leaves every locale setting unchanged.
			String[] localeParts = localeStr.split("_");
			if(localeParts.length == 1)
			{
				Locale loc = new Locale(localeParts[0]);
				Preferences prefs = Preferences.systemRoot();
	        	prefs.put("language", loc.getLanguage());
				Locale.setDefault(loc);
				JComponent.setDefaultLocale(loc);
				UIManager.getDefaults().setDefaultLocale(loc);
			}
			else if(localeParts.length == 2)
			{
				Locale loc = new Locale(localeParts[0], localeParts[1]);
				Preferences prefs = Preferences.systemRoot();
	        	prefs.put("language", loc.getLanguage());
				Locale.setDefault(loc);
				JComponent.setDefaultLocale(loc);
				UIManager.getDefaults().setDefaultLocale(loc);
			}
		}
	}

	public String getDisplayName()
	{
		return " ";
	}

	@Override
	public void componentFocusGained()
	{
		// Any JDialog still open, of whatever kind, is closed when this view regains focus.
		getActiveWindow().getControl();

		for (Window w : Window.getWindows())
			if (w instanceof JDialog)
				w.dispose();

		if (pausedOnFocusLost)
			startDiscovery();
	}


	private List<ChangeLocaleCommand> getChangeLocalCommands()
	{
		// The region name is inserted into the XPath below, so it selects which RegionData child
		// supplies the language list.
		String installRegion = XMLConfiguration.getInstallSettings().get("installSettings/regionLocale");
		try
		{	
			List<ChangeLocaleCommand> commands = new ArrayList<ChangeLocaleCommand>();
			SAXReader saxReader = new SAXReader();
			Document document = saxReader.read(new File("ApplicationFiles\\Region\\region.xml"));
			
			List<Node> nodes = document.selectNodes("/WelvoTor.Region/RegionData/" + installRegion + "/languages/language");
			for (Node node: nodes)
			{
				// Language entries without a locale child are skipped; the others are looked up by
				// name in LocaleList for language, country and icons.
				Node localeNode = node.selectSingleNode("locale");
				if (localeNode == null)
					continue;
				
				Node languageNode = document.selectSingleNode("/WelvoTor.Region/LocaleList/entry[name='" + localeNode.getText() + "']/language");
				Node countryNode = document.selectSingleNode("/WelvoTor.Region/LocaleList/entry[name='" + localeNode.getText() + "']/country");
				Node activeIconNode = document.selectSingleNode("/WelvoTor.Region/LocaleList/entry[name='" + localeNode.getText() + "']/activeIcon");
				Node inactiveIconNode = document.selectSingleNode("/WelvoTor.Region/LocaleList/entry[name='" + localeNode.getText() + "']/inactiveIcon");			
				
				// A missing country element selects the language-only constructor, for example an
				// entry with only "fr"; otherwise language and country are both passed.
				if (countryNode == null)
				{
					commands.add(new ChangeLocaleCommand(languageNode.getText(), activeIconNode.getText(), inactiveIconNode.getText()));
				}
				else
				{
					commands.add(new ChangeLocaleCommand(languageNode.getText(), countryNode.getText(), activeIconNode.getText(), inactiveIconNode.getText()));
				}
			}
			
			return commands;
			
		}
		catch (DocumentException e)
		{
			logger.error("Failed to load region settings", e);
		}
		
		// When region.xml cannot be read, the error is logged and an empty list is returned, so
		// createControl simply shows no language buttons.
		return Arrays.asList(new ChangeLocaleCommand[0]);

	}
	
	@Override
	protected JComponent createControl()
	{
		JLabel bg = new JLabel();
		bg.setHorizontalAlignment(SwingConstants.TRAILING);
		bg.setIcon(new ImageIcon(getClass().getResource("/images/backgrounds/OpeningPageBackground.png")));
		bg.setVerticalAlignment(SwingConstants.BOTTOM);
		
		JPanel logoPanel = getComponentFactory().createPanel(new MigLayout("ins 0"));
		logoPanel.add(new JLabel(new ImageIcon(getClass().getResource("/images/icons/openingPage/WelvoTor_logo.png"))));
		logoPanel.add(new JLabel(new ImageIcon(getClass().getResource(getMessage("FrontPageView.welvotor.icon")))), "aligny bottom");
		
		JPanel versionPanel = getComponentFactory().createPanel(new MigLayout("ins 5"));
		JLabel version = new JLabel(getMessage("UpdateFW_Version") + " " + getApplicationVersion());       
		version.setFont(version.getFont().deriveFont(version.getFont().getSize() + 2f));
		
		versionPanel.add(version, "aligny top");
		
		JPanel languagePanel = getComponentFactory().createPanel(new MigLayout("flowy, ins 0")); 
		ButtonGroup group = new ButtonGroup();
		// All toggles share one ButtonGroup, so selecting one language deselects the others.
		for (ChangeLocaleCommand command: getChangeLocalCommands())
		{
			command.setApplicationWindow(getActiveWindow());
			AbstractButton button = command.createToggleButton();
			group.add(button);
			languagePanel.add(button);
		}
		
		JPanel connectPanel = getComponentFactory().createPanel(new MigLayout("fill"));
		statusIcon.setIcon(new ImageIcon(getClass().getResource(SEARCHING_ICON)));
		statusLabel.setText(getMessage("FrontPage.SearchingForTSUnits"));
		statusLabel.setForeground(null);
		statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD, statusLabel.getFont().getSize() + 2));
		
		helpLink.setFont(helpLink.getFont().deriveFont(Font.BOLD));
		helpLink.setText(getMessage("AUTO_SEARCH_HELP_LINK"));
		
		// The retry command's listener forwards only its failed and started events to this view's
		// status methods; other property names are ignored.
		retryCommand = new RetryAutoDiscoveryCommand();
		retryCommand.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt)
			{
				//Here we pass those events to local functions
				if ("DISCOVERY_FAILED".equals(evt.getPropertyName()))
				{
					autoDiscoveryFailed();
				}
				else if ("DISCOVERY_STARTED".equals(evt.getPropertyName()))
				{
					autoDiscoveryStarted();
				}
			}});
		
		autoCommand = (AutoDiscoveryCommand) getActiveWindow().getCommandManager().getCommand("autoDiscoveryCommand");
		// Hidden at first and shown by updateDetectedSystems once at least one system is detected,
		// taking the place of the retry button.
		autoCommand.setVisible(false);
		
		explicitCommand = (ExplicitDiscoveryCommand) getActiveWindow().getCommandManager().getCommand("explicitDiscoveryCommand");
		fileCommand = (FileDiscoveryCommand) getActiveWindow().getCommandManager().getCommand("fileDiscoveryCommand");
		
		connectPanel.add(statusIcon, "top");
		connectPanel.add(statusLabel, "top, spanx");
		
		//Force the help link on the next line, with a single empty column left in
		connectPanel.add(helpLink, "newline, skip 1, wrap, bottom, left, hidemode 1");
		
		// With hidemode 3, a hidden button takes no space, so switching the retry and auto buttons
		// between hidden and shown swaps them in place on one row.
		connectPanel.add(retryCommand.createButton(), "hidemode 3, split 3, spanx");
		connectPanel.add(autoCommand.createButton(), "hidemode 3, split 3, spanx");
		connectPanel.add(explicitCommand.createButton(), "hidemode 3");	
		connectPanel.add(fileCommand.createButton(), "hidemode 3");	

		JPanel mainPanel = getComponentFactory().createPanel(new MigLayout());
		mainPanel.add(logoPanel, "aligny top, growx, pushx");
		mainPanel.add(languagePanel, "spany 2, wrap");
		mainPanel.add(versionPanel, "aligny top, gaptop 0, growx, pushx, split 2");
		mainPanel.add(versionPanel, "wrap");		
		mainPanel.add(connectPanel, "pushy, alignx center, aligny bottom, gapbottom 80, spanx");
		
		JPanel view = new JPanel(new GridBagLayout());
		view.setOpaque(false);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		// mainPanel and the background label share the same grid cell; mainPanel is added first,
		// so Swing paints it above the background image.
		view.add(mainPanel, gbc);
		view.add(bg, gbc);
		
		return view;
	}

	/**
	 * For example, specification "3.1" and implementation "42" give "3.1.42"; if either is absent
	 * from the jar manifest, "Dev Version" is returned.
	 */
	public String getApplicationVersion() 
	{
		Package pack = getClass().getPackage();
		//Built from the package's specification and implementation versions
		if (pack.getSpecificationVersion() != null && pack.getImplementationVersion() != null)
			return pack.getSpecificationVersion() + "." + pack.getImplementationVersion();
		else
			return "Dev Version";
	}

	@Override
	public void componentOpened()
	{
		// Discovery starts before the USB check, and both run before the superclass hook.
		startDiscovery();
		checkIfUSBConnected();

		super.componentOpened();
	}

	/**
	 * Resets the pause flag, hides the window toolbar while this page is active, listens for the
	 * five manager events, then refreshes the status once at once.
	 */
	private void startDiscovery()
	{
		pausedOnFocusLost = false;
		retryCommand.startAutoDiscoveryTimer();
		getActiveWindow().getToolBar().setVisible(false);
		communicationManager.addPropertyChangeListener("SYSTEM_DISCOVERED", this);
		communicationManager.addPropertyChangeListener("SYSTEM_LOST", this);
		communicationManager.addPropertyChangeListener("SYSTEM_RECOVERED", this);
		communicationManager.addPropertyChangeListener("SYSTEM_INVALID_CONNECTION", this);
		communicationManager.addPropertyChangeListener("SYSTEM_USB_CONNECTED", this);

		updateDetectedSystems();
	}

	@Override 
	public void componentFocusLost()
	{
		// Cleanup happens on focus loss, not close, so it has to be undone again by the next
		// componentFocusGained or componentOpened.
		pausedOnFocusLost = true;
		retryCommand.stopAutoDiscoveryTimer();
		getActiveWindow().getToolBar().setVisible(true);
		communicationManager.removePropertyChangeListener("SYSTEM_DISCOVERED", this);
		communicationManager.removePropertyChangeListener("SYSTEM_LOST", this);
		communicationManager.removePropertyChangeListener("SYSTEM_RECOVERED", this);
		communicationManager.removePropertyChangeListener("SYSTEM_INVALID_CONNECTION", this);	
		communicationManager.removePropertyChangeListener("SYSTEM_USB_CONNECTED", this);
		super.componentFocusLost();
	}

	public void setCommunicationManager(CommunicationManager communicationManager) 
	{
		this.communicationManager = communicationManager;
	}

	/**
	 * The detected systems and the status text are read on a new thread, and the widgets are
	 * changed only in the invokeLater block on the Swing event thread.
	 */
	private void updateDetectedSystems()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				//Inspect current detected systems
				final TSSystem[] systems = communicationManager.getDetectedSystems().values().toArray(new TSSystem[0]);
				final String statusMessage = getStatusMessage(systems);
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{				
						// Finding any system stops the retry timer and shows the auto command;
						// with none, the timer is restarted and the retry button is shown again.
						if(systems.length > 0)
						{							
							statusIcon.setIcon(new ImageIcon(getClass().getResource(FOUND_ICON)));							
							statusLabel.setText(statusMessage);
							statusLabel.setForeground(null);
							helpLink.setVisible(false);

							retryCommand.setVisible(false);
							autoCommand.setVisible(true);

							retryCommand.stopAutoDiscoveryTimer();
						}
						else
						{
							//resume autodiscovery as no systems are detected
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
	 * Shows a warning through invokeLater, on the Swing event thread, whenever the manager reports
	 * at least one USB connection point.
	 */
	private void checkIfUSBConnected()
	{
		if(communicationManager.getUSBConnectionPoints().length > 0)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					new GenericWarningDialog("Usb_Connection_Detected_Warning").showDialog();
				}
			});
		}
	}

	/**
	 * More than one system gives a count message; exactly one gives IP or USB text; zero systems,
	 * or one of any other connection type, gives an empty string.
	 */
	private String getStatusMessage(TSSystem[] systems)
	{
		String message = "";

		if(systems.length > 1) //If we detected more then one system
		{
			message = getMessage("SYSTEM_FOUND_LABEL", new Object[] {communicationManager.getDetectedSystems().size()});
		}
		else if(systems.length == 1) //If we detected only one system
		{
			TSSystem system = systems[0];

			ConnectionType type = ConnectionType.valueOf(system.getConnectionType());

			if(type == ConnectionType.CONNTYPE_IP)
			{
				// The minor part is padded to two digits and the build to three, so major 2, minor
				// 5, build 7 gives "2.05.007".
				String fwVersion = String.format("%d.%02d.%03d", system.getFWMajorVersion(), system.getFWMinorVersion(), system.getFWBuild());
				String connectionInfo = system.getConnectionInfo().split(":")[0]; //split on : to get IP from IP:Port			            
				message = getMessage("IP_DISCOVERY_TEXT", new Object[] {connectionInfo, fwVersion});
			}
			else if(type == ConnectionType.CONNTYPE_USB)
			{
				message = getMessage("USB_DISCOVERY_TEXT");						
			}
		}

		return message;
	}
	
	/**
	 * Returns null when there are no invalid connection points; autoDiscoveryFailed uses that null
	 * to choose between a one-line and a two-line message.
	 */
	private String getInvalidSystemsMessage()
	{
		InvalidConnectionPoint[] invalidSystems = communicationManager.getInvalidConnectionPoints();
		
		if(invalidSystems.length > 0)
		{
			StringBuilder message = new StringBuilder();
			
			message.append(getMessage("InvalidIP_ErrMsg"));
			for (InvalidConnectionPoint invalidSystem : invalidSystems)
			{				
				String error = getErrorMessage(invalidSystem.getError());
				
				if(error != null)
				{
					message.append(invalidSystem.getIP() + " (" + error + ") ");
				}
				else
				{
					message.append(invalidSystem.getIP() + " ");
				}				
			}
			
			return message.toString();
		}

		return null;
	}
	
	private String getErrorMessage(int errorCode)
	{
		// Three specific codes each map to their own message key; any other code falls back to the
		// Unknown key.
		switch(errorCode)
		{
			case 10054:
			{
				return getMessage("InvalidIP_ErrMsg_10054");
			}
			case 10060:
			{
				return getMessage("InvalidIP_ErrMsg_10060");
			}
			case 10061:
			{
				return getMessage("InvalidIP_ErrMsg_10061");
			}
			default:
			{
				return getMessage("InvalidIP_ErrMsg_Unknown");	
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// A USB event only re-runs the USB warning; discovered, lost, recovered and
		// invalid-connection events all refresh the status on a worker thread.
		if ("SYSTEM_USB_CONNECTED".equals(evt.getPropertyName()))
		{
			checkIfUSBConnected();
		}
		else {
			updateDetectedSystems();
		}
		
	}
	
	public void autoDiscoveryFailed()
	{
		statusIcon.setIcon(new ImageIcon(getClass().getResource(FAILED_ICON)));
		String invalidStr = getInvalidSystemsMessage();
		String errorString;
		
		//Build the status label message based on whether we have invalid connections
		if (invalidStr != null)
			errorString = "<html>" + getMessage("AUTO_SEARCH_TIMEOUT") + "<br>" + invalidStr + "</html>";
		else
			errorString = getMessage("AUTO_SEARCH_TIMEOUT");
		
		statusLabel.setText(errorString);
		// Dark red marks the failure; autoDiscoveryStarted and a successful update reset the
		// colour with null.
		statusLabel.setForeground(new Color(173, 0, 0));

		// The help link is shown only after a failure and is hidden again when a search starts or
		// a system is found.
		helpLink.setVisible(true);
	}
	
	public void autoDiscoveryStarted()
	{
		statusIcon.setIcon(new ImageIcon(getClass().getResource(SEARCHING_ICON)));
		statusLabel.setText(getMessage("FrontPage.SearchingForTSUnits"));
		statusLabel.setForeground(null);
		helpLink.setVisible(false);
	}
}
