/*
 * Builds the three-row editor for the no-answer step of a call cascade. Each row pairs a
 * ring-count combo with a call-target combo, and both are bound to the same index of the noAnswer
 * call actions. Rows 0, 1 and 2 repeat one pattern. A context map gives the CallCascadeCombo
 * binding the option table, its optionsIndex and the context path. The ring combo is bound to that
 * index's ringCount. Then a label, the combo, a "rings" label and the target control are laid out
 * in that order before a new row starts.
 */
package com.welvotor.phoenix.common.forms.callcascade;

import com.welvotor.phoenix.common.callcascade.CallCascadeCombo;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallActionOptions;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.Binding;

public class NoAnswerForm extends CallActionForm {

	/**
	 * Passed unchanged into each row's combo context under "contextPath".
	 */
	private final String contextPath;


	public NoAnswerForm(FormModel formModel, String mode, String contextPath) {
		super(formModel, mode, "noAnswer");
		
		this.contextPath = contextPath;
	}
	
	/**
	 * Each row's combo receives this whole table together with an optionsIndex of 0, 1 or 2.
	 */
	protected CallAction[][] getCallActionOptions() {
		return CallActionOptions.noAnswer;
	}

	protected JComponent createFormControl() {
		MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder(
				PANEL_CONSTRAINTS, PANEL_COL_CONSTRAINTS, PANEL_ROW_CONSTRAINTS);

		Binding b;
		Map<String, Object> context;
		JComboBox cb;


			context = new HashMap<String, Object>();
			context.put("options", getCallActionOptions());
			context.put("optionsIndex", 0);
			context.put("contextPath", contextPath);
			// Only the first row's context carries this renderer; the second and third contexts
			// omit the key.
			context.put("actionRenderer", actionComboRenderer);
	
			// Builds the callTarget path for index 0; the control of the returned binding is added
			// to the layout further down.
			b = getBindingFactory().createBinding(CallCascadeCombo.class,  getPath(0, "callTarget"), context);

			cb = createRingCountCombo();
	
			getBindingFactory().bindControl(cb, getPath(0, "ringCount"));

			layoutBuilder.add(createRowLabel("CallCascadePanel_label_NoAnswer_firstAction"), "bottom");
			// "wmin 35" gives the ring-count combo a minimum width of 35 layout units.
			layoutBuilder.add(cb, "bottom, wmin 35");
			layoutBuilder.add(createRowLabel("CallCascadePanel_label_rings"), "bottom");
			layoutBuilder.add(b.getControl(), "bottom");
	
			layoutBuilder.row();
			
			context = new HashMap<String, Object>();
			context.put("options", getCallActionOptions());
			context.put("optionsIndex", 1);
			context.put("contextPath", contextPath);

			b = getBindingFactory().createBinding(CallCascadeCombo.class,  getPath(1, "callTarget"), context);

			cb = createRingCountCombo();
	
			getBindingFactory().bindControl(cb, getPath(1, "ringCount"));

			layoutBuilder.add(createRowLabel("CallCascadePanel_label_secondRow"), "bottom");
			layoutBuilder.add(cb, "bottom, wmin 35");
			layoutBuilder.add(createRowLabel("CallCascadePanel_label_rings"), "bottom");
			layoutBuilder.add(b.getControl(), "bottom");

			layoutBuilder.row();
			
			context = new HashMap<String, Object>();
			context.put("options", getCallActionOptions());
			context.put("optionsIndex", 2);
			context.put("contextPath", contextPath);

			b = getBindingFactory().createBinding(CallCascadeCombo.class,  getPath(2, "callTarget"), context);

			cb = createRingCountCombo();
	
			getBindingFactory().bindControl(cb, getPath(2, "ringCount"));

			layoutBuilder.add(createRowLabel("CallCascadePanel_label_secondRow"), "bottom");
			layoutBuilder.add(cb, "bottom, wmin 35");
			layoutBuilder.add(createRowLabel("CallCascadePanel_label_rings"), "bottom");
			layoutBuilder.add(b.getControl(), "bottom");

		return layoutBuilder.getPanel();
	}
	/**
	 * One renderer is shared by every form instance. For CallAction.NOTHING it passes the string
	 * "KEEP_RINGING" to PropertiesListRenderer in place of the enum value, and it passes every
	 * other value through unchanged.
	 */
	private static final ListCellRenderer actionComboRenderer = new PropertiesListRenderer() {
		@Override
		protected String getTextValue(Object value) {
			if (value == CallAction.NOTHING)
				value = "KEEP_RINGING";
			return super.getTextValue(value);
		}
	};
}
