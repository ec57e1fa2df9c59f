/*
 * Error dialog, titled from the ERROR message key, that shows one formatted message and, when
 * setDetails has supplied lines, a button that toggles a hidden scrolling list of them. The finish
 * command serves as that toggle: onFinish flips the list's visibility, relabels the button,
 * repacks, and returns false so the dialog stays open. setDetails must come before the button bar
 * is built, since createButtonBar and getCommandGroupMembers both choose their layout from
 * details.length.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;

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
	/**
	 * Starts empty, so without setDetails only the Close button appears.
	 */
	private String[] details = new String[] {};
	
	public GenericErrorDialog(String messageKey, Object... formatArgs) {
		setTitle(getMessage("ERROR"));
		this.messageKey = messageKey;
		this.formatArgs = formatArgs;
	}

	public void setDetails(String... details) {
		this.details = details;
	}
	
	@Override
	protected JComponent createDialogContentPane() {
		TableLayoutBuilder builder = new TableLayoutBuilder();
		builder.cell(new JLabel(getMessage(messageKey, formatArgs)));
		return builder.getPanel();
	}

	@Override
	protected String getCancelCommandId() {
		return "Button_Close";
	}

	@Override
	protected String getFinishCommandId() {
		return "Button_Details_Collapsed";
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		// One or more detail lines add the toggle after Close; none leaves Close alone.
		return details.length > 0 ?
				new AbstractCommand[] { getCancelCommand(), getFinishCommand() } 
					: new AbstractCommand[] { getCancelCommand() };
	}

	@Override
	protected boolean onFinish() {
		// detailsScroll is created only when details exist, which is also the only case in which
		// the finish button is offered.
		detailsScroll.setVisible(!detailsScroll.isVisible());

		String detailsBtnLbl = 
				detailsScroll.isVisible() ? "Button_Details_Expanded.label" : "Button_Details_Collapsed.label";
		getFinishCommand().setLabel(getMessage(detailsBtnLbl));
		
		getDialog().pack();
		
		return false;
	}
	
	@Override
	protected JComponent createButtonBar() {
		if (details.length > 0) {
			ComponentFactory componentFactory = getComponentFactory();
			MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");
			detailsScroll = componentFactory.createScrollPane(new JList(details));
			detailsScroll.setVisible(false);
			
			// The button row takes the list's preferred width so both rows line up; hidemode 3
			// makes the hidden list take no space.
			builder.add(super.createButtonBar(), "growx, w " + detailsScroll.getPreferredSize().width);
			builder.row();
			builder.add(detailsScroll, "growx, growy, hidemode 3");
			return builder.getPanel();
		} else {
			return super.createButtonBar();
		}
	}

}
