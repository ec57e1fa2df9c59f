/*
 * Hosts the extension list editor. The loader fetched in createLoader fills the shared extensions
 * holder, createForm binds a master form to it, and canClose gates closing on two checks. Closing
 * is blocked when any unit holds more enabled extensions than it allows. For RTX_3080 handsets it
 * is also blocked when the handset ids under one MAC address do not run 1..n, unless the user
 * picks close anyway in the sequencing dialog. preLoad installs the call handling loader into
 * CallCascadeAssistant, and close resets it along with the static extension list and the form
 * listeners.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.loaders.CallHandlingLoader;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.lext.rtx.HandsetSequencingDialog;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.views.AbstractLoadableView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.FormModelHelper;

public class ExtensionView extends AbstractLoadableView<ObjectListHolder<Extension>> {
	
	private static Log logger = LogFactory.getLog(ExtensionView.class);
	private ObjectListHolder<Extension> extensions = new ObjectListHolder<Extension>();
	private ExtensionMasterForm masterForm;
	private ExtensionPageLoader loader;
	/**
	 * Starts true. Once the user picks close anyway in the sequencing dialog it stays false, so
	 * later canClose calls on this view skip the handset sequence check.
	 */
	private boolean dialogTrigger = true;
	
	@Override
	public boolean canClose() {
		boolean canClose = super.canClose();
		// Checks run only when the base class allows closing and validation is on; the count check
		// runs first, so its error dialog comes before the sequencing dialog.
		if (canClose && isValidating()) {
			if(!checkExtensionCount()) {
				canClose = false;
			} else if (dialogTrigger) {
		    	boolean sequenceIsValid = isHandsetsInSequence();
		    	if(!sequenceIsValid){
		    		HandsetSequencingDialog dlg = new HandsetSequencingDialog();
		    		// If the dialog reports it should not be shown, canClose stays true and
		    		// closing goes ahead without asking.
		    		if(dlg.isShowDialog()){
		    			dlg.setModal(true);
		    			dlg.showDialog();
		    			if(dlg.isCloseAnyway()){
		    				dialogTrigger = false;
		    				canClose = true;
		    			} else {
		    				canClose = false;
		    			}
		    		}
		    	}
			}
		}
		return canClose;
	}

	/**
	 * Counts enabled extensions per unit and compares each count with the unit's analog plus IP
	 * capacity, showing an error for the first unit over its limit. Box ids serve as 1-based
	 * indexes into four-slot arrays, so they must lie in 1..4. A failure to read system properties
	 * is logged and blocks closing.
	 */
	private boolean checkExtensionCount() {
		CommunicationManager communicationManager = (CommunicationManager) getApplicationContext().getBean("communicationManager");
		try {
			int[] maxCounts = new int[4];
			int[] extCounts = new int[4];
			
			Arrays.fill(maxCounts, 0);
			Arrays.fill(extCounts, 0);

			for(Extension ext : extensions.getList()) {
				if(ext.isEnabled()) {
					int boxId = ext.getBoxId();
					extCounts[boxId - 1]++;
				}
			}
			
			TSProperties properties = TSPropertiesLoader.getSystemProperties(communicationManager);
			for(TSBox box : properties.getAllBoxes()) {
				if(box.isActive()) {
					int analogExt = box.getExtensions();
					int ipExt = box.getIpExtensions();
					// Example: an active box 2 with 8 analog and 4 IP extensions allows 12, so 13
					// enabled extensions on box 2 raise the error with 12 and unit 2.
					maxCounts[box.getId() - 1] = analogExt + ipExt;
				} else {
					// An inactive box gets a limit equal to its own count, so it can never fail. A
					// box missing from the properties keeps limit 0, so any enabled extension on
					// it fails.
					maxCounts[box.getId() - 1] = extCounts[box.getId() - 1];
				}
			}
			
			for(int i = 0;i < extCounts.length;i++) {
				if(extCounts[i] > maxCounts[i]) {
					new GenericErrorDialog("ExtensionDetails.unitLimitReached.error", maxCounts[i], i + 1).showDialog();
					return false;
				}
			}
		} catch (TSDataAccessException e) {
			logger.error("Failed to check extension count", e);
			return false;
		}
		return true;
	}


	/**
	 * Groups the handset ids of enabled RTX_3080 extensions by MAC address and requires each group
	 * to be exactly 1..n, where n is the group size. Example: {1,2,3} passes, {1,3} fails because
	 * 2 is missing, and {null,1} fails because its size 2 needs id 2. Repeated ids collapse in the
	 * set, so two handsets both numbered 1 pass as {1}.
	 */
	private boolean isHandsetsInSequence(){
    	Map<String, Set<Integer>> handsetIdMap = new HashMap<String, Set<Integer>>();
    	for(Extension ext : extensions.getList()){
    		if(ext.isEnabled() && ext.getPhoneModel() == PhoneModelEnum.RTX_3080){
    			String mac = ext.getIpExtensionDetails().getMacAddress();
    			Integer handsetId = ext.getIpExtensionDetails().getHandsetId();
    			if(!handsetIdMap.containsKey(mac))
    				handsetIdMap.put(mac, new HashSet<Integer>());
    			handsetIdMap.get(mac).add(handsetId);
    		}    			
    	}
    	
    	for(String mac : handsetIdMap.keySet()){
    		Set<Integer> handsetIds = handsetIdMap.get(mac);
    		for(int i = 1; i <= handsetIds.size(); i++)
    			if(!handsetIds.contains(i))
    				return false;
    	}
    	return true;
	}
		
	@Override
	public JComponent createForm() {
		ValidatingFormModel masterModel = FormModelHelper.createFormModel(extensions);
		// Passes the loader stored by createLoader, so createLoader must have run first or the
		// form gets null.
		masterForm = new ExtensionMasterForm(masterModel, "list", "Extension", loader);
		masterForm.addListeners();
		
		addCommitableForm(masterForm);
		return masterForm.getControl();
	}

	@Override
	public void close(){
		// Empties the static list shared through Extension so its entries do not outlive the view;
		// listeners are removed only if createForm ran.
		Extension.setAllExtensions(new ArrayList<Extension>());
		if(masterForm != null)
			masterForm.removeListeners();
		CallCascadeAssistant.reset();
		super.close();
	}

	@Override
	protected AbstractModelLoader<ObjectListHolder<Extension>> createLoader() {
		// Kept in a field because createForm hands the same loader to the master form.
		loader = (ExtensionPageLoader) getApplicationContext().getBean("extensionLoader");
		return loader;
	}
	
	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		// Null until createForm has run.
		return masterForm;
	}

	@Override
	protected ObjectListHolder<Extension> getModelObject() {
		return extensions;
	}
	
	@Override
	protected void preLoad() throws Exception {
		CallHandlingLoader callHandlingLoader = (CallHandlingLoader) getApplicationContext().getBean("callHandlingLoader");
		CallCascadeAssistant.setCallHandlingLoader(callHandlingLoader);
	}
}
