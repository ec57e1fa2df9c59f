/*
 * Builds the dial plan change form: a mode selector, a warning label and seven prefix combo boxes,
 * one per number type. The mode present at construction is kept as the original. Whenever the
 * selected mode changes, updateFieldsForMode compares the original and target dial plan lengths,
 * refills each combo box's choice list through updatePossiblePrefixes, and selects that list's
 * first entry. Prefix boxes are visible only when the plan grows, and the warning only when it
 * shrinks. The listener and the first update are installed in createFormControl after the label
 * and components exist, because the update touches both.
 */
package com.welvotor.ui.view.administration;

import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class ChangeDialPlanForm extends PhoenixForm {
    private final DialPlanMode originalMode;
    /**
     * Each list value model supplies the choices for one prefix combo box; they start empty and
     * are replaced on every mode update.
     */
    private ValueModel localExtPrefixListVM = new ValueHolder(new Integer[0]);
    private ValueModel remoteExtPrefixListVM = new ValueHolder(new Integer[0]);
    private ValueModel ringGroupPrefixListVM = new ValueHolder(new Integer[0]);
    private ValueModel generalVMPrefixListVM = new ValueHolder(new Integer[0]);
    private ValueModel voipLocPrefixListVM =  new ValueHolder(new Integer[0]);
    private ValueModel voipDistroPrefixListVM =  new ValueHolder(new Integer[0]);
    private ValueModel speedDialPrefixListVM =  new ValueHolder(new Integer[0]);
    
    /**
     * Collects every component produced for the prefix rows, so their visibility can be switched
     * together.
     */
    private List<JComponent> prefixComps = new ArrayList<JComponent>();

    private JLabel warningLabel;

    public ChangeDialPlanForm(FormModel formModel) {
        super(formModel);
        // Captured once here, so later mode changes are always compared against the mode the form
        // opened with.
        this.originalMode = (DialPlanMode) getValue("dialPlanMode");
    }

    @Override
    protected JComponent createFormControl() {
        SwingBindingFactory bf = (SwingBindingFactory) getBindingFactory();
        MiGLayoutFormBuilder fb = new MiGLayoutFormBuilder(bf, "gapy 10, ins 10");

        fb.add(getComponentFactory().createLabel("ChangeDialPlan.info"), "spanx, growx");
        fb.row();
        fb.add("dialPlanMode", "sgx 1");
        fb.row();

        // Placeholder arguments give the label initial text; the real values are filled in by
        // updateFieldsForMode.
        Object[] args = new Object[] { "", "" };
        warningLabel = getComponentFactory().createLabel("ChangeDialPlan.warning", args);
        fb.add(warningLabel, "spanx, hidemode 3");
        fb.row();

        // Clearing keeps a repeated build from retaining components of an earlier one.
        prefixComps.clear();

        Binding b;
        JComponent[] comps;
        b = bf.createBoundComboBox("localExtPrefix", localExtPrefixListVM);
        comps = fb.add(b, "sgx 1");
        prefixComps.addAll(Arrays.asList(comps));
        fb.row();

        b = bf.createBoundComboBox("remoteExtPrefix", remoteExtPrefixListVM);
        comps = fb.add(b, "sgx 1");
        prefixComps.addAll(Arrays.asList(comps));
        fb.row();

        b = bf.createBoundComboBox("ringGroupPrefix", ringGroupPrefixListVM);
        comps = fb.add(b, "sgx 1");
        prefixComps.addAll(Arrays.asList(comps));
        fb.row();

        b = bf.createBoundComboBox("generalVMPrefix", generalVMPrefixListVM);
        comps = fb.add(b, "sgx 1");
        prefixComps.addAll(Arrays.asList(comps));
        fb.row();

        b = bf.createBoundComboBox("voipLocPrefix", voipLocPrefixListVM);
        comps = fb.add(b, "sgx 1");
        prefixComps.addAll(Arrays.asList(comps));
        fb.row();

        b = bf.createBoundComboBox("voipDistroPrefix", voipDistroPrefixListVM);
        comps = fb.add(b, "sgx 1");
        prefixComps.addAll(Arrays.asList(comps));
        fb.row();
        
        b = bf.createBoundComboBox("speedDialPrefix", speedDialPrefixListVM);
        comps = fb.add(b, "sgx 1");
        prefixComps.addAll(Arrays.asList(comps));


        // The listener is added only after all prefix components and the warning label exist,
        // because updateFieldsForMode uses them.
        getFormModel().getValueModel("dialPlanMode").addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateFieldsForMode();
            }
        });

        // This first call sets the initial lists, selections and visibility for the starting mode,
        // before any change event occurs.
        updateFieldsForMode();

        return fb.getForm();
    }

    private void updateFieldsForMode() {
        DialPlanMode selectedMode = (DialPlanMode) getValue("dialPlanMode");

        int originalLength = originalMode.getDialPlanLength();
        int targetLength = selectedMode.getDialPlanLength();

        updatePossiblePrefixes("localExtPrefix",   localExtPrefixListVM,   DialPlanNumberType.LEXT, originalLength, targetLength);
        updatePossiblePrefixes("remoteExtPrefix",  remoteExtPrefixListVM,  DialPlanNumberType.REXT, originalLength, targetLength);
        updatePossiblePrefixes("ringGroupPrefix",  ringGroupPrefixListVM,  DialPlanNumberType.RG, originalLength, targetLength);
        updatePossiblePrefixes("generalVMPrefix",  generalVMPrefixListVM,  DialPlanNumberType.GVM, originalLength, targetLength);
        updatePossiblePrefixes("voipLocPrefix",    voipLocPrefixListVM,    DialPlanNumberType.VOIP, originalLength, targetLength);
        updatePossiblePrefixes("voipDistroPrefix", voipDistroPrefixListVM, DialPlanNumberType.VM_LIST, originalLength, targetLength);
        updatePossiblePrefixes("speedDialPrefix",  speedDialPrefixListVM,  DialPlanNumberType.SPEED_DIAL, originalLength, targetLength);

        // Prefix selectors are only relevant when the dial plan gets longer.
        for (JComponent comp : prefixComps) {
            // Equal or shorter target lengths hide every prefix row.
            comp.setVisible(targetLength > originalLength);
        }

        // Only a shrinking plan shows the warning. Its two message arguments depend on the
        // selected mode, and other modes get empty strings.
        if (targetLength < originalLength) {
            DialPlanMode mode = (DialPlanMode) getValue("dialPlanMode");

            Object[] args;
            if (mode == DialPlanMode.FOUR_DIGIT_MODE) {
                args = new Object[] { "0", "9" };
            } else if (mode == DialPlanMode.FIVE_DIGIT_MODE) {
                args = new Object[] { "00", "99" };
            } else {
                args = new Object[] { "", "" };
            }
            warningLabel.setText(getMessage("ChangeDialPlan.warning", args));

            warningLabel.setVisible(true);
        } else {
            warningLabel.setVisible(false);
        }
    }

    /**
     * Fills the choices for one prefix property from the length difference and selects the first
     * choice, or null when there is none. Only differences of 1 and 2 produce choices; zero,
     * negative or larger differences leave the list empty. LEXT, GVM and VM_LIST count as extended
     * types.
     */
    public void updatePossiblePrefixes(String property, ValueModel prefixList, DialPlanNumberType type, int sourceLength, int targetLength) {
        boolean hasExtendedRange = (type == DialPlanNumberType.GVM || type == DialPlanNumberType.VM_LIST || type == DialPlanNumberType.LEXT);
        int diff = targetLength - sourceLength;

        // One added digit allows single-digit prefixes, two added digits allow two-digit prefixes.
        Integer[] prefixes = new Integer[0];
        if (diff == 1) {
            if (hasExtendedRange) {
                if(type == DialPlanNumberType.LEXT) {
                    // With one added digit, LEXT gets 1 to 8, other extended types get 1 to 4, and
                    // the rest get 1 to 3.
                    prefixes = new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8 };
                } else {
                    prefixes = new Integer[] { 1, 2, 3, 4 };
                }
            } else {
                prefixes = new Integer[] { 1, 2, 3 };
            }
        } else if (diff == 2) {
            int start = 10;
            int end;
            if(type == DialPlanNumberType.LEXT) {
                // Within this branch the type is LEXT, which is always extended, so end is 90 and
                // the list is 10 to 89 (80 values).
                end = (hasExtendedRange) ? 90 : 40;
            } else {
                // The end bound is exclusive. For example, GVM gives 10 to 49 (40 values), and RG
                // gives 10 to 39 (30 values).
                end = (hasExtendedRange) ? 50 : 40;
            }
            prefixes = new Integer[end - start];
            for (int i = start; i < end; i++) {
                prefixes[i - start] = i;
            }
        }

        prefixList.setValue(prefixes);

        Integer selectValue = null;
        if (prefixes.length > 0) {
            selectValue = prefixes[0];
        }
        // Resetting the selection on every update means a mode change discards any prefix the user
        // picked before.
        getValueModel(property).setValue(selectValue);
    }
}
