/*
 * Opens the Click to Dial dialog, and the command is enabled only in the SYSTEM state. The
 * dialog's form model is built from the database: every local extension is wrapped as a table row
 * under "list", and the box's internal IP and the WAN IP are stored under valueMap keys that the
 * form binds to labels. The dialog's only button is Close.
 */
package com.welvotor.ui.commands.toolsMenu.clickToDial;

import com.welvotor.model.LocalExt;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

/**
 * Command to launch the Click to Dial Form
 */
public class ClickToDialCommand extends PhoenixCommand {

    /**
     * The trunk SIP port value at which both addresses are shown without a port suffix.
     */
    private static final Integer HIDE_SIP_PORT = 5060;
    
    /** Display the Click To Dial dialog */
    @Override
    protected void doExecuteCommand() {
        new LoadingDialog(this, 350, 300) {

        	@Override
        	protected ValidatingFormModel createFormModel() {
        		ValidatingFormModel formModel = FormModelHelper.createFormModel(getDb(),
        				"ClickToDialForm");

        		// One wrapper per local extension, in the order getAllLocalExts returns them; the
        		// form's table filter later hides rows whose target is inactive.
        		List<ClickToDialWrapper> list = new ArrayList<ClickToDialWrapper>();
        		for(LocalExt ext: getDb().getAllLocalExts())
        			list.add(new ClickToDialWrapper(ext));
        		FormHelper.addValueModelToFormModel(formModel, "list",
        				list);

        		String intIp = getDb().getSystem().getConnectedBox().getIpAddressInUse();
        		String wanIp = getDb().getSystem().getIpConfig().getWanIPAddress();
        		int rtpPort = getDb().getVoIPSys().getTrunkSipPort();
        		
        		// only append the port when it is not the default (5060)
        		if(rtpPort != HIDE_SIP_PORT) {
        			// For example, a trunk SIP port of 5080 turns an address "host" into
        			// "host:5080".
        			intIp = intIp + ":" + rtpPort;
        			wanIp = wanIp + ":" + rtpPort;
        		}
        		
        		// These keys must match the valueMap bindings in ClickToDialForm, or the labels
        		// stay empty.
        		FormHelper.addValueModelToFormModel(formModel, "valueMap[internalIP]",
        				intIp);
        		FormHelper.addValueModelToFormModel(formModel, "valueMap[wanIP]",
        				wanIp);
        		
        		return formModel;
        	}

        	@Override
        	protected Form createForm() {
        		return new ClickToDialForm(getFormModel());
        	}
        	
            @Override
            protected String getCancelCommandId() {
            	return "Button_Close";
            }
            
            // Close, the cancel command, is the only button in the dialog.
            @Override
            protected Object[] getCommandGroupMembers() {
            	return new Object[] { getCancelCommand() };
            }

        }.showDialog();
    }

    /**
     * Click to Dial is only enabled when the application is
     * on the SYSTEM view.
     */
    @Override
    public boolean isEnabled(CommandState newState) {
    	// Only SYSTEM returns true; INITIAL, FILE and any other state disable the command.
    	switch (newState) {
    	case INITIAL:
    		return false;
    	case FILE:
    		return false;
    	case SYSTEM:
    		return true;
    	default:
    		return false;
    	}
    }

}
