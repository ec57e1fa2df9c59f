/*
 * Customizes the users table for the extension list. For each row it builds a form model with a
 * derived "name" and, for remote extensions, fixed phone model and location values.
 * getColumnProperty maps the generic "association" column to a property that depends on the
 * extension kind. createColumnBinding then builds the cell bindings, adding placeholder overlay
 * borders to several of them.
 */
package com.welvotor.ui.wizard.initialSetup.users;

import com.welvotor.model.ExtensionType;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneModel;
import com.welvotor.model.RemoteExt;
import com.welvotor.ui.binding.TableBindingHelper;
import com.welvotor.ui.binding.TranslatedLabelBinding;
import com.welvotor.ui.component.border.MessageOverlayBorder;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.valueModel.JoinReadOnlyValueModel;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.swing.TextComponentBinder;

public class UsersTableBindingHelper extends TableBindingHelper {
	
	private static final Border MAC_BORDER = new MessageOverlayBorder("<Enter MAC>");
	private static final Border JACK_BORDER = new MessageOverlayBorder("<Select Jack>", 4, 2);
	private static final Border NUMBER_BORDER = new MessageOverlayBorder("<Enter Number>");	
	private static final Border DISPLAY_NAME_BORDER = new MessageOverlayBorder("<Enter Ext>");
		
	@Override
	public String getColumnProperty(FormModel formModel, int column) {
		String property = super.getColumnProperty(formModel, column);
		if ("association".equals(property) && formModel != null) {
			Object formObject = formModel.getFormObject();
			if (formObject instanceof LocalExt) {
				ValueModel modelVM = formModel.getValueModel("phoneModel");
				PhoneModel phoneModel = (PhoneModel) modelVM.getValue();
				ExtensionType type = phoneModel.getExtensionType();
				if (type == ExtensionType.REGULAREXT) {
					property = "extId";
				} else {
					property = "macAddress";
				}
			} else if (formObject instanceof RemoteExt) {
				property = "number";
			}
		}
		return property;
	}

	@Override
	public HierarchicalFormModel createFormModel(Object rowObject, String parentFormId) {		
		ValidatingFormModel formModel = FormModelHelper.createFormModel(rowObject, parentFormId);

		// Add name as a read-only join of first and last name
		ValueModel nameVM = new JoinReadOnlyValueModel(" ", formModel, "firstName", "lastName");
		FormHelper.addValueModelToFormModel(formModel, "name", nameVM);
				
		if (rowObject instanceof RemoteExt) {
			// If the row model is for an RemoteExt, create a pseudo phoneModel	and
			// location
			FormHelper.addValueModelToFormModel(formModel, "phoneModel", "Cell Phone");
			FormHelper.addValueModelToFormModel(formModel, "location", "Mobile");
		}
		
		return formModel;
	}

	@Override
	public Binding createColumnBinding(FormModel formModel, BindingFactory bindingFactory, String fieldName) {
		Binding binding = null;
		Object formObject = formModel.getFormObject();
		if ("displayName".equals(fieldName)) {
			binding = super.createColumnBinding(formModel, bindingFactory, fieldName);
			this.addBorderToBindingComponent(binding, DISPLAY_NAME_BORDER);			
		} else if ("extId".equals(fieldName)) {
			// extId is chosen only for LocalExt rows, which makes the cast safe to rely on; boxId
			// 3 and extId 5 render as "Plug Unit 3 into E5", and a null value renders as empty.
			binding = new TranslatedLabelBinding(new DefaultTableCellRenderer(), formModel, "extId") {
				@Override
				protected String getTextValue(Object value) {
					if (value != null) {
						return "Plug Unit " + ((LocalExt) formObject).getBoxId() + " into E" + value;
					}
					return "";
				}
			};
			this.addBorderToBindingComponent(binding, JACK_BORDER);
		} else if ("macAddress".equals(fieldName)) {
			binding = super.createColumnBinding(formModel, bindingFactory, fieldName);
			this.addBorderToBindingComponent(binding, MAC_BORDER);
		} else if ("number".equals(fieldName)) {
			binding = super.createColumnBinding(formModel, bindingFactory, fieldName);
			this.addBorderToBindingComponent(binding, NUMBER_BORDER);
		} else if ("location".equals(fieldName)) {
			// Location is shown as a read-only translated label
			binding = new TranslatedLabelBinding(new DefaultTableCellRenderer(), formModel, "location");			
		} else if ("phoneModel".equals(fieldName)) {
			Map<String, Object> context = new HashMap<String, Object>();
			if (formObject instanceof RemoteExt) {
				// Remote extensions carry a plain text phone model
				binding = (new TextComponentBinder()).bind(formModel, fieldName, context);
				// The text binding is not created through the factory, so its control is adjusted
				// here to match the other table cells.
				this.updateBindingControl(binding.getControl());
			} else {
				binding = new TranslatedLabelBinding(new DefaultTableCellRenderer(), formModel, "phoneModel") {
					@Override
					protected String getTextValue(Object value) {
						if (value != null && value instanceof PhoneModel) {
							String model = super.getTextValue(value);
							String type = super.getTextValue(((PhoneModel) value).getPhoneType());
							// This avoids repeating the type: a model text that already starts
							// with the type text is shown as is, and otherwise the type is put in
							// front with a space.
							if (model.startsWith(type)) {
								return model;
							} else {
								return type + " " + model;
							}				
						}
						return "";
					}										
				};
			}
		} else {
			binding = super.createColumnBinding(formModel, bindingFactory, fieldName);
		}
		return binding;
	}
	
	private void addBorderToBindingComponent(Binding binding, Border border) {
		JComponent component = binding.getControl();
		// The overlay is combined with the control's existing border rather than replacing it.
		Border b = new CompoundBorder(component.getBorder(), border);
		component.setBorder(b);		
	}	
}
