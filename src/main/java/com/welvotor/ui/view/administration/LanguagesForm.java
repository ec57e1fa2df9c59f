/*
 * Builds the language administration panel, with a list of loaded language slots, a button for the
 * edit command, and a combo box that picks the default language. Both controls are bound through
 * the form's binding factory to properties under "languages", and each takes its items, renderer
 * and options from its own context map. The list only shows slots whose "empty" property is false,
 * and it renders each slot as a resolved message.
 */
package com.welvotor.ui.view.administration;

import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.ObservablePropertyEqualsConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class LanguagesForm extends PhoenixForm {

	public LanguagesForm(FormModel formModel) {
		super(formModel);
	}

	@Override
	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(
				bindingFactory, "ins 10, gapy 10");

		Map<String, Object> context = new HashMap<String, Object>();
		// The list's selectable items and its bound property use the same
		// "languages.languageSlots" path, so the filter and renderer decide what appears and how.
		context.put("selectableItems", getValueModel("languages.languageSlots"));
		// only show slots that have a language loaded
		context.put("filter", new ObservablePropertyEqualsConstraint("empty", Boolean.FALSE));
		context.put("renderer", new LanguageCellRenderer());
		context.put("ALLOW_VALUES_NOT_IN_LIST_KEY", Boolean.TRUE);
		Binding binding = bindingFactory.createBinding(JList.class,	"languages.languageSlots", context);
		
		// MiGLayout "split 3" packs the label, the list and the edit button into one cell so they
		// sit on a single line.
		formBuilder.add(componentFactory.createLabel("Languages_Loaded_Text"), "split 3");
		formBuilder.addSingle(binding, "pad 1 0 1 0");
		
		ActionCommand editLanguagesCmd = new EditLoadedLanguagesCommand();
		// The command is configured before createButton so the button is built from the configured
		// command.
		getCommandConfigurer().configure(editLanguagesCmd);
		formBuilder.add(editLanguagesCmd.createButton(), "wmin button, gapleft 10");

		formBuilder.row();
		// A fresh map is used so the list's filter and slot renderer do not carry over into the
		// default-language combo box.
		context = new HashMap<String, Object>();
		context.put("selectableItems", getValueModel("languages.defaultLanguageOptions"));
		context.put("renderer", new TranslatedListRenderer());
		binding = bindingFactory.createBinding(JComboBox.class,	"languages.defaultLanguage", context);
		formBuilder.add(componentFactory.createLabel("Default_Language_Text"), "split 2");
		formBuilder.addSingle(binding, "wmin 150");
		
		formBuilder.addHelpBorder("language.title",	"Help_Admin_Lang");

		return formBuilder.getForm();
	}
	
	/**
	 * One JLabel instance is reused for every cell, and its text is reset on each call. It is made
	 * non-opaque and ignores the selected and focused flags, so rows get no highlight. Any
	 * non-null value must be a MessageSourceResolvable, or the cast fails.
	 */
	private class LanguageCellRenderer extends JLabel implements ListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
			this.setOpaque(false);
			if (null == value) {
				this.setText("");
			}
			else {
				this.setText(getMessages().getMessage((MessageSourceResolvable) value));
			}
			return this;
		}
	}
}
