/*
 * Models four units as enum constants with mutable operState and hardwareVer values, which load
 * fills from the communication manager. Enum constants are singletons, so these values are shared
 * across the program until the next load overwrites them. load reads both values for every
 * constant through a private loader keyed by getId. After that, isSerialAvailable scans
 * hardwareVer across all four units.
 */
package com.welvotor.phoenix.commands.toolsMenu.callLoggingOutput;

import com.welvotor.phoenix.common.model.BoxOperState;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.model.DisplayValueProvider;

import java.text.MessageFormat;

public enum UnitEnum implements DisplayValueProvider
{
    _UNIT1,
    _UNIT2,
    _UNIT3,
    _UNIT4;

    /**
     * Starts as OUT_OF_SERVICE, so isActive stays false until a load reports IN_SERVICE.
     */
    private BoxOperState operState = BoxOperState.OUT_OF_SERVICE;
    /**
     * Stays empty until loaded, so isSerialAvailable returns false before load runs.
     */
    private String hardwareVer = "";

    /**
     * The id is one-based: _UNIT1 gives 1 and _UNIT4 gives 4. This is the index placed into the
     * box paths.
     */
    public int getId()
    {
        return ordinal() + 1;
    }

    public void setOperState(BoxOperState operState)
    {
        this.operState = operState;
    }

    public BoxOperState getOperState()
    {
        return operState;
    }

    public boolean isActive()
    {
        return operState == BoxOperState.IN_SERVICE;
    }

    public void setHardwareVer(String hardwareVer)
    {
        this.hardwareVer = hardwareVer;
    }

    public String getHardwareVer()
    {
        return hardwareVer;
    }

    /**
     * Returns true as soon as any one unit matches either string, ignoring case.
     */
    public static boolean isSerialAvailable()
    {
        for (UnitEnum unit : UnitEnum.values())
        {
            if (unit.getHardwareVer().equalsIgnoreCase("48_CA") || unit.getHardwareVer().equalsIgnoreCase("48_CVA"))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getDisplayValue()
    {
        // For example, _UNIT3 gives "LINE_APPEARANCE_BOX3".
        return "LINE_APPEARANCE_BOX" + (ordinal() + 1);
    }

    /**
     * A new loader is created on each call. If loading one unit throws, the units before it keep
     * their new values and the units after it keep their old ones.
     */
    public static void load(CommunicationManager communicationManager) throws TSDataAccessException
    {
        UnitEnumLoader loader = new UnitEnumLoader();

        loader.setCommunicationManager(communicationManager);

        for (UnitEnum unit : UnitEnum.values())
        {
            loader.load(unit);
        }
    }

    private static class UnitEnumLoader extends AbstractModelLoader<UnitEnum>
    {
        /**
         * fetchModel fills {0} in each path with getId. For example, _UNIT2 reads
         * /db/platform/box[2]/operState.
         */
        private DataAccessProperties[] accessProperties = {
            new DataAccessProperties("operState", new MessageFormat("/db/platform/box[{0}]/operState"), new EnumDataAccessType(BoxOperState.class)),
            new DataAccessProperties("hardwareVer", new MessageFormat("/db/platform/box[{0}]/hardwareVer"), DataAccessType.STRING)
        };

        @Override
        protected void fetchModel(UnitEnum model) throws TSDataAccessException
        {
            loadModelObject(accessProperties, model, model.getId());
        }
    }
}
