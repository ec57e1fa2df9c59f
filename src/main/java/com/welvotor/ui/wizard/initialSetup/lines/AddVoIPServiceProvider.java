/*
 * Lets the user set up a VoIP service provider, either one already placed in the wizard context
 * under "EDIT_SP_KEY" or the next one ModelHelper finds in the configuration db. createFormModel
 * wraps that provider in a form model and adds two extra value models: the list of preset provider
 * defaults, with a trailing null entry, and the preset whose name matches the provider's current
 * name. postCreateForm then sets the provider active and listens to the preset selection. A preset
 * fills the provider from its values, while the null entry clears five fields. The inner form
 * shows a combo of presets above those five fields, each with a hide rule tied to whether the
 * selection differs from the null entry.
 */
package com.welvotor.ui.wizard.initialSetup.lines;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.PropertyNotEqualsConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;
import com.welvotor.util.serviceProviders.ServiceProviderInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class AddVoIPServiceProvider extends PhoenixWizardPage {

	public final ConfigurationDb db;

	/**
	 * Key under which createFormModel publishes the provider object that this page's form edits.
	 */
	public static final String SERVICE_PROVIDER_KEY = "SERVICE_PROVIDER_KEY";

	public AddVoIPServiceProvider(ConfigurationDb db) {
		super("AddVoIPServiceProviderPage");
		this.db = db;
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		VoIPServiceProvider sp = (VoIPServiceProvider) getWizardContextValue("EDIT_SP_KEY");
		if (sp == null) {
			sp = ModelHelper.findNextAvailableVoIPServiceProvider(db);
		}
		// Stored before the form model is built, so wizard code reading this key gets the same
		// object the form binds to.
		setWizardContextValue(SERVICE_PROVIDER_KEY, sp);
		ValidatingFormModel formModel = FormModelHelper.createFormModel(sp, getId());

		// Stays null when no preset name equals the provider's name (for example, a provider with
		// a custom name), so the combo starts on the null entry.
		Object selectedDefaults = null;
		String name = sp.getProviderName();
		List<ServiceProviderInfo> allDefaults = ServiceProviderInfo.getServiceProviderDefaults();
		// An explicit Iterator is used because entries are removed while walking, which
		// iter.remove() permits and a for-each removal would not.
		for (Iterator<ServiceProviderInfo> iter = allDefaults.iterator(); iter.hasNext();) {
			ServiceProviderInfo info = iter.next();
			// Cbeyond is not offered as a default
			if ("Cbeyond".equalsIgnoreCase(info.getName()))
				iter.remove();
			else if (info.getName().equals(name)) {
				selectedDefaults = info;
			}
		}
		// The appended null is the manual option; DefaultsRenderer shows it with the
		// "spdefaults.manual" text, and the hide rules compare against it.
		allDefaults.add(null);
		FormHelper.addValueModelToFormModel(formModel, "selectedDefault", selectedDefaults);
		FormHelper.addValueModelToFormModel(formModel, "allDefaults", allDefaults);
		return formModel;
	}

	@Override
	protected Form createForm() {
		return new VoIPServiceProviderForm(getFormModel());
	}

	@Override
	protected void postCreateForm() {
		FormModel formModel = getForm().getFormModel();
		// Done after the form exists, so the change goes through the form's value model rather
		// than the raw object.
		formModel.getValueModel("active").setValue(true);
		formModel.getValueModel("selectedDefault").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Object defaults = evt.getNewValue();
				// A preset was picked: its values are copied onto the provider being edited.
				if (defaults != null) {
					VoIPServiceProvider sp = (VoIPServiceProvider) getFormModel().getFormObject();
					sp.applyValues((ServiceProviderInfo) defaults);
				} else {
					// The null entry was picked: the five fields are blanked for typing, so proxy
					// fails its NotEmptyConstraint until filled.
					getForm().getFormModel().getValueModel("providerName").setValue("");
					getForm().getFormModel().getValueModel("registrar").setValue("");
					getForm().getFormModel().getValueModel("proxy").setValue("");
					getForm().getFormModel().getValueModel("realm").setValue("");
					getForm().getFormModel().getValueModel("outBoundProxy").setValue("");
				}
			}
		});

	}

	/**
	 * Always null, matching the null entry appended to allDefaults; each hide rule below compares
	 * selectedDefault against it.
	 */
	private final Object manual = null;

	private class VoIPServiceProviderForm extends PhoenixForm {

		public VoIPServiceProviderForm(FormModel formModel) {
			super(formModel);
			addValidation(new NotEmptyConstraint("proxy"));
		}

		@Override
		protected JComponent createFormControl() {
			final BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, ins dialog");

			Map<String, Object> context;
			final Binding binding;

			context = new HashMap<String, Object>();
			// Items come from the same list built in createFormModel, trailing null included.
			context.put("selectableItems", getValue("allDefaults"));
			context.put("renderer", new DefaultsRenderer());
			binding = bindingFactory.createBinding(JComboBox.class, "selectedDefault", context);
			// hidemode 3 makes hidden components take no layout space, so hiding fields collapses
			// their rows.
			formBuilder.add(binding, "sgx 1, hidemode 3");
			formBuilder.row();

			JComponent[] comps = formBuilder.add("providerName", "right, hidemode 3", "sgx 1, hidemode 3");
			addHideRule(new PropertyNotEqualsConstraint("selectedDefault", manual), comps);
			formBuilder.row();

			comps = formBuilder.add("proxy", "right, hidemode 3", "sgx 1, hidemode 3");
			addHideRule(new PropertyNotEqualsConstraint("selectedDefault", manual), comps);
			formBuilder.row();

			comps = formBuilder.add("registrar", "right, hidemode 3", "sgx 1, hidemode 3");
			addHideRule(new PropertyNotEqualsConstraint("selectedDefault", manual), comps);
			formBuilder.row();

			comps = formBuilder.add("outBoundProxy", "right, hidemode 3", "sgx 1, hidemode 3");
			addHideRule(new PropertyNotEqualsConstraint("selectedDefault", manual), comps);
			formBuilder.row();

			comps = formBuilder.add("realm", "right, hidemode 3", "sgx 1, hidemode 3");
			addHideRule(new PropertyNotEqualsConstraint("selectedDefault", manual), comps);
			formBuilder.row();

			return formBuilder.getForm();
		}
	}

	private static class DefaultsRenderer extends TranslatedListRenderer {
		protected String getTextValue(Object value) {
			// Any non-null item is cast to ServiceProviderInfo, so the list may hold only those
			// and null.
			if (value == null)
				return super.getTextValue("spdefaults.manual");
			return ((ServiceProviderInfo) value).getName();
		}
	}
}
