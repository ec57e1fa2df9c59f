/*
 * Asks whether to run the setup wizard or leave, through a two-item radio list bound to the page's
 * own runWizard property. The form model is unbuffered and backed by the page itself, so each
 * choice calls setRunWizard at once, which swaps the Next and Finish buttons. findNextPage then
 * returns no page when leaving was chosen. The wizard dialog's progress panel is hidden while this
 * page is shown.
 */
package com.welvotor.ui.wizard.initialSetup;

import com.welvotor.ui.component.renderer.TranslatedRadioButtonListRender;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizard;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.wizard.Wizard;
import org.springframework.richclient.wizard.WizardPage;

public class InitialWizardPage extends PhoenixWizardPage {

	/**
	 * Starts as true, so the default choice is to run the wizard; a null value would throw when
	 * unboxed in findNextPage or setRunWizard.
	 */
	private Boolean runWizard = Boolean.TRUE;
	
	
	public InitialWizardPage() {
		super("InitialWizardPage");
	}

	@Override
	public void onAboutToShow() {
		Wizard wizard = getWizard();
		// The instanceof check lets the page sit in a wizard of another type without failing.
		if (wizard instanceof PhoenixWizard) {
			((PhoenixWizard) wizard).getDialog().setProgressPanelVisible(false);
		}
	}

	@Override
	public void onAboutToClose() {
		Wizard wizard = getWizard();
		if (wizard instanceof PhoenixWizard) {
			((PhoenixWizard) wizard).getDialog().setProgressPanelVisible(true);
		}
	}

	@Override
	public WizardPage findNextPage() {
		if (runWizard) {
			return super.findNextPage();
		} else {
			// With no next page, the dialog cannot advance past this page once exiting is chosen.
			return null;
		}
	}
	
	/**
	 * Called by the form binding on each selection; the casts below require the wizard to be a
	 * PhoenixWizard.
	 */
	public void setRunWizard(Boolean runWizard) {
		this.runWizard = runWizard;
		
		// make button validate again
		setPageComplete(false);
		setPageComplete(true);
		
		((PhoenixWizard) getWizard()).getDialog().getFinishCommand().setVisible(!runWizard);
		((PhoenixWizard) getWizard()).getDialog().getNextCommand().setVisible(runWizard);
	}
	
	public Boolean getRunWizard() {
		return runWizard;
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper
				.createUnbufferedFormModel(this, getId());
	}

	@Override
	protected Form createForm() {
		return new RunWizardForm(getFormModel());
	}

	private static class RunWizardForm extends PhoenixForm {

		public RunWizardForm(FormModel formModel) {
			super(formModel);
		}

		protected JComponent createFormControl() {
			ComponentFactory componentFactory = getComponentFactory();

			MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0");
			builder.add(componentFactory.createLabel(getId() + ".info"));
			builder.row();

			Map<String, Object> context = new HashMap<String, Object>();
			// true is listed first and labelled with the form id plus .run, false with .exit; the
			// .info label sits above the list and the .note label below it.
			context.put("selectableItems", new Object[] { true, false });
			context.put("renderer", new TranslatedRadioButtonListRender() {

				@Override
				protected String getTextValue(Object value) {
					if (Boolean.TRUE.equals(value)) {
						return super.getTextValue(RunWizardForm.this.getId() + ".run");
					} else {
						return super.getTextValue(RunWizardForm.this.getId() + ".exit");
					}
				}

			});
			context.put("DISABLE_MOUSE_MOTION_KEY", true);

			Binding binding = getBindingFactory().createBinding(JList.class,
					"runWizard", context);
			builder.add(binding.getControl(), "wmin 250, grow");
			builder.row();
			builder.add(componentFactory.createLabel(getId() + ".note"));

			return builder.getPanel();
		}

	}

}
