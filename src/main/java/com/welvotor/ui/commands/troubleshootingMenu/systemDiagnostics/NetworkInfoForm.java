/*
 * Shows two label rows, the address and the HTTP port, with values fixed when the form is
 * constructed; nothing is bound to the model. The form model is used only as the parent of its
 * child page model named NetworkInfoForm.
 */
package com.welvotor.ui.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.form.FormModelHelper;

/**
 * The address and HTTP port through which the system is reached.
 */
public class NetworkInfoForm extends PhoenixForm {

	private final String ipAddress;
	private final String httpPort;

	public NetworkInfoForm(HierarchicalFormModel formModel, String ipAddress, String httpPort) {
		super(FormModelHelper.createChildPageFormModel(formModel, "NetworkInfoForm"));
		this.ipAddress = ipAddress;
		this.httpPort = httpPort;
	}

	@Override
	protected JComponent createFormControl() {
		// The first column sizes to the captions and the second takes the remaining width.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, gapy 10", "[][grow]");
		builder.add(new JLabel(getMessage("NetworkInfoForm.ipAddress.label")));
		builder.add(new JLabel(ipAddress));
		builder.row();
		builder.add(new JLabel(getMessage("NetworkInfoForm.httpPort.label")));
		builder.add(new JLabel(httpPort));
		return builder.getPanel();
	}
}
