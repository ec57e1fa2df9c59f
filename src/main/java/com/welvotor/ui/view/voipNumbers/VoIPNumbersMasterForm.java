/*
 * Shows the root form's updatedVoIPList as a table of WrappedVoIPNumber rows sorted by displayId,
 * with displayId and digits columns. A selected row opens a VoIPNumbersDetailForm that receives
 * the same ConfigurationDb, so it can look up stored credentials.
 */
package com.welvotor.ui.view.voipNumbers;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.component.renderer.CountryCodeFilteringTableRenderer;
import com.welvotor.ui.form.PhoenixMasterForm;

import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class VoIPNumbersMasterForm extends PhoenixMasterForm {

	ConfigurationDb db;

	/**
	 * For a form model whose object is the configuration itself.
	 */
	public VoIPNumbersMasterForm(ValidatingFormModel formModel) {
		// The form object must be a ConfigurationDb, otherwise the cast fails.
		this(formModel, (ConfigurationDb) formModel.getFormObject());
	}

	public VoIPNumbersMasterForm(ValidatingFormModel formModel, ConfigurationDb db) {
		super(formModel, "updatedVoIPList", formModel.getId(), VoIPNumberView.WrappedVoIPNumber.class);
		this.setSortProperty("displayId");
		this.db = db;
	}

	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] {"displayId", "digits" };
	}

	@Override
	protected TableCellRenderer[] getColumnCellRenderers() {
		// Renderers line up with getColumnPropertyNames by index. Null leaves displayId with the
		// table's default renderer.
		return new TableCellRenderer [] { null, new CountryCodeFilteringTableRenderer() };
	}

	@Override
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel valueHolder, ObservableList masterList) {
		// Passes db on so the detail form can read the stored username and password of each
		// number.
		return new VoIPNumbersDetailForm(parentFormModel, "voipNumbers", valueHolder, masterList, db);
	}
}
