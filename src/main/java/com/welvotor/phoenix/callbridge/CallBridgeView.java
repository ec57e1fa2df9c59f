/*
 * Builds the call bridge screen: a panel holding a master form bound to the callBridgeList
 * property of one Welvotor instance. The form is registered as committable, and the loader comes
 * from the application context bean named callBridgeLoader. The master form doubles as the change
 * set provider the loader saves from.
 */
package com.welvotor.phoenix.callbridge;

import com.welvotor.phoenix.common.model.Welvotor;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.FormModelHelper;

/**
 * The view owns the Welvotor model that the loader fills and the master form edits.
 */
public class CallBridgeView extends AbstractLoadableView<Welvotor> {
	Welvotor welvotor = new Welvotor();
	CallBridgeMasterForm masterForm;

	@Override
	protected JComponent createForm() {

		JPanel viewPanel = getComponentFactory().createPanel(new BorderLayout());
		ValidatingFormModel masterModel = FormModelHelper.createFormModel(welvotor);

		// "callBridgeList" is the Welvotor property holding the bridges the loader sets.
		masterForm = new CallBridgeMasterForm(masterModel, "callBridgeList", "CallBridge", CallBridge.class);
		addCommitableForm(masterForm);
		viewPanel.add(masterForm.getControl(), BorderLayout.CENTER);
		viewPanel.validate();

		return viewPanel;
	}

	@Override
	protected AbstractModelLoader<Welvotor> createLoader() {
		// The cast fails with ClassCastException if the bean is a different loader type.
		return (CallBridgeLoader) getApplicationContext().getBean("callBridgeLoader");
	}

	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		// Null until createForm has run.
		return masterForm;
	}

	@Override
	protected Welvotor getModelObject() {
		return welvotor;
	}
}
