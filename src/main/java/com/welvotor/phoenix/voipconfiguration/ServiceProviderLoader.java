/*
 * Reads and writes the settings of each ServiceProviderEnum constant through the data manager,
 * using one property table for SP_TS and another for every other constant. For SP_TS, fetching
 * also fills the unique display name list and the base VoIP number from the first dialNumber
 * entry. Saving SP_TS rewrites every dialNumber entry from that base and may derive the proxy from
 * the WAN address settings. The bulk methods walk all constants in declaration order, and bulk
 * fetching skips the display name load.
 */
package com.welvotor.phoenix.voipconfiguration;

import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.dialplan.UniqueDisplayNameLoader;
import com.welvotor.phoenix.ipconfiguration.IPType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ServiceProviderLoader extends AbstractModelLoader<ServiceProviderEnum> {
    /**
     * Paths hold an sp[{0}] placeholder and are used with the constant's ordinal, which is passed
     * as the index to loadModelObject and saveModelObject.
     */
    private DataAccessProperties[] spAccessProperties = {
        new DataAccessProperties("active", "/db/VoIP/sys/sp[{0}]/active", DataAccessType.BOOLEAN),
        new DataAccessProperties("providerName", "/db/VoIP/sys/sp[{0}]/providerName",
                new ServiceProviderNameDataAccessType()),
        new DataAccessProperties("proxy", "/db/VoIP/sys/sp[{0}]/proxy", DataAccessType.STRING),
        new DataAccessProperties("realm", "/db/VoIP/sys/sp[{0}]/realm", DataAccessType.STRING),
        new DataAccessProperties("registrar", "/db/VoIP/sys/sp[{0}]/registrar", DataAccessType.STRING),
        new DataAccessProperties("outBoundProxy", "/db/VoIP/sys/sp[{0}]/outBoundProxy", DataAccessType.STRING),
        new DataAccessProperties("codecs", "/db/VoIP/sys/sp[{0}]/codecs", DataAccessType.STRING_LIST),
        new DataAccessProperties("vadEnabled", "/db/VoIP/sys/sp[{0}]/vadEnabled", DataAccessType.BOOLEAN),
        new DataAccessProperties("userNameAuthentication", "/db/VoIP/sys/sp[{0}]/authenticationUserNameRegistrationEnabled",
                DataAccessType.BOOLEAN),
        new DataAccessProperties("disableWanIpAddrSubstitution", "/db/VoIP/sys/sp[{0}]/disableWanIpAddrSubstitution",
                DataAccessType.BOOLEAN),
        new DataAccessProperties("externalSipPort", "/db/VoIP/sys/sp[{0}]/externalSipPort",
                DataAccessType.NULLABLE_INTEGER),
        new DataAccessProperties("pingSupported", "/db/VoIP/sys/sp[{0}]/pingSupported", DataAccessType.STRING),
        new DataAccessProperties("pingFrequency", "/db/VoIP/sys/sp[{0}]/pingFrequency", DataAccessType.STRING),
    };
    
    /**
     * Paths here are fixed to sp[0] or to system-wide entries such as the registrar credentials,
     * WAN IP settings and dial plan mode, so the ordinal passed with this table does not change
     * them.
     */
    private DataAccessProperties[] tsAccessProperties = {
        new DataAccessProperties("active", "/db/VoIP/sys/sp[0]/active", DataAccessType.BOOLEAN),
        new DataAccessProperties("providerName", "/db/VoIP/sys/sp[0]/providerName",
                new ServiceProviderNameDataAccessType()),
        new DataAccessProperties("proxy", "/db/VoIP/sys/sp[0]/proxy", DataAccessType.STRING),        
        new DataAccessProperties("codecs", "/db/VoIP/sys/sp[0]/codecs", DataAccessType.STRING_LIST),
        new DataAccessProperties("vadEnabled", "/db/VoIP/sys/sp[0]/vadEnabled", DataAccessType.BOOLEAN),
        new DataAccessProperties("userNameAuthentication", "/db/VoIP/sys/sp[0]/authenticationUserNameRegistrationEnabled",
                DataAccessType.BOOLEAN),
        new DataAccessProperties("disableWanIpAddrSubstitution", "/db/VoIP/sys/sp[0]/disableWanIpAddrSubstitution",
                DataAccessType.BOOLEAN), 
        new DataAccessProperties("tsRegistrarAuthentication", "/db/VoIP/sys/tsRegistrarAuthentication",
                new EnumDataAccessType(VoIPConfiguration.Authentication.class)),
        new DataAccessProperties("tsRegistrarUsername", "/db/VoIP/sys/tsRegistrarUsername", DataAccessType.STRING),
        new DataAccessProperties("tsRegistrarPassword", "/db/VoIP/sys/tsRegistrarPassword", DataAccessType.STRING),        
        new DataAccessProperties("tsWanIpFQDN", "/db/System/ipConfig/wanIpFQDN", DataAccessType.STRING),
        new DataAccessProperties("tsWanIPAddress", "/db/System/ipConfig/wanIPAddress", DataAccessType.STRING),        
        new DataAccessProperties("tsWanIpType", "/db/System/ipConfig/wanIpType", new EnumDataAccessType(IPType.class)),
        new DataAccessProperties("locationIsRegistrar", "/db/VoIP/sys/tsLocationIsRegistrar",
                DataAccessType.BOOLEAN),
        new DataAccessProperties("dialPlanMode", new MessageFormat("/db/System/dialPlanMode" ),
                new EnumDataAccessType(DialPlanMode.class))
    };
    

        
    /**
     * Collects display names of the VOIP, VOIP_NUMBER and OTHER types for SP_TS.
     */
    private UniqueDisplayNameLoader uniqueDisplayNameLoader = 
                             new UniqueDisplayNameLoader(
                                     DisplayNameType.VOIP, 
                                     DisplayNameType.VOIP_NUMBER,
                                     DisplayNameType.OTHER);

    /**
     * Hands the same communication manager to the display name loader so both read from the same
     * source.
     */
    public void setCommunicationManager(CommunicationManager communicationManager) {
        super.setCommunicationManager(communicationManager);
        uniqueDisplayNameLoader.setCommunicationManager(communicationManager);
    }
    
    @Override
    protected void fetchModel(ServiceProviderEnum serviceProviderEnum) throws TSDataAccessException {
        // A single fetch always reloads the display name list.
        fetchModel(serviceProviderEnum, true);
    }
    
    protected void fetchModel(ServiceProviderEnum serviceProviderEnum, boolean updateDNList) throws TSDataAccessException {
        if (ServiceProviderEnum.SP_TS.equals(serviceProviderEnum)) { 
            // A fresh list is set even when nothing is loaded, so a fetch with updateDNList false
            // leaves SP_TS with an empty display name list.
            List<Object> uniqueDisplayNameList = new ArrayList<Object>();
            
            if (updateDNList) {
                uniqueDisplayNameLoader.load(uniqueDisplayNameList);
            }
            
            serviceProviderEnum.setUniqueDisplayNameList(uniqueDisplayNameList);

            // The whole dialNumber bunch is requested before the single entry read below; its
            // return value is not kept.
            getDataManager().get( new DataBunch("/db/VoIP/sys/dialNumber/value", true));

            //set number plan start here
            String dialNumString = getDataManager().get("/db/VoIP/sys/dialNumber[1]/value");
            // An empty first entry leaves the base number unchanged; otherwise the entry must
            // parse as an int or NumberFormatException propagates.
            if (dialNumString.length() > 0) {
                serviceProviderEnum.setBaseVoIPNumber(Integer.parseInt(dialNumString));
            }
            
            loadModelObject(tsAccessProperties, serviceProviderEnum, serviceProviderEnum.ordinal());            
            // When this location is the registrar, the proxy is cleared in the model; saveModel
            // derives it again from the WAN settings.
            if (serviceProviderEnum.isLocationIsRegistrar()) {
                serviceProviderEnum.setProxy("");
            }
        } else {
            loadModelObject(spAccessProperties, serviceProviderEnum, serviceProviderEnum.ordinal());
        }
        // Runs after every fetch, in both branches, and sets the file mode on the enum as a whole
        // from the communication manager.
        ServiceProviderEnum.setFileMode(getCommunicationManager().isFile());
    }

    @Override
    protected void saveModel(ServiceProviderEnum serviceProviderEnum) throws TSDataAccessException {
        // Runs for every constant, before either table is saved.
        if (!serviceProviderEnum.isPingEnabled()) {
            //if ping is disabled, save it as PING_DISABLED
            serviceProviderEnum.setPingSupported("PING_DISABLED");
        }
        if ( ServiceProviderEnum.SP_TS.equals(serviceProviderEnum)) {
            if (serviceProviderEnum.isLocationIsRegistrar()) {               
                String proxy;
                // For a registrar location, a static WAN IP supplies the proxy as an address; any
                // other IP type supplies the FQDN.
                if (IPType.STATIC == serviceProviderEnum.getTsWanIpType()) {
                    proxy = serviceProviderEnum.getTsWanIPAddress();
                } else {
                    proxy = serviceProviderEnum.getTsWanIpFQDN();
                }
                serviceProviderEnum.setProxy(proxy);                 
            }
            //set number plan start here
            DataBunch bunch = new DataBunch("/db/VoIP/sys/dialNumber/value", true);
            int baseVoIPNumber = serviceProviderEnum.getBaseVoIPNumber();
            for (DataEntry entry : bunch.getEntries()) {
                // Each entry's number is its dialNumber index counted from 1, plus the base: with
                // base 200, entries 1, 2 and 3 get 200, 201 and 202, so entry 1 reads back as the
                // base in fetchModel.
                int num = entry.getPathContext("/db/VoIP/sys/dialNumber") - 1 + baseVoIPNumber;
                entry.setValue( String.valueOf(num));
            }
            // The dial numbers are written before the rest of the SP_TS properties.
            getDataManager().set(bunch);
            saveModelObject(tsAccessProperties, serviceProviderEnum, serviceProviderEnum.ordinal());
        } else {
            saveModelObject(spAccessProperties, serviceProviderEnum, serviceProviderEnum.ordinal());
        }
    }
    
    public void fetchServiceProviderEnum() throws TSDataAccessException {
        // Fetches without the display name load, so SP_TS ends up with an empty list.
        for (ServiceProviderEnum serviceProvider : ServiceProviderEnum.values() ) {
            fetchModel(serviceProvider, false);
        }
    }

    protected void saveServiceProviderEnum() throws TSDataAccessException {
        // Saves every constant in declaration order; an exception stops the loop, and later
        // constants are not saved.
        for (ServiceProviderEnum serviceProvider : ServiceProviderEnum.values() ) {
            saveModel(serviceProvider);
        }
    }
}
