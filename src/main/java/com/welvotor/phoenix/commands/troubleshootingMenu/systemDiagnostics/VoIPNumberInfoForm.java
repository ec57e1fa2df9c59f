/*
 * Builds a read-only diagnostics view over a SystemDiagnostics object, stacking two titled panels:
 * a grid of active service providers above a sortable table of VoIP numbers. Both panels bind
 * through the form model the constructor creates from the diagnostics object. The provider count
 * is read once in the constructor, so the grid's rows follow the list size at that moment. Empty
 * provider fields show a localized not-available text instead of a blank cell.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisplayValueProviderTableCellRenderer;
import com.welvotor.phoenix.common.ui.PropertiesTableCellRenderer;
import com.welvotor.phoenix.common.ui.binding.TableBinding;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class VoIPNumberInfoForm extends AbstractPhoenixForm {
	
	/**
	 * Fixed at construction, and createServiceProvidersControl loops over indices 0 to
	 * numProviders - 1, so providers added to the list later are not shown.
	 */
	private final int numProviders;
	
	public VoIPNumberInfoForm(SystemDiagnostics formObject) {
		super(FormModelHelper.createFormModel(formObject, "VoIPNumberInfoForm"));
		numProviders = formObject.getServiceProviderList().size();
	}

	@Override
	protected JComponent createFormControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fill");
		
		builder.add(createServiceProvidersControl(), "grow");
		builder.row();		

		builder.add(createVoIPNumbersControl(), "grow");
		
		return builder.getForm();
	}
	
	private JComponent createServiceProvidersControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, fillx");
		
		// Header labels use the unindexed list path, so their text comes from the shared property
		// label rather than from a particular element.
		String prefix = "serviceProviderList.";
		builder.add( builder.createLabelFor(prefix+"providerName"), "center" );
		builder.add( builder.createLabelFor(prefix+"proxy"), "center" );
		builder.add( builder.createLabelFor(prefix+"registrar"), "center" );
		builder.add( builder.createLabelFor(prefix+"outBoundProxy"), "center" );
		builder.add( builder.createLabelFor(prefix+"realm"), "center" );
		
		for (int i=0 ; i<numProviders ; i++) {
			prefix = "serviceProviderList["+i+"].";
			// Boolean.TRUE.equals skips providers whose active flag is false or null; with three
			// providers where only index 1 is active, one data row follows the header.
			if (Boolean.TRUE.equals(getValue(prefix+"active"))) {
				builder.row();
				// The name uses a plain JLabel, while the other four columns use NotAvailableLabel
				// so blank values still show text.
				Binding binding = bindingFactory.createBinding(JLabel.class, prefix+"providerName");
				builder.addSingle(binding, "center");
				binding = bindingFactory.bindControl(new NotAvailableLabel(), prefix+"proxy");
				builder.addSingle(binding, "center");
				binding = bindingFactory.bindControl(new NotAvailableLabel(), prefix+"registrar");
				builder.addSingle(binding, "center");
				binding = bindingFactory.bindControl(new NotAvailableLabel(), prefix+"outBoundProxy");
				builder.addSingle(binding, "center");
				binding = bindingFactory.bindControl(new NotAvailableLabel(), prefix+"realm");
				builder.addSingle(binding, "center");
			}
		}
		
		builder.addTitleBorder("VoIPNumberInfoForm.serviceProviderList.title");
		return builder.getForm();
	}
		
	/**
	 * A non-static inner class, so setText can call the enclosing form's getMessage.
	 */
	private class NotAvailableLabel extends JLabel {
		
		private static final String NA_STRING = "NOT_AVAILABLE";

		@Override
		public void setText(String text) {
			// Both null and empty text become the localized NOT_AVAILABLE message; any other value
			// passes through unchanged.
			if (text == null || "".equals(text)) {
				text = getMessage(NA_STRING);
			}
			super.setText(text);
		}
		
	}

	private JComponent createVoIPNumbersControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, fillx");
		
		TableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
		TableCellRenderer propertiesRenderer = new PropertiesTableCellRenderer();		
		TableCellRenderer displayValueRenderer = new DisplayValueProviderTableCellRenderer();
		// The six columns map to the six renderers by position: serviceProvider uses the
		// display-value renderer, status uses the properties renderer, and the rest use the
		// default renderer.
		final TableBinding binding = new TableBinding(getFormModel(), "voipNumberInfoList",
				new String[] { "serviceProvider", "digits", "username", "password", "status", "expires" },
				new TableCellRenderer[] { displayValueRenderer, defaultRenderer, defaultRenderer, defaultRenderer, propertiesRenderer, defaultRenderer },
				new Boolean[] { false, false, false, false, false, false });
		binding.setMaximizedColumns(new Integer[] {  });
		binding.setHeaderSizePadding(21);

		JTable table = (JTable) binding.getControl();
		// The sorter wraps the binding's own table model, so sorting reorders the view without
		// reordering the bound list.
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		table.setRowSorter(sorter);

		// growprioy 101 is above MiG Layout's default grow priority of 100, so this table gets
		// extra vertical space before other components.
		builder.addSingleInScrollPane(binding, "growy, growprioy 101, growx, span");
		builder.addTitleBorder("VoIPNumberInfoForm.voipNumberInfoList.title");
		return builder.getForm();
	}

}
