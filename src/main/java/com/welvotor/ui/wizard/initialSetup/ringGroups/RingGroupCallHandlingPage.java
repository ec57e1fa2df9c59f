/*
 * Sets how calls to one ring group are handled: busy, no answer and answered behaviour, each for
 * two modes. Preset scenarios are read from message keys scenario1, scenario2 and so on, and shown
 * as radio buttons. Choosing one writes that scenario's rings, actions and play-name values into
 * the form. The "advanced" flag swaps the radio buttons for the full cascade form. Text values are
 * turned into model values by the three parsers built in the constructor, and each getter falls
 * back to a fixed default if a lookup or parse fails.
 */
package com.welvotor.ui.wizard.initialSetup.ringGroups;

import com.welvotor.data.DataManager;
import com.welvotor.model.CallCascadeAnsweredAction;
import com.welvotor.model.CallHandlingTarget;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.Context;
import com.welvotor.model.RingGroup;
import com.welvotor.model.type.LoadableCallHandlingTarget;
import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableInteger;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.callCascade.CallCascadeModeForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.BindingFactory;

public class RingGroupCallHandlingPage extends PhoenixWizardPage
{
	private final LoadableCallHandlingTarget loadableAction;
	private final LoadableInteger loadableRings;
	private final LoadableEnum<CallCascadeAnsweredAction> loadablePlayName;
	private final RingGroup ringGroup;

	public RingGroupCallHandlingPage(DataManager dataManager, RingGroup ringGroup)
	{
		super("RingGroupCallHandlingPage");
		this.ringGroup = ringGroup;

		Context context = new Context(dataManager, dataManager.getDb());

		loadableAction = new LoadableCallHandlingTarget(context, "");

		loadableRings = new LoadableInteger(context, "", "rings_", "rings_immediately");

		loadablePlayName = new LoadableEnum<CallCascadeAnsweredAction>(context, "", CallCascadeAnsweredAction.class, true);
	}

	@Override
	public boolean isSkipPage()
	{
		// The page is also skipped whenever the ring group is not an active target, whatever its
		// own flag says.
		return super.isSkipPage() || !ringGroup.isTargetActive();
	}

	@Override
	public void onNext()
	{
		commit();
	}

	@Override
	protected ValidatingFormModel createFormModel()
	{
		// Adds two extra value models: "ringGroup" supplies the bound border title, and "advanced"
		// toggles the view, starting false.
		ValidatingFormModel formModel = FormModelHelper.createFormModel(ringGroup, getId());

		FormHelper.addValueModelToFormModel(formModel, "ringGroup", ringGroup);
		FormHelper.addValueModelToFormModel(formModel, "advanced", false);

		return formModel;
	}

	@Override
	protected Form createForm()
	{
		return new RingGroupCallHandlingForm(getFormModel());
	}

	private class RingGroupCallHandlingForm extends PhoenixForm
	{
		public RingGroupCallHandlingForm(FormModel formModel)
		{
			super(formModel);
		}

		@Override
		protected JComponent createFormControl()
		{
			ComponentFactory componentFactory = getComponentFactory();
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, gapy 10, fill");

			builder.add(componentFactory.createLabel("RingGroupCallHandlingPage.info"), "gap 10 10 0 0");
			builder.row();

			// Clicking the first radio runs its actionPerformed. Building the control therefore
			// writes scenario 1's values over the ring group's current call handling.
			ButtonGroup buttonGroup = new ButtonGroup();
			boolean first = true;
			for (CallHandlingScenario scenario : getScenarios())
			{
				JRadioButton radioBtn = componentFactory.createRadioButton(getMessages().getMessage(scenario));
				buttonGroup.add(radioBtn);
				radioBtn.addActionListener(scenario);
				if (first)
					radioBtn.doClick();
				first = false;

				// The radios and the cascade form are tied to opposite values of "advanced", so
				// only one set shows at a time. In MiGLayout, hidemode 3 lets hidden components
				// take no space.
				addHideRule("advanced", true, radioBtn);
				builder.add(radioBtn, "hidemode 3, gap 10 10 0 0");
				builder.row();
			}

			JComponent comp = CallCascadeModeForm.createRingGroupForm(getFormModel()).getControl();
			addHideRule("advanced", false, comp);
			builder.add(comp, "hidemode 3, growx");
			builder.row();

			builder.add("advanced", "bottom, right, pushy, gap 10 10 0 0");

			builder.addBoundBorder("RingGroupCallHandlingPage.border", "ringGroup");

			return builder.getForm();
		}

		/**
		 * Looks up keys in order until one is missing. For example, if only scenario1.label and
		 * scenario2.label exist, the lookup for scenario3 throws, and the list returned holds two
		 * scenarios. Because the loop ends through the exception, the null check is not what
		 * usually stops it.
		 */
		private List<CallHandlingScenario> getScenarios()
		{
			List<CallHandlingScenario> scenarios = new ArrayList<CallHandlingScenario>();
			try
			{
				MessageSourceAccessor messageSource = getMessages();
				String prefix = getId() + ".scenario";
				int count = 1;
				String val = messageSource.getMessage(prefix + count + ".label");
				while (val != null)
				{
					scenarios.add(new CallHandlingScenario(prefix + count));
					val = messageSource.getMessage(prefix + (++count) + ".label");
				}
			}
			catch (Exception e)
			{
				// a missing label ends the list of scenarios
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
			 * Tries the most specific key first, then drops the call handling part, then the mode
			 * part. For example, busy with mode1 and callHandling1 tries
			 * "<prefix>.busy.mode1.callHandling1.action", then "<prefix>.busy.mode1.action", then
			 * "<prefix>.busy.action". If the last lookup fails, its exception reaches the caller.
			 */
			private String getValue(String prefix, String mode, String chIndex, String property)
			{
				MessageSourceAccessor messageSource = getMessages();
				try
				{
					return messageSource.getMessage(propertyPrefix + '.' + prefix + '.' + mode + '.' + chIndex + '.' + property);
				}
				catch (Exception e)
				{
					try
					{
						return messageSource.getMessage(propertyPrefix + '.' + prefix + '.' + mode + '.' + property);
					}
					catch (Exception e2)
					{
						return messageSource.getMessage(propertyPrefix + '.' + prefix + '.' + property);
					}
				}

			}

			public CallHandlingTarget getAction(String prefix, int mode, int chIndex)
			{
				try
				{
					String value = getValue(prefix, "mode" + mode, "callHandling" + chIndex, "action");
					// Any value starting "QUEUE-RG" becomes "QUEUE-" followed by this group's
					// target key, so a scenario can queue to whichever group is being edited. Any
					// failure yields a NOTHING target.
					if (value.startsWith("QUEUE-RG"))
						value = "QUEUE-" + ringGroup.getTargetKey();
					return loadableAction.parseModelValue(value);
				}
				catch (Exception e)
				{
					return new CallHandlingTarget(CallHandlingTargetType.NOTHING);
				}
			}

			public Integer getRings(String prefix, int mode, int chIndex)
			{
				try
				{
					String value = getValue(prefix, "mode" + mode, "callHandling" + chIndex, "rings");
					return loadableRings.parseModelValue(value);
				}
				catch (Exception e)
				{
					// A missing or unparseable rings value falls back to 5.
					return 5;
				}
			}

			public CallCascadeAnsweredAction getPlayName(String prefix, int mode, int chIndex)
			{
				try
				{
					String value = getValue(prefix, "mode" + mode, "callHandling" + chIndex, "extRing");
					return loadablePlayName.parseModelValue(value);
				}
				catch (Exception e)
				{
					// A missing or unparseable extRing value falls back to CONNECT.
					return CallCascadeAnsweredAction.CONNECT;
				}
			}

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Message indices start at 1, but form indices start at 0: mode 1 and 2 fill
				// mode[0] and mode[1], and callHandling1 fills callHandling[0]. Only that first
				// call handling entry of each mode is set.
				FormModel formModel = getFormModel();
				formModel.getValueModel("busy.mode[0].callHandling[0].rings").setValue(getRings("busy", 1, 1));
				formModel.getValueModel("busy.mode[0].callHandling[0].action").setValue(getAction("busy", 1, 1));

				formModel.getValueModel("noAnswer.mode[0].callHandling[0].rings").setValue(getRings("noAnswer", 1, 1));
				formModel.getValueModel("noAnswer.mode[0].callHandling[0].action").setValue(getAction("noAnswer", 1, 1));

				formModel.getValueModel("answered.mode[0].playName").setValue(getPlayName("answered", 1, 1));
				formModel.getValueModel("answered.mode[0].callHandling[0].rings").setValue(getRings("answered", 1, 1));
				formModel.getValueModel("answered.mode[0].callHandling[0].action").setValue(getAction("answered", 1, 1));

				formModel.getValueModel("busy.mode[1].callHandling[0].rings").setValue(getRings("busy", 2, 1));
				formModel.getValueModel("busy.mode[1].callHandling[0].action").setValue(getAction("busy", 2, 1));

				formModel.getValueModel("noAnswer.mode[1].callHandling[0].rings").setValue(getRings("noAnswer", 2, 1));
				formModel.getValueModel("noAnswer.mode[1].callHandling[0].action").setValue(getAction("noAnswer", 2, 1));

				formModel.getValueModel("answered.mode[1].playName").setValue(getPlayName("answered", 2, 1));
				formModel.getValueModel("answered.mode[1].callHandling[0].rings").setValue(getRings("answered", 2, 1));
				formModel.getValueModel("answered.mode[1].callHandling[0].action").setValue(getAction("answered", 2, 1));

			}

			@Override
			public String[] getCodes()
			{
				// This single code resolves the radio label. The default message is the code
				// itself, so an unresolved key shows as raw text.
				return new String[]
					{
						propertyPrefix + ".label"
					};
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
