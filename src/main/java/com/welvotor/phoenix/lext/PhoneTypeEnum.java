/*
 * Sorts phone types into IP or regular extensions and answers questions about the phone models
 * that belong to each type. Models are not stored here. Every model query scans
 * PhoneModelEnum.values() and keeps the models whose getPhoneType() is this constant, so which
 * models belong to a type is decided entirely on the PhoneModelEnum side.
 */
package com.welvotor.phoenix.lext;

import java.util.ArrayList;
import java.util.List;

public enum PhoneTypeEnum
{

    //---------------------------------------------------------------------
    // enumerations
    //---------------------------------------------------------------------
    
    PHONE_TYPE_WELVOTOR(ExtensionType.IPEXT)
    ,
    PHONE_TYPE_POLYCOM(ExtensionType.IPEXT)
    ,
    PHONE_TYPE_GRANDSTREAM(ExtensionType.IPEXT)
    ,
    PHONE_TYPE_COUNTERPATH(ExtensionType.IPEXT)
    ,
    PHONE_TYPE_IPOTHER(ExtensionType.IPEXT)
    ,
    /**
     * The two regular-extension types follow; every type declared above maps to IPEXT.
     */
    PHONE_TYPE_REGULAR(ExtensionType.REGULAREXT)
    ,
    PHONE_TYPE_ANALOG_WELVOTOR(ExtensionType.REGULAREXT)
    ;

    //---------------------------------------------------------------------

    private ExtensionType extensionType;

    /**
     * Constructor.
     */

    PhoneTypeEnum(ExtensionType extensionType)
    {
        this.extensionType = extensionType;
    }

    //---------------------------------------------------------------------
    //---------------------------------------------------------------------

    /**
     * Sets the ExtensionType.
     */
    
    public void setExtensionType(ExtensionType extensionType)
    {
        // Enum constants are single shared instances, so this reassignment changes what
        // getExtensionType() returns for every user of the constant.
        this.extensionType = extensionType;
    }

    /**
     * Answers the ExtensionType.
     */
    
    public ExtensionType getExtensionType()
    {
        return extensionType;
    }
    
    //---------------------------------------------------------------------

    /**
     * Answers the array of phone model enumerations for this phone type.
     */

    public PhoneModelEnum[] getPhoneModels()
    {
        // Models come out in PhoneModelEnum declaration order, and a type with no matching models
        // yields an empty array rather than null.
        List<PhoneModelEnum> models = new ArrayList<PhoneModelEnum>();
        for (PhoneModelEnum model : PhoneModelEnum.values())
            if (model.getPhoneType() == this)
                models.add(model);
        return models.toArray(new PhoneModelEnum[models.size()]);
    }
    

    //---------------------------------------------------------------------

    /**
     * Answers the default phone model.
     */
    
    public PhoneModelEnum getDefaultSelection()
    {
        // The default is simply the first matching model in PhoneModelEnum declaration order, so
        // reordering that enum changes the default; this returns null when no model belongs to
        // this type.
        for (PhoneModelEnum model : PhoneModelEnum.values()) 
            if(model.getPhoneType() == this)
                return model;
        return null;
    }
    
    //---------------------------------------------------------------------

    /**
     * return whether this PhoneType contains the given PhoneModel
     */
    public boolean hasPhoneModel(PhoneModelEnum phoneModel)
    {
        // Compares the model's own type by identity, so passing a null phoneModel throws
        // NullPointerException.
        return phoneModel.getPhoneType() == this;
    }
    
    //---------------------------------------------------------------------

    /**
     * Answers a boolean indicating whether or not this phone type requires
     * the administrator to specify a MAC address.
     */

    public boolean requiresMacCredentials()
    {
        // Only three types ask for a MAC address; PHONE_TYPE_COUNTERPATH and PHONE_TYPE_IPOTHER
        // are also IP types but return false.
        return this == PHONE_TYPE_WELVOTOR || this == PHONE_TYPE_POLYCOM  || this == PHONE_TYPE_GRANDSTREAM;
    }
    
    

}
