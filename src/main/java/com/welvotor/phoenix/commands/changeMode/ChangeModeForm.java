/*
 * Builds the current-mode editor as a radio-button list bound to the "currentMode" property of the
 * form object, filled from ModeEnum's selectable modes. The help border points to an about-page
 * help topic when an AboutView is the active page component, and to the scheduling help topic
 * otherwise.
 */
package com.welvotor.phoenix.commands.changeMode;

import com.welvotor.phoenix.about.AboutView;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.scheduling.ModeEnum;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class ChangeModeForm extends AbstractForm
{
	public ChangeModeForm(Object formObject)
	{
		super(FormModelHelper.createFormModel(formObject,
			"ChangeModeForm"));
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.richclient.form.AbstractForm#createFormControl()
	 */
	@Override
	protected JComponent createFormControl()
	{
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fill");

		Binding binding = bindingFactory
			.createBoundList("currentMode", ModeEnum.getSelectableModeList());

		JList list = (JList) binding.getControl();

		FormHelper.renderAsRadioButtonList(list, true);

		// A minimum width of 250 keeps the mode names readable inside the 274-wide dialog that
		// hosts this form.
		builder.add(list, "wmin 250, growx, growy");
		if (getActiveWindow().getPage().getActiveComponent() instanceof AboutView)
		{
			builder.addHelpBorder("CHANGE_MODE", "Help_About_CurrentMode");
		}
		else
		{
			builder.addHelpBorder("CHANGE_MODE", "Help_Sched_CurrMode");
		}

		return builder.getPanel();
	}
}
