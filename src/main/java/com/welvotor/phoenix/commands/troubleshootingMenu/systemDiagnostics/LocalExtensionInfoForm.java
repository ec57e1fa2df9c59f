/*
 * Shows the diagnostics' local extension list as a sortable Swing table on a titled, scrollable
 * panel. A TableBinding ties the "localExtensionInfoList" property of the form object to ten
 * columns, matching each property name by position with a cell renderer and a Boolean flag. Three
 * inner renderers handle special columns: registration as an icon, phone model with its handset
 * id, and blank network fields as not available.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.PropertiesTableCellRenderer;
import com.welvotor.phoenix.common.ui.binding.TableBinding;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;
import com.welvotor.phoenix.lext.PhoneModelEnum;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.BindingFactory;

public class LocalExtensionInfoForm extends AbstractPhoenixForm
{

	public LocalExtensionInfoForm(SystemDiagnostics formObject)
	{
		super(FormModelHelper.createFormModel(formObject, "LocalExtensionInfoForm"));
	}

	@Override
	protected JComponent createFormControl()
	{
		BindingFactory bindingFactory = getBindingFactory();
				
		// Create the form builder.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, fill");

		TableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
		
		TableCellRenderer propertiesRenderer = new PropertiesTableCellRenderer(this.getId());

		TableCellRenderer regStatusRenderer = new RegisteredTableCellRenderer();
		
		TableCellRenderer modelRenderer = new TS850iTableCellRenderer();
		
		TableCellRenderer naRenderer = new NotAvailableTableCellRenderer();
		
		// The property, renderer and flag arrays are matched by position, so all three have to
		// keep the same length and order; adding a column means adding an entry to each.
		TableBinding binding = new TableBinding(getFormModel(), "localExtensionInfoList", new String[] {
				"registered",
				"displayName",
				"extensionType",
				"location",
				"firstName",
				"lastName",
				"phoneModel",
				"macAddress",
				"ipAddress",
				"firmware",
			}, new TableCellRenderer[] {
				regStatusRenderer,
				defaultRenderer,
				propertiesRenderer,
				propertiesRenderer,
				defaultRenderer,
				defaultRenderer,
				modelRenderer,
				naRenderer,
				naRenderer,
				naRenderer,
			}, new Boolean[] { false, false, false, false, false, false, false, false, false, false });

		binding.setMaximizedColumns(new Integer[] {3, 4});
		binding.setInitialSortColumn(1);
		
		// Add the table to the form builder
		builder.addSingleInScrollPane(binding, "growy, growprioy 101, growx, span");

		builder.addTitleBorder("LocalExtensionInfoForm.localExtensionInfoList.title");

		// Create new top-level builder.
		MiGLayoutBuilder b2 = new MiGLayoutBuilder("ins 10, fill");

		// Add the form to the top-level builder, and return that top level
		// builder's component.
		b2.add(builder.getForm(), "grow");

		return b2.getPanel();
	}
	
	/**
	 * A table cell renderer for displaying the TS850i phone model.
	 *
	 */
	private class TS850iTableCellRenderer extends DefaultTableCellRenderer
	{

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
		{
 			// The parent sets colors and selection first; only the text is replaced afterwards.
 			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
 			
 			String str = getMessage(String.valueOf(value));
 			
 			if (value == PhoneModelEnum.RTX_3080) {
 				// The view row differs from the model row once the table is sorted; without this
 				// conversion the handset id of another extension would be shown.
 				int modelRow = table.convertRowIndexToModel(row);
 				Object handset = getValue("localExtensionInfoList[" + modelRow + "].handsetId");
 				
 				str += " (" + handset + ")" ;
 	 		}
 			
 			// Overrides the text the parent set from the raw value with the localized model name.
 			setValue(str);
 			
 			return comp;
		}
		
	}
	
	/**
	 * A table cell renderer that displays "Not Available" for null or empty
	 * values.
	 * 
	 */
	private static class NotAvailableTableCellRenderer extends PropertiesTableCellRenderer
	{

		private static final String NA_STRING = "NOT_AVAILABLE";
		
		@Override
		protected void setValue(Object value)
		{
			// Null and "" are swapped for the key "NOT_AVAILABLE" before reaching the parent
			// renderer, which receives the key and not the translated text.
			if (value == null || "".equals(value)) {
				value = NA_STRING;
			}
			
			super.setValue(value);
		}

	}

	
	/**
	 * A table cell renderer for displaying a registration status.
	 *
	 */
	private static class RegisteredTableCellRenderer extends DefaultTableCellRenderer
	{
		/**
		 * Both icons are loaded from the classpath once, when the class is initialized.
		 */
		private static final ImageIcon TRUE_ICON = new ImageIcon(RegisteredTableCellRenderer.class.getResource("/images/icons/checkIcon.png"));
		private static final ImageIcon FALSE_ICON = new ImageIcon(RegisteredTableCellRenderer.class.getResource("/images/icons/exclamation.png"));

		@Override
		protected void setValue(Object value)
		{
            setHorizontalAlignment(SwingConstants.CENTER);

			// Any value other than Boolean.TRUE, null included, gets the exclamation icon; the
			// parent setValue is not called, so no text is set and the cell shows only the icon.
			if (Boolean.TRUE.equals(value)) {
				setIcon(TRUE_ICON);
			} else {
				setIcon(FALSE_ICON);
			}
		}

	}

}
