/*
 * Activates a license for one chosen box. The base class runs the dialog and sends the key; this
 * class supplies a form where the user picks a box from a combo box, sees and copies that box's
 * system id, and enters the key. An optional set of unit names, given through setFilterUnits
 * before execution, limits the boxes offered and moves the selection into that set. The command is
 * enabled only in the SYSTEM state.
 */
package com.welvotor.phoenix.licensedaddon;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.JHyperlink;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.ComboBoxBinding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.rules.constraint.InGroup;

public class ApplyBoxLicenseKeyCommand extends ApplyLicenseKeyCommand {
	
	/**
	 * Passed by reference to each form this command creates; an empty set means no filtering.
	 */
	private Set<String> filterUnits = new HashSet<String>();

	@Override
	protected AbstractForm createDialogForm(ActionCommand finishCommand, ApplyLicenseKeyObject model) {
		return new ApplyBoxLicenseKeyForm(finishCommand, model, filterUnits);
	}

	public void setFilterUnits(Collection<String> units) {
		// Replaces the contents rather than the set, so forms that already hold this set see the
		// new units; null just clears it.
		filterUnits.clear();
		if (units != null) {
			filterUnits.addAll(units);
		}
	}
	
	@Override
	protected String getDialogTitle() {
		return "ACTIVATE_IT";
	}

	@Override
	protected String getFinishCommandMessage() {
		// Used as a message key; the base dialog looks up the finish button label from it.
		return "Activate";
	}
	
	protected static class ApplyBoxLicenseKeyForm extends AbstractPhoenixForm {
		
		/**
		 * When false, the activation text and link rows are left out of the form.
		 */
		private boolean showMessage = true;
		private ActionCommand finishCommand;
		/**
		 * Optional extra binding placed above the box selector when set.
		 */
		private Binding additionBinding = null;
		private Set<String> filterUnits = null;
		/**
		 * Only chooses the label shown beside the key field; the field itself is bound to "key".
		 */
		private String keyLabelProp = "key";
		/**
		 * Passes "UNIT_" plus the box value to the inherited text lookup, e.g. box 3 becomes
		 * UNIT_3.
		 */
		private ListCellRenderer unitListRenderer = new PropertiesListRenderer() {
			@Override
			protected String getTextValue(Object value) {
				String renderValue = "UNIT_"+value;
				return super.getTextValue(renderValue);
			}
		}; 
		
		public ApplyBoxLicenseKeyForm(ActionCommand finishCommand, Object formObject, Set<String> filterUnits) {
			super(FormModelHelper.createFormModel(formObject, "LicenseKeyForm"));
			this.finishCommand = finishCommand;
			this.filterUnits = filterUnits;
		}
		
		public ApplyBoxLicenseKeyForm(ActionCommand finishCommand, ValidatingFormModel formModel, Set<String> filterUnits) {
			super(formModel);
			this.finishCommand = finishCommand;
			this.filterUnits = filterUnits;
		}
		
		public void setKeyLabelProp(String keyLabelProp) {
			this.keyLabelProp = keyLabelProp;
		}
		
		public void setShowMessage(boolean showMessage) {
			this.showMessage = showMessage;
		}
		
		public void setAdditionBinding(Binding additionBinding) {
			this.additionBinding = additionBinding;
		}
		
		@Override
		protected JComponent createFormControl() {
			// Display only, because the id follows the selected box.
			getFormModel().getFieldMetadata("systemId").setReadOnly(true);
			
			// Keep the displayed system id in sync with the selected box
			getValueModel("selectedBox").addValueChangeListener(new PropertyChangeListener(){
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Reads the new box's entry from the systemIds map, e.g. choosing box 2 copies
					// systemIds[2] into systemId.
					getValueModel("systemId").setValue(
								getValue("systemIds["+evt.getNewValue()+"]"));
				}
			});
			
			ComponentFactory componentFactory = getComponentFactory();
			SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, fillx");
			builder.setDefaultLabelContraints("right, pushx");
			
			if (showMessage) {
				builder.add(componentFactory.createLabel("ActivateIt_Text1"), "spanx");
				builder.row();
				builder.add(componentFactory.createLabel("ActivateIt_Text2"), "spanx");
				builder.row();
				// The upper-cased default language, e.g. "en" becomes "EN", fills the {0}
				// placeholder of the activation page URL message.
				String lang = Locale.getDefault().getLanguage().toUpperCase();
				String urlStr = MessageFormat.format(getMessage("URL_Activation_Page"), lang);
				JHyperlink hyperlink = new JHyperlink(urlStr,urlStr);
				builder.add(hyperlink, "spanx");
				builder.row("10");
			}
			if (additionBinding != null) {
				builder.add(additionBinding, "sgx 1");
				builder.row("20");
			}
			
			// The combo lists the boxList property and writes the user's choice to selectedBox.
			Binding binding = bindingFactory.createBoundComboBox("selectedBox", getValueModel("boxList"));
			((JComboBox)binding.getControl()).setRenderer(unitListRenderer);
			// A non-empty filter limits the offered boxes to the set. If the current box is
			// outside it, the set's first element in HashSet iteration order, which is not sorted,
			// is selected instead. Because the listener above is already registered, that change
			// also refreshes systemId.
			if (filterUnits != null && !filterUnits.isEmpty()) {
				((ComboBoxBinding)binding).setFilter(new InGroup(filterUnits));
				if (!filterUnits.contains(getValue("selectedBox"))) {
					getValueModel("selectedBox").setValue(filterUnits.toArray()[0]);
				}
			}
			builder.add(binding, "center, split2, spanx", "");
			builder.row();
			// Shares size group 1 with the key field so the two line up.
			builder.add("systemId", "sgx 1");
			JButton button = getComponentFactory().createButton("Copy");
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					onCopy();
				}
			});
			builder.add(button, "pushx, wmin button");
			builder.row();
			builder.add(builder.createLabelFor(keyLabelProp), "right");
			builder.addSingle("key", "sgx 1");
			// The finish command's button is placed on the key row, so Activate appears inside the
			// form.
			builder.add(finishCommand.createButton(),"pushx, wmin button");
			return builder.getForm();
		}
		
		private void onCopy() {
			Clipboard clipboard = getControl().getToolkit().getSystemClipboard();
			// String.valueOf turns a null id into the text "null".
			StringSelection data = new StringSelection(String.valueOf(getValue("systemId")));
			clipboard.setContents(data, data);
		}
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Only SYSTEM enables the command; INITIAL, FILE and any other state end up false.
		switch(newState) {
		case INITIAL:
			return false;
		case FILE:
			return false;
		case SYSTEM:
			return true;
		}
		return false;
	}

}
