package com.welvotor.phoenix.commands.toolsMenu.syslogOutput;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class SyslogOutputForm extends AbstractForm {

	public SyslogOutputForm(SyslogOutput syslogOutput) {
		// The form model wraps the given object directly, so committed edits land on the same
		// SyslogOutput the dialog holds.
		super(FormModelHelper.createFormModel(syslogOutput, "SyslogOutputForm"));
	}

	@Override
	protected JComponent createFormControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.add(new JLabel(getMessage("SyslogOutputForm.info")), "spanx");
		builder.row();
		// The "server" and "level" property names must match the SyslogOutput properties and the
		// loader's access names.
		builder.add("server");
		builder.row();
		// The combo offers every LevelEnum constant, and the renderer shows each through a
		// properties lookup rather than the raw constant name.
		Binding binding = bindingFactory.createBoundComboBox("level", LevelEnum.values());
		((JComboBox) binding.getControl()).setRenderer(new PropertiesListRenderer());
		builder.add(binding);
		builder.addHelpBorder("SyslogOutputForm.title", "Help_Tools_SysLogOut");
		return builder.getForm();
	}

}
