/*
 * Shows the auto call-back entries as a table sorted by box id, with box id, entry index and label
 * columns. It opens an AutoCallBackDetailForm for the selected row and passes itself as that
 * form's change tracker.
 */
package com.welvotor.phoenix.autocallback;

import com.welvotor.phoenix.forms.AbstractHorizontalMasterDetailForm;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class AutoCallBackMasterForm extends AbstractHorizontalMasterDetailForm
{

	@Override
	protected String[] getColumnPropertyNames()
	{
		return new String[] { "boxId", "id", "label" };
	}

	@Override
	protected boolean isFixedSizeColumn(int column)
	{
		// Columns 0 and 1, box id and entry index, have a fixed width; only the label column sizes
		// freely.
		return column < 2;
	}

	public AutoCallBackMasterForm (ValidatingFormModel parentFormModel, String property, String formId, Class<?> detailType)
	{
		super(parentFormModel, property, formId, detailType);

		setSortProperty("boxId");
	}

	@Override
	protected AbstractDetailForm createDetailForm(
			HierarchicalFormModel formModel, ValueModel detailValueModel,
			ObservableList masterList)
	{
		return new AutoCallBackDetailForm(this, formModel, "AutoCallBackDetails", detailValueModel, masterList);
	}
}
