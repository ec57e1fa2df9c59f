/*
 * Shows a two-line warning with an icon and runs a commit of the active view as its task. run()
 * turns validation off on the active PhoenixView, calls the preCommit hook, commits, and turns
 * validation back on; postCommit follows only when the commit returns normally. A cancel before
 * the task runs sets the supplied value model to true and closes the dialog.
 */
package com.welvotor.ui.dialog;

import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.view.common.PhoenixView;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.PageComponent;

public class DisableWarningDialog extends GenericStartableProgressDialog implements Runnable {

	private final String info1;
	private final String info2;
	private final ValueModel valueModel;

	public DisableWarningDialog(String title, String infoKey1, String infoKey2, ValueModel valueModel) {
		super(null, title, null);
		// The dialog itself is the task, so run() below is what the progress base class executes.
		setRunnable(this);
		this.info1 = infoKey1;
		this.info2 = infoKey2;
		this.valueModel = valueModel;
	}

	protected JComponent createDialogContentPane() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, w 320, h 150");

		// Row 1
		builder.add(new JLabel(new ImageIcon(getClass().getResource("/images/icons/uncheck.png"))), "gapafter u, aligny top");
		builder.add(new JLabel(getMessage(info1)), "aligny top");
		builder.row();

		// Row 2
		builder.add(new JLabel(getMessage(info2)), "gaptop u, skip 1");

		return builder.getPanel();
	}

	protected String getFinishCommandId() {
		return "Button_YES";
	}
	
	protected String getCancelCommandId() {
		return "Button_No";
	}

	@Override
	protected void onCancel() {
		// A cancel while the task is running is ignored, so the value model is left untouched and
		// the dialog stays open.
		if (!isRunning()) {
			valueModel.setValue(true);
			super.onCancel();
		}
	}
	
	
	public void run() {
		Application application = Application.instance();
		ApplicationWindow activeWindow = application.getActiveWindow();
		PageComponent pageComponent = activeWindow.getPage().getActiveComponent();

		if (pageComponent instanceof PhoenixView) {
			PhoenixView view = (PhoenixView) pageComponent;
			try {
				view.setValidating(false);
				preCommit();
				view.commit();
			} finally {
				view.setValidating(true);
			}
			postCommit();
		}
	}

	protected void preCommit() {

	}

	protected void postCommit() {

	}
}
