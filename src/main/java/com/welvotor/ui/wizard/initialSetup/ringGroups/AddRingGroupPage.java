/*
 * Edits one ring group in the setup wizard: either the group stored in the wizard context under
 * "EDIT_RG_KEY", or the next available group from the database, which is marked active and may get
 * a default dial plan number. Each time the page is shown it reloads the form object and works out
 * whether the "add another" button is enabled. That button commits the current group and loads the
 * next free one in place. The page starts skipped and sets itself back to skipped on Previous and
 * Next, so it appears only when another page clears the flag.
 */
package com.welvotor.ui.wizard.initialSetup.ringGroups;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.RingGroup;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.constraints.DialPlanNumberConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class AddRingGroupPage extends PhoenixWizardPage
{
	private final ConfigurationDb db;

	/**
	 * Commits before reloading so edits to the current group are written to it before
	 * updateFormModel swaps in a new form object. The button state is then recomputed against that
	 * new object.
	 */
	private final ActionCommand addAnotherCommand = new ActionCommand("Button_AddAnotherRingGroup")
	{
		@Override
		protected void doExecuteCommand()
		{
			commit();
			updateFormModel();
			updateButtons();
		}
	};

	public AddRingGroupPage(ConfigurationDb db)
	{
		super("AddRingGroupPage");
		this.db = db;

		// InitialRingGroupPage clears this flag, and only when no ring group is active yet.
		setSkipPage(true);
	}

	@Override
	public void onAboutToShow()
	{
		updateFormModel();
		updateButtons();
	}

	@Override
	public void onAboutToClose()
	{
		setPreviousPage(null);
		setNextPage(null);
	}

	@Override
	public void onPrevious()
	{
		setSkipPage(true);
	}

	@Override
	public void onNext()
	{
		// Re-arms the skip flag first, so going back later does not show this page again unless
		// something clears it.
		setSkipPage(true);
		commit();
	}

	@Override
	public void onFinish()
	{
	}

	@Override
	protected ValidatingFormModel createFormModel()
	{
		// The empty RingGroup is only a placeholder; updateFormModel replaces it with a real form
		// object before the page is displayed.
		return FormModelHelper.createFormModel(new RingGroup(), "RingGroupsPage");
	}

	@Override
	protected Form createForm()
	{
		return new AddRingGroup(getFormModel());
	}

	/**
	 * Defaults to true when the context holds no value. A non-Boolean value would fail the cast.
	 */
	public boolean isAutoAssign()
	{
		Object obj = getWizardContextValue("AUTO_ASSIGN_DIAL_NUMBER_KEY");
		if (obj != null)
			return (Boolean) obj;
		else
			return true;
	}

	private void updateFormModel()
	{
		FormModel formModel = getFormModel();
		Object obj = getWizardContextValue("EDIT_RG_KEY");

		// When editing, the stored object is shown unchanged: it is not marked active and gets no
		// default number.
		if (obj != null)
			formModel.setFormObject(obj);
		else
		{
			// Create a new RingGroup
			final RingGroup ringGroup = ModelHelper.findNextAvailableRingGroup(db);
			ringGroup.applyDefaults();

			// Add the new RingGroup to the FormModel
			formModel.setFormObject(ringGroup);

			// This is written through the value model rather than on the bean, so bound controls
			// and validation see the change.
			formModel.getValueModel("active").setValue(true);

			if (isAutoAssign())
			{
				String displayName = ModelHelper.findDefaultDialPlanNumber(db, ringGroup);
				formModel.getValueModel("displayName").setValue(displayName);
			}
		}
	}

	/**
	 * The button is enabled only when not editing and the database holds an inactive ring group
	 * other than the one in the form. For example, with groups A active, B inactive and shown, and
	 * C inactive, the loop reaches C and enables the button. If B is the only inactive group, it
	 * stays disabled.
	 */
	private void updateButtons()
	{
		boolean hasFreeRG = false;
		Object obj = getWizardContextValue("EDIT_RG_KEY");
		if (obj == null)
		{
			Object formObject = getFormModel().getFormObject();
			for (RingGroup rg : db.getRingGroup())
			{
				if (!rg.getActive())
				{
					if (!rg.equals(formObject))
					{
						hasFreeRG = true;
						break;
					}
				}
			}
		}
		addAnotherCommand.setEnabled(hasFreeRG);
	}

	private class AddRingGroup extends PhoenixForm
	{
		public AddRingGroup(FormModel formModel)
		{
			super(formModel);

			// The label input is capped through a filter given 24. The dial plan number accepts
			// values from 0 to 99999, must fit the RG number rules, and must not clash with
			// existing numbers. At least one extension must be chosen.
			addComponentFilter("label", new LimitedDigitTextComponentFilter(24));
			addComponentFilter("displayName", new LimitedValueNumberTextComponentFilter(0, 99999));

			addValidation(new DialPlanNumberConstraint("displayName", DialPlanNumberType.RG));
			addValidation(new UniqueDialPlanNumberConstraint("displayName", DialPlanNumberType.RG));
			addValidation(new NotEmptyConstraint("extension"));
		}

		@Override
		protected JComponent createFormControl()
		{
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, ins 0, gapy 10");

			builder.setDefaultComponentConstraints("pushx");
			builder.setDefaultLabelContraints("top, right");

			builder.add(getComponentFactory().createLabel("AddRingGroupPage.intro"), "spanx");
			builder.row("20");
			builder.add("displayName");
			builder.row();
			builder.add("label");
			builder.row();
			builder.add("pattern");
			builder.row();

			// The extension list offers all local extensions, but the filter keeps only those
			// whose targetActive is true. Clicks toggle the selection, and mouse-motion selection
			// is turned off.
			Map<Object, Object> context = new HashMap<Object, Object>();
			context.put("selectableItems", db.getAllLocalExts());
			context.put("renderer", new TranslatedCheckBoxListRender());
			context.put("comparator", new TranslatedValueComparator());
			context.put("filter", new PropertyEqualsConstraint("targetActive", Boolean.TRUE));
			context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
			context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
			Binding binding = bindingFactory.createBinding(JList.class, "extension", context);
			builder.addInScrollPane(binding, "growy, wmin 250");

			builder.row();

			getCommandConfigurer().configure(addAnotherCommand);
			builder.add(addAnotherCommand.createButton(), "pushy, spanx, bottom, right, wmin button");

			return builder.getForm();
		}
	}
}
