/*
 * Builds a wizard page that sets the call handling of one Targetable, either by picking a preset
 * scenario or by editing the modes directly in an advanced view. Scenarios are found from message
 * keys "<id>.scenario1", "<id>.scenario2" and so on. Clicking a scenario's radio button parses its
 * action, extension rings and rings per mode from messages and writes them into the form model.
 * The form model is a child of one built over the configuration database, and a PSTN is edited
 * through its first Dist. The page is skipped for objects that have a group, for the dedicated fax
 * object and for inactive objects.
 */
package com.welvotor.ui.wizard.initialSetup.callRouting;

import com.welvotor.data.DataManager;
import com.welvotor.model.CallHandlingLocalExtRing;
import com.welvotor.model.CallHandlingTarget;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.Context;
import com.welvotor.model.PSTN;
import com.welvotor.model.Targetable;
import com.welvotor.model.type.LoadableCallHandlingTarget;
import com.welvotor.model.type.LoadableExtRings;
import com.welvotor.model.type.LoadableInteger;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.callHandling.CallHandlingModeForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

/**
 * <p>
 * Basic CallRouting page which applies a set scenario to an object that is
 * Targetable.
 * 
 * This page will get skipped if it needs to be. Look at the isSkipPage
 * method.
 * 
 */
@SuppressWarnings("serial")
public class CallRoutingSetupPage extends PhoenixWizardPage
{

	/**
	 * These parsers turn scenario message text into model values, sharing a Context built from the
	 * data manager and its database.
	 */
	private final LoadableCallHandlingTarget loadableAction;
	private final LoadableExtRings loadableExtRing;
	private final LoadableInteger loadableRings;
	private final ConfigurationDb db;
	private final Targetable formObject;

	/***************************************************************************
	 * CONSTRUCTORS
	 */

	public CallRoutingSetupPage(DataManager dataManager, Targetable formObject)
	{
		super("CallRoutingSetupPage");
		this.db = dataManager.getDb();
		this.formObject = formObject;
		Context context = new Context(dataManager, db);
		loadableAction = new LoadableCallHandlingTarget(context, "");
		loadableExtRing = new LoadableExtRings(context, "");
		loadableRings = new LoadableInteger(context, "", "rings_", "rings_immediately");
	}

	/***************************************************************************
	 * METHODS
	 */

	@Override
	public boolean isSkipPage()
	{
		// check if we need to skip
		Object groupingObj = getWizardContextValue(CallRoutingGroupingPage.PSTN_GROUPING_KEY);
		if (groupingObj != null)
		{
			@SuppressWarnings("unchecked")
			Map<Object, CallRoutingGroup> pstnGroupMap = (Map<Object, CallRoutingGroup>) groupingObj;
			// A grouped object is configured on its group's page instead. A null group, or no
			// grouping map at all, keeps this page.
			if (pstnGroupMap.get(formObject) != null)
				return true;
		}
		// check for dedicated fax pstn
		Object dedicatedFax = getWizardContextValue("DEDICATED_FAX_PSTN_KEY");
		if (dedicatedFax != null && dedicatedFax.equals(formObject))
			return true;
		if (!formObject.isTargetActive())
			return true;

		return super.isSkipPage();
	}

	@Override
	public void onNext()
	{
		commit();
	}

	/**
	 * CallRoutingGroupSetupPage overrides this so the border shows the group.
	 */
	protected Object getBorderObject()
	{
		return formObject;
	}

	@Override
	protected ValidatingFormModel createFormModel()
	{
		// The child form model wraps formObject, so property paths such as
		// "dist[0].callHandling.mode[0].action" resolve against that object.
		ValidatingFormModel formModel = FormModelHelper.createFormModel(db, getId());
		formModel = FormModelHelper.createChildPageFormModel(formModel, getId(), new ValueHolder(formObject));
		FormHelper.addValueModelToFormModel(formModel, "object", getBorderObject()); // Controls
																						// the
																						// border
																						// label
		FormHelper.addValueModelToFormModel(formModel, "advanced", false);
		return formModel;
	}

	@Override
	protected Form createForm()
	{
		return new CallRoutingSetupForm(getFormModel());
	}

	private class CallRoutingSetupForm extends PhoenixForm
	{
		/***************************************************************************
		 * CONSTRUCTORS
		 */

		public CallRoutingSetupForm(FormModel formModel)
		{
			super(formModel);
		}

		/***************************************************************************
		 * METHODS
		 */

		@Override
		protected JComponent createFormControl()
		{
			ComponentFactory componentFactory = getComponentFactory();

			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10, fillx");

			// Add a label
			builder.add(componentFactory.createLabel(getId() + ".info"));
			builder.row();

			// Selection of the callHandling mode
			ButtonGroup buttonGroup = new ButtonGroup();
			// The action listener is added before doClick, so clicking the first button applies
			// its scenario while the form is built. This overwrites whatever call handling the
			// object held.
			boolean first = true;
			for (CallHandlingScenario scenario : getScenarios())
			{
				JRadioButton radioBtn = componentFactory.createRadioButton(getMessages().getMessage(scenario));
				buttonGroup.add(radioBtn);
				radioBtn.addActionListener(scenario);
				if (first)
					radioBtn.doClick();
				first = false;
				// The scenario buttons hide in advanced mode and the detailed form hides
				// otherwise, so only one of the two views is visible at a time.
				addHideRule("advanced", Boolean.TRUE, radioBtn);
				builder.add(radioBtn, "hidemode 3");
				builder.row();
			}

			// Add in the callHandling stuff from CallHandlingModeForm,
			// using the dist[0] prefix for PSTNs
			Form chForm;

			// PSTN call handling lives on the first Dist, hence the "dist[0]." prefix.
			if (getFormObject() instanceof PSTN)
				chForm = CallHandlingModeForm.createForm(getFormModel(), "dist[0].", false);
			else
				chForm = CallHandlingModeForm.createForm(getFormModel(), false);
			addHideRule("advanced", Boolean.FALSE, chForm.getControl());
			builder.add(chForm.getControl(), "growx, gap 0 0 10 0");
			builder.row();
			// This control, bound to "advanced", switches between the scenario view and the
			// detailed view.
			builder.add("advanced", "bottom, right, pushy");

			// Add a border label
			builder.addBoundBorder(getId() + ".border", "object");
			return builder.getForm();
		}

		private List<CallHandlingScenario> getScenarios()
		{
			List<CallHandlingScenario> scenarios = new ArrayList<>();
			try
			{
				MessageSourceAccessor messageSource = getMessages();
				String prefix = getId() + ".scenario";
				int count = 1;
				// Numbering starts at 1 and stops at the first missing label. Spring's
				// MessageSourceAccessor throws on an unknown code, so the empty catch usually ends
				// the loop, keeping the scenarios found so far. Example: with only scenario1.label
				// and scenario2.label defined, two scenarios result.
				String label = messageSource.getMessage(prefix + count + ".label");
				while (label != null)
				{
					scenarios.add(new CallHandlingScenario(prefix + count));
					count++;
					label = messageSource.getMessage(prefix + count + ".label");
				}
			} catch (Exception e)
			{
			}
			return scenarios;

		}

		private class CallHandlingScenario implements MessageSourceResolvable, ActionListener
		{
			private final String propertyPrefix;

			public CallHandlingScenario(String propertyPrefix)
			{
				this.propertyPrefix = propertyPrefix;
			}

			/**
			 * The mode-specific key is tried first, then a key shared by all modes. For example,
			 * "<prefix>.mode2.rings" falls back to "<prefix>.rings". If both are missing, the
			 * exception reaches the caller.
			 */
			private String getValue(String mode, String property)
			{
				MessageSourceAccessor messageSource = getMessages();
				try
				{
					return messageSource.getMessage(propertyPrefix + "." + mode + "." + property);
				} catch (Exception e)
				{
					return messageSource.getMessage(propertyPrefix + "." + property);
				}
			}

			/**
			 * Any failed lookup or parse falls back to a default: NOTHING here, 5 rings in
			 * getRings, and an empty list in getExtRing.
			 */
			public CallHandlingTarget getAction(int mode)
			{
				try
				{
					String value = getValue("mode" + mode, "action");
					return loadableAction.parseModelValue(value);
				} catch (Exception e)
				{
					return new CallHandlingTarget(CallHandlingTargetType.NOTHING);
				}
			}

			public Integer getRings(int mode)
			{
				try
				{
					String value = getValue("mode" + mode, "rings");
					return loadableRings.parseModelValue(value);
				} catch (Exception e)
				{
					return 5;
				}
			}

			public List<CallHandlingLocalExtRing> getExtRing(int mode)
			{
				try
				{
					String value = getValue("mode" + mode, "extRing");
					return loadableExtRing.parseModelValue(value);
				} catch (Exception e)
				{
					return new ArrayList<>();
				}
			}

			@Override
			public void actionPerformed(ActionEvent e)
			{
				FormModel formModel = getFormModel();
				String prefix;
				if (formModel.getFormObject() instanceof PSTN)
					prefix = "dist[0].callHandling.";
				else
					prefix = "callHandling.";
				// Scenario modes 1 and 2 fill mode[0] and mode[1]. Mode 3 only sets mode3Action
				// and mode3Rings and has no extension rings.
				formModel.getValueModel(prefix + "mode[0].action").setValue(getAction(1));
				formModel.getValueModel(prefix + "mode[0].extRing").setValue(getExtRing(1));
				formModel.getValueModel(prefix + "mode[0].rings").setValue(getRings(1));
				formModel.getValueModel(prefix + "mode[1].action").setValue(getAction(2));
				formModel.getValueModel(prefix + "mode[1].extRing").setValue(getExtRing(2));
				formModel.getValueModel(prefix + "mode[1].rings").setValue(getRings(2));
				formModel.getValueModel(prefix + "mode3Action").setValue(getAction(3));
				formModel.getValueModel(prefix + "mode3Rings").setValue(getRings(3));
			}

			@Override
			public String[] getCodes()
			{
				// The label key is resolved when the radio button text is created. If the label is
				// missing, the default message shows the key itself.
				return new String[]
				{ propertyPrefix + ".label" };
			}

			@Override
			public Object[] getArguments()
			{
				return null;
			}

			@Override
			public String getDefaultMessage()
			{
				return propertyPrefix + ".label";
			}
		}
	}
}
