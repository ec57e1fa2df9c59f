/*
 * Shows a read-only diagnostics table bound to the form model's allLocalExts property, in a scroll
 * pane under a titled border. The form works on a child page model named LocalExtensionInfoForm.
 * The binding context defines eight columns, none editable, with translated rendering for the
 * registration and phone model columns and plain rendering for the rest. It also keeps only
 * entries whose active property is true and sets the column sorted first.
 */
package com.welvotor.ui.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.ui.component.renderer.TranslatedTableCellRenderer;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

/**
 * Table of the active local extensions with their phones: registration, number, name, model,
 * MAC address, address and firmware.
 */
public class LocalExtensionInfoForm extends PhoenixForm {

	public LocalExtensionInfoForm(HierarchicalFormModel formModel) {
		super(FormModelHelper.createChildPageFormModel(formModel, "LocalExtensionInfoForm"));
	}

	@Override
	protected JComponent createFormControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fill");

		TableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
		TableCellRenderer translatedRenderer = new TranslatedTableCellRenderer();

		Map<String, Object> context = new HashMap<String, Object>();
		// The column, editable and renderer arrays are matched by position.
		context.put("COLUMNS_PROP", new String[] { "registered", "displayName", "firstName", "lastName",
				"phoneModel", "macAddress", "phoneURL", "phoneFirmware" });
		context.put("EDITABLE_PROP", new Boolean[] { false, false, false, false, false, false, false, false });
		context.put("CUSTOM_RENDERERS_PROP", new TableCellRenderer[] { translatedRenderer, defaultRenderer,
				defaultRenderer, defaultRenderer, translatedRenderer, defaultRenderer, defaultRenderer, defaultRenderer });
		// Position 1 in the column array, displayName.
		context.put("INITIAL_SORT_COLUMN_PROP", 1);
		// Rows whose active property is not true are left out of the table.
		context.put("FILTER_PROP", new PropertyEqualsConstraint("active", true));
		Binding binding = bindingFactory.createBinding(JTable.class, "allLocalExts", context);
		// The scroll pane spans the row and takes the form's spare height and width.
		builder.addSingleInScrollPane(binding, "growy, growprioy 101, growx, span");

		builder.addTitleBorder("LocalExtensionInfoForm.localExtensionInfoList.title");
		return builder.getForm();
	}
}
