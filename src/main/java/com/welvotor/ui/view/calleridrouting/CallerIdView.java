/*
 * Builds the caller-ID view's form model on the database object and adds two lists of wrapped
 * entries and routing schemas to it. It then creates the entry and routing-schema master forms on
 * that same model, which is how each form finds its list by name.
 */
package com.welvotor.ui.view.calleridrouting;

import com.welvotor.model.CallerIDEntry;
import com.welvotor.model.CallerIDRoutingSchema;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.view.common.CompositeFormLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class CallerIdView extends CompositeFormLoadingView {

	@Override
	protected String getRowConstraints() {
		// The second row, which holds the routing-schema form, has a fixed height of 345 in MiG
		// syntax.
		return "[][345!]";
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		ValidatingFormModel formModel = FormModelHelper.createFormModel(getDb(), "callerID");
		List<WrappedEntry> entries = new ArrayList<WrappedEntry>();
		// Entries are numbered from 1 in list order, so three stored entries become entries 1, 2
		// and 3.
		int id = 1;
		for (CallerIDEntry entry : getDb().getCallerID().getEntry()) {
			entries.add(new WrappedEntry(id++, entry));
		}
		FormHelper.addValueModelToFormModel(formModel, "updatedEntries", new ValueHolder(entries));

		List<WrappedRoutingSchema> schemas = new ArrayList<WrappedRoutingSchema>();
		// Numbering starts again at 1 so the schema indexes do not depend on how many entries
		// there are.
		id = 1;
		for (CallerIDRoutingSchema schema : getDb().getCallerID().getRoutingSchemas()) {
			schemas.add(new WrappedRoutingSchema(id++, schema));
		}
		FormHelper.addValueModelToFormModel(formModel, "updatedRoutingSchemas", new ValueHolder(schemas));

		return formModel;
	}

	@Override
	protected Form[] createForms() {
		// Both forms get the same model, because their constructors look up updatedEntries and
		// updatedRoutingSchemas on it.
		return new Form[] { new EntryMasterForm(getFormModel()), new RoutingSchemaMasterForm(getFormModel()) };
	}
}
