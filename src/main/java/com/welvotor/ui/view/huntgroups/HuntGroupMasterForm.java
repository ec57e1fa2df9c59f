/*
 * Lists the hunt groups held in the parent model's "huntGroups.huntGroup" property as a table
 * sorted by displayName, with displayName and label columns. Selecting a row opens a
 * HuntGroupDetailForm. The country information is read once from the root form model, and the
 * first column's renderer uses it to replace a displayed "9".
 */
package com.welvotor.ui.view.huntgroups;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.model.HuntGroup;
import com.welvotor.ui.form.AbstractHorizontalMasterDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.form.PhoenixMasterForm;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class HuntGroupMasterForm extends PhoenixMasterForm {

	/**
	 * Read once in the constructor; the renderer uses this instance and never re-reads the model.
	 */
	private TSCountryInformation countryInfo;

	public HuntGroupMasterForm(ValidatingFormModel parentFormModel) {
		
		super(parentFormModel, "huntGroups.huntGroup", "HuntGroupMaster", HuntGroup.class);

		setSortProperty("displayName");

		FormModel formModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		this.countryInfo = (TSCountryInformation)formModel.getValueModel("countryInfo.countryCode").getValue();
	}
	
	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] {"displayName", "label"};
	}
	
	@Override
	protected TableCellRenderer[] getColumnCellRenderers() {
		// Only the first column, displayName, gets the custom renderer.
		return new TableCellRenderer[] {new ActionTableCellRenderer(), null};
	}
	
	@Override
	protected AbstractDetailForm createDetailForm(
			HierarchicalFormModel hierarchicalFormModel,
			ValueModel childFormObjectHolder, ObservableList masterList) {
		
		return new HuntGroupDetailForm(hierarchicalFormModel, childFormObjectHolder, masterList);
	}

	private class ActionTableCellRenderer extends AbstractHorizontalMasterDetailForm.HeaderRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			// When the country's hunt-group-9 value is not 9 and the cell text is "9", that value
			// is shown instead; for example 5 shows as "5". value.toString() needs a non-null cell
			// value.
			if (HuntGroupMasterForm.this.countryInfo.getCountryHuntGroup9() != 9 && value.toString().equalsIgnoreCase("9")) {
				value = String.valueOf(HuntGroupMasterForm.this.countryInfo.getCountryHuntGroup9());
			}
			
			// String.valueOf means the header renderer always receives text, even when value is
			// still the original object.
			return super.getTableCellRendererComponent(table, String.valueOf(value), isSelected, hasFocus, row, column);
		}
	}
}
