package com.welvotor.ui.view.voipconfiguration;

import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.ui.form.AbstractHorizontalMasterDetailForm;
import com.welvotor.ui.form.PhoenixMasterForm;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

/**
 * Master table over the "voIPSys.sp" list of VoIPServiceProvider, shown in two columns: id and
 * provider name. Selecting a row opens a VoIPServiceProviderDetailForm with the form id
 * "spDetail".
 */
public class VoIPServiceProviderMasterForm extends PhoenixMasterForm {

	public VoIPServiceProviderMasterForm(ValidatingFormModel parentFormModel) {
		super(parentFormModel, "voIPSys.sp", "spMaster", VoIPServiceProvider.class);
	}

	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] { "serviceProviderId", "providerName" };
	}

	@Override
	protected TableCellRenderer[] getColumnCellRenderers() {
		// The renderer array follows the column order, so only the id column gets the custom
		// renderer and the name column uses the default.
		return new TableCellRenderer[] { new ServiceProviderIdRenderer(), null };
	}

	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel valueHolder,
			ObservableList masterList) {
		return new VoIPServiceProviderDetailForm(parentFormModel, "spDetail", valueHolder, masterList);
	}

	private static class ServiceProviderIdRenderer extends AbstractHorizontalMasterDetailForm.HeaderRenderer {
		/**
		 * Id 0 is the value the detail form uses to choose the TS form.
		 */
		private static Integer TS_ID = 0;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// Traced through the branch: 0 shows as "MB", 3 shows as "SP 3", and a null value
			// falls through to string concatenation and shows as "SP null".
			if (TS_ID.equals(value)) {
				value = "MB";
			} else {
				value = "SP " + value;
			}

			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}

	}
}
