/*
 * Lets the user pick a box, enter a license key for it and submit the key through
 * ApplyLicenseKeyCommand's dialog. The command supplies the message keys for the title and finish
 * label, plus the form. The form shows an optional explanation with an activation link, a filtered
 * box combo box, a read-only field with the chosen box's unit key code ID and a Copy button, and
 * finally the key field. The combo box and the text field are both bound to selectedBox, and
 * BoxToSystemId turns the Box into the displayed ID.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.model.Box;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.component.JHyperlink;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class ApplyBoxLicenseKeyCommand extends ApplyLicenseKeyCommand {
	
	@Override
	protected AbstractForm createDialogForm(ActionCommand finishCommand, HierarchicalFormModel formModel) {
		return new ApplyBoxLicenseKeyForm(finishCommand, formModel);
	}

	/**
	 * Both returned values are message keys: ACTIVATE_IT titles the dialog, and Activate is looked
	 * up to label the finish command.
	 */
	@Override
	protected String getDialogTitle() {
		return "ACTIVATE_IT";
	}
	
	@Override
	protected String getFinishCommandMessage() {
		return "Activate";
	}
	
	protected static class ApplyBoxLicenseKeyForm extends PhoenixForm {
		/**
		 * Read only when createFormControl builds the layout. False hides both explanatory labels
		 * and the activation link.
		 */
		protected boolean showMessage = true;
		protected ActionCommand finishCommand;
		protected Binding additionBinding = null;

		/**
		 * Message key for the label beside the key field; the field itself is always bound to the
		 * key property.
		 */
		protected String keyLabelProp = "key";
		
		public ApplyBoxLicenseKeyForm(ActionCommand finishCommand, FormModel formModel) {
			super(formModel);
			this.finishCommand = finishCommand;
			// Registers BoxToSystemId for selectedBox, so the text field bound to that property
			// shows the box's unit key code ID instead of the Box object.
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
				// The default locale's language is upper-cased and substituted for {0} in the
				// URL_Activation_Page message, so "de" gives "DE". The result serves as both the
				// link text and its target.
				String lang = Locale.getDefault().getLanguage().toUpperCase();
				String urlStr = MessageFormat.format(getMessage("URL_Activation_Page"), lang);
				
				JHyperlink hyperlink = new JHyperlink(urlStr, urlStr);		
				builder.add(hyperlink, "spanx");
				builder.row("10");
			}
			
			if (additionBinding != null) {
				builder.add(additionBinding, "sgx 1");
				builder.row("20");
			}
			
			Map<String, Object> context = new HashMap<String, Object>();		
			context.put("selectableItems", getValueModel("box"));
			context.put("renderer", new TranslatedListRenderer());
			// Narrows the listed boxes with a PropertyEqualsConstraint on targetActive and true;
			// the ARM9-only subclass puts its own filter here instead.
			context.put("filter", new PropertyEqualsConstraint("targetActive", true));
			context.put("ALLOW_INVALID_SELECTIONS_KEY", false);
			Binding binding = bindingFactory.createBinding(JComboBox.class, "selectedBox", context);
			builder.add(binding, "center, split2, spanx", "");	

			builder.row();
			
			binding = bindingFactory.createBinding(JTextField.class, "selectedBox");
			builder.add(builder.createLabelFor("systemId"), builder.getDefaultLabelContraints());
			((JTextField) binding.getControl()).setEditable(false);
			builder.addSingle(binding, "sgx 1");
			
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
			
			// The dialog's button bar holds only the close command, so the finish button appears
			// here beside the key field.
			builder.add(finishCommand.createButton(), "pushx, wmin button");
	
			return builder.getForm();
		}
		
		/**
		 * Puts the unit key code ID of the box in selectedBox, the same text the read-only field
		 * shows, on the system clipboard. The selection also acts as its own clipboard owner.
		 */
		protected void onCopy() {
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

		/**
		 * A Box becomes its unit key code ID; any other source, such as a String, yields null.
		 */
		@Override
		protected Object doConvert(Object source, Class targetClass, ConversionContext context) throws Exception {
			if (source instanceof Box) {
				return source == null ? "" : ((Box) source).getUnitKeyCodeID();
			} else {
				return null;
			}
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
