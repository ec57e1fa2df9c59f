/*
 * Holds the memory usage figures for one mailbox: its identifier string, activation state, names,
 * and four counters whose setters fire property change events. The identifier packs a kind prefix,
 * a box part and a mailbox part separated by underscores. The parsing helpers turn it into the
 * pieces used to build that mailbox's database path.
 */
package com.welvotor.phoenix.voicemailpreferences;

import com.welvotor.phoenix.model.ChangeSupportModel;

public class VoiceMailStats extends ChangeSupportModel {

    private String voicemailID;
	private ExtensionActivationType activationType;
	private String displayName;
	private String label;
	/**
	 * The counters start at 0 rather than null so they can be summed even when a load leaves them
	 * untouched.
	 */
	private Integer greetingTime = 0;
	private Integer messageNumNew = 0;
	private Integer messageNumTotal = 0;
	private Integer messageTimeTotal = 0;
	
	/**
	 * Requires activationType to be set; a null value throws NullPointerException. Enabled
	 * announcement boxes, other enabled boxes and disabled boxes each get their own key.
	 */
	public String getActivationTypeKey() {
		if( getActivationType().isVmEnabled()) {
			if(getActivationType().isAnnType()) {
				return "MemoryUsage_Announcement";
			}
			else {
				return "MemoryUsage_Voicemail";
			}
		}
		else {
			return "MemoryUsage_Deactivated";
		}
			
	}

    public String getVoicemailID() {
        return voicemailID;
    }

    public void setVoicemailID(String voicemailID) {
        this.voicemailID = voicemailID;
    }

    public ExtensionActivationType getActivationType() {
        return activationType;
    }

    public void setActivationType(ExtensionActivationType activationType) {
        this.activationType = activationType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getGreetingTime() {
        return greetingTime;
    }

    public void setGreetingTime(Integer greetingTime) {
		// The old value is captured before assignment so listeners receive both values. Only the
		// four counters fire events; the other setters just assign.
		Integer oldValue = this.greetingTime;
		this.greetingTime = greetingTime;
		firePropertyChange("greetingTime", oldValue, greetingTime);
    }

    public Integer getMessageNumNew() {
        return messageNumNew;
    }

    public void setMessageNumNew(Integer messageNumNew) {
		Integer oldValue = this.messageNumNew;
		this.messageNumNew = messageNumNew;
		firePropertyChange("messageNumNew", oldValue, messageNumNew);
    }

    public Integer getMessageNumTotal() {
        return messageNumTotal;
    }

    public void setMessageNumTotal(Integer messageNumTotal) {
		Integer oldValue = this.messageNumTotal;
		this.messageNumTotal = messageNumTotal;
		firePropertyChange("messageNumTotal", oldValue, messageNumTotal);
    }

    public Integer getMessageTimeTotal() {
        return messageTimeTotal;
    }

    public void setMessageTimeTotal(Integer messageTimeTotal) {
		Integer oldValue = this.messageTimeTotal;
		this.messageTimeTotal = messageTimeTotal;
		firePropertyChange("messageTimeTotal", oldValue, messageTimeTotal);
    }
    
	/**
	 * An empty slot loads no identifier, so this check is how the stats loader tells real records
	 * from unused slots.
	 */
	public boolean isValidLoadableStat() {
		return (voicemailID != null) && (voicemailID.length() > 0);         
	}

    /**
     * The result fills the {0} in "/db/{0}VM[...]" paths: LVM_ maps to local, RVM_ to remote and
     * GVM_ to general. Any other prefix gives null, and a null identifier throws.
     */
    public String getPathPrefix()
    {
    	String voicemailString = getVoicemailID();
    	
    	if (voicemailString.startsWith("LVM_"))
    	{
    		return "local";
    	}
    	else if (voicemailString.startsWith("RVM_"))
    	{
    		return "remote";
    	}
    	else if (voicemailString.startsWith("GVM_"))
    	{
    		return "general";
    	}
    	
    	return null;
	}	
    
	public String getBoxId()
	{
		String voicemailId = getVoicemailID();
		// Example: "LVM_xxx2_yyy15" splits into three parts, so this returns "2". Fewer than three
		// parts gives null, and extra parts are ignored. A part shorter than three characters
		// makes substring throw.
		String[] components = voicemailId.split("_");
		if(components.length >= 3)
		{
			String str = components[1];
			return str.substring(3, str.length());
		}
		return null;
	}

    public String getVMId()
    {
    	String voicemailId = getVoicemailID();
    	String[] components = voicemailId.split("_");
    	if(components.length >= 3)
    	{
    		// Same split as getBoxId but uses the third part, so the same example gives "15".
    		String str = components[2];
    		return str.substring(3, str.length());
    	}
    	return null;
    }

}
