/*
 * Builds the do-not-disturb form: a heading followed by three rows of call-cascade choices. Each
 * row is a CallCascadeCombo bound to the callTarget of its entry, given the doNotDisturb option
 * table and its own row index through a context map. The first row holds only the target. Rows 1
 * and 2 also get a ring-count combo bound to ringCount of the same entry. The finished panel is
 * validated before it is returned.
 */
package com.welvotor.phoenix.common.forms.callcascade;

import com.welvotor.phoenix.common.callcascade.CallCascadeCombo;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallActionOptions;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;

public class DnDForm extends CallActionForm {

	public DnDForm(FormModel formModel, String mode) {
		super(formModel, mode, "dnd");
	}
	

	@Override
	protected CallAction[][] getCallActionOptions() {
		return CallActionOptions.doNotDisturb;
	}

	@Override
	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder(PANEL_CONSTRAINTS,
				PANEL_COL_CONSTRAINTS, PANEL_ROW_CONSTRAINTS);

		layoutBuilder.add(componentFactory.createLabel("CallCascadePanel_label_Dnd"),
				"spanx");
		layoutBuilder.row();
		
		// A fresh map per row carries that row's index, 0, 1 or 2, together with the shared option
		// table into its CallCascadeCombo binding.
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("options", getCallActionOptions());
		context.put("optionsIndex", 0);
		Binding ccBinding = getBindingFactory().createBinding(
				CallCascadeCombo.class, getPath(0, "callTarget"), context);
		layoutBuilder.add(
				createRowLabel("CallCascadePanel_label_Dnd_firstAction"),
				"bottom, span 3");
		layoutBuilder.add(ccBinding.getControl(), "bottom");
		
		// second row, second combo
		layoutBuilder.row();

		context = new HashMap<String, Object>();
		context.put("options", getCallActionOptions());
		context.put("optionsIndex", 1);
		ccBinding = getBindingFactory().createBinding(
				CallCascadeCombo.class, getPath(1, "callTarget"), context);

		// From the second row on, a ring count is chosen as well, bound to the same entry index as
		// the target combo.
		JComboBox combo = createRingCountCombo();
		getBindingFactory().bindControl(combo, getPath(1, "ringCount"));

		layoutBuilder.add(createRowLabel("CallCascadePanel_label_secondRow"),
				"bottom");
		layoutBuilder.add(combo, "bottom, wmin 35");
		layoutBuilder.add(createRowLabel("CallCascadePanel_label_rings"),
				"bottom");
		layoutBuilder.add(ccBinding.getControl(), "bottom");
		
		layoutBuilder.row();

		context = new HashMap<String, Object>();
		context.put("options", getCallActionOptions());
		context.put("optionsIndex", 2);
		ccBinding = getBindingFactory().createBinding(
				CallCascadeCombo.class, getPath(2, "callTarget"), context);

		combo = createRingCountCombo();
		getBindingFactory().bindControl(combo, getPath(2, "ringCount"));

		layoutBuilder.add(createRowLabel("CallCascadePanel_label_secondRow"),
				"bottom");
		layoutBuilder.add(combo, "bottom, wmin 35");
		layoutBuilder.add(createRowLabel("CallCascadePanel_label_rings"),
				"bottom");
		layoutBuilder.add(ccBinding.getControl(), "bottom");

		JPanel panel = layoutBuilder.getPanel();
		// Lays out the added components before the panel is handed back.
		panel.validate();

		return panel;
	}
}
