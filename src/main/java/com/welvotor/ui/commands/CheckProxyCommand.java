/*
 * When the system's proxy is inactive, shows a dialog with three choices: set it automatically,
 * set it manually, or ignore. The automatic choice makes the first active box the proxy. The
 * manual choice opens a form bound to the IP configuration's proxy property, where only active
 * boxes can be selected. Both choices close their dialog and then run the inherited save through
 * executeSave. The overridden checkPassword and showConfirmationDialog both return false. When the
 * proxy is already active, nothing is shown and nothing is saved.
 */
package com.welvotor.ui.commands;

import com.welvotor.model.Box;
import com.welvotor.ui.commands.fileMenu.save.AbstractSaveCommand;
import com.welvotor.ui.component.model.GenericWrappedListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedRadioButtonListRender;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.Component;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

/**
 * This command checks to make sure the current system's proxy is set.
 * If the proxy is not set, the command shows the user a dialog box giving
 * them the options of either manually setting the proxy or having phoenix
 * set it for them. If proxy setting succeeds the command executes a save.
 *
 */
public class CheckProxyCommand extends AbstractSaveCommand {

	@Override
	protected void doExecuteCommand() {
		// Only an inactive proxy triggers the dialog; the save runs later, from one of the
		// dialog's choices.
		if(!getDb().getSystem().getIpConfig().getProxy().isActive()) {
			AWTEventThreadHelper.showDialog(setProxyDialog);
		}
	}
	
	/**
	 * Method used to execute the save functionality implemented in
	 * {@link AbstractSaveCommand}. This method is not accessible externally
	 * as was implemented so the dialog boxes used in this command can
	 * call this command in order to execute the save functionality.
	 */
	final void executeSave() {
		// Calls the superclass's doExecuteCommand directly, because this class's own
		// doExecuteCommand only performs the proxy check and would never save.
		super.doExecuteCommand();
	}

	/**
	 * The same save, for the proxy dialog that stands in its own class.
	 */
	final void executeSaveNewProxy() {
		// Runs the same save as executeSave.
		executeSave();
	}
	
	/**
	 * Returns false for every save started through this command.
	 */
	@Override
	protected boolean checkPassword() {
		return false;
	}
	
	/**
	 * Returns false, like checkPassword, for every save from this command.
	 */
	@Override
	protected boolean showConfirmationDialog() {
		return false;
	}
	
	/**
	 * Created once with the command and shown again each time the proxy is found inactive.
	 */
	private ApplicationDialog setProxyDialog = new ApplicationDialog() {

		private ActionCommand autoSetProxyCommand = new ActionCommand("Button_Automatic_Save") {
			@Override
			protected void doExecuteCommand() {
				// Walks the boxes in list order and uses the first active one. If none is active,
				// the proxy is left unchanged but the save still runs.
				for(Box unit : getDb().getBox()) {
					if(unit.isActive()) {
						getDb().getSystem().getIpConfig().setProxy(unit);
						break;
					}
				}
				// The dialog is closed before the save starts.
				dispose();
				executeSave();
			}
		};
		
		private ActionCommand manualSetProxyCommand = new ActionCommand("Button_Manual") {
			@Override
			protected void doExecuteCommand() {
				// Closes this dialog before opening the manual one, so only one is on screen.
				dispose();
				new ManualSetProxyDialog().showDialog();
			}
		};
		
		@Override
		protected String getCancelCommandId() {
			// The cancel button is labelled "Ignore"; it closes the dialog without setting the
			// proxy or saving.
			return "Button_Ignore";
		}
		
		@Override
		protected JComponent createDialogContentPane() {
			setTitle(getMessage("PROXY_SET_TITLE"));
			MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gap 10");
			
			builder.add(new JLabel(new ImageIcon(this.getClass().getResource("/images/icons/error.png"))), "top");
			builder.add(getComponentFactory().createLabel("PROXY_SET_TEXT"));
			
			return builder.getPanel();
		}


		@Override
		protected boolean onFinish() {
			// Returning false keeps the dialog open; its buttons are only those listed in
			// getCommandGroupMembers.
			return false;
		}

		@Override
		protected Object[] getCommandGroupMembers() {
			// Three buttons: automatic, manual, and the cancel button labelled "Ignore".
			return new AbstractCommand[]{autoSetProxyCommand, manualSetProxyCommand, getCancelCommand()};
		}
		
	};
	
	class ManualSetProxyDialog extends LoadingDialog {

		public ManualSetProxyDialog() {
			super("SET_PROXY_TITLE", 14, 100);
		}
		
		@Override
		protected Form createForm() {
			return new ManualSetProxyForm(getFormModel());
		}
		
		@Override
		protected ValidatingFormModel createFormModel() {
			// The form edits the IP configuration, so the bound "proxy" property is set on it
			// directly.
			return FormModelHelper.createFormModel(getDb().getSystem().getIpConfig(), "test");
		}
		
		@Override
		protected String getFinishCommandId() {
			return "Button_Save";
		}
		
		@Override
		public boolean onFinish() {
			// Saves and closes only when the superclass's finish succeeds; otherwise the dialog
			// stays open and nothing is saved.
			if(super.onFinish()) {
				dispose();
				executeSave();
				
				return true;
			}
			return false;
		}
	}
	
	private class ManualSetProxyForm extends AbstractForm {

		public ManualSetProxyForm(FormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, fill");
			
			// Lists every box, and the selected one becomes the value of the IP configuration's
			// "proxy" property.
			Binding binding = bindingFactory.createBoundList("proxy", getDb().getBox());
			
			JList unitList = (JList) binding.getControl();
			unitList.setCellRenderer(new ProxyCellRenderer());
			// Ignores any selection whose first index is an inactive box, so only active boxes can
			// become the proxy.
			unitList.setSelectionModel(new GenericWrappedListSelectionModel(unitList.getSelectionModel()) {			
				@Override
				public void setSelectionInterval(int index0, int index1) {
					Box unit = (Box) unitList.getModel().getElementAt(index0);
					if(unit.isActive()) {
						super.setSelectionInterval(index0, index1);
					}
				}
			});
			// Removes every mouse motion listener, so dragging over the list no longer moves the
			// selection.
			for(MouseMotionListener l : unitList.getMouseMotionListeners()) {
				unitList.removeMouseMotionListener(l);
			}
			
			builder.addSingle(binding, "spanx, growx");
			
			return builder.getForm();
		}
	}
	
	private static class ProxyCellRenderer extends TranslatedRadioButtonListRender {
		@Override
		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Values are cast to Box; rows for inactive boxes are shown disabled, matching the
			// selection model that rejects them.
			if(comp.isEnabled() && !((Box)value).isActive()) {
				comp.setEnabled(false);
			}
			return comp;
		}
	}
}
