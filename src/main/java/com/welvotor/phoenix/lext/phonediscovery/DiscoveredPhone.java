/*
 * Holds one phone found by discovery: its MAC address, a display name and a phone model. Equality,
 * hashing and the text form all rest on the MAC address alone, so lists and hash collections treat
 * entries sharing a MAC as the same phone.
 */
package com.welvotor.phoenix.lext.phonediscovery;

import com.welvotor.phoenix.lext.PhoneModelEnum;

public class DiscoveredPhone
{
    /**
     * Name and MAC start as empty strings, so equals and hashCode work on a freshly built
     * instance.
     */
    private String dName = "";
    private String macAddress = "";
    private PhoneModelEnum phoneModel;
    
    public DiscoveredPhone()
    {
    }

    
    /**
     * Display name and model are ignored here, so two entries the loader builds for one MAC with
     * different box names are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof DiscoveredPhone)
        {
            DiscoveredPhone that = (DiscoveredPhone) obj;
            return this.macAddress.equals(that.macAddress);
        }
        return false;
    }

    public String getDisplayName()
    {
        return dName;
    }

    public String getMacAddress()
    {
        return macAddress;
    }

    public final PhoneModelEnum getPhoneModel()
    {
        return phoneModel;
    }

    @Override
    public int hashCode()
    {
        return this.macAddress.hashCode();
    }
    
    public void setDisplayName(String dName)
    {
        this.dName = dName;
    }

    public void setMacAddress(String macAddress)
    {
        this.macAddress = macAddress;
    }

    public final void setPhoneModel(PhoneModelEnum phoneModel)
    {
        this.phoneModel = phoneModel;
    }
    
    /**
     * Returns the MAC, so any view that renders the object directly shows its MAC address.
     */
    @Override
    public String toString()
    {
        return macAddress;
    }
    
}
