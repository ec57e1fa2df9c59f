/*
 * Offers a yes/no radio list that reads and writes a subclass's skip flag, shown under one or more
 * translated labels. The form model is unbuffered and backed by an inner object whose property
 * skipPagesInner forwards to the abstract getSkipPages and setSkipPages, so each selection reaches
 * the subclass at once. Before each showing, onAboutToShow copies the subclass's current value
 * into the form. The page counts as complete only once createForm has run.
 */
package com.welvotor.ui.wizard.initialSetup;

import com.welvotor.ui.component.renderer.TranslatedRadioButtonListRender;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;

public abstract class AbstractSkipPage extends PhoenixWizardPage {

	private final String[] labelKeys;

	public AbstractSkipPage(String pageId) {
		super(pageId);
		// Default labels come from the id: a page id SomePage gives the keys SomePage.info and
		// SomePage.option.
		labelKeys = new String[] { pageId + ".info",
				pageId + ".option" };
		setPageComplete(false);
	}
	
	public AbstractSkipPage(String pageId, String... labelKeys){
		super(pageId);
		this.labelKeys = labelKeys;
		setPageComplete(false);
	}
	
	public abstract void setSkipPages(Boolean skipPages);
	public abstract Boolean getSkipPages();


	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createUnbufferedFormModel(new GenericShowNextObject(), getId());
	}
	
	protected Form createForm() {
		// Completion is granted here, when the form is built, so the constructors' false holds
		// only until then.
		setPageComplete(true);
		return new GenericShowNextForm(getFormModel());
	}

	public void onAboutToShow() {
		// Loads getSkipPages into the radio list, so the list shows the subclass's current value
		// each time the page appears.
		getFormModel().getValueModel("skipPagesInner").setValue(getSkipPages());
	}

	private class GenericShowNextObject {
		public void setSkipPagesInner(Boolean skipPages) {
			AbstractSkipPage.this.setSkipPages(skipPages);
			// Flipping completion to false and back makes the wizard re-check the page, refreshing
			// its buttons after each choice.
			setPageComplete(false);
			setPageComplete(true);
		}

		public Boolean getSkipPagesInner() {
			return getSkipPages();
		}

	}

	private class GenericShowNextForm extends PhoenixForm {

		public GenericShowNextForm(FormModel formModel) {
			super(formModel);
		}

		protected JComponent createFormControl() {
			ComponentFactory componentFactory = getComponentFactory();
			MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gapy 10");
			for (String labelKey : labelKeys) {
				builder.row();
				builder.add(componentFactory.createLabel(labelKey), "gaptop 4, spanx, split 2, top");
			}

			Map<String, Object> context = new HashMap<String, Object>();
			// false is listed first; the renderer below labels true, meaning skip, with Button_No
			// and false with Button_YES.
			context.put("selectableItems", new Object[] { false, true });
			context.put("renderer", new TranslatedRadioButtonListRender() {

				@Override
				protected String getTextValue(Object value) {
					if (Boolean.TRUE.equals(value)) {
						return super.getTextValue("Button_No");
					} else {
						return super.getTextValue("Button_YES");
					}
				}

			});
			context.put("DISABLE_MOUSE_MOTION_KEY", true);

			Binding binding = getBindingFactory().createBinding(JList.class, "skipPagesInner", context);
			builder.add((JComponent) binding.getControl());

			return builder.getPanel();
		}

	}

}
