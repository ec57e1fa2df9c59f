/*
 * Builds a troubleshooting panel of bordered sub-forms, each bound through a Spring Rich Client
 * form model to one property of an ExtensionsIpSettings object that ExtensionsIpSettingsLoader
 * fills from, and saves to, the data store. createFormControl puts the sub-forms into one layout,
 * and each create*Control method returns its own help-bordered form. The flags fileMode,
 * hasNonOptimizablePhones and httpIPAddress are read once while building the panel. They decide
 * whether the phone configuration link appears, whether the line appearance warning is wired, and
 * which address the link opens. Two value-change listeners show warnings when the line appearance
 * or SIP gain settings change.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.extensionsIp;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.model.Milliseconds;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.GenericWarningDialog;
import com.welvotor.phoenix.common.ui.HTMLWindowDialog;
import com.welvotor.phoenix.common.ui.JHyperlink;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.swing.ComboBoxBinding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class ExtensionsIpSettingsForm extends AbstractPhoenixForm {

	/**
	 * The three SIP gain levels the combo box offers, in increasing order, so a lower number means
	 * a quieter setting.
	 */
	private final static Integer SIP_GAIN_DEF = 0;
	private final static Integer SIP_GAIN_LOUDER = 3;
	private final static Integer SIP_GAIN_LOUDEST = 6;

	public ExtensionsIpSettingsForm(ExtensionsIpSettings voipTrunking) {
		super(FormModelHelper.createFormModel(voipTrunking, "ExtensionsIpSettingsForm"));
	}

	@Override
	protected JComponent createFormControl() {
		// The row() call splits the sub-forms into two groups, and sgx 1 gives all of them a
		// shared width, so the bordered panels line up.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("flowy, fillx, ins 0, gap 10");
		builder.add(createInternalRegControl(), "grow, sgx 1");
		builder.add(createExternalRegControl(), "grow, sgx 1");
		builder.add(createLineAppearanceControl(), "grow, sgx 1, spany 2");
		builder.row();
		builder.add(createHttpPortControl(), "grow, sgx 1");
		builder.add(createVoipPortControl(), "grow, sgx 1");
		builder.add(createSIPGainControl(), "grow, sgx 1");
		// The link needs httpIPAddress, which the loader sets only for a system connection, so the
		// link is left out in file mode.
		if (Boolean.FALSE.equals(getValue("fileMode"))) {
			builder.add(createIPPhoneControl(), "grow	, sgx 1");
		}
		return builder.getPanel();
	}

	private JComponent createInternalRegControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.getLayoutBuilder().add(FormHelper.createHTMLLabel(getMessage("ExtensionsIpSettingsForm.Label1"), 460), "spanx 2");
		builder.row();
		// Internal registration offers only the intervals from two minutes to sixty minutes. The
		// renderer is set through a cast because the generic Binding has no renderer setter.
		Binding binding = bindingFactory.createBoundComboBox("internalRegInterval", RegInterval.getInternalValues());
		((ComboBoxBinding) binding).setRenderer(new PropertiesListRenderer());
		builder.add(binding);
		builder.addHelpBorder("ExtensionsIpSettingsForm.Panel1", "Help_TRBLShoot_IPExt");
		return builder.getForm();
	}

	private JComponent createExternalRegControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.getLayoutBuilder().add(FormHelper.createHTMLLabel(getMessage("ExtensionsIpSettingsForm.Label2"), 460), "spanx 2");
		builder.row();
		// External registration offers every RegInterval value, including the 15, 30 and 60 second
		// choices.
		Binding binding = bindingFactory.createBoundComboBox("externalRegInterval", RegInterval.getExternalValues());
		((ComboBoxBinding) binding).setRenderer(new PropertiesListRenderer());
		builder.add(binding);
		builder.addHelpBorder("ExtensionsIpSettingsForm.Panel2", "Help_TRBLShoot_IPExt");
		return builder.getForm();
	}

	private JComponent createVoipPortControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.getLayoutBuilder().add(new JLabel(getMessage("ExtensionsIpSettingsForm.Label3")), "spanx 2, width 460");
		builder.row();
		// Both ports share size group 2 and a width of 50, so the two fields line up.
		builder.add("sipPort", "sgx 2, w 50");
		builder.row();
		builder.add("rtpPort", "sgx 2, w 50");
		builder.addHelpBorder("ExtensionsIpSettingsForm.Panel3", "Help_TRBLShoot_IPExt");
		return builder.getForm();
	}

	private JComponent createHttpPortControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.getLayoutBuilder().add(new JLabel(getMessage("ExtensionsIpSettingsForm.Label4")), "spanx 2, width 460");
		builder.row();
		builder.add("httpPort", null, "w 50");
		builder.addHelpBorder("ExtensionsIpSettingsForm.Panel4", "Help_TRBLShoot_IPExt");
		return builder.getForm();
	}

	private JComponent createLineAppearanceControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.getLayoutBuilder().add(new JLabel(getMessage("ExtensionsIpSettingsForm.Label5")), "spanx, width 460");
		builder.row();
		builder.add("lineApperanceOptimized");
		// The warning listener is added only when the loader found a non-optimizable phone.
		// Turning optimization on then queues the warning through the helper instead of showing it
		// inside the change event, and turning it off shows nothing.
		if (Boolean.TRUE.equals(getValue("hasNonOptimizablePhones"))) {
			getValueModel("lineApperanceOptimized").addValueChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (Boolean.TRUE.equals(evt.getNewValue())) {
						AWTEventThreadHelper.showDialogLater(new GenericWarningDialog("ExtensionsIpSettingsForm.lineApperanceOptimized.warning"));
					}
				}
			});
		}
		builder.addHelpBorder("ExtensionsIpSettingsForm.Panel5", "Help_TRBLShoot_IPExt");
		return builder.getForm();
	}

	private JComponent createSIPGainControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.getLayoutBuilder().add(new JLabel(getMessage("ExtensionsIpSettingsForm.Label6")), "spanx, width 460");
		builder.row();
		Map<String, Object> context = new HashMap<String, Object>();
		// The combo lists exactly these three values. Any other stored gain has no label mapping
		// here.
		context.put("selectableItems", new Integer[] { SIP_GAIN_DEF, SIP_GAIN_LOUDER, SIP_GAIN_LOUDEST });
		context.put("renderer", new PropertiesListRenderer() {
			@Override
			protected String getTextValue(Object value) {
				// Maps each gain constant to the word DEF, LOUDER or LOUDEST before the base
				// renderer turns it into display text. Other values are passed through unchanged.
				if (value == SIP_GAIN_DEF)
					value = "DEF";
				else if (value == SIP_GAIN_LOUDER)
					value = "LOUDER";
				else if (value == SIP_GAIN_LOUDEST)
					value = "LOUDEST";
				return super.getTextValue(value);
			}
		});
		Binding binding = bindingFactory.createBinding(JComboBox.class, "sipGain", context);
		builder.add(binding);

		// Every change to sipGain, including a change made from code, passes the old and new
		// values to showWarningIfRequired.
		getValueModel("sipGain").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Integer oldValue = (Integer) evt.getOldValue();
				Integer newValue = (Integer) evt.getNewValue();
				showWarningIfRequired(oldValue, newValue);
			}

		});

		builder.addHelpBorder("ExtensionsIpSettingsForm.Panel6", "Help_TRBLShoot_IPExt");
		return builder.getForm();
	}

	private void showWarningIfRequired(Integer oldValue, Integer newValue) {
		// Warns only when the gain drops, and nothing happens when either value is null. For
		// example, 6 to 3 shows the dialog, while 0 to 6 or 3 to 3 does not.
		if (oldValue != null && newValue != null) {
			if (oldValue > newValue) {
				new GenericWarningDialog("ExtensionsIpSettingsForm.sipGain.warning", 300).showDialog();
			}
		}
	}

	private JComponent createIPPhoneControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gapy 10");
		// The URL is built once from the address and HTTP port loaded with the model, so later
		// edits to httpPort in the form do not change the link.
		final String url = getMessage("ExtensionsIpSettingsForm.phoneConfig.url", getValue("httpIPAddress"), getValue("httpPort").toString());
		builder.add(new JHyperlink(getMessage("ExtensionsIpSettingsForm.phoneConfig.label"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new HTMLWindowDialog(url).showDialog();
			}
		}));
		builder.addHelpBorder("ExtensionsIpSettingsForm.phoneConfig.title", "Help_TRBLShoot_IPExt");
		return builder.getPanel();
	}

	/**
	 * Splits a comma-separated list, trims each piece and parses it as a long. For example, "100,
	 * 250" gives Milliseconds of 100 and 250. Empty input or a non-numeric piece makes
	 * Long.parseLong throw NumberFormatException.
	 */
	public Milliseconds[] parseMSFromCountryInfo(String str) {
		List<Milliseconds> miliArray = new ArrayList<Milliseconds>();
		for (String v : str.split(",")) {
			miliArray.add(new Milliseconds(Long.parseLong(v.trim())));
		}
		return miliArray.toArray(new Milliseconds[0]);
	}
}
