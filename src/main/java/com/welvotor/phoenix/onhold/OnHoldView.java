/*
 * Connects one on-hold model, its form and its loader in a loadable view. createForm hands the
 * form whatever loader createLoader stored, so the form receives null unless createLoader ran
 * first. The model is created once and returned by getModelObject.
 */
package com.welvotor.phoenix.onhold;

import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;

public class OnHoldView extends AbstractLoadableView<OnHoldRingBack> {

	private OnHoldRingBack onHoldRingBack = new OnHoldRingBack();
	private OnHoldForm onHoldForm;
	private OnHoldLoader onHoldLoader;
	
	@Override
	public void close() {
		// The form is null if createForm never ran, so it is checked before its listeners are
		// removed.
		if(null != onHoldForm) onHoldForm.removeListeners();
		super.close();
	}

	@Override
	protected JComponent createForm() {
		onHoldForm = new OnHoldForm( onHoldRingBack, onHoldLoader );
		onHoldForm.initListeners();
		addCommitableForm( onHoldForm );
		return onHoldForm.getControl();
	}

	@Override
	protected AbstractModelLoader<OnHoldRingBack> createLoader() {
		// The loader comes from the application context under the bean name "onHoldLoader" and is
		// kept so that createForm can pass it on.
		onHoldLoader = (OnHoldLoader)getApplicationContext().getBean( "onHoldLoader" );
		return onHoldLoader;
	}

	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		return null;
	}

	@Override
	protected OnHoldRingBack getModelObject() {
		return onHoldRingBack;
	}

}
