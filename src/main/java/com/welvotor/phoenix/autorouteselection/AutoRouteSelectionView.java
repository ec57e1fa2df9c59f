/*
 * Builds the view around one system object. A validating form model wraps that object, and the
 * master form binds to its "autoRouteSelections" list. The master form also supplies the change
 * set for saving. The loader is fetched from the application context by its bean name.
 */
package com.welvotor.phoenix.autorouteselection;

import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.FormModelHelper;

public class AutoRouteSelectionView extends AbstractLoadableView<AutoRouteSelectionSystem>{

/**
 * The same instance goes to the form model and is returned by getModelObject.
 */
private AutoRouteSelectionSystem autoRouteSelectionSystem = new AutoRouteSelectionSystem();

	private AutoRouteSelectionMasterForm masterForm;
	
	@Override
	protected JComponent createForm() {
		JPanel viewPanel = getComponentFactory().createPanel(new BorderLayout());
		ValidatingFormModel masterModel = FormModelHelper.createFormModel(autoRouteSelectionSystem, AutoRouteSelectionMasterForm.FORM_ID);
		masterForm  = new AutoRouteSelectionMasterForm(masterModel, "autoRouteSelections", AutoRouteSelection.class);
		// Registered so the view's commit reaches the master form's preCommit and commit.
		addCommitableForm(masterForm);
		viewPanel.add(masterForm.getControl(), BorderLayout.CENTER);
		viewPanel.validate();

		return viewPanel;
	}

	@Override
	protected AbstractModelLoader<AutoRouteSelectionSystem> createLoader() {
		return (AutoRouteSelectionSystemLoader) getApplicationContext().getBean("autoRouteSelectionSystemLoader");
	}
	
	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		// Stays null until createForm has run.
		return masterForm;
	}

	
	@Override
	protected AutoRouteSelectionSystem getModelObject() {
		return autoRouteSelectionSystem;
	}
}
