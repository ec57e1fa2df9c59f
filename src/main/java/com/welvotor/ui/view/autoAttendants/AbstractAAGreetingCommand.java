package com.welvotor.ui.view.autoAttendants;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.model.ExtensionType;
import com.welvotor.model.LocalExt;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

/**
 * AutoAttendant greeting commands run on a remote phone: This abstract class prompts for the user to select
 * one of their active Extension Targets.
 */
public abstract class AbstractAAGreetingCommand extends PhoenixCommand
{
	private final FormModel aaFormModel;
	/**
	 * Shared by every dialog this command opens; onAboutToShow clears it so each dialog starts
	 * with no extension picked.
	 */
	private final ValueModel selectedVM = new ValueHolder(); //a local ValueModel to store the current selection
	
	/**
	 * Create a new AbstractAAGreetingCommand using a FormModel for the AutoAttendant
	 * 
	 * @param cmdId the SpringRCP-configured ID for the command bean
	 * @param aaFormModel the <code>FormModel</code> to operate relative to
	 */
	public AbstractAAGreetingCommand(String cmdId, FormModel aaFormModel)
	{
		super(cmdId);
		this.aaFormModel = aaFormModel;
	}
	
	/**
	 * Return a String to use as the key for a resource bundle string
	 * 
	 * @return the String used as the key for a resource bundle string
	 */
	protected abstract String getDialogMessageKey();
	
	/**
	 * Return a MessageFormat for the command path
	 * 
	 * @return the MessageFormat for the command path
	 */
	protected abstract MessageFormat getCommandFormat();
	
	/**
	 * Return an Object array of arguments to populate the {@link #getCommandFormat()} with
	 * 
	 * @param autoAttendantFormModel the autoAttendantFormModel
	 * 
	 * @return an Object array arguments to populate the {@link #getCommandFormat()} with
	 */
	protected abstract Object[] getCommandArgs(FormModel autoAttendantFormModel);
	
	@Override
	protected void doExecuteCommand()
	{
		AWTEventThreadHelper.showDialog(new NoLoadingDialog(this)
		{
			@Override
			protected ValidatingFormModel createFormModel()
			{
				ValidatingFormModel formModel = FormModelHelper.createFormModel(getDb(), "playAAGreetingCommand");
				// Exposes the local holder under "selectedExtension" so the combo box binding in
				// RecordAAGreetingForm writes into selectedVM.
				FormHelper.addValueModelToFormModel(formModel, "selectedExtension", selectedVM);
				return formModel;
			}
			
			@Override
			protected Form createForm()
			{
				return new RecordAAGreetingForm(getFormModel());
			}
			
			@Override
			protected void onAboutToShow()
			{
				selectedVM.setValue(null);
			}
			
			@Override
			protected boolean onFinish()
			{
				// super.onFinish() gates the send; when it returns false the dialog stays open and
				// no command is sent.
				if (super.onFinish())
				{
					LocalExt selected = (LocalExt)selectedVM.getValue();
					MessageFormat pathFormat = getCommandFormat();
					Object[] pathArgs = getCommandArgs(aaFormModel);
					// The path comes from the subclass format and arguments; for playing, AA 3
					// gives "/db/autoAttendant[3]/playFromExtensionCommand".
					CommandEntry entry = new CommandEntry(pathFormat.format(pathArgs));
					// The chosen extension's target key is the value the command carries.
					entry.setValue(selected.getTargetKey());
					try
					{
						getDataManager().execute(entry);
						return true;
					}
					catch (TSDataAccessException e)
					{
						AWTEventThreadHelper.showDialog(new GenericErrorDialog("Connect_Error"));
						// Returning false keeps the dialog open after a connect error so the user
						// can try again.
						return false;
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * RecordAAGreeting form displays a combo box of the active extensions and allows the user to make a selection
	 */
	private class RecordAAGreetingForm extends PhoenixForm
	{
		/**
		 * Create a new RecordAAGreetingForm 
		 * 
		 * @param aaFormModel the FormModel
		 */
		public RecordAAGreetingForm(FormModel aaFormModel)
		{
			super(aaFormModel);
		}
		
		@Override
		protected JComponent createFormControl()
		{
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fillx, ins 0, gapy 10");
			builder.add(getComponentFactory().createLabel(getDialogMessageKey()), "spanx");
			builder.row();
			Map<String, Object> context = new HashMap<String, Object>();
			context.put("selectableItems", getValueModel("allLocalExts"));
			context.put("renderer", new TranslatedListRenderer());
			// Only extensions that pass ActivePhoneConstraint appear in the list.
			context.put("filter", new ActivePhoneConstraint());
			context.put("comparator", new TranslatedValueComparator());
			// Selections the filter rejects are not kept as the combo's value.
			context.put("ALLOW_INVALID_SELECTIONS_KEY", Boolean.FALSE);
			Binding binding = bindingFactory.createBinding(JComboBox.class, "selectedExtension", context);
			builder.add(binding, "growx");
			return builder.getForm();
		}
	}
	
	/**
	 * ActivePhoneConstraint accepts active extensions that are regular extensions or registered phones
	 */
	private static class ActivePhoneConstraint implements Constraint
	{
		public boolean test(Object argument)
		{
			boolean ret = false;
			if (argument instanceof LocalExt)
			{
				LocalExt lext = (LocalExt)argument;
				if (lext.isTargetActive())
				{
					// Regular extensions need only be active; every other type must also be
					// registered.
					if (lext.getPhoneModel().getExtensionType() == ExtensionType.REGULAREXT)
					{
						ret = true;
					}
					else
					{
						ret = lext.getRegistered();
					}
				}
			}
			return ret;
		}
	}
}
