/*
 * Offers the box license-key dialog of ApplyBoxLicenseKeyCommand, but with a narrower box chooser.
 * createDialogForm returns a form whose layout repeats the parent form row for row, except that
 * its combo box lists only boxes that pass ActiveARM9Constraint. The title, finish label, enabling
 * and key submission are all inherited. The Copy button calls the parent form's onCopy, which
 * copies the selected box's unit key code ID.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.model.Box;
import com.welvotor.ui.component.JHyperlink;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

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

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class ApplyARM9OnlyBoxLicenseKeyCommand extends ApplyBoxLicenseKeyCommand {
	
	@Override
	protected AbstractForm createDialogForm(ActionCommand finishCommand, HierarchicalFormModel formModel) {
		// Called by the inherited doExecuteCommand when the dialog builds its form. finishCommand
		// is the dialog's relabelled finish command, and this form places its button next to the
		// key field.
		return new ApplyARM9OnlyBoxLicenseKeyForm(finishCommand, formModel);
	}
	
	protected static class ApplyARM9OnlyBoxLicenseKeyForm extends ApplyBoxLicenseKeyForm {

		public ApplyARM9OnlyBoxLicenseKeyForm(ActionCommand finishCommand, FormModel formModel) {
			super(finishCommand, formModel);
		}

		/**
		 * Repeats the parent layout instead of calling super; the only difference is the filter in
		 * the combo box context. Any layout change made in the parent form has to be copied here
		 * to keep the two dialogs alike.
		 */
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
			// The chooser filter. Instead of the parent form's targetActive check, a box must be
			// active and have a hardware version ending in VSX to be listed.
			context.put("filter", new ActiveARM9Constraint());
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
			
			builder.add(finishCommand.createButton(), "pushx, wmin button");
	
			return builder.getForm();
		}
		/**
		 * Accepts an argument only when it is a Box, isActive() is true and getHardwareVer() ends
		 * with "VSX"; null and non-Box items are rejected. For example, an active box with
		 * hardware version "X1-VSX" passes, while the same box when inactive does not.
		 */
		private static class ActiveARM9Constraint implements Constraint {
			
			@Override
			public boolean test(Object argument) {
				if (argument instanceof Box) {
					Box box = (Box)argument;
					if (box.isActive()) {
						if(box.getHardwareVer().endsWith("VSX")) return true;
					}
				}
				return false;
			}

		}
	}
}
