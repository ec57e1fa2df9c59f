/*
 * Shows a wizard page made only of translated labels, one row per key in the order given, with no
 * form or form model behind it.
 */
package com.welvotor.ui.wizard.initialSetup;

import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;

public class GenericInfoPage extends PhoenixWizardPage {

	private final String[] labelKeys;

	public GenericInfoPage(String pageId, String... labelKeys) {
		super(pageId);
		this.labelKeys = labelKeys;
		setPageComplete(false);
	}

	@Override
	protected JComponent createControl() {
		// The page becomes complete only once its control is built, which enables Next; with no
		// keys the panel is empty.
		setPageComplete(true);
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fillx");
		for (String labelKey : labelKeys) {
			builder.add(componentFactory.createLabel(labelKey));
			builder.row();
		}
		return builder.getPanel();
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		return null;
	}

	@Override
	protected Form createForm() {
		return null;
	}

}
