/*
 * Lists VoIP numbers in a master table with displayId and digits columns, sorted by displayId, and
 * creates a VoIPNumbersDetailForm for editing the selected row. It passes itself as the detail
 * form's ChangeSetProvider, so detail changes collect here.
 */
package com.welvotor.phoenix.voipnumbers;

import com.welvotor.phoenix.common.ui.CountryCodeFilteringTableRenderer;
import com.welvotor.phoenix.forms.AbstractHorizontalMasterDelayedDetailForm;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class VoIPNumbersMasterForm extends AbstractHorizontalMasterDelayedDetailForm
{
	private static final String[] COLUMNS = { "displayId", "digits" };

	public VoIPNumbersMasterForm(ValidatingFormModel parentFormModel, String property, String formId,
		VoIPNumberLoader loader)
	{
		super(parentFormModel, property, formId, VoIPNumber.class, loader);
		setSortProperty("displayId");
	}

	@Override
	protected String[] getColumnPropertyNames()
	{
		return COLUMNS;
	}

	@Override
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel valueHolder,
		ObservableList masterList)
	{
		// Passing this as the ChangeSetProvider is what lets the detail form's addChange reach
		// this form's change set.
		VoIPNumbersDetailForm form = new VoIPNumbersDetailForm(parentFormModel, "voipNumbers", valueHolder, masterList,
			this);
		form.initialize();
		return form;
	}

	@Override
	protected void installTableRenderer()
	{
		super.installTableRenderer();
		// This renderer covers every column whose class resolves to Object.
		getMasterTable().setDefaultRenderer(Object.class, new CountryCodeFilteringTableRenderer());
	}
}
