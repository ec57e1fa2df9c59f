/*
 * Lists the routing schemas in a table of index and label, sorted by index, with a
 * RoutingSchemaDetailForm for the selected row. createFormControl places an info label above the
 * inherited master-detail control and wraps both in a help border.
 */
package com.welvotor.phoenix.calleridrouting;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.forms.AbstractHorizontalMasterDetailForm;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class RoutingSchemaMasterForm extends AbstractHorizontalMasterDetailForm {
	
	/**
	 * Property names shown as table columns, in this order.
	 */
	private static final String[] COLUMNS = { "index", "label" };
	
	public RoutingSchemaMasterForm(ValidatingFormModel parentFormModel, String property, String formId) {
		super(parentFormModel, property, formId, RoutingSchema.class);
		setSortProperty("index");
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, gapy 10, fill", "", "[][grow]");
		JLabel routingGroupsLabel = new JLabel(getMessage("callerid.group.info.text"));
		builder.add(routingGroupsLabel, "growx");
		builder.row();
		JComponent comp = super.createFormControl();
		// The inner border is dropped because the help border added below already frames the whole
		// panel.
		comp.setBorder(null);
		builder.add(comp, "span, grow");
		builder.addHelpBorder("callerid.group.title", "Help_CallerID_RoutingGroups");
		return builder.getPanel();
	}
	
	@Override
	protected String[] getColumnPropertyNames() {
		return COLUMNS;
	}

	@Override
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel,
			ValueModel childFormObjectHolder, ObservableList masterList) {
		// Each selected row is edited in a new detail form under the routingSchemas form id,
		// sharing the master list.
		return new RoutingSchemaDetailForm(parentFormModel, "routingSchemas",
				childFormObjectHolder, masterList);
	}
}
