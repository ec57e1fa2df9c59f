/*
 * Lays out the firmware update settings as a checkbox row for "enabled" followed by two bordered
 * sub-panels. Each sub-panel holds an explanatory label and the bound field for the TFTP server or
 * the syslog server. Fields are bound by property name to FirmwareUpdateSettings.
 */
package com.welvotor.phoenix.commands.toolsMenu.firmwareUpdates;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.richclient.form.AbstractForm;

public class FirmwareUpdatesForm extends AbstractForm {
	public FirmwareUpdatesForm(FirmwareUpdateSettings settings) {
		// Passes the settings object straight to AbstractForm, so edits are bound to it.
		super (settings);			
		setId("FirmwareUpdatesForm");
	}

	@Override
	protected JComponent createFormControl() {

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory());

		builder.add( "enabled" );
		builder.row();

		// "growx" stretches each sub-panel across the dialog's width.
		builder.add ( createTftpServerControl(), "growx" );
		builder.row();
		builder.add ( createSyslogServerControl(), "growx" );

		builder.setBorder( FormHelper.createTitledBorderWithSpacing("") );

		return builder.getForm();
	}

	private JComponent createTftpServerControl ()
	{
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder ( getBindingFactory ( ) );

		// "spanx" lets the label take the whole row, so the text field sits on the row below it.
		builder.add( getComponentFactory().createLabel("AUTO_UPDATE_TEXT"), "spanx" );
		builder.row();
		builder.add ("tftpServer" );
		
		builder.setBorder(FormHelper.createTitledBorderWithSpacing("AUTO_UPDATE_TFTP_title"));

		return builder.getForm();    	
	}

	private JComponent createSyslogServerControl ()
	{
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder ( getBindingFactory ( ) );

		builder.add( getComponentFactory().createLabel("AUTO_UPDATE_SYSLOG_TEXT"), "spanx" );
		builder.row();
		builder.add ("syslogServer" );
		
		builder.setBorder(FormHelper.createTitledBorderWithSpacing("AUTO_UPDATE_SYSLOG_title"));

		return builder.getForm();    	
	}    
}
