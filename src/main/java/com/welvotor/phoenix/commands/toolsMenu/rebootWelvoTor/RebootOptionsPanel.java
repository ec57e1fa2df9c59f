/*
 * Offers four reboot choices as radio buttons: now, on lockdown, when idle for a typed number, or
 * at a date and time picked in a dialog. reboot() reads the selected choice, parses its input and
 * sends the matching request through the CommunicationManager. It records the choice in
 * actionTaken so callers can see what was done. Request failures are only logged, and reboot()
 * returns false only for input it cannot parse. The idle field and the time button are enabled
 * only while their own radio button is selected.
 */
package com.welvotor.phoenix.commands.toolsMenu.rebootWelvoTor;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.common.ui.filters.NumberTextComponentFilter;
import com.welvotor.phoenix.common.ui.SelectDateTimeDialog;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.factory.ComponentFactory;

public class RebootOptionsPanel extends JPanel implements ActionListener {

	private static Log logger = LogFactory.getLog(RebootOptionsPanel.class);
	private static MessageSourceAccessor messageSource;
	private static ComponentFactory componentFactory;

	static {
		// Looked up once, when the class loads, so the application services must be available
		// before the first panel is built.
		messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(
				MessageSourceAccessor.class);
		componentFactory = (ComponentFactory) ApplicationServicesLocator.services().getService(
				ComponentFactory.class);
	}

	private CommunicationManager communicationManager;

	/**
	 * One pattern both writes the time field after the picker and parses it in reboot(), so the
	 * two agree; field text that does not match the pattern makes reboot() return false.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy h:mm:ss a");

	private JRadioButton nowRadio;
	private JRadioButton lockRadio;
	private JRadioButton idleRadio;
	private JTextField idleField;
	private JLabel idleLabel;
	private JRadioButton timeRadio;
	private JTextField timeField;
	private JButton timeButton;
	private boolean suppressStatusDialogs;
	private RebootAction actionTaken = RebootAction.NONE;

	public RebootOptionsPanel(CommunicationManager communicationManager) {
		this(communicationManager, false);
	}

	public RebootOptionsPanel(CommunicationManager communicationManager,
			boolean suppressStatusDialogs) {
		this.communicationManager = communicationManager;
		this.suppressStatusDialogs = suppressStatusDialogs;
		initComponents();
	}

	protected void initComponents() {
		setOpaque(false);
		ButtonGroup group = new ButtonGroup();
		nowRadio = componentFactory.createRadioButton(messageSource
				.getMessage("UpdateFW_RebootOption1"));
		// Now is the initial choice, so the group starts with one selection.
		nowRadio.setSelected(true);
		nowRadio.addActionListener(this);
		lockRadio = componentFactory.createRadioButton(messageSource
				.getMessage("UpdateFW_RebootOption2"));
		lockRadio.addActionListener(this);
		idleRadio = componentFactory.createRadioButton(messageSource
				.getMessage("UpdateFW_RebootOption3"));
		idleRadio.addActionListener(this);
		idleField = componentFactory.createTextField();
		idleField.setColumns(5);
		new NumberTextComponentFilter().applyFilter(idleField);
		idleLabel = componentFactory.createLabel(messageSource.getMessage("UpdateFW_Minutes"));

		timeRadio = componentFactory.createRadioButton(messageSource
				.getMessage("UpdateFW_RebootOption4"));
		timeRadio.addActionListener(this);
		timeField = componentFactory.createTextField();
		timeField.setText(messageSource.getMessage("UpdateFW_TimeNotSet"));
		// Read-only, so the time can only be set through the picker button, which writes it in
		// timeFormat.
		timeField.setEditable(false);
		timeField.setColumns(20);
		timeButton = componentFactory.createButton(messageSource.getMessage("UpdateFW_SetTime"));
		timeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Starts from the current time, or from the field's time when its text parses, so
				// reopening the picker shows the earlier choice.
				Calendar cal = Calendar.getInstance();
				try {
					Date date = timeFormat.parse(timeField.getText());
					cal.setTime(date);
				} catch (ParseException ex) {
				}
				new SelectDateTimeDialog(cal).showDialog();
				// The field is rewritten from the calendar after the dialog, so its text is always
				// in timeFormat.
				timeField.setText(timeFormat.format(cal.getTime()));
			}
		});

		group.add(nowRadio);
		group.add(lockRadio);
		group.add(idleRadio);
		group.add(timeRadio);

		setLayout(new GridLayout(0, 1));

		JPanel nowPanel = componentFactory.createPanel(new FlowLayout(FlowLayout.LEFT));
		nowPanel.add(nowRadio);
		add(nowPanel);
		nowPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JPanel lockPanel = componentFactory.createPanel(new FlowLayout(FlowLayout.LEFT));
		lockPanel.add(lockRadio);
		add(lockPanel);
		lockPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JPanel idlePanel = componentFactory.createPanel(new FlowLayout(FlowLayout.LEFT));
		idlePanel.add(idleRadio);
		idlePanel.add(idleField);
		idlePanel.add(idleLabel);
		add(idlePanel);
		idlePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JPanel timePanel = componentFactory.createPanel(new FlowLayout(FlowLayout.LEFT));
		timePanel.add(timeRadio);
		timePanel.add(timeField);
		timePanel.add(timeButton);
		add(timePanel);
		timePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Called with no event, to set the enabled state of the idle field and time button from
		// the initial selection.
		actionPerformed(null);
	}

	/**
	 * Returns false, with actionTaken unchanged, when the idle text is empty or not an int, or
	 * when the time text does not parse. Otherwise it returns true after sending the request, even
	 * if that request failed and was only logged.
	 */
	public boolean reboot() {
		if (nowRadio.isSelected()) {
			handleRebootNow();
		} else if (lockRadio.isSelected()) {
			handleRebootLockdown();
		} else if (idleRadio.isSelected()) {
			try {
				int timeout = Integer.parseInt(idleField.getText());
				handleRebootIdleFor(timeout);
			} catch (NumberFormatException e) {
				return false;
			}
		} else if (timeRadio.isSelected()) {
			try {
				Date date = timeFormat.parse(timeField.getText());
				handleRebootAtTime(date);
			} catch (ParseException ex) {
				return false;
			}
		}
		return true;
	}

	private CommunicationManager getCommunicationManager() {
		return communicationManager;
	}

	void handleRebootNow() {
		// Set before the request, so the choice is recorded even when the request throws.
		actionTaken = RebootAction.REBOOT_NOW;
		try {
			getCommunicationManager().rebootNow();
		} catch (TSDataAccessException e) {
			logger.error("Failed to reboot now", e);
		}
	}

	void handleRebootLockdown() {
		actionTaken = RebootAction.REBOOT_ON_LOCKDOWN;
		// With status dialogs suppressed, the request is sent here. Otherwise the progress dialog
		// sends it itself on the event thread and stays open until the reboot starts.
		if (suppressStatusDialogs) {
			try {
				getCommunicationManager().rebootOnLockdown();
			} catch (TSDataAccessException e) {
				logger.error("Failed to reboot on lock down", e);
			}
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					new RebootLockDownProgressDialog(null, getCommunicationManager())
							.showDialog();
				}
			});
		}
	}

	void handleRebootIdleFor(int timeout) {
		actionTaken = RebootAction.REBOOT_WHEN_IDLE;
		try {
			getCommunicationManager().rebootWhenIdle(timeout);
		} catch (TSDataAccessException e) {
			logger.error("Failed to reboot when idle for " + timeout, e);
		}
	}

	void handleRebootAtTime(Date date) {
		actionTaken = RebootAction.REBOOT_AT_TIME;
		try {
			getCommunicationManager().rebootAtTime(date);
		} catch (TSDataAccessException e) {
			logger.error("Failed to reboot at time: " + date, e);
		}
	}

	/**
	 * NONE until reboot() reaches one of the handlers.
	 */
	public RebootAction getActionTaken() {
		return actionTaken;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the selected option's input is usable; the time field stays read-only either way.
		idleField.setEnabled(idleRadio.isSelected());
		timeButton.setEnabled(timeRadio.isSelected());
	}

	/**
	 * What reboot() last did; NONE means no request was made.
	 */
	public static enum RebootAction {
		NONE, REBOOT_NOW, REBOOT_ON_LOCKDOWN, REBOOT_WHEN_IDLE, REBOOT_AT_TIME;
	}
}
