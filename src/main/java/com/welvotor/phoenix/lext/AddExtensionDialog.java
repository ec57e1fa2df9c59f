/*
 * Runs a two-step dialog for adding an extension. The first card lets the user pick an extension
 * type, a unit and, for regular extensions, a jack; the unit list is filtered to units that still
 * have a configurable extension of that type. The first finish press picks and defaults the
 * extension, enables it, and swaps to a second card holding a bound form for names and phone
 * fields, plus MAC and handset fields for IP extensions. The second press commits that form and
 * fills in the default mailbox name and credentials, and the caller reads the outcome through
 * getAddedExtension.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.AbstractValidatedDialog;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.richclient.list.FilteredComboBoxListModel;
import org.springframework.richclient.list.FilteredListModel;
import org.springframework.richclient.list.TextValueListRenderer;

public class AddExtensionDialog extends AbstractValidatedDialog {
	private final static Log logger = LogFactory.getLog(AddExtensionDialog.class);

	/**
	 * Card names used with cardLayout to switch from the selection panel to the form page.
	 */
	private static final String INITIAL_CARD = "INITIAL_CARD";
	private static final String FORM_CARD = "FORM_CARD";

	private ComponentFactory componentFactory = getComponentFactory();

	private ExtensionMasterForm masterForm;
	private CardLayout cardLayout = new CardLayout();
	private JPanel cardPanel = componentFactory.createPanel(cardLayout);

	private JComboBox unitCombo = componentFactory.createComboBox();
	private JComboBox typeCombo = componentFactory.createComboBox();
	private JComboBox jackCombo = componentFactory.createComboBox();

	/**
	 * Stays null during the first step; onFinish uses it to tell which step it is on.
	 */
	private AbstractForm form = null;

	private Extension addedExtension = null;

	public AddExtensionDialog(ExtensionMasterForm masterForm) {
		this.masterForm = masterForm;
		setPreferredSize(new Dimension(350, 270));
		setTitle(getMessage("ExtensionDetails.add.title"));
	}

	@Override
	protected JComponent createDialogContentPane() {
		cardPanel.add(createInitialComponent(), INITIAL_CARD);
		return cardPanel;
	}

	@Override
	protected void onCancel() {
		// Undoes the enabling done in onFinish, so cancelling after the first step leaves the
		// chosen extension and its voicemail disabled and the caller sees null.
		if (addedExtension != null) {
			addedExtension.setEnabled(false);
			addedExtension.getVoicemail().setEnabled(false);
			addedExtension = null;
		}
		super.onCancel();
	}

	/**
	 * The finish button starts labelled Next and is relabelled Finish once the form card is shown.
	 */
	protected String getFinishCommandId() {
		return "Button_Next";
	}

	protected boolean onFinish() {
		// A validation failure keeps the dialog open on either step.
		if (!canClose())
			return false;

		if (form == null) {
			// Uses the selected unit, jack and type; the jack only matters for regular extensions,
			// because its combo is hidden for other types.
			addedExtension = Extension.findNextExtensionToAdd(getSelectedBoxId(), getSelectedJackId(), getSelectedType());

			try {
				// A defaulting failure is only logged, and the dialog still goes on with the
				// extension as found.
				masterForm.getLoader().defaultDetail(addedExtension);
			} catch (TSDataAccessException e) {
				logger.error("Failed to default extension", e);
			}

			addedExtension.setEnabled(true);
			addedExtension.getVoicemail().setEnabled(true);
			
			// Default phone model for the selected extension type
			addedExtension.setPhoneModel(getSelectedType().getDefaultSelection().getDefaultSelection());

			form = new InitializeExtensionForm(addedExtension);
			addValidatedForm(form);
			cardPanel.add(new FormBackedDialogPage(form).getControl(), FORM_CARD);
			cardLayout.show(cardPanel, FORM_CARD);
			cardPanel.transferFocus();
			cardPanel.transferFocus();

			getFinishCommand().setLabel(getMessage("Button_Finish.label"));
			// Returning false keeps the dialog open on the new form card.
			return false;

		} else {
			form.commit();
		}

		// Reached only on the second press, after the form values have been committed into the
		// extension.
		addedExtension.setDefaultMailboxName();
		addedExtension.setDefaultUsername();
		addedExtension.setDefaultPassword();

		return true;
	}

	/**
	 * Returns the newly added extension, or null if none was added.
	 */
	public Extension getAddedExtension() {
		return addedExtension;
	}

	private JComponent createInitialComponent() {
		// Every unit from MIN_BOX to MAX_BOX is added here; the filtering model wrapped around
		// this list later hides units with no free extension.
		for (int boxId = Constants.MIN_BOX; boxId <= Constants.MAX_BOX; boxId++) {
			unitCombo.addItem(boxId);
		}

		// IP extensions are always offered; regular ones are offered only when some unit still has
		// a configurable analog extension.
		typeCombo.addItem(ExtensionType.IPEXT);

		if(Extension.hasConfigurableExtensions(null, true, false))
			typeCombo.addItem(ExtensionType.REGULAREXT);

		// Runs before the unit listener exists; adding the first unit to the empty combo already
		// selected it, so jacks are listed for that unit.
		updateJackComboList();
		updateJackComboVisible();

		typeCombo.setRenderer(new PropertiesListRenderer());
		jackCombo.setRenderer(new TextValueListRenderer() {
			protected String getTextValue(Object value) {
				// Shows jack numbers with an E prefix, so 3 appears as "E3".
				return "E"+value;
			}
		});

		typeCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				((FilteredListModel) unitCombo.getModel()).update(null, null);
				updateJackComboVisible();
			}
		});

		unitCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only the SELECTED event rebuilds the jack list, so the paired deselection event
				// fired on a change does not rebuild it a second time.
				if (ItemEvent.SELECTED == e.getStateChange()) {
					updateJackComboList();
				}
			}
		});

		// Installed after the listeners but before the dialog is shown, so the type listener's
		// cast to FilteredListModel finds this wrapper.
		unitCombo.setModel(new FilteredComboBoxListModel(unitCombo.getModel(), new Constraint() {
			public boolean test(Object argument) {
				Integer boxId = (Integer) argument;
				// Regular extensions need an analog port, so units are tested with that
				// requirement only for that type.
				boolean requiresAnalog = getSelectedType() == ExtensionType.REGULAREXT;
				return Extension.hasConfigurableExtensions(boxId, requiresAnalog, false);
			}
		}));

		MiGLayoutBuilder builder = new MiGLayoutBuilder("gapy 10");

		builder.add(componentFactory.createLabel("ExtensionDetails.extensionType.label"), "right");
		builder.add(typeCombo);
		builder.row();

		builder.add(componentFactory.createLabel("ExtensionDetails.boxId.label"), "right");
		builder.add(unitCombo);
		builder.row();

		JLabel jackLabel = componentFactory.createLabel("ExtensionDetails.extId.label");
		builder.add(jackLabel, "right");
		builder.add(jackCombo);
		jackLabel.setLabelFor(jackCombo);
		FormHelper.bindComponentAndLabelVisible(jackCombo);
		builder.row();

		return builder.getPanel();
	}
	
	private void updateJackComboVisible() {
		// Jacks apply only to regular extensions.
		jackCombo.setVisible(getSelectedType() == ExtensionType.REGULAREXT);
	}

	private void updateJackComboList() {
		List<Integer> jackList = new ArrayList<Integer>();
		// Collects the jack numbers of the selected unit's configurable extensions and sorts them
		// ascending before replacing the combo items.
		for (Extension ext : Extension.getConfigurableExtensions(getSelectedBoxId(), null, true))
			jackList.add(ext.getExtId());
		Collections.sort(jackList);

		jackCombo.removeAllItems();
		for (Integer extId : jackList)
			jackCombo.addItem(extId);
	}

	public Integer getSelectedBoxId() {
		return (Integer) unitCombo.getSelectedItem();
	}

	public ExtensionType getSelectedType() {
		return (ExtensionType) typeCombo.getSelectedItem();
	}

	public Integer getSelectedJackId() {
		return (Integer) jackCombo.getSelectedItem();
	}

	private class InitializeExtensionForm extends AbstractPhoenixForm {

		public InitializeExtensionForm(Object formObject) {
			super(FormModelHelper.createFormModel(formObject, "ExtensionDetails"));
		}

		@Override
		protected JComponent createFormControl() {
			// Every field grows horizontally and shares one size group, so the bound fields line
			// up at the same width.
			final String constraints = "growx, sgx 1";

			SwingBindingFactory bf = (SwingBindingFactory) getBindingFactory();
			ExtensionBindingHelper bindingHelper = new ExtensionBindingHelper(masterForm, getFormModel(), bf, getCommandConfigurer());

			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bf, "gapy 10, fillx");

			builder.add(getInfoLabel(), "spanx");
			builder.row();

			builder.add("firstName", constraints);
			builder.row();

			builder.add("lastName", constraints);
			builder.row();

			builder.add("displayName", constraints);
			builder.row();

			builder.add(bindingHelper.createPhoneTypeBinding(), constraints);
			builder.row();

			builder.add(bindingHelper.createPhoneModelBinding(), constraints);
			builder.row();

			// The MAC address field, its selection button and the handset id are shown only for IP
			// extensions.
			if (ExtensionType.IPEXT == getValue("extensionType")) {
				builder.add(bindingHelper.createMacAddressBinding(), "wmin 100, split 2");
				builder.add(bindingHelper.createMacSelectCommand(true).createButton(), "left, wmin button");
				builder.row();
				
				builder.add(bindingHelper.createHandsetIdBinding(), constraints);
			}
			return builder.getForm();
		}

		private JComponent getInfoLabel() {
			Object[] args;
			
			// Fills the info message with range bounds that depend on the dial plan: four-digit
			// mode passes "0" and "9", five-digit mode passes "00" and "99", and any other mode
			// passes two empty arguments.
			DialPlanMode mode = (DialPlanMode)getValue("dialPlanMode");
			
			if (mode == DialPlanMode.FOUR_DIGIT_MODE) {
				args = new Object[] { "0", "9" };
			} else if (mode == DialPlanMode.FIVE_DIGIT_MODE) {
				args = new Object[] { "00", "99" };
			} else {
				args = new Object[] { "", "" };
			}

			return getComponentFactory().createLabel("ExtensionDetails.add.info", args);
		}

	}
}
