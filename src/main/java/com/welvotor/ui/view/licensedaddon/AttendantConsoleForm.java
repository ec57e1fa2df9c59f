/*
 * Supplies the attendant-console panel of the add-on view. It gives the feature-form base its
 * message keys, icon and URL keys, and reads a single feature state from the child form model.
 * getStatusString turns that state and the "status" text into one colored HTML line. The three
 * is*Enabled methods map the same state to whether the Activate, Buy and Try actions are offered.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.model.FeatureState;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.text.MessageFormat;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.FormModelHelper;

class AttendantConsoleForm extends FeatureForm {

	public AttendantConsoleForm(final HierarchicalFormModel formModel) {
		// The child model is bound to the parent's "attendantConsole" property path, so getValue
		// below reads properties of that nested object.
		super(FormModelHelper.createChildPageFormModel(formModel, formModel.getId(), "attendantConsole"));	//$NON-NLS-1$
	}
	
	@Override
	protected String getBorderKey() {
		return "Attendant_Console";
	}
	
	@Override
	protected String getIconPath() {
		return "/images/icons/AC48.png";
	}
	
	@Override
	protected String getMessageKey() {
		return "Attendant_Console_Addon_Text";
	}
	
	@Override
	protected String getMoreInfoUrlKey() {
		return "URL_Attendant_Console";
	}

	@Override
	protected String getBuyItUrlKey() {
		return "URL_Attendant_Console_Buy_It";
	}

	@Override
	protected ActionCommand getTryCommand() {
		ActionCommand tryCommand = new ActionCommand("TRY_IT") {
			@Override
			protected void doExecuteCommand() {
				AWTEventThreadHelper.showDialog(new TryIt(getIconPath(),
						"Attendant_Console_TryIt_Text1",
						"Attendant_Console_TryIt_Text2",
						"URL_Attendant_Console_Download", 
						null, 
						"Attendant_Console_TryIt_Text4"));
			}
		};
		return tryCommand;
	}

	
	/**
	 * One instance is shared by every form. The font attribute uses double quotes because a single
	 * quote is an escape character in MessageFormat patterns.
	 */
	private static final MessageFormat STATUS_FORMAT = new MessageFormat("<html><font color = \"{0}\">{1}</font></html>"); //$NON-NLS-1$
	
	@Override
	protected String getStatusString() {
		// A null state makes the switch below throw NullPointerException, so the model must hold a
		// FeatureState here.
		FeatureState state = (FeatureState)getValue("state");
		String status = (String)getValue("status");
		String fontColor = ""; //$NON-NLS-1$
		String message = ""; //$NON-NLS-1$

		switch (state) {
		case FEATURE_STATUS_FILE:
			fontColor = "blue"; //$NON-NLS-1$
			message = getMessage("NOT_APPLICABLE");
			break;

		case FEATURE_FULL_DISABLED:
			fontColor = "blue"; //$NON-NLS-1$
			message = getMessage("Status_InActive");
			break;

		case FEATURE_DEMO_NOT_AVAILABLE:
			fontColor = "red"; //$NON-NLS-1$
			message = getMessage("Demo_Expired");
			break;

		case FEATURE_DEMO_AVAILABLE:
			fontColor = "808000"; //$NON-NLS-1$
			message = getMessage("Demo_Available");
			break;

		case FEATURE_DEMO_ACTIVE:
			// status holds the remaining hours; round up to whole days
			int timeLeft = (Integer.parseInt(status) + 23) / 24;
			// With 120 hours left the count is 143 / 24 = 5 and the text is red; with 121 hours it
			// is 144 / 24 = 6 and green.
			fontColor = (timeLeft <= 5) ? "red" : "green";
			message = getMessage("Demo_Remaining", new Object[] { Integer.valueOf(timeLeft) });
			break;
			
		case FEATURE_FULL_ACTIVE:
			fontColor = "green"; //$NON-NLS-1$
			message = getMessage("Status_Activated", new Object[] { status });
			break;

		// Reached by FEATURE_STATUS_NULL and any other unlisted state, which display the same as
		// FEATURE_STATUS_FILE.
		default:
			fontColor = "blue";
			message = getMessage("NOT_APPLICABLE");
			break;
		}
		
		return STATUS_FORMAT.format(new Object[] { fontColor, message });
	}
	
	@Override
	public boolean isActivateEnabled() {
		// Activation is offered while the full license is disabled or the feature is in any demo
		// state. It is withheld when a status file applies, the full license is active, or the
		// state is null.
		FeatureState state = (FeatureState)getValue("state");
		
		switch (state) {
			case FEATURE_STATUS_FILE:
				return false;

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
		// Try is offered only when a status file applies or a demo is available. Disabled or
		// active full licenses and running or expired demos turn it off.
		FeatureState state = (FeatureState)getValue("state");
		
		switch (state) {
			case FEATURE_STATUS_FILE:
				return true;

			case FEATURE_FULL_DISABLED:
				return false;

			case FEATURE_DEMO_NOT_AVAILABLE:
				return false;

			case FEATURE_DEMO_AVAILABLE:
				return true;

			case FEATURE_DEMO_ACTIVE:
				return false;

			case FEATURE_FULL_ACTIVE:
				return false;
				
			case FEATURE_STATUS_NULL:
				return false;
		}
		
		return false;
	}

}
