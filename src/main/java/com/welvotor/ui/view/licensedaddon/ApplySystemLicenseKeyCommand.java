/*
 * Applies a license key to the box already held in selectedBox, which createDialogFormModel sets
 * to the system's connected box; the dialog offers no box chooser. ApplySystemLicenseKeyForm shows
 * an optional explanation and activation link, then a read-only field with that box's unit key
 * code ID and a Copy button, then the key field with the finish button. Its own private
 * BoxToSystemId converter turns the Box into the displayed ID. The command is enabled only in the
 * SYSTEM state.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.model.Box;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.component.JHyperlink;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class ApplySystemLicenseKeyCommand extends ApplyLicenseKeyCommand {
	
	@Override
	protected AbstractForm createDialogForm(ActionCommand finishCommand, HierarchicalFormModel formModel) {
		return new ApplySystemLicenseKeyForm(finishCommand, formModel);
	}

	/**
	 * Message keys: ACTIVATE_IT titles the dialog, and Activate labels the finish command.
	 */
	@Override
	protected String getDialogTitle() {
		return "ACTIVATE_IT";
	}
	
	@Override
	protected String getFinishCommandMessage() {
		return "Activate";
	}
	
	protected static class ApplySystemLicenseKeyForm extends PhoenixForm {
		
		/**
		 * Read only when createFormControl builds the layout. False hides both explanatory labels
		 * and the activation link.
		 */
		private boolean showMessage = true;
		private ActionCommand finishCommand;
		private Binding additionBinding = null;

		/**
		 * Message key for the label of the key field; the field itself is always bound to key.
		 */
		private String keyLabelProp = "key";
		
		public ApplySystemLicenseKeyForm(ActionCommand finishCommand, HierarchicalFormModel formModel) {
			super(formModel);
			this.finishCommand = finishCommand;
			// Lets the text field bound to selectedBox display the box's unit key code ID.
			getFormModel().registerPropertyConverter("selectedBox", new BoxToSystemId(), new BoxToSystemId());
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
			ComponentFactory componentFactory = getComponentFactory();		
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, gapy 10, fillx");		
			
			builder.setDefaultLabelContraints("right, pushx");

			if (showMessage) {
				builder.add(componentFactory.createLabel("ActivateIt_Text1"), "spanx");
				builder.row();
				builder.add(componentFactory.createLabel("ActivateIt_Text2"), "spanx");
				builder.row();
				// For a default language of "fr", the message's {0} receives "FR". The gap after
				// the link is 20 here, where the box form uses 10.
				String lang = Locale.getDefault().getLanguage().toUpperCase();
				String urlStr = MessageFormat.format(getMessage("URL_Activation_Page"), lang);
				
				JHyperlink hyperlink = new JHyperlink(urlStr, urlStr);		
				builder.add(hyperlink, "spanx");
				builder.row("20");
			}
			
			if (additionBinding != null) {
				builder.add(additionBinding, "sgx 1");
				builder.row("20");
			}
			
			// No combo box comes before this field, so the user cannot change selectedBox away
			// from the connected box.
			Binding binding = bindingFactory.createBinding(JTextField.class, "selectedBox");
			builder.add(builder.createLabelFor("systemId"), builder.getDefaultLabelContraints());
			((JTextField) binding.getControl()).setEditable(false);
			builder.addSingle(binding, "sgx 1");
			
			JButton button = getComponentFactory().createButton("Copy");
			button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					onCopy();
				}
				
			});
			builder.add(button, "pushx, wmin button");

			builder.row();
			builder.add(builder.createLabelFor(keyLabelProp), "right");			
			builder.addSingle("key", "sgx 1");
			builder.add(finishCommand.createButton(), "pushx, wmin button");
	
			return builder.getForm();
		}
		
		/**
		 * Copies the ID the field shows to the system clipboard. Being private, it cannot be
		 * overridden, unlike the box form's onCopy.
		 */
		private void onCopy() {
			Clipboard clipboard = getControl().getToolkit().getSystemClipboard();
			StringSelection data = new StringSelection(((Box) getValue("selectedBox")).getUnitKeyCodeID());
			clipboard.setContents(data, data);
		}
	}

	private static class BoxToSystemId extends AbstractConverter {

		
		@Override
		public Class[] getSourceClasses()	{
			return new Class[] { String.class, Box.class };
		}
		
		@Override
		public Class[] getTargetClasses()	{
			return new Class[] { String.class, Box.class };
		}

		@Override
		protected Object doConvert(Object source, Class targetClass, ConversionContext context) throws Exception {
			// A Box becomes its unit key code ID; any other source becomes null.
			if (source instanceof Box) {
				return source == null ? "" : ((Box) source).getUnitKeyCodeID();
			}
			return null;
		}
	}
	
	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
			case INITIAL:
				return false;
			case FILE:
				return false;
			case SYSTEM:
				return true;
			default:
				return false;
		}
	}
}
