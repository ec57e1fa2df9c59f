/*
 * Master table of caller id entries that shows slot and tag columns sorted by slot, with an
 * EntryDetailForm for the selected row. It also passes the routing schema detail form model
 * through to that detail form, so label changes repaint its drop-down.
 */
package com.welvotor.phoenix.calleridrouting;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.forms.AbstractHorizontalMasterDetailForm;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

/**
 * Master form for editing caller id entries.
 * 
 */
public class EntryMasterForm extends AbstractHorizontalMasterDetailForm {
	// Columns to display in the table
	private static final String[] COLUMNS = new String[] { "entry", "tag" };

	/**
	 * Constructor
	 * 
	 * @param parentFormModel
	 * @param property
	 * @param formId
	 */
	public EntryMasterForm(ValidatingFormModel parentFormModel, String property, String formId) {
		super(parentFormModel, property, formId, Entry.class);
		// Sorting by slot keeps rows in index order, which is 1 to 200 after a load.
		setSortProperty("entry");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String[] getColumnPropertyNames() {
		return COLUMNS;
	}

	/**
	 * Create the form
	 */
	@Override
	protected JComponent createFormControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, gapy 10, fill");
		// The parent class's table has its own border removed, so only the help border drawn
		// around it shows.
		JComponent comp = super.createFormControl();
		comp.setBorder(null);
		builder.add(comp, "span, growx");
		// Takes the message key for the title and the help id for this list.
		builder.addHelpBorder("callerid.lookuplist.title", "Help_CallerID_RoutingList");
		return builder.getPanel();
	}

	/**
	 * Create the detail form
	 */
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder, ObservableList masterList) {
		// setRoutingSchemaDetailFormModel casts getDetailForm() back to EntryDetailForm, so the
		// detail form created here must stay of that type.
		return new EntryDetailForm(parentFormModel, "entry", childFormObjectHolder, masterList);
	}

	/**
	 * Set the routing schemes form model
	 * 
	 * @param formModel
	 */
	public void setRoutingSchemaDetailFormModel(FormModel formModel) {
		((EntryDetailForm) getDetailForm()).setRoutingSchemaDetailFormModel(formModel);
	}

}
