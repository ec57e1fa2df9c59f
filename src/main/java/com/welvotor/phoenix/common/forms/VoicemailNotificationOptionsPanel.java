/*
 * Builds a tabbed Swing form for voicemail notification settings, bound through a Spring Rich
 * Client form model in which every property path starts with propertyPrefix. createFormControl
 * builds three tabs: email addresses with an edit command, phone and pager numbers with buttons
 * that open two inner dialogs, and message waiting light extensions with their own edit command.
 * Both dialogs read and write the same form model as the tabs. updateControlsEnabled recomputes
 * which buttons are usable from five boolean properties, and it runs again each time one of those
 * properties changes.
 */
package com.welvotor.phoenix.common.forms;

import com.welvotor.phoenix.common.model.Interval;
import com.welvotor.phoenix.common.model.NotificationOptions;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisplayValueProviderListRenderer;
import com.welvotor.phoenix.common.ui.NonSelectionModel;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.ringgroups.EditExtensionListCommand;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

class VoicemailNotificationOptionsPanel extends AbstractForm {

	/**
	 * Prepended with no separator to every property path, so it must carry any trailing separator
	 * itself; with prefix p the phone field binds to p + "phoneNumber".
	 */
	private final String propertyPrefix;
	/**
	 * These four buttons are only assigned inside createFormControl, and updateControlsEnabled
	 * dereferences all of them, so it must not run before they exist.
	 */
	private AbstractButton emailEditButton;
	private JButton notifButton;
	private JButton configButton; 
	private AbstractButton emailExtensionsButton;


	/**
	 * Dialog for hunt group, rings between attempts, attempt count, interval and notification
	 * modes. Each control is bound straight to the shared form model, so edits land there as they
	 * are made.
	 */
	private class NotificationConfigDialog extends ApplicationDialog 
	{

		public NotificationConfigDialog() 
		{
			setTitle(getMessage("DialedNotificaiton_ConfigNotifOptions_title"));
		}

		@Override
		protected JComponent createDialogContentPane() 
		{
			// "gapy 10" sets the vertical gap between rows.
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");
			JLabel huntGroupLabel = new JLabel(getMessage("notificationOptions.huntgroup.label"));
			JLabel ringsLabel = new JLabel(getMessage("notificationOptions.rings.label"));
			JLabel attemptsLabel = new JLabel(getMessage("notificationOptions.attempts.label"));
			JLabel intervalLabel = new JLabel(getMessage("notificationOptions.interval.label"));
			JLabel modesLabel = new JLabel(getMessage("notificationOptions.modes.label"));

			// Properly populated list boxes
			builder.add(huntGroupLabel, "right");

			{
				Map<String, Object> context = new HashMap<String, Object>();
				// The choices come from a value model rather than a fixed array, so the combo
				// follows changes to the unfiltered hunt group list.
				context.put("selectableItems", getValueModel(propertyPrefix + "notificationOptions.huntGroupOptions.allHuntGroupsUnfiltered"));
				context.put("renderer", new DisplayValueProviderListRenderer());
				Binding binding = getBindingFactory().createBinding(JComboBox.class, propertyPrefix + "notificationOptions.huntGroup", context);
				// Every control in this dialog uses size group "sgx 1", so all of them get the
				// same width.
				builder.add(binding.getControl(),"sgx 1");
			}
			builder.row();

			// Properly populated list boxes
			builder.add(ringsLabel, "right");

			{
				Map<String, Object> context = new HashMap<String, Object>();
				// Choices come from a fixed set on the nested RingsBetween type, shown through
				// PropertiesListRenderer.
				context.put("selectableItems", NotificationOptions.RingsBetween.selectableValues());
				context.put("renderer", new PropertiesListRenderer());
				Binding binding = getBindingFactory().createBinding(JComboBox.class, propertyPrefix + "notificationOptions.ringsBetween", context);
				builder.addSingle(binding,"sgx 1");
			}
			builder.row();

			builder.add(attemptsLabel, "right");

			{
				Map<String, Object> context = new HashMap<String, Object>();
				context.put("selectableItems", NotificationOptions.Attempts.selectableValues());
				context.put("renderer", new PropertiesListRenderer());
				Binding binding = getBindingFactory().createBinding(JComboBox.class, propertyPrefix + "notificationOptions.attempts", context);
				builder.addSingle(binding,"sgx 1");
			}
			builder.row();

			builder.add(intervalLabel, "right");

			{
				// TODO:  Allow for custom intervals.
				JComboBox intervalCombo = new JComboBox(Interval.notificationIntervals());
				getBindingFactory().bindControl(intervalCombo, propertyPrefix + "notificationOptions.interval");
				intervalCombo.setRenderer(new DisplayValueProviderListRenderer());
				builder.add(intervalCombo,"sgx 1");
			}
			builder.row();

			// Modes box
			builder.add(modesLabel, "right");
			// Only the property path is given here, so the builder chooses the control for the
			// modes property.
			builder.addSingle(propertyPrefix + "notificationOptions.modes", "sgx 1");

			return builder.getForm();
		}

		/**
		 * Returns true with no extra work because the bound controls have already pushed their
		 * values into the form model.
		 */
		@Override
		protected boolean onFinish() {
			return true;
		}

		@Override
		protected void onCancel() {
			super.onCancel();
		}

	}

	/**
	 * Two-option dialog that decides whether the phone notification targets voicemail or the
	 * not-available handling. Unlike the config dialog, it changes the model only when the user
	 * finishes, so cancelling leaves settingsAction as it was.
	 */
	private class NotificationSettingsDialog extends ApplicationDialog 
	{
		/**
		 * The constructor always overwrites this value with one derived from the current
		 * settingsAction.
		 */
		boolean goToRemotePhone = true;
		private JRadioButton remoteOption;
		
		public NotificationSettingsDialog() 
		{
			setTitle(getMessage("DialedNotificaiton_NotifSettings_title"));
			
			ValueModel vm = getFormModel().getValueModel(propertyPrefix + "notificationOptions.settingsAction");
			// equals is called on the constant, so a null settingsAction gives false and the "not
			// available" option starts selected instead of throwing.
			goToRemotePhone = NotificationOptions.SettingsAction.TARGET_VOICEMAIL.equals(vm.getValue());
		}

		@Override
		protected JComponent createDialogContentPane() 
		{
			ComponentFactory componentFactory = getComponentFactory();
			MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("insets 10 10 10 10, wrap 1, fill");
			
			layoutBuilder.add(componentFactory.createLabel("DialedNotificaiton_NotifSettings_NotifNote"), "w 500lp");
			// The group makes the two radio buttons mutually exclusive, so exactly one is selected
			// once the initial state is set below.
			ButtonGroup btnGroup = new ButtonGroup();
			remoteOption = new JRadioButton(getMessage("DialedNotificaiton_NotifSettings_NotifVoicemail"));
			remoteOption.setOpaque(false);
			JRadioButton localOption = new JRadioButton(getMessage("DialedNotificaiton_NotifSettings_NotifNotAvailable"));
			localOption.setOpaque(false);
			btnGroup.add(remoteOption);
			btnGroup.add(localOption);
			
			remoteOption.setSelected(goToRemotePhone);
			localOption.setSelected(!goToRemotePhone);
			
			layoutBuilder.add(remoteOption, "w 500lp");
			layoutBuilder.add(localOption, "w 500lp");
			layoutBuilder.add(componentFactory.createLabel("DialedNotificaiton_NotifSettings_Note"), "w 500lp");
			
			JPanel dialogPanel = layoutBuilder.getPanel();
			Dimension prefSize = dialogPanel.getPreferredSize();
			// Adds 100 units of height on top of the preferred height that the layout computed;
			// for example, 220 becomes 320.
			prefSize.height += 100;
			dialogPanel.setPreferredSize(prefSize);
			dialogPanel.setBorder(null);
			
			return dialogPanel;
		}
		@Override
		protected boolean onFinish() 
		{	
			ValueModel vm = getFormModel().getValueModel(propertyPrefix + "notificationOptions.settingsAction");
			
			// Any state other than the remote option being selected maps to TARGET_NOT_AVAIL.
			if (remoteOption.isSelected()) {
				vm.setValue(NotificationOptions.SettingsAction.TARGET_VOICEMAIL);
			} else {
				vm.setValue(NotificationOptions.SettingsAction.TARGET_NOT_AVAIL);
			}
			
			return true;
		}
	}
	
	
	/**
	 * Stores the prefix only; no controls are built until the framework calls createFormControl.
	 */
	public VoicemailNotificationOptionsPanel(FormModel formModel, String propertyPrefix) {
		super(formModel);
		this.propertyPrefix = propertyPrefix;
	}

	/**
	 * Builds the email tab first, then the combined phone and pager tab, then the message waiting
	 * tab. Listeners and the initial enablement are applied only after all four buttons exist.
	 */
	@Override
	protected JComponent createFormControl() 
	{
		JTabbedPane notificationPane = getComponentFactory().createTabbedPane();

		// create email panel
		getComponentFactory().addConfiguredTab(notificationPane, "voicemail.notificationoptions.email.title", createEmailForm());

		// create phone & pager notification panel
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "fillx");
		// Every field that follows gets a default width of 140lp unless its own constraints
		// override it.
		formBuilder.setDefaultComponentConstraints("w 140lp");
		formBuilder.add(propertyPrefix + "phoneNumber");
		formBuilder.row();
		
		notifButton = getComponentFactory().createButton("Button_NotificationSettings");
		handleEditNotificationSettings(notifButton);
		formBuilder.add(notifButton);
		
		// The builder's checked border is tied to enablePhoneNotification, which also drives
		// whether notifButton is enabled.
		formBuilder.addCheckedBorder(propertyPrefix + "enablePhoneNotification");
		JPanel phonePanel = formBuilder.getForm();

		// A fresh builder is required because getForm has already produced the phone panel from
		// the previous one.
		formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "fillx");
		formBuilder.setDefaultComponentConstraints("w 140lp");
		formBuilder.add(propertyPrefix + "pagerNumber");
		formBuilder.row();
		formBuilder.add(propertyPrefix + "pagerMessage");
		formBuilder.row();
		// TODO: Add extension SMS fields
		formBuilder.addCheckedBorder(propertyPrefix + "enablePagerNotification");
		JPanel pagerPanel = formBuilder.getForm();

		MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("gap 10, fillx, ins 10");
		// Both panels take half the width and share size group "sgy 1", so they are kept at equal
		// height.
		layoutBuilder.add(phonePanel, "w 50%, sgy 1, growx");
		layoutBuilder.add(pagerPanel, "w 50%, sgy 1, growx");
		JPanel combinedPanel = layoutBuilder.getPanel();
		
		layoutBuilder = new MiGLayoutBuilder("fillx, ins 0");
		layoutBuilder.add(combinedPanel, "growx");
		layoutBuilder.row();
		
		configButton = new JButton();
		configButton.setOpaque(false);
		configButton.setText(getMessage("Button_NotificationOptions"));
		handleEditConfigOptions(configButton);
		layoutBuilder.add(configButton, "align center");
		
		JPanel mainPanel = layoutBuilder.getPanel();
		getComponentFactory().addConfiguredTab(notificationPane, "voicemail.notificationoptions.cell.title",mainPanel);

		getComponentFactory().addConfiguredTab(notificationPane,"voicemail.notificationoptions.waitingLight.title", createMessageWaitingPanel());
		
		// Registered after every button is assigned, because each listener calls
		// updateControlsEnabled.
		addEnablementListeners();
		// Listeners fire only on later changes, so the initial enabled state must be set
		// explicitly.
		updateControlsEnabled();

		JPanel outerPanel = getComponentFactory().createPanel(new MigLayout("insets 10, wrap 1, fillx"));
		outerPanel.add(notificationPane, "growx");

		FormHelper.addHelpBorder(outerPanel, "voicemail.notificationoptions.title", "Help_VM_Notification");

		updateControlsEnabled();

		return outerPanel;
	}

	/**
	 * The list both displays and binds the emailAddresses property. Changes are made through
	 * EditEmailListCommand, whose button is enabled only when email notification is on.
	 */
	private JComponent createEmailForm() 
	{
		BindingFactory bindingFactory = getBindingFactory();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill");
		MiGLayoutFormBuilder innerBuilder = new MiGLayoutFormBuilder(bindingFactory, "fill, ins 10");
		
		Map<Object,Object> context = new HashMap<Object,Object>();
		context.put("selectableItems", getValueModel(propertyPrefix + "emailAddresses"));
		context.put("renderer", getApplicationContext().getBean("emailAddressRenderer"));
		Binding binding = bindingFactory.createBinding(JList.class, propertyPrefix + "emailAddresses", context);
		JList list = (JList)binding.getControl();
		list.setOpaque(true);
		// Replaces the list's selection model with a NonSelectionModel wrapped around the original
		// one.
		list.setSelectionModel(new NonSelectionModel(list.getSelectionModel()));
		innerBuilder.addInScrollPane(binding,"top, right","w 50%!, growy");

		AbstractCommand editEmailsCmd = new EditEmailListCommand(getFormModel(), propertyPrefix + "emailAddresses", "voicemail.editemaildialog.title");
		// The command is configured before createButton so the button is built from the configured
		// command.
		getCommandConfigurer().configure(editEmailsCmd);
		emailEditButton = editEmailsCmd.createButton();
		innerBuilder.add(emailEditButton, "pushx, bottom, wmin button");

		innerBuilder.addCheckedBorder(propertyPrefix + "enableEmailNotification");
		
		builder.add(innerBuilder.getForm(), "growx, growy");
		return builder.getForm();
	}

	/**
	 * Same list-plus-command pattern as the email tab. The list shows
	 * messageLightExtensions.extensions, while the command edits the enclosing
	 * messageLightExtensions property.
	 */
	private JComponent createMessageWaitingPanel() {
		BindingFactory bindingFactory = getBindingFactory();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, ins 10");

		builder.add(getComponentFactory().createLabel("VoicemailPanel_MessWaitLightNotifSetting_note"), "span x");
		
		builder.row();
		Map<Object,Object> context = new HashMap<Object,Object>();
		context.put("selectableItems", getValueModel(propertyPrefix + "messageLightExtensions.extensions"));
		context.put("renderer", new DisplayValueProviderListRenderer());
		Binding binding = bindingFactory.createBinding(JList.class, propertyPrefix + "messageLightExtensions.extensions", context);
		JList list = (JList)binding.getControl();
		list.setOpaque(true);
		list.setSelectionModel(new NonSelectionModel(list.getSelectionModel()));
		builder.addInScrollPane(binding,"top, right","w 50%!, growy");

		AbstractCommand editCommand = new EditExtensionListCommand(getFormModel(), propertyPrefix + "messageLightExtensions", "MessageWaiting_Dialog_title");
		getCommandConfigurer().configure(editCommand);
		// This button's enablement depends only on announcementOnly, not on enabled.
		emailExtensionsButton = editCommand.createButton();
		builder.add(emailExtensionsButton, "pushx, bottom, wmin button");
		return builder.getForm();
	}
	
	/**
	 * Each click builds a new dialog, so its controls are created against the current model state
	 * every time.
	 */
	private void handleEditConfigOptions(JButton configButton)
	{
		configButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) 
			{
				NotificationConfigDialog notificationConfigDialog = new NotificationConfigDialog();
				notificationConfigDialog.showDialog();				
			}
		});
	}
	
	/**
	 * A new dialog per click means its constructor reads settingsAction afresh, so the radio
	 * choice reflects the latest value.
	 */
	private void handleEditNotificationSettings(JButton notifButton)
	{
		notifButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) 
			{
				NotificationSettingsDialog notificationSettingsDialog = new NotificationSettingsDialog();
				notificationSettingsDialog.showDialog();				
			}
		});
	}


	/**
	 * Watches the same five properties that updateControlsEnabled reads, so any change to them
	 * refreshes button enablement.
	 */
	private void addEnablementListeners() 
	{
		getFormModel().getValueModel(propertyPrefix + "announcementOnly").addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) 
			{
				updateControlsEnabled();
			}
		});
		getFormModel().getValueModel(propertyPrefix + "enabled").addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) 
			{
				updateControlsEnabled();
			}
		});
		getFormModel().getValueModel(propertyPrefix + "enablePhoneNotification").addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) 
			{
				updateControlsEnabled();
			}
		});
		getFormModel().getValueModel(propertyPrefix + "enablePagerNotification").addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) 
			{
				updateControlsEnabled();
			}
		});
		getFormModel().getValueModel(propertyPrefix + "enableEmailNotification").addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) 
			{
				updateControlsEnabled();
			}
		});
	}

	/**
	 * Each property is cast to Boolean and unboxed, so all five must hold non-null Booleans or
	 * this throws a NullPointerException. For example, with announcementOnly false, enabled true,
	 * phone notification off and pager notification on, notifButton is disabled and configButton
	 * is enabled.
	 */
	private void updateControlsEnabled() 
	{
		Boolean value;
		value = (Boolean) getFormModel().getValueModel(propertyPrefix + "announcementOnly").getValue();
		boolean announcementOnly = value.booleanValue();

		value = (Boolean) getFormModel().getValueModel(propertyPrefix + "enabled").getValue();
		boolean enabled = value.booleanValue();
		
		value = (Boolean) getFormModel().getValueModel(propertyPrefix + "enablePagerNotification").getValue();
		boolean pagerNotification = value.booleanValue();
		value = (Boolean) getFormModel().getValueModel(propertyPrefix + "enablePhoneNotification").getValue();
		boolean phoneNotification = value.booleanValue();
		value = (Boolean) getFormModel().getValueModel(propertyPrefix + "enableEmailNotification").getValue();
		boolean emailNotification = value.booleanValue();

		notifButton.setEnabled(!announcementOnly && enabled && phoneNotification);
		// The config dialog covers both phone and pager notification, so either flag is enough to
		// enable it.
		configButton.setEnabled(!announcementOnly && enabled && (pagerNotification || phoneNotification));
		emailEditButton.setEnabled(!announcementOnly && enabled && emailNotification);
		emailExtensionsButton.setEnabled(!announcementOnly);
	}
}
