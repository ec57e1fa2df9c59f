/*
 * Launches a wizard by creating a new instance of the configured class on every execution. It then
 * sets the wizard's bean properties from a map and calls afterPropertiesSet when the wizard
 * supports it. The wizard is wrapped in a PhoenixWizardDialog if it is a PhoenixWizard, otherwise
 * in a plain WizardDialog, and the dialog gets its own property map before it is shown. The
 * setters supply this configuration, and wizardClass must be set before the command runs.
 */
package com.welvotor.ui.commands;

import com.welvotor.ui.wizard.common.PhoenixWizard;
import com.welvotor.ui.wizard.common.PhoenixWizardDialog;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.wizard.Wizard;
import org.springframework.richclient.wizard.WizardDialog;

/**
 * Launch a wizard.
 * 
 */
public class ShowWizardCommand extends PhoenixCommand {
	private static Log logger = LogFactory.getLog(ShowWizardCommand.class);
	

	/**
	 * Instantiated through newInstance, so the class needs an accessible no-argument constructor.
	 */
	private Class<? extends Wizard> wizardClass;
	private Map<String, Object> wizardProperties;
	private Map<String, Object> dialogProperties;
	
	public ShowWizardCommand() {
		super();
	}
	
	public ShowWizardCommand(String commandId) {
		super(commandId);
	}
	
	@Override
	protected void doExecuteCommand() {
		try {
			// A new wizard on every run means no state carries over from a previous dialog.
			Wizard wizard = wizardClass.newInstance();
			if (wizardProperties != null) {
				BeanWrapper wrapper = new BeanWrapperImpl(wizard);
				wrapper.setPropertyValues(wizardProperties);
			}

			// Runs after the property values are applied, so initialization sees them.
			if (wizard instanceof InitializingBean) {
				((InitializingBean) wizard).afterPropertiesSet();
			}
			
			final ApplicationDialog dialog;
			if (wizard instanceof PhoenixWizard) {
				dialog = new PhoenixWizardDialog((PhoenixWizard) wizard);
			} else {
				dialog = new WizardDialog(wizard);
			}
			// Dialog properties are applied after the dialog is built and before it is shown.
			if (dialogProperties != null)  {
				BeanWrapper wrapper = new BeanWrapperImpl(dialog);
				wrapper.setPropertyValues(dialogProperties);
			}
			
			dialog.showDialog();
		} catch (Exception e) {
			// Any failure, including an unset wizardClass or a rejected property name, is only
			// logged, and no dialog appears.
			logger.error("Could not instanciate wizard class", e);
		}
	}

	public void setWizardClass(Class<? extends Wizard> wizardClass) {
		this.wizardClass = wizardClass;
	}

	public void setWizardProperties(Map<String, Object> wizardProperties) {
		this.wizardProperties = wizardProperties;
	}

	public void setDialogProperties(Map<String, Object> dialogProperties) {
		this.dialogProperties = dialogProperties;
	}
	
	
	
}
