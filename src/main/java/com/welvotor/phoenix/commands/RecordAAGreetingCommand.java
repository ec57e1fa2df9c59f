/*
 * Lets the user pick an eligible extension in a dialog and, on save, sends it to the
 * record-from-extension command of one auto attendant. Loading and filtering the extensions and
 * writing the choice are done by SelectLextActionCommand. This class gives the command path and a
 * form with an info label above a combo box sorted by display name.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.common.model.LightExtension;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.swing.ComboBoxBinding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class RecordAAGreetingCommand extends SelectLextActionCommand {

	@Override
	protected AbstractForm createDialogForm(
			SelecteExtensionModel formObject) {
		return new RecordAAGreetingForm(formObject);
	}

	@Override
	protected String getSaveCommandFormat() {
		// For example, setAutoAttendantId(12) makes the saved path
		// /db/autoAttendant[12]/recordFromExtensionCommand.
		return"/db/autoAttendant[{0}]/recordFromExtensionCommand";
	}
	
	/**
	 * Replaces the save arguments with this single id, which fills {0} in the path; it must be set
	 * before the dialog saves.
	 */
	public void setAutoAttendantId(Integer value){
		getFormObject().setSaveCommandArgs(value);
	}
	
	private class RecordAAGreetingForm extends AbstractForm{

		public RecordAAGreetingForm(SelecteExtensionModel formObject) {
			super(FormModelHelper.createFormModel(formObject, "recordAAGreetingCommand"));
		}

		
		@Override
		protected JComponent createFormControl() {
			SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fillx, ins 0, gapy 10");
			
			builder.add(getComponentFactory().createLabel("recordAAGreetingCommand.info"), "spanx");
			builder.row();
			
			ValueModel extListVM = getValueModel("extensions");
			// Binds the selection to selectedExtension and lists the model's extensions by their
			// displayValue, ordered by the display name comparator.
			ComboBoxBinding binding = (ComboBoxBinding)bindingFactory.createBoundComboBox("selectedExtension", extListVM, "displayValue");
			binding.setComparator(LightExtension.DISPLAY_NAME_ORDER_COMPARATOR);
			builder.add(binding, "growx");
			
			return builder.getForm();
		}
		
	}
	
}
