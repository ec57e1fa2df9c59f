/*
 * Collects a translated problem, information text and a list of suggestion components, then lays
 * them out under bold headings beside an error icon. createDialogContentPane reads these fields
 * when it builds the content, so the setters and add calls must come first. Suggestions appear in
 * the order they were added, and the UPnP status link counts as one of them. The only button is
 * Close, and finishing always succeeds.
 */
package com.welvotor.ui.commands.troubleshootingMenu.testPorts;

import com.welvotor.ui.component.JHyperlink;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

/**
 * Dialog showing the problem, background information and suggestions for a failed port test
 */
public class TroubleShootingDialog extends ApplicationDialog {
    /**
     * Every message label is created at this width, so long texts wrap instead of widening the
     * dialog.
     */
    private static final int MAX_MESSAGE_WIDTH = 425;
    private String problem = null;
    private String information = null;
    private ArrayList<JComponent> suggestions = new ArrayList<JComponent>();

    public TroubleShootingDialog() {
        setTitle(getMessage("PORT_TEST_TROUBLESHOOT"));
    }

    /**
     * The arguments are formatted into the translated message, and a null key clears the section
     * so it is left out of the layout.
     */
    public void setProblem(String msgKey, Object... args) {
    	if (msgKey == null) {
    		problem = null;
    	} else {
    		problem = getMessage(msgKey, args);
    	}
    }

    public void setInformation(String msgKey, Object... args) {
	   	if (msgKey == null) {
	   		information = null;
   		} else {
   			information = getMessage(msgKey, args);
   		}
    }

    public void addSuggestion(String msgKey, Object... args) {
    	addSuggestion(FormHelper.createHTMLLabel(getMessage(msgKey, args), MAX_MESSAGE_WIDTH));
    }

    /**
     * The link runs the "upnpStatusCommand" looked up in the active window's command manager. Its
     * position among the suggestions follows the order of the calls.
     */
    public void addUPnPStatusCommand() {
        JHyperlink link = new JHyperlink(getMessage("UPnP_Suggestion_Link"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				 AbstractCommand cmd = (AbstractCommand)getActiveWindow().getCommandManager().getCommand("upnpStatusCommand");
				 cmd.execute();
			}
        });
        addSuggestion(link);
    }

    private void addSuggestion(JComponent component) {
    	suggestions.add(component);
    }

    @Override
    protected JComponent createDialogContentPane() {
        MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gapx 10");

        // spany lets the icon span every row as a left-hand column, with the sections stacked
        // beside it.
        builder.add(new JLabel(new ImageIcon(getClass().getResource("/images/icons/error.png"))), "top, spany");

        // Add the problem description to the display
        if (problem != null) {
        	JLabel titleLabel = new JLabel(getMessage("TroubleShootingDialog.Problem_Label"));
        	titleLabel.setFont(new Font("Tahoma", Font.BOLD, 14));

        	builder.add(titleLabel);
        	builder.row();
        	builder.add(FormHelper.createHTMLLabel(problem, MAX_MESSAGE_WIDTH), "gapbefore 10");
        	builder.row("10");
        }

        // Add the information text to the display
        if (information != null) {
        	JLabel titleLabel = new JLabel(getMessage("TroubleShootingDialog.Information_Label"));
        	titleLabel.setFont(new Font("Tahoma", Font.BOLD, 14));

        	builder.add(titleLabel);
        	builder.row();
        	builder.add(FormHelper.createHTMLLabel(information, MAX_MESSAGE_WIDTH), "gapbefore 10");
        	builder.row("10");
        }

        // Add the suggestion label with the suggestions and/or links
        if (!suggestions.isEmpty()) {
        	JLabel titleLabel = new JLabel(getMessage("TroubleShootingDialog.Suggestion_Label"));
        	titleLabel.setFont(new Font("Tahoma", Font.BOLD, 14));

        	builder.add(titleLabel);
        	builder.row();

        	for (JComponent comp : suggestions) {
        		builder.add(comp, "gapbefore 10");
            	builder.row();
        	}
        }

        return builder.getPanel();
    }

    /**
     * Close is the only button, and onFinish returning true lets it close the dialog.
     */
    @Override
    protected Object[] getCommandGroupMembers() {
        return new AbstractCommand[] { getFinishCommand() };
    }

    @Override
    protected String getFinishCommandId() {
        return "Button_Close";
    }

    @Override
    protected boolean onFinish() {
        return true;
    }
}
