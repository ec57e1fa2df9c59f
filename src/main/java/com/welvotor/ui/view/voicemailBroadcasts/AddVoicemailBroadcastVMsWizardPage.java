/*
 * Second wizard page for a new voicemail broadcast list, where the user picks its subscribers. It
 * makes the wizard's shared list its form object, so checkbox choices, Select All and Deselect All
 * all change the same subscriber list. The choices come from the root form model's "allVMs"
 * property and show only voicemails whose target is active. The page fails validation while no
 * subscriber is chosen.
 */
package com.welvotor.ui.view.voicemailBroadcasts;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.VoicemailDistributionList;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.constraints.NotEmptyConstraint;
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

public class AddVoicemailBroadcastVMsWizardPage extends PhoenixWizardPage {

	private final AdVoicemailBroadcastWizard wizard;
	private final ConfigurationDb db;

	protected AddVoicemailBroadcastVMsWizardPage(AdVoicemailBroadcastWizard wizard, ConfigurationDb db) {
		super("AddVoicemailBroadcastVMsWizardPage");
		this.setTitle(getMessage("VoicemailBroadcast.add.title"));
		this.wizard = wizard;
		this.db = db;
	}

	@Override
	public void onAboutToShow() {
		VoicemailDistributionList selected = wizard.getSelectedVoicemailDistributionList();
		// Unlike the info page, no defaults are applied here, so the label and number from the
		// first page are kept.
		getForm().setFormObject(selected);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ValidatingFormModel createFormModel() {
		HierarchicalFormModel parentFormModel = FormModelHelper.createFormModel(db);
		ValueModel childValueModel = new ValueHolder(new VoicemailDistributionList());
		return FormModelHelper.createChildPageFormModel(parentFormModel, "VoicemailBroadcast", childValueModel);
	}

	@Override
	protected Form createForm() {
		return new ConfigureForm(getFormModel());
	}

	private class ConfigureForm extends PhoenixForm {

		public ConfigureForm(HierarchicalFormModel formModel) {
			super(formModel);
			// An empty subscriber list is invalid; Deselect All leads to this state.
			addValidation(new NotEmptyConstraint("subscribers"));
		}

		@Override
		protected JComponent createFormControl() {
			// The root model is the database-wide model created in createFormModel, and it
			// provides the full voicemail list.
			FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
			ValueModel allExtensionsVM = parentFormModel.getValueModel("allVMs");

			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, fill");

			Map<Object,Object> context = new HashMap<Object,Object>();
			context.put("selectableItems", allExtensionsVM);
			context.put("renderer", new TranslatedCheckBoxListRender());
			context.put("comparator", new TranslatedValueComparator());
			// The toggle selection model makes each click flip one item's checked state instead of
			// replacing the selection, and disabling mouse motion stops drag from changing the
			// selection.
			context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
			context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
			// The filter shows only voicemails whose targetActive is true, which is the same rule
			// the wizard's Select All command uses.
			context.put("filter", new PropertyEqualsConstraint("targetActive", Boolean.TRUE));

			// The JList selection is bound to the "subscribers" property, so checked items become
			// the list's subscribers.
			Binding binding = bindingFactory.createBinding(JList.class, "subscribers", context);
			builder.addInScrollPane(binding, "wrap", "grow");

			builder.addHelpBorder("Help_VMBroadcastAddEdit");

			return builder.getForm();
		}
	}

}
