/*
 * Provides the auto attendant screen by creating an "autoattendant" form model over the
 * configuration db and a master form. On close, it also checks the number of active auto
 * attendants against the unit's limit.
 */
package com.welvotor.ui.view.autoAttendants;

import com.welvotor.model.AutoAttendant;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.view.common.SingleFormLoadingView;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class AutoAttendantView extends SingleFormLoadingView
{
	@Override
	protected ValidatingFormModel createFormModel()
	{
		return FormModelHelper.createFormModel(getDb(), "autoattendant");
	}
	
	@Override
	protected Form createForm()
	{
		return new AutoAttendantMasterForm(getFormModel());
	}
	
	@Override
	public boolean canClose()
	{
		if (super.canClose())
		{
			if (isValidating())
			{
				// The limit is checked only when the view is validating and the superclass allows
				// closing.
				return checkCount();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Check that no more auto attendants are active than the unit supports; shows an error otherwise
	 */
	private boolean checkCount()
	{
		boolean ret;
		ConfigurationDb db = getDb();
		int aaCount = 0;
		for (AutoAttendant aa : db.getAutoAttendant())
		{
			if (aa.getActive())
			{
				aaCount++;
			}
		}
		Box box;
		// The limit comes from the connected box on a live system and from the IP config proxy
		// otherwise.
		if (db.isLiveSystem())
		{
		    box = db.getSystem().getConnectedBox();
		}
		else
		{
		    box = db.getSystem().getIpConfig().getProxy();
		}
		int maxCount = box.getAvailableAutoAttendants();
		// For example, 5 active with a limit of 4 shows the error dialog with 4, and the view
		// stays open.
		if (aaCount > maxCount)
		{
			AWTEventThreadHelper.showDialog(new GenericErrorDialog("autoattendant.unitLimitReached.error", Integer.valueOf(maxCount)));
			ret = false;
		}
		else
		{
			ret = true;
		}
		return ret;
	}
}
