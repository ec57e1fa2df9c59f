/*
 * Builds the editor for one routing schema: a label field, then a tabbed pane holding one
 * call-routing tab per mode, plus a text-only holiday tab when the bound holidayModeEnabled value
 * is true. Both mode tabs come from one CallRoutingPanel bound to this form's model with the
 * CALLER_ID owner, so their edits land in the same schema being edited.
 */
package com.welvotor.phoenix.calleridrouting;

import com.welvotor.phoenix.common.forms.callcascade.CallRoutingPanel;
import com.welvotor.phoenix.common.model.CallHandlingOptions;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;
import com.welvotor.phoenix.scheduling.ModeEnum;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;

public class RoutingSchemaDetailForm extends AbstractPhoenixDetailForm {
	
	public RoutingSchemaDetailForm(HierarchicalFormModel parentFormModel, String formId,
			ValueModel childFormObjectHolder, ObservableList masterList) {
		super(parentFormModel, formId, childFormObjectHolder, masterList);
	}

	@Override
	protected JComponent createFormControl() {
		// Two rows with the second set to grow, so the tab pane added on the second row takes all
		// remaining height.
		MiGLayoutFormBuilder formBuilder = 
			new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10, fill", "", "[][grow]");
		
		formBuilder.add(new JLabel(getMessage("callerid.group.label")));
		formBuilder.addSingle("label", "pushx");
		
		formBuilder.row();
		JTabbedPane modeTabs = getComponentFactory().createTabbedPane();
		
		// One panel instance serves both mode tabs; each getPanel call returns the component for
		// the mode passed in.
		CallRoutingPanel callRoutingPanel =
			new CallRoutingPanel(getBindingFactory(), getComponentFactory(), getApplicationContext(), 
				getFormModel(), CallRoutingPanel.Owner.CALLER_ID);
		
		JComponent modeComponent = callRoutingPanel.getPanel(CallHandlingOptions.Mode.MODENAME1, null);
		getComponentFactory().addConfiguredTab(modeTabs, ModeEnum.MODENAME1.getDisplayValue(), modeComponent);
		
		modeComponent = callRoutingPanel.getPanel(CallHandlingOptions.Mode.MODENAME2, null);
		getComponentFactory().addConfiguredTab(modeTabs, ModeEnum.MODENAME2.getDisplayValue(), modeComponent);
		formBuilder.add(modeTabs, "spanx, grow");

		// Holiday Mode tab
		boolean holidayModeEnabled = (Boolean)getFormModel().getValueModel("holidayModeEnabled").getValue();
		// The flag is read once while the control is built, so a later change to
		// holidayModeEnabled neither adds nor removes the tab; a null value fails in the unboxing
		// cast above.
		if (holidayModeEnabled) {
			JPanel panel = getComponentFactory().createPanel(new MigLayout("ins 10"));
			JLabel label = getComponentFactory().createLabel("");
			// The holiday tab carries only this message, filled with the display name of the first
			// mode, and no routing controls.
			label.setText(getMessage("callroutingpanel.holidaymode.label2",
					new Object[] { ModeEnum.MODENAME1.getDisplayValue() }));
			panel.add(label, "top");
			getComponentFactory().addConfiguredTab(modeTabs, ModeEnum.MODENAME3.getDisplayValue(), panel);
		}
		
		// The border title is bound to the schema's index property, so it follows whichever schema
		// is selected.
		formBuilder.addBoundBorder("callerid.group.border", "index");
		return formBuilder.getForm();
	}

}
