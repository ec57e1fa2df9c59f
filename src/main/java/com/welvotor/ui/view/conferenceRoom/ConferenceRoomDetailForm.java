/*
 * Edits one conference room entry chosen in the master table. The constructor adds text filters:
 * the name gets a LimitedDigitTextComponentFilter built with 24, and the admin password gets one
 * built with 8 plus a NumberTextComponentFilter. It adds two password checks: a minimum length of
 * 4 and no clash with another entry's password. It also disables the name, password and timeout
 * fields while the conference room system's enabled flag is false. createFormControl wraps the
 * single panel built by createActivateControl.
 */
package com.welvotor.ui.view.conferenceRoom;

import com.welvotor.model.ConferenceRoomTimeout;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.NumberTextComponentFilter;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.IfNotEmptyConstraint;
import com.welvotor.phoenix.constraints.WrappingPropertyConstraint;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.rules.factory.Constraints;

public class ConferenceRoomDetailForm extends PhoenixDetailForm {
	public ConferenceRoomDetailForm(
			HierarchicalFormModel parentFormModel,
			ValueModel childFormObjectHolder, ObservableList masterList) {
		super(parentFormModel, "ConferenceRoomDetailForm", childFormObjectHolder, masterList);
		addComponentFilter("name", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("adminPassword", new LimitedDigitTextComponentFilter(8));
		addComponentFilter("adminPassword", new NumberTextComponentFilter());
		Constraints c = Constraints.instance();
		// Both password checks are wrapped in IfNotEmptyConstraint, which by its name leaves an
		// empty password to pass. The value 4 is given twice: once as the minLength limit and once
		// as the argument for the message key.
		addValidation(new IfNotEmptyConstraint(
			new WrappingPropertyConstraint("adminPassword", c.minLength(4), "ConferenceRoomDetailForm.code.minLength", Integer.valueOf(4))));
		addValidation(new IfNotEmptyConstraint(new UniqueAccessCodeConstraint("adminPassword")));
		// The leading '..' reaches the same conferenceRoom.system.enabled flag that the master
		// form binds, from this entry's child form model. If the path is changed here, it must
		// stay in step with the master form's checkbox.
		addDisableRule("name", "..conferenceRoom.system.enabled", Boolean.FALSE);
		addDisableRule("adminPassword", "..conferenceRoom.system.enabled", Boolean.FALSE);
		addDisableRule("timeout", "..conferenceRoom.system.enabled", Boolean.FALSE);
	}

	protected JComponent createFormControl() {
		// The outer builder adds the 10 inset and the 10 vertical gap. The inner panel is built
		// with "ins 0" so the padding is not applied twice.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10");
		
		builder.add(createActivateControl());
		
		return builder.getForm();
	}

	@SuppressWarnings("unchecked")
	private JPanel createActivateControl() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 0");
		// Label keys are prefixed with the form id, so they resolve under
		// "ConferenceRoomDetailForm.".
		builder.add(getComponentFactory().createLabel(getId() + ".intro.label"), "span");
		builder.row("20");
		builder.add("name");
		builder.row("5");
		builder.add("adminPassword");
		builder.row("20");
		builder.add(getComponentFactory().createLabel(getId() + ".timeout.info.label"), "span");
		builder.row("10");
		// The combo box offers every ConferenceRoomTimeout constant, in declaration order, and
		// shows each one through a TranslatedListRenderer.
		Map context = new HashMap();
		context.put("selectableItems", ConferenceRoomTimeout.values());
		context.put("renderer", new TranslatedListRenderer(""));
		Binding binding = getBindingFactory().createBinding(JComboBox.class, "timeout", context);
		builder.add(binding);
		builder.row("10");
		return builder.getForm();
	}
}
