/*
 * When the flag marking this location as registrar is switched on, sets the first service
 * provider's proxy to the location's own WAN address. It uses the same rule as SystemWanIPChange:
 * a DYNAMIC type takes the FQDN, and any other type takes a non-empty FQDN or else the IP address.
 * Switching the flag off writes nothing. Read and write failures are only logged.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VoIPTSIsRegistrarChange extends SideEffect<Boolean>
{

    private static Log logger = LogFactory.getLog(VoIPTSIsRegistrarChange.class);

    @Override
    public String getDependantPath()
    {
        return "/db/VoIP/sys/tsLocationIsRegistrar";
    }

    public VoIPTSIsRegistrarChange()
    {
        super(DataAccessType.BOOLEAN);
    }

    @Override
    public void onChange(Map<String, Integer> context, Boolean value)
    {
        try
        {
            DataBunch bunch = new DataBunch();

            String proxyAddress = "";
            // A false flag skips both the address calculation and the set call.
            if (value)
            {
                proxyAddress = calculateProxyServerAddress();
                bunch.add(new DataEntry("/db/VoIP/sys/sp[0]/proxy", proxyAddress));
                getDataManager().set(bunch);
            }
        } catch (TSDataAccessException e)
        {
            logger.error("Failed to release VoIP reserved lines", e);
        }
    }

    /**
     * All three WAN values are read before the choice is made; a failed read throws out to
     * onChange, which logs it without writing a proxy.
     */
    private String calculateProxyServerAddress()
        throws TSDataAccessException
    {
        String type = getDataManager().get(
            "/db/System/ipConfig/wanIpType"
        );
        String ip = getDataManager().get(
            "/db/System/ipConfig/wanIPAddress"
        );
        String fqdn = getDataManager().get(
            "/db/System/ipConfig/wanIpFQDN"
        );

        if (type.equals("DYNAMIC"))
            return fqdn;
        else
        {
            if (fqdn.equals(""))
            {
                return ip;

            } else
                return fqdn;
        }
    }
}
