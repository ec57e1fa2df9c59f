/*
 * Top-level email service panel, stacking the master list of email addresses, an import panel and
 * a server-settings panel with outgoing and incoming server blocks. The constructor looks up the
 * import and test commands from the active window's command manager. It creates the master form
 * over the emailAddresses property of this form's model, so both forms edit one model. commit goes
 * to the master form before the base form. Each settings button commits the form model with
 * validation switched off before opening its dialog.
 */
package com.welvotor.phoenix.emailservice;

import com.welvotor.phoenix.commands.EmailImportCommand;
import com.welvotor.phoenix.commands.emailTest.TestEmailAccountCommand;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.CommandManager;

public class EmailServiceForm extends AbstractPhoenixForm {

	private final EmailImportCommand emailImportCommand;
	private EmailMasterForm masterForm;
	private final TestEmailAccountCommand testEmailCommand;

    /**
     * Constructor.
     * @param formModel form model
     * @param formId form id
     */
    public EmailServiceForm(ValidatingFormModel formModel, String formId)
    {
        super(formModel, formId);
        // Commands are looked up by id and cast, so a command registered under these ids with
        // another type fails here with ClassCastException.
        CommandManager commandManager = getActiveWindow().getCommandManager();
        emailImportCommand = (EmailImportCommand) commandManager.getCommand("emailImportCommand");
        testEmailCommand = (TestEmailAccountCommand) commandManager.getCommand("testEmailAccountCommand");
        ValidatingFormModel parentFormModel = getFormModel();
        masterForm = new EmailMasterForm(parentFormModel, "emailAddresses", "emailMain");
    }

	public void addListeners() {
    }

	public void removeListeners() {
    }

	@Override
   public void commit()
   {
		// The master form goes first; its own commit also commits the shared parent model before
		// the base commit.
		masterForm.commit();
		super.commit();
   }

    @Override
    protected JComponent createFormControl()
    {
    	MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, ins 0, gapy 10");
    	JComponent emailListComp = masterForm.getControl();
    	// The master list's border is moved onto the outer panel and cleared from the list, so it
    	// surrounds the whole stacked layout instead of the list alone.
    	builder.setBorder(emailListComp.getBorder());
    	emailListComp.setBorder(null);
        builder.add(emailListComp, "growx");
        builder.row();
        builder.add(createImportPanel(), "growx");
        builder.row();
        builder.add(createServerPanel(), "growx");

        return builder.getPanel();
    }

    final EmailMasterForm getMasterForm() {
		return masterForm;
	}

	private JComponent createImportPanel()
    {
        MiGLayoutBuilder formBuilder = new MiGLayoutBuilder("fill, ins 10, gapy 10");

        formBuilder.add(new JLabel(getMessage("EMAIL_ImportMainLabel")), "span 2");
        formBuilder.row();
        // The button comes from the shared import command; only its text is replaced with a
        // message.
        AbstractButton importButton = emailImportCommand.createButton();
        importButton.setText(getMessage("email.fileselect"));
        formBuilder.add(importButton);

        formBuilder.addHelpBorder("email.import.title", "Help_Email_Import");

        return formBuilder.getPanel();
    }

    private JComponent createIncomingServerPanel()
    {

        final JButton settingsButton = new JButton(getMessage("email.moresettings"));
        settingsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
            	// Validation is off for the commit and is switched back on only after showDialog
            	// returns, so the dialog is given the form model after the commit.
            	getFormModel().setValidating(false);
                getFormModel().commit();
                IncomingServerDialog dlg = new IncomingServerDialog(getFormModel());
                dlg.showDialog();
                getFormModel().setValidating(true);
            }
        });

        // The button follows deleteSaveEnabled through this listener, which reacts only to
        // changes, so its starting state is set separately below.
        getFormModel().getValueModel("deleteSaveEnabled").addValueChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                settingsButton.setEnabled(Boolean.TRUE.equals(evt.getNewValue()));
            }
        });

        settingsButton.setEnabled(Boolean.TRUE.equals(getFormModel().getValueModel("deleteSaveEnabled").getValue()));
        settingsButton.setOpaque(false);

        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "fill, ins 10, gapy 10");
        formBuilder.add(new JLabel(getMessage("EMAIL_IncomingServer_main_label")), "spanx, top, pushy");
        formBuilder.row();
        formBuilder.add("serverPOP", "growx");
        formBuilder.row();
        formBuilder.add(settingsButton, "right, spanx");

        formBuilder.addCheckedBorder("deleteSaveEnabled", "Help_Email_InServerOptions", "email.incomingserver.title");

        return formBuilder.getForm();
    }

    private JComponent createOutgoingServerPanel()
    {
        final JButton settingsButton = new JButton(getMessage("email.moresettings"));
        settingsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
            	getFormModel().setValidating(false);
                getFormModel().commit();
                // Unlike the incoming button, validation is switched back on before the dialog is
                // created.
                getFormModel().setValidating(true);
                OutgoingServerDialog dlg = new OutgoingServerDialog(getFormModel());
                dlg.showDialog();
            }
        });

        settingsButton.setOpaque(false);

        MiGLayoutFormBuilder fb = new MiGLayoutFormBuilder(getBindingFactory(), "fill, ins 10, gapy 10lp");
        fb.add(new JLabel(getMessage("EMAIL_OutgoingServer_main_label")), "spanx, top, pushy");
        fb.row();
        fb.add("outSMTP", "growx");
        fb.row();
        fb.add(settingsButton, "right, spanx");

        fb.addHelpBorder("email.outgoingserver.title", "Help_Email_OutServerPort");

        return fb.getForm();
    }

    private JComponent createServerPanel()
    {
        MiGLayoutFormBuilder fb = new MiGLayoutFormBuilder(getBindingFactory(), "fill, ins 10, gapy 10", "[]10[]");
        // The dedicated address spans the first row. The two server panels share size group sgy1
        // for equal height and each takes half the width.
        fb.add("dedicatedEmailAddress", "split 2, spanx", "pushx");
        fb.row();
        fb.add(createOutgoingServerPanel(), "sgy1, w 50%");
        fb.add(createIncomingServerPanel(), "sgy1, w 50%");
        fb.row();
        JButton teBtn = (JButton) testEmailCommand.createButton();
        teBtn.setOpaque(false);
        // The test button skips the first column and sits right-aligned in the second, below the
        // incoming panel.
        fb.add(teBtn, "skip 1, right, wmin button");

        fb.addHelpBorder("email.serversettings.title", "Help_Email_Server");

        return fb.getForm();
    }
}
