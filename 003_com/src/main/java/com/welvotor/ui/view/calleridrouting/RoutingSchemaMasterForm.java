/*
 * Lists the routing schemas held in the parent form's updatedRoutingSchemas list, showing index
 * and label columns sorted by index, under an explanatory label. The selected schema is edited in
 * a RoutingSchemaDetailForm.
 */
package com.welvotor.ui.view.calleridrouting;

import com.welvotor.ui.form.PhoenixMasterForm;
import com.welvotor.ui.support.MiGLayoutBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractDetailForm;

public class RoutingSchemaMasterForm extends PhoenixMasterForm {

	public RoutingSchemaMasterForm(ValidatingFormModel parentFormModel) {
		super(parentFormModel, "updatedRoutingSchemas", "routingSchemas", WrappedRoutingSchema.class);
		// The index is the 1-based position that CallerIdView gives each schema, so sorting keeps
		// the stored order.
		setSortProperty("index");
	}

	@Override
	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();
		// The row constraints "[][grow]" keep the info label at its natural height and give all
		// extra vertical space to the table row.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, gapy 10, fill", "", "[][grow]");
		builder.add(componentFactory.createLabel("callerid.group.info.text"), "growx");
		builder.row();
		JComponent comp = super.createFormControl();
		// The table's own border is cleared so it does not sit inside the help border of the
		// panel.
		comp.setBorder(null);
		builder.add(comp, "span, grow");
		builder.addHelpBorder("callerid.group.title", "Help_CallerID_RoutingGroups");
		return builder.getPanel();
	}

	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] { "index", "label" };
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder, ObservableList masterList) {
		return new RoutingSchemaDetailForm(parentFormModel, "routingSchemas", childFormObjectHolder, masterList);
	}
}
