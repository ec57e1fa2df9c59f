/*
 * Shows a troubleshooting dialog built from an optional problem text, an optional information text
 * and a list of suggestion components. Each text is resolved from a message key when it is set.
 * Callers fill these in before the dialog is shown. createDialogContentPane then lays out an error
 * icon beside only the sections that have content, each under a bold heading. The only button is
 * Close.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.testPorts;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.JHyperlink;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public class TroubleShootingDialog extends ApplicationDialog
{
	/**
	 * This value is the width passed to createHTMLLabel for every message, so long texts wrap to
	 * it.
	 */
	private static final int MAX_MESSAGE_WIDTH = 425;

	private String problem = null;
	private String information = null;
	private ArrayList<JComponent> suggestions = new ArrayList<JComponent>();

	public TroubleShootingDialog()
	{
		setTitle(getMessage("PORT_TEST_TROUBLESHOOT"));
	}
	
	public void setProblem(String msgKey, Object...args)
	{
		// A null key clears the section, and createDialogContentPane then leaves it out.
		if (msgKey == null) problem = null;
		else
		{			
			// The args are substituted into the message resolved for msgKey.
			problem = getMessage(msgKey, args);
		}
	}

	public void setInformation(String msgKey, Object...args)
	{
		if (msgKey == null) information = null;
		else
		{
			information = getMessage(msgKey, args);
		}
	}

	public void addSuggestion(String msgKey, Object...args)
	{
		addSuggestion(FormHelper.createHTMLLabel(getMessage(msgKey, args), MAX_MESSAGE_WIDTH));
	}
	
	public void addUPnPStatusCommand() {		

		// The command is looked up in the active window only when the link is clicked, so the
		// window that is active at click time is used.
		JHyperlink link = new JHyperlink(getMessage("UPnP_Suggestion_Link"), new ActionListener(){
			public void actionPerformed(ActionEvent e) {				
				
				AbstractCommand cmd = (AbstractCommand)getActiveWindow().getCommandManager().getCommand("upnpStatusCommand");
				cmd.execute();
			}	
		});
		addSuggestion(link);		
	}
			
	/**
	 * Suggestions are shown in the order they were added, and duplicates are kept.
	 */
	private void addSuggestion(JComponent component) {
		suggestions.add(component);
	}

	@Override
	protected JComponent createDialogContentPane()
	{
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gapx 10");

		// "spany" makes the icon span all rows, so it sits in the left column beside every
		// section.
		builder.add(new JLabel(new ImageIcon(getClass().getResource("/images/icons/error.png"))), "top, spany");

		if (problem != null)
		{
			JLabel titleLabel = new JLabel(getMessage("TroubleShootingDialog.Problem_Label"));
			titleLabel.setFont(new Font("Tahoma", Font.BOLD, 14));

			builder.add(titleLabel);
			builder.row();

			builder.add(FormHelper.createHTMLLabel(problem, MAX_MESSAGE_WIDTH), "gapbefore 10");
			builder.row("10");
		}

		if (information != null)
		{
			JLabel titleLabel = new JLabel(getMessage("TroubleShootingDialog.Information_Label"));
			titleLabel.setFont(new Font("Tahoma", Font.BOLD, 14));

			builder.add(titleLabel);
			builder.row();

			builder.add(FormHelper.createHTMLLabel(information, MAX_MESSAGE_WIDTH), "gapbefore 10");
			builder.row("10");
		}

		// The suggestion heading appears only when at least one suggestion was added.
		if (suggestions.isEmpty() == false)
		{
			JLabel	titleLabel = new JLabel(getMessage("TroubleShootingDialog.Suggestion_Label"));
			titleLabel.setFont(new Font("Tahoma", Font.BOLD, 14));

			builder.add(titleLabel);
			builder.row();

			for (JComponent comp : suggestions)
			{
				builder.add(comp, "gapbefore 10");
				builder.row();
			}
		}

		return builder.getPanel();
	}

	@Override
	protected Object[] getCommandGroupMembers()
	{
		return new AbstractCommand[] { getFinishCommand() };
	}

	@Override
	protected String getFinishCommandId()
	{
		return "Button_Close";
	}

	@Override
	protected boolean onFinish()
	{
		// Returning true lets Close dismiss the dialog without any checks.
		return true;
	}
}
