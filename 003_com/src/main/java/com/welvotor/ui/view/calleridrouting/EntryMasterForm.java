/*
 * Lists the caller-ID entries held in the parent form's updatedEntries list as a table with entry
 * number and tag columns, sorted by entry number. The selected row is edited in an
 * EntryDetailForm.
 */
package com.welvotor.ui.view.calleridrouting;

import com.welvotor.ui.form.PhoenixMasterForm;
import com.welvotor.ui.support.MiGLayoutBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class EntryMasterForm extends PhoenixMasterForm {

	public EntryMasterForm(ValidatingFormModel parentFormModel) {
		// updatedEntries is the list of WrappedEntry objects that CallerIdView adds to the shared
		// form model.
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
		// The inherited control loses its own border, so the help border added around the
		// enclosing panel is the only frame.
		JComponent comp = super.createFormControl();
		comp.setBorder(null);
		builder.add(comp, "span, growx");
		builder.addHelpBorder("callerid.lookuplist.title", "Help_CallerID_RoutingList");
		return builder.getPanel();
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder, ObservableList masterList) {
		// The id "entry" is passed on as the detail form's formId.
		return new EntryDetailForm(parentFormModel, "entry", childFormObjectHolder, masterList);
	}
}
