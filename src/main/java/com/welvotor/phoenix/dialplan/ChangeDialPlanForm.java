/*
 * Lets the user pick a new dial plan mode and, when the plan gets longer, the digit prefix added
 * to each kind of number. createFormControl lays out the mode selector, a warning label and seven
 * prefix combo boxes, each fed from its own ValueModel of choices. A listener on dialPlanMode
 * calls updateFieldsForMode, which compares the digit lengths of the original and selected modes.
 * It refills every choice list and selects each list's first entry. It then shows the prefix rows
 * only for a longer plan and the warning only for a shorter one.
 */
package com.welvotor.phoenix.dialplan;

import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class ChangeDialPlanForm extends AbstractPhoenixForm {

	/**
	 * Choice lists for the prefix combo boxes; they start empty and are replaced whole by
	 * updatePossiblePrefixes.
	 */
	private ValueModel localExtPrefixListVM = new ValueHolder(new String[0]);
	private ValueModel remoteExtPrefixListVM = new ValueHolder(new String[0]);
	private ValueModel ringGroupPrefixListVM = new ValueHolder(new String[0]);
	private ValueModel generalVMPrefixListVM = new ValueHolder(new String[0]);
	private ValueModel voipLocPrefixListVM = new ValueHolder(new String[0]);
	private ValueModel voipDistroPrefixListVM = new ValueHolder(new String[0]);
	private ValueModel speedDialPrefixListVM = new ValueHolder(new String[0]);
	/**
	 * Components of the prefix rows, gathered so their visibility can be switched together.
	 */
	private List<JComponent> prefixComps = new ArrayList<JComponent>();
	private JLabel warningLabel;

	public ChangeDialPlanForm(ChangeDialPlanModel model) {
		super(FormModelHelper.createFormModel(model, "ChangeDialPlan"));
	}

	@Override
	protected JComponent createFormControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(
				bindingFactory, "gapy 10, ins 10");

		formBuilder.add(getComponentFactory().createLabel("ChangeDialPlan.info"), "spanx, growx");
		formBuilder.row();

		formBuilder.add("dialPlanMode", "sgx 1");
		formBuilder.row();

		// Placeholder arguments so the warning message can be formatted before the real range is
		// known.
		Object[] args = new Object[] { "", "" };
		warningLabel = getComponentFactory().createLabel("ChangeDialPlan.warning", args);
		// hidemode 3 makes the hidden label take no space in the layout.
		formBuilder.add(warningLabel, "spanx, hidemode 3");
		formBuilder.row();
		
		// Cleared so that building the control again does not keep components from an earlier
		// build.
		prefixComps.clear();
		
		Binding binding = bindingFactory.createBoundComboBox(
				"localExtPrefix", localExtPrefixListVM);
		// The components returned for the row are kept so the whole row can be hidden.
		JComponent[] comps = formBuilder.add(binding, "sgx 1");
		prefixComps.addAll(Arrays.asList(comps));
		formBuilder.row();

		binding = bindingFactory.createBoundComboBox("remoteExtPrefix",
				remoteExtPrefixListVM);
		comps = formBuilder.add(binding, "sgx 1");
		prefixComps.addAll(Arrays.asList(comps));
		formBuilder.row();

		binding = bindingFactory.createBoundComboBox("ringGroupPrefix",
				ringGroupPrefixListVM);
		comps = formBuilder.add(binding, "sgx 1");
		prefixComps.addAll(Arrays.asList(comps));
		formBuilder.row();

		binding = bindingFactory.createBoundComboBox("generalVMPrefix",
				generalVMPrefixListVM);
		comps = formBuilder.add(binding, "sgx 1");
		prefixComps.addAll(Arrays.asList(comps));
		formBuilder.row();

		binding = bindingFactory.createBoundComboBox("voipLocPrefix",
				voipLocPrefixListVM);
		comps = formBuilder.add(binding, "sgx 1");
		prefixComps.addAll(Arrays.asList(comps));
		formBuilder.row();

		binding = bindingFactory.createBoundComboBox("voipDistroPrefix",
				voipDistroPrefixListVM);
		comps = formBuilder.add(binding, "sgx 1");
		prefixComps.addAll(Arrays.asList(comps));
		formBuilder.row();

		binding = bindingFactory.createBoundComboBox("speedDialPrefix",
				speedDialPrefixListVM);
		comps = formBuilder.add(binding, "sgx 1");
		prefixComps.addAll(Arrays.asList(comps));

		// Handles later mode changes; the direct call below sets the initial prefixes and
		// visibility.
		getFormModel().getValueModel("dialPlanMode").addValueChangeListener(
				new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						updateFieldsForMode();
					}

				});

		updateFieldsForMode();

		return formBuilder.getForm();
	}

	/**
	 * Both dialPlanMode and originalMode must be set in the model, since their dial plan lengths
	 * are read without a null check.
	 */
	private void updateFieldsForMode() {
		DialPlanMode selectedMode = (DialPlanMode) getValue("dialPlanMode");
		DialPlanMode originalMode = (DialPlanMode) getValue("originalMode");

		int originalLength = originalMode.getDialPlanLength();
		int targetLength = selectedMode.getDialPlanLength();

		// Set up the potential prefixes based on the originalmode and target
		// mode
		updatePossiblePrefixes("localExtPrefix", localExtPrefixListVM,
				DisplayNameType.LEXT, originalLength, targetLength);
		updatePossiblePrefixes("remoteExtPrefix", remoteExtPrefixListVM,
				DisplayNameType.REXT, originalLength, targetLength);
		updatePossiblePrefixes("ringGroupPrefix", ringGroupPrefixListVM,
				DisplayNameType.RG, originalLength, targetLength);
		updatePossiblePrefixes("generalVMPrefix", generalVMPrefixListVM,
				DisplayNameType.GVM, originalLength, targetLength);
		updatePossiblePrefixes("voipLocPrefix", voipLocPrefixListVM,
				DisplayNameType.VOIP, originalLength, targetLength);
		updatePossiblePrefixes("voipDistroPrefix", voipDistroPrefixListVM,
				DisplayNameType.VM_LIST, originalLength, targetLength);
		updatePossiblePrefixes("speedDialPrefix", speedDialPrefixListVM,
				DisplayNameType.SPEED_DIAL, originalLength, targetLength);

		// Prefix labels and combo boxes are only shown when the plan grows
		for (JComponent comp : prefixComps) {
			comp.setVisible(targetLength > originalLength);
		}
		
		// Only a shorter plan shows the warning. Its arguments depend on the selected mode:
		// FOUR_DIGIT_MODE uses "0" and "9", FIVE_DIGIT_MODE uses "00" and "99", and any other mode
		// uses empty strings.
		if (targetLength < originalLength){
			DialPlanMode mode = (DialPlanMode) getValue("dialPlanMode");

			Object[] args;

			if (mode == DialPlanMode.FOUR_DIGIT_MODE)
				args = new Object[] { "0", "9" };
			else if (mode == DialPlanMode.FIVE_DIGIT_MODE)
				args = new Object[] { "00", "99" };
			else
				args = new Object[] { "", "" };
			
			warningLabel.setText(getMessage("ChangeDialPlan.warning", args));
			warningLabel.setVisible(true);
		}
		else{
			warningLabel.setVisible(false);
		}

	}

	/**
	 * The choices depend on how many digits are added. One more digit offers "1" to "3", or "1" to
	 * "4" for GVM and VM_LIST. Two more digits offer "10" to "39", or "10" to "49" for those
	 * types. Any other difference, including zero or a shrink, offers nothing. The property is
	 * then set to the first choice, or to null when there is none.
	 */
	public void updatePossiblePrefixes(String property, ValueModel prefixList,
			DisplayNameType type, int sourceLength, int targetLength) {

		boolean hasExtendedRange = (type == DisplayNameType.GVM || type == DisplayNameType.VM_LIST);
		int diff = targetLength - sourceLength;

		String[] prefixes = new String[0];

		if (diff == 1) {
			if (hasExtendedRange == true) {
				prefixes = new String[] { "1", "2", "3", "4" };
			} else {
				prefixes = new String[] { "1", "2", "3" };
			}
		} else if (diff == 2) {
			int start = 10;
			int end = 40;

			if (hasExtendedRange == true) {
				end = 50;
			}

			// The end is exclusive, e.g. start 10 and end 40 give 30 entries, "10" to "39".
			prefixes = new String[end - start];
			for (int i = start; i < end; i++) {
				prefixes[i - start] = String.valueOf(i);
			}
		}

		// The list is replaced before the selection so that the selected value is among the
		// offered choices.
		prefixList.setValue(prefixes);
		String selectValue = null;
		if (prefixes.length > 0)
			selectValue = prefixes[0];

		getValueModel(property).setValue(selectValue);
	}
}
