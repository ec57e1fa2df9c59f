/*
 * Shows every active extension in a table and offers commands to add a user, add a resource, or
 * edit or remove the selected row. The add and edit commands put the extension to edit, or null
 * for a new one, in the wizard context under EDIT_EXT_KEY. They then point this page's next page
 * at an add page that leads back here, advance the wizard, and clear the redirect. The table
 * writes its selection into the "selectedExt" value model, whose listener enables edit and remove.
 * updateButtons enables the add commands depending on whether the database still has a free local
 * or remote extension.
 */
package com.welvotor.ui.wizard.initialSetup.users;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.Ext;
import com.welvotor.model.LocalExt;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.constraints.ObservablePropertyEqualsConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizard;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.wizard.WizardPage;

public class UsersPage extends PhoenixWizardPage {

	/**
	 * Wizard context key read by the add pages; a null value means a new extension is being added,
	 * otherwise the stored extension is edited.
	 */
	public static final String EDIT_EXT_KEY = "EDIT_EXT_KEY";
	
	/**
	 * The anonymous command classes need the page itself, and inside them `this` is the command,
	 * so they refer to the page through this field.
	 */
	private WizardPage thisPage = this;	
	private final ConfigurationDb db;
	
	private final ActionCommand addUserCommand = new ActionCommand("Button_AddAnotherUser") {

		@Override
		protected void doExecuteCommand() {
			setWizardContextValue(EDIT_EXT_KEY, null);
			
			PhoenixWizardPage addPage = (PhoenixWizardPage) getWizard().getPage("AddUsersPage");
			// The redirect is set only around the onNext call and cleared right after, so it lasts
			// for this one step.
			setNextPage(addPage);
			// Both finishing and going back on the add page return to this list.
			addPage.setNextPage(thisPage);
			addPage.setPreviousPage(thisPage);
			((PhoenixWizard) getWizard()).onNext();
			setNextPage(null);
		}
	};
	
	private final ActionCommand addResourceCommand = new ActionCommand("Button_AddResource") {
		@Override
		protected void doExecuteCommand() {
			setWizardContextValue(EDIT_EXT_KEY, null);
			
			PhoenixWizardPage addPage = (PhoenixWizardPage) getWizard().getPage("AddResourcePage");
			setNextPage(addPage);
			addPage.setNextPage(thisPage);
			addPage.setPreviousPage(thisPage);
			((PhoenixWizard) getWizard()).onNext();
			setNextPage(null);
		}
	};
	
	private final ActionCommand editCommand = new ActionCommand("Button_Edit") {
		@Override
		protected void doExecuteCommand() {
			FormModel formModel = getFormModel();
			Ext ext = (Ext) formModel.getValueModel("selectedExt").getValue();
			if (ext != null) {
				String nextPage;
				setWizardContextValue(EDIT_EXT_KEY, ext);
				// Only a LocalExt flagged as a resource is edited on the resource page; every
				// other extension, remote ones included, goes to the user page.
				if (ext instanceof LocalExt && ((LocalExt) ext).isResource()) {
					nextPage = "AddResourcePage";
				} else {
					nextPage = "AddUsersPage";
				}
				PhoenixWizardPage addPage = (PhoenixWizardPage) getWizard().getPage(nextPage);
				setNextPage(addPage);
				addPage.setNextPage(thisPage);
				addPage.setPreviousPage(thisPage);
				((PhoenixWizard) getWizard()).onNext();
				setNextPage(null);				
			}			
		}
	};

	private final ActionCommand removeCommand = new ActionCommand("Button_Remove") {
		@Override
		protected void doExecuteCommand() {
			FormModel formModel = getFormModel();
			Ext ext = (Ext) formModel.getValueModel("selectedExt").getValue();
			if (ext != null) {
				// Removal only deactivates the extension; the table's active == TRUE filter is
				// what hides it.
				ext.setActive(false);
			}
			
			// Forget the fax extension if it is the one being removed
			if (ext == getWizardContextValue("FAX_EXT_KEY")) {
				setWizardContextValue("FAX_EXT_KEY", null);
			}
			// Clearing the selection fires selectionListener, which disables edit and remove.
			formModel.getValueModel("selectedExt").setValue(null);
			updateButtons();
		}
	};

	private final PropertyChangeListener selectionListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// The state is read from the value model rather than from evt, so updateButtons can
			// call this with a null event.
			Object ext = getFormModel().getValueModel("selectedExt").getValue();	
			if (ext == null) {
				removeCommand.setEnabled(false);
				editCommand.setEnabled(false);
			} else {
				removeCommand.setEnabled(true);
				editCommand.setEnabled(true);
			}
		}
	};
	
	public UsersPage(ConfigurationDb db) {
		super("UsersPage");
		this.db = db;
		// The page stays incomplete until onAboutToShow marks it complete.
		setPageComplete(false);
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		ValidatingFormModel formModel = FormModelHelper.createFormModel(db, this.getId());
		FormHelper.addValueModelToFormModel(formModel, "selectedExt", Ext.class);
		// The listener is registered as the form model is built, so every selection change from
		// the table updates the edit and remove commands.
		formModel.getValueModel("selectedExt").addValueChangeListener(this.selectionListener);
		return formModel;
	}
	
	@Override
	protected Form createForm() {
		return new ListUsersForm(this.getFormModel());
	}	
		
	@Override
	public void onAboutToShow() {
		this.setPageComplete(true);
		this.updateButtons();
	}
		
	private void updateButtons() {
		// A resource needs a free local extension, while a user can take either a local or a
		// remote one.
		boolean hasFreeLext = (ModelHelper.findNextAvailableLocalExt(this.db, null, null, false) != null);
		boolean hasFreeRext = (ModelHelper.findNextAvailableRemoteExt(this.db) != null);
		this.addResourceCommand.setEnabled(hasFreeLext);
		this.addUserCommand.setEnabled(hasFreeLext || hasFreeRext);
		// Passing null refreshes edit and remove from the current selection.
		this.selectionListener.propertyChange(null);
	}
	
	
	/*
	 * Inner Classes
	 */
	private class ListUsersForm extends AbstractForm {

		public ListUsersForm(FormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			// Each command is configured before createButton is called, so the buttons receive
			// their text, which is then moved into the tooltip.
			this.getCommandConfigurer().configure(addUserCommand);
			this.getCommandConfigurer().configure(addResourceCommand);
			this.getCommandConfigurer().configure(editCommand);
			this.getCommandConfigurer().configure(removeCommand);

			ComponentFactory componentFactory = this.getComponentFactory();
			BindingFactory bindingFactory = this.getBindingFactory();
			// Two columns (the table grows, the buttons stay narrow) and three rows: intro label,
			// table (grows), info label.
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, gapy 10, fill", "[grow][]", "[][grow][]");

			builder.add(componentFactory.createLabel(this.getId() + ".intro"), "spanx");
			builder.row();
			
			AbstractButton button;
			
			Map<String, Object> context = new HashMap<String, Object>();
	        // Table binding context: the listed columns, only active extensions, read-only cells,
	        // the custom row helper, initial sort on column index 2 (displayName), and the
	        // selection written to "selectedExt".
	        context.put("COLUMNS_PROP", new String[] {"name", "phoneModel", "displayName"});
	        context.put("FILTER_PROP", new ObservablePropertyEqualsConstraint("active", Boolean.TRUE));
	        context.put("EDITABLE_PROP", false);
	        context.put("TABLE_BINDING_HELPER_PROP", new UsersTableBindingHelper());
	        context.put("INITIAL_SORT_COLUMN_PROP", 2);
	        context.put("SELECTED_PROP", "selectedExt");
	        Binding binding = bindingFactory.createBinding(JTable.class, "allExts", context);
	        builder.addSingleInScrollPane(binding, "grow");			
			
			button = addUserCommand.createButton();
			// Buttons show only an icon, and the command label becomes the tooltip.
			button.setToolTipText(button.getText());
			button.setText(null);
			button.setIcon(new ImageIcon(this.getClass().getResource("/images/icons/addUser.png")));
			// "split 4, flowy" stacks the four buttons vertically in one cell, and "sg btn" gives
			// them all the same size.
			builder.add(button, "split 4, flowy, top, pushy, sg btn");

			button = addResourceCommand.createButton();
			button.setToolTipText(button.getText());
			button.setText(null);
			button.setIcon(new ImageIcon(this.getClass().getResource("/images/icons/addResource.png")));
			builder.add(button, "sg btn");
			
			button = editCommand.createButton();
			button.setToolTipText(button.getText());
			button.setText(null);
			button.setIcon(new ImageIcon(this.getClass().getResource("/images/icons/edit.png")));
			builder.add(button, "sg btn");
			
			button = removeCommand.createButton();
			button.setToolTipText(button.getText());
			button.setText(null);
			button.setIcon(new ImageIcon(this.getClass().getResource("/images/icons/remove.png")));
			builder.add(button, "sg btn");			
						
			builder.row();
			builder.add(getComponentFactory().createLabel(this.getId() + ".callhandlingInfo"), "spanx");		
			return builder.getForm();
		}
	}	
}
