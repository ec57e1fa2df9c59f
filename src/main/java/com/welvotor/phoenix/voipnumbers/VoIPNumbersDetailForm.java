/*
 * Edits one VoIP number in a master/detail editor and records its edited fields as a change for
 * the shared change set. createFormControl builds a service-provider combo that switches between a
 * single digits panel for SP_TS and a split country/area/number panel with username and password.
 * It also builds a registration status panel, shown only outside file mode, and call-handling mode
 * tabs whose third, holiday, tab follows holidayModeEnabled. Before a commit, preCommit turns the
 * selected row's dirty fields into a ChangeModel and passes it to the ChangeSetProvider.
 * Call-handling fields carry their object, given a path prefix built from box id and index.
 */
package com.welvotor.phoenix.voipnumbers;

import com.welvotor.phoenix.commands.voipConfiguration.RegistrationStatusCommand;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.forms.callcascade.CallRoutingPanel;
import com.welvotor.phoenix.common.model.CallHandlingOptions;
import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisableConfimationDialog;
import com.welvotor.phoenix.common.ui.binding.SplitTextBinding;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.scheduling.ModeEnum;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.list.TextValueListRenderer;

public class VoIPNumbersDetailForm extends AbstractPhoenixDetailForm
{
	private static final Log LOG = LogFactory.getLog(VoIPNumbersDetailForm.class);
	/**
	 * Argument {0} is the box id and {1} the number's index, so box 2 at index 5 formats as
	 * "/db/VoIP/number[5]/box[2]".
	 */
	private static final MessageFormat PREFIX = new MessageFormat("/db/VoIP/number[{1}]/box[{0}]");

	private final ChangeSetProvider changeSetProvider;
	/**
	 * Every tabbed pane here has the holiday tab at index 2; the holidayModeEnabled listener
	 * toggles that index on all of them.
	 */
	private final List<JTabbedPane> holidayModeTabs = new ArrayList<JTabbedPane>();

	private RegistrationStatusCommand registrationStatusCommand;
	/** Contains the panel used for non-Welvotor numbers */
	private JComponent spNumberPanel;

	/**
	 * Visible only while SP_TS is selected, and spNumberPanel only otherwise; both panels edit the
	 * same "digits" property.
	 */
	private JComponent tsNumberPanel;

	public VoIPNumbersDetailForm(HierarchicalFormModel parentFormModel, String formId,
		ValueModel childFormObjectHolder, ObservableList masterList, ChangeSetProvider changeSetProvider)
	{
		super(parentFormModel, formId, childFormObjectHolder, masterList);

		this.changeSetProvider = changeSetProvider;

		CommandManager commandManager = getActiveWindow().getCommandManager();
		this.registrationStatusCommand = (RegistrationStatusCommand)commandManager
			.getCommand("registrationStatusCommand");

		// Both values are read and discarded, so these lookups run during construction.
		getValueModel("voipNumbers").getValue();
		getValueModel("uniqueDisplayNameList").getValue();
	}

	public void initialize()
	{
		// The dialog is not kept in a field; the master form calls initialize right after
		// constructing this form.
		new DisableConfimationDialog(this, "enabled", "DISABLE_VOIP_NUMBER_TITLE", "VOIPNUMBER_DISABLE_PANEL_TEXT",
			"VOIPNUMBER_DISABLE_PANEL_TEXT2");
	}

	@Override
	public void preCommit(FormModel formModel)
	{
		// The change for the selected row is collected before the superclass commit step runs.
		this.addChange(getSelectedIndex());
		super.preCommit(formModel);
	}

	protected void addChange(int index)
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("enter addChange(" + index + ")");
		}
		// An index of -1 means no row is selected, so nothing is recorded.
		if (index == -1)
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("exit addChange(" + index + ")");
			}
			return;
		}

		// The change is keyed by the row index so it can be matched to its row in the change set.
		ChangeModel voipNumberChangeModel = new ChangeModel(index);

		ValidatingFormModel formModel = getFormModel();
		VoIPNumber model = (VoIPNumber)getFormObject();

		voipNumberChangeModel.setModel(model);

		Set<String> fieldNames = formModel.getFieldNames();
		boolean isDirty = false;

		// Each dirty field becomes one entry; clean fields are skipped.
		for (String fieldName : fieldNames)
		{
			FieldMetadata metaData = formModel.getFieldMetadata(fieldName);
			if (metaData.isDirty())
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("dirtyField: " + fieldName);
				}
				if (fieldName.startsWith("callHandling"))
				{
					// The call-handling object gets its path prefix before it is attached, so the
					// recorded change carries this number's box and index.
					model.getCallHandling().setPrefix(
						PREFIX.format(new Object[] { Integer.valueOf(model.getBoxId()),
							Integer.valueOf(model.getIndex()) }));

					voipNumberChangeModel.addField(fieldName, model.getCallHandling());

				}
				else
				{
					voipNumberChangeModel.addField(fieldName);
				}

				isDirty = true;
			}
		}

		// Only a form with at least one dirty field contributes a change.
		if (isDirty)
		{
			changeSetProvider.getDetailChanges().add(voipNumberChangeModel);
		}

		if (LOG.isDebugEnabled())
		{
			LOG.debug("exit addChange(" + index + ")");
		}
	}

	@Override
	protected JComponent createFormControl()
	{
		JPanel allForms = getComponentFactory().createPanel(new MigLayout("ins 10, wrap 1, fillx"));
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, fillx");

		tsNumberPanel = createTSPhoneNumberPanel();
		spNumberPanel = createSPPhoneNumberPanel();
		JComboBox spSelector = createSPSelector();
		Binding binding = getBindingFactory().bindControl(spSelector, "serviceProvider");
		formBuilder.add(binding, "split 2", "w 80lp");
		formBuilder.row();
		// Initial visibility comes from the bound selection; afterwards the combo's item listener
		// keeps the two panels in step.
		boolean isTS = ServiceProviderEnum.SP_TS.equals(spSelector.getSelectedItem());
		tsNumberPanel.setVisible(isTS);
		spNumberPanel.setVisible(!isTS);

		// With hidemode 3 the hidden panel takes no layout space.
		formBuilder.add(tsNumberPanel, "hidemode 3, growx, growy, span 3");
		formBuilder.add(spNumberPanel, "hidemode 3, growx, span 3");
		formBuilder.row();

		allForms.add(formBuilder.getForm(), "growx");

		// The registration panel is built only outside file mode, so its listeners exist only
		// then.
		if(!((VoIPNumber)getFormObject()).isFileMode())
		{
			allForms.add(createRegistrationStatusPanel(), "growx");
		}

		CallRoutingPanel callRoutingPanel = new CallRoutingPanel(getBindingFactory(), getComponentFactory(),
			getApplicationContext(), getFormModel(), CallRoutingPanel.Owner.VOIP);

		JPanel modePanel = getComponentFactory().createPanel(new MigLayout("insets 10 10 10 10, fillx"));
		JTabbedPane modeTabs = getComponentFactory().createTabbedPane();
		JComponent component = callRoutingPanel.getPanel(CallHandlingOptions.Mode.MODENAME1, "enabled");
		getComponentFactory().addConfiguredTab(modeTabs, ModeEnum.MODENAME1.getDisplayValue(), component);

		component = callRoutingPanel.getPanel(CallHandlingOptions.Mode.MODENAME2, "enabled");
		getComponentFactory().addConfiguredTab(modeTabs, ModeEnum.MODENAME2.getDisplayValue(), component);

		// The holiday tab is added third, which puts it at index 2, the index the code below
		// enables and disables.
		component = callRoutingPanel.createHolidayModeTab("");
		getComponentFactory().addConfiguredTab(modeTabs, ModeEnum.MODENAME3.getDisplayValue(), component);
		holidayModeTabs.add(modeTabs);

		FormHelper.addHelpBorder(modePanel, "voipnumber.callhandling.title", "Help_VOIPNo_CallHandling");
		modePanel.add(modeTabs, "growx");
		allForms.add(modePanel, "growx");

		//Make sure holiday tabs are disabled by default
		for (JTabbedPane tab : holidayModeTabs)
		{
			// The tab stays disabled until holidayModeEnabled fires a change, whatever its current
			// value.
			tab.setEnabledAt(2, false);
		}

		getFormModel().getValueModel("holidayModeEnabled").addValueChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				for (JTabbedPane tab : holidayModeTabs)
				{
					tab.setEnabledAt(2, (Boolean)evt.getNewValue());
				}
			}
		});

		formBuilder.addCheckedBorder("enabled", "Help_VOIPNo_ActivateVOIPNo");

		return allForms;
	}

	/**
	 * Consumes any typed character outside 0-9, except a '+' when allowPlus is set and the trimmed
	 * text is empty. For example, '+' typed into "  " is kept, but typed into "44" it is consumed.
	 */
	private void addDigitFilter(final JTextField field, final boolean allowPlus)
	{
		field.addKeyListener(new KeyListener()
		{

			@Override
			public void keyPressed(KeyEvent e)
			{

			}

			@Override
			public void keyReleased(KeyEvent e)
			{

			}

			@Override
			public void keyTyped(KeyEvent evt)
			{
				char input = evt.getKeyChar();
				String fieldValue = field.getText();
				String text = (fieldValue == null) ? "" : fieldValue.trim();

				// Allow "+" only when it is the first character.
				if (allowPlus && (text.length() == 0) && (input == '+'))
				{
					return;
				}

				// Only the typed character is checked, not the caret position or the rest of the
				// text.
				if (input < '0' || input > '9')
				{
					evt.consume();
				}
			}
		});
	}

	/**
	 * @return the panel used for registration status */
	private JComponent createRegistrationStatusPanel()
	{
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10", "[][]10[]");

		formBuilder.add(new JLabel(getMessage("STATUS_Colon")));

		// Shows REGISTERED_NO until registrationStatus changes, then the message whose key is the
		// new status enum's toString.
		final JLabel registrationLabel = new JLabel(getMessage("REGISTERED_NO"));
		getFormModel().getValueModel("registrationStatus").addValueChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				registrationLabel.setText(getMessage(((VoIPNumber.RegistrationStatus)evt.getNewValue())
					.toString()));
			}
		});
		formBuilder.add(registrationLabel);

		// The button follows the enabled property through the listener below; the explicit
		// setEnabled after the border sets its starting state, since the listener only fires on
		// change.
		final AbstractButton registration = registrationStatusCommand.createButton("ALL_REGISTRATIONS");
		registration.setText(getMessage("ALL_REGISTRATIONS"));
		getFormModel().getValueModel("enabled").addValueChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				registration.setEnabled(Boolean.TRUE.equals(getValue("enabled")));
			}
		});

		formBuilder.add(registration);

		formBuilder.addHelpBorder("voipnumber.registration.title", "Help_VOIPNo_RegStatus");
		registration.setEnabled(Boolean.TRUE.equals(getValue("enabled")));
		return formBuilder.getForm();
	}

	/**
	 * @return the SP number panel for the country code, area info/code, username and password fields */
	private JComponent createSPPhoneNumberPanel()
	{
		JPanel panel = getComponentFactory().createPanel(new MigLayout("insets 0 0 0 0, fillx"));
		// One model property, digits, is shown as three fields: join builds the stored string and
		// split rebuilds the fields from it.
		SplitTextBinding binding = new SplitTextBinding(getFormModel(), "digits")
		{
			@Override
			protected String join(String[] values)
			{
				String ccValue = values[0];
				String acValue = values[1];
				String numValue = values[2];
				String compositeValue;
				// For example, "", "" and "5551234" join to "5551234", and "44", "20" and "7946"
				// join to "44-20-7946". An empty country code with area "20" gives "-20-7946",
				// which splits back to the same three fields.
				if (ccValue.length() == 0 && acValue.length() == 0)
				{
					compositeValue = numValue;
				}
				else
				{
					compositeValue = ccValue + "-" + acValue + "-" + numValue;
				}
				return compositeValue;
			}

			@Override
			protected String[] split(String value)
			{
				// With limit 3, "44-20-7946" gives three parts, "20-7946" maps to area and number,
				// and "7946" to number alone. In "44-20-79-46", later dashes stay in the third
				// part, "79-46".
				String[] textParts = value.split("-", 3);
				int length = textParts.length;
				if (length == 1)
				{
					return new String[] { "", "", textParts[0] };
				}
				if (length == 2)
				{
					return new String[] { "", textParts[0], textParts[1] };
				}
				if (length == 3)
				{
					return textParts;
				}

				return new String[] { "", "", "" };
			}
		};
		// The components come in country, area, number order, matching join and split; the casts
		// below rely on each being a JTextField.
		JComponent[] components = binding.getComponents();
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "fillx", "", "[]10lp[]10lp[]");

		formBuilder.add(formBuilder.createLabelFor("countryCode"), "right");
		formBuilder.add(components[0], "w 120lp");
		// Only the country code may start with '+'.
		addDigitFilter((JTextField)components[0], true);
		formBuilder.row();

		formBuilder.add(formBuilder.createLabelFor("areaCode"), "right");
		formBuilder.add(components[1], "w 120lp");
		addDigitFilter((JTextField)components[1], false);
		formBuilder.row();

		formBuilder.add(formBuilder.createLabelFor("phoneNumber"), "right");
		formBuilder.add(components[2], "w 120lp");
		addDigitFilter((JTextField)components[2], false);
		formBuilder.row();

		formBuilder.addHelpBorder("voipnumber.phonenumber.title", "Help_VOIPNo_PhoneNo");
		panel.add(formBuilder.getForm(), "growx");

		// A second builder holds the username and password fields in their own bordered group.
		formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "fillx", "", "[]10lp[]10lp[]");

		formBuilder.add("username", "right", "w 120lp");
		formBuilder.row();
		formBuilder.add("password", "right", "w 120lp");
		formBuilder.addHelpBorder("voipnumber.username.title", "Help_VOIPNo_UserPass");

		panel.add(formBuilder.getForm(), "growy,growx");
		return panel;
	}

	/**
	 * @return combobox of supported service providers */
	private JComboBox createSPSelector()
	{
		// Only active providers can be chosen, in enum declaration order.
		ServiceProviderEnum[] activeSPs = filterActiveSPs();
		JComboBox allSps = new JComboBox(activeSPs);
		allSps.setRenderer(new TextValueListRenderer()
		{
			@Override
			protected String getTextValue(Object value)
			{
				// Providers show their display value and other values their toString; null renders
				// as null text.
				String text;
				if (value instanceof ServiceProviderEnum)
				{
					text = ((ServiceProviderEnum)value).getDisplayValue();
				}
				else
				{
					text = null == value ? null : value.toString();
				}
				return text;
			}
		});
		allSps.addItemListener(new ItemListener()
		{

			@Override
			public void itemStateChanged(ItemEvent evt)
			{
				// Both the deselected and the selected item reach this switch; Swing sends the
				// deselection first, so the new selection sets the final visibility.
				Object value = evt.getItem();
				if (value instanceof ServiceProviderEnum)
				{
					switch ((ServiceProviderEnum)value)
					{
						// Welvotor numbers use the single digits field; every other provider
						// gets the split country/area/number fields plus username and password.
						case SP_TS:
							tsNumberPanel.setVisible(true);
							spNumberPanel.setVisible(false);
							break;
						default:
							spNumberPanel.setVisible(true);
							tsNumberPanel.setVisible(false);

					}
				}
			}
		});
		return allSps;
	}

	/**
	 * @return The number panel for Welvotor numbers */
	private JComponent createTSPhoneNumberPanel()
	{
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "insets 10", "",
			"[]15lp[]15lp");
		formBuilder.row();
		String[] msgArgs = { "minRecommendedDigits", "maxRecommendedDigits" };
		formBuilder.add(formBuilder.createLabelFor("tsVoipNumberPanel.text", msgArgs), "span 2");
		formBuilder.row();
		formBuilder.add(getComponentFactory().createLabel("voipNumbers.digits.colon.label"));
		// The same digits property is also bound by the split fields in the SP panel.
		formBuilder.addSingle("digits");
		formBuilder.addHelpBorder("voipnumber.phonenumber.title", "Help_VOIPNo_PhoneNo");
		return formBuilder.getForm();
	}

	/**
	 * @return a filtered array of active ServiceProviderEnums.
	 * ServiceProviderEnums that have isActive false are filtered out.
	 */
	private ServiceProviderEnum[] filterActiveSPs()
	{
		// Keeps enum declaration order and drops providers whose isActive is false.
		List<ServiceProviderEnum> activeSPs = new ArrayList<ServiceProviderEnum>();
		for (ServiceProviderEnum serviceProvider : ServiceProviderEnum.values())
		{
			if (serviceProvider.isActive())
			{
				activeSPs.add(serviceProvider);
			}
		}
		return activeSPs.toArray(new ServiceProviderEnum[activeSPs.size()]);
	}
}
