/*
 * Shows a sortable table of caller-ID routing schemas, handled as WrappedRoutingSchema objects
 * with columns "index" and "label" and sorted by "index". The selected row is edited in a
 * RoutingSchemaDetailForm. An info label sits above the table, and the whole panel is framed by a
 * help border.
 */
package com.welvotor.ui.view.calleridrouting;

import com.welvotor.ui.form.PhoenixMasterForm;
import com.welvotor.ui.support.MiGLayoutBuilder;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractDetailForm;

public class RoutingSchemaMasterForm extends PhoenixMasterForm {

	public RoutingSchemaMasterForm(ValidatingFormModel parentFormModel) {
		super(parentFormModel, "updatedRoutingSchemas", "routingSchemas", WrappedRoutingSchema.class);
		this.setSortProperty("index");
	}

	@Override
	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();
		// The row constraints "[][grow]" keep the info label row at its natural height and let the
		// table row take the remaining vertical space.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, gapy 10, fill", "", "[][grow]");
		builder.add(componentFactory.createLabel("callerid.group.info.text"), "growx");
		builder.row();
		JComponent comp = super.createFormControl();
		// Clearing the table's own border leaves the help border as the only frame.
		comp.setBorder(null);
		builder.add(comp, "span, grow");
		builder.addHelpBorder("callerid.group.title", "Help_CallerID_RoutingGroups");
		return builder.getPanel();
	}

	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] { "index", "label" };
	}

	@Override
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel,
			ValueModel childFormObjectHolder, ObservableList masterList) {
		return new RoutingSchemaDetailForm(parentFormModel, "routingSchemas", childFormObjectHolder, masterList);
	}

	/**
	 * For example, a superclass width of 500 is reported as 465.
	 */
	@Override
	protected int getTableWidth(JTable table) {
		// Narrows the reported width by a fixed margin.
		return super.getTableWidth(table) - 35;
	}

}
