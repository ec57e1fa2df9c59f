/*
 * Shows the extended-warranty add-on as a FeatureForm panel bound to the extendedWarranty child of
 * the parent form model, and reads that child's featureList. getStatusString turns each feature
 * into a coloured HTML line that starts with its box's label. The activate and buy predicates
 * enable their buttons from the first feature whose state they list. The base form supplies the
 * layout and calls these hooks while it builds the panel.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.model.Box;
import com.welvotor.model.Feature;
import com.welvotor.model.FeatureState;

import java.text.MessageFormat;
import java.util.List;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.form.FormModelHelper;

class ExtendedWarrantyForm extends FeatureForm {
	
	public ExtendedWarrantyForm(HierarchicalFormModel formModel) {
		// Scopes this form to the extendedWarranty property path of the parent model, so getValue
		// calls resolve against that child.
		super(FormModelHelper.createChildPageFormModel(formModel, formModel
				.getId(), "extendedWarranty"));
	}

	@Override
	protected String getBorderKey() {
		return "Extended_Warranty_Title";
	}

	@Override
	protected String getIconPath() {
		return "/images/icons/EW48.png";
	}

	@Override
	protected String getMessageKey() {
		return "Extended_Warranty_Addon_Text";
	}

	@Override
	protected String getMoreInfoUrlKey() {
		return "URL_Extended_Warranty";
	}

	@Override
	protected String getBuyItUrlKey() {
		return "URL_Extended_Warranty_Buy_It";
	}

	/**
	 * Each formatted fragment ends in a line break, so the per-box lines stack inside the single
	 * html wrapper added at the end.
	 */
	private static final MessageFormat STATUS_FORMAT =
		new MessageFormat("<font color=\"{0}\">{1}</font><br>");
	
	@SuppressWarnings("unchecked")
	@Override
	public String getStatusString() {
		// One line per box: "<box> - <status message>"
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
			switch (state) {
			case FEATURE_STATUS_FILE:
				fontColor = "blue";
				message += getMessage("NOT_APPLICABLE");
				break;
			case FEATURE_FULL_DISABLED:
				fontColor = "blue";
				message += getMessage("EW_No_Warranty");
				break;
			case FEATURE_DEMO_NOT_AVAILABLE:
				fontColor = "blue";
				message += getMessage("EW_No_Warranty");
				break;
			case FEATURE_DEMO_AVAILABLE:
				fontColor = "808000"; // dark yellow/gold
				message += getMessage("Demo_Available");
				break;
			case FEATURE_DEMO_ACTIVE:
				// Rounds the status number up to whole multiples of 24: status "49" gives
				// (49+23)/24 = 3 and "48" gives 2. Values of 5 or less turn red, and a non-numeric
				// status throws NumberFormatException.
				int timeLeft = (Integer.parseInt(status)+23)/24;
				fontColor = (timeLeft <= 5 ) ? "red" : "green";
				message += getMessage("EW_Warranty_Active", new Object[]{timeLeft});
				break;
			case FEATURE_FULL_ACTIVE:
				fontColor= "green";
				// The fully active line shows the feature's data string rather than a computed
				// count.
				message += getMessage("EW_Warranty_Active", new Object[]{data});
				break;
			default:
				fontColor= "blue";
				message += getMessage("NOT_APPLICABLE");
			}
			statusBuilder.append(STATUS_FORMAT.format(new Object[]{fontColor, message}));
		}
		return "<html>"+statusBuilder.toString()+"</html>";
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isActivateEnabled() {
		// Only the first feature in a listed state decides. Features in FEATURE_FULL_ACTIVE or
		// unlisted states are passed over, and an empty list or one with no listed state gives
		// false.
		List<Feature> features = (List<Feature>)getValue("featureList");
		for (Feature feature : features) {
			FeatureState state = feature.getState();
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
			default:
				break;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isBuyEnabled() {
		// Every listed state returns true, so buying is enabled as soon as any feature is in one
		// of those five states, and is disabled otherwise or when the list is empty.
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
			default:
				break;
			}
		}
		return false;
	}

	@Override
	public boolean isTryEnabled() {
		return false;
	}
}
