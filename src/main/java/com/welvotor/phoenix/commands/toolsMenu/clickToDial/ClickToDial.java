/*
 * Holds one light extension, identified by extension and box ids, along with its phone model, the
 * unit's MAC address and a stored SIP password. getSipPassword picks one of two sources. If the
 * phone model's extension type is REGULAREXT, it builds a password from the MAC address and
 * display name. Otherwise it returns the stored password.
 */
package com.welvotor.phoenix.commands.toolsMenu.clickToDial;

import com.welvotor.phoenix.common.model.LightExtension;
import com.welvotor.phoenix.lext.ExtensionType;
import com.welvotor.phoenix.lext.PhoneModelEnum;

import java.text.MessageFormat;

public class ClickToDial extends LightExtension
{

    private static final MessageFormat LEXT_KEY = new MessageFormat("LEXT_BOX{0}_POS{1}");

    private PhoneModelEnum phoneModel;
    private String unitMacAddress;
    private String sipPassword;

    public ClickToDial(int extId, int boxId)
    {
        super(extId, boxId, LEXT_KEY);
    }

    public PhoneModelEnum getPhoneModel()
    {
        return phoneModel;
    }

    public void setPhoneModel(PhoneModelEnum phoneModel)
    {
        this.phoneModel = phoneModel;
    }

    public String getUnitMacAddress()
    {
        return unitMacAddress;
    }

    public void setUnitMacAddress(String unitMacAddress)
    {
        this.unitMacAddress = unitMacAddress;
    }

    /**
     * A null phone model counts as not analog, so in that case the stored password is returned.
     */
    private boolean isAnalogPhone()
    {
        if (this.phoneModel != null)
        {
            return (phoneModel.getPhoneType().getExtensionType() == ExtensionType.REGULAREXT);
        }
        else
        {
            return false;
        }
    }

    public String getSipPassword()
    {
        // Analog phones use a password derived from the unit MAC address and display name;
        // other phones use the stored SIP password
        if (isAnalogPhone())
        {
            // Takes the MAC address from its seventh character on, so unitMacAddress must be set
            // and be at least six characters long. For example, "001122AABBCC" with display name
            // "Desk" gives "AABBCCDesk".
            return unitMacAddress.substring(6) + getDisplayName();
        }
        else
        {
            return sipPassword;
        }
    }

    public void setSipPassword(String sipPassword)
    {
        this.sipPassword = sipPassword;
    }

    /**
     * Joins first and last name with one space between them.
     */
    public String getName()
    {
        return getFirstName() + " " + getLastName();
    }
}
