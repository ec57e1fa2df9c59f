/*
 * Builds the holiday-mode panel, bound to "callHandling.mode3Action" and "callHandling.mode3Rings"
 * under a prefix. With non-null target types it adds a cascade action/target combo and a rings
 * combo, and registers a disable rule on rings. With null types only the closing label is built.
 * That label's argument is the message resolved from the root model's "mode.mode3Cascade" value,
 * which must be a MessageSourceResolvable.
 */
package com.welvotor.ui.form.callHandling;

import com.welvotor.model.CallHandlingTarget;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.ui.component.CallCascadeCombo;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.FormModel;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;

public class HolidayCallHandlingForm extends PhoenixForm {
	/**
	 * Unlike the regular mode form, 0 is a selectable rings value here, and it is rendered as
	 * "rings_immediately".
	 */
	private static final Integer[] rings = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	private final CallHandlingTargetType targetTypes[];
	private final String actionPath;
	private final String ringsPath;

	public HolidayCallHandlingForm(FormModel formModel, String prefix,
			CallHandlingTargetType[] targetTypes) {
		super(formModel);

		this.targetTypes = targetTypes;
		actionPath = prefix + "callHandling.mode3Action";
		ringsPath = prefix + "callHandling.mode3Rings";

		// The disable rule is registered only when the rings control will exist.
		if (targetTypes != null)
			addDisableRule(ringsPath, new DisableCascadeConstrant(actionPath));
	}

	/**
	 * Passes only when the action's type is null or reports no target. The action value must be
	 * non-null, because getType is called on it without a check.
	 */
	private static class DisableCascadeConstrant extends
			AbstractPropertyConstraint {
		public DisableCascadeConstrant(String property) {
			super(property);
		}

		@Override
		protected boolean test(PropertyAccessStrategy accessStrategy) {
			CallHandlingTarget target = (CallHandlingTarget) accessStrategy
					.getPropertyValue(getPropertyName());

					if (target.getType() != null && target.getType().hasTarget())
						return false;
					return true;
		}
	}

	protected final JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory,
				"ins 10, gapy 10");

		// Action and rings controls only when target types are given
		if (targetTypes != null) {
			builder.add(componentFactory
					.createLabel("callroutingpanel.holidaymode.label1"),
					"spanx");

			builder.row("5");
			Map<String, Object> context = new HashMap<String, Object>();
			context.put("OPTIONS_PROP", targetTypes);
			Binding binding = (Binding) bindingFactory.createBinding(actionPath,
					context);
			CallCascadeCombo ccCombo = (CallCascadeCombo) binding.getControl();
			builder.add(ccCombo.getActionCombo(), "w pref:pref, sgx 1");
			builder.add(ccCombo.getTargetCombo(), "left, w 100:200:");

			context = new HashMap<String, Object>();
			context.put("selectableItems", rings);
			context.put("renderer", new RingsRenderer());
			binding = (Binding) bindingFactory.createBinding(JComboBox.class,
					ringsPath, context);
			// The rings combo is placed with addSingle and is never hidden, because this form has
			// no hide rule.
			builder.addSingle(binding);

			builder.row();
		}
		FormModel parentFormModel = PhoenixFormHelper
				.getRootFormModel(getFormModel());
		// Read once while the control is built; the resolved message becomes the argument of the
		// label2 text.
		MessageSourceResolvable mode3Cascade = (MessageSourceResolvable) parentFormModel
				.getValueModel("mode.mode3Cascade").getValue();

		builder.add(
				componentFactory.createLabel(
						"callroutingpanel.holidaymode.label2",
						new Object[] { getMessages().getMessage(mode3Cascade) }),
				"spanx");

		return builder.getForm();
	}

	/**
	 * Maps a ring count to a message key: 0 gives "rings_immediately", and 3 gives "rings_3".
	 */
	private static class RingsRenderer extends TranslatedListRenderer {
		@Override
		protected String getTextValue(Object value) {
			if (new Integer(0).equals(value)) {
				return super.getTextValue("rings_immediately");
			} else {
				return super.getTextValue("rings_" + value);
			}
		}
	}
}
