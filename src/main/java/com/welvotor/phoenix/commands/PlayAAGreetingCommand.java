/*
 * Lets the user pick an eligible extension in a dialog and, on save, sends it to the
 * play-from-extension command of one auto attendant. SelectLextActionCommand loads and filters the
 * extensions and performs the save. This class supplies the command path and a form holding an
 * info label and a sorted extension combo box.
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

public class PlayAAGreetingCommand extends SelectLextActionCommand {

	@Override
	protected AbstractForm createDialogForm(
			SelecteExtensionModel formObject) {
		return new RecordAAGreetingForm(formObject);
	}

	@Override
	protected String getSaveCommandFormat() {
		// {0} is filled from the model's save arguments; for example, setAutoAttendantId(3) gives
		// /db/autoAttendant[3]/playFromExtensionCommand.
		return"/db/autoAttendant[{0}]/playFromExtensionCommand";
	}
	
	/**
	 * Stores the id as the only save argument; until this is called the arguments are empty and
	 * the path keeps {0} unfilled.
	 */
	public void setAutoAttendantId(Integer value){
		getFormObject().setSaveCommandArgs(value);
	}
	
	private class RecordAAGreetingForm extends AbstractForm{

		public RecordAAGreetingForm(SelecteExtensionModel formObject) {
			super(FormModelHelper.createFormModel(formObject, "playAAGreetingCommand"));
		}

		
		@Override
		protected JComponent createFormControl() {
			SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fillx, ins 0, gapy 10");
			
			builder.add(getComponentFactory().createLabel("playAAGreetingCommand.info"), "spanx");
			builder.row();
			
			ValueModel extListVM = getValueModel("extensions");
			// The options come from the model's extensions list and the choice binds to
			// selectedExtension; each entry shows its displayValue and the list is ordered by
			// display name.
			ComboBoxBinding binding = (ComboBoxBinding)bindingFactory.createBoundComboBox("selectedExtension", extListVM, "displayValue");
			binding.setComparator(LightExtension.DISPLAY_NAME_ORDER_COMPARATOR);
			builder.add(binding, "growx");
			
			return builder.getForm();
		}
		
	}
	
}
