/*
 * Hosts the remote extension master form over a single ObjectListHolder that serves as both the
 * form model and the loader's model object. createLoader looks up the "rextLoader" bean and stores
 * it, and createForm passes that field to the form, so the form relies on createLoader having run
 * first. preLoad sets a static call handling loader on CallCascadeAssistant, and close resets it
 * and detaches the form's listener. When the view is validating, canClose also checks how many
 * extensions are enabled on each box against that box's limit.
 */
package com.welvotor.phoenix.rext;

import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.loaders.CallHandlingLoader;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.views.AbstractLoadableView;

import java.util.Arrays;

import javax.swing.JComponent;

import org.springframework.richclient.form.FormModelHelper;

public class RemoteExtensionView extends AbstractLoadableView<ObjectListHolder<RemoteExtension>> { 

	
	/**
	 * Passed to FormModelHelper for the form and returned by getModelObject for the loader, so
	 * both work on the same list.
	 */
	private ObjectListHolder<RemoteExtension> remoteExtensions = new ObjectListHolder<RemoteExtension>();  
	

	private RemoteExtensionMasterForm remoteExtensionMasterForm;
	private RemoteExtensionPageLoader rextLoader;
	
	@Override
	protected JComponent createForm() {
		remoteExtensionMasterForm = new RemoteExtensionMasterForm(FormModelHelper.createFormModel(remoteExtensions),
									"list",
									"RemoteExtensionMaster", 
									RemoteExtension.class,
									rextLoader);
		remoteExtensionMasterForm.addListeners();
		addCommitableForm(remoteExtensionMasterForm);
		return remoteExtensionMasterForm.getControl();
	}
	
	
	@Override
	public boolean canClose() {
		// When the view is not validating, the per-box count check is skipped and only the base
		// class decides.
		if (super.canClose() && 
			(!isValidating() || checkExtensionCount()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	private boolean checkExtensionCount() 
	{
		CommunicationManager cm = (CommunicationManager)(getApplicationContext().getBean("communicationManager"));
		try {
			// Index is box id minus one, so box ids must be 1 to 4.
			int maxCounts[] = new int[4];
			int extCounts[] = new int[4];
			Arrays.fill(maxCounts, 0);
			Arrays.fill(extCounts, 0);
			for (RemoteExtension r : remoteExtensions.getList())
			{
				if (r.isEnabled())
				{
					int boxId = r.getBoxId();
					extCounts[boxId-1]++;
				}
			}
			TSProperties tsProps = TSPropertiesLoader.getSystemProperties(cm);
			for (TSBox box : tsProps.getAllBoxes())
			{
				if (box.isActive())
				{
					maxCounts[box.getId()-1] = box.getRemoteExtensions();
				}
				else
				{
					// An inactive box gets its current count as its limit, so it can never fail
					// the check; for example, 5 enabled extensions on an inactive box give a limit
					// of 5.
					maxCounts[box.getId()-1]=extCounts[box.getId()-1];
				}
			}
			// Stops at the first box over its limit and reports that limit with the 1-based box
			// number; for example, box 2 with a limit of 4 and 6 enabled gives arguments 4 and 2.
			for (int i = 0; i < extCounts.length; i++)
			{
				if (extCounts[i]>maxCounts[i])
				{
					GenericErrorDialog err = new GenericErrorDialog("RemoteExtensionDetails.unitLimitReached.error",
																	maxCounts[i],i+1);
					err.showDialog();
					return false;
				}
			}
			return true;
		} catch (TSDataAccessException e) {
			logger.error("Failed to check extension count", e);
			return false;
		}
	}

	@Override
	public void close() {
		// Null if createForm has not run.
		if (remoteExtensionMasterForm != null)
		{
			remoteExtensionMasterForm.removeListeners();
		}
		CallCascadeAssistant.reset();
		super.close();
	}
	
	@Override
	protected AbstractModelLoader<ObjectListHolder<RemoteExtension>> createLoader() {
		rextLoader = (RemoteExtensionPageLoader)(getApplicationContext().getBean("rextLoader"));
		return rextLoader;
	}


	
	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		return remoteExtensionMasterForm;
	}


	@Override
	protected ObjectListHolder<RemoteExtension> getModelObject() {
		return remoteExtensions;
	}
	
	@Override
	protected void preLoad() throws Exception {
		// The base preload runs first, then the static assistant gets the call handling loader
		// that close later clears.
		super.preLoad();
		CallHandlingLoader callHandlingLoader = (CallHandlingLoader) getApplicationContext().getBean("callHandlingLoader");
		CallCascadeAssistant.setCallHandlingLoader(callHandlingLoader);
	}


}
