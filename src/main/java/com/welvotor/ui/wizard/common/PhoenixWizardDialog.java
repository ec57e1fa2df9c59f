/*
 * Shows a PhoenixWizard in a dialog with a side panel that lists its progress stages, each marked
 * with an icon for not started, current or complete. setWizard links the dialog and wizard to each
 * other and rejects other wizard types. addDialogComponents builds the side panel only when the
 * wizard has stages. Each showPage call refreshes the icons from the wizard's stage data. onNext
 * and onFinish first validate the current PhoenixWizardPage's form, and when it has errors they
 * block the move and show the collected messages.
 */
package com.welvotor.ui.wizard.common;

import com.welvotor.ui.component.border.HelpBorder;
import com.welvotor.phoenix.common.ui.ValidationErrorDialog;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.TaskLabel;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.validation.ValidationMessage;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.wizard.Wizard;
import org.springframework.richclient.wizard.WizardDialog;
import org.springframework.richclient.wizard.WizardPage;

/**
 * Dialog implementation that works inconjunction with {@link PhoenixWizard}.  Provides abilty to display progress indicator on wizard side.
 */
public class PhoenixWizardDialog extends WizardDialog {
	private static final ImageIcon INITIAL = new ImageIcon(TaskLabel.class.getResource("/images/icons/blank.png"));
	private static final ImageIcon CURRENT = new ImageIcon(TaskLabel.class.getResource("/images/icons/arrow.png"));
	private static final ImageIcon DONE = new ImageIcon(TaskLabel.class.getResource("/images/icons/checkIcon.png"));
	
	private PhoenixWizard wizard;
	
	private JComponent progressPanel = null;
	private JComponent separator = null;
	/**
	 * Holds one label per stage key, filled when the progress panel is built; updateProgressLabels
	 * expects an entry for every stage.
	 */
	private Map<String, JLabel> progressLabels = new HashMap<String, JLabel>();

	public PhoenixWizardDialog() {
		super();
	}

	public PhoenixWizardDialog(PhoenixWizard wizard) {
		super(wizard);
	}

	private JComponent createProgressPanel() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, flowy, fill");
		for(String key : wizard.getProgressStages()) {
			JLabel label = componentFactory.createLabel(key);
			label.setIcon(INITIAL);
			progressLabels.put(key, label);
			builder.add(label, "hidemode 3");
		}
		// An empty filler takes the spare height so the stage labels stay at the top.
		builder.add(new JLabel(), "pushy");
		
		builder.getPanel().setOpaque(true);
		builder.getPanel().setBackground(Color.WHITE);
		updateProgressLabels();
		return builder.getPanel();
	}
	
	protected void addDialogComponents() {
		if(wizard.getProgressStages().isEmpty()) {
			super.addDialogComponents();
		} else {
			// Uses three columns with no gaps (progress panel, separator, page content), then a
			// second row where the button bar sits under the content.
			MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill", "[]0[]0[grow]", "[grow][]");
			progressPanel = createProgressPanel();
			progressPanel.setBorder(new EmptyBorder(10,10,10,10));
			
			separator = new JSeparator(JSeparator.VERTICAL);
			separator.setForeground(HelpBorder.BORDER_LINE_COLOUR);
			
			JComponent wizardPanel = createDialogContentPane();
			wizardPanel.setBorder(new EmptyBorder(10,10,10,10));
			JComponent buttonPanel = createButtonBar();
			
			builder.add(progressPanel, "growy, spany, top, hidemode 1");
			builder.add(separator, "growy, spany, hidemode 1");
			builder.add(wizardPanel, "grow, top");
			builder.row();
			builder.add(buttonPanel, "growx");
			
			getDialogContentPane().add(builder.getPanel());
			
			if (getPreferredSize() != null) {
				getDialogContentPane().setPreferredSize(getPreferredSize());
			}
		}
	}
	
	public void setProgressPanelVisible(boolean val) {
		if(progressPanel != null) {
			progressPanel.setVisible(val);
		}
		if(separator != null) {
			separator.setVisible(val);
		}
	}
	
	private void updateProgressLabels() {
		String currentKey = wizard.getCurrentStageKey(getCurrentPage());
		
		for(String key : wizard.getProgressStages()) {
			JLabel label = progressLabels.get(key);
			// When the current page belongs to no stage, a label already showing the arrow keeps
			// it, so the last stage entered stays marked current; the other labels are still set
			// to done or not done.
			if(currentKey != null || label.getIcon() != CURRENT) {
				if(key.equals(currentKey)) {
					label.setIcon(CURRENT);
				} else if(wizard.isStageComplete(key)) {
					label.setIcon(DONE);
				} else {
					label.setIcon(INITIAL);
				}
			}
		}
	}

	@Override
	protected void onAboutToShow() {
		if(wizard != null) {
			wizard.onAboutToShow();
		}
		super.onAboutToShow();
	}
	
	@Override
	public void showPage(WizardPage page) {
		// Configures the page under its id, then lets the outgoing page react before the base
		// class switches pages.
		getObjectConfigurer().configure(page, page.getId());
		if(getCurrentPage() instanceof PhoenixWizardPage) {
			((PhoenixWizardPage)getCurrentPage()).onAboutToClose();
		}
		super.showPage(page);
		// Runs after the switch so that getCurrentPage returns the new page.
		updateProgressLabels();
	}

	@Override
	public void setWizard(Wizard newWizard) {
		if(newWizard instanceof PhoenixWizard) {
			wizard = (PhoenixWizard) newWizard;
			((PhoenixWizard) newWizard).setDialog(this);
			super.setWizard(newWizard);
		} else if(newWizard != null) {
			// A null wizard is ignored and the current one stays bound; only other wizard types
			// raise an error.
			throw new javax.help.UnsupportedOperationException("PhoenixWizardDialog requires a PhoenixWizard");
		}	}

	
	@Override
	public void onBack() {
		if(wizard != null) {
			// Going back notifies listeners without validating the page being left.
			wizard.performPrevious(getCurrentPage());
		}
		super.onBack();
	}
	
	@Override
	public void onNext() {	
		// Listeners run before the base move, while getCurrentPage is still the page being left,
		// so PhoenixWizardPage.onPerformNext reaches that page.
		if(canClose()) {
			if(wizard != null) {
				wizard.performNext(getCurrentPage());
			}
			super.onNext();
		}
	}
	
	@Override
	protected boolean onFinish() {
		if(canClose()) {
			return super.onFinish();
		} else {
			return false;
		}
	}

	public boolean canClose() {
		WizardPage currentPage = getCurrentPage();
		if(currentPage instanceof PhoenixWizardPage) {
			Form form = ((PhoenixWizardPage) currentPage).getForm();
			if(form != null) {
				// A LinkedHashSet keeps messages in order and drops a message that a parent model
				// reports again.
				Set<ValidationMessage> messages = new LinkedHashSet<ValidationMessage>();
				addValidationMessagesRecursive(messages, form.getFormModel());
				// The blocking decision depends only on form.hasErrors; the messages gathered from
				// this model and its ancestors are only displayed.
				if (form.hasErrors()) {
					new ValidationErrorDialog(messages).showDialog();
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Open to the wizards and pages, which show and run the finish and cancel commands.
	 */
	public ActionCommand getFinishCommand() {
		return super.getFinishCommand();
	}

	public ActionCommand getCancelCommand() {
		return super.getCancelCommand();
	}

	private void addValidationMessagesRecursive(Set<ValidationMessage> messages, ValidatingFormModel formModel) {
		messages.addAll(formModel.getValidationResults().getMessages());
		FormModel parentModel = formModel.getParent();
		// Walks up only while each parent is a ValidatingFormModel; the first parent of another
		// type ends the chain.
		if(parentModel != null && parentModel instanceof ValidatingFormModel) {
			addValidationMessagesRecursive(messages, (ValidatingFormModel) parentModel);
		}
	}


}
