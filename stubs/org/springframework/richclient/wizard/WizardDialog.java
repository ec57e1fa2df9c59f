// Stand-in for Spring Rich Client: WizardDialog, shows a wizard's pages one at a time with back, next, finish and
// cancel buttons; the buttons follow the current page's state.
package org.springframework.richclient.wizard;

import java.awt.CardLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public class WizardDialog extends ApplicationDialog implements PropertyChangeListener {

	private Wizard wizard;

	private WizardPage currentPage;

	private JPanel pageContainer;

	private ActionCommand backCommand;

	private ActionCommand nextCommand;

	public WizardDialog() {
	}

	public WizardDialog(Wizard wizard) {
		setWizard(wizard);
	}

	public void setWizard(Wizard wizard) {
		if (this.wizard != wizard) {
			this.wizard = wizard;
			if (wizard != null && wizard.getPageCount() == 0) {
				wizard.addPages();
			}
		}
	}

	public Wizard getWizard() {
		return wizard;
	}

	public WizardPage getCurrentPage() {
		return currentPage;
	}

	protected String getFinishCommandId() {
		return "finishCommand";
	}

	public ActionCommand getBackCommand() {
		if (backCommand == null) {
			backCommand = new ActionCommand("backCommand") {
				protected void doExecuteCommand() {
					onBack();
				}
			};
			getCommandConfigurer().configure(backCommand);
		}
		return backCommand;
	}

	public ActionCommand getNextCommand() {
		if (nextCommand == null) {
			nextCommand = new ActionCommand("nextCommand") {
				protected void doExecuteCommand() {
					onNext();
				}
			};
			getCommandConfigurer().configure(nextCommand);
		}
		return nextCommand;
	}

	protected Object[] getCommandGroupMembers() {
		return new Object[] { getBackCommand(), getNextCommand(), getFinishCommand(), getCancelCommand() };
	}

	/** The container that shows the current page. */
	protected JComponent createDialogContentPane() {
		pageContainer = new JPanel(new CardLayout());
		return pageContainer;
	}

	protected void onAboutToShow() {
		if (currentPage == null && wizard != null) {
			WizardPage startingPage = wizard.getStartingPage();
			if (startingPage != null) {
				showPage(startingPage);
			}
		}
	}

	/** Shows the page in the dialog and updates the buttons. */
	public void showPage(WizardPage page) {
		if (currentPage instanceof AbstractWizardPage) {
			((AbstractWizardPage) currentPage).removePropertyChangeListener(this);
		}
		currentPage = page;
		page.onAboutToShow();
		if (page instanceof AbstractWizardPage) {
			((AbstractWizardPage) page).addPropertyChangeListener(this);
		}
		if (pageContainer != null) {
			pageContainer.removeAll();
			pageContainer.add(page.getControl(), page.getId());
			pageContainer.revalidate();
			pageContainer.repaint();
		}
		if (page.getTitle() != null && getDialog() != null) {
			getDialog().setTitle(page.getTitle());
		}
		updateButtons();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		updateButtons();
	}

	protected void updateButtons() {
		if (currentPage == null) {
			return;
		}
		getBackCommand().setEnabled(currentPage.getPreviousPage() != null);
		getNextCommand().setEnabled(currentPage.canFlipToNextPage());
		getFinishCommand().setEnabled(wizard.canFinish());
	}

	public void onBack() {
		WizardPage previous = currentPage.getPreviousPage();
		if (previous != null) {
			showPage(previous);
		}
	}

	public void onNext() {
		WizardPage next = currentPage.getNextPage();
		if (next != null) {
			next.setPreviousPage(currentPage);
			showPage(next);
		}
	}

	protected boolean onFinish() {
		return wizard.performFinish();
	}

	protected void onCancel() {
		if (wizard.performCancel()) {
			super.onCancel();
		}
	}
}
