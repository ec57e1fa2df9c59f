/*
 * Describes one mailbox: its box, number and type string are fixed when it is built, and the
 * loader fills in the display name, label and activation state afterward. Its text form is used
 * wherever the mailbox is listed by name.
 */
package com.welvotor.phoenix.voicemailpreferences;

public class VoiceMailbox {

    private final int boxId;
    private final int id;
    private final String type;
    
    private String displayName;
    private String label;
	private ExtensionActivationType activationType;
    
    /**
     * Gives a zero box, zero id and empty type for use when no real mailbox is meant.
     */
    public VoiceMailbox() {
    	boxId = 0;
    	id = 0;
    	type = "";
    }
    
	public VoiceMailbox(int boxId, int id, String type) {
        this.boxId = boxId;
        this.id = id;
        this.type = type;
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
    
    public ExtensionActivationType getActivationType() {
		return activationType;
	}
	
	public void setActivationType(ExtensionActivationType activationType) {
		this.activationType = activationType;
	}

	/**
	 * Uses the same key mapping as VoiceMailStats; activationType must be set first or this
	 * throws.
	 */
	public String getActivationTypeKey() {
		if( activationType.isVmEnabled()) {
			if(activationType.isAnnType()) {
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

    
    @Override
    public String toString() {
        // The label is appended only when it is longer than one character, so a one-character
        // label shows the name alone. Example: name "Sales" with label "Main" gives "Sales -
        // Main".
        if(label != null && label.length() > 1)
            return displayName + " - " + label;
        else
            return displayName;
    }

    public int getBoxId() {
        return boxId;
    }

    public int getId() {
        return id;
    }
    
    public String getType() {
        return type;
    }

}
