/*
 * Shows a dialog for extra VoIP settings. The dialog's form edits the form object of the form
 * model passed in. AdditionalSettingsForm stacks four bordered sections on one form model: public
 * IP substitution, preferred ID, NAT ping options and the codec form. Ping state lives only in the
 * pingSupported property. A synthetic boolean PING_ENABLED property, backed by
 * PingEnabledValueModel, mirrors it. The section's check border turns pinging on and off, while
 * the combo box only chooses the ping kind.
 */
package com.welvotor.ui.view.voipconfiguration;

import com.welvotor.model.VoIPPingType;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

@SuppressWarnings("rawtypes")
public class AdditionalSettingsCommand extends PhoenixCommand {

	private final HierarchicalFormModel formModel;

	public AdditionalSettingsCommand(HierarchicalFormModel formModel) {
		super();
		this.formModel = formModel;
	}

	@Override
	protected void doExecuteCommand() {
		// The dialog is scheduled through AWTEventThreadHelper rather than shown directly. Its
		// form model is built around the outer model's form object, so the dialog edits that same
		// object.
		AWTEventThreadHelper.showDialogLater(new NoLoadingDialog(
				"VoIPConfiguration.additionalSettings.title") {

			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(AdditionalSettingsCommand.this.formModel
						.getFormObject());
			}

			@Override
			protected Form createForm() {
				return new AdditionalSettingsForm(getFormModel());
			}

		});
	}

	private static class AdditionalSettingsForm extends PhoenixForm {
		public AdditionalSettingsForm(FormModel formModel) {
			super(formModel);
			// PING_ENABLED must be registered before the control is built, because the checked
			// border and the disable rules look that property up by name.
			FormHelper.addValueModelToFormModel(getFormModel(),
					PING_ENABLED_PROP, new PingEnabledValueModel(
							getFormModel()), Boolean.class);
		}

		@Override
		protected JComponent createFormControl() {
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
					bindingFactory);

			JComponent publicIPAddressComp = createPublicIPAddressControl();
			builder.add(publicIPAddressComp, "grow");
			builder.row();

			JComponent preferredIDComp = createPreferredIDControl();
			builder.add(preferredIDComp, "grow");
			builder.row();

			JComponent enableNATComp = createEnableNATControl();
			builder.add(enableNATComp, "grow");
			builder.row();

			// The codec form is built on this form's model, so it reads and writes the same codecs
			// and vadEnabled values. It also adds its own PREFERRED_CODEC property to that model.
			EditCodecsForm codecForm = new EditCodecsForm(getFormModel());
			builder.add(codecForm.getControl(), "grow");
			builder.row();

			return builder.getForm();
		}

		private JComponent createPublicIPAddressControl() {

			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
					getBindingFactory(), "ins dialog");
			builder.add(getComponentFactory().createLabel(
					"disableWanIpAddrSubstitution.info"), "span");
			builder.row();

			builder.add("disableWanIpAddrSubstitution");
			builder.row();
			builder.addHelpBorder("disableWanIpAddrSubstitution.title",
					"Help_PublicIP_Address");

			return builder.getForm();
		}

		private JComponent createPreferredIDControl() {
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
					getBindingFactory(), "ins dialog");
			builder.add(
					getComponentFactory().createLabel("PAssertedEnabled.info"),
					"span");
			builder.row();

			builder.add("PAssertedEnabled");
			builder.row();
			builder.addHelpBorder("PAssertedEnabled.title", "Help_Preferred_ID");

			return builder.getForm();

		}

		private JComponent createEnableNATControl() {
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
					getBindingFactory(), "ins dialog");
			JComponent comp = EditPingSettingsControl();
			builder.add(comp);
			// The border's check box is bound to PING_ENABLED. Ticking it goes through
			// PingEnabledValueModel.setValue to pick a ping type, and unticking it sets
			// PING_DISABLED.
			builder.addCheckedBorder(PING_ENABLED_PROP, "Help_Enable_NAT");

			return builder.getForm();
		}

		private JComponent EditPingSettingsControl() {
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(
					bindingFactory);

			Map<String, Object> context = new HashMap<String, Object>();
			// PING_DISABLED is left out of the choices because the off state is expressed by the
			// PING_ENABLED check box instead.
			context.put("selectableItems",
					new Object[] {
							VoIPPingType.SIMPLE_PING_ENABLED,
							VoIPPingType.NORTEL_PING_ENABLED });
			context.put("renderer",
					new TranslatedListRenderer());

			Binding binding = bindingFactory.createBinding(JComboBox.class,
					"pingSupported", context);

			formBuilder.add(binding, "", "sgx 1");
			formBuilder.row();

			formBuilder.add("pingFrequency", "sgx 1");

			// Both controls are disabled while PING_ENABLED is false, so a ping kind or frequency
			// can only be edited while pinging is on.
			addDisableRule("pingSupported", PING_ENABLED_PROP, Boolean.FALSE);
			addDisableRule("pingFrequency", PING_ENABLED_PROP, Boolean.FALSE);

			return formBuilder.getForm();
		}

		/**
		 * Two-way bridge between the boolean PING_ENABLED value and the pingSupported ping type.
		 */
		private class PingEnabledValueModel extends ValueHolder implements
				PropertyChangeListener {
			private final ValueModel pingSupportedVM;

			public PingEnabledValueModel(FormModel formModel) {
				pingSupportedVM = formModel.getValueModel("pingSupported");

				pingSupportedVM.addValueChangeListener(this);
				// Called once with a null event to seed the value from the current pingSupported;
				// propertyChange never reads its argument.
				propertyChange(null);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void setValue(Object value) {
				// Example: turning the box on while pingSupported is PING_DISABLED selects
				// SIMPLE_PING_ENABLED, and turning it on while NORTEL_PING_ENABLED keeps NORTEL.
				// Any value other than Boolean.TRUE, null included, forces PING_DISABLED. Ping
				// types are compared by identity.
				if (Boolean.TRUE.equals(value)) {
					if (pingSupportedVM.getValue() == VoIPPingType.PING_DISABLED)
						pingSupportedVM
								.setValue(VoIPPingType.SIMPLE_PING_ENABLED);
				} else {
					pingSupportedVM.setValue(VoIPPingType.PING_DISABLED);
				}

				// The holder is updated after pingSupported, so listeners of PING_ENABLED already
				// see a matching ping type.
				super.setValue(value);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Any ping type other than PING_DISABLED counts as enabled.
				setValue(pingSupportedVM.getValue() != VoIPPingType.PING_DISABLED);
			}
		}
	}

	/**
	 * Name of the synthetic property, shared by its registration, the checked border and both
	 * disable rules.
	 */
	private static final String PING_ENABLED_PROP = "PING_ENABLED";
}
