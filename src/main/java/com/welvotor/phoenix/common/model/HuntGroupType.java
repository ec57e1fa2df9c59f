/*
 * Hunt group line types: the CO phone line type and five VoIP provider slots. Each is a singleton
 * holding shared, mutable line counts, a provider name and flags. getList keeps only the types
 * that isActive accepts, and getDisplayValue builds localized text keyed by getId.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.model.DisplayValueProvider;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public enum HuntGroupType implements DisplayValueProvider
{
	CO, SP_0, SP_1, SP_2, SP_3, SP_4;
	
	private static MessageSourceAccessor messageSource;
	
	static
	{
		messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	}
	
	private int availableLines = 0;
	private int reservedLines = 0; 
	private boolean active = true;
	private String providerName = "";
	
    
    /**
     * Defaults to false, so every SP type stays inactive until setVoIPEnabled(true) is called,
     * whatever its active flag says.
     */
    private boolean voIPEnabled;
	
	public int getId()
	{
		// Shifted so that SP_0 is 0 and SP_4 is 4, which leaves CO at -1.
		return ordinal()-1;
	}
	
	public int getAvailableLines() {
		return availableLines;
	}

	public void setAvailableLines(int availableLines) {
		this.availableLines = availableLines;
	}

	public boolean isActive() 
	{
		return active && (this == HuntGroupType.CO || this.voIPEnabled);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	
	public void setVoIPEnabled(boolean voIPEnabled){
	    this.voIPEnabled = voIPEnabled;
	}

	public int getReservedLines() {
		return reservedLines;
	}

	public void setReservedLines(int reservedLines) {
		this.reservedLines = reservedLines;
	}	
	public void setReservedLinesString(String reservedLines) {
		// Takes the text after the first underscore, so "X_3" gives 3 and a non-numeric part gives
		// 0. With no underscore, the split throws ArrayIndexOutOfBoundsException before the try is
		// reached.
		String lines = reservedLines.split("_")[1];
		try
		{
			this.reservedLines = Integer.parseInt(lines);
		}
		catch(Exception e)
		{
			this.reservedLines = 0;
		}
	}
	
	public static List<HuntGroupType> getList()
	{
		ArrayList<HuntGroupType> activeTypes = new ArrayList<HuntGroupType>();
		for(HuntGroupType type : values())
		{
			if(type.isActive())
				activeTypes.add(type);
		}
		
		return activeTypes;
	}
	
	public String getDisplayValue()
	{
		if (this == CO)
			return "HG_TYPE_PHONELINE";

		String messageKey = "HG_TYPE_TSVOIP";
		String message = "";
		if (this == SP_0)
			return messageSource.getMessage(messageKey);
		
		// SP_1 to SP_4 use numbered keys, so SP_2 reads "HG_TYPE_SPVOIP_2"; a non-empty provider
		// name is then added in parentheses.
		messageKey = "HG_TYPE_SPVOIP_" + getId();
		message = messageSource.getMessage(messageKey);
		
		String name = getProviderName();
		if (name != null && name.length() > 0)
			message += " ( " + name + " )";
		
		return message;
	}
}
