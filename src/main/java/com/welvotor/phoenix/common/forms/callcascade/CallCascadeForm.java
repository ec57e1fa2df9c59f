/*
 * Builds a call-cascade editing form for one of three target kinds, chosen by the factory methods,
 * all on one shared form model. The constructor creates busy, no-answer and answered sub-forms for
 * each mode, plus a DnD sub-form only for the LEXT kind. createFormControl then nests them: an
 * outer tab for each mode, each holding inner tabs for the pages, with every sub-form's control
 * wrapped in its own panel.
 */
package com.welvotor.phoenix.common.forms.callcascade;

import com.welvotor.phoenix.scheduling.ModeEnum;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.AbstractForm;

public class CallCascadeForm extends AbstractForm {
	/**
	 * Codes that the factory methods pass to the private constructor to select which sub-form
	 * factories it uses; only LEXT also turns on the DnD page.
	 */
	private static final int LEXT = 0;
	private static final int REXT = 1;
	private static final int RG = 2;
	private AnsweredForm[] answeredForms = new AnsweredForm[MODES];
	private BusyForm[] busyForms = new BusyForm[MODES];
	private final boolean hasDnd;
	private DnDForm[] dndForms = new DnDForm[3];
	private final String[] modeName = { "MODENAME1", "MODENAME2", "MODENAME3" };
	/**
	 * Number of mode tabs built; the loops read modeName and the per-mode arrays only at indexes
	 * below this.
	 */
	private static final int MODES = 2;
	private NoAnswerForm[] noAnswerForms = new NoAnswerForm[MODES];
	/**
	 * Tab titles by position: index 0 to 3 in createFormControl match busy, noAnswer, answered,
	 * then dnd.
	 */
	private final String[] pageName = { "busy", "noAnswer", "answered", "dnd" };

	public static CallCascadeForm createLextCallCascadeForm(FormModel formModel) {
		return new CallCascadeForm(formModel, LEXT);
	}

	public static CallCascadeForm createRextCallCascadeForm(FormModel formModel) {
		return new CallCascadeForm(formModel, REXT);
	}

	public static CallCascadeForm createRgCallCascadeForm(FormModel formModel) {
		return new CallCascadeForm(formModel, RG);
	}

	/**
	 * Fills index ix of each per-mode array with forms bound to modeName[ix]; for example, ix 1
	 * uses "MODENAME2". The default branch is not reached through the factories, which pass only
	 * the three codes.
	 */
	private CallCascadeForm(FormModel formModel, int code) {
		super(formModel);
		hasDnd = code == LEXT;
		for (int ix = 0; ix < MODES; ix++) {
			switch (code) {
			case LEXT:
				busyForms[ix] = BusyForm.createLextBusyForm(formModel, modeName[ix]);
				noAnswerForms[ix] = new NoAnswerForm(formModel, modeName[ix], "context");
				answeredForms[ix] = AnsweredForm.createLextAnsweredForm(formModel, modeName[ix]);
				break;
			case REXT:
				busyForms[ix] = BusyForm.createRextBusyForm(formModel, modeName[ix]);
				noAnswerForms[ix] = new NoAnswerForm(formModel, modeName[ix], "context");
				answeredForms[ix] = AnsweredForm.createRextAnsweredForm(formModel, modeName[ix]);
				break;
			case RG:
				busyForms[ix] = BusyForm.createRgBusyForm(formModel, modeName[ix]);
				noAnswerForms[ix] = new NoAnswerForm(formModel, modeName[ix], "context");
				answeredForms[ix] = AnsweredForm.createRgAnsweredForm(formModel, modeName[ix]);
				break;
			default:
				break;
			}
			// dndForms entries stay null when hasDnd is false; createFormControl reads them only
			// under the same flag.
			if (hasDnd) {
				dndForms[ix] = new DnDForm(formModel, modeName[ix]);
			}
		}

	}

	protected JComponent createFormControl() {
		JPanel contentPanel = getComponentFactory().createPanel(new MigLayout("insets 10 10 10 10, wrap 1, fillx"));
		JTabbedPane modes = getComponentFactory().createTabbedPane();
		for (int mode = 0; mode < MODES; mode++) {
			JTabbedPane pages = getComponentFactory().createTabbedPane();
			getComponentFactory().addConfiguredTab(pages, pageName[0], wrappedPage(busyForms[mode].getControl()));
			getComponentFactory().addConfiguredTab(pages, pageName[1], wrappedPage(noAnswerForms[mode].getControl()));
			getComponentFactory().addConfiguredTab(pages, pageName[2], wrappedPage(answeredForms[mode].getControl()));
			if (hasDnd) {
				getComponentFactory().addConfiguredTab(pages, pageName[3], wrappedPage(dndForms[mode].getControl()));
			}
			JPanel pagesPanel = getComponentFactory().createPanel(new MigLayout("insets 5 5 5 5, fillx"));
			pagesPanel.add(pages, "growx");
			// The mode tab's title comes from the ModeEnum value whose name matches
			// modeName[mode], not from the raw name.
			getComponentFactory().addConfiguredTab(modes, ModeEnum.valueOf(modeName[mode]).getDisplayValue(),
					pagesPanel);
		}
		contentPanel.add(modes, "growx");
		return contentPanel;
	}

	/**
	 * Places the control at the bottom of a filling panel, stretched to full width.
	 */
	private JComponent wrappedPage(JComponent component) {
		JPanel panel = getComponentFactory().createPanel(new MigLayout("fillx, filly"));
		panel.add(component, "bottom, growx");
		return panel;
	}
}
