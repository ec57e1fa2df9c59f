/*
 * Builds the editor for one call-handling mode. It shows a heading, a dummy type combo with a
 * ring-sequence edit button, an action/target cascade combo, and a rings combo, all bound to
 * property paths derived from a prefix and mode index. A rings value of 0 is the pivot. Picking a
 * non-NOTHING type in the dummy combo copies that type to the action combo and sets rings to 0,
 * which hides the tier-one controls. A listener on the action property sets rings back to 5 when
 * NOTHING is chosen while rings is 0. The same listener resets the dummy combo and shows the
 * extension note or the VoIP link for the chosen type.
 */
package com.welvotor.ui.form.callHandling;

import com.welvotor.model.CallHandlingTarget;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.ui.component.CallCascadeCombo;
import com.welvotor.ui.component.JHyperLinkButton;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.dialog.GenericInfoDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.telephoneLines.EditLocalExtRingListCommand;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;

public class CallHandlingForm extends PhoenixForm {	
	/**
	 * Choices for the bound rings combo. 0 is not offered here, so rings becomes 0 only through
	 * DummyItemListener.
	 */
	private static final Integer[] RINGS = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	/**
	 * Types offered in both the dummy combo and the cascade action combo.
	 */
	private final CallHandlingTargetType targetTypes[];
	private final String actionPath;
	private final String ringsPath;
	private final String extRingsPath;
	private final String labelOverrideKey;
	
	public CallHandlingForm(FormModel formModel, String prefix, int mode,
			CallHandlingTargetType[] targetTypes) {
		this(formModel, prefix, mode, targetTypes, null);
	}

	/**
	 * Paths are built from prefix and mode: prefix "x." with mode 1 gives
	 * "x.callHandling.mode[1].action", ".rings" and ".extRing". The rings disable rule is
	 * registered here, before createFormControl runs. A null labelOverrideKey makes the heading
	 * fall back to "Line_Handling_label".
	 */
	public CallHandlingForm(FormModel formModel, String prefix, int mode,
			CallHandlingTargetType[] targetTypes, String labelOverrideKey) {
		super(formModel);
		this.targetTypes = targetTypes;
		this.labelOverrideKey = labelOverrideKey;
		
		this.actionPath = prefix + "callHandling.mode[" + mode + "].action";
		this.ringsPath = prefix + "callHandling.mode[" + mode + "].rings";
		this.extRingsPath = prefix + "callHandling.mode[" + mode + "].extRing";

		this.addDisableRule(ringsPath, new DisableCascadeConstrant(actionPath));
	}

	/**
	 * Reads the action property and passes only when its type is null or reports no target;
	 * addDisableRule applies this result to the rings property. The action value itself must be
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

	/**
	 * Collects every tier-one component in tier1Comps so that a single hide rule on rings == 0 can
	 * hide them together.
	 */
	protected final JComponent createFormControl() {
		List<JComponent> tier1Comps = new ArrayList<JComponent>();

		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory,
				"ins 10, gapy 10");

		if (this.labelOverrideKey != null) {
			builder.add(componentFactory.createLabel(this.labelOverrideKey), "spanx");
		} else {
			builder.add(componentFactory
				.createLabel("Line_Handling_label"), "spanx");
		}
		
		builder.row("5");
		
		// The dummy combo rests on NOTHING, rendered as "RING_EXTENSIONS". Any other pick is
		// forwarded to the action combo by DummyItemListener, and CallHandlingTargetTypeListener
		// then resets the dummy combo to NOTHING.
		JComboBox dummyComboBox = componentFactory.createComboBox();
		dummyComboBox
				.setModel(new DefaultComboBoxModel<CallHandlingTargetType>(targetTypes));
		dummyComboBox.setSelectedItem(CallHandlingTargetType.NOTHING);
		dummyComboBox.setRenderer(new TranslatedListRenderer() {
			protected String getTextValue(Object value) {
				if (value == CallHandlingTargetType.NOTHING) {
					return super
							.getTextValue("RING_EXTENSIONS");
				} else {
					return super.getTextValue(value);
				}
			}
		});
		// "sgx 1" puts this combo in the same width group as the action combo added below, so the
		// two line up.
		builder.add(dummyComboBox, "hidemode 3, w pref:pref, sgx 1");
		tier1Comps.add(dummyComboBox);

		// Edit Button
		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		// The list of all local extensions is read from the root form model, not this form's own
		// model, because it is shared across modes.
		ValueModel allExtensionsVM = parentFormModel
				.getValueModel("allLocalExts");
		// The edit command edits the value model at extRingsPath and uses allExtensionsVM as the
		// pool of extensions it can choose from.
		AbstractCommand editCmd = new EditLocalExtRingListCommand(
				"Button_Edit",
				"Acronym_RingSequence",
				getValueModel(extRingsPath), allExtensionsVM);
		// The command is configured before createButton so that the button it creates reflects
		// that configuration.
		getCommandConfigurer().configure(editCmd);
		AbstractButton editBtn = editCmd.createButton();
		builder.add(editBtn, "hidemode 3, spanx, wmin button");
		tier1Comps.add(editBtn);

		builder.row();

		JLabel label = componentFactory
				.createLabel("Line_Handling_label2");
		builder.add(label, "hidemode 3, spanx");
		tier1Comps.add(label);

		// Action & target combos
		builder.row("5");
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("OPTIONS_PROP", targetTypes);
		// NOTHING is shown as "RING_EXTENSIONS" only while rings is 0. For example, with rings 3
		// it falls through to NOTHING's own translated text. The rings value is read on every
		// render.
		context.put("ACTION_RENDERER_PROP",
				new TranslatedListRenderer() {
					protected String getTextValue(Object value) {
						Integer rings = (Integer) getValue(ringsPath);
						if (value == CallHandlingTargetType.NOTHING
								&& rings != null
								&& rings.intValue() == 0)
						{
							return super
									.getTextValue("RING_EXTENSIONS");
						}
						else {
							return super.getTextValue(value);
						}
					}
				});

		Binding binding = (Binding) bindingFactory.createBinding(actionPath,
				context);
		// The action binding's control is cast to CallCascadeCombo. Its action and target combos
		// are placed as separate cells, so only the action combo joins width group 1.
		CallCascadeCombo ccCombo = (CallCascadeCombo) binding.getControl();
		builder.add(ccCombo.getActionCombo(), "w pref:pref, sgx 1");
		builder.add(ccCombo.getTargetCombo(), "left, w 100:200:");

		// Rings combo
		label = componentFactory.createLabel("Line_Handling_label3");
		builder.add(label, "hidemode 3");
		tier1Comps.add(label);
		context = new HashMap<String, Object>();
		context.put("selectableItems", RINGS);
		binding = (Binding) bindingFactory.createBinding(JComboBox.class,
				ringsPath, context);
		// addSingle returns the rings component, which is added to tier1Comps so that it also
		// hides when rings is 0.
		tier1Comps.add(builder.addSingle(binding, "hidemode 3, wmin 35"));

		label = componentFactory
				.createLabel("Line_Handling_label4");
		builder.add(label, "hidemode 3");
		tier1Comps.add(label);
		
		// Extension note and VoIP info link, shown depending on the target type
		
		final JLabel extlabel= componentFactory.createLabel("Line_Handling_label5");
		// The visibility of extlabel and voipLink is not governed by the hide rule;
		// CallHandlingTargetTypeListener sets it from the action type.
		builder.add(extlabel, "newline, spanx, hidemode 3");
		
		final JHyperLinkButton voipLink = new JHyperLinkButton(getMessage("Line_Handling_label6_Link"));
		voipLink.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				(new GenericInfoDialog("Line_Handling_label6_Title", 
						"Line_Handling_label6", 
						350)).showDialog();
			}});
		builder.add(voipLink, "newline, spanx, hidemode 3");


		/*
		 * Path-based Rules
		 */
		this.addDisableRule(ringsPath, ringsPath, Integer.valueOf(0));

		// Hide the tier-one components when rings is 0
		this.addHideRule(ringsPath, Integer.valueOf(0),
				tier1Comps.toArray(new JComponent[0]));

		// Ties the dummy combo and the edit button to the action path's field metadata, so they
		// follow the state of that field.
		FormHelper.bindComponentsToFieldMetaData(getFormModel(), actionPath,
				dummyComboBox, editBtn);

		// custom listeners
		dummyComboBox
				.addItemListener(new DummyItemListener(ccCombo
						.getActionCombo()));
		PropertyChangeListener typeListener = new CallHandlingTargetTypeListener(
				dummyComboBox, extlabel, voipLink);
		// Calling propertyChange(null) once applies the initial rings, dummy-combo and visibility
		// state. The listener never reads its event, so null is acceptable.
		getValueModel(actionPath).addValueChangeListener(typeListener);
		typeListener.propertyChange(null);

		return builder.getForm();
		
	}	
	
	/**
	 * Runs on every change of the action value. It reads the current action and rings values
	 * through the form rather than from the event.
	 */
	private class CallHandlingTargetTypeListener implements PropertyChangeListener {
		private final JComboBox dummyCombo;
		private final JComponent extLabel;
		private final JComponent voIPLink;
		
		public CallHandlingTargetTypeListener(JComboBox dummyCombo,JComponent extLabel, JComponent voIPLink) {
			this.dummyCombo = dummyCombo;
			this.extLabel = extLabel;
			this.voIPLink = voIPLink;
		}
		
		public void propertyChange(PropertyChangeEvent evt) {
			CallHandlingTarget target = (CallHandlingTarget) getValue(actionPath);
			CallHandlingTargetType type = target.getType();
			// Example: the action switches to NOTHING while rings is 0. Rings is set to 5, the
			// tier-one controls reappear, and the action renderer stops showing "RING_EXTENSIONS".
			if (type == CallHandlingTargetType.NOTHING) {
				Integer rings = (Integer) getValue(ringsPath);
				if (rings != null && rings.intValue() == 0) {
					getValueModel(ringsPath).setValue(5);
				}
			}
			// The dummy combo goes back to NOTHING after every action change. DummyItemListener
			// ignores NOTHING, so this reset does not feed back into the action or rings.
			dummyCombo.setSelectedItem(CallHandlingTargetType.NOTHING);
			
			// LEXT, REXT and RG show the extension note; VOIPLOC shows only the VoIP link; every
			// other type hides both.
			if (type == CallHandlingTargetType.LEXT) {
				extLabel.setVisible(true);
				voIPLink.setVisible(false);
			} else if (type == CallHandlingTargetType.REXT) {
				extLabel.setVisible(true);
				voIPLink.setVisible(false);
			} else if (type == CallHandlingTargetType.RG) {
				extLabel.setVisible(true);
				voIPLink.setVisible(false);
			} else if (type == CallHandlingTargetType.VOIPLOC) {
				extLabel.setVisible(false);
				voIPLink.setVisible(true);
			} else {
				extLabel.setVisible(false);
				voIPLink.setVisible(false);
			}
		}
	};
	


	/**
	 * On a selected non-NOTHING item, this copies the type to the cascade action combo and sets
	 * rings to 0. This hides the tier-one controls and leaves the action combo in charge.
	 */
	private class DummyItemListener implements ItemListener {
		private final JComboBox actionCombo;

		public DummyItemListener(JComboBox actionCombo) {
			this.actionCombo = actionCombo;
		}

		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED
					&& e.getItem() != CallHandlingTargetType.NOTHING) {
				actionCombo.setSelectedItem(e.getItem());
				getValueModel(ringsPath).setValue(0);
			}
		}
	};
}
