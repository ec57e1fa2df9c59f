/*
 * Warns that no administrator password is set and offers a form to enter one. The dialog appears
 * only when the user setting under SUPPRESS_KEY parses as true. Its loader starts the form with an
 * empty password, and on finish the "Don't show" checkbox is written back before the form saves
 * the password through the loader. The form binds a password field and a confirmation field to an
 * Administration holder.
 */
package com.welvotor.phoenix.commands.fileMenu.save;

import com.welvotor.phoenix.administration.Administration;
import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EncryptedStringDataAccessType;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.richclient.util.GuiStandardUtils;

public class SetPasswordCommand extends PhoenixCommand {
	
	@SuppressWarnings("unchecked")
	@Override
	protected void doExecuteCommand() {
		XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
		// The stored value means show the warning; the shipped settings hold true.
		Boolean showDialog = Boolean.parseBoolean(userSettings.get(SUPPRESS_KEY));
		// Boolean.parseBoolean yields false for a missing setting or any text other than "true" in
		// any letter case, so in those cases no dialog is shown.
		if (showDialog){
			ApplicationDialog dialog = new LoadableApplicationDialog<Administration>("WARNING", 350, 160) {
				
				// One loader and one holder per dialog. The holder is both the form's model and
				// the object the loader saves.
				private PasswordHolderLoader loader = new PasswordHolderLoader();
				private Administration passwordHolder = new Administration();
				private JCheckBox dontShowCheckbox;

				// Finish is the only button, so the dialog closes through onFinish.
				@Override
				protected Object[] getCommandGroupMembers() {
					return new Object[]{
							getFinishCommand()
					};
				}

				// Returns false so the dialog does not show its loading card.
				@Override
				public boolean isShowLoadingCard() {
					return false;
				}
				
				@Override
				protected JComponent createForm() {
					NoPasswordForm form = new NoPasswordForm(passwordHolder);
					addCommitableForm(form);
					return new FormBackedDialogPage(form).getControl();
				}

				// The loader receives this command's communication manager each time it is
				// requested, before it reads or saves.
				@Override
				protected AbstractModelLoader<Administration> getLoader() {
					loader.setCommunicationManager(SetPasswordCommand.this.getCommunicationManager());
					return loader;
				}

				@Override
				protected ChangeSetProvider getChangeSetProvider() {
					// Returns null, so the dialog has no change-set provider.
					return null;
				}

				@Override
				protected Administration getModelObject() {
					return passwordHolder;
				}
				
				// A ticked box stores false, which suppresses the dialog next time. This relies on
				// createButtonBar having created the checkbox.
				@Override
				public boolean onFinish(){
					userSettings.set(SUPPRESS_KEY, String.valueOf(!dontShowCheckbox.isSelected()));
					return super.onFinish();
				}
				
				// Places the checkbox on the left of the standard buttons. The checkbox is created
				// here, which is why onFinish can read it.
				@Override
				protected JComponent createButtonBar() {
					JPanel panel = new JPanel(new BorderLayout());
					panel.setOpaque(false);
					dontShowCheckbox = new JCheckBox(getMessage("NO_PASSWORD_ENABLE_TEXT"));
					dontShowCheckbox.setOpaque(false);
					GuiStandardUtils.attachDialogBorder(dontShowCheckbox);
					panel.add(dontShowCheckbox, BorderLayout.WEST);
					panel.add(super.createButtonBar(), BorderLayout.EAST);
					return panel;
				}
			};
			AWTEventThreadHelper.showDialog(dialog);
		}
	}

	/**
	 * @see com.welvotor.phoenix.commands.PhoenixCommand#isEnabled(com.welvotor.phoenix.commands.CommandState)
	 */
	@Override
	public boolean isEnabled(CommandState newState) {
		// Enabled in every command state.
		return true;
	}
	
	/**
	 * Form with a message, a password field and a confirmation field, bound to the holder's
	 * password and confirmPassword properties.
	 */
	private class NoPasswordForm extends AbstractPhoenixForm {

		public NoPasswordForm(Administration passwordHolder) {
			super(FormModelHelper.createFormModel(passwordHolder,
					"Administration"));
		}

		@Override
		protected JComponent createFormControl() {
			SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
			builder.add(new JLabel(getMessage("NO_PASSWORD_TEXT")), "spanx");
			builder.row();
			JPasswordField passwordField = new JPasswordField();
			Binding binding = bindingFactory.bindControl(passwordField, "password");
			builder.add(binding, "w 150lp");
			builder.row();
			passwordField = new JPasswordField();
			binding = bindingFactory.bindControl(passwordField, "confirmPassword");
			builder.add(binding, "w 150lp");
			return builder.getForm();
		}		
	}
	
	/**
	 * Maps the holder's password property to the stored system password, written with the
	 * encrypted string access type.
	 */
	private class PasswordHolderLoader extends AbstractModelLoader<Administration>{

		private DataAccessProperties[] passwordProps = new DataAccessProperties[]{
				new DataAccessProperties("password", "/db/System/password", EncryptedStringDataAccessType.getInstance())
		};
		
		/**
		 * Nothing is read from the system; the form always starts with an empty password.
		 */
		@Override
		protected void fetchModel(Administration model)
				throws TSDataAccessException {
			model.setPassword("");
		}

		@Override
		protected void saveModel(Administration model)
				throws TSDataAccessException {
			// Writes the properties listed in passwordProps from the model.
			saveModelObject(passwordProps, model);
		}
		
	}
	
	/**
	 * Key of the user setting that decides whether the warning dialog is shown.
	 */
	private static final String SUPPRESS_KEY = "userSettings/noAdminPassword";
}
