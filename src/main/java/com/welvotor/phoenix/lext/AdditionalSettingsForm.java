/*
 * Builds the Swing form for AdditionalSettings as a tabbed panel whose controls are bound through
 * a Spring Rich Client form model created over the settings object. The direct line and hunt group
 * permission tabs are always shown. The hotline tab depends on the constructor flag, and the
 * caller ID tab on the VoIP flag read once at construction. Each tab is built with
 * MiGLayoutFormBuilder, gets a help border and is wrapped by addSpacing. The direct line combo
 * follows dlaEnabled through a listener, while the same line checkbox and the caller ID combos are
 * enabled only once, when their tab is built.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallActionFactory;
import com.welvotor.phoenix.common.model.CallActionOptions;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisplayValueProviderListRenderer;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.richclient.list.TextValueListRenderer;

public class AdditionalSettingsForm extends AbstractForm {

	private final CallCascadeAssistant callCascadeAssistant;

	private final boolean hotlineTabEnabled;
	private final boolean voipEnabled;
	/**
	 * Filled only when VoIP is enabled: a leading message key followed by the model's VoIP number
	 * entries.
	 */
	private final List<Object> voipNumbers = new ArrayList<Object>();

	public AdditionalSettingsForm(AdditionalSettings additionalSettings, boolean enableHotline) {
		super(FormModelHelper.createFormModel(additionalSettings, "additional"));
		this.hotlineTabEnabled = enableHotline;
		// Captured once, so createFormControl decides from this value whether the caller ID tab
		// exists.
		this.voipEnabled = CallActionFactory.isVoipEnabled();

		callCascadeAssistant = CallCascadeAssistant.getInstance(getBindingFactory());

		if (voipEnabled) {
			// Reads the shared entry list through the form model. For example, entries [A, B] give
			// voipNumbers ["VoIPCallerID_DEFAULT", A, B].
			List<?> entries = (List<?>) getFormModel().getValueModel("voipNumberEntries").getValue();
			voipNumbers.add("VoIPCallerID_DEFAULT");
			voipNumbers.addAll(entries);
		}
	}

	/* (non-Javadoc)
	 * @see org.springframework.richclient.form.AbstractForm#createFormControl() */
	@Override
	protected JComponent createFormControl() {
		JPanel mainPanel = getComponentFactory().createPanel(new MigLayout("insets 10, w 600lp, fill", "", ""));

		JTabbedPane tabbedPane = getComponentFactory().createTabbedPane();
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		// Tabs appear in this order: direct line, hotline, hunt group permissions, caller ID. The
		// second and fourth are left out when their flags are false.
		getComponentFactory().addConfiguredTab(tabbedPane, "additional.dla.title", addSpacing(createDirectLineTab()));
		if (hotlineTabEnabled) {
			getComponentFactory().addConfiguredTab(tabbedPane, "additional.hla.title", addSpacing(createHotlineTab()));
		}
		getComponentFactory().addConfiguredTab(tabbedPane, "additional.hgp.title",
				addSpacing(createHGPermissionsTab()));
		if (voipEnabled) {
			getComponentFactory().addConfiguredTab(tabbedPane, "additional.cid.title", addSpacing(createCallerIdTab()));
		}

		mainPanel.add(tabbedPane, "growx");

		return mainPanel;
	}

	private JComponent createCallerIdTab() {
		MiGLayoutFormBuilder fb = new MiGLayoutFormBuilder(getBindingFactory(), "insets 10, gapy 10lp");

		// Each combo offers only the entries of one service provider and writes the chosen entry
		// into the matching callerIDNumbers slot. Slot index and provider must therefore stay in
		// step with the loader's callerId paths.
		fb.add(createVoipNumberCombo(ServiceProviderEnum.SP_TS, "callerIDNumbers[0]"), "right", "");
		fb.row();
		fb.add(createVoipNumberCombo(ServiceProviderEnum.SP_1, "callerIDNumbers[1]"), "right", "");
		fb.row();
		fb.add(createVoipNumberCombo(ServiceProviderEnum.SP_2, "callerIDNumbers[2]"), "right", "");
		fb.row();
		fb.add(createVoipNumberCombo(ServiceProviderEnum.SP_3, "callerIDNumbers[3]"), "right", "");
		fb.row();
		fb.add(createVoipNumberCombo(ServiceProviderEnum.SP_4, "callerIDNumbers[4]"), "right", "");
		fb.row();
		fb.addHelpBorder("additional.cid.title", "Help_LExtFax_CallerID");

		return fb.getForm();
	}

	private JComponent createDirectLineTab() {
		MiGLayoutFormBuilder fb = new MiGLayoutFormBuilder(getBindingFactory(), "insets 10, gapy 10lp");
		fb.add(new JLabel(getMessage("additional.dla.note")));
		fb.row();
		fb.add("dlaEnabled", "split 2");
		// createBoundComboBox belongs to SwingBindingFactory, so the form's binding factory must
		// be of that type or this cast fails.
		Binding binding = ((SwingBindingFactory) getBindingFactory()).createBoundComboBox("directLineHG", HuntGroupEnum.getActiveList());
		final JComboBox combo = (JComboBox) binding.getControl();
		combo.setRenderer(new DisplayValueProviderListRenderer());

		fb.addSingle(binding, "w 140lp");
		fb.addHelpBorder("additional.dla.title", "Help_LExtFax_DLA");

		// The listener fires only on changes, so the lines after it set the starting state from
		// the current value. The cast there unboxes, so a null dlaEnabled value would throw.
		getFormModel().getValueModel("dlaEnabled").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				combo.setEnabled(Boolean.TRUE.equals(evt.getNewValue()));
			}
		});
		boolean hgEnabled = (Boolean) getFormModel().getValueModel("dlaEnabled").getValue();
		combo.setEnabled(hgEnabled);

		return fb.getForm();
	}

	private JComponent createHGPermissionsTab() {
		MiGLayoutFormBuilder fb = new MiGLayoutFormBuilder(getBindingFactory(), "insets 10, gapy 10lp");
		fb.add(new JLabel(getMessage("additional.hgp.note")));
		fb.row();
		List<HuntGroupEnum> activeList = HuntGroupEnum.getActiveList();
		// Binds the checked items to selectedGroups and offers only the hunt groups returned by
		// HuntGroupEnum.getActiveList.
		Binding binding = ((SwingBindingFactory) getBindingFactory()).createBoundList("selectedGroups", activeList);
		JList list = (JList) binding.getControl();
		list.setVisibleRowCount(9);
		FormHelper.renderAsCheckBoxList(list, true);
		list.setOpaque(false);
		((JCheckBox) list.getCellRenderer()).setOpaque(false);
		JScrollPane scrollPane = getComponentFactory().createScrollPane(list);

		fb.add(scrollPane, "w 400lp, growy");
		fb.row();
		// Takes the second component that fb.add returns for sameLineConnect and enables it from
		// huntGroup80Allowed. This happens once, with no listener, and a null value would fail on
		// unboxing.
		JComponent sameLine = fb.add("sameLineConnect")[1];
		Boolean hg80Allowed = (Boolean) getFormModel().getValueModel("huntGroupOptions.huntGroup80Allowed").getValue();
		sameLine.setEnabled(hg80Allowed);

		fb.addHelpBorder("additional.hgp.title", "Help_LExtFax_HuntGroup");

		return fb.getForm();
	}

	private JComponent createHotlineTab() {
		MiGLayoutFormBuilder fb = new MiGLayoutFormBuilder(getBindingFactory(), "insets 10, gapy 10lp");

		fb.add(new JLabel(getMessage("additional.hla.note")), "span 3");

		fb.unrelatedGapRow();
		String rightProperty = "hotlineAccess.callTarget";
		// The assistant returns the combos for the hotlineAccess options bound to the call target
		// property. Index 0 follows the connect label and gets its own renderer; index 1 sits
		// beside it.
		JComboBox[] combos = callCascadeAssistant.createActionResourceCombos(CallActionOptions.hotlineAccess, "hotlineAccess.callTarget");

		fb.add(new JLabel(getMessage("additional.hla.connect")));
		fb.add(combos[0], "w 140lp");
		// Shows CallAction.NOTHING with the text for the "NONE" key instead of its own text.
		combos[0].setRenderer(new PropertiesListRenderer() {
			@Override
			protected String getTextValue(Object value) {
				if (CallAction.NOTHING.equals(value)) {
					return super.getTextValue("NONE");
				}
				return super.getTextValue(value);
			}
		});
		fb.add(combos[1], "w 140lp:200lp:200lp");

		fb.addHelpBorder("additional.hla.title", "Help_LExtFax_HotLine");

		return fb.getForm();
	}

	private Binding createVoipNumberCombo(ServiceProviderEnum sp, String propertyName) {
		ValueModel vm = getFormModel().getValueModel("voipNumberEntries");

		@SuppressWarnings("unchecked")
		List<VoIPNumberEntry> list = (List<VoIPNumberEntry>) vm.getValue();
		// Narrows the shared entry list to provider sp; update is called once before the combo is
		// built on the model.
		FilteredVoipEntryModel model = FilteredVoipEntryModel.createFilteredVoipEntryModel(list, sp);
		model.update(null, null);

		final JComboBox cb = new JComboBox(model);
		cb.setRenderer(new TextValueListRenderer() {
			@Override
			protected String getTextValue(Object obj) {
				if (null == obj) {
					return "";
				}
				VoIPNumberEntry vne = (VoIPNumberEntry) obj;
				// The default entry's digits are used as a message key and shown as the translated
				// text.
				if (VoIPNumberEntry.DEFAULT.equals(vne)) {
					return AdditionalSettingsForm.this.getMessage(vne.getDigits());
				}
				String digits = vne.getDigits();
				// A leading minus is dropped for display only: "-123" shows as "123" while the
				// bound entry keeps its digits. The length check lets empty digits show as "".
				if (digits.length() > 0 && digits.charAt(0) == '-') {
					return digits.substring(1);
				}

				return digits;
			}
		});
		Binding binding = getBindingFactory().bindControl(cb, propertyName);
		// Combos of inactive providers stay visible but disabled.
		cb.setEnabled(sp.isActive());
		return binding;
	}

	private final JComponent addSpacing(JComponent component) {
		JPanel panel = getComponentFactory().createPanel(new MigLayout("fill"));
		// Adds a 5-pixel empty border on each side, inside a fill layout so the tab content grows
		// with the panel.
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		panel.add(component, "grow");

		return panel;
	}
}
