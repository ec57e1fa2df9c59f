/*
 * Edits one routing schema: a label field above an embedded call-handling form that works on the
 * same detail form model. The border is bound to the schema's index.
 */
package com.welvotor.ui.view.calleridrouting;

import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.callHandling.CallHandlingModeForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;

public class RoutingSchemaDetailForm extends PhoenixDetailForm {

	public RoutingSchemaDetailForm(HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder, ObservableList masterList) {
		super(parentFormModel, formId, childFormObjectHolder, masterList);

		// The label is filtered with a limit of 24. Unlike the entry form's filters, the character
		// range check stays on here.
		addComponentFilter("label", new LimitedDigitTextComponentFilter(24));
	}

	@Override
	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10, fill", "", "[][grow]");

		builder.add(componentFactory.createLabel("callerid.group.label"));
		builder.addSingle("label", "pushx");
		builder.row();
		// The call-handling form is built on this detail form's model, so it edits the currently
		// selected schema.
		Form chForm = CallHandlingModeForm.createCallerIdRoutingSchemaForm(getFormModel(), true);
		builder.add(chForm.getControl(), "grow, spanx");

		builder.addBoundBorder("callerid.group.border", "index");
		return builder.getForm();
	}
}
