/*
 * Displays the telephone lines in a master form whose model is created on a holder object exposing
 * the list as its "lines" property. The data comes from the "telephoneLinesLoader" bean, and
 * preLoad passes the "callHandlingLoader" bean to CallCascadeAssistant before loading. Fields are
 * filled by the overridden hooks: createForm sets linesMasterForm, which getChangeSetProvider
 * returns. createLoader sets linesLoader, which close dereferences, so close needs createLoader to
 * have run first.
 */
package com.welvotor.phoenix.phonelines;

import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.loaders.CallHandlingLoader;
import com.welvotor.phoenix.common.model.CallRouting;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.FormModelHelper;

public class TelephoneLinesView extends AbstractLoadableView<List<TelephoneLine>> {

	/**
	 * Holder bean for FormModelHelper, whose "lines" property matches the property name given to
	 * the master form in createForm.
	 */
	private static class TelephoneLinesHolder {
		private List<TelephoneLine> lines = new ArrayList<TelephoneLine>();

		public List<TelephoneLine> getLines() {
			return lines;
		}
	}

	private final TelephoneLinesHolder linesHolder = new TelephoneLinesHolder();

	private TelephoneLinesMasterForm linesMasterForm;
	private TelephoneLinesLoader linesLoader;

	public TelephoneLinesView() {
		super();
	}

	@Override
	public void close() {
		// close drops the loader's listeners and resets state reached through static calls on
		// CallRouting and CallCascadeAssistant before the superclass closes.
		linesLoader.removeAllPropertyChangeListeners();
		CallRouting.clearExtensionMap();
		CallCascadeAssistant.reset();
		super.close();
	}

	@Override
	protected JComponent createForm() {
		ValidatingFormModel linesMasterModel = FormModelHelper.createFormModel(linesHolder);
		linesMasterForm = new TelephoneLinesMasterForm(linesMasterModel, "lines", "TelephoneLines");
		addCommitableForm(linesMasterForm);
		return linesMasterForm.getControl();
	}

	@Override
	protected AbstractModelLoader<List<TelephoneLine>> createLoader() {
		linesLoader = (TelephoneLinesLoader) getApplicationContext().getBean("telephoneLinesLoader");
		return linesLoader;
	}

	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		return linesMasterForm;
	}

	@Override
	protected List<TelephoneLine> getModelObject() {
		// Returns the holder's list, the same instance the form model was built on.
		return linesHolder.lines;
	}

	@Override
	protected void preLoad() throws Exception {
		super.preLoad();

		CallHandlingLoader callHandlingLoader = (CallHandlingLoader) this.getApplicationContext().getBean("callHandlingLoader");

		// Hands the loader to CallCascadeAssistant before loading, and close() resets it with
		// CallCascadeAssistant.reset().
		CallCascadeAssistant.setCallHandlingLoader(callHandlingLoader);
	}

}
