/*
 * Connects one PromptedCallBack instance to its form and loader. The same instance is edited by
 * the form and returned as the view's model object. The form is registered as committable and also
 * serves as the change-set provider. The loader is looked up as the "promptedCallBackLoader" bean
 * in the application context.
 */
package com.welvotor.phoenix.promptedcallback;

import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;

/**
 * Loadable view for {@link PromptedCallBack}.
 */
public class PromptedCallBackView extends
		AbstractLoadableView<PromptedCallBack> {

	private PromptedCallBack promptedCallBack = new PromptedCallBack();
	private PromptedCallBackForm masterForm;

	@Override
	protected JComponent createForm() {
		masterForm = new PromptedCallBackForm(promptedCallBack);
		addCommitableForm(masterForm);
		return masterForm.getControl();
	}

	@Override
	protected AbstractModelLoader<PromptedCallBack> createLoader() {
		return (PromptedCallBackLoader) getApplicationContext()
				.getBean("promptedCallBackLoader");
	}

	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		// This stays null until createForm has run.
		return masterForm;
	}

	@Override
	protected PromptedCallBack getModelObject() {
		return promptedCallBack;
	}

}
