/*
 * Supplies list bindings for JList controls by checking the control's type and wrapping it in a
 * TextFieldListBinding that uses this binder's required source class.
 */
package com.welvotor.ui.binding;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.swing.AbstractListBinding;
import org.springframework.util.Assert;

/**
 * A binder that creates a TextFieldListBinding for a JList control.
 */
public class TextFieldListBinder extends ExtendedListBinder {

	@Override
	protected AbstractListBinding createListBinding(JComponent control, FormModel formModel,
			String formPropertyPath) {
		// Spring's Assert throws IllegalArgumentException for a non-JList control, so the cast
		// below never fails.
		Assert.isInstanceOf(JList.class, control);
		return new TextFieldListBinding((JList) control, formModel, formPropertyPath,
				getRequiredSourceClass());
	}
}
