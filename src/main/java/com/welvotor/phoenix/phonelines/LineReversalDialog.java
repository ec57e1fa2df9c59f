/*
 * Dialog that edits the two line reversal patterns of an existing form model. The constructor
 * records both current values. The content pane binds the two properties through a form builder.
 * Finishing commits the whole form model, and cancelling writes the recorded values back before
 * the dialog closes.
 */
package com.welvotor.phoenix.phonelines;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

@SuppressWarnings("serial")
public class LineReversalDialog extends ApplicationDialog {

	private final FormModel formModel;
	private final BindingFactory bindingFactory;
	private final Object incomingPattern;
	private final Object outgoingPattern;

	public LineReversalDialog(FormModel formModel) {
		this.formModel = formModel;
		bindingFactory = new SwingBindingFactory(formModel);
		// Recorded once, at construction; if the same dialog instance is shown again, cancel
		// restores these values, not the ones current when it was reopened.
		incomingPattern = formModel.getValueModel("incomingLineReversalPattern").getValue();
		outgoingPattern = formModel.getValueModel("outgoingLineReversalPattern").getValue();
		setTitle(getMessage("lineReversalDialog.title"));
	}

	@Override
	protected JComponent createDialogContentPane() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);
		builder.add("incomingLineReversalPattern");
		builder.row();
		builder.add("outgoingLineReversalPattern");
		builder.addHelpBorder("lineReversalDialog.border", "Help_TeleLine_LineReversal");
		return builder.getForm();
	}

	@Override
	protected boolean onFinish() {
		// Commits every buffered change in the form model, not only the two patterns; returning
		// true lets the dialog close.
		formModel.commit();
		return true;
	}

	@Override
	protected void onCancel() {
		// Nothing is committed on cancel; the two patterns are set back to their values at opening,
		// so their edits are not written to the model and the form's other edits are kept.
		formModel.getValueModel("incomingLineReversalPattern").setValue(incomingPattern);
		formModel.getValueModel("outgoingLineReversalPattern").setValue(outgoingPattern);
		super.onCancel();
	}

}
