/*
 * Builds a radio-button list of modes bound to the "currentMode" property, with its items drawn
 * from the "info" value. The filter keeps only modes that are both targetActive and currentActive.
 * The help border topic depends on whether the About view is the active page component.
 */
package com.welvotor.ui.commands.changeMode;

import com.welvotor.ui.component.renderer.TranslatedRadioButtonListRender;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.view.about.AboutView;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.rules.constraint.And;

public class ChangeModeForm extends AbstractForm {
	public ChangeModeForm(FormModel formModel) {
		super(formModel);
	}

	@Override
	protected JComponent createFormControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, fill");
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("selectableItems", getValueModel("info"));
		context.put("renderer", new TranslatedRadioButtonListRender());
		// Both properties must be true, so a mode that is only targetActive or only currentActive
		// is hidden.
		context.put("filter", new And(new PropertyEqualsConstraint("targetActive", true), new PropertyEqualsConstraint("currentActive", true)));
		context.put("DISABLE_MOUSE_MOTION_KEY", true);
		Binding binding = bindingFactory.createBinding(JList.class, "currentMode", context);
		builder.add(binding.getControl(), "wmin 250, grow");
		// Opened from the About view, the form shows the About help topic; from anywhere else it
		// shows the scheduling one.
		if (getActiveWindow().getPage().getActiveComponent() instanceof AboutView) {
			builder.addHelpBorder("CHANGE_MODE", "Help_About_CurrentMode");
		} else {
			builder.addHelpBorder("CHANGE_MODE", "Help_Sched_CurrMode");
		}
		return builder.getPanel();
	}	

}
