/*
 * Builds the VoIP tab on a child page of the parent form model as two stacked titled sections. The
 * first is a grid of the active service providers, one row each, with blank server fields shown as
 * a localized not-available message. The second is a read-only table of the enabled VoIP numbers
 * bound to allVoIPNumbers.
 */
package com.welvotor.ui.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.ui.component.renderer.PropertiesTableCellRenderer;
import com.welvotor.ui.component.renderer.TranslatedTableCellRenderer;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

@SuppressWarnings("serial")
public class VoIPNumberInfoForm extends PhoenixForm {
	
	public VoIPNumberInfoForm(HierarchicalFormModel formModel) {
		super(FormModelHelper.createChildPageFormModel(formModel, "VoIPNumberInfoForm"));
	}
	
	@Override
	protected JComponent createFormControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory,	"ins 10, gapy 10, fill");
        
        builder.add(createServiceProvidersControl(), "grow");
        builder.row();
        builder.add(createVoIPNumbersControl(), "grow");
        
        return builder.getForm();
	}
	
	private JComponent createServiceProvidersControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory,	"ins 10, fillx");
		
		Binding binding;
		String prefix = "serviceProviderList.";
		builder.add(builder.createLabelFor(prefix+"providerName"), "center");
        builder.add(builder.createLabelFor(prefix+"proxy"), "center");
        builder.add(builder.createLabelFor(prefix+"registrar"), "center");
        builder.add(builder.createLabelFor(prefix+"outBoundProxy"), "center");
        builder.add(builder.createLabelFor(prefix+"realm"), "center");
        
        // The header labels use serviceProviderList keys only for their text, while the rows bind
        // to each voIPSys.sp entry; the entry count is read once at build time.
        Integer count = ((List<?>) getValue("voIPSys.sp")).size();
        for(int i = 0; i<count; i++) {
        	prefix = "voIPSys.sp["+i+"].";
        	
        	// Only providers whose active flag is exactly Boolean.TRUE get a row; null counts as
        	// inactive.
        	if(Boolean.TRUE.equals((getValue(prefix+"active")))) {
	        	builder.row();
	        	binding = bindingFactory.createBinding(JLabel.class, prefix+"providerName");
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
	 * Shows the localized NOT_AVAILABLE message in place of null or empty text, and any other text
	 * unchanged.
	 */
	private class NotAvailableLabel extends JLabel {
		private static final String NA_STRING = "NOT_AVAILABLE";
		@Override
		public void setText(String text) {
			if(text == null || "".equals(text)) {
				text = getMessage(NA_STRING);
			} 
			super.setText(text);
		}
	}
	
	private JComponent createVoIPNumbersControl() {
		BindingFactory bindingFactory = getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, fillx");
        Binding binding;
        
        //Table Renderers
        TableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
        TableCellRenderer propertiesRenderer = new PropertiesTableCellRenderer();
        TableCellRenderer displayValueRenderer = new TranslatedTableCellRenderer();
        
        Map<String, Object> context = new HashMap<String, Object>();
        // The column, editable and renderer arrays are matched by index and must all hold six
        // entries; serviceProvider uses the translated renderer and status the properties
        // renderer.
        context.put("COLUMNS_PROP", 			new String[] { 	"serviceProvider",              "digits",       "username",     "password",     "status",       "expires"});
        context.put("EDITABLE_PROP", 			new Boolean[] { false,                          false,          false,          false,          false,          false});
        context.put("CUSTOM_RENDERERS_PROP",    new TableCellRenderer[] { displayValueRenderer, defaultRenderer, defaultRenderer, defaultRenderer, propertiesRenderer, defaultRenderer});
        context.put("INITIAL_SORT_COLUMN_PROP", 1 );
        // Only numbers whose enabled property equals true appear in the table.
        context.put("FILTER_PROP", 			    new PropertyEqualsConstraint("enabled", true));
        binding = bindingFactory.createBinding(JTable.class, "allVoIPNumbers", context);
        // growprioy 101 is above MiGLayout's default grow priority of 100, so the table claims
        // extra height first.
        builder.addSingleInScrollPane(binding, "growy, growprioy 101, growx, span");
        
        builder.addTitleBorder("VoIPNumberInfoForm.voipNumberInfoList.title");
        return builder.getForm();
	}
}
