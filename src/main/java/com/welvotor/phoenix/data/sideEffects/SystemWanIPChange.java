/*
 * Keeps the first service provider's proxy address in step with the system WAN settings while this
 * location acts as registrar. It has no single dependant path. Instead, registerWith expands the
 * WAN type, address and FQDN paths through QueryUtil.resolvePath and listens on every resulting
 * path, so it must be paired with deRegisterWith, which removes the same listeners. Each change
 * reads the registrar flag and, when it is "1", recomputes the address from the three stored WAN
 * values and writes it in one bunch.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemWanIPChange extends SideEffect<String>
{

    private static Log logger = LogFactory.getLog(SystemWanIPChange.class);

    /**
     * WAN paths watched by this side effect; each may resolve to several concrete paths before
     * listeners are attached.
     */
    private String[] dependantPaths = new String[] {
        "/db/System/ipConfig/wanIpType",
        "/db/System/ipConfig/wanIPAddress",
        "/db/System/ipConfig/wanIpFQDN"
    };

    public SystemWanIPChange()
    {
        super(DataAccessType.STRING);
    }

    /**
     * Null here because the watched paths are attached in registerWith instead.
     */
    @Override
    public String getDependantPath()
    {
        return null;
    }

    @Override
    public void registerWith(DataManager dataManager)
    {
        for (String d : dependantPaths)
        {
            for (String p : QueryUtil.resolvePath(d))
                dataManager.addPropertyChangeListener(p, this);
        }
    }

    @Override
    public void deRegisterWith(DataManager dataManager)
    {
        for (String d : dependantPaths)
        {
            for (String p : QueryUtil.resolvePath(d))
                dataManager.removePropertyChangeListener(p, this);
        }
    }

    @Override
    public void onChange(Map<String, Integer> context, String value)
    {
        try
        {
            DataBunch bunch = new DataBunch();

            if (isTSLocationRegistrar())
            {
                // set the proxy server address to the tslocation so clients can
                // make calls.
                String proxyAddress = calculateProxyServerAddress();
                bunch.add(new DataEntry("/db/VoIP/sys/sp[0]/proxy", proxyAddress));
            }

            getDataManager().set(bunch);
        } catch (TSDataAccessException e)
        {
            logger.error("Failed to release VoIP reserved lines", e);
        }
    }

    /**
     * Only the exact string "1" counts as registrar; a failed read counts as not registrar, so
     * onChange adds no proxy entry.
     */
    private boolean isTSLocationRegistrar()
    {
        try
        {
            return "1".equals(getDataManager().get(
                "/db/VoIP/sys/tsLocationIsRegistrar"));
        } catch (TSDataAccessException ex)
        {
            return false;
        }
    }

    /**
     * A DYNAMIC type returns the FQDN as stored; any other type prefers a non-empty FQDN and falls
     * back to the IP address when the FQDN is "". A failed read propagates to onChange, where it
     * is logged.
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
                return ip;
            else
                return fqdn;
        }
    }
}
