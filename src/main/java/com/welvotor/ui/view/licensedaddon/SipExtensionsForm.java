/*
 * Shows the SIP-extensions add-on, bound to the sipExtensions child of the parent form model, and
 * reads its featureList. getStatusString builds one coloured HTML line per feature, prefixed with
 * its box's label. Every path through the activate and buy predicates returns true, so those
 * buttons are enabled whenever FeatureForm builds them.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.model.Box;
import com.welvotor.model.Feature;
import com.welvotor.model.FeatureState;

import java.text.MessageFormat;
import java.util.List;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.form.FormModelHelper;

public class SipExtensionsForm extends FeatureForm {

	public SipExtensionsForm(HierarchicalFormModel formModel) {
		super(FormModelHelper.createChildPageFormModel(formModel,
				formModel.getId(), "sipExtensions"));
	}

	@Override
	protected String getBorderKey() {
		return "Sip_Extensions";
	}

	@Override
	protected String getIconPath() {
		return "/images/icons/IPex48.png";
	}

	@Override
	protected String getMessageKey() {
		return "Sip_Extensions_Addon_Text";
	}

	@Override
	protected String getMoreInfoUrlKey() {
		return "URL_Sip_Extensions";
	}

	@Override
	protected String getBuyItUrlKey() {
		return "URL_Sip_Extensions_Buy_It";
	}

	private static final MessageFormat STATUS_FORMAT =
		new MessageFormat("<font color=\"{0}\">{1}</font><br>");
	
	@SuppressWarnings("unchecked")
	@Override
	protected String getStatusString() {
		// One line per box: "<box> - <status message>"; unknown states are skipped
		StringBuilder statusBuilder = new StringBuilder();
		List<Feature> features = (List<Feature>)getValue("featureList");
		for (Feature feature : features) {
			Box box = feature.getBox();
			FeatureState state = feature.getState();
			
			String status = feature.getStatus();
			String data = feature.getData();
			
			String fontColor = "";
			String message = "";
			message = getMessages().getMessage(box) + " - ";
			boolean skip = false;
			switch (state) {
			case FEATURE_STATUS_FILE:
				fontColor = "blue";
				message += getMessage("NOT_APPLICABLE");
				break;
			case FEATURE_FULL_DISABLED:
				fontColor = "blue";
				message += getMessage("SIP_No_Feature");
				break;
			case FEATURE_DEMO_NOT_AVAILABLE:
				fontColor = "blue";
				message += getMessage("SIP_No_Feature");
				break;
			case FEATURE_DEMO_AVAILABLE:
				fontColor = "808000"; // dark yellow/gold
				message += getMessage("Demo_Available");
				break;
			case FEATURE_DEMO_ACTIVE:
				// Rounds status up to multiples of 24: "30" gives (30+23)/24 = 2, shown in red
				// since it is 5 or less. A non-numeric status throws NumberFormatException.
				int timeLeft = (Integer.parseInt(status)+23)/24;
				fontColor = (timeLeft <= 5 ) ? "red" : "green";
				message += getMessage("SIP_Feature_Active", new Object[]{timeLeft});
				break;
			case FEATURE_FULL_ACTIVE:
				fontColor= "green";
				// Fully active lines show the feature's data string instead of a count.
				message += getMessage("SIP_Feature_Active", new Object[]{data});
				break;
			default:
				// Features in unlisted states are left out of the output rather than shown as not
				// applicable, so a list holding only such states yields an empty html pair.
				skip = true;
				fontColor= "blue";
				message += getMessage("NOT_APPLICABLE");
			}
			if (!skip)
				statusBuilder.append(STATUS_FORMAT.format(new Object[]{fontColor, message}));
		}
		return "<html>"+statusBuilder.toString()+"</html>";
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isActivateEnabled() {
		// Every listed state returns true on the first feature, and other states fall through to
		// the final true. So the result is true for any list, an empty one included, while a null
		// featureList throws NullPointerException.
		List<Feature> features = (List<Feature>)this.getValue("featureList");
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
		// Has the same shape as isActivateEnabled, and each path returns true.
		List<Feature> features = (List<Feature>)this.getValue("featureList");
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
}
