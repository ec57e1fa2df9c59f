package com.welvotor.ui.view.autoAttendants;

import ca.odell.glazedlists.matchers.AbstractMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;

import com.welvotor.model.AutoAttendant;
import com.welvotor.ui.form.PhoenixMasterForm;

import javax.swing.JTable;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class AutoAttendantMasterForm extends PhoenixMasterForm
{
	private ActiveDetailMatcherEditor matcher = new ActiveDetailMatcherEditor();

	/**
	 * Shows only auto attendants that are active or supported
	 */
	public final class ActiveDetailMatcherEditor extends AbstractMatcherEditor<AutoAttendant>
	{
		private Matcher<AutoAttendant> matcher = new Matcher<AutoAttendant>()
		{
			@Override
			public boolean matches(AutoAttendant item)
			{
				// An AA that is active stays listed even when it is not supported, so its settings
				// can still be seen and turned off.
				return item.getActive() || item.isSupported();
			}
		};

		public Matcher<AutoAttendant> getMatcher()
		{
			return matcher;
		}

		public void updatedList()
		{
			// Re-fires the same matcher so the list filters again after item state changes.
			this.fireChanged(getMatcher());
		}
	}

	/**
	 * Create the auto attendant master form.
	 * 
	 * @param parentFormModel
	 *            the form model to which the form will bind
	 */
	public AutoAttendantMasterForm(ValidatingFormModel parentFormModel)
	{
		super(parentFormModel, "autoAttendant", parentFormModel.getId(), AutoAttendant.class);
		
		setSortProperty("id");
		
		setFilterMatcherEditor(matcher);
	}

	protected String[] getColumnPropertyNames()
	{
		return new String[] {"id", "name"};
	}
	
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder, ObservableList masterList)
	{
		return new AutoAttendantDetailForm(parentFormModel, childFormObjectHolder, masterList);
	}
	
	/**
	 * Find the width of the table
	 * 
	 * @param table
	 *            the table
	 * @return the width
	 * @see com.welvotor.ui.form.PhoenixMasterForm#getTableWidth(javax.swing.JTable)
	 */
	protected int getTableWidth(JTable table)
	{
		// The table is drawn 25 pixels narrower than the parent class computes.
		return super.getTableWidth(table) - 25;
	}
}
