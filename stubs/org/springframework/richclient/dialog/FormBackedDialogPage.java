// Stand-in for Spring Rich Client: FormBackedDialogPage, a dialog page that shows a form; the page is complete
// while the form has no errors.
package org.springframework.richclient.dialog;

import javax.swing.JComponent;

import org.springframework.richclient.form.Form;

public class FormBackedDialogPage {

	private final String pageId;

	private final Form form;

	public FormBackedDialogPage(Form form) {
		this(form.getId(), form);
	}

	public FormBackedDialogPage(String pageId, Form form) {
		this.pageId = pageId;
		this.form = form;
	}

	public String getId() {
		return pageId;
	}

	public boolean isPageComplete() {
		return !form.hasErrors();
	}

	public JComponent getControl() {
		return form.getControl();
	}
}
