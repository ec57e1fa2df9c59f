/*
 * Edits keep-alive ping settings in a form model passed in by the caller. The constructor adjusts
 * the current ping type. createDialogContentPane binds a two-choice ping-type combo and a
 * frequency field to that model. Finishing commits the buffered edits, and cancelling reverts
 * them.
 */
package com.welvotor.ui.view.voipconfiguration;

import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

class PingSettingsDialog extends ApplicationDialog {
	private final FormModel formModel;
	
	/**
	 * The only two ping types the combo offers; the disabled state is not one of its choices.
	 */
	private static final List<String> PINGS_SUPPORTED = Arrays.asList("SIMPLE_PING_ENABLED","NORTEL_PING_ENABLED");
	
	PingSettingsDialog(FormModel formModel) {
		setTitle(getMessage("VoIPCFG_KeepAlive_DialogTitle"));
		this.formModel = formModel;
		// The stored value is replaced before the content pane is built, so the combo opens on one
		// of its two listed choices.
		if ("PING_DISABLED".equals(this.formModel.getValueModel("pingSupported").getValue())) {
			this.formModel.getValueModel("pingSupported").setValue("SIMPLE_PING_ENABLED");
		}
	}

	@Override
	protected JComponent createDialogContentPane() {
		SwingBindingFactory bindingFactory = new SwingBindingFactory(formModel);
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory);
		Binding binding = bindingFactory.createBoundComboBox("pingSupported", PINGS_SUPPORTED);
		JComboBox combo = (JComboBox) binding.getControl();
		// Shows each ping-type key through the translating renderer instead of as raw text.
		combo.setRenderer(new TranslatedListRenderer());
		formBuilder.add(binding,"","sg WID");
		formBuilder.row();
		formBuilder.add("pingFrequency", "sg WID, w 120lp:140lp:160lp");
		
		return formBuilder.getForm();
	}
	
	@Override
	protected boolean onFinish() {
		formModel.commit();
		return true;
	}

	@Override
	protected void onCancel() {
		// Discards edits made since the last commit before the default cancel handling runs.
		formModel.revert();
		super.onCancel();
	}
}
