/*
 * Builds the auto call-back view: a form model over listHolder, and a master form on its list
 * property that is registered as commitable. The loader is the autoCallBackLoader bean from the
 * application context. The master form also serves as the change-set provider, so
 * getChangeSetProvider returns null until createForm has run.
 */
package com.welvotor.phoenix.autocallback;

import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.views.AbstractLoadableView;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.FormModelHelper;

public class AutoCallBackView extends AbstractLoadableView<ObjectListHolder<AutoCallBack>>
{
	private ObjectListHolder<AutoCallBack> listHolder = new ObjectListHolder<AutoCallBack>();
	private AutoCallBackMasterForm masterForm;

	@Override
	protected JComponent createForm() {
		JPanel viewPanel = getComponentFactory().createPanel(new BorderLayout());

		ValidatingFormModel masterModel = FormModelHelper.createFormModel(listHolder);
		masterForm = new AutoCallBackMasterForm(masterModel, "list", "AutoCallBack", AutoCallBack.class);

		addCommitableForm(masterForm);

		viewPanel.add(masterForm.getControl(), BorderLayout.CENTER);
		viewPanel.validate();

		return viewPanel;
	}

	@Override
	protected AbstractModelLoader<ObjectListHolder<AutoCallBack>> createLoader() {
		// The bean is cast to AutoCallBackLoader, so a bean of another type fails here with
		// ClassCastException.
		return (AutoCallBackLoader) getApplicationContext().getBean("autoCallBackLoader");
	}

	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		return masterForm;
	}

	@Override
	protected ObjectListHolder<AutoCallBack> getModelObject()
	{
		return listHolder;
	}

}
