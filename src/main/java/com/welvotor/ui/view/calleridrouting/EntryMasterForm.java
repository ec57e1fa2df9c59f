/*
 * Shows a sortable table of caller-ID routing entries, handled as WrappedEntry objects with
 * columns "entry" and "tag" and sorted by "entry". The selected row is edited in an
 * EntryDetailForm created by createDetailForm. The superclass table is placed borderless inside a
 * panel with a help border.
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
import org.springframework.richclient.form.AbstractDetailForm;

public class EntryMasterForm extends PhoenixMasterForm {

	public EntryMasterForm(ValidatingFormModel parentFormModel) {
		super(parentFormModel, "updatedEntries", "entries", WrappedEntry.class);
		setSortProperty("entry");
	}

	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] { "entry", "tag" };
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, gapy 10, fill");
		JComponent comp = super.createFormControl();
		// The inner border is removed so that only the help border frames the table.
		comp.setBorder(null);
		builder.add(comp, "span, growx");
		builder.addHelpBorder("callerid.lookuplist.title", "Help_CallerID_RoutingList");
		return builder.getPanel();
	}

	@Override
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel,
			ValueModel childFormObjectHolder, ObservableList masterList) {
		return new EntryDetailForm(parentFormModel, "entry", childFormObjectHolder, masterList);
	}

	/**
	 * For example, a superclass width of 400 is reported as 365.
	 */
	@Override
	protected int getTableWidth(JTable table) {
		// Narrows the reported width by a fixed margin.
		return super.getTableWidth(table) - 35;
	}

}
