/*
 * Opens a dialog for editing a line's incoming and outgoing reversal patterns. The dialog builds
 * its own form model over an empty object, using the same id as the line's form model. It then has
 * FormHelper add the two pattern value models taken from the line's form model. LineReversalForm
 * lays those two fields out in separate rows inside a help border.
 */
package com.welvotor.ui.view.telephoneLines;

import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class LineReversalCommand extends ActionCommand {

	private final FormModel formModel;

	public LineReversalCommand(FormModel formModel) {
		this.formModel = formModel;
	}

	@Override
	protected void doExecuteCommand() {
		AWTEventThreadHelper.showDialog(
				new NoLoadingDialog("lineReversalDialog.title") {
					@Override
					protected ValidatingFormModel createFormModel() {
						// The plain Object has no properties of its own, so the form's two fields
						// come only from the value models added below.
						ValidatingFormModel fm = FormModelHelper.createFormModel(new Object(),
								LineReversalCommand.this.formModel.getId());
						FormHelper.addValueModelFromFormModel(fm,
								LineReversalCommand.this.formModel, "incomingReversalPattern");
						FormHelper.addValueModelFromFormModel(fm,
								LineReversalCommand.this.formModel, "outgoingReversalPattern");
						return fm;
					}

					// getFormModel returns the model built by createFormModel above, which holds
					// both pattern properties.
					@Override
                    protected Form createForm() {
						return new LineReversalForm(getFormModel());
					}
				});
	}

	private static class LineReversalForm extends PhoenixForm {
		public LineReversalForm(FormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory());

			formBuilder.add("incomingReversalPattern");
			formBuilder.row();
			formBuilder.add("outgoingReversalPattern");
			// The border wraps both pattern rows and links them to the help topic for line
			// reversal.
			formBuilder
			.addHelpBorder("lineReversalDialog.border", "Help_TeleLine_LineReversal");

			return formBuilder.getForm();
		}
	}

}
