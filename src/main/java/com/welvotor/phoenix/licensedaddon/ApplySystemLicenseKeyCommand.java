/*
 * Activates a license for the system as a whole through the base dialog flow. It supplies a form
 * with the read-only system id and a copy button, a key field and the Activate button, optionally
 * preceded by activation text with a localized page link and by an extra binding. It has no box
 * selector, so the shown system id and the path used on finish both come from the model's current
 * selectedBox, which setConnectedBox updates. The command is enabled only in the SYSTEM state.
 */
package com.welvotor.phoenix.licensedaddon;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.JHyperlink;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;

public class ApplySystemLicenseKeyCommand extends ApplyLicenseKeyCommand {

	@Override
	protected AbstractForm createDialogForm(ActionCommand finishCommand, ApplyLicenseKeyObject model) {
		return new ApplySystemLicenseKeyForm(finishCommand, model);
	}

	@Override
	protected String getDialogTitle() {
		return "ACTIVATE_IT";
	}

	@Override
	protected String getFinishCommandMessage() {
		return "Activate";
	}
	
	protected static class ApplySystemLicenseKeyForm extends AbstractPhoenixForm {
		
		/**
		 * When false, the activation text and link rows are left out of the form.
		 */
		private boolean showMessage = true;
		private ActionCommand finishCommand;
		private Binding additionBinding = null;
		/**
		 * Only chooses the label shown beside the key field; the field itself is bound to "key".
		 */
		private String keyLabelProp = "key";
		
		public ApplySystemLicenseKeyForm(ActionCommand finishCommand, Object formObject) {
			super(FormModelHelper.createFormModel(formObject, "LicenseKeyForm"));
			this.finishCommand = finishCommand;
		}
		
		public ApplySystemLicenseKeyForm(ActionCommand finishCommand, ValidatingFormModel formModel) {
			super(formModel);
			this.finishCommand = finishCommand;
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
			
			// Display only, because the model derives the id from selectedBox and ignores writes.
			getFormModel().getFieldMetadata("systemId").setReadOnly(true);

			ComponentFactory componentFactory = getComponentFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10, fillx");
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
			// The finish button sits in the form, since the base dialog's button group holds only
			// cancel.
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
