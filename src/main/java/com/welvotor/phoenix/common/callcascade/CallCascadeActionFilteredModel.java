/*
 * Wraps an array of call actions in a combo box model whose entries go through
 * CallCascadeActionFilter, which hides the VoIP action unless VoIP is enabled.
 */
package com.welvotor.phoenix.common.callcascade;

import com.welvotor.phoenix.common.model.CallAction;

import javax.swing.DefaultComboBoxModel;

import org.springframework.richclient.list.FilteredComboBoxListModel;

/**
 * Filtered model for the action combobox
 * 
 */
public class CallCascadeActionFilteredModel extends FilteredComboBoxListModel {

	public CallCascadeActionFilteredModel(CallAction[] items) {
		super(new DefaultComboBoxModel<CallAction>(items), new CallCascadeActionFilter());
	}
	
}
