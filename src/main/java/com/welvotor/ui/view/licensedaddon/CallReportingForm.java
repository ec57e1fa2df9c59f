/*
 * Supplies the call-reporting panel of the add-on view. It gives the feature-form base its
 * message, icon and URL keys, plus an Activate command that opens CallReportingActivate and a Try
 * command that opens a TryIt dialog. The status text is a fixed message, not derived from the
 * feature state. The three is*Enabled methods read the "state" value from the child form model.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.model.FeatureState;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.FormModelHelper;

class CallReportingForm extends FeatureForm {
	
	public CallReportingForm(final HierarchicalFormModel formModel) {
		super(FormModelHelper.createChildPageFormModel(formModel, formModel.getId(), "callReporting"));	//$NON-NLS-1$
	}
	
	@Override
	protected String getBorderKey() {
		return "Call_Reporting";
	}
	
	@Override
	protected String getIconPath() {
		return "/images/icons/CR48.png";
	}
	
	@Override
	protected String getMessageKey() {
		return "Call_Reporting_Addon_Text";
	}
	
	@Override
	protected String getMoreInfoUrlKey() {
		return "URL_Call_Reporting_Application";
	}

	
	@Override
	protected String getBuyItUrlKey() {
		return "URL_Call_Reporting_Buy_It";
	}

	
	@Override
	protected ActionCommand getActivateCommand() {
		// A new command is built on each call; running it opens a fresh activation dialog through
		// AWTEventThreadHelper.
		ActionCommand activateCommand = new ActionCommand("ACTIVATE_IT") {
			@Override
			protected void doExecuteCommand() {
				AWTEventThreadHelper.showDialog(new CallReportingActivate());
			}
		};
		return activateCommand;
	}

	
	@Override
	protected ActionCommand getTryCommand() {
		ActionCommand tryCommand = new ActionCommand("TRY_IT") {
			@Override
			protected void doExecuteCommand() {
				AWTEventThreadHelper.showDialog(new TryIt(getIconPath(),
						"Call_Reporting_Try_It_Text1",
						"Call_Reporting_Try_It_Text2",
						"URL_Call_Reporting_Download", 
						null, 
						"Call_Reporting_Try_It_Text4"));
			}
		};
		
		return tryCommand;
	}

	@Override
	protected String getStatusString() {
		// Does not read the "state" value, so the text stays the same whatever the license state.
		return getMessage("Check_App_Status");
	}
	
	@Override
	public boolean isActivateEnabled() {
		// A null state makes the switch throw NullPointerException; the same holds in the two
		// methods below.
		FeatureState state = (FeatureState)getValue("state");
		
		
		// Activation is offered in every listed state except an active full license or a null
		// status. Unlike the attendant console, a status file still allows it.
		switch (state) {
		case FEATURE_STATUS_FILE:
			return true;
		case FEATURE_FULL_DISABLED:
			return true;
		case FEATURE_DEMO_NOT_AVAILABLE:
			return true;
		case FEATURE_DEMO_AVAILABLE:
			return true;
		case FEATURE_DEMO_ACTIVE:
			return true;
		case FEATURE_FULL_ACTIVE:
			return false;
		case FEATURE_STATUS_NULL:
			return false;
		}
		
		return false;
	}

	@Override
	public boolean isBuyEnabled() {
		FeatureState state = (FeatureState)getValue("state");
		
		switch (state) {
		case FEATURE_STATUS_FILE:
			return true;
		case FEATURE_FULL_DISABLED:
			return true;
		case FEATURE_DEMO_NOT_AVAILABLE:
			return true;
		case FEATURE_DEMO_AVAILABLE:
			return true;
		case FEATURE_DEMO_ACTIVE:
			return true;
		case FEATURE_FULL_ACTIVE:
			return false;
		case FEATURE_STATUS_NULL:
			return false;
		}
		
		return false;
	}

	@Override
	public boolean isTryEnabled() {
		// Try follows the same mapping as Activate and Buy: it is enabled unless the full license
		// is active or the state is null.
		FeatureState state = (FeatureState)getValue("state");
		
		switch (state) {
		case FEATURE_STATUS_FILE:
			return true;
		case FEATURE_FULL_DISABLED:
			return true;
		case FEATURE_DEMO_NOT_AVAILABLE:
			return true;
		case FEATURE_DEMO_AVAILABLE:
			return true;
		case FEATURE_DEMO_ACTIVE:
			return true;
		case FEATURE_FULL_ACTIVE:
			return false;
		case FEATURE_STATUS_NULL:
			return false;
		}
		
		return false;
	}

}
