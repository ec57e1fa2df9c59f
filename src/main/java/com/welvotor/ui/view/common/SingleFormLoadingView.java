/*
 * Makes the form from createForm the view's only form; the [grow] row constraint lets it fill the
 * height.
 */
package com.welvotor.ui.view.common;

import org.springframework.richclient.form.Form;

public abstract class SingleFormLoadingView extends CompositeFormLoadingView {

	@Override
	protected Form[] createForms() {
		return new Form[] { createForm() };
	}

	protected abstract Form createForm();

	protected Form getForm() {
		return getForms()[0];
	}

	@Override
	protected String getRowConstraints() {
		return "[grow]";
	}
}
