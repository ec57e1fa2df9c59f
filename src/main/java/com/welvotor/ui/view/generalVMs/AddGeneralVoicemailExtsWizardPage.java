/*
 * Second page of the add-voicemail wizard, where the user picks which local extensions are
 * notified for the new general voicemail. It edits the same GeneralVM the wizard holds, loading it
 * into its form each time the page is shown. It binds the voicemail's extToNotify list to a
 * checkbox JList whose choices come from the root form model's allLocalExts, limited to active
 * targets.
 */
package com.welvotor.ui.view.generalVMs;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.GeneralVM;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class AddGeneralVoicemailExtsWizardPage extends PhoenixWizardPage {

	private final AddGeneralVoicemailWizard wizard;
	private final ConfigurationDb db;

	protected AddGeneralVoicemailExtsWizardPage(AddGeneralVoicemailWizard wizard, ConfigurationDb db) {
		super("AddGeneralVoicemailExtsWizardPage");
		this.setTitle(getMessage("voicemail.add.title"));
		this.wizard = wizard;
		this.db = db;
	}

	@Override
	public void onAboutToShow() {
		GeneralVM selectedVM = wizard.getSelectedVoicemail();
		// Swapping the form object here means edits land on the wizard's voicemail, which is the
		// object the command reads back after the dialog.
		this.getForm().setFormObject(selectedVM);
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		// The page's model is a child named voicemail under a parent model over the whole
		// configuration database. The parent lets the list binding reach properties outside the
		// voicemail, such as allLocalExts.
		HierarchicalFormModel parentFormModel = FormModelHelper.createFormModel(db);
		// An empty GeneralVM is only the initial form object; onAboutToShow replaces it with the
		// wizard's voicemail.
		ValueModel childValueModel = new ValueHolder(new GeneralVM());
		return FormModelHelper.createChildPageFormModel(parentFormModel, "voicemail", childValueModel);
	}

	@Override
	protected Form createForm() {
		return new ConfigureVoicemailForm(getFormModel());

	}

	private class ConfigureVoicemailForm extends PhoenixForm {

		public ConfigureVoicemailForm(HierarchicalFormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
			// allLocalExts is read from the root model because the page's own child model only
			// covers the voicemail.
			ValueModel allExtensionsVM = parentFormModel.getValueModel("allLocalExts");

			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, fill");

			Map<Object, Object> context = new HashMap<Object, Object>();
			context.put("selectableItems", allExtensionsVM);
			context.put("renderer", new TranslatedCheckBoxListRender());
			context.put("comparator", new TranslatedValueComparator());
			context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
			context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
			// Only extensions whose targetActive is true are offered, which is the same rule the
			// wizard's SelectAllCommand applies.
			context.put("filter", new PropertyEqualsConstraint("targetActive", Boolean.valueOf(true)));

			// The JList is bound to the voicemail's extToNotify property, using the selectable
			// items, renderer, comparator, selection model and filter set in the context above.
			Binding binding = bindingFactory.createBinding(JList.class, "extToNotify", context);
			builder.addInScrollPane(binding, "wrap", "grow");

			return builder.getForm();
		}

	}
}
