/*
 * Shows the power-pack add-on, bound to the powerPack child of the parent form model, and reads
 * single state and status values rather than a per-box list. getStatusString maps the state to one
 * coloured message, and the enable predicates map it to button availability. FeatureForm calls all
 * three while building its panel.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.model.FeatureState;

import java.text.MessageFormat;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.form.FormModelHelper;

public class PowerPackForm extends FeatureForm {

	public PowerPackForm(HierarchicalFormModel formModel) {
		super(FormModelHelper.createChildPageFormModel(formModel,
				formModel.getId(), "powerPack"));
	}

	@Override
	protected String getBorderKey() {
		return "Power_Pack";
	}

	@Override
	protected String getIconPath() {
		return "/images/icons/PP48.png";
	}

	@Override
	protected String getMessageKey() {
		return "Power_Pack_Addon_Text";
	}

	@Override
	protected String getMoreInfoUrlKey() {
		return "URL_Power_Pack";
	}

	@Override
	protected String getBuyItUrlKey() {
		return "URL_Power_Pack_Buy_It";
	}

	private static final MessageFormat STATUS_FORMAT =
		new MessageFormat("<html><font color=\"{0}\">{1}</font></html>");

	@Override
	protected String getStatusString() {
		// Expects a non-null state, because switching on null throws NullPointerException.
		FeatureState state = (FeatureState) this.getValue("state");
		String status = (String) this.getValue("status");
		String fontColor = "";
		String message = "";
		switch (state) {
		case FEATURE_STATUS_FILE:
			fontColor = "blue";
			message = getMessage("NOT_APPLICABLE");
			break;
		case FEATURE_FULL_DISABLED: {
			fontColor = "blue";
			message = getMessage("Status_Disabled");
			break;
		}
		case FEATURE_DEMO_NOT_AVAILABLE:
			fontColor = "red";
			message = getMessage("Demo_Expired");
			break;
		case FEATURE_DEMO_AVAILABLE: {
			fontColor = "808000"; // dark yellow/gold
			message = getMessage("Demo_Available");
			break;
		}
		case FEATURE_DEMO_ACTIVE: {
			// Rounds status up to multiples of 24: "100" gives (100+23)/24 = 5 and shows red,
			// while "121" gives 6 and shows green.
			int timeLeft = (Integer.parseInt(status)+23)/24;
			fontColor = (timeLeft <= 5 ) ? "red" : "green";
			message = getMessage("Demo_Remaining", new Object[]{timeLeft});
			break;
		}
		case FEATURE_FULL_ACTIVE:
			fontColor = "green";
			// Unlike the per-box forms, the activated message takes the status string as its
			// argument.
			message = getMessage("Status_Activated", new Object[]{status});
			break;
		default:
			fontColor = "blue";
			message = getMessage("NOT_APPLICABLE");
			break;
		}
		return STATUS_FORMAT.format(new Object[]{fontColor, message});
	}

	@Override
	public boolean isActivateEnabled() {
		FeatureState state = (FeatureState) this.getValue("state");
		// Activation is offered for the disabled and demo states but not for a status file, a
		// fully active feature or the null state.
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
		FeatureState state = (FeatureState) this.getValue("state");
		// Buying stays open in every listed state except fully active and the null state, and a
		// status file is included.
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
		return false;
	}
}
