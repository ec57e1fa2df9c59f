/*
 * Value object for one VoIP caller-ID slot, identified by a box id and a position id. Identity,
 * hash and display text are fixed at construction from those two ids. Digits, enabled state and
 * service provider are mutable details set later and are left out of equals and hashCode. The pair
 * (0,0) is the system default entry.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.common.model.ServiceProviderEnum;

import java.text.MessageFormat;

public class VoIPNumberEntry
{

    // ---------------------------------------------------------------------
    // variables
    // ---------------------------------------------------------------------

	/* System Default VoIP # */
    static final VoIPNumberEntry DEFAULT = new VoIPNumberEntry(0,0);
	
    private final int boxId;
    private String digits;
    private boolean enabled;
    private final int hash;
    private ServiceProviderEnum serviceProvider;
    private final String toString;
    /**
     * A separate pattern object per instance, used only in the constructor to build the display
     * text for ids other than (0,0).
     */
    private MessageFormat VOIP_ENTRY = new MessageFormat("VOIPNUM_BOX{0}_POS{1}");
    private final int voipId;

    // ---------------------------------------------------------------------
    // constructor
    // ---------------------------------------------------------------------

    public VoIPNumberEntry(int boxId, int voipId)
    {
        // Every entry, default or not, starts with this placeholder until setDigits replaces it.
        digits = "VoIPCallerID_DEFAULT";
        this.boxId = boxId;
        this.voipId = voipId;
        // The hash comes from the decimal ids joined as text, so equal pairs always hash alike,
        // while some distinct pairs collide; for example (1,23) and (12,3) both hash the string
        // "123".
        hash = ("" + boxId + voipId).hashCode();
        // Only (0,0) gets the default label; another pair such as (2,5) becomes
        // "VOIPNUM_BOX2_POS5", and because MessageFormat formats Integer arguments with the
        // locale's number format, a large id such as 1234 may show a grouping separator.
        if (0 == boxId && 0 == voipId)
            toString = "VoIPCallerID_DEFAULT";
        else
            toString = VOIP_ENTRY.format(new Object[] { boxId, voipId });
    }

    // ---------------------------------------------------------------------

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof VoIPNumberEntry)
        {
            VoIPNumberEntry that = (VoIPNumberEntry) obj;
            // Only the two ids are compared, so setDigits, setEnabled and setServiceProvider never
            // change equality, and entries stay findable in hash collections after those setters
            // run.
            return this.boxId == that.boxId && this.voipId == that.voipId;
        }

        return false;
    }

    // ---------------------------------------------------------------------

    public int getBoxId()
    {
        return boxId;
    }

    // ---------------------------------------------------------------------

    public String getDigits()
    {
        return digits;
    }

    // ---------------------------------------------------------------------

    public ServiceProviderEnum getServiceProvider()
    {
        return serviceProvider;
    }

    // ---------------------------------------------------------------------

    public int getVoipId()
    {
        return voipId;
    }

    // ---------------------------------------------------------------------

    @Override
    public int hashCode()
    {
        return hash;
    }

    // ---------------------------------------------------------------------

    public boolean isEnabled()
    {
        return enabled;
    }

    // ---------------------------------------------------------------------

    public void setDigits(String digits)
    {
        this.digits = digits;
    }

    // ---------------------------------------------------------------------

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    // ---------------------------------------------------------------------

    public void setServiceProvider(ServiceProviderEnum serviceProvider)
    {
        this.serviceProvider = serviceProvider;
    }

    // ---------------------------------------------------------------------

    @Override
    public String toString()
    {
        return toString;
    }
    
    // ---------------------------------------------------------------------

}
