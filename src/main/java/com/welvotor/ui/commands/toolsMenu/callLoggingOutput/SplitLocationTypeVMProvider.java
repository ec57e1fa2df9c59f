/*
 * Converts between the stored typeLocation string and a pair of CDR type and unit Box, with split
 * and join as inverses for well-formed values.
 */
package com.welvotor.ui.commands.toolsMenu.callLoggingOutput;

import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.valueModel.SplitStringValueModelProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;

class SplitLocationTypeVMProvider extends SplitStringValueModelProvider {
	private static final Log logger = LogFactory.getLog(SplitLocationTypeVMProvider.class);
	
	private final FormModel rootFormModel;
	
	public SplitLocationTypeVMProvider(FormModel baseFormModel) {
		super(baseFormModel.getValueModel("typeLocation"));
		rootFormModel = PhoenixFormHelper.getRootFormModel(baseFormModel);
	}

	@Override
	protected Object[] split(String value) {
		// For example, CDR_FILE_UNIT5 splits into CDR_FILE and 5, giving box 5, while
		// CDR_DEACTIVATED has no second part and maps to the connected box.
		String[] split = value.split("_UNIT");
		// valueOf throws for a prefix that matches no CDRType constant, and nothing here catches
		// that.
		CDRType type = CDRType.valueOf(split[0]);
		ConfigurationDb db = (ConfigurationDb) rootFormModel.getFormObject();
		Box location;
		if(type == CDRType.CDR_DEACTIVATED)
			location = db.getSystem().getConnectedBox();
		else {
			try {
				int boxId = Integer.parseInt(split[1]);
				location = db.getBoxWithId(boxId);
			} catch (Exception e) {
				logger.error("Could not parse " + split[1] + " as integer.");
				location = db.getSystem().getConnectedBox();
			}
		}
		return new Object[] {type, location};
	}

	@Override
	protected String join(Object[] values) {
		CDRType type = (CDRType) values[0];
		Box location = (Box) values[1];
		// A deactivated type drops the location, so a box chosen while logging is off is not
		// stored; otherwise CDR_FILE with box id 5 gives CDR_FILE_UNIT5.
		if(type == CDRType.CDR_DEACTIVATED)
			return type.toString();
		return type + "_UNIT" + location.getBoxId();
	}

}
