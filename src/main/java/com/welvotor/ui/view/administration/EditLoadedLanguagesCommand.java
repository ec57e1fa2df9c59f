/*
 * Command that opens a dialog for managing the language files of a live system. The dialog builds
 * its form model on the ConfigurationDb. The form lists the non-empty language slots and offers
 * load and clear buttons. The clear command gets the list's selection value model, plus an
 * interceptor that shows a wait cursor on the dialog while the clear runs. The dialog closes
 * through its only button, Close.
 */
package com.welvotor.ui.view.administration;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.LanguageSlots;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.component.renderer.GradientListCellRenderer;
import com.welvotor.ui.constraints.ObservablePropertyEqualsConstraint;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.Component;
import java.awt.Cursor;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.ActionCommandInterceptor;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class EditLoadedLanguagesCommand extends PhoenixCommand {

    public EditLoadedLanguagesCommand() {
        super("Button_Edit");
    }
    
    @Override
    public boolean isEnabled() {
        // Checked each time it is asked, so the command turns off whenever the db is not a live
        // system.
        return super.isEnabled() && getDb().isLiveSystem();
    }

    protected void doExecuteCommand() {
    	final ConfigurationDb db = getDb();
    	AWTEventThreadHelper.showDialog(new EditLanguagesDialog(db));
    }
    
    private static class EditLanguagesDialog 
    	extends NoLoadingDialog
    {
    	
    	private final ConfigurationDb db;
    	
    	public EditLanguagesDialog(final ConfigurationDb db) {
    		setTitle(getMessage("Admin_Language_File_Management"));
    		this.db = db;
    	}

		@Override
		protected ValidatingFormModel createFormModel() {
			// The form model wraps the db, so form properties such as languages.languageSlots
			// resolve against it.
			return FormModelHelper.createFormModel(db);
		}

		@Override
		protected Form createForm() {
			return new EditLanguagesForm(new ClearCommandInterceptor(), getFormModel());
		}

		@Override
		protected String getFinishCommandId() {
			return "Button_Close";
		}

		@Override
		protected Object[] getCommandGroupMembers() {
			// The finish command is the only member, so Close is the only button in the dialog.
			return new AbstractCommand[] { getFinishCommand() };		
		
		}
		
		private class ClearCommandInterceptor 
			implements ActionCommandInterceptor
		{

			/**
			 * Restores the normal cursor that preExecution replaced.
			 */
			public void postExecution(ActionCommand command) {
				getDialog().setCursor(Cursor.getDefaultCursor());
			}

			public boolean preExecution(ActionCommand command) {
				getDialog().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Always returns true, so the interceptor never stops the clear from running.
				return true;
			}
			
		};	
    }
    
    private static class EditLanguagesForm extends AbstractForm {
    	
    	/**
    	 * Marker appended to the first row of the list and explained by the label below it.
    	 */
    	private static final String DEFAULT_LANG_STR = "**";
    	
    	private static final String SELECTION_PROPERTY = "SELECTION_PROPERTY";

		private final ActionCommandInterceptor clearInterceptor;

    	public EditLanguagesForm(final ActionCommandInterceptor clearInterceptor,
    	                      	 FormModel formModel) 
    	{
    		super(formModel);
    		this.clearInterceptor = clearInterceptor;
    		// The selection holder is typed to LanguageSlots and is shared with the clear command,
    		// which reads the slot from it.
    		FormHelper.addValueModelToFormModel(getFormModel(), SELECTION_PROPERTY, new ValueHolder(), LanguageSlots.class);
    	}

		@Override
		protected JComponent createFormControl() {
            final ComponentFactory componentFactory = getComponentFactory();
            final BindingFactory bindingFactory = getBindingFactory();
            final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, gap 10, fill");
            final Map<String, Object> context = new HashMap<String, Object>();
            context.put("selectableItems", getValueModel("languages.languageSlots"));
            // Only slots whose empty property is false are listed.
            context.put("filter", new ObservablePropertyEqualsConstraint("empty", Boolean.FALSE));
            context.put("renderer", new LanguageCellRenderer());
            final JList list = componentFactory.createList();
            list.setVisibleRowCount(4);
            final Binding binding = bindingFactory.bindControl(list, SELECTION_PROPERTY, context);			
			builder.addSingleInScrollPane(binding, "wmin 250, growy, growx");
			final AbstractCommand loadCmd = new LoadLanguageFileCommand();
			getCommandConfigurer().configure(loadCmd);
			builder.add(loadCmd.createButton(), "top, wmin button, split 2, flowy");
			// Giving the clear command the same selection model makes its enabled state follow the
			// list selection.
			final ActionCommand clearCmd = new ClearLanguageFileCommand(getValueModel(SELECTION_PROPERTY));
			getCommandConfigurer().configure(clearCmd);
			clearCmd.addCommandInterceptor(clearInterceptor);
			builder.add(clearCmd.createButton(), "pushy, wmin button");
			builder.row();
			// The legend under the list pairs the "**" marker with its explanatory text.
			builder.add(componentFactory.createLabel(DEFAULT_LANG_STR + ' ' +  getMessage("Admin_Language_Text")));
			return builder.getForm();
		}
    	
		private class LanguageCellRenderer extends GradientListCellRenderer {
			
			@Override
			public Component getListCellRendererComponent(final JList list,
														  final Object value,
														  final int index,
														  final boolean isSelected,
														  final boolean cellHasFocus)
			{
				// The superclass call supplies the colors; only the text is replaced below.
				final Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (null == value) {
					setText("");
				}
				else {
					// Each listed slot must be a MessageSourceResolvable, since its text is
					// resolved through the form's messages.
					setText(EditLanguagesForm.this.getMessages().getMessage((MessageSourceResolvable)value));
					// The first row of the filtered list gets " **" appended to its text.
					if (index == 0) {
						setText(getText() + ' ' + DEFAULT_LANG_STR);
					}
				}
				return comp;
			}
		}

    }

}
