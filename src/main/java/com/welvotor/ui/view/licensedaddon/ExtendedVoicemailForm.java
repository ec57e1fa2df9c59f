/*
 * Supplies the extended-voicemail panel, built like the DSP VoIP channels form. A "featureList" of
 * per-box features drives a multi-line colored HTML status, Try is never offered, and the Activate
 * command is chosen from the window's command manager by the "scope" value. Unlike that form,
 * every path through the Activate and Buy checks returns true.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.model.Box;
import com.welvotor.model.Feature;
import com.welvotor.model.FeatureScope;
import com.welvotor.model.FeatureState;

import java.text.MessageFormat;
import java.util.List;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.FormModelHelper;

class ExtendedVoicemailForm extends FeatureForm {
	public ExtendedVoicemailForm(final HierarchicalFormModel formModel) {
		super(FormModelHelper.createChildPageFormModel(formModel, formModel.getId(), "extendedVoicemail"));	//$NON-NLS-1$
	}
	
	@Override
	protected String getBorderKey() {
		return "Extended_Voicemail_Title";
	}
	
	@Override
	protected String getIconPath() {
		return "/images/icons/VM48.png";
	}
	
	@Override
	protected String getMessageKey() {
		return "Extended_Voicemail_Addon_Text";
	}
	
	@Override
	protected String getMoreInfoUrlKey() {
		return "URL_Extended_Voicemail";
	}

	@Override
	protected String getBuyItUrlKey() {
		return "URL_Extended_Voicemail_Buy_It";
	}
	
	/**
	 * Lines end in <br>, so per-feature entries stack inside the one <html> wrapper added in
	 * getStatusString.
	 */
	private static final MessageFormat STATUS_FORMAT = new MessageFormat("<font color=\"{0}\">{1}</font><br>"); //$NON-NLS-1$

	@SuppressWarnings("unchecked")
	@Override
	public String getStatusString() {
		StringBuilder statusBuilder = new StringBuilder();

		// Each feature adds at most one line, and an empty list gives "<html></html>". A null list
		// or a null feature state throws NullPointerException.
		List<Feature> features = (List<Feature>) getValue("featureList");
		for (Feature feature : features) {
			Box box = feature.getBox();
			FeatureState state = feature.getState();
			String status = feature.getStatus();
			String data = feature.getData();

			String fontColor = ""; //$NON-NLS-1$
			String message = ""; //$NON-NLS-1$
			message = getMessages().getMessage(box) + " - "; //$NON-NLS-1$

			boolean skip = false;
			switch (state) {
			case FEATURE_STATUS_FILE:
				fontColor = "blue"; //$NON-NLS-1$
				message += getMessage("NOT_APPLICABLE");
				break;

			case FEATURE_FULL_DISABLED:
				fontColor = "blue"; //$NON-NLS-1$
				// A disabled full license and an unavailable demo both show the same
				// EVM_No_Extension text in blue.
				message += getMessage("EVM_No_Extension");
				break;

			case FEATURE_DEMO_NOT_AVAILABLE:
				fontColor = "blue"; //$NON-NLS-1$
				message += getMessage("EVM_No_Extension");
				break;

			case FEATURE_DEMO_AVAILABLE:
				fontColor = "808000"; //$NON-NLS-1$
				message += getMessage("Demo_Available");
				break;

			case FEATURE_DEMO_ACTIVE:
				// status holds the remaining hours; round up to whole days
				int timeLeft = (Integer.parseInt(status) + 23) / 24;
				fontColor = (timeLeft <= 5) ? "red" : "green";
				message += getMessage("EVM_Extension_Active", new Object[] { Integer.valueOf(timeLeft) });
				break;

			case FEATURE_FULL_ACTIVE:
				fontColor = "green"; //$NON-NLS-1$
				// A full license passes the feature's data, not a day count, into the same
				// EVM_Extension_Active message used for a running demo.
				message += getMessage("EVM_Extension_Active", new Object[] { data });
				break;

			default:
				// Unlisted states, such as FEATURE_STATUS_NULL, set skip, so that feature adds no
				// line.
				skip = true;
				fontColor = "blue";
				message += getMessage("NOT_APPLICABLE");
				break;
			}

			if (!skip) {
				statusBuilder.append(STATUS_FORMAT.format(new Object[] { fontColor, message }));
			}
		}

		return "<html>" + statusBuilder.toString() + "</html>";
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean isActivateEnabled() {
		// Every case and the final return give true, so the result is true for any list, even an
		// empty one. The loop matters only in that a null list or a null state throws.
		List<Feature> features = (List<Feature>)getValue("featureList");
		
		for (Feature feature : features) {
			FeatureState state = feature.getState();
			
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
			}
		}
		
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isBuyEnabled() {
		// Same outcome as isActivateEnabled: true for any list, including one whose features are
		// all fully active.
		List<Feature> features = (List<Feature>) getValue("featureList");
		for (Feature feature : features) {
			FeatureState state = feature.getState();
			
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
			}
		}
		
		return true;
	}

	@Override
	public boolean isTryEnabled() {
		return false;
	}
	
	@Override
	protected ActionCommand getActivateCommand() {
		CommandManager commandManager = getActiveWindow().getCommandManager();
		
		// The scope constant's equals is called, so a null scope matches neither branch. Box-wide
		// and system-wide scopes fetch the commands registered under those ids; any other scope
		// returns null.
		if(FeatureScope.BOX_WIDE.equals(getValue("scope"))) {
			return (ActionCommand)commandManager.getCommand("applyARM9OnlyBoxLicenseKeyCommand");
		} else if(FeatureScope.SYSTEM_WIDE.equals(getValue("scope"))) {
			return (ActionCommand)commandManager.getCommand("applySystemLicenseKeyCommand");
		}
		
		return null;
	}	
}
