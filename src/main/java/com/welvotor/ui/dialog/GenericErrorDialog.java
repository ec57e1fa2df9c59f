/*
 * Shows an error message under a fixed ERROR title, with an optional list of detail lines. When
 * details are set, the finish button becomes a toggle that shows or hides the list under the
 * buttons, relabels itself and repacks the dialog, while Close is the only way out.
 */
package com.welvotor.ui.dialog;

import com.welvotor.ui.support.MiGLayoutBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.layout.TableLayoutBuilder;

public class GenericErrorDialog extends ApplicationDialog {

	private String messageKey;
	private Object[] formatArgs;
	private JScrollPane detailsScroll;
	private String[] details = new String[0];

	public GenericErrorDialog(String messageKey, Object... formatArgs) {
		setTitle(getMessage("ERROR"));
		this.messageKey = messageKey;
		this.formatArgs = formatArgs;
	}

	/**
	 * Must be called before the buttons are built, since both the command list and the button bar
	 * check details at that point; the empty default leaves only Close.
	 */
	public void setDetails(String... details) {
		this.details = details;
	}

	protected JComponent createDialogContentPane() {
		TableLayoutBuilder builder = new TableLayoutBuilder();
		builder.cell(new JLabel(getMessage(messageKey, formatArgs)));
		return builder.getPanel();
	}

	protected String getCancelCommandId() {
		return "Button_Close";
	}

	protected String getFinishCommandId() {
		return "Button_Details_Collapsed";
	}

	protected Object[] getCommandGroupMembers() {
		if (details.length > 0) {
			return new AbstractCommand[] { getCancelCommand(), getFinishCommand() };
		} else {
			return new AbstractCommand[] { getCancelCommand() };
		}
	}

	@Override
	protected boolean onFinish() {
		detailsScroll.setVisible(!detailsScroll.isVisible());
		String detailsBtnLbl = detailsScroll.isVisible() ? "Button_Details_Expanded.label" : "Button_Details_Collapsed.label";
		getFinishCommand().setLabel(getMessage(detailsBtnLbl));
		this.getDialog().pack();
		// Returning false keeps the dialog open after each toggle.
		return false;
	}

	@Override
	protected JComponent createButtonBar() {
		if (details.length > 0) {
			ComponentFactory componentFactory = getComponentFactory();
			MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");

			detailsScroll = componentFactory.createScrollPane(new JList(details));
			detailsScroll.setVisible(false);
			// The button bar takes the list's preferred width, so the bar and the hidden list line
			// up; hidemode 3 lets the hidden list take no space.
			builder.add(super.createButtonBar(), "growx, w " + (detailsScroll.getPreferredSize().width));
			builder.row();
			builder.add(detailsScroll, "growx, growy, hidemode 3");

			return builder.getPanel();
		} else {
			return super.createButtonBar();
		}
	}
}
