/*
 * Builds the About panel's system-information form and keeps its voicemail message counts current.
 * The constructor subscribes the form as a property-change listener on the delete-messages and
 * reset-mailbox command paths of each mailbox slot in the data manager. createFormControl then
 * lays out label/value pairs, several of which appear only when the connection type is not file
 * mode, and keeps the message-count label. Each later notification reaches propertyChange, which
 * recounts messages over the database's active boxes and rewrites that label. The communication
 * manager is looked up lazily from the Spring application context unless one was set.
 */
package com.welvotor.ui.view.about;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.component.JHyperLinkButton;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.support.PhoenixButtonFactory;
import com.welvotor.util.BuildTypeHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.factory.ButtonFactory;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

/**
 * <p>
 * Title: AboutForm.java
 * </p>
 * <p>
 * Description: About form
 * </p>
 */
public class AboutForm extends AbstractForm implements PropertyChangeListener {
	/**
	 * MigLayout constraint for a caption: it splits its cell in two with horizontal flow, so the
	 * caption and the value added after it share one cell, right-aligned with a unit gap before
	 * the value.
	 */
	private static String LABEL_CONSTRAINTS = "split 2, flowx, alignx right, gapafter u";
	/**
	 * MigLayout constraint for a value: size group 1 gives every value the same size, followed by
	 * a 40-pixel gap after the pair.
	 */
	private static String COMPONENT_CONSTRAINTS = "sg 1, gapafter 40";

	/**
	 * Decides which rows createFormControl adds; only CONNTYPE_FILE drops the connected-only rows.
	 */
	private final CommunicationManager.ConnectionType connectionType;

	/**
	 * Stays null in file mode or before createFormControl runs, and propertyChange does nothing
	 * while it is null.
	 */
	private JLabel messageCountLabel = null;

	/** The Constant COMMUNICATION_MANAGER_NAME. */
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	/** The communication manager. */
	private CommunicationManager communicationManager;

	/**
	 * Instantiates a new about form.
	 * 
	 * @param connectionType
	 *            the connection type
	 * @param formModel
	 *            the form model
	 */
	public AboutForm(CommunicationManager.ConnectionType connectionType, FormModel formModel) {
		super(formModel);
		this.connectionType = connectionType;
		// Registers two paths per slot for module indices 1 to 4 against 32 local, 16 remote and
		// 10 general VM indices: 4 × (32 + 16 + 10) × 2 = 464 registrations. The VM index fills
		// the VM bracket and the module index the box bracket, e.g. vmIndex 3 and moduleIndex 2
		// give /db/localVM[3]/box[2]/deleteMessagesCommand.
		for (int moduleIndex = 1; moduleIndex < 5; moduleIndex++) {
			for (int vmIndex = 1; vmIndex < 33; vmIndex++) {
				String currentPath = String.format("/db/localVM[%d]/box[%d]/deleteMessagesCommand", vmIndex,
						moduleIndex);
				// No setter can run before the constructor, so the first call here always resolves
				// the manager from the application context and logs its warning.
				this.getCommunicationManager().getDataManager().addPropertyChangeListener(currentPath, this);
				currentPath = String.format("/db/localVM[%d]/box[%d]/resetMailboxCommand", vmIndex, moduleIndex);
				this.getCommunicationManager().getDataManager().addPropertyChangeListener(currentPath, this);
			}
			for (int vmIndex = 1; vmIndex < 17; vmIndex++) {
				String currentPath = String.format("/db/remoteVM[%d]/box[%d]/deleteMessagesCommand", vmIndex,
						moduleIndex);
				this.getCommunicationManager().getDataManager().addPropertyChangeListener(currentPath, this);
				currentPath = String.format("/db/remoteVM[%d]/box[%d]/resetMailboxCommand", vmIndex, moduleIndex);
				this.getCommunicationManager().getDataManager().addPropertyChangeListener(currentPath, this);
			}
			for (int vmIndex = 1; vmIndex < 11; vmIndex++) {
				String currentPath = String.format("/db/generalVM[%d]/box[%d]/deleteMessagesCommand", vmIndex,
						moduleIndex);
				this.getCommunicationManager().getDataManager().addPropertyChangeListener(currentPath, this);
				currentPath = String.format("/db/generalVM[%d]/box[%d]/resetMailboxCommand", vmIndex, moduleIndex);
				this.getCommunicationManager().getDataManager().addPropertyChangeListener(currentPath, this);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.springframework.richclient.form.AbstractForm#createFormControl() */
	@Override
	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();
		CommandManager commandManager = getActiveWindow().getCommandManager();
		BindingFactory bindingFactory = getBindingFactory();
		// With flowy and wrap 4, the label/value cells stack downwards and a new column starts
		// after every four cells.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "filly, flowy, wrap 4");
		// Command buttons built through this factory come out as hyperlink-style buttons, so each
		// command caption is clickable.
		ButtonFactory buttonFactory = new PhoenixButtonFactory() {
			@Override
			public AbstractButton createButton() {
				return new JHyperLinkButton();
			}
		};

		// System Time only valid for connected not while in file mode
		if (connectionType != CommunicationManager.ConnectionType.CONNTYPE_FILE) {
			// system time...
			AbstractCommand setTimeDateCommand = (AbstractCommand) commandManager.getCommand("setTimeDateCommand");
			AbstractButton button = setTimeDateCommand.createButton(buttonFactory);
			button.setText(getMessage("SystemTime_label"));

			builder.add(button, LABEL_CONSTRAINTS);

			// The JLabel follows the form model's value for this path; when connected, AboutView
			// swaps in a running calendar model for it.
			Binding binding = bindingFactory.createBinding(JLabel.class, "system.time.dateAndTime");
			builder.addSingle(binding, COMPONENT_CONSTRAINTS);
		}

		// Connected only
		if (connectionType != CommunicationManager.ConnectionType.CONNTYPE_FILE) {
			// System/Current Mode
			AbstractCommand changeModeCommand = (AbstractCommand) commandManager.getCommand("changeModeCommand");
			AbstractButton button = changeModeCommand.createButton(buttonFactory);
			button.setText(getMessage("CURRENTMODE_label"));

			builder.add(button, LABEL_CONSTRAINTS);

			builder.addSingle("mode.currentMode", COMPONENT_CONSTRAINTS);
		}

		// Welvotor system (list of all boxes)
		AbstractCommand networkStatusCommand = (AbstractCommand) commandManager.getCommand("networkStatusCommand");
		AbstractButton button = networkStatusCommand.createButton(buttonFactory);
		button.setText(getMessage("MY_WELVOTOR_SYSTEM"));

		builder.add(button, LABEL_CONSTRAINTS);
		// Comma-separated hardware model names of active boxes; e.g. two active boxes give "A, B",
		// and no active boxes leave the label empty.
		String network = "";
		// Unchecked cast: the box property must hold a List of Box, and a null value would throw
		// in the for-each loop.
		List<Box> boxes = (List<Box>) getValue("box");
		for (Box box : boxes) {
			if (box.isActive()) {
				String hardwareVer = box.getHardwareVer();
				if (network.length() == 0) {
					network += BuildTypeHelper.tranlsateHardwareModel(hardwareVer);
				}
				else {
					network += ", " + BuildTypeHelper.tranlsateHardwareModel(hardwareVer);
				}
			}
		}
		builder.add(componentFactory.createLabel(network), COMPONENT_CONSTRAINTS);

		// Voicemail messages only valid when connected
		if (connectionType != CommunicationManager.ConnectionType.CONNTYPE_FILE) {
			// Number of new messages and total messages in voicemail
			AbstractCommand voicemailStatusCommand = (AbstractCommand) commandManager
					.getCommand("voicemailManagerMailboxStatusCommand");
			button = voicemailStatusCommand.createButton(buttonFactory);
			button.setText(getMessage("VOICEMAIL_MESSAGES_LABEL"));

			builder.add(button, LABEL_CONSTRAINTS);

			// Sums new and total messages of active boxes for the initial text; the argument order
			// fills placeholders 0 and 1 of About_VM_Field, exactly as propertyChange does later.
			int newVMs = 0;
			int totalVMs = 0;
			for (Box box : boxes) {
				if (box.isActive()) {
					newVMs += box.getMemoryStats().getTotalNewMessages();
					totalVMs += box.getMemoryStats().getTotalAllMessages();
				}
			}
			Object[] args = { newVMs, totalVMs };
			// kept in a field so propertyChange can update the counts
			messageCountLabel = componentFactory.createLabel("About_VM_Field", args);
			builder.add(messageCountLabel, COMPONENT_CONSTRAINTS);
		}

		// Welvotor client version
		JLabel label = componentFactory.createLabel("APPLICATION_VERSION_LABEL");
		// Plain captions get the hyperlink color so they look like the command buttons, though
		// they are not clickable.
		label.setForeground(JHyperLinkButton.LINK_COLOR);
		builder.add(label, LABEL_CONSTRAINTS);

		builder.add(componentFactory.createLabel(getApplicationVersion()), COMPONENT_CONSTRAINTS);

		// Time of last config change, only when connected
		if (connectionType != CommunicationManager.ConnectionType.CONNTYPE_FILE) {
			label = componentFactory.createLabel("LAST_CONFIG_CHANGE_LABEL");
			label.setForeground(JHyperLinkButton.LINK_COLOR);
			builder.add(label, LABEL_CONSTRAINTS);

			Binding binding = bindingFactory.createBinding(JLabel.class, "system.lastConfigChange");
			builder.addSingle(binding, COMPONENT_CONSTRAINTS);
		}

		// Connection type
		label = componentFactory.createLabel("CONNECTION_TYPE_LABEL");
		label.setForeground(JHyperLinkButton.LINK_COLOR);
		builder.add(label, LABEL_CONSTRAINTS);

		// Shows the enum constant's toString rather than a translated message.
		builder.add(componentFactory.createLabel(connectionType.toString()), COMPONENT_CONSTRAINTS);

		// Country info from configuration
		label = new JLabel(getMessage("COUNTRY_LABEL"));
		label.setForeground(JHyperLinkButton.LINK_COLOR);
		builder.add(label, LABEL_CONSTRAINTS);

		// The value becomes part of a message key, e.g. a value X looks up COUNTRY_X; a null value
		// gives COUNTRY_null.
		Object countryCode = this.getValue("countryInfo.countryCode.countryName");
		builder.add(componentFactory.createLabel("COUNTRY_" + countryCode), COMPONENT_CONSTRAINTS);

		return builder.getForm();
	}

	/**
	 * Gets the application version.
	 * 
	 * @return the version string
	 */
	public String getApplicationVersion() {
		// Both versions come from the JAR manifest of this class's package, e.g. specification 2.1
		// and implementation 45 give 2.1.45; if either is absent, Dev Version is returned.
		Package pkg = this.getClass().getPackage();

		if (pkg.getSpecificationVersion() != null && pkg.getImplementationVersion() != null) {
			return pkg.getSpecificationVersion() + "." + pkg.getImplementationVersion();
		}
		return "Dev Version";
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent) */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The event's content is ignored: any change on a watched path triggers a full recount
		// over the database's active boxes. The text is formatted from the same About_VM_Field
		// message used in createFormControl, so the label keeps one format.
		if (messageCountLabel != null) {
			int newVMs = 0;
			int totalVMs = 0;
			for (Box box : this.getDb().getActiveBoxes()) {
				newVMs += box.getMemoryStats().getTotalNewMessages();
				totalVMs += box.getMemoryStats().getTotalAllMessages();
			}
			Object[] args = { newVMs, totalVMs };
			String updatedValue = java.text.MessageFormat.format(this.getMessages().getMessage("About_VM_Field"),
					args);
			messageCountLabel.setText(updatedValue);
		}
	}

	/**
	 * Gets the communication manager.
	 * 
	 * @return the communication manager
	 */
	public CommunicationManager getCommunicationManager() {
		// Looks the bean up by name in the Spring context and caches it in the field, so the
		// warning is logged once per form unless null is set again.
		if (communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}

	/**
	 * Sets the communication manager.
	 * 
	 * @param communicationManager
	 *            the new communication manager
	 */
	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	/**
	 * Gets the db.
	 * 
	 * @return the db
	 */
	public ConfigurationDb getDb() {
		// Goes through the communication manager on every call, so it follows whichever manager is
		// currently set.
		return this.getCommunicationManager().getDataManager().getDb();
	}
}
